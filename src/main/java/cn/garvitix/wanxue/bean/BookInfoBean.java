/*
 * Recent-reading record stored by cupboard, one row per book and user. It holds what the history
 * shows (title, cover, progress, last read time) and where to reopen the book (path, type).
 */
package cn.garvitix.wanxue.bean;

import java.io.Serializable;

/**
 * 最近阅读记录: one row per book and user (BookInfoBeanDB).
 */
public class BookInfoBean implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * cupboard's row key, assigned when the row is stored. It differs from id, the book's ID,
	 * which repeats across users.
	 */
	private Long _id;
	/** 书籍ID */
	private long id;
	private String username;
	private String title;
	/** the local file or index.htm */
	private String path;
	/** 封面 URL */
	private String cover;
	/** "html" for an HTML package */
	private String type;
	/** 阅读进度, e.g. "35%" */
	private String percent;
	/** yyyy-MM-dd HH:mm:ss */
	private String last_time;
	private String desc;

	public BookInfoBean() {
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getCover() {
		return cover;
	}

	public void setCover(String cover) {
		this.cover = cover;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getPercent() {
		return percent;
	}

	public void setPercent(String percent) {
		this.percent = percent;
	}

	public String getLast_time() {
		return last_time;
	}

	public void setLast_time(String last_time) {
		this.last_time = last_time;
	}

	public String getDesc() {
		return desc;
	}

	/**
	 * Shows id, username, title, type, percent and last_time, and leaves out _id, path, cover and
	 * desc.
	 */
	@Override
	public String toString() {
		return "BookInfoBean [id=" + id + ", username=" + username + ", title=" + title + ", type=" + type
				+ ", percent=" + percent + ", last_time=" + last_time + "]";
	}
}
