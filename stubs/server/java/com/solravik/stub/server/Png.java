// Stand-in for the app's backend (hotel/order/member server): placeholder images for the image URLs
// the app loads (hotel photos, ads, logos): a solid-colour PNG, written without AWT.
package com.solravik.stub.server;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public final class Png {

	private Png() {
	}

	/** A width×height PNG of one colour picked from the key (so different images look different). */
	public static byte[] placeholder(String key, int width, int height) {
		int h = key.hashCode();
		// mid-bright colours: 64..191 per channel
		int r = 64 + ((h >>> 16) & 0x7f), g = 64 + ((h >>> 8) & 0x7f), b = 64 + (h & 0x7f);
		return solid(width, height, r, g, b);
	}

	public static byte[] solid(int width, int height, int r, int g, int b) {
		try {
			ByteArrayOutputStream raw = new ByteArrayOutputStream();
			try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
				byte[] row = new byte[1 + width * 3];
				for (int x = 0; x < width; x++) {
					row[1 + x * 3] = (byte) r;
					row[2 + x * 3] = (byte) g;
					row[3 + x * 3] = (byte) b;
				}
				for (int y = 0; y < height; y++) {
					z.write(row);
				}
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			DataOutputStream d = new DataOutputStream(out);
			d.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
			ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
			DataOutputStream hd = new DataOutputStream(ihdr);
			hd.writeInt(width);
			hd.writeInt(height);
			hd.write(new byte[] { 8, 2, 0, 0, 0 }); // 8 bit, RGB, deflate, no filter, no interlace
			chunk(d, "IHDR", ihdr.toByteArray());
			chunk(d, "IDAT", raw.toByteArray());
			chunk(d, "IEND", new byte[0]);
			return out.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void chunk(DataOutputStream d, String type, byte[] data) throws IOException {
		d.writeInt(data.length);
		byte[] t = type.getBytes("US-ASCII");
		d.write(t);
		d.write(data);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		d.writeInt((int) crc.getValue());
	}
}
