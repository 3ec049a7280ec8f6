// Stand-in for the app's server: serves the app JSON, feeds and images from a data folder and
// answers the login, logout and register calls. Run: java AppServer.java <dataDir> [port]
package appserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.Executors;

public class AppServer {

	private volatile File dataDir;
	private final int port;
	private HttpServer server;
	private final List<String> records = new ArrayList<>();

	public AppServer(File dataDir, int port) {
		this.dataDir = dataDir;
		this.port = port;
	}

	public static void main(String[] args) throws IOException {
		File dir = new File(args.length > 0 ? args[0] : "stubs/server/data");
		int port = args.length > 1 ? Integer.parseInt(args[1]) : 8089;
		new AppServer(dir, port).start();
		System.out.println("AppServer on http://127.0.0.1:" + port + " serving " + dir.getAbsolutePath());
	}

	public synchronized void start() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
	}

	public synchronized void stop() {
		if (server != null) server.stop(0);
		server = null;
	}

	/** Every call so far as "path param=value&param=value" (query and form parameters, decoded, sorted by name). */
	public List<String> records() {
		synchronized (records) {
			return new ArrayList<>(records);
		}
	}

	/** Serves another data folder; the records start anew. */
	public void setDataDir(File dataDir) {
		this.dataDir = dataDir;
		synchronized (records) {
			records.clear();
		}
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			String query = ex.getRequestURI().getRawQuery();
			String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			String raw = query == null ? body : body.isEmpty() ? query : query + "&" + body;
			Map<String, String> params = parse(raw);
			StringJoiner joined = new StringJoiner("&");
			params.forEach((k, v) -> joined.add(k + "=" + v));
			String record = params.isEmpty() ? path : path + " " + joined;
			synchronized (records) {
				records.add(record);
			}
			System.out.println(ex.getRequestMethod() + " " + record);
			switch (path) {
				case "/app/login":
					send(ex, 200, "text/plain; charset=utf-8", text(checkUser(params.get("username"), params.get("password")) ? "1" : "0"));
					break;
				case "/app/logout":
				case "/app/mailinglist/register":
				case "/app/facebook/register":
					send(ex, 200, "text/plain; charset=utf-8", text("1"));
					break;
				case "/app/device/register":
					send(ex, 200, "text/plain; charset=utf-8", text(UUID.randomUUID().toString()));
					break;
				default:
					serveFile(ex, path);
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(ex, 500, "text/plain; charset=utf-8", text("error"));
		}
	}

	private boolean checkUser(String user, String password) throws IOException {
		File users = new File(dataDir, "users.txt");
		if (user == null || password == null || !users.isFile()) return false;
		for (String line : Files.readAllLines(users.toPath(), StandardCharsets.UTF_8))
			if (line.trim().equals(user + ":" + password)) return true;
		return false;
	}

	private void serveFile(HttpExchange ex, String path) throws IOException {
		File file = new File(dataDir, path);
		if (!file.isFile()) {
			send(ex, 404, "text/plain; charset=utf-8", text("not found"));
			return;
		}
		send(ex, 200, contentType(file.getName()), Files.readAllBytes(file.toPath()));
	}

	static String contentType(String name) {
		String n = name.toLowerCase();
		if (n.endsWith(".json")) return "application/json; charset=utf-8";
		if (n.endsWith(".png")) return "image/png";
		if (n.endsWith(".jpg") || n.endsWith(".jpeg")) return "image/jpeg";
		if (n.endsWith(".html")) return "text/html; charset=utf-8";
		if (n.endsWith(".mp4")) return "video/mp4";
		return "application/octet-stream";
	}

	private static Map<String, String> parse(String raw) {
		Map<String, String> params = new TreeMap<>();
		if (raw == null || raw.isEmpty()) return params;
		for (String pair : raw.split("&")) {
			if (pair.isEmpty()) continue;
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			params.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
		return params;
	}

	private static byte[] text(String s) {
		return s.getBytes(StandardCharsets.UTF_8);
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(body);
		}
	}
}
