/*
 * Stand-in for the QQ open SDK's HttpStatusException: the open API answered with an HTTP status
 * other than 200.
 */
package com.tencent.open;

public class HttpStatusException extends Exception {

    public HttpStatusException(String message) {
        super(message);
    }
}
