/* Replacement server standing in for the app's backend: JDK HTTP server on 127.0.0.1 that the app reaches through the HTTP proxy setting; routes by path (first segment ignored), answers in the app's AES envelope. */
package backend;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.rentezo.linqibike.utils.AESOperator;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class BackendServer {

	/** One endpoint: request params in, the decrypted "data" out (JsonElement or text), or a Raw body. */
	interface Api {
		Object call(JsonObject p) throws ApiError;
	}

	/** A body sent as it is, outside the envelope (calls whose callers read the body themselves). */
	static class Raw {
		final String body;

		Raw(JsonObject body) {
			this.body = body.toString();
		}
	}

	private final HttpServer server;
	final Store store = new Store();
	private final Map<String, Api> api = new HashMap<String, Api>();
	private final OrderApi orders = new OrderApi(store);
	private final Map<String, Long> delays = new ConcurrentHashMap<String, Long>();
	private final Set<String> withoutId = ConcurrentHashMap.newKeySet();

	private BackendServer(int port) throws IOException {
		new ShopApi(store).register(api);
		orders.register(api);
		new UserApi(store).register(api);
		new CommunityApi(store).register(api);
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
	}

	public static BackendServer start(int port) {
		try {
			return new BackendServer(port);
		} catch (IOException e) {
			throw new IllegalStateException("backend cannot listen on port " + port, e);
		}
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/** Answers a path (without its first segment) only after the given time, so that answers overlap as on a slow line. */
	public void delay(String path, long millis) {
		delays.put(path, millis);
	}

	/** Publishes a post of the given type (4: news) by user 4, as the back office would, with no pictures. */
	public void addPost(int type, String title) {
		synchronized (store) {
			store.posts.add(Store.obj("id", Store.nextId(store.posts), "userId", 4, "type", type, "status", 1, "postTitle", title, "summary", title,
					"coverImage", "", "readingNum", 0, "praiseNum", 0, "createDate", store.now(), "content", new JsonArray()));
		}
	}

	/** Answers of a path (without its first segment) hand out their first entry without its "id", as for an entry withdrawn meanwhile. */
	public void withoutId(String path) {
		withoutId.add(path);
	}

	/** Sets a user's field as the back office would (e.g. "icon" to "": no picture). */
	public void setUser(int id, String key, String value) {
		synchronized (store) {
			Store.byId(store.users, id).addProperty(key, value);
		}
	}

	/** The SMS code the server keeps for a phone (the one it prints on its log), or null. */
	public String smsCode(String phone) {
		synchronized (store) {
			return store.smsCodes.get(phone);
		}
	}

	/** An order as the server keeps it (a copy), or null. */
	public JsonObject order(int id) {
		synchronized (store) {
			JsonObject o = Store.byId(store.orders, id);
			return o == null ? null : o.deepCopy();
		}
	}

	/** A copy of the newest order the server keeps (with its items and pay state). */
	public JsonObject lastOrder() {
		return last(store.orders);
	}

	/** A copy of the newest ride record the server keeps. */
	public JsonObject lastRide() {
		return last(store.rides);
	}

	private JsonObject last(JsonArray rows) {
		synchronized (store) {
			return rows.get(rows.size() - 1).getAsJsonObject().deepCopy();
		}
	}

	public static void main(String[] args) {
		BackendServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("backend listening on 127.0.0.1:" + s.port());
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			URI uri = ex.getRequestURI();
			String host = uri.getHost() != null ? uri.getHost() : ex.getRequestHeaders().getFirst("Host");
			// The path without its first segment: linqibike, bikeapp and app are the same API.
			String path = uri.getPath().replaceFirst("^/[^/]*/", "");
			byte[] body = readAll(ex.getRequestBody());
			System.out.println("[backend] " + ex.getRequestMethod() + " " + (host == null ? "" : host) + uri.getPath());
			try {
				Thread.sleep(delays.getOrDefault(path, 0L));
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			if (host != null && host.startsWith("www.kuaidi100.com")) {
				JsonObject r;
				synchronized (store) {
					r = orders.track(params(uri.getRawQuery(), body));
				}
				send(ex, "application/json;charset=UTF-8", r.toString().getBytes(StandardCharsets.UTF_8));
			} else if (store.pictures.containsKey(path)) {
				send(ex, "image/jpeg", store.pictures.get(path));
			} else if (path.matches("(?i).*\\.(png|jpe?g|gif)")) {
				send(ex, "image/png", readAll(BackendServer.class.getResourceAsStream("/backend/placeholder.png")));
			} else if (path.endsWith(".html")) {
				adPage(ex, path);
			} else {
				send(ex, "application/json;charset=UTF-8", answer(path, params(uri.getRawQuery(), body)).getBytes(StandardCharsets.UTF_8));
			}
		} finally {
			ex.close();
		}
	}

	private String answer(String path, JsonObject p) {
		Api a = api.get(path);
		try {
			if (a == null) {
				throw new ApiError("999404", "接口不存在");
			}
			Object r;
			synchronized (store) {
				int g = Store.i(p, "gUserId");
				JsonObject u = g > 0 ? Store.byId(store.users, g) : null;
				if (u != null && Store.i(u, "dataStatus") == 1) {
					throw new ApiError("100002", "用户已冻结");
				}
				r = a.call(p);
			}
			if (withoutId.contains(path)) {
				for (JsonElement rows : ((JsonObject) r).asMap().values()) {
					if (rows.getAsJsonArray().size() > 0) {
						rows.getAsJsonArray().get(0).getAsJsonObject().remove("id");
					}
				}
			}
			if (r instanceof Raw) {
				return ((Raw) r).body;
			}
			String data = r instanceof JsonElement ? r.toString() : String.valueOf(r);
			return Store.obj("code", "000000", "message", "成功", "data", AESOperator.getInstance().encrypt(data)).toString();
		} catch (ApiError e) {
			return Store.obj("code", e.code, "message", e.getMessage(), "data", "").toString();
		} catch (Exception e) {
			e.printStackTrace();
			return Store.obj("code", "999999", "message", "服务器异常", "data", "").toString();
		}
	}

	/** Request params: {"params": AES text or plain JSON text}, a form body or the query string. */
	static JsonObject params(String query, byte[] body) {
		JsonObject p = new JsonObject();
		String text = new String(body, StandardCharsets.UTF_8).trim();
		if (text.startsWith("{")) {
			JsonElement params = JsonParser.parseString(text).getAsJsonObject().get("params");
			if (params != null && params.isJsonPrimitive()) {
				String plain = AESOperator.decrypt(params.getAsString());
				try {
					params = JsonParser.parseString(plain != null ? plain : params.getAsString());
				} catch (RuntimeException e) {
					params = null;
				}
			}
			if (params != null && params.isJsonObject()) {
				p = params.getAsJsonObject();
			}
		} else {
			form(text, p);
		}
		form(query, p);
		return p;
	}

	private static void form(String text, JsonObject p) {
		if (text == null || text.isEmpty()) {
			return;
		}
		for (String kv : text.split("&")) {
			String[] s = kv.split("=", 2);
			p.addProperty(URLDecoder.decode(s[0], StandardCharsets.UTF_8), s.length > 1 ? URLDecoder.decode(s[1], StandardCharsets.UTF_8) : "");
		}
	}

	/** The page behind an ad's url1 (opened in the app's web view). */
	private void adPage(HttpExchange ex, String path) throws IOException {
		for (JsonObject ad : Store.list(store.ads)) {
			if (Store.str(ad, "url1").endsWith("/" + path)) {
				String html = "<!doctype html><html><head><meta charset='utf-8'><title>" + Store.str(ad, "name") + "</title></head><body><h2>"
						+ Store.str(ad, "name") + "</h2><img src='" + Store.str(ad, "image1") + "' style='width:100%'/><p>"
						+ Store.str(ad, "adDesc") + "</p></body></html>";
				send(ex, "text/html;charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
				return;
			}
		}
		ex.sendResponseHeaders(404, -1);
	}

	private static void send(HttpExchange ex, String type, byte[] bytes) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(200, bytes.length);
		OutputStream out = ex.getResponseBody();
		out.write(bytes);
		out.close();
	}

	private static byte[] readAll(InputStream in) throws IOException {
		try {
			return in.readAllBytes();
		} finally {
			in.close();
		}
	}
}
