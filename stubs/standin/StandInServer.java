/*
 * Stand-in for the app's backend server, which can't be had here: a small working replacement written
 * from the app's callers (Biz -> MAsyncTask -> NetworkTask). It answers each endpoint at "/<name>", from a
 * GET query or a POST form, with JSON {code, message, data}; code "0" is success, 104/105/106 refuse a
 * token that is unknown, expired or replaced by a newer login. It keeps its data in memory.
 * Run it by itself: mvn -q compile exec:java -Dexec.mainClass=standin.StandInServer [-Dstandin.port=8080]
 */
package standin;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public class StandInServer {
	/** An endpoint: answers the request's data, or throws Refused. */
	public interface Endpoint {
		Object answer(Request r) throws Refused;
	}

	/** A refusal with the code and message the app shows. */
	public static class Refused extends Exception {
		final String code;

		public Refused(String code, String message) {
			super(message);
			this.code = code;
		}
	}

	/** One request: its params and, for endpoints that need one, the signed-in user. */
	public static class Request {
		public final Map<String, String> params;
		public Accounts.Account user;

		Request(Map<String, String> params) {
			this.params = params;
		}

		public String get(String name) throws Refused {
			String v = params.get(name);
			if (v == null) {
				throw new Refused("1", "missing " + name);
			}
			return v;
		}

		public String get(String name, String def) {
			String v = params.get(name);
			return v == null ? def : v;
		}

		/** An integer param, refused when it is missing or not a number. */
		public int getInt(String name) throws Refused {
			try {
				return Integer.parseInt(get(name).trim());
			} catch (NumberFormatException e) {
				throw new Refused("1", "bad " + name);
			}
		}

		public int getInt(String name, int def) {
			try {
				return Integer.parseInt(params.get(name));
			} catch (Exception e) {
				return def;
			}
		}
	}

	private final HttpServer http;
	private final Map<String, Endpoint> open = new HashMap<String, Endpoint>();
	private final Map<String, Endpoint> signedIn = new HashMap<String, Endpoint>();
	private final List<String> log = new ArrayList<String>();
	public final Accounts accounts;
	public final Uploads uploads;
	public final Spaces spaces;
	public final Channels channels;
	public final Feed feed;
	public final Profiles profiles;
	public final Wallet wallet;
	public final Companies companies;
	public final RedEnvelopes redEnvelopes;
	public final Shop shop;
	public final Chat chat;
	public final Posts posts;

	public StandInServer(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.setExecutor(Executors.newCachedThreadPool());
		http.createContext("/", this::serve);
		accounts = new Accounts(this);
		uploads = new Uploads(this);
		spaces = new Spaces(this);
		channels = new Channels(this);
		feed = new Feed(this);
		profiles = new Profiles(this);
		wallet = new Wallet(this);
		companies = new Companies(this);
		redEnvelopes = new RedEnvelopes(this);
		shop = new Shop(this);
		chat = new Chat(this);
		posts = new Posts(this);
	}

	/** A handler of its own for every path under the prefix (the image store's uploads and files). */
	public void raw(String prefix, HttpHandler h) {
		http.createContext(prefix, h);
	}

	/** An endpoint that anyone may call. */
	public void open(String name, Endpoint e) {
		open.put(name, e);
	}

	/** An endpoint that needs a valid accessToken. */
	public void signedIn(String name, Endpoint e) {
		signedIn.put(name, e);
	}

	/** A signed-in endpoint that runs under the server's one lock (channels, feed and profiles share it). */
	public void locked(String name, final Endpoint e) {
		signedIn(name, r -> {
			synchronized (this) {
				return e.answer(r);
			}
		});
	}

	/**
	 * What an endpoint answers to the user with these params ("name", "value", ...): how one part of
	 * the stand-in reads another's data as the app would see it. Refused when there is no such endpoint.
	 */
	public Object ask(String name, Accounts.Account user, String... nameValues) throws Refused {
		Endpoint e = open.containsKey(name) ? open.get(name) : signedIn.get(name);
		if (e == null) {
			throw new Refused("404", "no such endpoint: " + name);
		}
		Map<String, String> params = new HashMap<String, String>();
		for (int i = 0; i + 1 < nameValues.length; i += 2) {
			params.put(nameValues[i], nameValues[i + 1]);
		}
		Request r = new Request(params);
		r.user = user;
		return e.answer(r);
	}

	public StandInServer start() {
		http.start();
		log("stand-in server on http://127.0.0.1:" + port() + "/");
		return this;
	}

	public int port() {
		return http.getAddress().getPort();
	}

	/** The base URL that the app's setting (system property "seldator.server") takes. */
	public String base() {
		return "http://127.0.0.1:" + port() + "/";
	}

	public synchronized void log(String line) {
		log.add(line);
		System.out.println("[stand-in] " + line);
	}

	/** Everything logged so far, a line each (SMS codes are read from here). */
	public synchronized String log() {
		return String.join("\n", log);
	}

	private void serve(HttpExchange ex) throws IOException {
		String name = ex.getRequestURI().getPath().substring(1);
		Map<String, String> params = new HashMap<String, String>();
		parse(ex.getRequestURI().getRawQuery(), params);
		if ("POST".equals(ex.getRequestMethod())) {
			parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), params);
		}
		JSONObject out = new JSONObject();
		try {
			Request r = new Request(params);
			Endpoint e = open.get(name);
			if (e == null) {
				e = signedIn.get(name);
				if (e == null) {
					log("no such endpoint: " + name);
					throw new Refused("404", "no such endpoint: " + name);
				}
				r.user = accounts.byToken(params.get("accessToken"));
			}
			Object data = e.answer(r);
			out.put("code", "0");
			out.put("message", "ok");
			out.put("data", data == null ? new JSONObject() : data);
		} catch (Refused f) {
			out.put("code", f.code);
			out.put("message", f.getMessage());
		} catch (RuntimeException e) {
			log("error in " + name + ": " + e);
			e.printStackTrace();
			out.put("code", "500");
			out.put("message", "server error");
		}
		send(ex, 200, "application/json; charset=utf-8", out.toJSONString().getBytes(StandardCharsets.UTF_8));
	}

	/** Answers the exchange with the status and the body (of the content type, if not null). */
	static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		if (type != null) {
			ex.getResponseHeaders().set("Content-Type", type);
		}
		ex.sendResponseHeaders(status, body.length);
		OutputStream os = ex.getResponseBody();
		os.write(body);
		os.close();
	}

	/** The time now, in epoch seconds (the server's times are). */
	static long now() {
		return System.currentTimeMillis() / 1000;
	}

	/** The digest of the text (UTF-8) by the algorithm ("MD5", "SHA-256"), in lower-case hex. */
	static String hex(String algorithm, String text) {
		try {
			byte[] d = MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte b : d) {
				sb.append(String.format("%02x", b));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	static void parse(String query, Map<String, String> into) {
		if (query == null || query.isEmpty()) {
			return;
		}
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
	}

	public static void main(String[] args) throws Exception {
		new StandInServer(Integer.getInteger("standin.port", 8080)).start();
	}
}
