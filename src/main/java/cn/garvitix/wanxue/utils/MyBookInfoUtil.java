/*
 * Wraps BookInfoBeanDB reading-history queries and FBReader book opening behind one stored
 * Context. loadRecentBooks and removeRecentBookById cast that context to Activity, so they throw
 * ClassCastException if it is any other kind of Context. Lookups are keyed by book id and
 * username, keeping each user's history separate.
 */
package cn.garvitix.wanxue.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import cn.garvitix.wanxue.bean.BookInfoBean;
import cn.garvitix.wanxue.db.BookInfoBeanDB;

import java.util.ArrayList;
import java.util.List;

import org.geometerplus.android.fbreader.FBReader;

public class MyBookInfoUtil {
	private Context mContext;

	public MyBookInfoUtil(Context context) {
		mContext = context;
	}

	public List<BookInfoBean> loadRecentBooks(String username) {
		return BookInfoBeanDB
				.getAllListBookInfoBean((Activity) mContext, username);
	}

	public void openBook(BookInfoBean bib, Handler handler, int pindex) {
		FBReader.openBookActivity(mContext, bib.getPath(), bib, handler, pindex);
	}

	public BookInfoBean loadBookById(long bookId, String username) {
		return BookInfoBeanDB.getBookInfoBean(mContext,
				bookId, username);
	}
	
	public String getBookPercentById(long bookId, String username) {
		BookInfoBean bookInfoBean = BookInfoBeanDB.getBookInfoBean(mContext,
				bookId, username);
		// Yields null both when no record exists and when the record holds a null percent.
		return bookInfoBean != null ? bookInfoBean.getPercent() : null;
	}

	public List<String> getBookPercentByIds(List<Integer> book_ids,
			String username) {
		List<BookInfoBean> listBookInfoBean = BookInfoBeanDB
				.getListHistoryPersent(mContext, book_ids, username);
		List<String> listPercent = new ArrayList<String>();
		// A null result from the database gives an empty list rather than null. Percentages follow
		// the order of the returned records, not necessarily the order of book_ids.
		if (listBookInfoBean != null) {
			for (BookInfoBean bookInfoBean : listBookInfoBean) {
				String percent = bookInfoBean.getPercent();
				listPercent.add(percent);
			}
			return listPercent;
		}
		return listPercent;
	}

	/**
	 * 删除某本书的历史记录
	 * 
	 * @param bookId
	 * @param type
	 * @param infoInterface
	 */
	public void removeRecentBookById(long bookId, String type,
			BookInfoInterface infoInterface, String username) {
		// A null type skips both the delete and the callback, so the caller is not notified.
		if (type != null) {
			BookInfoBeanDB.deleteBookInfoBean((Activity) mContext, bookId,
					username);
			infoInterface.removeRecentBookById();
		}
	}

}
