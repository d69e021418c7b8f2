/*
 * Feeds a WheelView from a fixed array. Each row is an inflated layout whose text view shows the
 * element's toString, and positions outside the array get the same layout with empty text. Rows
 * the wheel passes back are reused, and only their text changes.
 */
package cn.garvitix.wanxue.superword.view.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Wheel adapter over an array: each item is the layout set by setItemResource, whose text view
 * (setItemTextResource) shows items[i].toString().
 */
public class ArrayWheelAdapter<T> implements WheelViewAdapter {

	private final Context mContext;
	private final T[] mItems;
	private int mItemResource;
	private int mItemTextResource;
	private final List<DataSetObserver> mObservers = new ArrayList<DataSetObserver>();

	public ArrayWheelAdapter(Context context, T[] items) {
		mContext = context;
		mItems = items;
	}

	/**
	 * Must be set before the wheel first draws, since rows are inflated from this layout id.
	 */
	public void setItemResource(int itemResource) {
		mItemResource = itemResource;
	}

	/**
	 * 0 means the layout's root is itself the TextView.
	 */
	public void setItemTextResource(int itemTextResource) {
		mItemTextResource = itemTextResource;
	}

	@Override
	public int getItemsCount() {
		return mItems.length;
	}

	@Override
	public View getItem(int index, View convertView, ViewGroup parent) {
		// Out-of-range indexes give null; WheelView asks getEmptyItem for those positions instead.
		if (index < 0 || index >= mItems.length) {
			return null;
		}
		View view = getView(convertView, parent);
		// Elements must be non-null, since toString is called on each one shown.
		getTextView(view).setText(mItems[index].toString());
		return view;
	}

	@Override
	public View getEmptyItem(View convertView, ViewGroup parent) {
		View view = getView(convertView, parent);
		getTextView(view).setText("");
		return view;
	}

	private View getView(View convertView, ViewGroup parent) {
		// Any view handed back is reused without checking which layout it came from.
		if (convertView != null) {
			return convertView;
		}
		View view = LayoutInflater.from(mContext).inflate(mItemResource, parent, false);
		// WheelView passes no parent and lays each row out over its whole width and row height
		view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		return view;
	}

	private TextView getTextView(View view) {
		return (TextView) (mItemTextResource == 0 ? view : view.findViewById(mItemTextResource));
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		mObservers.add(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		mObservers.remove(observer);
	}
}
