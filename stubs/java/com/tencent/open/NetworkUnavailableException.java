/*
 * Stand-in for the QQ open SDK's NetworkUnavailableException: the open API could not be reached.
 */
package com.tencent.open;

public class NetworkUnavailableException extends Exception {

    public NetworkUnavailableException(String message) {
        super(message);
    }
}
