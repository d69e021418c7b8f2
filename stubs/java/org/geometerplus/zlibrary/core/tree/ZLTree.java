package org.geometerplus.zlibrary.core.tree;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in of the FBReader engine (no renderer): a tree node with its subtrees in order.
 */
public abstract class ZLTree<T extends ZLTree<T>> {
	public final T Parent;
	public final int Level;
	private final List<T> mySubTrees = new ArrayList<T>();

	protected ZLTree() {
		this(null);
	}

	@SuppressWarnings("unchecked")
	protected ZLTree(T parent) {
		Parent = parent;
		Level = parent == null ? 0 : parent.Level + 1;
		if (parent != null) {
			((ZLTree<T>) parent).mySubTrees.add((T) this);
		}
	}

	/** This node and all its descendants. */
	public final int getSize() {
		// Counted again on every call here, while FBReader keeps each node's size as subtrees are
		// added.
		int size = 1;
		for (T sub : mySubTrees) {
			size += sub.getSize();
		}
		return size;
	}

	public final boolean hasChildren() {
		return !mySubTrees.isEmpty();
	}

	public final List<T> subTrees() {
		return mySubTrees;
	}

	/** The index-th node in pre-order, this node being 0; null past the end. */
	@SuppressWarnings("unchecked")
	public final T getTreeByParagraphNumber(int index) {
		if (index < 0 || index >= getSize()) {
			return null;
		}
		if (index == 0) {
			return (T) this;
		}
		--index;
		for (T sub : mySubTrees) {
			if (index < sub.getSize()) {
				return sub.getTreeByParagraphNumber(index);
			}
			index -= sub.getSize();
		}
		return null;
	}

	/** This node and its descendants down to maxLevel, in pre-order. */
	@SuppressWarnings("unchecked")
	public final List<T> allSubTrees(int maxLevel) {
		List<T> list = new ArrayList<T>();
		list.add((T) this);
		if (Level < maxLevel) {
			for (T sub : mySubTrees) {
				list.addAll(sub.allSubTrees(maxLevel));
			}
		}
		return list;
	}
}
