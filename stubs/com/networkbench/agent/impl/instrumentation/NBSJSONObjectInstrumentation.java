/*
 * Stand-in for the networkbench performance-monitoring agent, which no registry serves: the
 * agent would time the parse; here org.json parses, and throws as it does.
 */
package com.networkbench.agent.impl.instrumentation;

import org.json.JSONException;
import org.json.JSONObject;

public class NBSJSONObjectInstrumentation {

    public static JSONObject init(String json) throws JSONException {
        return new JSONObject(json);
    }
}
