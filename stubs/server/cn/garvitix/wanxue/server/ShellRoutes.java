package cn.garvitix.wanxue.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import static cn.garvitix.wanxue.server.ReplacementServer.FAIL;
import static cn.garvitix.wanxue.server.ReplacementServer.fail;
import static cn.garvitix.wanxue.server.ReplacementServer.ok;
import static cn.garvitix.wanxue.server.ReplacementServer.okList;

/**
 * The account and start-up paths of the replacement server: the user-name check, registration of a
 * free account, the SMS code, grades and regions, activation (always refused: no code is valid
 * here), the version check with the APK it serves and the splash image. Data: stubs/data/shell/.
 */
public class ShellRoutes {
	/** The SMS codes "sent", by phone number; the server's log stands in for the SMS gateway. */
	public static final Map<String, String> sentCodes = new ConcurrentHashMap<String, String>();
	/** Size of the served update package. */
	public static final int APK_SIZE = 96 * 1024;
	private static final SecureRandom random = new SecureRandom();

	static void register() {
		ReplacementServer.route("wanxue/outer/findUser", r -> Users.find(r.param("username")) == null
				? ok(null) : fail(FAIL, "用户名已存在"));
		ReplacementServer.route("wanxue/outer/register", ShellRoutes::registerUser);
		ReplacementServer.route("wanxue/outer/sendMessage", ShellRoutes::sendMessage);
		ReplacementServer.route("wanxue/outer/findGrade", r -> okList(JSON.parseArray(ReplacementServer.dataText("shell/grades.json"))));
		ReplacementServer.route("wanxue/outer/findRegion", r -> okList(JSON.parseArray(ReplacementServer.dataText("shell/regions.json"))));
		ReplacementServer.route("wanxue/inner/active", r -> fail(FAIL, "激活码无效"));
		ReplacementServer.route("update/outer/checkVersion", ShellRoutes::checkVersion);
		ReplacementServer.route("client/outer/loading", r -> {
			JSONObject load = new JSONObject();
			load.put("value", ReplacementServer.fileUrl("splash.png"));
			return ok(load);
		});
		ReplacementServer.file("splash.png", () -> {
			try {
				return Files.readAllBytes(ReplacementServer.data("shell/splash.png").toPath());
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		// not an installable package: the app's signature check refuses it after the download
		ReplacementServer.file("WXReader.apk", () -> {
			byte[] apk = new byte[APK_SIZE];
			for (int i = 0; i < apk.length; i++) {
				apk[i] = (byte) i;
			}
			return apk;
		});
	}

	static Object registerUser(ReplacementServer.Request r) throws Exception {
		String username = r.param("username");
		String password = SessionCipher.decrypt(r.param("password"));
		if (r.param("code") != null) {
			return fail(FAIL, "激活码无效");
		}
		if (username == null || password == null || Users.find(username) != null) {
			return fail(FAIL, "用户名已存在");
		}
		JSONObject profile = new JSONObject(true);
		profile.put("username", username);
		profile.put("phone", r.param("phone"));
		profile.put("gradeID", r.param("gradeID"));
		profile.put("grade", name("shell/grades.json", r.param("gradeID")));
		profile.put("regionID", r.param("regionID"));
		profile.put("region", name("shell/regions.json", r.param("regionID")));
		profile.put("produceVersion", "AppFree");
		Users.add(profile, password);
		return ok("注册成功");
	}

	private static String name(String dataFile, String id) throws Exception {
		JSONArray all = JSON.parseArray(ReplacementServer.dataText(dataFile));
		for (int i = 0; i < all.size(); i++) {
			if (all.getJSONObject(i).getString("id").equals(id)) {
				return all.getJSONObject(i).getString("name");
			}
		}
		return null;
	}

	static Object sendMessage(ReplacementServer.Request r) {
		String phone = r.param("phone");
		if (phone == null || !phone.matches("1\\d{10}")) {
			return fail(FAIL, "手机号不正确");
		}
		String code = String.format("%04d", random.nextInt(10000));
		sentCodes.put(phone, code);
		System.out.println("[replacement-server] SMS to " + phone + ": 您的短信验证码为" + code);
		return ok(SessionCipher.encrypt(code));
	}

	/** The version of stubs/data/shell/version.json when it is newer than the one asked about, else no info. */
	public static Object checkVersion(ReplacementServer.Request r) throws Exception {
		JSONObject version = ReplacementServer.json("shell/version.json");
		String current = r.params.isEmpty() ? "0" : r.params.values().iterator().next();
		if (compare(version.getString("appVerson"), current) <= 0) {
			return ok(null);
		}
		version.put("url", ReplacementServer.fileUrl("WXReader.apk"));
		return ok(version);
	}

	static int compare(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int p = i < x.length ? Integer.parseInt(x[i]) : 0, q = i < y.length && y[i].matches("\\d+") ? Integer.parseInt(y[i]) : 0;
			if (p != q) {
				return p < q ? -1 : 1;
			}
		}
		return 0;
	}
}
