/*
 * Stores and reads each user's per-book reading records through the Cupboard compartment from
 * SQLTools, with rows matched by book id and username. Every method first reassigns the static
 * compartment from SQLTools.getInstance, so callers need no setup call beforehand. Saves and
 * updates stamp last_time with the current time as yyyy-MM-dd HH:mm:ss. That fixed-width,
 * year-first text sorts in time order, which the list query relies on to put the most recently
 * read book first.
 */
package cn.garvitix.wanxue.db;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;

import cn.garvitix.wanxue.bean.BookInfoBean;
import cn.garvitix.wanxue.utils.DateUtils;

import java.util.Date;
import java.util.List;

import nl.qbusict.cupboard.DatabaseCompartment;
import nl.qbusict.cupboard.QueryResultIterable;

/**
 * 
 * @ClassName: BookInfoBeanDB 
 * @Description: 最近阅读记录
 */
public class BookInfoBeanDB {
	/**
	 * Overwritten at the start of every method with whatever SQLTools.getInstance returned, so it
	 * holds no per-call state.
	 */
	public static DatabaseCompartment compartment;


	//保存
	public static void saveBookInfoBean(Activity activity, BookInfoBean mBookInfoBean){
		compartment = SQLTools.getInstance(activity);
		if(mBookInfoBean != null){
			// The stamp comes before the put so this save counts as the latest read; a null bean
			// skips the stamp but is still passed to put.
			mBookInfoBean.setLast_time(DateUtils.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss"));
		}
		compartment.put(mBookInfoBean);
	}
	//保存
	public static void saveBookInfoBean(Context context, BookInfoBean mBookInfoBean){
		compartment = SQLTools.getInstance(context);
		if(mBookInfoBean != null){
			mBookInfoBean.setLast_time(DateUtils.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss"));
		}
		compartment.put(mBookInfoBean);
	}
	/**
	 * 
	 * @Title: getAllListBookInfoBean 
	 * @Description: 获取所有书籍最后阅读记录
	 * @param activity
	 * @param user_name
	 * @return
	 */
	public static List<BookInfoBean> getAllListBookInfoBean(Activity activity, String user_name){
		compartment = SQLTools.getInstance(activity);
		DatabaseCompartment.QueryBuilder<BookInfoBean> builder = compartment.query(BookInfoBean.class);
		List<BookInfoBean> listBookInfoBean = null;
		// When the builder is null the method returns null, not an empty list.
		if(builder != null){
			builder.withSelection("username= ?", user_name);
			// Sorting the timestamp text descending gives newest first, because every field is
			// zero-padded and ordered from year down to second.
			builder.orderBy("last_time desc");
			listBookInfoBean = builder.list();
		}
		return listBookInfoBean;
	}

	/**
	 * 获取多个书籍阅读进度
	 * @param context
	 * @param idList
	 * @param user_name
	 * @return
	 */
	public static List<BookInfoBean> getListHistoryPersent(Context context, List<Integer> idList, String user_name) {
		// A null or empty idList returns null rather than an empty list.
		if(idList!=null&&idList.size()>0) {
			// Joins the ids with commas, e.g. [3, 7, 12] gives 3,7,12, so the selection becomes id
			// in (3,7,12); isfirst keeps a comma off the front.
			StringBuilder ids_str = new StringBuilder(50);
			boolean isfirst = true;
			int tmp_size = idList.size();
			for(int i=0;i<tmp_size;i++) {
				if(!isfirst) {
					ids_str.append(',');
				}
				else
					isfirst = false;
				ids_str.append(idList.get(i));
			}
			compartment = SQLTools.getInstance(context);
			// ids are integers, so the list is placed into the IN clause directly
			DatabaseCompartment.QueryBuilder<BookInfoBean> builder = compartment.query(BookInfoBean.class).withSelection("id in (" + ids_str.toString() + ") and username = ?", user_name);
			return builder.list();
		}else
			return null;
	}

	/**
	 * Deletes the user's records one at a time while iterating the query result. Any exception is
	 * printed and swallowed, so a failure partway can leave some rows deleted. The finally block
	 * closes the iterator in every case.
	 */
	public static void deleteAllListBookInfoBean(Activity activity, String user_name) {
		QueryResultIterable<BookInfoBean> itr = null;
		try{
			compartment = SQLTools.getInstance(activity);
			DatabaseCompartment.QueryBuilder<BookInfoBean> builder = compartment.query(BookInfoBean.class).withSelection("username = ?", user_name);
			itr = builder.query();
			for(BookInfoBean book : itr) {
				boolean deleted = compartment.delete(book);
				System.out.println(deleted);
			}
		}catch ( Exception e) {
			e.printStackTrace();
		}
		finally{
			if (itr != null) {
				itr.close();
			}
		}
	}
	/**
	 * 通过id删除某书籍的最后阅读记录
	 * @param activity
	 * @param id 书籍ID
	 * @param user_name 用户名
	 */
	public static void deleteBookInfoBean(Activity activity, long id, String user_name) {
		compartment = SQLTools.getInstance(activity);
		// Selection arguments are strings, so the id is converted first; when no row matches,
		// nothing is deleted.
		compartment.delete(BookInfoBean.class, "id = ? and username = ?", id+"", user_name);
	}
	/**
	 * 通过id更新最后阅读书籍时间
	 * @param activity
	 * @param id 书籍ID
	 * @param user_name 用户名
	 */
	public static void updateBookInfoBean(Activity activity, long id, String user_name) {
		// Only last_time changes, which moves this book to the top of the order in
		// getAllListBookInfoBean.
		compartment = SQLTools.getInstance(activity);
		ContentValues values = new ContentValues();
		values.put("last_time", DateUtils.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss"));
		compartment.update(BookInfoBean.class, values, "id = ? and username = ?", id+"", user_name);
	}

	/**
	 * Writes the bean's percent and a fresh last_time to the row matching its id and username, and
	 * leaves other columns as stored. The getters are called directly, so book must be non-null.
	 */
	public static void updateBookInfoBean(Context context, BookInfoBean book) {
		compartment = SQLTools.getInstance(context);
		ContentValues values = new ContentValues();
		values.put("percent", book.getPercent());
		values.put("last_time", DateUtils.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss"));
		compartment.update(BookInfoBean.class, values, "id = ? and username = ?", book.getId()+"", book.getUsername());
	}

	/**
	 * 获取某书籍的最后阅读记录
	 * @param context
	 * @param id
	 * @param user_name
	 * @return
	 */
	public static BookInfoBean getBookInfoBean(Context context, long id, String user_name){
		compartment = SQLTools.getInstance(context);
		// get returns the first matching row, or null when none matches.
		return compartment.query(BookInfoBean.class).
				withSelection("id = ? and username = ?", id+"", user_name).get();
	}

	/**
	 * 获取某书籍的最后阅读记录
	 * @param activity
	 * @param id
	 * @param user_name
	 * @return
	 */
	public static BookInfoBean getBookInfoBean(Activity activity, int id, String user_name){
		// Overload taking an int id; it runs the same query as the long version.
		compartment = SQLTools.getInstance(activity);
		return compartment.query(BookInfoBean.class).
				withSelection("id = ? and username = ?", id+"", user_name).get();
	}
}
