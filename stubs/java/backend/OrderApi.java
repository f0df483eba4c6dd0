/* Replacement server standing in for the app's backend: orders (create, list, cancel, pay, receive, return/exchange, comment), bills, and the parcel-tracking query of www.kuaidi100.com. */
package backend;

import static backend.Store.d;
import static backend.Store.i;
import static backend.Store.l;
import static backend.Store.list;
import static backend.Store.obj;
import static backend.Store.str;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * Handles the order, bill and parcel-tracking endpoints against the shared Store. create and toPay
 * build the payment info for an order, and payNotify marks the matching order paid on "Success".
 * On payment it also adds the items to the goods and activity sold counts and to the user's
 * consumptionSum. The other handlers move orderProgress through 0 unpaid, 2 paid, 3 shipped, 4
 * received, 5 return/exchange and 6 finished, after order checks ownership, orderStatus 0 and the
 * allowed progress. moveTo restamps updateTime, which orderList sorts on and the 7-day return
 * window counts from.
 */
class OrderApi {

	static final String NOTIFY_URL = Store.BASE + "api/mallForLinQi/payNotify.json";
	private static final long DAY = 24 * Store.HOUR;

	private final Store s;

	OrderApi(Store s) {
		this.s = s;
	}

	void register(Map<String, BackendServer.Api> api) {
		api.put("api/mallForLinQi/createNewOrder.json", this::create);
		api.put("api/mallForLinQi/getOrderList.json", this::orderList);
		api.put("api/mallForLinQi/cancelOrder.json", this::cancel);
		api.put("api/mallForLinQi/confirmReceive.json", this::confirmReceive);
		api.put("api/mallForLinQi/refundOrChange.json", this::refundOrChange);
		api.put("api/mallForLinQi/toPayOrder.json", this::toPay);
		api.put("api/mallForLinQi/payNotify.json", this::payNotify);
		api.put("api/mallForLinQi/composeComment.json", this::comment);
		api.put("api/user/getHistoryBilling.json", this::bills);
	}

	/** The user's order, or an error; optionally it must stand in one of the given progress states. */
	private JsonObject order(JsonObject p, String userKey, int... progress) throws ApiError {
		JsonObject o = Store.byId(s.orders, i(p, "orderId"));
		if (o == null || i(o, "userId") != i(p, userKey) || i(o, "orderStatus") != 0) {
			throw new ApiError("订单不存在");
		}
		for (int pr : progress) {
			if (i(o, "orderProgress") == pr) {
				return o;
			}
		}
		if (progress.length > 0) {
			throw new ApiError("订单状态已改变，请刷新");
		}
		return o;
	}

	private void moveTo(JsonObject o, int progress) {
		o.addProperty("orderProgress", progress);
		o.addProperty("updateTime", s.now());
	}

	/** What the pay SDK gets: Alipay order text (0), WeChat prepay JSON (1) or UnionPay TN (2), plus notify URL and serial. */
	private JsonObject payInfo(JsonObject o, int payType) {
		o.addProperty("payType", payType);
		String sn = str(o, "serialNumber"), money = String.format("%.2f", d(o, "totallMoney"));
		String pay = payType == 0 ? "out_trade_no=\"" + sn + "\"&subject=\"订单" + sn + "\"&total_fee=\"" + money + "\"&notify_url=\"" + NOTIFY_URL + "\""
				: payType == 1 ? obj("prepay_id", "wx" + sn, "total_fee", money).toString() : sn.replaceAll("\\D", "");
		return obj("notifyUrl", NOTIFY_URL, "payresult", pay, "serialNumber", sn);
	}

	private Object create(JsonObject p) throws ApiError {
		JsonObject u = s.user(i(p, "userId"));
		JsonObject o = s.newOrder(u, Store.byId(s.addresses, i(p, "addressId")), p.getAsJsonArray("cartList"));
		return payInfo(o, i(p, "payType"));
	}

	private Object toPay(JsonObject p) throws ApiError {
		return payInfo(order(p, "userId", 0), i(p, "payType"));
	}

	/** The pay SDK's result, kept on the order: "Success" makes the order paid; Fail, Cancel or "" leave it unpaid. */
	private Object payNotify(JsonObject p) throws ApiError {
		for (JsonObject o : list(s.orders)) {
			if (str(o, "serialNumber").equals(str(p, "serialNumber"))) {
				o.addProperty("payResult", str(p, "result"));
				if ("Success".equals(str(p, "result")) && i(o, "orderProgress") == 0 && i(o, "orderStatus") == 0) {
					moveTo(o, 2);
					o.addProperty("payStatus", 1);
					o.addProperty("payTime", s.now());
					for (JsonObject it : list(o.getAsJsonArray("items"))) {
						JsonObject g = s.goods(i(it, "goodsId"));
						g.addProperty("soldCount", i(g, "soldCount") + i(it, "count"));
						JsonObject a = Store.byId(s.activities, i(it, "activityId"));
						if (a != null) {
							a.addProperty("soldCount", i(a, "soldCount") + i(it, "count"));
						}
					}
					JsonObject u = s.user(i(o, "userId"));
					u.addProperty("consumptionSum", (int) Math.round(i(u, "consumptionSum") + d(o, "totallMoney")));
				}
				return obj("orderProgress", i(o, "orderProgress"), "payStatus", i(o, "payStatus"));
			}
		}
		throw new ApiError("订单不存在");
	}

	/** type: 1 all, else the progress (0 unpaid, 2 paid, 3 shipped, 4 to comment, 5 return/exchange, 6 finished); curIndex is the row offset. */
	private Object orderList(JsonObject p) throws ApiError {
		s.user(i(p, "userId"));
		List<JsonObject> r = new ArrayList<JsonObject>();
		for (JsonObject o : Store.newest(list(s.orders), "updateTime")) {
			if (i(o, "userId") == i(p, "userId") && i(o, "orderStatus") == 0 && (i(p, "type") == 1 || i(o, "orderProgress") == i(p, "type"))) {
				r.add(orderJson(o));
			}
		}
		return obj("orderList", Store.page(r, p, "curIndex"));
	}

	private JsonObject orderJson(JsonObject o) throws ApiError {
		JsonObject out = Store.copy(o, "id", "serialNumber", "orderProgress", "orderStatus", "orderType", "payStatus", "payType",
				"commentStatus", "logisticsStatus", "logisticsNum", "logisticsType", "deliveryFee", "goodsCount", "totallMoney",
				"updateTime", "receiveAdd", "receiveUserName", "userPhone");
		// Return or exchange stays open for 7 days after a finished order.
		out.addProperty("isRefund", i(o, "orderProgress") == 6 && i(o, "orderType") == 0 && s.now() - l(o, "updateTime") < 7 * DAY ? 1 : 0);
		JsonArray details = new JsonArray();
		for (JsonObject it : list(o.getAsJsonArray("items"))) {
			JsonObject g = s.goods(i(it, "goodsId"));
			JsonObject c = s.combination(g, i(it, "combinationId"));
			JsonObject ga = obj("goods", obj("id", i(g, "id"), "image1", str(g, "image1"), "name", str(g, "name")));
			// An unpaid line whose sale has ended no longer has its priced combination: the order cannot be paid.
			JsonObject sale = Store.byId(s.activities, i(it, "activityId"));
			if (sale == null || i(o, "orderProgress") != 0 || s.live(sale)) {
				ga.add("goodsCombination", obj("combinationPrice", obj("officialPrice", d(it, "officialPrice"))));
			}
			details.add(obj("commentStatus", i(it, "commentStatus"), "goodsDesc", String.join(" ", names(s.optionNames(g, c))),
					"goodsNum", i(it, "count"), "goodsTotal", Store.money(d(it, "price") * i(it, "count")), "goodsType", i(it, "type"),
					"goodsActivity", ga));
		}
		out.add("orderDetails", details);
		return out;
	}

	private static List<String> names(JsonArray a) {
		List<String> l = new ArrayList<String>();
		for (int n = 0; n < a.size(); n++) {
			l.add(a.get(n).getAsString());
		}
		return l;
	}

	private Object cancel(JsonObject p) throws ApiError {
		JsonObject o = order(p, "gUserId", 0);
		o.addProperty("orderStatus", 1);
		o.addProperty("updateTime", s.now());
		return obj("orderStatus", 1);
	}

	private Object confirmReceive(JsonObject p) throws ApiError {
		JsonObject o = order(p, "gUserId", 3);
		moveTo(o, 4);
		o.addProperty("logisticsStatus", 2);
		return obj("orderProgress", 4);
	}

	/** orderType 1 return, 2 exchange: from a received order, or a finished one within its 7 days. */
	private Object refundOrChange(JsonObject p) throws ApiError {
		JsonObject o = order(p, "gUserId", 4, 6);
		if (i(o, "orderProgress") == 6 && (i(o, "orderType") != 0 || s.now() - l(o, "updateTime") >= 7 * DAY)) {
			throw new ApiError("已超过退换货期限");
		}
		moveTo(o, 5);
		o.addProperty("orderType", i(p, "orderType") == 1 ? 1 : 2);
		return obj("orderProgress", 5);
	}

	/** A review of one goods of a received order; when every goods has one the order is finished. */
	private Object comment(JsonObject p) throws ApiError {
		JsonObject o = order(p, "userId", 4);
		String text = str(p, "context").trim();
		if (text.isEmpty()) {
			throw new ApiError("评价内容不能为空");
		}
		boolean found = false, all = true;
		for (JsonObject it : list(o.getAsJsonArray("items"))) {
			if (i(it, "goodsId") == i(p, "productId") && i(it, "commentStatus") == 0) {
				it.addProperty("commentStatus", 1);
				found = true;
			}
			all &= i(it, "commentStatus") == 1;
		}
		if (!found) {
			throw new ApiError("该商品已评价");
		}
		s.comments.add(obj("id", Store.nextId(s.comments), "goodsId", i(p, "productId"), "userId", i(p, "userId"),
				"orderId", i(o, "id"), "context", text, "postDate", s.now()));
		if (all) {
			o.addProperty("commentStatus", 1);
			moveTo(o, 6);
		}
		return obj("orderProgress", i(o, "orderProgress"));
	}

	/** Paid orders by month, newest first: monthList, saleList (month totals) and one list per month. */
	private Object bills(JsonObject p) throws ApiError {
		s.user(i(p, "userId"));
		Map<String, JsonArray> months = new LinkedHashMap<String, JsonArray>();
		Map<String, Double> sums = new LinkedHashMap<String, Double>();
		for (JsonObject o : Store.newest(list(s.orders), "payTime")) {
			if (i(o, "userId") == i(p, "userId") && i(o, "payStatus") == 1 && i(o, "orderStatus") == 0) {
				String month = new SimpleDateFormat("yyyy年MM月").format(new Date(l(o, "payTime")));
				List<String> goods = new ArrayList<String>();
				for (JsonObject it : list(o.getAsJsonArray("items"))) {
					goods.add(str(s.goods(i(it, "goodsId")), "name") + " x" + i(it, "count"));
				}
				if (!months.containsKey(month)) {
					months.put(month, new JsonArray());
					sums.put(month, 0.0);
				}
				months.get(month).add(obj("orderDesc", String.join("，", goods), "totallMoney", d(o, "totallMoney"), "updateTime", l(o, "payTime")));
				sums.put(month, Store.money(sums.get(month) + d(o, "totallMoney")));
			}
		}
		JsonObject r = new JsonObject();
		JsonArray monthList = new JsonArray(), saleList = new JsonArray();
		for (String m : months.keySet()) {
			monthList.add(m);
			saleList.add(sums.get(m));
			r.add(m, months.get(m));
		}
		r.add("monthList", monthList);
		r.add("saleList", saleList);
		return r;
	}

	/** kuaidi100 query (type = company code, postid = parcel number): the parcel's events up to now, newest first. */
	JsonObject track(JsonObject p) {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		for (JsonObject o : list(s.orders)) {
			if (!str(p, "postid").isEmpty() && str(o, "logisticsNum").equals(str(p, "postid")) && str(o, "logisticsType").equals(str(p, "type"))) {
				JsonArray data = new JsonArray();
				for (JsonObject e : Store.newest(list(o.getAsJsonArray("track")), "time")) {
					if (l(e, "time") <= s.now()) {
						String time = f.format(new Date(l(e, "time")));
						data.add(obj("time", time, "ftime", time, "context", str(e, "context")));
					}
				}
				return obj("message", "ok", "nu", str(p, "postid"), "com", str(p, "type"), "status", "200",
						"state", i(o, "logisticsStatus") == 2 ? "3" : "0", "data", data);
			}
		}
		return obj("message", "快递公司参数异常：单号不存在或者已经过期", "nu", str(p, "postid"), "status", "201");
	}
}
