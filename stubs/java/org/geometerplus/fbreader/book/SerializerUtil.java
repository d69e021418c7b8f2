package org.geometerplus.fbreader.book;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.Date;

import org.geometerplus.zlibrary.text.view.ZLTextPosition;

/**
 * Stand-in of the FBReader engine (no renderer): books and bookmarks as strings for intents and the
 * bookmark store. Null or unreadable in gives null out.
 */
public class SerializerUtil {
	/**
	 * Writes JSON here, while FBReader's SerializerUtil writes XML, so a string from one cannot be
	 * read by the other.
	 */
	public static String serialize(Book book) {
		final JSONObject o = new JSONObject();
		o.put("id", book.getId());
		o.put("title", book.getTitle());
		o.put("path", book.getPath());
		return o.toJSONString();
	}

	public static Book deserializeBook(String text) {
		final JSONObject o = parse(text);
		return o == null ? null : new Book(o.getLongValue("id"), o.getString("title"), o.getString("path"));
	}

	public static String serialize(Bookmark bookmark) {
		final JSONObject o = new JSONObject();
		o.put("id", bookmark.myId);
		o.put("book", bookmark.BookId);
		o.put("text", bookmark.myText);
		o.put("note", bookmark.getNote());
		o.put("position", new int[] { bookmark.ParagraphIndex, bookmark.ElementIndex, bookmark.CharIndex });
		o.put("created", bookmark.myCreationDate.getTime());
		o.put("modified", bookmark.myModificationDate == null ? null : bookmark.myModificationDate.getTime());
		o.put("visible", bookmark.IsVisible);
		return o.toJSONString();
	}

	public static Bookmark deserializeBookmark(String text) {
		final JSONObject o = parse(text);
		if (o == null) {
			return null;
		}
		final int[] p = o.getObject("position", int[].class);
		final Long modified = o.getLong("modified");
		return new Bookmark(o.getLongValue("id"), o.getLongValue("book"), o.getString("text"), o.getString("note"),
				new ZLTextPosition(p[0], p[1], p[2]), new Date(o.getLongValue("created")),
				modified == null ? null : new Date(modified), o.getBooleanValue("visible"));
	}

	private static JSONObject parse(String text) {
		try {
			return text == null ? null : JSON.parseObject(text);
		} catch (RuntimeException e) {
			return null;
		}
	}
}
