/*
 * Replacement for the laundry service's server, which can't be had: a small HTTP server on
 * 127.0.0.1 that keeps its state in memory (Store), seeded from stubs/seed.json. It serves the
 * three families of calls that the app makes: HTTPUtils actions on /api?act=..., the full URLs
 * of the string resources, and the WebView screens' calls.
 */
package com.teltenex.laundry.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class LaundryServer implements HttpHandler {
	public static final int PORT = 8765;

	/** One call: its query, form fields, cookies and the session's user. */
	public static class Req {
		public final String method;
		public final String path;
		public final Map<String, String> query = new HashMap<String, String>();
		public final Map<String, String> form = new HashMap<String, String>();
		public final Map<String, String> cookies = new HashMap<String, String>();
		public final Map<String, String> setCookies = new HashMap<String, String>();

		Req(String method, String path) {
			this.method = method;
			this.path = path;
		}

		/** A query or form value, "" when absent. */
		public String p(String name) {
			String v = form.containsKey(name) ? form.get(name) : query.get(name);
			return v == null ? "" : v;
		}

		/** The user of the session cookie U, or null. */
		public Store.User user() {
			return Store.get().session(cookies.get("U"));
		}
	}

	public interface Handler {
		Object handle(Req req) throws Exception;
	}

	private static LaundryServer running;
	private final HttpServer http;
	final Map<String, Handler> actions = new HashMap<String, Handler>();
	final Map<String, Handler> paths = new HashMap<String, Handler>();
	/** Calls being answered now; tests wait for 0. */
	public static final AtomicInteger busy = new AtomicInteger();

	private LaundryServer(int port) throws IOException {
		// Robolectric loads this class once per sandbox; the one listening server of the JVM
		// is kept in the system properties and handed to the newest sandbox's handlers.
		HttpServer shared = (HttpServer) System.getProperties().get(HttpServer.class.getName());
		if (shared == null) {
			shared = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 50);
			shared.start();
			System.getProperties().put(HttpServer.class.getName(), shared);
		} else {
			shared.removeContext("/");
		}
		http = shared;
		http.createContext("/", this);
		Launcher.register(this);
		Account.register(this);
		Ordering.register(this);
		Pages.register(this);
		Fragments.register(this);
		FragOrders.register(this);
		FragAccount.register(this);
		Web.register(this);
	}

	/** Starts the server once per class loader, and reseeds its state. */
	public static synchronized LaundryServer start() throws IOException {
		if (running == null || System.getProperties().get(LaundryServer.class.getName()) != running) {
			running = new LaundryServer(PORT);
			System.getProperties().put(LaundryServer.class.getName(), running);
		}
		Store.reset();
		return running;
	}

	public void action(String name, Handler h) {
		actions.put(name, h);
	}

	public void path(String path, Handler h) {
		paths.put(path, h);
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		busy.incrementAndGet();
		try {
			Req req = new Req(ex.getRequestMethod(), ex.getRequestURI().getPath());
			parse(ex.getRequestURI().getRawQuery(), req.query);
			byte[] body = readAll(ex.getRequestBody());
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
				parse(new String(body, StandardCharsets.UTF_8), req.form);
			}
			String cookie = ex.getRequestHeaders().getFirst("Cookie");
			if (cookie != null) {
				for (String c : cookie.split(";")) {
					int eq = c.indexOf('=');
					if (eq > 0) {
						req.cookies.put(c.substring(0, eq).trim(), c.substring(eq + 1).trim());
					}
				}
			}
			int code = 200;
			byte[] out;
			String contentType = "application/json; charset=utf-8";
			Handler h = req.path.equals("/api") ? actions.get(req.query.get("act")) : paths.get(req.path);
			if (req.path.startsWith("/files/")) {
				java.nio.file.Path f = Paths.get("stubs/files", req.path.substring(7));
				if (Files.isRegularFile(f)) {
					out = Files.readAllBytes(f);
					contentType = "application/octet-stream";
				} else {
					code = 404;
					out = new byte[0];
				}
			} else if (h == null) {
				code = 404;
				out = ("no such call: " + ex.getRequestURI()).getBytes(StandardCharsets.UTF_8);
			} else {
				Object result;
				synchronized (Store.class) {
					result = h.handle(req);
				}
				if (result instanceof String) {
					contentType = "text/html; charset=utf-8";
				}
				if (result instanceof byte[]) {
					contentType = "image/png";
					out = (byte[]) result;
				} else {
					out = String.valueOf(result).getBytes(StandardCharsets.UTF_8);
				}
			}
			for (Map.Entry<String, String> c : req.setCookies.entrySet()) {
				ex.getResponseHeaders().add("Set-Cookie", c.getKey() + "=" + c.getValue() + "; Path=/");
			}
			ex.getResponseHeaders().set("Content-Type", contentType);
			ex.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
			if (out.length > 0) {
				OutputStream os = ex.getResponseBody();
				os.write(out);
				os.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			ex.sendResponseHeaders(500, -1);
		} finally {
			ex.close();
			busy.decrementAndGet();
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	private static void parse(String s, Map<String, String> into) throws IOException {
		if (s == null || s.length() == 0) {
			return;
		}
		for (String pair : s.split("&")) {
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			into.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
		}
	}

	/** A reply with the common status protocol. */
	public static JSONObject status(String status, String content) throws Exception {
		return new JSONObject().put("status", status).put("content", content);
	}

	public static JSONObject logout() throws Exception {
		return status("logout", "请先登录");
	}
}
