/*
 * Lists a book's notes grouped under header rows and deletes one after the user confirms. Loading
 * and deleting both go through QueryDataThread. With no argument it pages every bookmark of the
 * book from the bound collection into the shared list. With a bookmark it deletes it from the
 * collection and removes the list entry with the same id. Each run ends by passing the list to the
 * adapter, whose rows come from the listener's calcListDatas. The collection is bound in
 * onCreateView, where the bind callback runs the first load, and it is unbound in onDestroy.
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
import cn.garvitix.wanxue.utils.PointUtils;
import cn.garvitix.wanxue.ycreader.adapter.TocPageListener;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import org.geometerplus.android.fbreader.libraryService.BookCollectionShadow;
import org.geometerplus.fbreader.book.Book;
import org.geometerplus.fbreader.book.Bookmark;
import org.geometerplus.fbreader.book.BookmarkQuery;
import org.geometerplus.fbreader.book.SerializerUtil;

public class TocNoteFragment extends Fragment {

	private BookmarkAdapter mBookmarkAdapter;
	private TocPageListener mPageListener;
	private View mMainView;
	/**
	 * Shared between queries and deletions. A load clears it first, deletions prune it.
	 */
	private List<Bookmark> bookmarks;
	/**
	 * Rebuilt from the intent's "fbreader.book" extra; when it is null, loading adds nothing.
	 */
	private Book mBook;

	/**
	 * Every query and deletion goes through this; it is bound before each use and unbound in
	 * onDestroy.
	 */
	private final BookCollectionShadow myCollection = new BookCollectionShadow();

	public static TocNoteFragment getInstance(int index) {
		TocNoteFragment fragment = new TocNoteFragment();
		Bundle args = new Bundle();
		args.putInt("index", index);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			mPageListener = (TocPageListener) activity;
			// The list is created before deserialization, so it exists even if deserialization
			// throws.
			bookmarks = new ArrayList<Bookmark>();
			mBook = SerializerUtil.deserializeBook(activity.getIntent().getStringExtra("fbreader.book"));
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mMainView = inflater.inflate(R.layout.sun_toc_note_fargment, null);
		ListView mListView = (ListView) mMainView.findViewById(R.id.toc_list);
		mBookmarkAdapter = new BookmarkAdapter();
		mListView.setAdapter(mBookmarkAdapter);
		mListView.setOnItemClickListener(new MyOnItemClickListener());
		mListView.setOnItemLongClickListener(new MyOnItemLongClickListener());
		// The first load waits for the bind callback, so it runs against a connected collection.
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
		 * Mixed rows from calcListDatas: String entries are headers, and every other entry is a
		 * Bookmark.
		 */
		List<Object> mListDatas;
		/**
		 * Runs when the adapter is built, so onAttach must already have set mPageListener.
		 */
		TreeMap<Integer, String> mTocMap = mPageListener.getTOCMap();

		public BookmarkAdapter() {
		}

		@Override
		public int getCount() {
			return mListDatas != null ? mListDatas.size() : 0;
		}

		/**
		 * Unlike a null check, this always rebuilds the rows from whatever result it receives.
		 */
		public void setData(List<Bookmark> result) {
			mListDatas = mPageListener.calcListDatas(result, mTocMap);
			notifyDataSetChanged();
		}

		@Override
		public Object getItem(int position) {
			return mListDatas.get(position);
		}

		@Override
		public long getItemId(int position) {
			// All rows report id 0; the listeners use view tags instead.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View contentView = null;
			if (convertView != null) {
				contentView = convertView;
			} else {
				contentView = LayoutInflater.from(parent.getContext()).inflate(R.layout.wx_reader_toc_mark_item, parent, false);
			}
			TextView textDate = (TextView) contentView.findViewById(R.id.mark_time_item);
			TextView textPageCount = (TextView) contentView.findViewById(R.id.mark_page_count);
			TextView textContent = (TextView) contentView.findViewById(R.id.mark_content);
			TextView textNote = (TextView) contentView.findViewById(R.id.mark_note_content);
			TextView textLine = (TextView) contentView.findViewById(R.id.text_line);

			Object row = mListDatas.get(position);

			// Header rows hide the date, content and note, and get a null tag so clicks ignore
			// them.
			if (row instanceof String) {

				textDate.setVisibility(View.GONE);
				textContent.setVisibility(View.GONE);
				textNote.setVisibility(View.GONE);
				textPageCount.setVisibility(View.VISIBLE);

				textPageCount.setText(row.toString());
				contentView.setTag(null);
				RelativeLayout.LayoutParams par = (RelativeLayout.LayoutParams) textLine.getLayoutParams();
				par.leftMargin = 0;
			} else {
				Bookmark bookItem = (Bookmark) row;

				textContent.setVisibility(View.VISIBLE);
				textDate.setVisibility(View.VISIBLE);
				textPageCount.setVisibility(View.GONE);

				textDate.setText(mPageListener.clacTime(bookItem.getDate(Bookmark.DateType.Creation)));
				// Notes whose text ends with PointUtils.suffix get no note line; any other note is
				// shown after the "备注：" label.
				if (bookItem.getNote().endsWith(PointUtils.suffix)) {
					textNote.setVisibility(View.GONE);
				} else {
					textNote.setVisibility(View.VISIBLE);
					textNote.setText("备注：" + bookItem.getNote());
				}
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
			// A tag is present only on note rows; it holds the Bookmark that was drawn there.
			Object tag = view.getTag();
			if (tag != null) {
				mPageListener.gotoPosition(((Bookmark) tag).ParagraphIndex);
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
			Object tag = view.getTag();
			if (tag != null) {
				final Bookmark bookmark = (Bookmark) tag;
				new AlertDialog.Builder((Activity) mPageListener)
						.setTitle("删除该条笔记").setMessage("确定吗？")
						.setPositiveButton("是", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The delete runs in the bind callback, with the bookmark passed as the
						// task parameter.
						myCollection.bindToService((Activity) mPageListener, new Runnable() {
							public void run() {
								new QueryDataThread().execute(bookmark);
							}
						});
					}
				}).setNegativeButton("否", null)
						.show();
			}
			// Returning true consumes the long press, so no click fires after it.
			return true;
		}
	}

	class QueryDataThread extends AsyncTask<Bookmark, String, List<Bookmark>> {

		@Override
		protected List<Bookmark> doInBackground(Bookmark... params) {
			// A parameter means a delete; no parameter means a full reload.
			if (params != null && params.length > 0) {
				Bookmark bookmark = params[0];
				myCollection.deleteBookmark(bookmark);
				if (bookmark != null) {
					// Removes only the first entry with a matching id, then stops at once so the
					// loop never goes on after the list has changed.
					for (Bookmark it : bookmarks) {
						if (bookmark.getId() == it.getId()) {
							bookmarks.remove(it);
							break;
						}
					}
				}
			} else {
				if (mBook != null) {
					// Asks for pages of 20. For example, 45 notes come back as 20, 20 and 5, then
					// an empty page ends the loop after four calls.
					BookmarkQuery query = new BookmarkQuery(mBook, 20);
					// Pages through results 20 at a time until an empty page comes back.
					bookmarks.clear();
					while (true) {
						List<Bookmark> thisBookBookmarks = myCollection.bookmarks(query);
						if (thisBookBookmarks.isEmpty()) {
							break;
						}
						bookmarks.addAll(thisBookBookmarks);
						query = query.next();
					}
				}
			}

			// This returns the same list the field holds, so the adapter gets the shared list
			// itself.
			return bookmarks;
		}

		@Override
		protected void onPostExecute(List<Bookmark> result) {
			// Runs on the main thread after either path, so the list and the empty message always
			// match the latest state.
			mBookmarkAdapter.setData(result);
			ifShowEmpty(result);
		}
	}
}
