/*
 * Headline (cover image and remark) for a subject's list. It is fetched with a GET carrying the
 * subject id and the viewer's tier.
 */
package cn.garvitix.wanxue.bean;

import cn.garvitix.wanxue.InfoApp;
import cn.garvitix.wanxue.utils.UrlUtils;

import com.alibaba.fastjson.TypeReference;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

/**
 * 头条：一个科目列表顶部的图片和说明
 */
public class HeadLine implements Serializable {

	private static final long serialVersionUID = 2931781410541146530L;

	private String cover;

	private String remark;

	public String getCover() {
		return cover;
	}

	public void setCover(String cover) {
		this.cover = cover;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	/**
	 * 获取某科目的头条
	 * @param path 请求地址
	 * @param subjectId 科目id
	 */
	public static Result<HeadLine> getSimple(String path, String subjectId) throws Exception {
		Map<String, String> maps = new HashMap<String, String>();
		maps.put("subjectId", subjectId);
		// privilege is the logged-in user's produceVersion, or the AppFree role's name when
		// InfoApp.USER is null, so a logged-out request still sends a tier.
		if (InfoApp.USER != null) {
			maps.put("privilege", InfoApp.USER.getProduceVersion());
		} else {
			maps.put("privilege", RolePermission.AppFree.getName());
		}
		Type type = new TypeReference<Result<HeadLine>>() {}.getType();
		// Returned unchecked, so a non-SUCCESS code reaches the caller as it is.
		return (Result<HeadLine>) UrlUtils.getHttpData(path, maps, "get", type);
	}
}
