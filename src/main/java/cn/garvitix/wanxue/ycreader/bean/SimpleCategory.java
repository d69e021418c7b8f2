/*
 * Serializable node of the subject tree, with an id, a name and child nodes, plus a static call
 * that fetches the whole tree. getSimple sends an empty parameter map as a GET to the
 * subjects-tree endpoint. UrlUtils parses the answer into a Result of SimpleCategory through the
 * fastjson type built here.
 */
package cn.garvitix.wanxue.ycreader.bean;

import cn.garvitix.wanxue.bean.Result;
import cn.garvitix.wanxue.utils.UrlUtils;

import com.alibaba.fastjson.TypeReference;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 科目分类：一个节点和它的子科目
 */
public class SimpleCategory implements Serializable {

	private static final long serialVersionUID = 6024337410879618112L;

	private int id;

	private String name;

	private List<SimpleCategory> children;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<SimpleCategory> getChildren() {
		return children;
	}

	public void setChildren(List<SimpleCategory> children) {
		this.children = children;
	}

	/**
	 * 获取科目树，infos[0] 是根节点，它的 children 是各科目
	 */
	public static Result<SimpleCategory> getSimple() throws Exception {
		Map<String, String> maps = new HashMap<String, String>();
		// The anonymous TypeReference keeps the generic argument, so the parser builds
		// SimpleCategory nodes rather than plain maps.
		Type type = new TypeReference<Result<SimpleCategory>>() {}.getType();
		return (Result<SimpleCategory>) UrlUtils.getHttpData("self/inner/getSubjectsTree", maps, "get", type);
	}
}
