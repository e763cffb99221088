package com.pelvario.wifi;

/**
 * Result of a portal login or logout: onSuccess("authok"), or onFail with the server's code and
 * msg, or a local code from -1 to -4 (see AuthClient.login).
 */
public interface NetWorkStatus {

    void onSuccess(String msg);

    void onFail(int code, String msg);
}
