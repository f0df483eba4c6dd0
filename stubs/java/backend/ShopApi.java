/* Replacement server standing in for the app's backend: home page, catalogue, goods, reviews, wish list, cart and postage endpoints. */
package backend;

import static backend.Store.array;
import static backend.Store.d;
import static backend.Store.i;
import static backend.Store.list;
import static backend.Store.obj;
import static backend.Store.page;
import static backend.Store.str;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * Serves the catalogue, goods detail, review, wish list, cart and postage reads from the Store.
 * promos lists activities of one kind that are live and whose combination still belongs to some
 * goods. goodsList filters by brand, first- or second-level class, keyword and a minPrice range,
 * then pages by row offset. detail lists the combinations bought at normal price unless a sizeId
 * picks one. cart and postage both go through Store.cartLine, so a line that cart leaves out makes
 * postage fail. wish toggles a userId/goodsId pair and answers the new state.
 */
class ShopApi {

	private final Store s;

	ShopApi(Store s) {
		this.s = s;
	}

	void register(Map<String, BackendServer.Api> api) {
		api.put("api/user/indexToMallByList.json", this::home);
		api.put("api/LinQiProduct/getAllClassInfo.json", this::classes);
		api.put("api/LinQiProduct/productHomePage.json", this::discountGoods);
		api.put("api/LinQiProduct/findLinQiGoodsByCondition.json", this::goodsList);
		api.put("api/product/getProductDetail.json", this::detail);
		api.put("api/product/addOrRemoveWishOrder.json", this::wish);
		api.put("api/LinQiProduct/commentsByProductId.json", this::comments);
		api.put("api/LinQiProduct/getCollGoodsList.json", this::wishList);
		api.put("api/mallForLinQi/showCartList.json", this::cart);
		api.put("api/mallForLinQi/findOrderPostage.json", this::postage);
	}

	/** Running activities of a kind ("sp" on sale, "hot") as the home page and goods list read them. */
	private JsonArray promos(String kind) {
		JsonArray r = new JsonArray();
		for (JsonObject a : list(s.activities)) {
			JsonObject g = s.goodsOf(i(a, "combinationId"));
			if (kind.equals(str(a, "kind")) && s.live(a) && g != null) {
				JsonObject c = s.combination(g, i(a, "combinationId"));
				r.add(obj("goods", s.goodsItem(g), "beginDate", a.get("beginDate"), "endDate", a.get("endDate"),
						"percentage", d(a, "percentage"), "purchasCount", i(a, "purchasCount"), "soldCount", i(a, "soldCount"),
						"goodsCombination", obj("combinationPrice", obj("officialPrice", d(c, "price"), "id", i(c, "id")))));
			}
		}
		return r;
	}

	private Object home(JsonObject p) {
		return obj("adList", s.ads, "spList", promos("sp"), "hotList", promos("hot"));
	}

	/** Raw: both callers read the body's "data" themselves, unencrypted. */
	private Object classes(JsonObject p) {
		return new BackendServer.Raw(obj("code", "000000", "message", "成功", "data",
				obj("getAllClassInfo", s.classes, "brandList", s.brands)));
	}

	private Object discountGoods(JsonObject p) {
		return obj("disCountGoods", promos("sp"));
	}

	private int rootClass(int classId) {
		for (JsonObject c : list(s.classes)) {
			if (Store.byId(c.getAsJsonArray("children"), classId) != null) {
				return i(c, "id");
			}
		}
		return -1;
	}

	/** Filters: classId (isRoot 1 first level, 2 second level), brandId, key, lowPrice..highPrice (-1/absent = open); pageNo is the row offset. */
	private Object goodsList(JsonObject p) {
		int classId = i(p, "classId", -1), brandId = i(p, "brandId", -1);
		double low = p.has("lowPrice") ? d(p, "lowPrice") : -1, high = p.has("highPrice") ? d(p, "highPrice") : -1;
		String key = str(p, "key").trim();
		List<JsonObject> r = new ArrayList<JsonObject>();
		for (JsonObject g : list(s.goods)) {
			JsonObject item = s.goodsItem(g);
			double price = d(item, "minPrice");
			if ((brandId == -1 || i(g, "brandId") == brandId)
					&& (classId == -1 || (i(p, "isRoot") == 2 ? i(g, "classId") : rootClass(i(g, "classId"))) == classId)
					&& (key.isEmpty() || str(g, "name").contains(key) || str(g, "goodDesc").contains(key))
					&& (low < 0 || price >= low) && (high < 0 || price <= high)) {
				r.add(item);
			}
		}
		return obj("GoodsList", page(r, p, "pageNo"));
	}

	/** Goods with its spec groups (gMap) and the combinations buyable this way (dMap: the given sizeId, else all not on sale). */
	private Object detail(JsonObject p) throws ApiError {
		JsonObject g = s.goods(i(p, "productId"));
		int sizeId = i(p, "sizeId");
		JsonObject goods = s.goodsItem(g);
		goods.addProperty("collection", Store.pair(s.wishes, i(p, "userId"), "goodsId", i(g, "id")) != null ? 1 : 0);
		goods.addProperty("extend1", str(g, "extend1"));
		JsonArray dMap = new JsonArray();
		for (JsonObject c : list(g.getAsJsonArray("combinations"))) {
			if (sizeId != 0 ? i(c, "id") == sizeId : s.sale(i(c, "id")) == null) {
				dMap.add(obj("id", i(c, "id"), "key", str(c, "key"), "price", d(c, "price")));
			}
		}
		JsonObject gMap = new JsonObject();
		JsonArray names = new JsonArray();
		for (JsonObject group : list(g.getAsJsonArray("options"))) {
			names.add(str(group, "name"));
			gMap.add(str(group, "name"), group.getAsJsonArray("values"));
		}
		gMap.add("opName", names);
		return obj("goods", goods, "goodSize", obj("dMap", dMap, "gMap", gMap));
	}

	/** Adds the goods to the user's wish list or removes it. */
	private Object wish(JsonObject p) throws ApiError {
		int userId = s.user(i(p, "userId")).get("id").getAsInt(), goodsId = i(s.goods(i(p, "productId")), "id");
		JsonObject w = Store.pair(s.wishes, userId, "goodsId", goodsId);
		if (w != null) {
			s.wishes.remove(w);
		} else {
			s.wishes.add(obj("userId", userId, "goodsId", goodsId));
		}
		return obj("collection", w == null ? 1 : 0);
	}

	private Object comments(JsonObject p) throws ApiError {
		List<JsonObject> r = new ArrayList<JsonObject>();
		for (JsonObject c : Store.newest(list(s.comments), "postDate")) {
			if (i(c, "goodsId") == i(p, "productId")) {
				JsonObject u = s.user(i(c, "userId"));
				r.add(obj("id", i(c, "id"), "context", str(c, "context"), "postDate", c.get("postDate"),
						"user", obj("id", i(u, "id"), "icon", str(u, "icon"), "nickName", str(u, "nickName"))));
			}
		}
		return obj("commentList", page(r, p, "pageNo"));
	}

	/** The user's wish list, last added first. */
	private Object wishList(JsonObject p) throws ApiError {
		List<JsonObject> r = new ArrayList<JsonObject>();
		for (JsonObject w : list(s.wishes)) {
			if (i(w, "userId") == i(p, "userId") && Store.byId(s.goods, i(w, "goodsId")) != null) {
				r.add(0, s.goodsItem(s.goods(i(w, "goodsId"))));
			}
		}
		return obj("goodsList", page(r, p, "pageNo"));
	}

	/** The cart lines that can still be bought (gone goods, specs or ended sales are left out). */
	private Object cart(JsonObject p) {
		List<JsonObject> r = new ArrayList<JsonObject>();
		for (JsonObject ci : list(p.getAsJsonArray("cartList"))) {
			JsonObject line = s.cartLine(ci);
			if (line != null) {
				r.add(line);
			}
		}
		return obj("goodsList", array(r));
	}

	private Object postage(JsonObject p) throws ApiError {
		double total = 0;
		for (JsonObject ci : list(p.getAsJsonArray("cartList"))) {
			JsonObject line = s.cartLine(ci);
			if (line == null) {
				throw new ApiError("商品已下架或活动已结束");
			}
			total += d(line, "price") * i(ci, "count");
		}
		return obj("postage", Store.postage(total));
	}
}
