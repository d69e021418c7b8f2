/*
 * Gives indexed access to a word list and its size.
 */
package cn.garvitix.wanxue.superword.listener;

import cn.garvitix.wanxue.superword.bean.Word;

public interface RemenberLinstener {
	int getWordSize();
	/**
	 * index is below getWordSize().
	 */
	Word getWord(int index);
}
