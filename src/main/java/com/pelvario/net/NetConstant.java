package com.pelvario.net;

/**
 * The SDK's addresses. They are settings, not constants, so that a run can point them elsewhere.
 */
public class NetConstant {

    /**
     * Probed by portal detection: an access controller that has not let the client out answers
     * with a redirect to its portal.
     */
    public static String DETECT_URL = "http://www.baidu.com";

    /**
     * Base of the authentication API (appLogin, appLogout); ends in "/".
     */
    public static String WIFI_AUTH_URL = "http://www.mybeijingwlan.com/auth/";

    /**
     * The portal that the last detection led to.
     */
    public static String WEB_URL = "";
}
