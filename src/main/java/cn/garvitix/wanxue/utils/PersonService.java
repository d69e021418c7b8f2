/*
 * Sends account requests to the server: each static method fills a parameter map for login,
 * username lookup, registration or activation and passes it to UrlUtils.getHttpData as a POST,
 * whose JSON answer is parsed into a Result of the requested type. Only Login forwards a device
 * id. register passes the password through SessionKey.encrypt first, while Login sends it as the
 * Person holds it.
 */
package cn.garvitix.wanxue.utils;

import cn.garvitix.wanxue.InfoApp;
import cn.garvitix.wanxue.bean.Person;
import cn.garvitix.wanxue.bean.Result;
import cn.garvitix.wanxue.encryption.SessionKey;

import com.alibaba.fastjson.TypeReference;

import java.util.HashMap;
import java.util.Map;

public class PersonService {

	/**
	 * 登录
	 * 
	 * @param person
	 * @return
	 * @throws Exception
	 */
	public static Result<Person> Login(Person person, String deviceId)
			throws Exception {
		Map<String, String> maps = new HashMap<String, String>();
		maps.put("username", person.getUsername());
		maps.put("password", person.getPassword());
		// The anonymous TypeReference subclass keeps the generic Result<Person> type at runtime,
		// so fastjson can fill info as a Person. deviceId becomes getHttpData's first vararg and
		// is sent as the deviceId request property.
		return (Result<Person>) UrlUtils
				.getHttpData(UrlUtils.LOGIN, maps, "post",
						new TypeReference<Result<Person>>() {
						}.getType(), deviceId);
	}

	/**
	 * 查询用户名是否存在
	 * 
	 * @param username
	 * @return
	 * @throws Exception
	 */
	public static Result<Person> userExist(String username) throws Exception {
		Map<String, String> maps = new HashMap<String, String>();
		maps.put("username", username);
		return (Result<Person>) UrlUtils.getHttpData(
				UrlUtils.USEREXIST, maps, "post",
				new TypeReference<Result<Person>>() {
				}.getType());
	}

	/**
	 * 注册
	 * 
	 * @param person
	 * @return
	 * @throws Exception
	 */
	public static Result<String> register(Person person, String checkcode)
			throws Exception {
		String username = person.getUsername();
		String password = person.getPassword();
		String grade = person.getGradeID();
		String phone = person.getPhone();
		String region = person.getRegionID();
		Map<String, String> maps = new HashMap<String, String>();
		// The code field is optional, so a null checkcode sends a request with no code at all.
		if (checkcode != null) {
			maps.put("code", checkcode);
		}
		maps.put("username", username);
		maps.put("password", SessionKey.encrypt(password));
		maps.put("gradeID", grade);
		maps.put("phone", phone);
		maps.put("regionID", region);
		maps.put("version", "AppFree");
		return (Result<String>) UrlUtils.getHttpData(
				UrlUtils.REGISTER, maps, "post",
				new TypeReference<Result<String>>() {
				}.getType());
	}

	public static Result<String> active(String checkcode) throws Exception {
		Map<String, String> maps = new HashMap<String, String>();
		// The username comes from InfoApp.USER, so this must run after a login has set it; a null
		// user throws NullPointerException here.
		maps.put("username", InfoApp.USER.getUsername());
		maps.put("code", checkcode);
		return (Result<String>) UrlUtils.getHttpData(
				UrlUtils.ACTIVE, maps, "post",
				new TypeReference<Result<String>>() {
				}.getType());
	}

}
