package stubserver;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Replacement for the app's web service, which can't be had: one HTTP server on 127.0.0.1:80 that
 * answers every host name of the app (the hosts file stubs/hosts points them here). Routes match on
 * the last path segment. Data is seeded from stubs/seed.json; what the app changes lives in memory
 * while the server runs.
 */
public class WebServiceStub {

	static final Path STUBS = Paths.get(System.getProperty("stubs.dir", "stubs"));
	private static final Pattern RELATIVE_DATE = Pattern.compile("now([+-]\\d+)d");

	private static WebServiceStub running;

	static final int PAGE_SIZE = 2;

	public JsonObject data;
	final Map<String, byte[]> uploads = new HashMap<>();
	private final Map<String, Function<Request, Object>> routes = new HashMap<>();

	/** Starts the server once per JVM; later calls return the running one. */
	public static synchronized WebServiceStub start() throws IOException {
		if (running == null) {
			WebServiceStub stub = new WebServiceStub();
			HttpServer server = HttpServer.create();
			try {
				server.bind(new InetSocketAddress("127.0.0.1", 80), 50);
			} catch (BindException e) {
				throw new IOException("port 80 is taken: another server (or another class loader's) runs", e);
			}
			server.createContext("/", stub::handle);
			server.setExecutor(Executors.newFixedThreadPool(4));
			server.start();
			running = stub;
		}
		return running;
	}

	WebServiceStub() throws IOException {
		reset();
		Catalogue.register(this);
		Account.register(this);
		Member.register(this);
	}

	/** Back to the seeded data: what the app changed and uploaded is dropped. */
	public synchronized void reset() throws IOException {
		try (Reader reader = Files.newBufferedReader(STUBS.resolve("seed.json"), StandardCharsets.UTF_8)) {
			data = JsonParser.parseReader(reader).getAsJsonObject();
		}
		resolveDates(data);
		uploads.clear();
	}

	void route(String name, Function<Request, Object> route) {
		routes.put(name, route);
	}

	public JsonArray table(String name) {
		return data.getAsJsonArray(name);
	}

	JsonArray filter(String table, Predicate<JsonObject> keep) {
		JsonArray rows = new JsonArray();
		for (JsonElement row : table(table)) {
			if (keep.test(row.getAsJsonObject())) {
				rows.add(row);
			}
		}
		return rows;
	}

	JsonObject find(String table, String key, Object value) {
		for (JsonElement row : table(table)) {
			JsonElement field = row.getAsJsonObject().get(key);
			if (field != null && !field.isJsonNull() && field.getAsString().equals(String.valueOf(value))) {
				return row.getAsJsonObject();
			}
		}
		return null;
	}

	int nextId(String table) {
		int id = 0;
		for (JsonElement row : table(table)) {
			id = Math.max(id, row.getAsJsonObject().get("Id").getAsInt());
		}
		return id + 1;
	}

	/** The page asked for ("page", from 1) of the rows; a page past the end is empty. */
	static JsonArray page(JsonArray rows, Request request) {
		int from = (Math.max(request.num("page"), 1) - 1) * PAGE_SIZE;
		JsonArray page = new JsonArray();
		for (int i = from; i < Math.min(from + PAGE_SIZE, rows.size()); i++) {
			page.add(rows.get(i));
		}
		return page;
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/** Seed values written as now+Nd / now-Nd become dates N days from the server's start. */
	private static void resolveDates(JsonElement element) {
		if (element.isJsonObject()) {
			for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) {
				JsonElement value = entry.getValue();
				if (value.isJsonPrimitive() && value.getAsJsonPrimitive().isString()) {
					Matcher m = RELATIVE_DATE.matcher(value.getAsString());
					if (m.matches()) {
						long days = Long.parseLong(m.group(1));
						entry.setValue(new JsonPrimitive(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
								.format(new Date(System.currentTimeMillis() + days * 86400000L))));
					}
				} else {
					resolveDates(value);
				}
			}
		} else if (element.isJsonArray()) {
			for (JsonElement item : element.getAsJsonArray()) {
				resolveDates(item);
			}
		}
	}

	private void handle(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath();
			String name = path.substring(path.lastIndexOf('/') + 1);
			Function<Request, Object> route = routes.get(name);
			if (route == null) {
				sendFile(exchange, path, name);
				return;
			}
			Request request = new Request();
			parseForm(exchange.getRequestURI().getRawQuery(), request);
			byte[] body = exchange.getRequestBody().readAllBytes();
			String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
			if (type.startsWith("multipart/form-data")) {
				Multipart.parse(body, type.substring(type.indexOf("boundary=") + 9), request);
			} else {
				parseForm(new String(body, StandardCharsets.UTF_8), request);
			}
			Object reply;
			synchronized (this) {
				reply = route.apply(request);
			}
			String text = reply instanceof JsonElement ? new GsonBuilder().serializeNulls().create().toJson((JsonElement) reply) : String.valueOf(reply);
			send(exchange, 200, text.startsWith("<") ? "text/html; charset=utf-8" : "application/json; charset=utf-8",
					text.getBytes(StandardCharsets.UTF_8));
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	/** Uploaded files by their path; other images get the placeholder, the update its package. */
	private void sendFile(HttpExchange exchange, String path, String name) throws IOException {
		byte[] uploaded;
		synchronized (this) {
			uploaded = uploads.get(path.substring(1));
		}
		if (uploaded != null) {
			send(exchange, 200, "image/jpeg", uploaded);
		} else if (name.endsWith(".png") || name.endsWith(".jpg")) {
			send(exchange, 200, "image/png", Files.readAllBytes(STUBS.resolve("files/placeholder.png")));
		} else if (name.equals(UPDATE_PACKAGE)) {
			send(exchange, 200, "application/vnd.android.package-archive", Files.readAllBytes(STUBS.resolve("files/" + UPDATE_PACKAGE)));
		} else {
			send(exchange, 404, "text/plain", ("no route " + path).getBytes(StandardCharsets.UTF_8));
		}
	}

	private static final String UPDATE_PACKAGE = "DrameRen.apk";

	private static void parseForm(String form, Request request) {
		if (form == null || form.isEmpty()) {
			return;
		}
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				request.params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
	}

	static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
