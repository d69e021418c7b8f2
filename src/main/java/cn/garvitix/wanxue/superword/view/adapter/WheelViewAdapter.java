/*
 * View-based item source for a wheel: supplies item and empty-slot views, is handed a contentView
 * to reuse, and lets observers register for data-set changes.
 */
package cn.garvitix.wanxue.superword.view.adapter;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;


public interface WheelViewAdapter {

    int getItemsCount();

    View getItem(int index,View contentView,ViewGroup parent);
	View getEmptyItem(View contentView, ViewGroup parent);
    void registerDataSetObserver(DataSetObserver observer);

    void unregisterDataSetObserver(DataSetObserver observer);
}
