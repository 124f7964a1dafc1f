/*
 * Callback pair: parseResult receives a result string, and onError receives an error message.
 */
package com.solravik.message;

public interface MessageDealer {
    public void parseResult(String object);

    public void onError(String message);
}
