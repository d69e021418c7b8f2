/*
 * Shows the book's table of contents as a tree list, colours the current chapter, and opens the
 * text at a chapter when an item is run. onCreateView gets the TOC root and FBReaderApp from the
 * host activity, which acts as the TocPageListener. It builds TOCAdapter over the list view, calls
 * expandOrCollapseTree on each subtree with text, and selects the current TOC element. TOCAdapter
 * gives items with children a two-entry context menu, which onContextItemSelected handles. Running
 * an item finishes the host activity and asks the listener to go to the item's paragraph.
 */
package cn.garvitix.wanxue.ycreader.activity.fragment;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.garvitix.wanxue.R;
import cn.garvitix.wanxue.ycreader.adapter.TocPageListener;

import org.geometerplus.android.fbreader.ZLTreeAdapter;
import org.geometerplus.fbreader.bookmodel.TOCTree;
import org.geometerplus.fbreader.fbreader.FBReaderApp;
import org.geometerplus.zlibrary.core.resources.ZLResource;
import org.geometerplus.zlibrary.core.tree.ZLTree;

public class TocCatalogFragment extends Fragment {
	private ListView lv;
	private int mPageIndex;
	private TocPageListener mPageListener;
	
	/**
	 * The current TOC element, matched by reference in getView to colour its row.
	 */
	private ZLTree<?> mySelectedItem;
	private TOCAdapter myAdapter;
	
	/**
	 * Menu item ids added in onCreateContextMenu and matched in onContextItemSelected.
	 */
	private static final int PROCESS_TREE_ITEM_ID = 0;
	private static final int READ_BOOK_ITEM_ID = 1;

	public static TocCatalogFragment getInstance(int index) {
		TocCatalogFragment fragment = new TocCatalogFragment();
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
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.sun_toc_catalog_fargment, null);
		// lv must be set before TOCAdapter is built, because its constructor passes lv to the
		// superclass.
		lv = (ListView) view.findViewById(R.id.toc_list);
		
		TOCTree root = mPageListener.getTOCTree();
		FBReaderApp fbReaderApp = mPageListener.getFBReaderApp();
		
		myAdapter = new TOCAdapter(root);
		// allSubTrees(Integer.MAX_VALUE) goes to any depth; subtrees with null text are left as
		// they are.
		for (TOCTree subtree : root.allSubTrees(Integer.MAX_VALUE)) {
			if (subtree.getText() != null) {
				myAdapter.expandOrCollapseTree(subtree);
			}
		}
		
		fbReaderApp.BookTextView.getStartCursor();
		
		// An empty root shows the show_message view instead of a blank list.
		if (root.getSize() == 0) {
			view.findViewById(R.id.show_message).setVisibility(View.VISIBLE);
		} else {
			view.findViewById(R.id.show_message).setVisibility(View.GONE);
		}

		final TOCTree treeToSelect = fbReaderApp.getCurrentTOCElement();
		myAdapter.selectItem(treeToSelect);
		mySelectedItem = treeToSelect;
		return view;
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// The menu info gives the row position, which the adapter maps back to its TOCTree.
		final int position = ((AdapterView.AdapterContextMenuInfo)item.getMenuInfo()).position;
		final TOCTree tree = (TOCTree)myAdapter.getItem(position);
		switch (item.getItemId()) {
			case PROCESS_TREE_ITEM_ID:
				myAdapter.runTreeItem(tree);
				return true;
			case READ_BOOK_ITEM_ID:
				myAdapter.openBookText(tree);
				return true;
		}
		// Ids other than the two above go to the default handling.
		return super.onContextItemSelected(item);
	}
	
	/**
	 * 目录列表的适配器
	 *
	 */
	private final class TOCAdapter extends ZLTreeAdapter {
		TOCAdapter(TOCTree root) {
			super(lv, root);
		}

		@Override
		public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
			final TOCTree tree = (TOCTree)getItem(info.position);
			if (tree.hasChildren()) {
				menu.setHeaderTitle(tree.getText());
				final ZLResource resource = ZLResource.resource("tocView");
				menu.add(0, PROCESS_TREE_ITEM_ID, 0, resource.getResource(isOpen(tree) ? "collapseTree" : "expandTree").getValue());
				menu.add(0, READ_BOOK_ITEM_ID, 0, resource.getResource("readText").getValue());
			}
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View contentView = null;
			if (convertView != null) {
				contentView = convertView;
			} else {
				contentView = LayoutInflater.from(parent.getContext()).inflate(R.layout.sun_toc_tree_item, parent, false);
			}
			final TOCTree tree = (TOCTree)getItem(position);
			final ImageView iconView = (ImageView)contentView.findViewById(R.id.toc_tree_item_icon);
			setIcon(iconView, tree);
			// The icon is set and then hidden; INVISIBLE still keeps its space in the layout.
			iconView.setVisibility(View.INVISIBLE);
			final TextView textView = (TextView)contentView.findViewById(R.id.toc_tree_item_text);
			textView.setText(tree.getText());
			
			// Compared by reference: only the exact selected node is drawn red, and all others are
			// black.
			textView.setTextColor(tree == mySelectedItem 
					? getResources().getColor(R.color.red_1)
					: Color.BLACK);
			return contentView;
		}
		
		/**
		 * Items without a reference do nothing. Otherwise the host activity is finished, then the
		 * listener moves to the paragraph.
		 */
		void openBookText(TOCTree tree) {
			final TOCTree.Reference reference = tree.getReference();
			if (reference != null) {
				((Activity)mPageListener).finish();
				mPageListener.gotoPosition(reference.ParagraphIndex);
			}
		}
		
		@Override
		protected boolean runTreeItem(ZLTree<?> tree) {
			openBookText((TOCTree)tree);
			return true;
		}

	}


}
