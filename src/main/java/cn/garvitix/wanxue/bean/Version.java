/*
 * Update details (version string, notes, forced flag, APK address), with a query that POSTs the
 * running version and hands back the newer one.
 */
package cn.garvitix.wanxue.bean;

import cn.garvitix.wanxue.utils.UrlUtils;

import com.alibaba.fastjson.TypeReference;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * 版本更新信息
 */
public class Version implements Serializable {
	private static final long serialVersionUID = 1L;

	private String appVerson;
	private String remark;
	/** 是否强制更新 */
	private boolean isDeprecated;
	/** the APK's address */
	private String url;

	public String getAppVerson() {
		return appVerson;
	}

	public void setAppVerson(String appVerson) {
		this.appVerson = appVerson;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	/**
	 * Named getIsDeprecated, so the bean property matches the field name isDeprecated.
	 */
	public boolean getIsDeprecated() {
		return isDeprecated;
	}

	public void setIsDeprecated(boolean isDeprecated) {
		this.isDeprecated = isDeprecated;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * 查询最新版本: null when there is nothing newer than version.
	 */
	@SuppressWarnings("unchecked")
	public static Version getNewVersion(String version) throws Exception {
		Map<String, String> maps = new HashMap<String, String>();
		maps.put("version", version);
		Result<Version> result = (Result<Version>) UrlUtils.getHttpData(UrlUtils.VERSION, maps, "post",
				new TypeReference<Result<Version>>() {
				}.getType());
		// Only SUCCESS returns info; any other or missing code returns null, the same value as
		// "nothing newer". A SUCCESS answer with no info also gives null.
		if (ResponseCode.SUCCESS.getCode().equals(result.getCode())) {
			return result.getInfo();
		}
		return null;
	}
}
