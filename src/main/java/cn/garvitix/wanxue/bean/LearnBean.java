/*
 * Response wrapper holding a message, a numeric code and a list of Content items, extending
 * BaseBean. getSimple fetches it with a fixed subjectId of "38" and the AppFree privilege, without
 * checking whether a user is logged in.
 */
package cn.garvitix.wanxue.bean;

import cn.garvitix.wanxue.utils.UrlUtils;

import com.alibaba.fastjson.TypeReference;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LearnBean extends BaseBean {

	
	private String infomsg;
	
	private int infocode;
	
	private List<Content> infos;
	

	public String getInfomsg() {
		return infomsg;
	}

	public void setInfomsg(String infomsg) {
		this.infomsg = infomsg;
	}

	public int getInfocode() {
		return infocode;
	}

	public void setInfocode(int infocode) {
		this.infocode = infocode;
	}

	public List<Content> getInfos() {
		return infos;
	}

	public void setInfos(List<Content> infos) {
		this.infos = infos;
	}

	public static Result<LearnBean> getSimple()throws Exception{
		Map<String, String> maps = new HashMap<String, String>();
		maps.put("subjectId", "38");
		maps.put("privilege", RolePermission.AppFree.getName());
		// Captures Result<LearnBean> at runtime so the reply is parsed with LearnBean as its
		// payload type.
		Type type = new TypeReference<Result<LearnBean>>() {}.getType();
		return (Result<LearnBean>) UrlUtils.getHttpData("self/inner/getSubjectContents",maps,"get", type);
	}
}
