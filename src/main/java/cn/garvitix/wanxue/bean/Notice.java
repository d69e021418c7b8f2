/*
 * Announcement item, plus two static calls to the notice endpoints. getNotices pages through
 * announcements, sending id and regionID only when they are not null, and always sending operation
 * and pageSize. getNewNotices asks for a count of newer notices for a region and turns it into a
 * short badge string. select starts as false on every new instance and is kept only on the object,
 * with no request using it. toString prints id, name, url and created but not select.
 */
package cn.garvitix.wanxue.bean;

import cn.garvitix.wanxue.utils.UrlUtils;

import com.alibaba.fastjson.TypeReference;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

/**
 * 公告model
 */
public class Notice implements Serializable {

	private static final long serialVersionUID = 5664260725577929945L;

	private String id;

	private String name;

	private String url;

	private String created;
	
	//斑点
	private Boolean select = false;

	public Boolean getSelect() {
		return select;
	}

	public void setSelect(Boolean select) {
		this.select = select;
	}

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

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getCreated() {
		return created;
	}

	public void setCreated(String created) {
		this.created = created;
	}

	/**
	 * 
	 * 方法说明：获取公告信息
	 */
	public static Result<Notice> getNotices(String operation,String id,String pageSize,String regionID)throws Exception {
		Map<String, String> maps = new HashMap<String, String>();
		if (id!=null) {
			maps.put("id", id);
		}
		if (regionID!=null) {
			maps.put("regionID", regionID);
		}
		maps.put("operation", operation);
		maps.put("pageSize", pageSize);
		
		Type type = new TypeReference<Result<Notice>>() {}.getType();
		return (Result<Notice>) UrlUtils.getHttpData("notice/inner/getNotice",maps,"get", type);
	}
	/**
	 * 
	 * 方法说明：刷新公告信息
	 */
	public static String getNewNotices(String regionID,String id) throws Exception {
		Map<String, String> maps = new HashMap<String, String>();
		if (id!=null) {
			maps.put("id", id);
		}
		if (regionID!=null) {
			maps.put("regionID", regionID);
		}
		
		Type type = new TypeReference<Result<Integer>>() {}.getType();
		Result<Integer> result = (Result<Integer>) UrlUtils.getHttpData("notice/inner/getNextCount",maps,"get", type);
		Integer change = result.getInfo();
		// Caps the badge text at two digits: a count of 150 returns "99+", a count of 7 returns
		// "7", and 99 itself returns "99".
		return (change>99)? 99+"+":change+"";
	}

	@Override
	public String toString() {
		return "Notice [id=" + id + ", name=" + name + ", url=" + url
				+ ", created=" + created + "]";
	}

	
	
	
}
