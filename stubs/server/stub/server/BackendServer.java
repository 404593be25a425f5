/*
 * A stand-in for the app's backend, the server DataUtils posts to. It answers every path the app calls from
 * state kept in memory, seeded from stubs/server/seed.json (path relative to the working directory), and
 * serves the pictures, uploads and update file it names (URLs built from the request's Host). Login codes
 * are printed on the console, as the SMS a real backend sends. Run: BackendServer [port] (default 8080).
 */
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public class BackendServer {
	static final String DIR = "stubs/server/";
	static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

	public static void main(String[] args) {
		System.out.println("backend stand-in at " + start(args.length > 0 ? Integer.parseInt(args[0]) : 8080).url());
	}

	/** Starts a stand-in on 127.0.0.1 at the port (0 = a free one). */
	public static BackendServer start(int port) {
		try {
			BackendServer s = new BackendServer();
			s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
			s.http.createContext("/", s::exchange);
			s.http.start();
			return s;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public String url() {
		return "http://127.0.0.1:" + port() + "/";
	}

	public void stop() {
		http.stop(0);
	}

	private HttpServer http;
	private int next = 1000;
	private final Random random = new Random();
	/** Rows per page of every paged list. */
	public int pageSize = 5;
	public final JsonObject version;
	public String splash;
	public final List<JsonObject> areas, categories, portals, ads, gifts, presents, scores, notices, messages, users,
			orders;
	/** Collected items {uid, type ("0" offer, "1" shop), id}, newest first. */
	public final List<JsonObject> collections = new ArrayList<>();
	/** Feedback {phone, content, createDate}; wifi and QR code logs {kind, ...fields sent}. */
	public final List<JsonObject> suggestions = new ArrayList<>(), logs = new ArrayList<>();
	/** The login code issued for each phone. */
	public final Map<String, String> codes = new HashMap<>();
	/** Uploaded pictures by path ("up/N.jpg"), served back at url() + path. */
	public final Map<String, byte[]> uploads = new HashMap<>();
	/** Marks "sign:uid:date", "share:uid:a|p+id", "read:uid:id", "saved:uid:giftId", "imei:imei". */
	public final Set<String> flags = new HashSet<>();
	/** Counts "activation", "play:advertId", "pushRead:advertId", "wifiLog:wifiId". */
	public final Map<String, Integer> counts = new HashMap<>();

	BackendServer() throws IOException {
		JsonObject seed = JsonParser.parseString(Files.readString(Path.of(DIR + "seed.json"))).getAsJsonObject();
		version = seed.getAsJsonObject("version");
		splash = seed.get("splash").getAsString();
		areas = list(seed, "areas");
		categories = list(seed, "categories");
		portals = list(seed, "portals");
		ads = list(seed, "ads");
		gifts = list(seed, "gifts");
		presents = list(seed, "presents");
		scores = list(seed, "scores");
		notices = list(seed, "notices");
		messages = list(seed, "messages");
		users = list(seed, "users");
		orders = list(seed, "orders");
	}

	/** The seed's list, with day offsets under keys ending in "Date" turned into dates. */
	static List<JsonObject> list(JsonObject seed, String key) {
		List<JsonObject> l = new ArrayList<>();
		for (JsonElement e : seed.getAsJsonArray(key)) {
			JsonObject o = e.getAsJsonObject();
			for (String k : o.keySet()) {
				if (k.endsWith("Date") && o.get(k).getAsJsonPrimitive().isNumber()) {
					o.addProperty(k, date(o.get(k).getAsInt()));
				}
			}
			l.add(o);
		}
		return l;
	}

	static String date(int days) {
		return LocalDateTime.now().plusDays(days).format(TIME);
	}

	// ---------- HTTP ----------

	private synchronized void exchange(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath().substring(1);
		String host = ex.getRequestHeaders().getFirst("Host");
		String base = host == null ? url() : "http://" + host + "/";
		byte[] body = ex.getRequestBody().readAllBytes(), out;
		int status = 200;
		String type = "application/json; charset=UTF-8";
		try {
			out = file(path);
			if (out != null) {
				type = path.endsWith(".png") ? "image/png" : path.endsWith(".jpg") ? "image/jpeg"
						: "application/vnd.android.package-archive";
			} else {
				JsonObject r = answer(path, params(ex, body), base);
				if (r == null) {
					status = 404;
					r = err(404, "no such path: " + path);
				}
				out = r.toString().getBytes(StandardCharsets.UTF_8);
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			status = 500;
			out = err(500, String.valueOf(e)).toString().getBytes(StandardCharsets.UTF_8);
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, out.length);
		ex.getResponseBody().write(out);
		ex.close();
	}

	/** A picture, upload or the update file this stand-in names; null for an API path. */
	private byte[] file(String path) throws IOException {
		if (path.startsWith("up/")) {
			return uploads.get(path);
		}
		boolean named = path.startsWith("img/") || path.equals(s(version, "file"));
		Path f = named && !path.contains("..") ? Path.of(DIR + path) : null;
		return f != null && Files.isRegularFile(f) ? Files.readAllBytes(f) : null;
	}

	/** Query string and form or multipart body fields; an uploaded file goes under "file" as ISO-8859-1 text. */
	static Map<String, String> params(HttpExchange ex, byte[] body) {
		Map<String, String> p = new HashMap<>();
		form(ex.getRequestURI().getRawQuery(), p);
		String ct = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
		if (ct.contains("multipart/form-data")) {
			String boundary = "--" + ct.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
			String all = new String(body, StandardCharsets.ISO_8859_1);
			for (String part : all.split(java.util.regex.Pattern.quote(boundary))) {
				int head = part.indexOf("\r\n\r\n");
				int end = part.lastIndexOf("\r\n");
				if (head < 0 || end < head + 4) {
					continue;
				}
				String name = part.substring(0, head).replaceAll("(?s).*?\\bname=\"([^\"]*)\".*", "$1");
				String value = part.substring(head + 4, end);
				boolean isFile = part.substring(0, head).contains("filename=");
				p.put(name, isFile ? value
						: new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
			}
		} else {
			form(new String(body, StandardCharsets.UTF_8), p);
		}
		return p;
	}

	static void form(String s, Map<String, String> p) {
		if (s == null || s.isEmpty()) {
			return;
		}
		for (String kv : s.split("&")) {
			int i = kv.indexOf('=');
			String k = i < 0 ? kv : kv.substring(0, i), v = i < 0 ? "" : kv.substring(i + 1);
			p.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
	}

	// ---------- JSON helpers ----------

	static String s(JsonObject o, String k) {
		return o == null || !o.has(k) || o.get(k).isJsonNull() ? "" : o.get(k).getAsString();
	}

	static String s(Map<String, String> p, String k) {
		return p.getOrDefault(k, "");
	}

	static int num(String v, int otherwise) {
		try {
			return Integer.parseInt(v.trim());
		} catch (NumberFormatException e) {
			return otherwise;
		}
	}

	/** An object from key, value pairs (values: JsonElement, Number or anything as text). */
	static JsonObject obj(Object... kv) {
		JsonObject o = new JsonObject();
		for (int i = 0; i + 1 < kv.length; i += 2) {
			Object v = kv[i + 1];
			if (v instanceof JsonElement) {
				o.add((String) kv[i], (JsonElement) v);
			} else if (v instanceof Number) {
				o.addProperty((String) kv[i], (Number) v);
			} else {
				o.addProperty((String) kv[i], String.valueOf(v));
			}
		}
		return o;
	}

	static JsonObject ok(JsonElement data) {
		return obj("error_code", 0, "data", data);
	}

	static JsonObject err(int code, String message) {
		return obj("error_code", code, "error_message", message);
	}

	static JsonArray array(List<JsonObject> l) {
		JsonArray a = new JsonArray();
		l.forEach(a::add);
		return a;
	}

	/** One page ("page" from 1) of the rows with totalPage; rows under data.key, or data itself for a null key. */
	JsonObject page(List<JsonObject> rows, Map<String, String> p, String key) {
		int n = Math.max(1, num(s(p, "page"), 1));
		JsonArray a = array(rows.stream().skip((long) (n - 1) * pageSize).limit(pageSize).collect(Collectors.toList()));
		JsonObject r = ok(key == null ? a : obj(key, a));
		r.addProperty("totalPage", (rows.size() + pageSize - 1) / pageSize);
		return r;
	}

	public static JsonObject find(List<JsonObject> l, String id) {
		return l.stream().filter(o -> s(o, "id").equals(id)).findFirst().orElse(null);
	}

	static List<JsonObject> where(List<JsonObject> l, Predicate<JsonObject> keep) {
		return l.stream().filter(keep).collect(Collectors.toList());
	}

	public JsonObject user(String uid) {
		return uid.isEmpty() ? null : users.stream().filter(u -> s(u, "uid").equals(uid)).findFirst().orElse(null);
	}

	/** A copy with relative picture paths made into URLs of this stand-in. */
	static JsonObject copy(JsonObject o, String base) {
		JsonObject c = o.deepCopy();
		if (!s(c, "pic").isEmpty() && !s(c, "pic").startsWith("http")) {
			c.addProperty("pic", base + s(c, "pic"));
		}
		return c;
	}

	static String pic(JsonObject o, String base) {
		return o == null ? "" : s(copy(o, base), "pic");
	}

	int rule(int type) {
		return scores.stream().filter(r -> r.get("type").getAsInt() == type).mapToInt(r -> r.get("score").getAsInt())
				.sum();
	}

	static void addScore(JsonObject u, int n) {
		u.addProperty("score", u.get("score").getAsInt() + n);
	}

	boolean collected(String uid, String type, String id) {
		return collections.stream().anyMatch(c -> s(c, "uid").equals(uid) && s(c, "type").equals(type)
				&& s(c, "id").equals(id));
	}

	// ---------- model views ----------

	JsonObject userOut(JsonObject u, String base) {
		JsonObject o = copy(u, base);
		o.addProperty("isSign", flags.contains("sign:" + s(u, "uid") + ":" + LocalDate.now()) ? 1 : 0);
		return o;
	}

	/** A shop as Portal, with isCollect for uid and, when a location is given, its distance text. */
	JsonObject shopOut(JsonObject shop, String uid, String base, double[] from) {
		JsonObject o = copy(shop, base);
		o.addProperty("title", s(shop, "shop_name"));
		o.addProperty("isCollect", collected(uid, "1", s(shop, "id")) ? "1" : "0");
		if (from != null) {
			double m = meters(shop, from);
			o.addProperty("distance", m < 1000 ? (int) m + "m" : String.format(Locale.ROOT, "%.1fkm", m / 1000));
		}
		return o;
	}

	/** An offer or ad as Portal, with its shop's name, address, phone and place. */
	JsonObject adOut(JsonObject ad, String uid, String base) {
		JsonObject shop = find(portals, s(ad, "shopId")), o = copy(ad, base);
		for (String k : new String[] {"shop_name", "address", "phone", "latitude", "longitude"}) {
			o.addProperty(k, s(shop, k));
		}
		o.addProperty("url", base + "ad/" + s(ad, "id"));
		o.addProperty("msgType", "1");
		o.addProperty("isCollect", collected(uid, "0", s(ad, "id")) ? "1" : "0");
		o.addProperty("plays", counts.getOrDefault("play:" + s(ad, "id"), 0));
		return o;
	}

	/** A private message as Portal: the ad it pushes (msgType "1") or its own text (msgType "2"). */
	JsonObject messageOut(JsonObject m, String uid, String base) {
		JsonObject ad = find(ads, s(m, "advertId"));
		JsonObject o = ad != null ? adOut(ad, uid, base) : copy(m, base);
		if (ad == null) {
			o.addProperty("msgType", "2");
		}
		o.addProperty("pushDate", s(m, "pushDate").substring(0, 16));
		o.addProperty("isRead", flags.contains("read:" + uid + ":" + s(m, "id")) ? "1" : "0");
		return o;
	}

	List<JsonObject> messagesOf(String uid) {
		return where(messages, m -> s(m, "uid").isEmpty() || s(m, "uid").equals(uid));
	}

	/** Gift use state for uid: "2" expired, "1" used, "0" unused. */
	String giftState(JsonObject g) {
		return s(g, "endDate").compareTo(date(0)) < 0 ? "2" : g.has("used") && g.get("used").getAsBoolean() ? "1" : "0";
	}

	JsonObject giftOut(JsonObject g, String uid, String base) {
		JsonObject shop = find(portals, s(g, "shopId")), o = copy(g, base);
		for (String k : new String[] {"shop_name", "address", "phone", "latitude", "longitude"}) {
			o.addProperty(k, s(shop, k));
		}
		o.addProperty("url", base + "gift/" + s(g, "id"));
		o.addProperty("issave", flags.contains("saved:" + uid + ":" + s(g, "id")) ? "1" : "0");
		o.addProperty("ifused", giftState(g));
		return o;
	}

	/** Voucher state: "1" used, "2" expired, "0" unused. */
	static String orderState(JsonObject o) {
		return o.has("used") && o.get("used").getAsBoolean() ? "1" : s(o, "endDate").compareTo(date(0)) < 0 ? "2" : "0";
	}

	/** Unused and ending within three days. */
	static boolean expiring(JsonObject o) {
		return "0".equals(orderState(o)) && s(o, "endDate").compareTo(date(3)) <= 0;
	}

	/** An order as Pay, with its offer's and shop's details, the voucher URL and the user's picture. */
	JsonObject payOut(JsonObject order, String base) {
		JsonObject ad = find(ads, s(order, "advertId")), shop = find(portals, s(ad, "shopId"));
		JsonObject o = order.deepCopy(), u = user(s(order, "uid"));
		o.addProperty("productName", s(ad, "title"));
		o.addProperty("shopName", s(shop, "shop_name"));
		for (String k : new String[] {"address", "phone", "latitude", "longitude"}) {
			o.addProperty(k, s(shop, k));
		}
		o.addProperty("pic", pic(ad, base));
		o.addProperty("url", base + "voucher/" + s(order, "orderNum"));
		o.addProperty("userPic", pic(u, base));
		o.addProperty("isMark", expiring(order) ? "1" : "0");
		return o;
	}

	static double[] location(Map<String, String> p) {
		try {
			return new double[] {Double.parseDouble(s(p, "longitude")), Double.parseDouble(s(p, "latitude"))};
		} catch (NumberFormatException e) {
			return null;
		}
	}

	static double meters(JsonObject shop, double[] from) {
		double la1 = Math.toRadians(from[1]), la2 = Math.toRadians(Double.parseDouble(s(shop, "latitude")));
		double dLa = la2 - la1, dLo = Math.toRadians(Double.parseDouble(s(shop, "longitude")) - from[0]);
		double h = Math.pow(Math.sin(dLa / 2), 2) + Math.cos(la1) * Math.cos(la2) * Math.pow(Math.sin(dLo / 2), 2);
		return 2 * 6371000 * Math.asin(Math.sqrt(h));
	}

	static String money(double v) {
		return v == Math.rint(v) ? String.valueOf((long) v) : String.valueOf(Math.round(v * 100) / 100.0);
	}

	// ---------- the paths ----------

	JsonObject answer(String path, Map<String, String> p, String base) {
		String uid = s(p, "uid"), id = s(p, "id");
		JsonObject u = user(uid);
		switch (path) {
		case "loadPage":
			return ok(obj("url", base + splash));
		case "countAppActivation":
			if (s(p, "imei").isEmpty()) {
				return err(103, "缺少设备号");
			}
			if (flags.add("imei:" + s(p, "imei"))) {
				counts.merge("activation", 1, Integer::sum);
			}
			return ok(new JsonObject());
		case "memberChannel": {
			String alias = "wifi_" + (u == null ? "guest" : uid);
			if (u != null) {
				u.addProperty("alias", alias);
			}
			return ok(obj("alias", alias));
		}
		case "userVercode": {
			String phone = s(p, "phone");
			if (!phone.matches("1\\d{10}")) {
				return err(103, "手机号码有误");
			}
			String code = String.format("%04d", random.nextInt(10000));
			codes.put(phone, code);
			System.out.println("SMS to " + phone + ": 一键通验证码 " + code);
			return ok(new JsonObject());
		}
		case "userLogin1": {
			String phone = s(p, "phone");
			if (!s(p, "verCode").equals(codes.get(phone))) {
				return err(101, "验证码错误");
			}
			codes.remove(phone);
			u = users.stream().filter(x -> s(x, "phone").equals(phone)).findFirst().orElse(null);
			boolean first = u == null;
			if (first) {
				u = obj("uid", String.valueOf(next++), "phone", phone, "pic", "", "score", rule(4));
				users.add(u);
			}
			u.addProperty("gender", s(p, "gender"));
			JsonObject o = userOut(u, base);
			o.addProperty("isFirst", first ? 1 : 0);
			return ok(o);
		}
		case "getMemberScore":
			return u == null ? err(102, "用户不存在") : ok(userOut(u, base));
		case "userSign":
			if (u == null) {
				return err(102, "用户不存在");
			}
			if (!flags.add("sign:" + uid + ":" + LocalDate.now())) {
				return err(106, "今天已经签到过了");
			}
			addScore(u, rule(1));
			return ok(new JsonObject());
		case "faceUpload":
		case "imageUpload": {
			if (s(p, "file").isEmpty()) {
				return err(103, "没有收到图片");
			}
			String key = "up/" + next++ + ".jpg";
			uploads.put(key, s(p, "file").getBytes(StandardCharsets.ISO_8859_1));
			return ok(obj("url", base + key));
		}
		case "updateFace":
			if (u == null) {
				return err(102, "用户不存在");
			}
			u.addProperty("pic", s(p, "pic"));
			return ok(new JsonObject());
		case "getScoreList":
			return ok(array(scores));
		case "addScore": {
			if (u == null) {
				return err(102, "用户不存在");
			}
			String target = s(p, "advertId").isEmpty() ? "p" + s(p, "portalId") : "a" + s(p, "advertId");
			if (!flags.add("share:" + uid + ":" + target)) {
				return err(106, "已经分享过，不能重复添加积分");
			}
			addScore(u, rule(num(s(p, "type"), 2)));
			return ok(new JsonObject());
		}
		case "publicSuggestion":
			if (s(p, "content").trim().isEmpty()) {
				return err(103, "内容为空");
			}
			suggestions.add(obj("phone", s(p, "phone"), "content", s(p, "content"), "createDate", date(0)));
			return ok(new JsonObject());
		case "publicUpdate":
			return ok(obj("version", s(version, "version"), "versionInfo", s(version, "versionInfo"), "url",
					base + s(version, "file")));
		case "portalList": {
			String cat = s(p, "catId"), key = s(p, "keyword");
			double[] from = location(p);
			List<JsonObject> l = where(portals, x -> (cat.isEmpty() || cat.equals("0") || cat.equals("-1") || cat.equals(s(x, "catId")))
					&& (s(x, "shop_name").contains(key) || s(x, "address").contains(key)));
			if (from != null) {
				l.sort(Comparator.comparingDouble(x -> meters(x, from)));
			}
			return page(l.stream().map(x -> shopOut(x, uid, base, from)).collect(Collectors.toList()), p, "portal");
		}
		case "portalWifilist": {
			if (u == null) {
				return err(102, "用户不存在");
			}
			List<JsonObject> l = where(portals, x -> s(x, "owner").equals(uid));
			JsonObject r = page(l.stream().map(x -> shopOut(x, uid, base, null)).collect(Collectors.toList()), p, null);
			r.addProperty("totalLength", l.size());
			return r;
		}
		case "portalCategory":
			return ok(obj("category", array(categories)));
		case "portalArea":
			return ok(obj("areaList", array(where(areas, a -> s(a, "parentId").equals(s(p, "parentId"))))));
		case "portalAreaSearch": {
			String[] names = (s(p, "area") + ",,").split(",");
			String parent = "0";
			JsonObject city = new JsonObject();
			String[] keys = {"provinceId", "cityId", "districtId"};
			for (int i = 0; i < 3; i++) {
				String pid = parent, name = names[i].trim();
				JsonObject a = pid.isEmpty() ? null : areas.stream().filter(x -> s(x, "parentId").equals(pid)
						&& s(x, "name").equals(name)).findFirst().orElse(null);
				parent = s(a, "id");
				city.addProperty(keys[i], parent);
				if (a != null) {
					city.addProperty("id", parent);
					city.addProperty("name", name);
				}
			}
			return ok(city);
		}
		case "portalCreate": {
			if (u == null) {
				return err(102, "用户不存在");
			}
			if (portals.stream().anyMatch(x -> s(x, "shop_name").equals(s(p, "shopName")))) {
				return err(107, "店铺名称已存在，请修改店铺名称");
			}
			if (portals.stream().anyMatch(x -> s(x, "bssid").equalsIgnoreCase(s(p, "bssid")))) {
				return err(112, "该热点已被登记过了");
			}
			JsonObject shop = obj("id", String.valueOf(next++), "shop_name", s(p, "shopName"), "ssid", s(p, "ssid"),
					"bssid", s(p, "bssid"), "password", s(p, "password"), "address", s(p, "address"), "phone", "",
					"latitude", s(p, "latitude"), "longitude", s(p, "longitude"), "catId", s(p, "catId"), "pic",
					s(p, "pic"), "provinceId", s(p, "provinceId"), "cityId", s(p, "cityId"), "districtId",
					s(p, "districtId"), "owner", uid, "description", "", "createDate", date(0));
			portals.add(shop);
			addScore(u, rule(3));
			return ok(shopOut(shop, uid, base, null));
		}
		case "updateWifi": {
			JsonObject shop = find(portals, id);
			if (shop == null) {
				return err(104, "热点不存在");
			}
			if (!s(p, "ssid").isEmpty()) {
				shop.addProperty("ssid", s(p, "ssid"));
			}
			shop.addProperty("password", s(p, "password"));
			return ok(new JsonObject());
		}
		case "memberWifiLog":
		case "qrcodeAdvertLog": {
			JsonObject log = obj("kind", path, "createDate", date(0));
			p.forEach(log::addProperty);
			logs.add(log);
			counts.merge(path.equals("memberWifiLog") ? "wifiLog:" + s(p, "wifiId") : "qrcodeLog:" + s(p, "advertId"),
					1, Integer::sum);
			return ok(new JsonObject());
		}
		case "collectionOp": {
			String type = s(p, "type");
			if (u == null) {
				return err(102, "用户不存在");
			}
			if (find("1".equals(type) ? portals : ads, id) == null) {
				return err(104, "没有该内容");
			}
			collections.removeIf(c -> s(c, "uid").equals(uid) && s(c, "type").equals(type) && s(c, "id").equals(id));
			if ("0".equals(s(p, "op"))) {
				collections.add(0, obj("uid", uid, "type", type, "id", id));
			}
			return ok(new JsonObject());
		}
		case "collectionList": {
			String type = s(p, "type");
			List<JsonObject> l = new ArrayList<>();
			for (JsonObject c : collections) {
				if (s(c, "uid").equals(uid) && s(c, "type").equals(type)) {
					l.add("1".equals(type) ? shopOut(find(portals, s(c, "id")), uid, base, null)
							: adOut(find(ads, s(c, "id")), uid, base));
				}
			}
			return page(l, p, "collection");
		}
		case "adDetail": {
			boolean near = "1".equals(s(p, "type"));
			return ok(obj("ad", array(ads.stream().filter(a -> !near || s(a, "shopId").equals(s(p, "wifiId")))
					.map(a -> adOut(a, uid, base)).collect(Collectors.toList()))));
		}
		case "getDetailUserList": {
			JsonObject ad = find(ads, s(p, "advertId"));
			String shop = ad == null ? s(p, "advertId") : s(ad, "shopId");
			return ok(obj("ad", array(ads.stream().filter(a -> s(a, "shopId").equals(shop))
					.map(a -> adOut(a, uid, base)).collect(Collectors.toList()))));
		}
		case "detailPushAdvert": {
			String advertId = s(p, "advertId");
			return ok(obj("ad", array(messagesOf(uid).stream().filter(m -> advertId.isEmpty()
					|| advertId.equals(s(m, "id")) || advertId.equals(s(m, "advertId")))
					.map(m -> messageOut(m, uid, base)).collect(Collectors.toList()))));
		}
		case "detailAllPushAdvert":
		case "getPushAdvertList":
			return ok(obj("notice", array(messagesOf(uid).stream().map(m -> messageOut(m, uid, base))
					.collect(Collectors.toList()))));
		case "setPushAdvertIsRead":
		case "noticeRead": {
			String what = path.equals("noticeRead") ? id : s(p, "advertId");
			List<JsonObject> read = where(messages, m -> s(m, "id").equals(what) || s(m, "advertId").equals(what));
			if (find(notices, what) != null) {
				read.add(find(notices, what));
			}
			if (read.isEmpty()) {
				return err(104, "没有该消息");
			}
			read.forEach(m -> flags.add("read:" + uid + ":" + s(m, "id")));
			if (path.equals("setPushAdvertIsRead")) {
				counts.merge("pushRead:" + what, 1, Integer::sum);
			}
			return ok(new JsonObject());
		}
		case "countAppAdvertPlay":
			if (find(ads, s(p, "advertId")) == null) {
				return err(104, "没有该广告");
			}
			counts.merge("play:" + s(p, "advertId"), 1, Integer::sum);
			return ok(new JsonObject());
		case "productProduct": {
			JsonObject ad = find(ads, s(p, "advertId"));
			int n = num(s(p, "num"), 0);
			if (u == null) {
				return err(102, "用户不存在");
			}
			if (ad == null || n < 1) {
				return err(103, "参数有误");
			}
			String giftType = s(ad, "giftType");
			int stock = num(s(ad, "currAmount"), 0), cost = num(s(ad, "scorePrice"), 0) * n;
			if ("5".equals(giftType) && orders.stream()
					.anyMatch(o -> s(o, "uid").equals(uid) && s(o, "advertId").equals(s(ad, "id")))) {
				return err(106, "您已经领取过该商品，不可重复领取~");
			}
			if (stock <= 0) {
				return err(107, "来晚一步，抢完了");
			}
			if (n > stock) {
				return err(108, "库存不足，请减少商品数量");
			}
			if ("7".equals(giftType) && u.get("score").getAsInt() < cost) {
				return err(105, "积分值不够");
			}
			ad.addProperty("currAmount", String.valueOf(stock - n));
			if ("7".equals(giftType)) {
				addScore(u, -cost);
			}
			String price = "7".equals(giftType) ? s(ad, "scorePrice") : "6".equals(giftType) ? s(ad, "price") : "0";
			String oid = String.valueOf(next++);
			JsonObject order = obj("id", oid, "uid", uid, "advertId", s(ad, "id"), "giftType", giftType, "orderNum",
					"W" + LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE) + oid, "num", String.valueOf(n),
					"price", price, "totalPrice", money(Double.parseDouble(price) * n), "wifiId", s(p, "wifiId"),
					"createDate", date(0), "endDate", date(num(s(ad, "pickPeriod"), 0)));
			orders.add(order);
			return ok(payOut(order, base));
		}
		case "myProduct": {
			if (u == null) {
				return err(102, "用户不存在");
			}
			List<JsonObject> mine = where(orders,
					o -> s(o, "uid").equals(uid) && s(o, "giftType").equals(s(p, "giftType")));
			mine.sort(Comparator.comparing((JsonObject o) -> s(o, "createDate")).reversed());
			JsonObject r = page(where(mine, o -> orderState(o).equals(s(p, "type"))).stream()
					.map(o -> payOut(o, base)).collect(Collectors.toList()), p, null);
			r.addProperty("markCount", where(mine, BackendServer::expiring).size());
			return r;
		}
		case "giftList":
			if (u == null) {
				return err(102, "用户不存在");
			}
			return page(gifts.stream().filter(g -> giftState(g).equals(s(p, "ifused")))
					.map(g -> giftOut(g, uid, base)).collect(Collectors.toList()), p, "list");
		case "giftDetail": {
			JsonObject g = find(gifts, id), ad = find(ads, id);
			if (g == null && ad != null) {
				g = find(gifts, s(ad, "giftId"));
				if (g == null) {
					g = obj("id", id, "shopId", s(ad, "shopId"), "giftType", s(ad, "giftType"), "title", s(ad, "title"),
							"description", s(ad, "description"), "pic", s(ad, "pic"), "startDate", date(0), "endDate",
							date(num(s(ad, "pickPeriod"), 0)));
				}
			}
			return g == null ? err(104, "没有该礼品") : ok(giftOut(g, uid, base));
		}
		case "giftSaveGift": {
			if (u == null) {
				return err(102, "用户不存在");
			}
			// an offer's id saves the gift it names, as giftDetail shows it
			JsonObject ad = find(gifts, id) == null ? find(ads, id) : null;
			String gid = ad != null && find(gifts, s(ad, "giftId")) != null ? s(ad, "giftId") : id;
			return flags.add("saved:" + uid + ":" + gid) ? ok(new JsonObject()) : err(106, "二维码已保存");
		}
		case "giftRead": {
			JsonObject g = presents.stream().filter(x -> x.has("current")).findFirst().orElse(null);
			return g == null ? err(104, "本期没有礼品") : ok(copy(g, base));
		}
		case "noticeDetail": {
			List<JsonObject> l = where(presents, x -> x.has("current"));
			l.addAll(where(presents, x -> !x.has("current")));
			return ok(obj("notice", array(l.stream().map(x -> copy(x, base)).collect(Collectors.toList()))));
		}
		case "noticeList":
			return page(notices.stream().map(x -> {
				JsonObject o = x.deepCopy();
				o.addProperty("isRead", flags.contains("read:" + uid + ":" + s(x, "id")) ? "1" : "0");
				return o;
			}).collect(Collectors.toList()), p, "list");
		default:
			return null;
		}
	}
}
