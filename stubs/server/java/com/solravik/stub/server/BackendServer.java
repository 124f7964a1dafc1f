// Stand-in for the app's backend: the hotel, order and member server the app talks to, answered by
// the JDK's own HTTP server on this machine. The app's URLs stay as written: stubs/hosts maps every
// host name they name to 127.0.0.1 (the app's JVM reads it through -Djdk.net.hosts.file), and this
// server answers plain HTTP on port 80 and HTTPS on port 443 for all of them, routing by path (and
// host where paths clash, see Router); Front takes the connections on both ports and hands the
// requests to the JDK server. The certificate is self-signed for those host names; the same
// file serves as the app JVM's trust store (-Djavax.net.ssl.trustStore). It was made with:
//
//   keytool -genkeypair -keystore stubs/server/keystore.jks -storetype JKS -storepass changeit \
//     -keypass changeit -alias backend -keyalg RSA -keysize 2048 -validity 36500 \
//     -dname "CN=backend stand-in" -ext "SAN=dns:localhost,dns:<every host in stubs/hosts>"
//
// Ports and files can be changed with -Dsolravik.backend.http.port, .https.port, .dir (the folder
// holding data.json and keystore.jks); -Dsolravik.backend.log=false stops the request log.
//
// Tests: BackendServer.ensureStarted() (idempotent, once per JVM), then store() / reset(); the
// store's list "_plainHttp" names each request that came over plain HTTP.
// A run of the app: java -cp target/test-classes com.solravik.stub.server.BackendServer
package com.solravik.stub.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class BackendServer {

	private static final String STARTED = "solravik.backend.started";
	private static final char[] PASSWORD = "changeit".toCharArray();

	private static Store store;
	private static Router router;
	private static HttpServer http;
	/** True when this JVM's front holds both ports (false: another process answers them). */
	private static boolean serving = true;

	private BackendServer() {
	}

	public static void main(String[] args) throws Exception {
		ensureStarted();
		if (!serving) {
			System.err.println("[backend] ports 80/443 are taken (another stand-in or web server runs here): stopping");
			System.exit(1);
		}
		System.err.println("[backend] stand-in running; press Ctrl-C to stop");
		Thread.currentThread().join();
	}

	/**
	 * Starts the server once per JVM; later calls return at once. Under Robolectric each sandbox
	 * loads its own copy of these classes, so a sandbox copy hands the call to the copy in the JVM's
	 * application class loader: one server and one set of data for all tests.
	 */
	public static synchronized void ensureStarted() {
		Class<?> outer = outerCopy();
		if (outer != null) {
			call(outer, "ensureStarted");
			return;
		}
		if (router != null) {
			return;
		}
		if (System.getProperty(STARTED) != null) {
			throw new IllegalStateException("backend stand-in already started by another class loader");
		}
		store = new Store(Store.load());
		Router r = new Router();
		registerAreas(r);
		int httpPort = Integer.getInteger("solravik.backend.http.port", 80);
		int httpsPort = Integer.getInteger("solravik.backend.https.port", 443);
		ExecutorService pool = Executors.newCachedThreadPool(task -> {
			Thread t = new Thread(task, "backend-stand-in");
			t.setDaemon(true);
			return t;
		});
		try {
			http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 64);
			http.createContext("/", BackendServer::serve);
			http.setExecutor(pool);
			http.start();
		} catch (Exception e) {
			throw new IllegalStateException("backend stand-in: cannot start the HTTP server", e);
		}
		int inner = http.getAddress().getPort();
		for (int port : new int[] { httpPort, httpsPort }) {
			try {
				Front.listen(port, port == httpsPort ? sslContext() : null, inner);
			} catch (BindException e) {
				serving = false;
				System.err.println("[backend] WARNING: port " + port + " is taken: the server already there answers, with its own data, not this JVM's store (" + e.getMessage() + ")");
			} catch (Exception e) {
				throw new IllegalStateException("backend stand-in: cannot open port " + port, e);
			}
		}
		router = r;
		System.setProperty(STARTED, httpPort + "," + httpsPort);
		System.err.println("[backend] stand-in serving http :" + httpPort + " and https :" + httpsPort
				+ " with data from " + locate("data.json"));
	}

	/** The server's data (the live store; changes show in the server's answers). */
	@SuppressWarnings("unchecked")
	public static Store store() {
		Class<?> outer = outerCopy();
		if (outer != null) {
			return new Store((Map<String, Object>) call(outer, "data"));
		}
		ensureStarted();
		return store;
	}

	/** The data tree of the running server (used by store() across class loaders). */
	public static Map<String, Object> data() {
		ensureStarted();
		return store.root();
	}

	/** Puts the data back as data.json has it (members, orders and the rest as at start). */
	public static void reset() {
		Class<?> outer = outerCopy();
		if (outer != null) {
			call(outer, "reset");
			return;
		}
		ensureStarted();
		store.reload();
	}

	private static Class<?> outerCopy() {
		ClassLoader app = ClassLoader.getSystemClassLoader();
		if (BackendServer.class.getClassLoader() == app) {
			return null;
		}
		try {
			Class<?> c = Class.forName(BackendServer.class.getName(), true, app);
			return c == BackendServer.class ? null : c;
		} catch (ClassNotFoundException | LinkageError e) {
			return null;
		}
	}

	private static Object call(Class<?> c, String method) {
		try {
			return c.getMethod(method).invoke(null);
		} catch (Exception e) {
			throw new IllegalStateException("backend stand-in: " + method, e);
		}
	}

	// ---------------------------------------------------------------- requests

	private static void serve(HttpExchange ex) {
		boolean secure = ex.getRequestHeaders().containsKey(Front.HTTPS_HEADER);
		Reply reply;
		String what = ex.getRequestMethod() + " " + ex.getRequestURI();
		try {
			Request r = new Request(ex, secure);
			what = r.toString();
			Handler h = router == null ? null : router.find(r);
			if (h == null) {
				reply = Reply.status(404, "backend stand-in: no handler for " + r);
			} else {
				synchronized (store.lock()) {
					reply = h.handle(r, store);
					if (!secure) {
						store.list("_plainHttp").add(Store.obj("Request", r.toString()));
					}
				}
			}
		} catch (Throwable t) {
			t.printStackTrace();
			reply = Reply.status(500, "backend stand-in: " + t);
		}
		if (!"false".equals(System.getProperty("solravik.backend.log"))) {
			System.err.println("[backend] " + (secure ? "https " : "http ") + what + " -> " + reply.status);
		}
		try {
			for (Map.Entry<String, String> e : reply.headers.entrySet()) {
				ex.getResponseHeaders().add(e.getKey(), e.getValue());
			}
			ex.getResponseHeaders().set("Content-Type", reply.contentType);
			boolean noBody = reply.body.length == 0 || "HEAD".equals(ex.getRequestMethod());
			ex.sendResponseHeaders(reply.status, noBody ? -1 : reply.body.length);
			if (!noBody) {
				try (OutputStream out = ex.getResponseBody()) {
					out.write(reply.body);
				}
			}
		} catch (Exception e) {
			System.err.println("[backend] could not answer " + what + ": " + e);
		} finally {
			ex.close();
		}
	}

	// ---------------------------------------------------------------- set-up

	/** Calls register(Router) on every class of this package whose name ends in "Api". */
	private static void registerAreas(Router r) {
		String pkg = BackendServer.class.getPackage().getName();
		List<String> names = new ArrayList<>();
		try {
			URL here = BackendServer.class.getResource("BackendServer.class");
			if ("file".equals(here.getProtocol())) {
				File dir = new File(here.toURI()).getParentFile();
				for (String f : dir.list()) {
					names.add(f);
				}
			} else if ("jar".equals(here.getProtocol())) {
				String jar = here.getPath().substring(5, here.getPath().indexOf('!'));
				try (JarFile jf = new JarFile(new File(new URL("file:" + jar).toURI()))) {
					String prefix = pkg.replace('.', '/') + "/";
					for (Enumeration<JarEntry> en = jf.entries(); en.hasMoreElements();) {
						String n = en.nextElement().getName();
						if (n.startsWith(prefix) && n.indexOf('/', prefix.length()) < 0) {
							names.add(n.substring(prefix.length()));
						}
					}
				}
			}
		} catch (Exception e) {
			throw new IllegalStateException("backend stand-in: cannot list its classes", e);
		}
		Collections.sort(names);
		for (String f : names) {
			if (!f.endsWith("Api.class") || f.contains("$")) {
				continue;
			}
			String cls = pkg + "." + f.substring(0, f.length() - ".class".length());
			try {
				Method m = Class.forName(cls, true, BackendServer.class.getClassLoader()).getMethod("register", Router.class);
				m.invoke(null, r);
			} catch (Exception e) {
				throw new IllegalStateException("backend stand-in: " + cls + ".register(Router) failed", e);
			}
		}
	}

	private static SSLContext sslContext() throws Exception {
		KeyStore ks = KeyStore.getInstance("JKS");
		try (InputStream in = new FileInputStream(locate("keystore.jks"))) {
			ks.load(in, PASSWORD);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, PASSWORD);
		SSLContext ctx = SSLContext.getInstance("TLS");
		ctx.init(kmf.getKeyManagers(), null, null);
		return ctx;
	}

	/**
	 * A file of stubs/server: from -Dsolravik.backend.dir, else stubs/server under the working
	 * directory or one of its parents, else under a parent of the folder these classes came from.
	 */
	static File locate(String name) {
		String dir = System.getProperty("solravik.backend.dir");
		if (dir != null) {
			return new File(dir, name);
		}
		List<File> starts = new ArrayList<>();
		starts.add(new File(System.getProperty("user.dir")).getAbsoluteFile());
		try {
			starts.add(new File(BackendServer.class.getProtectionDomain().getCodeSource().getLocation().toURI()));
		} catch (Exception e) {
			// no code source: the working directory must do
		}
		for (File start : starts) {
			for (File d = start; d != null; d = d.getParentFile()) {
				File f = new File(d, "stubs/server/" + name);
				if (f.isFile()) {
					return f;
				}
			}
		}
		return new File("stubs/server", name);
	}
}
