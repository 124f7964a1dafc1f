// Stand-in for the app's backend: the listening side on ports 80 and 443. Some of the app's URLs have a
// doubled slash after the host ("https://a.hotelapp.example//RSATrade"); the JDK's HTTP server reads
// such a request line as a network-path reference with an empty path and turns it away before any
// handler sees it. So this front accepts the connections (and does TLS for 443), rewrites each request
// line's leading "//" to "/", marks HTTPS requests with the header X-Stub-Https, and passes the bytes
// on to the JDK server on a loopback port; the answers flow back unchanged.
package com.solravik.stub.server;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import javax.net.ssl.SSLContext;

final class Front {

	static final String HTTPS_HEADER = "X-Stub-Https";

	private Front() {
	}

	/** Listens on port (TLS when ssl is given) and forwards to the JDK server on backendPort. */
	static void listen(int port, SSLContext ssl, int backendPort) throws IOException {
		ServerSocket server = ssl == null ? new ServerSocket() : ssl.getServerSocketFactory().createServerSocket();
		server.setReuseAddress(true);
		server.bind(new InetSocketAddress(java.net.InetAddress.getByName(System.getProperty("solravik.backend.address", "127.0.0.1")), port), 64);
		daemon("backend-front-" + port, () -> {
			while (true) {
				Socket client;
				try {
					client = server.accept();
				} catch (IOException e) {
					return;
				}
				daemon("backend-conn", () -> connect(client, ssl != null, backendPort));
			}
		});
	}

	private static void connect(Socket client, boolean https, int backendPort) {
		try (Socket backend = new Socket(InetAddress.getLoopbackAddress(), backendPort)) {
			backend.setTcpNoDelay(true);
			client.setTcpNoDelay(true);
			InputStream fromBackend = backend.getInputStream();
			OutputStream toClient = client.getOutputStream();
			Thread back = daemon("backend-reply", () -> {
				byte[] buf = new byte[8192];
				int n;
				try {
					while ((n = fromBackend.read(buf)) > 0) {
						toClient.write(buf, 0, n);
						toClient.flush();
					}
				} catch (IOException e) {
					// the client went away
				}
				close(client);
			});
			InputStream in = new BufferedInputStream(client.getInputStream());
			OutputStream toBackend = backend.getOutputStream();
			while (forwardRequest(in, toBackend, https)) {
				toBackend.flush();
			}
			backend.shutdownOutput();
			back.join();
		} catch (Exception e) {
			// connection reset or closed: nothing to answer
		} finally {
			close(client);
		}
	}

	/** Passes on one request; false at the end of the client's stream. */
	private static boolean forwardRequest(InputStream in, OutputStream out, boolean https) throws IOException {
		String line = readLine(in);
		while (line != null && line.isEmpty()) {
			line = readLine(in); // stray CRLF between requests
		}
		if (line == null) {
			return false;
		}
		int a = line.indexOf(' '), b = line.lastIndexOf(' ');
		if (a > 0 && b > a) {
			String target = line.substring(a + 1, b);
			if (target.startsWith("//")) {
				target = target.replaceFirst("^/+", "/");
			}
			line = line.substring(0, a + 1) + target + line.substring(b);
		}
		StringBuilder head = new StringBuilder(line).append("\r\n");
		long length = 0;
		boolean chunked = false;
		String h;
		while ((h = readLine(in)) != null && !h.isEmpty()) {
			String lower = h.toLowerCase();
			if (lower.startsWith(HTTPS_HEADER.toLowerCase() + ":")) {
				continue;
			}
			if (lower.startsWith("content-length:")) {
				length = Long.parseLong(h.substring(15).trim());
			} else if (lower.startsWith("transfer-encoding:") && lower.contains("chunked")) {
				chunked = true;
			}
			head.append(h).append("\r\n");
		}
		if (https) {
			head.append(HTTPS_HEADER).append(": 1\r\n");
		}
		head.append("\r\n");
		out.write(head.toString().getBytes(StandardCharsets.ISO_8859_1));
		if (chunked) {
			while (true) {
				String size = readLine(in);
				if (size == null) {
					return false;
				}
				out.write((size + "\r\n").getBytes(StandardCharsets.ISO_8859_1));
				long n = Long.parseLong(size.split(";")[0].trim(), 16);
				if (n == 0) {
					String t;
					while ((t = readLine(in)) != null && !t.isEmpty()) {
						out.write((t + "\r\n").getBytes(StandardCharsets.ISO_8859_1));
					}
					out.write("\r\n".getBytes(StandardCharsets.ISO_8859_1));
					break;
				}
				copy(in, out, n);
				readLine(in);
				out.write("\r\n".getBytes(StandardCharsets.ISO_8859_1));
			}
		} else {
			copy(in, out, length);
		}
		return true;
	}

	private static void copy(InputStream in, OutputStream out, long n) throws IOException {
		byte[] buf = new byte[8192];
		while (n > 0) {
			int r = in.read(buf, 0, (int) Math.min(buf.length, n));
			if (r < 0) {
				throw new IOException("request body cut short");
			}
			out.write(buf, 0, r);
			n -= r;
		}
	}

	/** A line without its CRLF (bytes as ISO-8859-1), or null at the end of the stream. */
	private static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		int c;
		while ((c = in.read()) >= 0) {
			if (c == '\n') {
				byte[] l = line.toByteArray();
				int len = l.length > 0 && l[l.length - 1] == '\r' ? l.length - 1 : l.length;
				return new String(l, 0, len, StandardCharsets.ISO_8859_1);
			}
			line.write(c);
		}
		return line.size() == 0 ? null : new String(line.toByteArray(), StandardCharsets.ISO_8859_1);
	}

	private static Thread daemon(String name, Runnable r) {
		Thread t = new Thread(r, name);
		t.setDaemon(true);
		t.start();
		return t;
	}

	private static void close(Socket s) {
		try {
			s.close();
		} catch (IOException e) {
			// already closed
		}
	}
}
