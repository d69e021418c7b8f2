/*
 * Splash-image entry fetched by POSTing an empty form to the loading address. The envelope comes
 * back unchecked, so callers test its code before reading value.
 */
package cn.garvitix.wanxue.bean;

import cn.garvitix.wanxue.utils.UrlUtils;

import com.alibaba.fastjson.TypeReference;

import java.util.HashMap;

/**
 * 闪屏图片: value is the image's address.
 */
public class Load {
	private String value;

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	@SuppressWarnings("unchecked")
	public static Result<Load> getLoading() throws Exception {
		return (Result<Load>) UrlUtils.getHttpData(UrlUtils.LOADING, new HashMap<String, String>(), "post",
				new TypeReference<Result<Load>>() {
				}.getType());
	}
}
