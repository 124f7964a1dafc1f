/*
 * Static helpers that compress a bitmap to PNG bytes, GET a URL into a byte array, and hash a
 * UTF-8 string with SHA-1 into hex through AppPrefs.toHex. fetchBytes returns null on any non-200
 * status or I/O error instead of throwing.
 */
package com.solravik.util;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 图片转字节、下载地址内容、SHA1 签名（微信分享和支付用）
 */
public class BitmapUtil2 {

	/**
	 * 图片压缩成PNG字节，needRecycle 为 true 时回收原图
	 */
	public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		// PNG is lossless, so the quality argument does not change the output.
		bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
		if (needRecycle) {
			// After recycling, the caller can no longer use the bitmap.
			bmp.recycle();
		}
		byte[] result = output.toByteArray();
		try {
			output.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * GET 请求地址，返回应答内容；失败返回 null
	 */
	public static byte[] fetchBytes(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			// Other 2xx codes count as failures too.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				DebugLog2.logError("BitmapUtil2", "fetchBytes " + conn.getResponseCode());
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			in.close();
			return out.toByteArray();
		} catch (IOException e) {
			DebugLog2.logError("BitmapUtil2", "fetchBytes " + e.toString());
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * SHA1 摘要，小写十六进制
	 */
	public static String sha1(String str) {
		// Null or empty input returns null rather than a hash.
		if (str == null || str.length() == 0) {
			return null;
		}
		try {
			MessageDigest md = MessageDigest.getInstance("SHA1");
			md.update(str.getBytes("UTF-8"));
			return AppPrefs.toHex(md.digest());
		} catch (NoSuchAlgorithmException e) {
			return null;
		} catch (IOException e) {
			return null;
		}
	}
}
