/*
 * Declares the callbacks a screen implements to receive recently read books, a single opened book,
 * and notice that a history entry was removed.
 */
package cn.garvitix.wanxue.utils;

import cn.garvitix.wanxue.bean.BookInfoBean;

import java.util.List;

import org.geometerplus.fbreader.book.Book;

public interface BookInfoInterface {
     void loadRecentBook(List<BookInfoBean> list);
     void loadBookById(Book book);
     void removeRecentBookById();
     
}
