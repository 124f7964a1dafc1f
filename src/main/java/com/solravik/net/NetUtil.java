/*
 * Reads an HTTP connection's response body byte by byte into a buffer that starts at 512 bytes and
 * grows, decodes it as UTF-8, then URL-decodes that text; a lazily created shared instance exposes
 * this.
 */
package com.solravik.net;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URLDecoder;

import org.apache.http.util.ByteArrayBuffer;
import org.apache.http.util.EncodingUtils;

public class NetUtil {

	private static NetUtil instance;

	private NetUtil() {

	}

	public static NetUtil getInstance() {
		if (instance == null) {
			instance = new NetUtil();
		}
		return instance;
	}

	public String getResult(BufferedInputStream bis, HttpURLConnection hc)
			throws IOException {
		// The stream passed in is ignored and replaced by one over the connection's input stream,
		// so the caller's variable stays as it was.
		bis = new BufferedInputStream(hc.getInputStream());

		ByteArrayBuffer bab = new ByteArrayBuffer(512);

		int current = 0;
		while ((current = bis.read()) != -1) {
			bab.append((byte) current);
		}
		bis.close();
		bis = null;
		return URLDecoder.decode(
				EncodingUtils.getString(bab.toByteArray(), "UTF-8"), "UTF-8");
	}

}
