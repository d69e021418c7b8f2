/*
 * Keeps per-user pagination results for a book: the page count a font size produced, with the time
 * it was recorded. The save and update methods stamp the time column. The getter reads the rows
 * back and picks the newest one, either for a single font size or, when fontsize is 0, across all
 * sizes.
 */
package cn.garvitix.wanxue.db;

import android.content.ContentValues;
import android.content.Context;

import cn.garvitix.wanxue.bean.BookPageInfoBean;
import cn.garvitix.wanxue.utils.DateUtils;

import java.util.Date;
import java.util.List;

import nl.qbusict.cupboard.DatabaseCompartment;

/**
 * 
 * @ClassName: BookPageInfoBeanDB 
 * @Description: 单本电子书按照字体排版的结果
 */
public class BookPageInfoBeanDB {
	/**
	 * Reassigned from SQLTools at the start of every method.
	 */
	public static DatabaseCompartment compartment;


	public static void saveBookPageInfoBeanDB(Context context, BookPageInfoBean mBookPageInfoBean){
		compartment = SQLTools.getInstance(context);
		// A null bean is ignored entirely; no stamp is made and nothing is written.
		if(mBookPageInfoBean != null){
			mBookPageInfoBean.setTime(DateUtils.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss"));
			compartment.put(mBookPageInfoBean);
		}
	}

	//更新书籍的排版结果
	public static void updateBookPageInfoBean(Context context, long id,String user_name, float fontSize, int pageSize){
		compartment = SQLTools.getInstance(context);
		ContentValues values = new ContentValues();
		// pageSize goes into the pageCount column. The selection matches every row with this id
		// and username, whatever font size each row was saved with.
		values.put("fontSize", fontSize);
		values.put("pageCount", pageSize);
		values.put("time", DateUtils.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss"));
		compartment.update(BookPageInfoBean.class, values, "id = ? and username = ?", id+"", user_name);
	}

	/**
	 * 
	 * @Title: getBookPageInfoBeanDB 
	 * @Description: 获取单本电子书按照指定字体排版的结果
	 * @param context
	 * @param id
	 * @param user_name
	 * @param fontsize 为0时取最近一次的排版结果
	 * @return
	 */
	public static BookPageInfoBean getBookPageInfoBeanDB(Context context, long id, String user_name, int fontsize){
		compartment = SQLTools.getInstance(context);
		DatabaseCompartment.QueryBuilder<BookPageInfoBean> bookpageinfo = compartment.query(BookPageInfoBean.class);
		if(bookpageinfo != null){
			// Zero means any font size, so the newest row for the book is returned.
			if (fontsize == 0) {
				bookpageinfo.withSelection("id = ? and username = ?", id+"", user_name);
				bookpageinfo.orderBy("time desc");
				List<BookPageInfoBean> tempList = bookpageinfo.list();
				if (tempList != null && tempList.size() != 0) {
					return tempList.get(0);
				}
			}else{
				// Matches only rows laid out at this size; if several match, ordering by time desc
				// and taking element 0 returns the latest.
				bookpageinfo.withSelection("id = ? and username = ? and fontSize = ?", id+"", user_name, fontsize+"");
				bookpageinfo.orderBy("time desc");
				List<BookPageInfoBean> tempList = bookpageinfo.list();
				if (tempList != null && tempList.size() != 0) {
					return tempList.get(0);
				}
			}
		}
		// Reached when no row matches or the builder is null.
		return null;
	}

}
