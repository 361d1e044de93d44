/*
 * Stand-in for the Anniverz server (remote_base_url), which is its maker's and can't be had here.
 * A small working replacement on the JDK's HTTP server, serving from the files in stubs/data:
 *   GET  /action?appname=X  the actions of app X (data/action-X.json), one line of JSON
 *   GET  /tips, /help       data/tips.json, data/help.json, one line of JSON each
 *   GET  /ads, /adstips     the ad stand-in pages (data/ads.html, data/adstips.html)
 *   POST /setdata           type UPDATE_PROFILE, UPDATE_LASTVISIT or UPDATE_POINT with a token:
 *                           keeps the profile backups in memory, answers OK, or ERROR for an
 *                           unknown type or token
 * Start it with: java stubs/AnniverzServer.java [port] (47615 by default, as in strings.xml).
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AnniverzServer {
	public static final int PORT = 47615;

	private final HttpServer server;
	private final Map<String, Map<String, String>> profiles = new ConcurrentHashMap<>();

	public AnniverzServer(int port, Path data) throws IOException {
		server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/action", ex -> {
			String app = query(ex.getRequestURI().getRawQuery()).getOrDefault("appname", "");
			Path file = data.resolve("action-" + app.replaceAll("[^a-z0-9]", "") + ".json");
			answer(ex, Files.exists(file) ? read(file) : "[]");
		});
		for (String page : new String[] { "tips", "help" }) {
			server.createContext("/" + page, ex -> answer(ex, read(data.resolve(page + ".json"))));
		}
		for (String page : new String[] { "ads", "adstips" }) {
			server.createContext("/" + page, ex -> answer(ex, read(data.resolve(page + ".html"))));
		}
		server.createContext("/setdata", ex -> answer(ex,
				setData(query(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)))));
	}

	public void start() {
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	/** The backup kept for a token, or null */
	public Map<String, String> profile(String token) {
		return profiles.get(token);
	}

	private String setData(Map<String, String> form) {
		String token = form.getOrDefault("token", "");
		Map<String, String> profile = profiles.get(token);
		switch (form.getOrDefault("type", "")) {
		case "UPDATE_PROFILE":
			if (token.isEmpty()) {
				return "ERROR";
			}
			profiles.computeIfAbsent(token, t -> new ConcurrentHashMap<>()).putAll(form);
			return "OK";
		case "UPDATE_LASTVISIT":
			if (profile == null) {
				return "ERROR";
			}
			profile.put("lastvisit", String.valueOf(System.currentTimeMillis()));
			return "OK";
		case "UPDATE_POINT":
			if (profile == null || !form.containsKey("point")) {
				return "ERROR";
			}
			profile.put("point", form.get("point"));
			return "OK";
		default:
			return "ERROR";
		}
	}

	private static Map<String, String> query(String text) {
		Map<String, String> values = new HashMap<>();
		if (text != null && !text.isEmpty()) {
			for (String pair : text.split("&")) {
				String[] kv = pair.split("=", 2);
				values.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
						kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
			}
		}
		return values;
	}

	private static String read(Path file) throws IOException {
		return Files.readString(file, StandardCharsets.UTF_8).trim();
	}

	private static void answer(HttpExchange ex, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		ex.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : PORT;
		new AnniverzServer(port, Path.of("stubs", "data")).start();
		System.out.println("Anniverz server stand-in on http://localhost:" + port + "/");
	}
}
