/*
 * Writes a unique_key built from the session id, the JSON's crash_time and the crash type into the
 * crash JSON, or into the object from header.r() when a header is given; nothing is written when
 * crash_time is not positive or the type has no name.
 */
package unnamed;

import android.text.TextUtils;

import com.apm.insight.CrashType;
import com.apm.insight.entity.Header;

import org.json.JSONException;
import org.json.JSONObject;

public final class CrashUniqueKeys {
  public static void addUniqueKey(CrashData crashData, Header header, CrashType crashType) {
    if (crashData != null) {
      putUniqueKey(crashData.getJson(), header, crashType);
    }
  }

  public static void putUniqueKey(JSONObject json, Header header, CrashType crashType) {
    if (json != null && crashType != null) {
      long crashTime = json.optLong("crash_time");
      String sessionId = SessionStore.getInstance().getSessionId();
      if (crashTime > 0L && !TextUtils.isEmpty(crashType.getName())) {
        try {
          // A char '_' added to a String joins as text, so session s1 at time 5 yields
          // android__s1_5_ followed by crashType's string form.
          String uniqueKey = "android" + '_' + '_' + sessionId + '_' + crashTime + '_' + crashType;
          if (header != null) {
            json = header.r();
            if (json == null) {
              return;
            }
          }

          json.put("unique_key", uniqueKey);
        } catch (JSONException e) {
          e.printStackTrace();
        }
      }
    }
  }
}
