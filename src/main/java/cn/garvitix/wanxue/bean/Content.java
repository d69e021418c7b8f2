/*
 * Holds one content item as the server returns it, and builds the GET requests that fetch pages of
 * such items. Both fetch methods fill a string map with subject, privilege, operation and page
 * size, then pass it with a fastjson TypeReference so UrlUtils.getHttpData can parse the reply
 * into Result<Content>. The privilege value is read from the shared InfoApp.USER when a user is
 * set, otherwise from AppFree's name. Equality and hashing rest on id alone, so two items with the
 * same id match even when every other field differs.
 */
package cn.garvitix.wanxue.bean;

import cn.garvitix.wanxue.InfoApp;
import cn.garvitix.wanxue.utils.UrlUtils;

import com.alibaba.fastjson.TypeReference;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class Content implements Serializable {

	private static final long serialVersionUID = -824545198589068669L;
	private int id;
	private int parentId;  //用来区别书籍的父类id
	private String type;
	private String name;
	private String remark;
	private String cover;
	private String privilege;
	private String url;
	private String created;
	private String modified;
	private int version;
	private String lastOper;
	private int subjectId;
	private int group_num;//目标阅读人数
	private int imageWidth; // 原图宽度
	private int imageHeight; // 源图高度
	private long sort;
	private long size;
	private boolean hasPrivilege;
	
	private boolean isBook;

	private String percent;
	
	public long getSort() {
		return sort;
	}

	public void setSort(long sort) {
		this.sort = sort;
	}

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public boolean getHasPrivilege() {
		return hasPrivilege;
	}

	public void setHasPrivilege(boolean hasPrivilege) {
		this.hasPrivilege = hasPrivilege;
	}

	public String getPercent() {
		return percent;
	}

	public void setPercent(String percent) {
		this.percent = percent;
	}

	public int getParentId() {
		return parentId;
	}

	public void setParentId(int parentId) {
		this.parentId = parentId;
	}

	public boolean getIsBook() {
		return isBook;
	}

	public void setIsBook(boolean isBook) {
		this.isBook = isBook;
	}


	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getRemark() {
		return remark;
	}
	public void setRemark(String remark) {
		this.remark = remark;
	}
	public String getCover() {
		return cover;
	}
	public void setCover(String cover) {
		this.cover = cover;
	}
	public String getPrivilege() {
		return privilege;
	}
	public void setPrivilege(String privilege) {
		this.privilege = privilege;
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
	public String getModified() {
		return modified;
	}
	public void setModified(String modified) {
		this.modified = modified;
	}
	public int getVersion() {
		return version;
	}
	public void setVersion(int version) {
		this.version = version;
	}
	public String getLastOper() {
		return lastOper;
	}
	public void setLastOper(String lastOper) {
		this.lastOper = lastOper;
	}
	public int getSubjectId() {
		return subjectId;
	}
	public void setSubjectId(int subjectId) {
		this.subjectId = subjectId;
	}
	public int getGroup_num() {
		return group_num;
	}
	public void setGroup_num(int group_num) {
		this.group_num = group_num;
	}
	public int getImageWidth() {
		return imageWidth;
	}
	public void setImageWidth(int imageWidth) {
		this.imageWidth = imageWidth;
	}
	public int getImageHeight() {
		return imageHeight;
	}
	public void setImageHeight(int imageHeight) {
		this.imageHeight = imageHeight;
	}
	@Override
	public int hashCode() {
		// Hash uses only id, in line with equals; for example id 5 gives 36, so items equal by id
		// always land in the same bucket.
		return 31+id;
	}
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Exact class comparison means an instance of a subclass never equals a plain Content,
		// even with the same id.
		if (getClass() != obj.getClass())
			return false;
		Content other = (Content) obj;
		if (id != other.id)
			return false;
		return true;
	}
	/**
	 * 获取内容集合
	 * @param operation 操作
	 * @param type 请求地址
	 * @param sort 排序值，为空或"null"时不传
	 * @param subject 科目id
	 * @param page 每页数量
	 * @throws Exception
	 */
	public static Result<Content> getSimple(String operation,String type,String sort,String subject,String page)throws Exception{
		Map<String, String> maps = simpleParams(operation, sort, subject, page);
		// The anonymous TypeReference subclass keeps the full generic type Result<Content>, which
		// erasure would otherwise drop, so the parser knows what to build for the list elements.
		Type resultType = new TypeReference<Result<Content>>() {}.getType();
		return (Result<Content>) UrlUtils.getHttpData(type, maps, "get", resultType);
	}

	/** The parameters of getSimple, also those of CourseBean.getSimple */
	static Map<String, String> simpleParams(String operation,String sort,String subject,String page){
		Map<String, String> maps = new HashMap<String, String>();
		maps.put("subjectId", subject);
		// With no user set, the request asks with the free tier's privilege name.
		if (InfoApp.USER != null) {
			maps.put("privilege", InfoApp.USER.getProduceVersion());
		} else {
			maps.put("privilege", RolePermission.AppFree.getName());
		}
		maps.put("operation", operation);
		maps.put("pageSize", page);
		// For example sort "3" adds sort=3, while null or the text "null" leaves the key out
		// entirely.
		if (sort!=null&&!"null".equals(sort)) {
			maps.put("sort", sort);
		}
		return maps;
	}
	/**
	 * 获取某个父内容下的子内容集合
	 * @throws Exception
	 */
	public static Result<Content> getChildrenContent(String operation,String id,
			String subject,String parentId,String page)throws Exception {
		// Same keys as simpleParams except sort; parentId is always put, even when null, and id
		// only when it is neither null nor the text "null".
		Map<String, String> maps = new HashMap<String, String>();
		maps.put("subjectId", subject);
		if (InfoApp.USER != null) {
			maps.put("privilege", InfoApp.USER.getProduceVersion());
		} else {
			maps.put("privilege", RolePermission.AppFree.getName());
		}
		maps.put("operation", operation);
		maps.put("pageSize", page);
		maps.put("parentId", parentId);
		if (id!=null&&!"null".equals(id)) {
			maps.put("id", id);
		}
		Type resultType = new TypeReference<Result<Content>>() {}.getType();
		// Unlike getSimple, the endpoint is fixed here rather than passed in by the caller.
		return (Result<Content>) UrlUtils.getHttpData("self/inner/getSubjectContentsSort", maps, "get", resultType);
	}
	
	/**
	 * Maps a content type id to a display name and a cache folder name; BOOK and HTML share the
	 * "books" folder.
	 */
	public enum MyFileType {
		
		BOOK("1","电子书","books"),
		WORD("2","词霸","words"),
		MUSIC("3","音乐","music"),
		HTML("4","html","books"),
		OTHER("5","其他","other");
		
		public final String id;
		public final String name;
		public final String CacheDir;

		MyFileType(String id, String name,String CacheDir) {
			this.id = id;
			this.name = name;
			this.CacheDir=CacheDir;
		}

		/**
		 * Linear scan over all constants; "3" gives MUSIC, while an unknown id such as "9", or
		 * null, falls through to OTHER because id.equals(null) is false.
		 */
		public static MyFileType prase(String type) {
			for (MyFileType mft : values()) {
				if (mft.id.equals(type))
					return mft;
			}
			return OTHER;
		}
		
	}

	@Override
	public String toString() {
		// Only the listed fields are printed; parentId, sort, size, privilege flag, book flag and
		// percent are left out.
		return "LearnSmallBean [id=" + id + ", type=" + type + ", name="
				+ name + ", remark=" + remark + ", cover=" + cover
				+ ", privilege=" + privilege + ", url=" + url + ", created="
				+ created + ", modified=" + modified + ", version=" + version
				+ ", lastOper=" + lastOper + ", subjectId=" + subjectId
				+ ", group_num=" + group_num + ", imageWidth=" + imageWidth
				+ ", imageHeight=" + imageHeight + "]";
	}

}
