/*
 * Callbacks for a recorded report, a failed send, and a completed send with its payload.
 */
package unnamed;

import org.json.JSONObject;

public interface LogSink {

  void onRecord(long writerId, String key, JSONObject report);

  void onFailure(long sendTimeMs, String key);

  void onComplete(long sendTimeMs, String key, JSONObject payload);
}
