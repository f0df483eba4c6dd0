/* Replacement server standing in for the app's backend: log-in, register (SMS code kept and printed on the server log), password reset, profile, avatar and address endpoints. */
package backend;

import static backend.Store.i;
import static backend.Store.list;
import static backend.Store.obj;
import static backend.Store.str;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.Random;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

class UserApi {

	private final Store s;
	private final Random random = new Random();

	UserApi(Store s) {
		this.s = s;
	}

	void register(Map<String, BackendServer.Api> api) {
		api.put("api/user/login.json", this::login);
		api.put("api/user/register.json", this::register);
		api.put("api/user/checkPhone.json", this::checkPhone);
		api.put("api/user/resetting.json", this::reset);
		api.put("api/user/updateUserInfo.json", this::update);
		api.put("api/user/updateHeadPic.json", this::headPic);
		api.put("api/user/toAddressList.json", this::addresses);
		api.put("api/user/saveAddress.json", this::saveAddress);
		api.put("api/user/setAddressDefault.json", this::setDefault);
		api.put("api/user/deleteAddress.json", this::deleteAddress);
	}

	private JsonObject byLoginName(String name) {
		for (JsonObject u : list(s.users)) {
			if (name.equals(str(u, "loginName")) || (i(u, "loginType") == 0 && name.equals(str(u, "phone")))) {
				return u;
			}
		}
		return null;
	}

	/** loginPass: MD5 hex of the password for phone users, the platform uid for third-party users. */
	private Object login(JsonObject p) throws ApiError {
		JsonObject u = byLoginName(str(p, "loginName"));
		if (u == null) {
			throw new ApiError("用户不存在");
		}
		if (!str(u, "loginPass").equalsIgnoreCase(str(p, "loginPass"))) {
			throw new ApiError("密码错误");
		}
		if (i(u, "dataStatus") == 1) {
			throw new ApiError("100002", "用户已冻结");
		}
		return s.userJson(u);
	}

	/** Phone sign-up (mobile, password, verifyCode, name) or third-party sign-up (uid, loginPass, name, headPic, loginType...). */
	private Object register(JsonObject p) throws ApiError {
		JsonObject u;
		if (p.has("uid")) {
			if (byLoginName(str(p, "uid")) != null) {
				throw new ApiError("用户已存在");
			}
			u = obj("loginName", str(p, "uid"), "loginPass", str(p, "loginPass"), "thirdLoginId", str(p, "thirdLoginId"),
					"nickName", str(p, "name"), "sex", i(p, "sex"), "province", str(p, "province"), "city", str(p, "city"),
					"icon", str(p, "headPic"), "phone", "", "loginType", i(p, "loginType"),
					"userHigh", String.valueOf(i(p, "userHigh")), "userWeight", String.valueOf(i(p, "userWeight")));
		} else {
			String phone = str(p, "mobile");
			if (byLoginName(phone) != null) {
				throw new ApiError("该手机号已注册");
			}
			checkCode(phone, str(p, "verifyCode"));
			u = obj("loginName", phone, "loginPass", str(p, "password").toLowerCase(), "nickName", str(p, "name"), "sex", 1,
					"province", "", "city", "", "icon", "", "phone", phone, "loginType", 0, "userHigh", "", "userWeight", "");
		}
		u.addProperty("id", Store.nextId(s.users));
		u.addProperty("birthday", "1990-01-01");
		age(u);
		u.addProperty("address", str(u, "province") + str(u, "city"));
		u.addProperty("dataStatus", 0);
		u.addProperty("consumptionSum", 0);
		s.users.add(u);
		return s.userJson(u);
	}

	private void checkCode(String phone, String code) throws ApiError {
		if (code.isEmpty() || !code.equals(s.smsCodes.get(phone))) {
			throw new ApiError("验证码错误");
		}
		s.smsCodes.remove(phone);
	}

	/** type 0: code for sign-up (phone must be new); 1: code for a reset (phone must be known). Not sent: printed here. */
	private Object checkPhone(JsonObject p) throws ApiError {
		String phone = str(p, "phone");
		boolean known = byLoginName(phone) != null;
		if (i(p, "type") == 0 && known) {
			throw new ApiError("该手机号已注册");
		}
		if (i(p, "type") == 1 && !known) {
			throw new ApiError("该手机号未注册");
		}
		String code = String.format("%06d", random.nextInt(1000000));
		s.smsCodes.put(phone, code);
		System.out.println("[backend] SMS code for " + phone + ": " + code);
		return "验证码已发送";
	}

	/** Answers plain text: the app shows it as a toast. */
	private Object reset(JsonObject p) throws ApiError {
		JsonObject u = byLoginName(str(p, "phone"));
		if (u == null) {
			throw new ApiError("该手机号未注册");
		}
		checkCode(str(p, "phone"), str(p, "validationCode"));
		u.addProperty("loginPass", str(p, "loginPass").toLowerCase());
		return "密码重置成功";
	}

	private Object update(JsonObject p) throws ApiError {
		JsonObject u = s.user(i(p, "id"));
		for (String k : new String[] { "nickName", "userHigh", "userWeight", "birthday", "province", "city" }) {
			if (p.has(k)) {
				u.addProperty(k, str(p, k));
			}
		}
		if (p.has("sex")) {
			u.addProperty("sex", i(p, "sex"));
		}
		u.addProperty("address", str(u, "province") + str(u, "city"));
		age(u);
		return s.userJson(u);
	}

	private static void age(JsonObject u) {
		if (str(u, "birthday").matches("\\d{4}-.*")) {
			u.addProperty("age", Calendar.getInstance().get(Calendar.YEAR) - Integer.parseInt(str(u, "birthday").substring(0, 4)));
		}
	}

	/** file: Base64 picture; the user's icon becomes its URL. */
	private Object headPic(JsonObject p) throws ApiError {
		JsonObject u = s.user(i(p, "id"));
		if (str(p, "file").isEmpty()) {
			throw new ApiError("图片不能为空");
		}
		u.addProperty("icon", s.upload("head/" + i(u, "id") + "_" + s.now() + "." + (str(p, "fileType").isEmpty() ? "jpg" : str(p, "fileType")), str(p, "file")));
		return obj("icon", str(u, "icon"));
	}

	/** The user's addresses, newest first (the add screen takes element 0 as the one just added). */
	private Object addresses(JsonObject p) throws ApiError {
		return addressesOf(i(s.user(i(p, "id")), "id"));
	}

	private JsonArray addressesOf(int userId) {
		List<JsonObject> r = new ArrayList<JsonObject>();
		for (JsonObject a : list(s.addresses)) {
			if (i(a, "userId") == userId) {
				r.add(0, a);
			}
		}
		return Store.array(r);
	}

	/** New address (the user's first one becomes the default) or, with id, an edit. */
	private Object saveAddress(JsonObject p) throws ApiError {
		JsonObject u = s.user(i(p, "userId"));
		JsonObject a;
		if (p.has("id")) {
			a = address(i(p, "id"), i(u, "id"));
		} else {
			a = obj("id", Store.nextId(s.addresses), "userId", i(u, "id"), "isDefault", addressesOf(i(u, "id")).size() == 0 ? 1 : 0);
			s.addresses.add(a);
		}
		for (String k : new String[] { "name", "phone", "province", "city", "area", "detailedAdd", "postCode" }) {
			a.addProperty(k, str(p, k));
		}
		return a;
	}

	private JsonObject address(int id, int userId) throws ApiError {
		JsonObject a = Store.byId(s.addresses, id);
		if (a == null || (userId > 0 && i(a, "userId") != userId)) {
			throw new ApiError("地址不存在");
		}
		return a;
	}

	private Object setDefault(JsonObject p) throws ApiError {
		JsonObject a = address(i(p, "addrId"), i(p, "gUserId"));
		for (JsonObject b : list(s.addresses)) {
			if (i(b, "userId") == i(a, "userId")) {
				b.addProperty("isDefault", b == a ? 1 : 0);
			}
		}
		return a;
	}

	private Object deleteAddress(JsonObject p) throws ApiError {
		s.addresses.remove(address(i(p, "addrId"), i(p, "gUserId")));
		return obj("addrId", i(p, "addrId"));
	}
}
