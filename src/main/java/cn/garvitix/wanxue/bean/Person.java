/*
 * User record used three ways: filled from the login response, stored as a cupboard row, and
 * cached as "person". Its four static calls (login, name check, registration, activation) hand
 * straight over to PersonService. They return its Result untouched, so every code check happens in
 * the caller.
 */
package cn.garvitix.wanxue.bean;

import cn.garvitix.wanxue.utils.PersonService;

import java.io.Serializable;

/**
 * 用户信息: the login answer, the row of PersonDB and the cached "person".
 */
public class Person implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * cupboard's row key, assigned when the record is stored in the database.
	 */
	private Long _id;
	private String username;
	/** encrypted with SessionKey */
	private String password;
	private String phone;
	private String gradeID;
	private String grade;
	private String regionID;
	private String region;
	/** the tier, a RolePermission name */
	private String produceVersion;
	/** SessionKey-encrypted "key|time" of the login */
	private String sig;
	/**
	 * The accessors are getIsOnline and setIsOnline, so the bean property is named isOnline,
	 * matching the field.
	 */
	private boolean isOnline;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getGradeID() {
		return gradeID;
	}

	public void setGradeID(String gradeID) {
		this.gradeID = gradeID;
	}

	public String getGrade() {
		return grade;
	}

	public void setGrade(String grade) {
		this.grade = grade;
	}

	public String getRegionID() {
		return regionID;
	}

	public void setRegionID(String regionID) {
		this.regionID = regionID;
	}

	public String getRegion() {
		return region;
	}

	public void setRegion(String region) {
		this.region = region;
	}

	public String getProduceVersion() {
		return produceVersion;
	}

	public void setProduceVersion(String produceVersion) {
		this.produceVersion = produceVersion;
	}

	public String getSig() {
		return sig;
	}

	public void setSig(String sig) {
		this.sig = sig;
	}

	public boolean getIsOnline() {
		return isOnline;
	}

	public void setIsOnline(boolean isOnline) {
		this.isOnline = isOnline;
	}

	/** 登录 */
	public static Result<Person> Login(Person person, String deviceId) throws Exception {
		// deviceId goes to PersonService along with the credentials, and this method adds no
		// checks of its own.
		return PersonService.Login(person, deviceId);
	}

	/** 查询用户名是否存在: SUCCESS means the name is free */
	public static Result<Person> userExist(String username) throws Exception {
		return PersonService.userExist(username);
	}

	/** 注册 */
	public static Result<String> register(Person person, String code) throws Exception {
		// code is passed untouched to PersonService.register.
		return PersonService.register(person, code);
	}

	/** 激活 */
	public static Result<String> active(String code) throws Exception {
		return PersonService.active(code);
	}
}
