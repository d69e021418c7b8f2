/*
 * Sends the app's server requests: a path is appended to BASEURL, NetUtils posts or gets it, and
 * fastjson parses the UTF-8 JSON answer into a Result. getHttpData may restore a cached user, log
 * in again, sign the request from InfoApp.USER, InfoApp.key and InfoApp.time, and retry on
 * application errors. After a VALIDATA answer it logs in again and repeats the call once through
 * getData. relogin rewrites those InfoApp fields, so later requests sign with the new values.
 */
package cn.garvitix.wanxue.utils;

import cn.garvitix.wanxue.InfoApp;
import cn.garvitix.wanxue.bean.Person;
import cn.garvitix.wanxue.bean.ResponseCode;
import cn.garvitix.wanxue.bean.Result;
import cn.garvitix.wanxue.encryption.SessionKey;
import cn.garvitix.wanxue.view.NetUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UrlUtils {
	public static String BASEURL = "https://app.example/data1/rest/";
	/**
	 * 登录地址
	 */
	public static final String LOGIN = "wanxue/outer/login";
	/**查询年级**/
	public static final String YEAR="wanxue/outer/findGrade";
	/**查询地区**/
	public static final String AREA = "wanxue/outer/findRegion";
	/**查询验证码**/
	public static final String PHONEVALIDATA="wanxue/outer/sendMessage";
	/**查询用户是否存在**/
	public static final String USEREXIST="wanxue/outer/findUser";
	/**用户注册**/
	public static final String REGISTER="wanxue/outer/register";
	/**用户激活**/
	public static final String ACTIVE="wanxue/inner/active";
	/**查询版本更新信息**/
	public static final String VERSION = "update/outer/checkVersion";
	/**获取下一个公告的地址**/
	public static final String NEWNOTICENUM  = "notice/inner/getNextCount";
	/**获取公告地址*/
	public static final String NOTICE = "notice/inner/getNotice";
	/**获取头条的地址*/
	public static final String HEADLINE ="headlines/inner/getHeadline";
	/**获取课表**/
	public static final String COURSE="course/inner/getCourse";
	/**获取程序闪屏图片**/
	public static final String LOADING="client/outer/loading";
	/**获取大分类**/
	public static final String BIGCATEGORY = "self/inner/getSubjectsTree";
	/**下载书城目录**/
	public static final String LEARN = "self/inner/getSubjectContents";
	/**下载排序后数据**/
	public static final String LEARNSORT = "self/inner/getSubjectContentsSort";
	/**用于连接的次数**/
	public static final int COUNT = 3;
	/**登录、获取最新版本信息、获取年级、获取地区、手机号验证、用户名查询、用户注册、闪屏图**/
	public static List<String> urls = null;
	/**获取缓存的用户信息*/
	static CacheUtils<Person> cacheUtils = null;
	
	/**
	 * Builds, once, the eight full addresses for which clearCacheLogin restores no cached user.
	 * Each is BASEURL plus a path, the same form as getHttpData's urlStr, so contains can match
	 * them.
	 */
	private static void initUrl(){
		if(urls==null){
			urls = new ArrayList<String>();
			urls.add(BASEURL+LOGIN);
			urls.add(BASEURL+VERSION);
			urls.add(BASEURL+YEAR);
			urls.add(BASEURL+AREA);
			urls.add(BASEURL+PHONEVALIDATA);
			urls.add(BASEURL+USEREXIST);
			urls.add(BASEURL+REGISTER);
			urls.add(BASEURL+LOADING);
		}
	}
	
	/**
	 * Lines are joined without separators, so line breaks in the body are dropped before fastjson
	 * parses it into the given type.
	 */
	private static Result<?> getResult(InputStream stream,Type type) throws Exception{
		BufferedReader br = new BufferedReader(new InputStreamReader(stream,
					"utf-8"));
		StringBuilder builder = new StringBuilder();
		String line;
		while ((line = br.readLine()) != null) {
			builder.append(line);
		}
		String res = builder.toString();
		br.close();
		return JSON.parseObject(res, type);
	}
	
	/**
	 * 用于处理person在web服务器那边被清空的问题
	 * @param p 用户信息
	 * @param url 请求地址
	 * @param method 请求方法
	 * @param map 参数
	 * @return 新的用户信息
	 * @throws Exception
	 */
	private static Person clearCacheLogin(Person p,String url,String method,Map<String,String> map) throws Exception{
		// For addresses outside urls, the user cached under "person" is loaded and a new login is
		// forced, so InfoApp is filled before signing. Its regionID then overwrites any regionID
		// in the caller's map.
		if(!urls.contains(url)){
			if(cacheUtils==null){
				cacheUtils = new CacheUtils<Person>();
			}
			p = cacheUtils.getCacheOne("person");
			if(p!=null){
				autoLogin(method, p, true);
				map.put("regionID", p.getRegionID());
			}
		}
		return p;
	}
	
	/**
	 * 解析InputStream
	 * 
	 * @param path
	 * @param map
	 * @param method
	 * @return
	 * @throws Exception
	 */
	@SuppressWarnings({ "resource"})
	public static Result<?> getHttpData(String path,
			Map<String, String> map, String method,Type type,String...deviceId)
			throws Exception {
		String urlStr = BASEURL + path;
		InputStream stream = null;
		initUrl();
		Person p = null;
		//这里若p为空，
		//则会存在两个线程在给**InfoApp.USER = 登录用户信息的情况
		synchronized (UrlUtils.class) {
			// UrlUtils.class is also the monitor of the static synchronized relogin, so the forced
			// login inside clearCacheLogin runs while this lock is held.
			p = InfoApp.USER;
			if (p == null) {
				p = clearCacheLogin(p,urlStr,method,map);
			}
		}
		// Logs in again when the user is known but not online. The return value is ignored, but
		// relogin has already refreshed InfoApp.key and time for the signature below.
		autoLogin(method, p,false);
		Map<String, String> preperty = new HashMap<String, String>();
		if (p != null) {
			long time = InfoApp.time;
			String key = InfoApp.key;
			// User u1 with key k and time 42 gives u1|k|42 before SessionKey.setSig. With no user,
			// no sig property is sent.
			String value = p.getUsername() + "|" + key + "|"
					+ time;
			value = SessionKey.setSig(value);
			preperty.put("sig", value);
		}
		if(deviceId!=null&&deviceId.length>0){
			preperty.put("deviceId", deviceId[0]);
		}
		Result<?> result = null;
		// At most COUNT (3) answers are read: the loop continues only while the code equals
		// APPLICATIONERROR, and after three such answers the last one is returned. On the first
		// pass stream is null, so if every connect attempt fails a SocketException follows.
		for(int i=0;i<COUNT;i++){
			stream = connect(urlStr, map, method, stream,preperty);
			if(stream==null){
				throw new SocketException();
			};
			result = getResult(stream, type);
			Integer code = result.getCode();
			//应用异常就重新连接
			if(ResponseCode.APPLICATIONERROR.getCode().equals(code)){
				System.out.println("返回result 应用异常,尝试重新连接"+(i+1)+"次");
			}else{
				break;
			}
		}
		Integer code = result.getCode();
		// A VALIDATA answer with a known user forces a new login, then one getData request on the
		// full urlStr. That request is signed with the refreshed InfoApp values and has no retries
		// and no second VALIDATA check.
		if(ResponseCode.VALIDATA.getCode().equals(code)&&p!=null){
			autoLogin(method,p,true);
			map.put("regionID", p.getRegionID());
			result = getData(urlStr, map, method, type, deviceId);
		}
		return result;
	}
	
	/**
	 * 用于连接网络
	 * @param urlStr 地址
	 * @param map 参数
	 * @param method 请求方式
	 * @param stream 数据流
	 * @param preperty 口令
	 * @return
	 */
	public static InputStream connect(String urlStr, Map<String,String> map,String method,InputStream stream,Map<String,String> preperty){
		boolean connected; 
		// Makes COUNT + 1 = 4 attempts; an attempt counts as done once NetUtils returns without
		// throwing. If all four throw, the stream argument comes back unchanged.
		for(int i=0;i<COUNT+1;i++){
			 connected = false;
			try {
				if ("post".equalsIgnoreCase(method)) {
					stream = NetUtils.requestData(urlStr, map, preperty);
				} else {
					stream = NetUtils.requestGet(urlStr, map, preperty);
				}
				connected = true;
			} catch (Exception e) {
				System.out.println("尝试重新请求"+(i+1)+"次");
			}
			if(connected){
				break;
			}
		}
		return stream;
	}
	/**
	 * 当服务器检查到无效sig时调用此方法验证并更新本地信息sig
	 * @param method
	 * @param p
	 * @param sig
	 * @return
	 * @throws Exception 
	 */
	public static Person autoLogin(String method, Person p,boolean sig) throws Exception{
		// With sig true the login always happens, and p must not be null because relogin reads its
		// username. With sig false, a null or online user is left alone. The method returns its
		// argument, not the person relogin produced.
		if(sig){
			relogin(p,method);
		}else{
			if(p!=null){
				boolean pass = p.getIsOnline();
				if(!pass){
					relogin(p,method);
				}
			}
		}
		return p;
	}

	/**
	 * 直接重新登陆请求，然后保存新的sig
	 * @param p
	 * @throws Exception 
	 */
	private static synchronized Person relogin(Person p,String method) throws Exception {
		// Goes through getHttp, so the login request carries no sig or deviceId.
		Map<String, String> map = new HashMap<String, String>();
		map.put("username", p.getUsername());
		map.put("password", p.getPassword());
		String answer = getHttp(UrlUtils.LOGIN, map, method);
		Result<Person> serviceResult = JSON.parseObject(answer,
				new TypeReference<Result<Person>>() {
				}.getType());
		Integer code = serviceResult.getCode();
		// Only on SUCCESS does the answer's info replace InfoApp.USER, even when that info is
		// null. Any other code changes nothing shared, and the passed person is returned.
		if (ResponseCode.SUCCESS.getCode().equals(code)) {
			p = serviceResult.getInfo();
			InfoApp.USER = p;
			if(p!=null){
				p.setIsOnline(true);
				// the answer carries no password; the next re-login needs it
				p.setPassword(map.get("password"));
				String sig = p.getSig();
				String decrypt = SessionKey.decrypt(sig);
				// The decrypted sig must split into exactly two parts, key then time: k|42 gives
				// key k and time 42. Any other part count keeps the old key and time, and a
				// non-numeric time throws NumberFormatException.
				String[] strs = decrypt.split("\\|");
				if(strs.length==2){
					long time = Long.parseLong(strs[1]);
					InfoApp.time=time;
					InfoApp.key=strs[0];
				}
			}
		}
		return p;
	}

	/**
	 * 获取地址上的数据，只用于登录
	 * @param path 地址
	 * @param map 参数
	 * @param method 请求方法
	 * @return
	 * @throws Exception
	 */
	public static String getHttp(String path,Map<String, String> map,
			String method) throws Exception {
		String urlStr = BASEURL + path;
		Map<String, String> preperty = new HashMap<String, String>();
		// Always posts through requestData with an empty property map, whatever method says. The
		// lines are joined without separators.
		InputStream stream = NetUtils.requestData(urlStr, map, preperty);
		BufferedReader br = new BufferedReader(new InputStreamReader(stream,
				"utf-8"));
		StringBuilder builder = new StringBuilder();
		String line;
		while ((line = br.readLine()) != null) {
			builder.append(line);
		}
		br.close();
		return builder.toString();
	}

	/**
	 * 单纯请求地址，不会出现登陆问题
	 * 
	 * @param url
	 * @param map
	 * @param method
	 * @return
	 * @throws Exception
	 */
	@SuppressWarnings("resource")
	public static Result<?> getData(String url, Map<String, String> map,
			String method,Type type,String...deviceId) throws Exception {
		// Unlike getHttpData, url must already be a full address. There is no cached-user restore,
		// only one request, and no handling of the answer code.
		Person p = null;
		p = InfoApp.USER;
		System.out.println("person"+p);
		autoLogin(method, p,false);
		Map<String, String> preperty = new HashMap<String, String>();
		if (p != null) {
			long time = InfoApp.time;
			String key = InfoApp.key;
			String value = p.getUsername() + "|" + key + "|"
					+ time;
			value = SessionKey.setSig(value);
			preperty.put("sig", value);
		}
		if(deviceId!=null&&deviceId.length>0){
			preperty.put("deviceId", deviceId[0]);
		}
		InputStream stream ;
		if ("post".equalsIgnoreCase(method)) {
			stream = NetUtils.requestData(url, map, preperty);
		} else {
			stream = NetUtils.requestGet(url, map, preperty);
		}
		
		Result<?> result = getResult(stream, type);
		return result;
	}
}
