/*
 * Loads a bitmap from an http(s) URL with 15-second timeouts, or otherwise from a file path. It
 * throws IOException when decoding yields null, so a returned bitmap is never null. path must not
 * be null.
 */
package com.solravik.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 按地址读取图片：http(s) 地址下载，其余当作本地文件
 */
public class BitmapUtils {

	public static Bitmap loadBitmap(String path) throws IOException {
		Bitmap bitmap;
		if (path.startsWith("http://") || path.startsWith("https://")) {
			HttpURLConnection conn = (HttpURLConnection) new URL(path).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			try {
				InputStream in = conn.getInputStream();
				bitmap = BitmapFactory.decodeStream(in);
				in.close();
			} finally {
				// Disconnects even if reading or decoding throws.
				conn.disconnect();
			}
		} else {
			bitmap = BitmapFactory.decodeFile(path);
		}
		if (bitmap == null) {
			throw new IOException("cannot decode image: " + path);
		}
		return bitmap;
	}
}
