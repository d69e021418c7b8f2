/*
 * Tests call UrlUtils.getHttpData and PersonService.Login against routes of ReplacementServer,
 * which are registered once for the class, and they check outcomes through ReplacementServer.log,
 * the record of requests the server received. Each test starts with no user, key or time in
 * InfoApp and an emptied cache, so no session carries over from one test to the next. On inner
 * paths the tests expect the app to log in before the call, using InfoApp.USER or else the cached
 * person, and to log in again when the key is stale. Outer paths check how many attempts are made
 * on application errors and on paths the server does not answer.
 */
package cn.garvitix.wanxue.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import cn.garvitix.wanxue.AppTestSupport;
import cn.garvitix.wanxue.InfoApp;
import cn.garvitix.wanxue.bean.Person;
import cn.garvitix.wanxue.bean.ResponseCode;
import cn.garvitix.wanxue.bean.Result;
import cn.garvitix.wanxue.encryption.SessionKey;
import cn.garvitix.wanxue.server.ReplacementServer;

import com.alibaba.fastjson.TypeReference;

import java.net.SocketException;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** UrlUtils against the replacement server: login, the signed session and its renewal, retries. */
@RunWith(RobolectricTestRunner.class)
public class UrlUtilsTest extends AppTestSupport {
	/**
	 * Counts the calls to the flaky route. It is static because the route lambda is registered
	 * from a static method, and it is shared by every test of the class, but only the retry test
	 * calls that route.
	 */
	static final AtomicInteger flaky = new AtomicInteger();

	@BeforeClass
	public static void registerTestRoutes() {
		// an inner path that names the signed-in user and the regionID the app sent
		ReplacementServer.route("test/inner/whoami", r -> ReplacementServer.ok(r.user.name() + "|" + r.param("regionID")));
		// incrementAndGet returns 1, 2 and then 3, and only 3 is not below 3. The first two calls
		// therefore fail with an application error and the third answers "done", which a client
		// making three attempts gets on its last one.
		ReplacementServer.route("test/outer/flaky", r -> flaky.incrementAndGet() < 3
				? ReplacementServer.fail(ReplacementServer.APPLICATIONERROR, "busy") : ReplacementServer.ok("done"));
		// Fails on every call, so every retry is used up.
		ReplacementServer.route("test/outer/broken", r -> ReplacementServer.fail(ReplacementServer.APPLICATIONERROR, "down"));
	}

	@Before
	public void noSession() {
		InfoApp.USER = null;
		InfoApp.key = null;
		InfoApp.time = 0;
		// Without this, an inner call could log in with a person cached by an earlier test, since
		// a cached person is enough to sign in.
		CacheUtils.deleteAllCache();
	}

	@SuppressWarnings("unchecked")
	private static Result<String> call(String path, String method) throws Exception {
		// The anonymous TypeReference subclass keeps Result<String> as a generic Type for parsing
		// the response. The cast of the returned object is unchecked, hence the suppression.
		return (Result<String>) UrlUtils.getHttpData(path, new HashMap<String, String>(), method,
				new TypeReference<Result<String>>() {
				}.getType());
	}

	private static long requests(String path) {
		// Counts every request logged for one path, retries included.
		return ReplacementServer.log.stream().filter(r -> r.path.equals(path)).count();
	}

	private static Person student(String password) {
		Person p = new Person();
		p.setUsername("student01");
		// The password is encrypted with SessionKey as the app keeps it. The login test checks
		// that the server's SessionCipher turns the sent parameter back into the plain password.
		p.setPassword(SessionKey.encrypt(password));
		return p;
	}

	@Test
	public void loginReturnsUserWithSessionKeyAndRefusesWrongPassword() throws Exception {
		Result<Person> result = PersonService.Login(student("wanxue123"), "device-7");

		assertEquals(ResponseCode.SUCCESS, ResponseCode.getResponseCode(result.getCode()));
		Person user = result.getInfo();
		assertEquals("110000", user.getRegionID());
		assertEquals("AppFree", user.getProduceVersion());
		// The sig decrypts to "key|time": a 32-character key and a time that parseLong must
		// accept, or the test fails with an exception.
		String[] keyTime = SessionKey.decrypt(user.getSig()).split("\\|");
		assertEquals(2, keyTime.length);
		assertEquals(32, keyTime[0].length());
		Long.parseLong(keyTime[1]);
		// The most recent logged request is the login itself, and it carries the device ID as a
		// header.
		ReplacementServer.Request sent = ReplacementServer.log.get(ReplacementServer.log.size() - 1);
		assertEquals("device-7", sent.headers.get("deviceid"));
		assertEquals("wanxue123", cn.garvitix.wanxue.server.SessionCipher.decrypt(sent.param("password")));

		Result<Person> refused = PersonService.Login(student("wrong"), "device-7");
		// A refused login gives a code that ResponseCode does not map, a readable message and no
		// user.
		assertNull(ResponseCode.getResponseCode(refused.getCode()));
		assertEquals("用户名或密码错误", refused.getDesc());
		assertNull(refused.getInfo());
	}

	@Test
	public void expiredSessionIsRenewedEachTime() throws Exception {
		// as LoginActivity keeps the user: the answer with the encrypted password
		Person p = student("wanxue123");
		Person user = PersonService.Login(p, "device-7").getInfo();
		user.setPassword(p.getPassword());
		InfoApp.USER = user;

		// not yet online: the app logs in again first and signs with the new key
		assertEquals("student01|null", call("test/inner/whoami", "get").getInfo());
		// The key is made stale twice, so renewal has to work on every expiry and not only the
		// first. Each renewed call must succeed and now carry the regionID 110000 from the login,
		// unlike the first call above, which sent none.
		for (int expiry = 1; expiry <= 2; expiry++) {
			InfoApp.key = "stale";
			Result<String> renewed = call("test/inner/whoami", "get");
			assertEquals("expiry " + expiry, ResponseCode.SUCCESS.getCode(), renewed.getCode());
			assertEquals("student01|110000", renewed.getInfo());
		}
	}

	@Test
	public void innerCallWithoutUserLogsInWithCachedPerson() throws Exception {
		Person cached = student("wanxue123");
		cached.setRegionID("110000");
		new CacheUtils<Person>().addCache("person", cached);

		// With InfoApp.USER null, the call must log in with the cached person, and that login then
		// becomes InfoApp.USER.
		assertEquals("student01|110000", call("test/inner/whoami", "get").getInfo());
		assertEquals("student01", InfoApp.USER.getUsername());
	}

	@Test
	public void applicationErrorsAreRetriedThriceAndUnreachablePathsFail() throws Exception {
		assertEquals("done", call("test/outer/flaky", "post").getInfo());
		// Two failed attempts and one success make three requests.
		assertEquals(3, requests("test/outer/flaky"));

		Result<String> broken = call("test/outer/broken", "post");
		assertEquals(ResponseCode.APPLICATIONERROR, ResponseCode.getResponseCode(broken.getCode()));
		// A route that always fails is tried three times, and its last application error comes
		// back as the result instead of being thrown.
		assertEquals(3, requests("test/outer/broken"));

		try {
			call("test/outer/missing", "post");
			fail("a path the server does not answer");
		} catch (SocketException expected) {
			// A path with no answer ends in a SocketException after four requests, one more than
			// for an application error.
			assertEquals(4, requests("test/outer/missing"));
		}
	}
}
