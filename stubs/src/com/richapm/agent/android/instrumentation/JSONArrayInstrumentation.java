/* Stand-in for the APM agent (not served by any registry): passes straight through to the real call. */
package com.richapm.agent.android.instrumentation;

import org.json.JSONArray;
import org.json.JSONException;

public class JSONArrayInstrumentation {
    public static JSONArray init(String json) throws JSONException {
        return new JSONArray(json);
    }
}
