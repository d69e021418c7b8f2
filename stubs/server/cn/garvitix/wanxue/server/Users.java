package cn.garvitix.wanxue.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * The replacement server's accounts: the users of stubs/data/shell/users.json and those registered
 * while it runs, each with the session key of its last login. Answers wanxue/outer/login.
 */
public class Users {
	public static class User {
		public JSONObject profile;
		public String password;
		public String key;
		public long loginTime;

		public String name() {
			return profile.getString("username");
		}
	}

	static final Map<String, User> users = new LinkedHashMap<String, User>();

	static synchronized void register() throws java.io.IOException {
		for (Object o : JSON.parseArray(ReplacementServer.dataText("shell/users.json"))) {
			JSONObject profile = (JSONObject) o;
			add(profile, (String) profile.remove("password"));
		}
		ReplacementServer.route("wanxue/outer/login", Users::login);
	}

	public static synchronized User add(JSONObject profile, String plainPassword) {
		User u = new User();
		u.profile = profile;
		u.password = plainPassword;
		users.put(u.name(), u);
		return u;
	}

	public static synchronized User find(String username) {
		return username == null ? null : users.get(username);
	}

	static Object login(ReplacementServer.Request r) {
		User u = find(r.param("username"));
		String password = SessionCipher.decrypt(r.param("password"));
		if (u == null || password == null || !password.equals(u.password)) {
			return ReplacementServer.fail(ReplacementServer.FAIL, "用户名或密码错误");
		}
		synchronized (Users.class) {
			u.key = UUID.randomUUID().toString().replace("-", "");
			u.loginTime = System.currentTimeMillis();
		}
		JSONObject info = new JSONObject(u.profile);
		info.put("sig", SessionCipher.encrypt(u.key + "|" + u.loginTime));
		return ReplacementServer.ok(info);
	}

	/** The user whose request sig is username|key|time with that user's key and a time of this session, else null. */
	static synchronized User checkSig(String sig) {
		String text = sig == null ? null : SessionCipher.decrypt(sig);
		String[] parts = text == null ? new String[0] : text.split("\\|");
		if (parts.length != 3) {
			return null;
		}
		User u = find(parts[0]);
		try {
			long time = Long.parseLong(parts[2]);
			if (u != null && u.key != null && u.key.equals(parts[1]) && time >= u.loginTime
					&& time <= System.currentTimeMillis() + ReplacementServer.SIG_WINDOW) {
				return u;
			}
		} catch (NumberFormatException e) {
			// not a time: refused below
		}
		return null;
	}
}
