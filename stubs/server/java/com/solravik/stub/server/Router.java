// Stand-in for the app's backend (hotel/order/member server): the registry of request handlers.
//
// Each area of the server is a class in this package whose name ends in "Api" (ConfigApi, HotelApi,
// MemberApi, ...) with a method
//     public static void register(Router r)
// BackendServer finds these classes by name at start-up, so a new area needs no other edit.
// Inside register(), an area names its requests:
//     r.on("/AppUpdate", handler)                          any request to that path
//     r.on("/UserMember", "userlogin", handler)            that path with the header "<X>-Action: userlogin"
//     r.onHost("a.hotelorders.example", "/HotelOrder", "getOrderPriceAndComm", handler)
//                                                          only for that host (where paths clash)
//     r.asmx("getTagJson", handler)                        ".../<name>.asmx/getTagJson", also when the app
//                                                          glues the name to another one (".../getTagJsonDelUserColl"
//                                                          goes to "DelUserColl": the longest registered name
//                                                          that ends the last path segment wins)
// A handler gets the Request and the Store and returns a Reply; calls are serialised on the store, so
// handlers may read and change the data freely. Images (.png/.jpg/.jpeg/.gif/.webp paths) are answered
// with generated placeholder PNGs and .html/.htm paths or "/" with a small page, unless a handler
// claims the path.
package com.solravik.stub.server;

import java.util.HashMap;
import java.util.Map;

public final class Router {

	private final Map<String, Handler> routes = new HashMap<>();
	private final Map<String, Handler> asmx = new HashMap<>();

	public void on(String path, Handler h) {
		put(routes, key(null, path, null), h);
	}

	public void on(String path, String action, Handler h) {
		put(routes, key(null, path, action), h);
	}

	public void onHost(String host, String path, String action, Handler h) {
		put(routes, key(host, path, action), h);
	}

	public void asmx(String name, Handler h) {
		put(asmx, name.toLowerCase(), h);
	}

	private static void put(Map<String, Handler> map, String key, Handler h) {
		if (map.put(key, h) != null) {
			System.err.println("[backend] handler replaced for " + key);
		}
	}

	private static String key(String host, String path, String action) {
		return (host == null ? "*" : host.toLowerCase()) + " " + path.replaceAll("/{2,}", "/").toLowerCase()
				+ " " + (action == null ? "*" : action.toLowerCase());
	}

	/** The handler for a request, or null. */
	public Handler find(Request r) {
		String[] tries = {
				key(r.host, r.path, r.action), key(null, r.path, r.action),
				key(r.host, r.path, null), key(null, r.path, null) };
		for (String k : tries) {
			Handler h = routes.get(k);
			if (h != null) {
				return h;
			}
		}
		if (r.path.toLowerCase().contains(".asmx/")) {
			String last = r.path.substring(r.path.lastIndexOf('/') + 1).toLowerCase();
			Handler h = asmx.get(last);
			if (h != null) {
				return h;
			}
			String best = null;
			for (String name : asmx.keySet()) {
				if (last.endsWith(name) && (best == null || name.length() > best.length())) {
					best = name;
				}
			}
			if (best != null) {
				return asmx.get(best);
			}
		}
		String p = r.path.toLowerCase();
		if (p.matches(".*\\.(png|jpg|jpeg|gif|webp|bmp)$")) {
			return IMAGE;
		}
		if (p.equals("/") || p.endsWith(".html") || p.endsWith(".htm") || p.endsWith("/")) {
			return PAGE;
		}
		return null;
	}

	/** A placeholder image: a solid PNG whose colour follows from the path. */
	static final Handler IMAGE = (r, s) -> Reply.bytes(Png.placeholder(r.host + r.path, 160, 120), "image/png");

	/** A placeholder web page naming the address asked for. */
	static final Handler PAGE = (r, s) -> Reply.text("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>"
			+ r.host + "</title></head><body><p>" + r.host + r.path + "</p></body></html>", "text/html; charset=utf-8");
}
