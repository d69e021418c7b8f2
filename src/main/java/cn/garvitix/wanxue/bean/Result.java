/*
 * Generic envelope that fastjson fills from each server answer. code is compared with ResponseCode
 * and desc carries messages. Either info holds one object or infos a list, depending on the call.
 */
package cn.garvitix.wanxue.bean;

import cn.garvitix.wanxue.utils.UrlUtils;

import com.alibaba.fastjson.TypeReference;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 服务器返回的结果: code, desc, a single info or a list of infos.
 */
public class Result<T> {
	/**
	 * An Integer, so an answer without a code leaves null. Callers write
	 * SUCCESS.getCode().equals(code) to get false instead of unboxing null.
	 */
	private Integer code;
	private String desc;
	private T info;
	private List<T> infos;

	public Integer getCode() {
		return code;
	}

	public void setCode(Integer code) {
		this.code = code;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public T getInfo() {
		return info;
	}

	public void setInfo(T info) {
		this.info = info;
	}

	public List<T> getInfos() {
		return infos;
	}

	public void setInfos(List<T> infos) {
		this.infos = infos;
	}

	/**
	 * 获取手机验证码: info is the code, encrypted with SessionKey.
	 */
	@SuppressWarnings("unchecked")
	public static Result<String> getPhoneCode(String phone) throws Exception {
		Map<String, String> maps = new HashMap<String, String>();
		maps.put("phone", phone);
		return (Result<String>) UrlUtils.getHttpData(UrlUtils.PHONEVALIDATA, maps, "post",
				new TypeReference<Result<String>>() {
				}.getType());
	}
}
