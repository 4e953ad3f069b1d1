package unnamed;

import org.json.JSONObject;

/** A crash report's data. */
public interface CrashData {
    /**
     * The report's data as one JSON object.
     */
    JSONObject getJson();
}
