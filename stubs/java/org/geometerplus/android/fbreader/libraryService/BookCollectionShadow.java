package org.geometerplus.android.fbreader.libraryService;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.geometerplus.fbreader.book.Bookmark;
import org.geometerplus.fbreader.book.BookmarkQuery;
import org.geometerplus.fbreader.book.SerializerUtil;

/**
 * Stand-in of the FBReader engine (no renderer): the book collection, here only its bookmarks. They
 * live in one process-wide store, kept in the app's preferences. An unbound shadow sees no
 * bookmarks and stores none; bindToService binds at once and runs its callback on the main thread.
 */
public class BookCollectionShadow {
	private static final Object ourLock = new Object();
	private volatile Context myContext;

	/**
	 * FBReader binds its library service through Android's bindService and runs the action once
	 * connected; this stub only stores the context.
	 */
	public void bindToService(Context context, Runnable onBindAction) {
		myContext = context.getApplicationContext();
		if (onBindAction != null) {
			new Handler(Looper.getMainLooper()).post(onBindAction);
		}
	}

	public void unbind() {
		myContext = null;
	}

	/**
	 * FBReader keeps bookmarks in the library service's SQLite database, not in a preferences
	 * file.
	 */
	private SharedPreferences store() {
		final Context context = myContext;
		return context == null ? null : context.getSharedPreferences("fbreader_bookmarks", Context.MODE_PRIVATE);
	}

	/** One page of the query's book's bookmarks, oldest first. */
	public List<Bookmark> bookmarks(BookmarkQuery query) {
		final List<Bookmark> all = new ArrayList<Bookmark>();
		final SharedPreferences store = store();
		if (store == null) {
			return all;
		}
		synchronized (ourLock) {
			for (Object value : store.getAll().values()) {
				final Bookmark b = value instanceof String ? SerializerUtil.deserializeBookmark((String) value) : null;
				if (b != null && b.IsVisible == query.Visible && query.Book != null
						&& b.getBookId() == query.Book.getId()) {
					all.add(b);
				}
			}
		}
		Collections.sort(all, new Comparator<Bookmark>() {
			public int compare(Bookmark a, Bookmark b) {
				return Long.compare(a.getId(), b.getId());
			}
		});
		final int from = Math.min(all.size(), query.Page * query.Limit);
		return new ArrayList<Bookmark>(all.subList(from, Math.min(all.size(), from + query.Limit)));
	}

	public void saveBookmark(Bookmark bookmark) {
		final SharedPreferences store = store();
		if (store == null) {
			return;
		}
		synchronized (ourLock) {
			if (bookmark.getId() < 0) {
				final long id = store.getLong("next_id", 1);
				store.edit().putLong("next_id", id + 1).commit();
				bookmark.setId(id);
			}
			store.edit().putString("bm" + bookmark.getId(), SerializerUtil.serialize(bookmark)).commit();
		}
	}

	public void deleteBookmark(Bookmark bookmark) {
		final SharedPreferences store = store();
		if (store != null) {
			synchronized (ourLock) {
				store.edit().remove("bm" + bookmark.getId()).commit();
			}
		}
	}
}
