package cn.garvitix.wanxue.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * The replacement server's accounts: the users of stubs/data/shell/users.json and those registered
 * while it runs, each with the sessions its logins opened (key to login time); a login opens one
 * more, so that a re-login of one request does not end the session of another. Answers
 * wanxue/outer/login.
 */
public class Users {
	public static class User {
		public JSONObject profile;
		public String password;
		public final Map<String, Long> sessions = new java.util.concurrent.ConcurrentHashMap<String, Long>();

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
		String key = UUID.randomUUID().toString().replace("-", "");
		long loginTime = System.currentTimeMillis();
		u.sessions.put(key, loginTime);
		JSONObject info = new JSONObject(u.profile);
		info.put("sig", SessionCipher.encrypt(key + "|" + loginTime));
		return ReplacementServer.ok(info);
	}

	/** The user whose request sig is username|key|time with a session key of that user and a time of that session, else null. */
	static synchronized User checkSig(String sig) {
		String text = sig == null ? null : SessionCipher.decrypt(sig);
		String[] parts = text == null ? new String[0] : text.split("\\|");
		if (parts.length != 3) {
			return null;
		}
		User u = find(parts[0]);
		try {
			long time = Long.parseLong(parts[2]);
			Long loginTime = u == null ? null : u.sessions.get(parts[1]);
			if (loginTime != null && time >= loginTime
					&& time <= System.currentTimeMillis() + ReplacementServer.SIG_WINDOW) {
				return u;
			}
		} catch (NumberFormatException e) {
			// not a time: refused below
		}
		return null;
	}
}
