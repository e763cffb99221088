/*
 * Wraps the token string taken from the service answer's data field.
 */
package com.syvero.bjt.biz.wifibeijing.bean;

/**
 * 临时token.
 */
public class TokenInPut {

    private String data;

    public TokenInPut(String data) {
        this.data = data;
    }

    public String getData() {
        return data;
    }
}
