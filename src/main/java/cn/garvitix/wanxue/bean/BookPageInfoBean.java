/*
 * Stored page count of one book for one user at one font size. The four-argument constructor fills
 * that key and leaves pageCount at 0 and time null.
 */
package cn.garvitix.wanxue.bean;

import java.io.Serializable;

/**
 * 单本电子书按照字体排版的结果 (BookPageInfoBeanDB).
 */
public class BookPageInfoBean implements Serializable {
	private static final long serialVersionUID = 1L;

	private Long _id;
	/** 书籍ID */
	private long id;
	private String username;
	private String title;
	private int fontSize;
	private int pageCount;
	/** yyyy-MM-dd HH:mm:ss */
	private String time;

	public BookPageInfoBean() {
	}

	public BookPageInfoBean(long id, String username, String title, int fontSize) {
		this.id = id;
		this.username = username;
		this.title = title;
		this.fontSize = fontSize;
	}

	public int getFontSize() {
		return fontSize;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
