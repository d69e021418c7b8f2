/*
 * Timetable entry holding only a page address. It is fetched with a GET whose query
 * Content.simpleParams builds from operation, sort, subject and page.
 */
package cn.garvitix.wanxue.bean;

import cn.garvitix.wanxue.utils.UrlUtils;

import com.alibaba.fastjson.TypeReference;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.Map;

/**
 * 课程表：一个网页地址
 */
public class CourseBean implements Serializable {

	private static final long serialVersionUID = -3120671581942153313L;

	private String url;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * 获取课程表，参数同 Content.getSimple
	 * @param operation 操作
	 * @param type 请求地址
	 * @param sort 排序值，为空或"null"时不传
	 * @param subject 科目id
	 * @param page 每页数量
	 */
	public static Result<CourseBean> getSimple(String operation, String type, String sort, String subject, String page)
			throws Exception {
		Map<String, String> maps = Content.simpleParams(operation, sort, subject, page);
		// The TypeReference subclass keeps Result<CourseBean> at runtime, so fastjson can build
		// the generic envelope.
		Type resultType = new TypeReference<Result<CourseBean>>() {}.getType();
		// The envelope is returned whatever its code, and the caller checks it.
		return (Result<CourseBean>) UrlUtils.getHttpData(type, maps, "get", resultType);
	}
}
