package com.syvero.bjt.biz.wifibeijing.bean;

/**
 * 获取临时token的请求.
 */
public class TokenOutPut {
}
