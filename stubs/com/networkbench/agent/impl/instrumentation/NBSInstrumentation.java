/*
 * Stand-in for the networkbench performance-monitoring agent, which no registry serves: the
 * agent would wrap the connection to time it; here it is handed back as it is.
 */
package com.networkbench.agent.impl.instrumentation;

import java.net.URLConnection;

public class NBSInstrumentation {

    public static URLConnection openConnection(URLConnection connection) {
        return connection;
    }
}
