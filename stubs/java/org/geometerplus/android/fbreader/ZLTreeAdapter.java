package org.geometerplus.android.fbreader;

import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.geometerplus.zlibrary.core.tree.ZLTree;

/**
 * Stand-in of the FBReader engine (no renderer): a list of a tree's open part. The root is open and
 * not shown; a tap runs the item, which by default opens or closes it.
 */
public abstract class ZLTreeAdapter extends BaseAdapter implements AdapterView.OnItemClickListener,
		View.OnCreateContextMenuListener {
	private final ListView myParent;
	private final ZLTree<?> myTree;
	private final Set<ZLTree<?>> myOpenItems = new HashSet<ZLTree<?>>();
	private final List<ZLTree<?>> myItems = new ArrayList<ZLTree<?>>();

	protected ZLTreeAdapter(ListView parent, ZLTree<?> tree) {
		myParent = parent;
		myTree = tree;
		myOpenItems.add(tree);
		refresh();
		// Only item clicks and context menus are hooked up here. FBReader's own adapter also
		// listens for keys on the list, so the keypad can run or close items.
		parent.setAdapter(this);
		parent.setOnItemClickListener(this);
		parent.setOnCreateContextMenuListener(this);
	}

	private void refresh() {
		myItems.clear();
		addOpen(myTree);
		notifyDataSetChanged();
	}

	private void addOpen(ZLTree<?> tree) {
		if (myOpenItems.contains(tree)) {
			for (ZLTree<?> sub : tree.subTrees()) {
				myItems.add(sub);
				addOpen(sub);
			}
		}
	}

	public final boolean isOpen(ZLTree<?> tree) {
		return myOpenItems.contains(tree);
	}

	public final void expandOrCollapseTree(ZLTree<?> tree) {
		if (!tree.hasChildren()) {
			return;
		}
		if (!myOpenItems.remove(tree)) {
			myOpenItems.add(tree);
		}
		refresh();
	}

	/** Opens the item's parents and scrolls to it. */
	public final void selectItem(ZLTree<?> tree) {
		if (tree == null) {
			return;
		}
		for (ZLTree<?> parent = tree.Parent; parent != null; parent = parent.Parent) {
			myOpenItems.add(parent);
		}
		refresh();
		final int index = myItems.indexOf(tree);
		if (index >= 0) {
			myParent.setSelection(index);
		}
	}

	protected final void setIcon(ImageView imageView, ZLTree<?> tree) {
		// This stub marks a leaf, a closed item and an open item with image levels 0, 1 and 2.
		// FBReader's adapter sets a separate drawable for each of these states.
		imageView.setImageLevel(tree.hasChildren() ? (isOpen(tree) ? 2 : 1) : 0);
	}

	public int getCount() {
		return myItems.size();
	}

	public Object getItem(int position) {
		return myItems.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	protected boolean runTreeItem(ZLTree<?> tree) {
		if (!tree.hasChildren()) {
			return false;
		}
		expandOrCollapseTree(tree);
		return true;
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		runTreeItem(myItems.get(position));
	}
}
