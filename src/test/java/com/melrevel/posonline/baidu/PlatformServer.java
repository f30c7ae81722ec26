package com.melrevel.posonline.baidu;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Starts the platform stand-in (stubs/platform-server/server.py, HTTP 127.0.0.1:8090 and push
 * 127.0.0.1:30007) once per test run and stops it when the JVM ends. Tests call
 * {@link #ensureStarted()} from @BeforeClass or @Before. The port itself is the "started once"
 * guard, so it also holds when Robolectric loads this class again in each sandbox.
 */
public final class PlatformServer {
	public static final String HOST = "127.0.0.1";
	public static final int HTTP_PORT = 8090;

	private PlatformServer() {
	}

	public static synchronized void ensureStarted() {
		// Anything listening on the port counts as started, including a server this JVM did not
		// launch.
		if (answers()) {
			return;
		}
		File root = new File(System.getProperty("basedir", System.getProperty("user.dir")));
		File log = new File(root, "target/platform-server.log");
		// Created first, because redirectOutput does not create missing directories.
		log.getParentFile().mkdirs();
		try {
			final Process process = new ProcessBuilder("python3", "stubs/platform-server/server.py")
					.directory(root).redirectErrorStream(true).redirectOutput(log).start();
			// Only a server started here is destroyed at exit.
			Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
			// Up to 150 tries 100 ms apart: about 15 s when refused connections fail at once,
			// since each try can add up to 500 ms.
			for (int i = 0; i < 150 && !answers(); i++) {
				// A process that already exited ends the wait at once, with its log named.
				if (!process.isAlive()) {
					throw new IllegalStateException("platform stand-in exited, see " + log);
				}
				Thread.sleep(100);
			}
		} catch (IllegalStateException e) {
			throw e;
		} catch (Exception e) {
			throw new IllegalStateException("cannot start the platform stand-in", e);
		}
		// Also reached when all 150 tries ran out.
		if (!answers()) {
			throw new IllegalStateException("platform stand-in does not answer, see " + log);
		}
	}

	/** POST /admin/push: the platform pushes a message to the account's connected app. */
	public static String push(String account, String type, String title, String content) {
		return post("admin/push", "{\"account\":" + quote(account) + ",\"type\":" + quote(type)
				+ ",\"title\":" + quote(title) + ",\"content\":" + quote(content) + "}");
	}

	/** POST /admin/reset: the stand-in's store back to its seed data (accounts, follows, fences...). */
	public static String reset() {
		return post("admin/reset", "{}");
	}

	/**
	 * Each call starts the server if needed, so push and reset work without any setup call.
	 */
	private static String post(String path, String json) {
		ensureStarted();
		try {
			HttpURLConnection c = (HttpURLConnection) new URL("http://" + HOST + ":" + HTTP_PORT + "/" + path)
					.openConnection();
			c.setRequestMethod("POST");
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			try (OutputStream out = c.getOutputStream()) {
				out.write(json.getBytes(StandardCharsets.UTF_8));
			}
			// For an HTTP error status this throws, which ends in the IllegalStateException naming
			// the path.
			try (InputStream in = c.getInputStream()) {
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				byte[] buf = new byte[4096];
				// read returns -1 at the end of the body.
				for (int n; (n = in.read(buf)) > 0;) {
					body.write(buf, 0, n);
				}
				return body.toString("UTF-8");
			}
		} catch (Exception e) {
			throw new IllegalStateException("platform stand-in: " + path, e);
		}
	}

	private static String quote(String s) {
		// Backslashes are doubled before quotes are escaped, so the added backslashes stay single:
		// a"b becomes "a\"b". Null becomes JSON null.
		return s == null ? "null" : "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	private static boolean answers() {
		try (Socket s = new Socket()) {
			s.connect(new InetSocketAddress(HOST, HTTP_PORT), 500);
			return true;
		} catch (Exception e) {
			return false;
		}
	}
}
