/* Replacement server standing in for the app's backend: community posts and news (tabs, detail, replies, praise, follow, new posts and replies) and ride records. */
package backend;

import static backend.Store.d;
import static backend.Store.i;
import static backend.Store.l;
import static backend.Store.list;
import static backend.Store.obj;
import static backend.Store.str;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

class CommunityApi {

	static final int NEWS = 4, POST = 1, RECOMMENDED = 2;

	private final Store s;

	CommunityApi(Store s) {
		this.s = s;
	}

	void register(Map<String, BackendServer.Api> api) {
		api.put("api/community/getTopPost.json", this::posts);
		api.put("api/community/getPostDetails.json", this::details);
		api.put("api/community/getPostReply.json", this::replies);
		api.put("api/community/addPraise.json", this::praise);
		api.put("api/community/addConcern.json", this::concern);
		api.put("api/community/addPost.json", this::addPost);
		api.put("api/community/addComment.json", this::addReply);
		api.put("api/community/updateNewsPostReadingNum.json", this::read);
		api.put("api/rideRecord/getRideRecord.json", this::rides);
		api.put("api/rideRecord/deleteRideRecord.json", this::deleteRides);
		api.put("api/rideRecord/saveRideRecord.json", this::saveRide);
	}

	private JsonObject post(int id) throws ApiError {
		JsonObject p = Store.byId(s.posts, id);
		if (p == null) {
			throw new ApiError("帖子不存在");
		}
		return p;
	}

	private int replyCount(JsonObject post) {
		int n = 0;
		for (JsonObject r : list(s.replies)) {
			if (i(r, "postId") == i(post, "id")) {
				n++;
			}
		}
		return n;
	}

	private JsonObject postJson(JsonObject post) throws ApiError {
		JsonObject o = Store.copy(post, "id", "postTitle", "summary", "coverImage", "readingNum", "praiseNum", "status", "type", "createDate", "extend1");
		o.addProperty("replyNum", replyCount(post));
		JsonObject u = s.user(i(post, "userId"));
		o.add("user", Store.copy(u, "consumptionSum", "dataStatus", "icon", "id", "loginType", "nickName"));
		JsonArray images = new JsonArray();
		for (JsonObject b : list(post.getAsJsonArray("content"))) {
			if (i(b, "type") != 0) {
				images.add(str(b, "content"));
			}
		}
		o.add("imageList", images);
		return o;
	}

	/** postType 4 news, 5 recommended, 6 hot, 7 newest, 8 the user's followed posts, 9 the user's own; key searches; pageNo is the row offset. */
	private Object posts(JsonObject p) throws ApiError {
		int type = i(p, "postType"), userId = i(p, "userId");
		String key = str(p, "key").trim();
		List<JsonObject> l = new ArrayList<JsonObject>();
		for (JsonObject post : Store.newest(list(s.posts), "createDate")) {
			boolean news = i(post, "type") == NEWS;
			if ((type == NEWS) == news && (type != 5 || i(post, "status") == RECOMMENDED)
					&& (type != 8 || Store.pair(s.concerns, userId, "postId", i(post, "id")) != null)
					&& (type != 9 || i(post, "userId") == userId)
					&& (key.isEmpty() || str(post, "postTitle").contains(key) || str(post, "summary").contains(key))) {
				l.add(postJson(post));
			}
		}
		if (type == 6) {
			l.sort(Comparator.comparingInt((JsonObject o) -> i(o, "readingNum") + 5 * i(o, "praiseNum") + 10 * i(o, "replyNum")).reversed());
		}
		return obj("sysPost", Store.page(l, p, "pageNo"));
	}

	/** The post's blocks in order, and whether the user follows / praised it; isSearch "1" counts a reading. */
	private Object details(JsonObject p) throws ApiError {
		JsonObject post = post(i(p, "postId"));
		if ("1".equals(str(p, "isSearch"))) {
			post.addProperty("readingNum", i(post, "readingNum") + 1);
		}
		List<JsonObject> blocks = list(post.getAsJsonArray("content"));
		blocks.sort(Comparator.comparingInt((JsonObject b) -> i(b, "order")));
		return obj("postContent", Store.array(blocks),
				"isFocus", Store.pair(s.concerns, i(p, "userId"), "postId", i(post, "id")) != null ? 1 : 0,
				"isPraise", Store.pair(s.praises, i(p, "userId"), "postId", i(post, "id")) != null ? 1 : 0);
	}

	private Object replies(JsonObject p) throws ApiError {
		List<JsonObject> l = new ArrayList<JsonObject>();
		for (JsonObject r : Store.newest(list(s.replies), "time")) {
			if (i(r, "postId") == i(p, "postId")) {
				JsonObject u = s.user(i(r, "replyID"));
				l.add(obj("id", i(r, "id"), "beReplyID", i(r, "beReplyID"), "context", str(r, "context"), "time", l(r, "time"),
						"replyID", i(r, "replyID"), "postId", i(r, "postId"), "image", str(u, "icon"), "replyNickName", str(u, "nickName")));
			}
		}
		return obj("postReply", Store.page(l, p, "pageNo"));
	}

	private Object praise(JsonObject p) throws ApiError {
		JsonObject post = post(i(p, "postId"));
		int userId = i(s.user(i(p, "userId")), "id");
		if (Store.pair(s.praises, userId, "postId", i(post, "id")) != null) {
			throw new ApiError("您已经点过赞了");
		}
		s.praises.add(obj("userId", userId, "postId", i(post, "id")));
		post.addProperty("praiseNum", i(post, "praiseNum") + 1);
		return obj("praiseNum", i(post, "praiseNum"));
	}

	/** type "1" follows the post, "0" stops following it. */
	private Object concern(JsonObject p) throws ApiError {
		JsonObject post = post(i(p, "postId"));
		int userId = i(s.user(i(p, "userId")), "id");
		JsonObject c = Store.pair(s.concerns, userId, "postId", i(post, "id"));
		if (i(p, "type") == 1 && c == null) {
			s.concerns.add(obj("userId", userId, "postId", i(post, "id")));
		} else if (i(p, "type") == 0 && c != null) {
			s.concerns.remove(c);
		}
		return obj("isFocus", i(p, "type"));
	}

	/** Plain params: title, summary, cover picture and blocks (type 0 text, 1 Base64 picture, stored and served as URLs). */
	private Object addPost(JsonObject p) throws ApiError {
		JsonObject u = s.user(i(p, "userId"));
		if (str(p, "postTitle").trim().isEmpty() || str(p, "summary").trim().isEmpty()) {
			throw new ApiError("帖子标题和内容不能为空");
		}
		int id = Store.nextId(s.posts);
		JsonArray blocks = new JsonArray();
		for (JsonObject b : list(p.getAsJsonArray("content"))) {
			String content = i(b, "type") != 0 ? s.upload("post/" + id + "_" + i(b, "order") + ".jpg", str(b, "content")) : str(b, "content");
			blocks.add(obj("id", blocks.size() + 1, "order", i(b, "order"), "type", i(b, "type"), "content", content));
		}
		JsonObject post = obj("id", id, "userId", i(u, "id"), "type", POST, "status", 1, "postTitle", str(p, "postTitle"),
				"summary", str(p, "summary"), "coverImage", str(p, "coverImage").isEmpty() ? "" : s.upload("post/" + id + "_cover.jpg", str(p, "coverImage")),
				"readingNum", 0, "praiseNum", 0, "createDate", s.now(), "content", blocks);
		s.posts.add(post);
		return postJson(post);
	}

	/** A reply of replyerId to the post (beReplyerId: its author). */
	private Object addReply(JsonObject p) throws ApiError {
		JsonObject post = post(i(p, "postId"));
		JsonObject u = s.user(i(p, "replyerId"));
		if (str(p, "content").trim().isEmpty()) {
			throw new ApiError("回复内容不能为空");
		}
		JsonObject r = obj("id", Store.nextId(s.replies), "postId", i(post, "id"), "replyID", i(u, "id"),
				"beReplyID", i(p, "beReplyerId", i(post, "userId")), "context", str(p, "content"), "time", s.now());
		s.replies.add(r);
		return r;
	}

	private Object read(JsonObject p) throws ApiError {
		JsonObject post = post(i(p, "postId"));
		post.addProperty("readingNum", i(post, "readingNum") + 1);
		return obj("readingNum", i(post, "readingNum"));
	}

	private Object rides(JsonObject p) throws ApiError {
		s.user(i(p, "userId"));
		List<JsonObject> l = new ArrayList<JsonObject>();
		for (JsonObject r : Store.newest(list(s.rides), "createTime")) {
			if (i(r, "userId") == i(p, "userId")) {
				l.add(r);
			}
		}
		return obj("sysRideRecord", Store.page(l, p, "pageNo"));
	}

	/** A finished ride as the riding centre posts it, with its own id and createTime. */
	private Object saveRide(JsonObject p) throws ApiError {
		JsonObject r = obj("id", Store.nextId(s.rides), "userId", i(s.user(i(p, "userId")), "id"), "entityName", str(p, "entityName"),
				"startStamp", l(p, "startStamp"), "stopStamp", l(p, "stopStamp"), "time", i(p, "time"), "mileage", d(p, "mileage"),
				"aveSpeed", d(p, "aveSpeed"), "realTimeSpeed", d(p, "realTimeSpeed"), "calorie", d(p, "calorie"),
				"rideImage", str(p, "rideImage"), "title", str(p, "title"), "createTime", s.now());
		s.rides.add(r);
		return r;
	}

	/** With id: that ride of the user; without: all the user's rides. */
	private Object deleteRides(JsonObject p) throws ApiError {
		s.user(i(p, "userId"));
		int n = 0;
		for (JsonObject r : list(s.rides)) {
			if (i(r, "userId") == i(p, "userId") && (!p.has("id") || i(r, "id") == i(p, "id"))) {
				s.rides.remove(r);
				n++;
			}
		}
		if (n == 0 && p.has("id")) {
			throw new ApiError("骑行记录不存在");
		}
		return obj("deleted", n);
	}
}
