/*
 * Grade entry (id, name) filled from the server's JSON, plus a lookup that POSTs an empty form to
 * the grade address.
 */
package cn.garvitix.wanxue.bean;

import cn.garvitix.wanxue.utils.UrlUtils;

import com.alibaba.fastjson.TypeReference;

import java.util.HashMap;
import java.util.List;

/**
 * 年级
 */
public class Year {
	private String id;
	private String name;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/** 查询全部年级; throws with the server's desc when it refuses */
	@SuppressWarnings("unchecked")
	public static List<Year> getYears() throws Exception {
		Result<Year> result = (Result<Year>) UrlUtils.getHttpData(UrlUtils.YEAR, new HashMap<String, String>(), "post",
				new TypeReference<Result<Year>>() {
				}.getType());
		// Any code but SUCCESS (200) throws with desc as the message, a missing code included.
		// Otherwise infos is returned.
		if (!ResponseCode.SUCCESS.getCode().equals(result.getCode())) {
			throw new Exception(result.getDesc());
		}
		return result.getInfos();
	}
}
