package com.solravik.activity.model;

/**
 * 一次接口请求的结果：状态码（0 超时，200 成功，500 主机错误，其余为 HTTP 状态码或 -1），应答内容和异常。
 */
public class LocationResult {

    /** 状态码 */
    public int statusCode = -1;

    /** 应答内容 */
    public String body = "";

    /** 请求失败时的异常 */
    public Exception exception;
}
