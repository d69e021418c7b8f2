/*
 * Shows a book's bookmarks in a list grouped under header rows, and deletes one after the user
 * confirms. onAttach takes the host activity as the TocPageListener and rebuilds the book from the
 * intent's "fbreader.book" extra. onCreateView starts a background query, sets up the adapter, and
 * binds myCollection, whose bind callback queries again. The adapter gets its rows from the
 * listener's calcListDatas, and it tags each bookmark row's view with its Bookmark, which the
 * click and long-click handlers read to jump to it or delete it.
 */
package cn.garvitix.wanxue.ycreader.activity.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garvitix.wanxue.R;
import cn.garvitix.wanxue.ycreader.adapter.TocPageListener;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import org.geometerplus.android.fbreader.libraryService.BookCollectionShadow;
import org.geometerplus.fbreader.book.Book;
import org.geometerplus.fbreader.book.Bookmark;
import org.geometerplus.fbreader.book.BookmarkQuery;
import org.geometerplus.fbreader.book.SerializerUtil;
import org.geometerplus.fbreader.fbreader.FBReaderApp;
import org.geometerplus.zlibrary.core.application.ZLApplication;

public class TocBookMarkFragment extends Fragment {

	private BookmarkAdapter mBookmarkAdapter;
	private Book mBook;
	private TocPageListener mPageListener;
	private View mMainView;
	/**
	 * Last loaded bookmarks; written by the background query and, on the main thread, after a
	 * deletion.
	 */
	private List<Bookmark> mBookmarks;
	private FBReaderApp fbreader;
	
	/**
	 * Must be bound before bookmarks can be read from it; bound in onCreateView and unbound in
	 * onDestroy.
	 */
	private final BookCollectionShadow myCollection = new BookCollectionShadow();

	/**
	 * Creates the fragment with the tab index stored under "index" in its arguments.
	 */
	public static TocBookMarkFragment getInstance(int index) {
		TocBookMarkFragment fragment = new TocBookMarkFragment();
		Bundle args = new Bundle();
		args.putInt("index", index);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Exceptions are only printed. If deserialization throws, mBookmarks is already an empty
		// list and mBook stays null, so the query returns that empty list and the empty message
		// shows.
		try {
			mPageListener = (TocPageListener) activity;
			mBookmarks = new ArrayList<Bookmark>();
			mBook = SerializerUtil.deserializeBook(activity.getIntent().getStringExtra("fbreader.book"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		fbreader = (FBReaderApp) ZLApplication.Instance();
		// This query starts before the service is bound. Its onPostExecute is posted to the main
		// thread, so it runs only after this method has set mBookmarkAdapter and mMainView.
		new QueryDataThread().execute();
		
		mMainView = inflater.inflate(R.layout.sun_toc_bookmark_fargment, null);
		ListView mListView = (ListView) mMainView.findViewById(R.id.toc_list);
		
		mBookmarkAdapter = new BookmarkAdapter();
		mListView.setAdapter(mBookmarkAdapter);
		mListView.setOnItemClickListener(new MyOnItemClickListener());
		mListView.setOnItemLongClickListener(new MyOnItemLongClickListener());
		// The host activity must be an Activity as well as the listener. The callback reloads the
		// list once the connection is ready.
		myCollection.bindToService((Activity) mPageListener, new Runnable() {
            public void run() {
            	new QueryDataThread().execute();
            }
        });
		return mMainView;
	}
	
	/**
	 * A null or empty result shows the show_message view; any other result hides it.
	 */
	private void ifShowEmpty(List<Bookmark> result) {
        if (result == null || result.size() == 0) {
            mMainView.findViewById(R.id.show_message).setVisibility(View.VISIBLE);
        } else {
            mMainView.findViewById(R.id.show_message).setVisibility(View.GONE);
        }
    }


	@Override
    public void onDestroy() {
        myCollection.unbind();
        super.onDestroy();
    }
	
	/**
	 * 书签列表的适配器
	 *
	 */
	private class BookmarkAdapter extends BaseAdapter {

		/**
		 * Mixed rows from calcListDatas: String entries are header rows, and every other entry is
		 * a Bookmark.
		 */
		private List<Object> mlistDatas;
		/**
		 * Taken from the listener once, when the adapter is created, and reused by every setData
		 * call.
		 */
		private TreeMap<Integer, String> mTocMap;
		
		public BookmarkAdapter() {
			mTocMap = mPageListener.getTOCMap();
		}

		@Override
		public int getCount() {
			return mlistDatas == null ? 0 : mlistDatas.size();
		}
		
		/**
		 * A null result keeps the previous rows but still notifies the list.
		 */
		public void setData(List<Bookmark> result){
			if(result != null){
				mlistDatas = mPageListener.calcListDatas(result, mTocMap);
			}
			notifyDataSetChanged();
		}

		@Override
		public Object getItem(int position) {
			return mlistDatas.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0; the listeners identify rows by their view tags instead.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View contentView = null;
			if (convertView != null) {
				contentView = convertView;
			} else {
				// Views are reused when offered, so each branch below sets visibility for the
				// fields it uses.
				contentView = LayoutInflater.from(parent.getContext()).inflate(R.layout.wx_reader_toc_mark_item, parent, false);
			}
			TextView textDate = (TextView) contentView.findViewById(R.id.mark_time_item);
			TextView textPageCount = (TextView) contentView.findViewById(R.id.mark_page_count);
			TextView textContent = (TextView) contentView.findViewById(R.id.mark_content);
			TextView textLine = (TextView) contentView.findViewById(R.id.text_line);
			
			Object row = mlistDatas.get(position);
			
			// Header rows get no tag; a reused convertView loses the Bookmark tag of an earlier
			// bookmark row.
			if(row instanceof String){
				textDate.setVisibility(View.GONE);
				textContent.setVisibility(View.GONE);
				textPageCount.setVisibility(View.VISIBLE);
				
				textPageCount.setText(row.toString());
				contentView.setTag(null);
				// Header rows draw the divider line flush left by setting its left margin to 0.
				RelativeLayout.LayoutParams par = (RelativeLayout.LayoutParams)textLine.getLayoutParams();
				par.leftMargin = 0;
			}else{
				Bookmark bookItem = (Bookmark) row;
				
				textContent.setVisibility(View.VISIBLE);
				textDate.setVisibility(View.VISIBLE);
				textPageCount.setVisibility(View.GONE);
				
				// The creation date is turned into display text by the listener's clacTime.
				textDate.setText(mPageListener.clacTime(bookItem.getDate(Bookmark.DateType.Creation)));
				textContent.setText(bookItem.getText()); 
				
				contentView.setTag(bookItem);
			}
			return contentView;
		}
	}

	/**
	 * item点击的监听事件
	 *
	 */
	class MyOnItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Only bookmark rows carry a tag, so clicks on header rows do nothing.
			Object tag = view.getTag();
			if( tag != null) {
				mPageListener.gotoPosition(((Bookmark)tag).ParagraphIndex);
			}
		}
	}

	/**
	 * item长按的监听事件
	 *
	 */
	class MyOnItemLongClickListener implements AdapterView.OnItemLongClickListener {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			System.out.println("onItemClick   === onItemLongClick");
			
			Object tag = view.getTag();
			if( tag != null) {
				final Bookmark bookmark = (Bookmark) tag;
				// The host activity is the dialog's context. Returning true below consumes the
				// long press, so no click fires after it.
				new AlertDialog.Builder((Activity) mPageListener)
				.setTitle("删除该条书签").setMessage("确定吗？")
				.setPositiveButton("是", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// This deletes through FBReaderApp's invisible-bookmark calls, not through
						// myCollection. The list is then reloaded from getInvisibleBookmark with no
						// limit, not from the query in QueryDataThread.
						fbreader.deleteInvisibleBookmark(bookmark);
						mBookmarks = fbreader.getInvisibleBookmark(Integer.MAX_VALUE);
						mBookmarkAdapter.setData(mBookmarks);
						// setData has already notified the list, so this second notification just
						// redraws it again.
						mBookmarkAdapter.notifyDataSetChanged();
					}
				}).setNegativeButton("否", null)
				.show();
			}
			return true;
		}
	}
	
	/**
	 * Loads the book's bookmarks off the main thread and shows them when done.
	 */
	class QueryDataThread extends AsyncTask<String, String, List<Bookmark>>{

		@Override
		protected List<Bookmark> doInBackground(String... params) {
			if(mBook != null) 
				mBookmarks = myCollection.bookmarks(new BookmarkQuery(mBook, false, Integer.MAX_VALUE));
			// If mBook is null, the list already held in mBookmarks is returned unchanged.
			return mBookmarks;
		}

		@Override
		protected void onPostExecute(List<Bookmark> result) {
			// Runs on the main thread, where changing the adapter and views is allowed.
			mBookmarkAdapter.setData(result);
			ifShowEmpty(result);
			super.onPostExecute(result);
		}
	}

}
