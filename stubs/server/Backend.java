/*
 * Stand-in for the app's backend server (not the real one). It answers the /zhenwuzj/... services
 * that the managers in net/manager call, the upload at /app/upload.do and the files it stored, the
 * web pages that WebViewActivity and the detail screens load, and the area database (area.db).
 * Plain JDK 17, no library. State lives in memory; starting records come from data.txt beside this
 * file; uploads go to a temp folder. Requests are handled one at a time (the server's own thread).
 * Start from the repo root: java stubs/server/Backend.java   (listens on 127.0.0.1:80; the host
 * names the app uses are mapped to 127.0.0.1 by stubs/hosts, passed as -Djdk.net.hosts.file).
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.*;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class Backend {
	static final Path DIR = Path.of("stubs/server");
	/** The SMS codes it issues are also appended here as "phone code" lines, for the tests to read. */
	static final Path OUTBOX = Path.of(System.getProperty("java.io.tmpdir"), "backend-sms.txt");
	static final String VIEW = "/zhenwuzj/mobile/wapcontent_zhenwu.cw?operate=view&model.pkid=";
	static final List<Map<String, String>> recs = new ArrayList<>();
	static final Map<String, String> smsCodes = new HashMap<>();
	static final Set<String> resetAllowed = new HashSet<>();
	static final Random random = new Random();
	static Map<String, String> params = new HashMap<>();
	static Path uploads;
	static int seq;

	static final String USER = "password type isjoin ename post industry adrsheng adrshi adrqu adrjd adrms email name logintime qygm yunqu isbackbone iskeypoint keypoints";
	static final String SD = "pkid model.title model.content model.browser model.fdate model.imgurl model.unitname model.shareurl model.url model.status model.validtime model.messagecount model.phone model.price model.fenlei1 model.fenleis1 model.fenlei2 model.fenleis2 model.userid";
	static final String POLICY = "pkid model.title model.content model.fdate model.organ model.browser model.rest model.url model.shareurl model.foot phone button";

	public static void main(String[] args) throws IOException {
		String kind = "";
		String[] cols = {};
		for (String line : Files.readAllLines(DIR.resolve("data.txt"))) {
			if (line.isBlank() || line.startsWith("#")) continue;
			if (line.startsWith("@")) {
				String[] head = line.substring(1).split(" ", 2);
				kind = head[0];
				cols = head[1].split("\\|");
				continue;
			}
			String[] v = line.split("\\|", -1);
			Map<String, String> r = add(kind);
			for (int i = 0; i < cols.length; i++) r.put(cols[i], i < v.length ? v[i] : "");
			seq = Math.max(seq, num(r.get("pkid"), 0));
		}
		for (Map<String, String> r : recs) r.putIfAbsent("pkid", String.valueOf(++seq));
		uploads = Files.createTempDirectory("backend-uploads");
		try (DirectoryStream<Path> pictures = Files.newDirectoryStream(DIR, "*.png")) { // the slides' and the tags' pictures
			for (Path picture : pictures) Files.copy(picture, uploads.resolve(picture.getFileName()));
		}
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 50);
		server.createContext("/", Backend::handle);
		server.start();
		System.out.println("Backend stand-in on 127.0.0.1:80, " + recs.size() + " records, uploads in " + uploads);
	}

	static void handle(HttpExchange x) throws IOException {
		byte[] body = x.getRequestBody().readAllBytes();
		String path = x.getRequestURI().getPath().replaceAll("/+", "/");
		params = new HashMap<>();
		parse(x.getRequestURI().getRawQuery());
		if (path.contains("&")) { // a legacy command: <domain><command>&k=v..., with no '?'
			parse(x.getRequestURI().getRawPath().substring(x.getRequestURI().getRawPath().indexOf('&') + 1));
			path = path.substring(0, path.indexOf('&'));
		}
		if (!path.endsWith("/upload.do")) parse(new String(body, StandardCharsets.UTF_8));
		System.out.println(x.getRequestMethod() + " " + x.getRequestHeaders().getFirst("Host") + path + " " + p("operate"));
		Object out;
		try {
			if (path.endsWith("/upload.do")) out = upload(x, body);
			else if (path.contains("/upload/") || path.endsWith("/area.db")) {
				String name = path.substring(path.lastIndexOf('/') + 1);
				Path f = path.endsWith("/area.db") ? DIR.resolve("area.db") : uploads.resolve(name);
				if (name.startsWith(".") || !Files.isRegularFile(f)) send(x, 404, "text/plain", new byte[0]);
				else send(x, 200, Objects.requireNonNullElse(Files.probeContentType(f), "application/octet-stream"), Files.readAllBytes(f));
				return;
			} else if (path.endsWith(".jsp") || path.contains("/wapcontent_") && p("operate").startsWith("view")) {
				String html = path.endsWith(".jsp") ? jsp(path.substring(path.lastIndexOf('/') + 1).replace(".jsp", "")) : detail();
				send(x, html == null ? 404 : 200, "text/html; charset=UTF-8", html == null ? new byte[0] : html.getBytes(StandardCharsets.UTF_8));
				return;
			} else if (path.endsWith("/index.php")) out = notifyGet();
			else out = api(path.substring(path.lastIndexOf('/') + 1) + ":" + p("operate"));
		} catch (Exception e) {
			e.printStackTrace();
			out = fail("服务器错误: " + e);
		}
		send(x, out == null ? 404 : 200, "application/json; charset=UTF-8",
				json(out == null ? fail("未知接口: " + path) : out).getBytes(StandardCharsets.UTF_8));
	}

	static Object api(String call) throws IOException {
		String uid = p("model.userid");
		switch (call) {
		// account and base data
		case "wapuser.cw:getversion":
			return ok("versionno", conf("versionno"), "lowestversionno", conf("lowestversionno"), "url", conf("apkurl"));
		case "wapuser.cw:getdbversion":
			return ok("versionno", conf("dbversion"), "url", "http://api.example/app/area.db");
		case "wapuser.cw:wapsavenew": {
			if (p("model.code").isEmpty() || p("model.password").isEmpty()) return fail("手机号和密码不能为空");
			if (user(p("model.code")) != null) return fail("该手机号已注册");
			Map<String, String> u = add("user");
			u.put("pkid", String.valueOf(++seq));
			for (String k : "code password name ename".split(" ")) u.put(k, p("model." + k));
			u.put("type", "1");
			u.put("isjoin", "1");
			return ok("pkid", u.get("pkid"));
		}
		case "wapuser.cw:waplogin": {
			Map<String, String> u = user(p("model.code"));
			if (u == null || !g(u, "password").equals(p("model.password"))) return fail("手机号或密码错误");
			u.put("logintime", now());
			u.put("clientid", p("model.clientid"));
			Map<String, Object> m = ok("model.userId", u.get("pkid"), "model.userName", u.get("code"), "model.phone", u.get("code"));
			for (String k : USER.split(" ")) m.put("model." + k, g(u, k));
			m.put("version", conf("versionno"));
			m.put("url", conf("apkurl"));
			return m;
		}
		case "wapuser.cw:getcode": {
			String phone = p("model.code");
			if (phone.isEmpty()) return fail("请输入手机号");
			if ("1".equals(p("model.type")) && user(phone) == null) return fail("该手机号未注册");
			smsCodes.put(phone, String.format("%06d", random.nextInt(1000000)));
			System.out.println("SMS to " + phone + ": " + smsCodes.get(phone));
			Files.writeString(OUTBOX, phone + " " + smsCodes.get(phone) + "\n", StandardOpenOption.CREATE, StandardOpenOption.APPEND);
			return ok("message", "验证码已发送");
		}
		case "wapuser.cw:regcode": {
			String phone = p("model.code");
			if (p("model.remark").isEmpty() || !p("model.remark").equals(smsCodes.get(phone))) return fail("验证码错误");
			smsCodes.remove(phone);
			Map<String, String> u = user(phone);
			if ("2".equals(p("model.regtype"))) resetAllowed.add(phone);
			else if (u != null && g(u, "type").compareTo("2") < 0) u.put("type", "2");
			return ok();
		}
		case "wapuser.cw:wapresetpassword": {
			Map<String, String> u = user(p("model.code"));
			if (u == null) return fail("该手机号未注册");
			if (!resetAllowed.remove(p("model.code"))) return fail("请先验证手机号");
			if (p("model.password").isEmpty()) return fail("密码不能为空");
			u.put("password", p("model.password"));
			return ok();
		}
		case "wapuser.cw:savedetailnew": {
			Map<String, String> u = user(p("model.code"));
			if (u == null) return fail("用户不存在");
			for (String k : USER.split(" ")) if (params.containsKey("model." + k) && !k.equals("password") && !k.equals("type")) u.put(k, p("model." + k));
			u.put("type", "3");
			return ok("pkid", u.get("pkid"));
		}
		case "wapuser.cw:saveattachment": {
			Map<String, String> u = user(p("model.code"));
			if (u == null) return fail("用户不存在");
			if (p("model.attachment").isEmpty()) return fail("请上传附件");
			u.put("attachment" + p("model.attachmenttype"), p("model.attachment"));
			u.put("isjoin", "1".equals(p("model.attachmenttype")) ? "2" : "3");
			return ok();
		}
		case "appLYUserEditPassword:": { // legacy command (UserManager.editPassword), answered in its {"body":{"Result":1}} form
			Map<String, String> u = user(p("UserName"));
			if (u == null || !g(u, "password").equals(p("OldPassword")) || p("NewPassword").isEmpty()) return obj("body", obj("Result", "0"));
			u.put("password", p("NewPassword"));
			return obj("body", obj("Result", "1"));
		}
		case "about.cw:xiehuiintro":
			return ok("xiehuiintro", g(find("page", "name", "xiehuiintro"), "content"));
		case "hintstate.cw:getModifyTime": {
			Map<String, Object> m = ok();
			for (String f : "zw hy gm yq yt qx je cj xz jg gx".split(" "))
				m.put(f, all("cat").filter(r -> f.equals(r.get("fenlei"))).map(r -> g(r, "ddate")).max(String::compareTo).orElse(""));
			return m;
		}
		case "hintstate.cw:getsomelist": {
			List<String> types = Arrays.asList(p("model.fenlei").split(","));
			return page(all("cat").filter(r -> p("model.fenlei").isEmpty() || types.contains(r.get("fenlei")))
					.sorted(Comparator.comparing((Map<String, String> r) -> r.get("fenlei")).thenComparing(r -> num(r.get("forder"), 0))),
					"forder name pkid code ddate fenlei idate");
		}
		case "wapproblem.cw:wapsave": {
			if (p("model.content").isEmpty()) return fail("诉求内容不能为空");
			save(add("appeal"), "userid content phonedata");
			return ok();
		}
		// supply and demand
		case "supplydemand.cw:waplist":
			return page(newest(all("sd").filter(r -> "2".equals(p("model.listtype")) ? !uid.isEmpty() && uid.equals(r.get("userid")) : "3".equals(r.get("status")))
					.filter(r -> eq(r, "type") && g(r, "fenlei1").startsWith(p("model.fenlei1")) && common(r))), SD);
		case "supplydemand.cw:viewdetail": {
			Map<String, String> r = byId("sd", p("model.pkid"));
			if (r == null) return fail("信息不存在");
			r.put("browser", String.valueOf(num(r.get("browser"), 0) + 1));
			Map<String, Object> m = ok();
			m.putAll(item(r, SD));
			m.put("others", all("sd").filter(o -> o != r && g(o, "userid").equals(r.get("userid")) && "3".equals(o.get("status")))
					.limit(5).map(o -> item(o, "other.pkid other.title")).collect(Collectors.toList()));
			m.put("messages", newest(all("msg").filter(o -> g(o, "sdpkid").equals(r.get("pkid"))))
					.map(o -> item(o, "message.pkid message.messageusername message.message message.reply message.mdate message.rdate")).collect(Collectors.toList()));
			return m;
		}
		case "supplydemand.cw:savedata": {
			if (byId("user", uid) == null) return fail("请先登录");
			if (p("model.title").isEmpty() || p("model.content").isEmpty()) return fail("标题和内容不能为空");
			Map<String, String> r = byId("sd", p("model.pkid"));
			if (num(p("model.pkid"), 0) > 0 && r == null) return fail("信息不存在");
			if (r != null && !uid.equals(r.get("userid"))) return fail("无权修改该信息");
			if (r == null) {
				r = add("sd");
				r.put("browser", "0");
			}
			save(r, "userid type title content price phone validtime imgurl fenlei1 fenleis1 fenlei2 fenleis2");
			r.put("status", "3");
			String type = "1".equals(r.get("type")) ? "供应" : "需求";
			r.put("label", Stream.of(show(r).get("fenleis1"), type, g(r, "price").isEmpty() ? "" : "明码标价")
					.filter(s -> !s.isEmpty()).collect(Collectors.joining(",")));
			return ok("pkid", r.get("pkid"), "label", r.get("label"), "model.status", r.get("status"));
		}
		case "supplydemand.cw:updatelabel": {
			Map<String, String> r = byId("sd", p("model.pkid"));
			if (r == null) return fail("信息不存在");
			List<String> labels = new ArrayList<>(Arrays.asList(g(r, "label").split(",")));
			if (!labels.remove(p("model.label"))) return fail("标签不存在");
			r.put("label", String.join(",", labels));
			return ok();
		}
		case "supplydemand.cw:deletedata": {
			Map<String, String> r = byId("sd", p("model.pkid"));
			if (r == null) return fail("信息不存在");
			recs.remove(r);
			recs.removeIf(o -> "msg".equals(o.get("kind")) && r.get("pkid").equals(o.get("sdpkid")));
			return ok();
		}
		case "message1.cw:savemessage": {
			String sdpkid = p("model.sdpkid").isEmpty() ? p("model.pkid") : p("model.sdpkid");
			if (byId("sd", sdpkid) == null) return fail("信息不存在");
			if (p("model.message").isEmpty()) return fail("留言内容不能为空");
			Map<String, String> r = save(add("msg"), "userid message");
			r.put("sdpkid", sdpkid);
			r.put("messageusername", p("model.username"));
			r.put("mdate", now());
			return ok("pkid", r.get("pkid"));
		}
		case "message1.cw:mymessagelist":
			return page(newest(all("msg").filter(r -> !uid.isEmpty() && uid.equals(r.get("userid")) && byId("sd", r.get("sdpkid")) != null)),
					"pkid model.title model.message model.reply model.type model.sdpkid model.mdate model.rdate");
		case "template.cw:waplist":
			return page(all("template").filter(r -> eq(r, "type")), "pkid model.title model.content");
		case "recommend.cw:waplist":
			return page(all("rec").filter(r -> eq(r, "fenlei")), "pkid model.iconurl model.recname");
		// policy hall, finance, assistant
		case "wapcontent_zhenwu.cw:policylist":
			return page(newest(all("policy").filter(r -> eq(r, "type") && g(r, "fenlei").startsWith(p("model.fenlei")) && common(r) && named(r))), POLICY);
		case "wapcontent_zhenwu.cw:declarelist": {
			boolean open = "1".equals(p("model.flag"));
			Stream<Map<String, String>> s = all("policy").filter(r -> "0".equals(r.get("type")) && common(r) && named(r)
					&& (!open || g(r, "ddate").compareTo(LocalDate.now().toString()) >= 0));
			return page(open ? s.sorted(Comparator.comparing(r -> g(r, "ddate"))) : newest(s), POLICY);
		}
		case "wapcontent_zhenwu.cw:classifylist":
			return page(all("classify").filter(r -> eq(r, "fenlei")), "pkid model.code model.name model.img");
		case "wapcontent_zhenwu.cw:financinglist":
			return page(newest(all("product").filter(r -> g(r, "fenlei").startsWith(p("model.fenlei")) && common(r))),
					"pkid model.title model.title2 model.img phone model.foot button model.shareurl model.url");
		case "wapcontent_zhenwu.cw:assistantlist":
			return page(newest(all("assist").filter(r -> g(r, "fenlei").startsWith(p("model.fenlei")) && common(r))),
					"pkid model.title model.procode model.price model.foot model.servicecontent model.icon model.url phone button model.shareurl");
		case "wapaccepted.cw:wapsave": {
			if (byId("user", uid) == null) return fail("请先登录");
			Map<String, String> r = save(add("accept"), "userid contentid title fenlei dkje dkyt dkqx remark phone linkman epname post");
			r.put("state", "0");
			r.put("isfinance", "02".equals(r.get("fenlei")) ? "1" : "0");
			return ok("pkid", r.get("pkid"), "model.status", "0");
		}
		case "wapaccepted.cw:acceptedlist":
			return page(newest(all("accept").filter(r -> !uid.isEmpty() && uid.equals(r.get("userid")) && eq(r, "fenlei") && common(r))),
					"pkid model.title model.state model.fdate model.remark model.dkje model.dkyt model.dkqx model.isfinance");
		// builder, events, notices, feedback
		case "slide.cw:waplist":
			return page(all("slide").filter(r -> eq(r, "showarea")),
					"pkid model.title model.picurl model.forward model.forwardurl model.showarea model.contentid model.fenlei");
		case "wapcontent_zhenwu.cw:entreplist":
			return page(newest(all("bulletin").filter(r -> eq(r, "fenlei") && common(r))),
					"pkid model.title phone model.foot model.content button model.shareurl model.url model.browser model.fdate");
		case "project.cw:waplist":
			return page(newest(all("project").filter(Backend::common)),
					"pkid model.title model.projlogo model.brief model.state model.colnum model.keypointer model.url model.browser model.shareurl");
		case "wapcontent_zhenwu.cw:listwap":
			return page(newest(all("event").filter(r -> ended(r) == "1".equals(p("model.type")) && common(r))),
					"pkid model.title model.image model.content model.ddate model.fdate model.title3 model.title2 model.phone model.url model.isapply model.collectflag model.shareurl model.inheat");
		case "user_active.cw:waplist":
			return page(newest(all("signup").filter(r -> !uid.isEmpty() && uid.equals(r.get("userid")))),
					"pkid acname regdate url ddate fdate shareurl model.collectflag status");
		case "user_active.cw:wapsave": {
			Map<String, String> e = byId("event", p("model.activeid"));
			if (e == null) return fail("活动不存在");
			if (byId("user", uid) == null) return fail("请先登录");
			if (ended(e)) return fail("报名已截止");
			if (all("signup").anyMatch(r -> uid.equals(r.get("userid")) && e.get("pkid").equals(r.get("activeid")))) return fail("您已报名该活动");
			Map<String, String> r = save(add("signup"), "userid activeid dname aname cname mobile acount carcount remark");
			r.put("acname", e.get("title"));
			r.put("fdate", e.get("fdate"));
			r.put("ddate", e.get("ddate"));
			r.put("regdate", now());
			r.put("status", "1".equals(e.get("audit")) ? "0" : "-1");
			return ok("model.status", r.get("status"));
		}
		case "wapcontent_zhenwu.cw:noticelist":
			return page(newest(all("notice").filter(r -> eq(r, "fenlei") && common(r))),
					"pkid model.title model.fdate model.organ model.foot model.browser model.readflg model.url phone imageUrl model.content button model.shareurl shareimage");
		case "problem.cw:problemlist":
			return page(newest(all("problem").filter(r -> !uid.isEmpty() && uid.equals(r.get("userid")))),
					"pkid model.fdate model.ftype model.content model.rtype model.phonedata");
		case "problem.cw:savedata": {
			if (p("model.content").isEmpty()) return fail("内容不能为空");
			save(add("problem"), "userid username ftype content phonedata").put("rtype", "1");
			return ok();
		}
		default:
			return null;
		}
	}

	/** A list reply: the records of page pageNo (pageSize each; all when no size is sent). curNo counts the items of this page. */
	static Map<String, Object> page(Stream<Map<String, String>> records, String keys) {
		List<Map<String, String>> list = records.collect(Collectors.toList());
		int size = num(p("pageSize"), 0), no = Math.max(1, num(p("pageNo"), 1));
		if (size <= 0) {
			size = Math.max(1, list.size());
			no = 1;
		}
		List<Object> items = list.stream().skip((long) (no - 1) * size).limit(size).map(r -> item(r, keys)).collect(Collectors.toList());
		return ok("curNo", items.size(), "total", list.size(), "totalPage", (list.size() + size - 1) / size, "item", items);
	}

	/** The reply fields named in keys ("model.title" comes from the record's "title"), from the record as shown. */
	static Map<String, Object> item(Map<String, String> r, String keys) {
		Map<String, String> s = show(r);
		Map<String, Object> m = new LinkedHashMap<>();
		for (String k : keys.split(" ")) {
			String f = k.substring(k.indexOf('.') + 1);
			m.put(k, f.equals("pkid") ? num(s.get("pkid"), 0) : g(s, f));
		}
		return m;
	}

	/** A copy of the record with the values the server works out: links, counts, names, per-user flags. */
	static Map<String, String> show(Map<String, String> r) {
		Map<String, String> s = new HashMap<>(r);
		String uid = p("model.userid");
		s.put("url", VIEW.replace("&model.pkid", uid.isEmpty() ? "&model.pkid" : "&model.userid=" + uid + "&model.pkid") + g(r, r.containsKey("activeid") ? "activeid" : "pkid"));
		s.put("shareurl", "http://portal.example/xc" + s.get("url"));
		for (String k : "browser collectflag inheat".split(" ")) if (g(s, k).isEmpty()) s.put(k, "0");
		if (g(s, "foot").isEmpty()) s.put("foot", "1");
		s.put("messagecount", String.valueOf(all("msg").filter(m -> g(m, "sdpkid").equals(r.get("pkid"))).count()));
		s.put("isapply", all("signup").anyMatch(m -> uid.equals(m.get("userid")) && g(m, "activeid").equals(r.get("pkid"))) ? "1" : "0");
		s.put("readflg", Arrays.asList(g(r, "readers").split(" ")).contains(uid) ? "0" : "1"); // 1: not yet read, shown as new
		if (g(s, "fenleis1").isEmpty()) s.put("fenleis1", g(find("cat", "code", g(r, "fenlei1")), "name"));
		Map<String, String> owner = byId("user", r.get("userid"));
		if (g(s, "unitname").isEmpty() && owner != null) s.put("unitname", g(owner, "ename"));
		if (!g(r, "ddate").isEmpty() && "policy".equals(r.get("kind"))) {
			long days = ChronoUnit.DAYS.between(LocalDate.now(), LocalDate.parse(r.get("ddate")));
			s.put("rest", days >= 0 ? "剩余" + days + "天" : "已截止");
		}
		Map<String, String> sd = byId("sd", r.get("sdpkid"));
		if ("msg".equals(r.get("kind")) && sd != null) {
			s.put("title", g(sd, "title"));
			s.put("type", g(sd, "type"));
		}
		return s;
	}

	/** The detail page of any record by model.pkid (the view* operations); it counts a read. */
	static String detail() {
		Map<String, String> r = byId(null, p("model.pkid"));
		if (r == null || "user".equals(r.get("kind"))) return null;
		r.put("browser", String.valueOf(num(r.get("browser"), 0) + 1));
		if (!p("model.userid").isEmpty()) r.put("readers", g(r, "readers") + " " + p("model.userid"));
		Map<String, String> s = show(r);
		String meta = Stream.of("organ", "fdate", "unitname", "title3", "title2", "phone", "price", "servicecontent").map(k -> g(s, k))
				.filter(v -> !v.isEmpty()).collect(Collectors.joining(" · "));
		return html(g(s, s.containsKey("title") ? "title" : "acname"), meta, g(s, "content"));
	}

	static String jsp(String name) {
		Map<String, String> r = find("page", "name", name);
		return r == null ? null : html(g(r, "title"), "", g(r, "content"));
	}

	static String html(String title, String meta, String content) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"><title>"
				+ esc(title) + "</title></head><body><h3>" + esc(title) + "</h3><p style=\"color:#888\">" + esc(meta) + "</p><p>"
				+ esc(content).replace("&lt;br/&gt;", "<br/>") + "</p></body></html>";
	}

	/** The notification service (index.php?a=HZNotifyGet): the newest notice of NotifyType for the city in Param. */
	static Object notifyGet() {
		Optional<Map<String, String>> n = newest(all("notify").filter(r -> g(r, "type").equals(p("NotifyType"))
				&& (g(r, "city").isEmpty() || g(r, "city").equals(p("Param"))))).findFirst();
		return n.isPresent() ? obj("Status", "0", "Title", g(n.get(), "title"), "Content", g(n.get(), "content")) : obj("Status", "1");
	}

	/** multipart/form-data with the part "File": stores it and answers its path, served back under /upload/. */
	static Object upload(HttpExchange x, byte[] body) throws IOException {
		String type = Objects.requireNonNullElse(x.getRequestHeaders().getFirst("Content-Type"), "");
		int b = type.indexOf("boundary=");
		if (b < 0) return fail("请以 multipart/form-data 上传");
		String boundary = "--" + type.substring(b + 9).split(";")[0].replace("\"", "");
		String text = new String(body, StandardCharsets.ISO_8859_1);
		for (int i = text.indexOf(boundary), next; i >= 0 && (next = text.indexOf(boundary, i + 1)) > 0; i = next) {
			String part = text.substring(i + boundary.length(), next);
			int h = part.indexOf("\r\n\r\n");
			if (h < 0 || !part.substring(0, h).contains("name=\"File\"")) continue;
			String head = part.substring(0, h);
			String ext = head.replaceAll("(?s).*filename=\"[^\"]*?(\\.[A-Za-z0-9]{1,5})?\".*", "$1");
			String name = System.currentTimeMillis() + "_" + (++seq) + (ext.startsWith(".") ? ext : ".jpg");
			Files.write(uploads.resolve(name), part.substring(h + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1));
			return ok("path", "upload/" + name);
		}
		return fail("没有收到文件");
	}

	// ---- records ----
	static Map<String, String> add(String kind) {
		Map<String, String> r = new HashMap<>();
		r.put("kind", kind);
		recs.add(r);
		return r;
	}

	/** Fills a new record (pkid, fdate) and copies model.<field> for each of fields. */
	static Map<String, String> save(Map<String, String> r, String fields) {
		r.putIfAbsent("pkid", String.valueOf(++seq));
		r.putIfAbsent("fdate", now());
		for (String k : fields.split(" ")) r.put(k, p("model." + k));
		return r;
	}

	static Stream<Map<String, String>> all(String kind) {
		return recs.stream().filter(r -> kind.equals(r.get("kind")));
	}

	static Stream<Map<String, String>> newest(Stream<Map<String, String>> s) {
		return s.sorted(Comparator.comparing((Map<String, String> r) -> num(r.get("pkid"), 0)).reversed());
	}

	static Map<String, String> find(String kind, String field, String value) {
		return recs.stream().filter(r -> (kind == null || kind.equals(r.get("kind"))) && value != null && value.equals(r.get(field)))
				.findFirst().orElse(null);
	}

	static Map<String, String> byId(String kind, String pkid) {
		return find(kind, "pkid", pkid);
	}

	static Map<String, String> user(String phone) {
		return phone.isEmpty() ? null : find("user", "code", phone);
	}

	static String conf(String key) {
		return g(find("conf", "key", key), "value");
	}

	/** The record's field equals model.<field>, or nothing was sent. */
	static boolean eq(Map<String, String> r, String field) {
		return p("model." + field).isEmpty() || p("model." + field).equals(r.get(field));
	}

	/** The title search and the recommendation tag filter that the content lists share. */
	static boolean common(Map<String, String> r) {
		String rec = p("model.recommendid");
		return g(r, "title").toLowerCase().contains(p("model.title").toLowerCase())
				&& (rec.isEmpty() || Arrays.asList(g(r, "rec").split(" ")).contains(rec));
	}

	/** Policy search by issuing body (jg), nature (xz) and level (qy): a name or a code, "全部" for any. */
	static boolean named(Map<String, String> r) {
		for (String[] f : new String[][] { { "jg", "organ" }, { "xz", "xz" }, { "qy", "cj" } }) {
			String v = p("model." + f[0]);
			if (!v.isEmpty() && !v.equals("全部") && !v.equals(r.get(f[1])) && !g(find("cat", "code", v), "name").equals(r.get(f[1]))) return false;
		}
		return true;
	}

	static boolean ended(Map<String, String> event) {
		return g(event, "ddate").compareTo(LocalDate.now().toString()) < 0;
	}

	// ---- helpers ----
	static String p(String key) {
		String v = params.get(key);
		return v == null || v.equals("null") ? "" : v.trim();
	}

	static void parse(String query) {
		if (query == null || query.isEmpty()) return;
		for (String pair : query.split("&")) {
			int e = pair.indexOf('=');
			if (e > 0) params.put(URLDecoder.decode(pair.substring(0, e), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(e + 1), StandardCharsets.UTF_8));
		}
	}

	static String g(Map<String, String> m, String k) {
		return m == null || m.get(k) == null ? "" : m.get(k);
	}

	static int num(String s, int d) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return d;
		}
	}

	static String now() {
		return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
	}

	static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	static Map<String, Object> obj(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	static Map<String, Object> ok(Object... kv) {
		Map<String, Object> m = obj("result", "0", "message", "");
		m.putAll(obj(kv));
		return m;
	}

	static Map<String, Object> fail(String message) {
		return obj("result", "1", "message", message);
	}

	static String json(Object o) {
		if (o instanceof Map<?, ?> m)
			return m.entrySet().stream().map(e -> json(e.getKey()) + ":" + json(e.getValue())).collect(Collectors.joining(",", "{", "}"));
		if (o instanceof Collection<?> c) return c.stream().map(Backend::json).collect(Collectors.joining(",", "[", "]"));
		if (o instanceof Number) return o.toString();
		StringBuilder sb = new StringBuilder("\"");
		for (char c : String.valueOf(o).toCharArray())
			sb.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
		return sb.append('"').toString();
	}

	static void send(HttpExchange x, int code, String type, byte[] body) throws IOException {
		x.getResponseHeaders().set("Content-Type", type);
		x.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		x.getResponseBody().write(body);
		x.close();
	}
}
