/*
 * Holds one login context: the portal address and the access controller's parameters, each set and
 * read through its own setter and getter. ssid and wlanacname have setters but no getters, so
 * nothing in this class reads them back.
 */
package com.pelvario.net;

/**
 * 认证信息: the portal address and the parameters that the access controller puts in its
 * redirect, as ResponseCodeBase.parserItem reads them.
 */
public class AuthenticationItem {

    /**
     * Portal root, meaning scheme, host and port ending in "/" with no path or query; the redirect
     * test expects a Location on port 8080 with /login?... to give that host and port plus "/".
     */
    private String url;
    private String wlanacip;
    /**
     * Whitespace is dropped from the redirect value, so "10 .1" is stored as "10.1".
     */
    private String wlanuserip;
    private String wlanusermac;
    private String wlanapmac;
    private String ssid;
    private String wlanacname;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getWlanacip() {
        return wlanacip;
    }

    public void setWlanacip(String wlanacip) {
        this.wlanacip = wlanacip;
    }

    public String getWlanuserip() {
        return wlanuserip;
    }

    public void setWlanuserip(String wlanuserip) {
        this.wlanuserip = wlanuserip;
    }

    public String getWlanusermac() {
        return wlanusermac;
    }

    public void setWlanusermac(String wlanusermac) {
        this.wlanusermac = wlanusermac;
    }

    public String getWlanapmac() {
        return wlanapmac;
    }

    public void setWlanapmac(String wlanapmac) {
        this.wlanapmac = wlanapmac;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public void setWlanacname(String wlanacname) {
        this.wlanacname = wlanacname;
    }
}
