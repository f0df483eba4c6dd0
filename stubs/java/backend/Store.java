/* Replacement server standing in for the app's backend: the in-memory store, seeded from backend/seed.json, and the JSON helpers the handlers share. */
package backend;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Base64;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Holds all backend data as Gson arrays loaded from seed.json. Seed times, given in hours after
 * server start, are turned into epoch milliseconds. Seeded orders are rebuilt through newOrder
 * while now() is pinned to each order's time, so sale prices and liveness are judged as of then.
 * cartLine prices a line at the combination price times the sale percentage over 100, so 200 at 80
 * gives 160.00. newOrder adds postage of 15 below a 500 total and none from 500 up. page takes
 * rows from an offset, and newest sorts descending by a time key.
 */
class Store {

	/** Base of the URLs the server makes (uploads, ad pages, pay notify); they come back through the proxy. */
	static final String BASE = "http://203.0.113.10:1693/linqibike/";
	static final long HOUR = 3600000L;

	final long t0 = System.currentTimeMillis();
	final JsonArray users, classes, brands, goods, activities, ads, comments, addresses, orders, posts, replies, rides;
	/** Pairs {userId, goodsId|postId}: wish list, praises, followed posts. */
	final JsonArray wishes, praises, concerns;
	final Map<String, String> smsCodes = new HashMap<String, String>();

	Store() {
		JsonObject seed = JsonParser.parseReader(new InputStreamReader(
				Store.class.getResourceAsStream("/backend/seed.json"), StandardCharsets.UTF_8)).getAsJsonObject();
		users = seed.getAsJsonArray("users");
		classes = seed.getAsJsonArray("classes");
		brands = seed.getAsJsonArray("brands");
		goods = seed.getAsJsonArray("goods");
		activities = seed.getAsJsonArray("activities");
		ads = seed.getAsJsonArray("ads");
		comments = seed.getAsJsonArray("comments");
		addresses = seed.getAsJsonArray("addresses");
		posts = seed.getAsJsonArray("posts");
		replies = seed.getAsJsonArray("replies");
		rides = seed.getAsJsonArray("rides");
		wishes = seed.getAsJsonArray("wishes");
		praises = seed.getAsJsonArray("praises");
		concerns = seed.getAsJsonArray("concerns");
		orders = new JsonArray();
		for (JsonObject a : list(activities)) {
			a.addProperty("beginDate", at(d(a, "beginAt")));
			a.addProperty("endDate", at(d(a, "endAt")));
		}
		stamp(comments, "postDate");
		stamp(posts, "createDate");
		stamp(replies, "time");
		for (JsonObject r : list(rides)) {
			long start = at(d(r, "at")) / 1000;
			r.addProperty("startStamp", start);
			r.addProperty("stopStamp", start + i(r, "time"));
			r.addProperty("createTime", (start + i(r, "time")) * 1000);
			r.addProperty("entityName", "LQ_" + i(r, "userId"));
			r.remove("at");
		}
		// Seeded orders are made like new ones, then moved on to the progress the seed gives.
		for (JsonObject so : list(seed.getAsJsonArray("orders"))) {
			try {
				seedTime = at(d(so, "at"));
				JsonObject o = newOrder(user(i(so, "userId")), byId(addresses, i(so, "addressId")), so.getAsJsonArray("cartList"));
				int p = i(so, "orderProgress");
				long time = at(d(so, "at"));
				o.addProperty("orderProgress", p);
				o.addProperty("orderType", i(so, "orderType"));
				o.addProperty("payStatus", p >= 2 ? 1 : 0);
				o.addProperty("payType", i(so, "payType"));
				o.addProperty("logisticsStatus", p == 3 ? 1 : p >= 4 ? 2 : 0);
				o.addProperty("commentStatus", p == 6 ? 1 : 0);
				for (JsonObject it : list(o.getAsJsonArray("items"))) {
					it.addProperty("commentStatus", p == 6 ? 1 : 0);
				}
				o.addProperty("serialNumber", serial(time, i(o, "id")));
				o.addProperty("updateTime", time);
				o.addProperty("payTime", time);
				if (p >= 2) {
					JsonObject u = user(i(o, "userId"));
					u.addProperty("consumptionSum", (int) Math.round(i(u, "consumptionSum") + d(o, "totallMoney")));
				}
				o.addProperty("logisticsType", str(so, "logisticsType"));
				o.addProperty("logisticsNum", str(so, "logisticsNum"));
				if (so.has("track")) {
					stamp(so.getAsJsonArray("track"), "time");
					o.add("track", so.getAsJsonArray("track"));
				}
			} catch (ApiError e) {
				throw new IllegalStateException("seed order " + i(so, "id") + ": " + e.getMessage());
			}
		}
		seedTime = 0;
	}

	/** While the seed orders are made: the time each was placed (so its sale prices are those of then). */
	private long seedTime;

	long now() {
		return seedTime != 0 ? seedTime : System.currentTimeMillis();
	}

	/** Time of a seed entry given in hours relative to the server start. */
	long at(double hours) {
		return t0 + (long) (hours * HOUR);
	}

	private void stamp(JsonArray a, String key) {
		for (JsonObject o : list(a)) {
			o.addProperty(key, at(d(o, "at")));
			o.remove("at");
		}
	}

	// ---------------------------------------------------------------- look-ups

	JsonObject user(int id) throws ApiError {
		JsonObject u = byId(users, id);
		if (u == null) {
			throw new ApiError("用户不存在");
		}
		return u;
	}

	/** The user as the app reads it (Gson into bean.User, or the "user" object of lists). */
	JsonObject userJson(JsonObject u) {
		JsonObject o = u.deepCopy();
		o.remove("loginPass");
		o.remove("thirdLoginId");
		return o;
	}

	JsonObject goods(int id) throws ApiError {
		JsonObject g = byId(goods, id);
		if (g == null) {
			throw new ApiError("商品不存在或已下架");
		}
		return g;
	}

	JsonObject goodsOf(int combinationId) {
		for (JsonObject g : list(goods)) {
			if (combination(g, combinationId) != null) {
				return g;
			}
		}
		return null;
	}

	JsonObject combination(JsonObject g, int id) {
		return byId(g.getAsJsonArray("combinations"), id);
	}

	/** Names of the option values of a combination, in the order of the goods' option groups. */
	JsonArray optionNames(JsonObject g, JsonObject c) {
		JsonArray names = new JsonArray();
		for (String vid : str(c, "key").split("-")) {
			for (JsonObject group : list(g.getAsJsonArray("options"))) {
				JsonObject v = byId(group.getAsJsonArray("values"), Integer.parseInt(vid));
				if (v != null) {
					names.add(str(v, "name"));
				}
			}
		}
		return names;
	}

	/** The running on-sale ("sp") activity of a combination, or null. */
	JsonObject sale(int combinationId) {
		for (JsonObject a : list(activities)) {
			if ("sp".equals(str(a, "kind")) && i(a, "combinationId") == combinationId && live(a)) {
				return a;
			}
		}
		return null;
	}

	boolean live(JsonObject a) {
		return a.get("beginDate").getAsLong() <= now() && now() < a.get("endDate").getAsLong();
	}

	/** A goods entry as the lists read it: id, name, goodDesc, image1..5, soldCount, totalCommentNum, min/maxPrice. */
	JsonObject goodsItem(JsonObject g) {
		JsonObject o = copy(g, "id", "name", "goodDesc", "image1", "image2", "image3", "image4", "image5", "soldCount");
		int n = 0;
		for (JsonObject c : list(comments)) {
			if (i(c, "goodsId") == i(g, "id")) {
				n++;
			}
		}
		o.addProperty("totalCommentNum", n);
		double min = Double.MAX_VALUE, max = 0;
		for (JsonObject c : list(g.getAsJsonArray("combinations"))) {
			min = Math.min(min, d(c, "price"));
			max = Math.max(max, d(c, "price"));
		}
		o.addProperty("minPrice", min);
		o.addProperty("maxPrice", max);
		return o;
	}

	/**
	 * One line of a cart (CartDataBean: id = goods, specId = combination, count, type 0 normal / 1 on sale / 2 hot) as
	 * showCartList answers it, with the unit price under "price"; null when the goods, the combination or (type 1)
	 * the on-sale activity is gone.
	 */
	JsonObject cartLine(JsonObject ci) {
		JsonObject g = byId(goods, i(ci, "id"));
		JsonObject c = g == null ? null : combination(g, i(ci, "specId"));
		if (c == null) {
			return null;
		}
		int type = i(ci, "type");
		JsonObject a = type == 1 ? sale(i(c, "id")) : null;
		if (type == 1 && a == null) {
			return null;
		}
		JsonArray values = new JsonArray();
		for (JsonElement name : optionNames(g, c)) {
			values.add(obj("name", name));
		}
		JsonArray combinations = new JsonArray();
		combinations.add(obj("combinationPrice", obj("officialPrice", d(c, "price"), "id", i(c, "id")), "optionValues", values));
		JsonObject line = obj("id", i(g, "id"), "name", str(g, "name"), "image1", str(g, "image1"), "type", type,
				"goodsCombination", combinations, "price", money(d(c, "price") * (a == null ? 100 : d(a, "percentage")) / 100));
		if (a != null) {
			line.add("goodsActivity", obj("percentage", d(a, "percentage"), "id", i(a, "id")));
		}
		return line;
	}

	static double postage(double total) {
		return total >= 500 ? 0 : 15;
	}

	/** Makes an unpaid order of the user from cart lines and the address; error if a line can no longer be bought. */
	JsonObject newOrder(JsonObject u, JsonObject addr, JsonArray cartList) throws ApiError {
		if (addr == null || i(addr, "userId") != i(u, "id")) {
			throw new ApiError("请选择收货地址");
		}
		if (cartList == null || cartList.size() == 0) {
			throw new ApiError("请选择商品");
		}
		JsonArray items = new JsonArray();
		double total = 0;
		int count = 0;
		for (JsonObject ci : list(cartList)) {
			JsonObject line = cartLine(ci);
			if (line == null || i(ci, "count") <= 0) {
				throw new ApiError("商品已下架或活动已结束");
			}
			JsonObject a = line.has("goodsActivity") ? byId(activities, i(line.getAsJsonObject("goodsActivity"), "id")) : null;
			if (a != null && i(a, "purchasCount") - i(a, "soldCount") < i(ci, "count")) {
				throw new ApiError("活动商品库存不足");
			}
			JsonObject c = line.getAsJsonArray("goodsCombination").get(0).getAsJsonObject().getAsJsonObject("combinationPrice");
			items.add(obj("goodsId", i(ci, "id"), "combinationId", i(ci, "specId"), "count", i(ci, "count"), "type", i(ci, "type"),
					"price", d(line, "price"), "officialPrice", d(c, "officialPrice"), "commentStatus", 0, "activityId", a == null ? 0 : i(a, "id")));
			total += d(line, "price") * i(ci, "count");
			count += i(ci, "count");
		}
		int id = nextId(orders);
		JsonObject o = obj("id", id, "userId", i(u, "id"),
				"serialNumber", serial(now(), id),
				"orderProgress", 0, "orderStatus", 0, "orderType", 0, "payStatus", 0, "payType", 0, "commentStatus", 0,
				"logisticsStatus", 0, "logisticsNum", "", "logisticsType", "", "deliveryFee", postage(total), "goodsCount", count,
				"totallMoney", money(total + postage(total)), "updateTime", now(),
				"receiveAdd", str(addr, "province") + str(addr, "city") + str(addr, "area") + str(addr, "detailedAdd"),
				"receiveUserName", str(addr, "name"), "userPhone", str(addr, "phone"), "items", items, "track", new JsonArray());
		orders.add(o);
		return o;
	}

	static String serial(long time, int orderId) {
		return "LQ" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(time)) + String.format("%04d", orderId);
	}

	/** Uploaded pictures by the path the server serves them at ("upload/" + name). */
	final Map<String, byte[]> pictures = new ConcurrentHashMap<String, byte[]>();

	/** Keeps an uploaded Base64 picture and answers the URL it is served at. */
	String upload(String name, String base64) {
		pictures.put("upload/" + name, Base64.getMimeDecoder().decode(base64));
		return BASE + "upload/" + name;
	}

	// ---------------------------------------------------------------- JSON helpers

	static int i(JsonObject o, String k) {
		return i(o, k, 0);
	}

	static int i(JsonObject o, String k, int def) {
		return o.has(k) && !o.get(k).isJsonNull() && !"".equals(o.get(k).getAsString()) ? o.get(k).getAsInt() : def;
	}

	static double d(JsonObject o, String k) {
		return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsDouble() : 0;
	}

	static long l(JsonObject o, String k) {
		return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsLong() : 0;
	}

	static String str(JsonObject o, String k) {
		return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : "";
	}

	static double money(double v) {
		return Math.round(v * 100) / 100.0;
	}

	/** Builds an object from key, value pairs (JsonElement, Number, Boolean or text). */
	static JsonObject obj(Object... kv) {
		JsonObject o = new JsonObject();
		for (int n = 0; n < kv.length; n += 2) {
			Object v = kv[n + 1];
			if (v instanceof JsonElement) {
				o.add((String) kv[n], (JsonElement) v);
			} else if (v instanceof Number) {
				o.addProperty((String) kv[n], (Number) v);
			} else if (v instanceof Boolean) {
				o.addProperty((String) kv[n], (Boolean) v);
			} else {
				o.addProperty((String) kv[n], v == null ? "" : v.toString());
			}
		}
		return o;
	}

	static JsonObject copy(JsonObject src, String... keys) {
		JsonObject o = new JsonObject();
		for (String k : keys) {
			o.add(k, src.has(k) ? src.get(k) : new com.google.gson.JsonPrimitive(""));
		}
		return o;
	}

	static List<JsonObject> list(JsonArray a) {
		List<JsonObject> l = new ArrayList<JsonObject>();
		if (a != null) {
			for (JsonElement e : a) {
				l.add(e.getAsJsonObject());
			}
		}
		return l;
	}

	static JsonArray array(List<JsonObject> l) {
		JsonArray a = new JsonArray();
		for (JsonObject o : l) {
			a.add(o);
		}
		return a;
	}

	/** Newest first by a time key. */
	static List<JsonObject> newest(List<JsonObject> l, final String key) {
		Collections.reverse(l); // of two stamped in the same millisecond, the one added later comes first
		l.sort(Comparator.comparingLong((JsonObject o) -> l(o, key)).reversed());
		return l;
	}

	/** The rows from the offset under offKey, at most pageSize of them (all when pageSize is absent). */
	static JsonArray page(List<JsonObject> l, JsonObject p, String offKey) {
		int from = Math.max(0, i(p, offKey));
		int size = i(p, "pageSize", l.size());
		return array(l.subList(Math.min(from, l.size()), Math.min(l.size(), from + Math.max(0, size))));
	}

	static JsonObject byId(JsonArray a, int id) {
		for (JsonObject o : list(a)) {
			if (i(o, "id") == id) {
				return o;
			}
		}
		return null;
	}

	static int nextId(JsonArray a) {
		int max = 0;
		for (JsonObject o : list(a)) {
			max = Math.max(max, i(o, "id"));
		}
		return max + 1;
	}

	/** The pair {userId, key: value} in a, or null. */
	static JsonObject pair(JsonArray a, int userId, String key, int value) {
		for (JsonObject o : list(a)) {
			if (i(o, "userId") == userId && i(o, key) == value) {
				return o;
			}
		}
		return null;
	}
}
