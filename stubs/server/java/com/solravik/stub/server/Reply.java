// Stand-in for the app's backend (hotel/order/member server): the answer a handler builds: status,
// response headers (some clients read their results from headers) and a body.
package com.solravik.stub.server;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public final class Reply {

	public int status = 200;
	public final Map<String, String> headers = new LinkedHashMap<>();
	public byte[] body = new byte[0];
	public String contentType = "text/plain; charset=utf-8";

	/** A JSON body (Map/List tree, see Json), sent bare: no XML wrapper, as every parser accepts that. */
	public static Reply json(Object tree) {
		return text(Json.write(tree), "application/json; charset=utf-8");
	}

	/**
	 * A JSON body whose non-ASCII characters are percent-encoded, for clients that read the body in
	 * their platform charset and URL-decode it afterwards (the header APIs: ResponseReader, NetUtil,
	 * HotelOrderClient). Never for the hotel list (TcpConnectionThread turns '%' into "/100").
	 */
	public static Reply jsonEncoded(Object tree) {
		return text(encodeNonAscii(Json.write(tree)), "application/json; charset=utf-8");
	}

	public static Reply text(String text, String contentType) {
		Reply r = new Reply();
		r.body = text.getBytes(StandardCharsets.UTF_8);
		r.contentType = contentType;
		return r;
	}

	/** 200 with an empty body (results in headers). */
	public static Reply empty() {
		return new Reply();
	}

	public static Reply status(int status, String text) {
		Reply r = text(text, "text/plain; charset=utf-8");
		r.status = status;
		return r;
	}

	public static Reply bytes(byte[] body, String contentType) {
		Reply r = new Reply();
		r.body = body;
		r.contentType = contentType;
		return r;
	}

	/** Adds a response header. Values must be ASCII: use headerEncoded for text the app URL-decodes. */
	public Reply header(String name, Object value) {
		headers.put(name, value == null ? "" : String.valueOf(value));
		return this;
	}

	/** Adds a response header URL-encoded as UTF-8 (for headers the app runs through URLDecoder). */
	public Reply headerEncoded(String name, String value) {
		return header(name, urlEncode(value == null ? "" : value));
	}

	public static String urlEncode(String v) {
		try {
			return URLEncoder.encode(v, "UTF-8");
		} catch (Exception e) {
			return v;
		}
	}

	/** Percent-encodes the UTF-8 bytes of non-ASCII characters and of '%' and '+'; ASCII stays. */
	public static String encodeNonAscii(String s) {
		StringBuilder b = new StringBuilder();
		for (byte x : s.getBytes(StandardCharsets.UTF_8)) {
			int c = x & 0xff;
			if (c >= 0x80 || c == '%' || c == '+') {
				b.append('%').append(String.format("%02X", c));
			} else {
				b.append((char) c);
			}
		}
		return b.toString();
	}
}
