// Stand-in for the app's backend (hotel/order/member server): one request handler.
package com.solravik.stub.server;

public interface Handler {
	Reply handle(Request request, Store store) throws Exception;
}
