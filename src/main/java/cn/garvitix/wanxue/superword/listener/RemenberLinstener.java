package cn.garvitix.wanxue.superword.listener;

import cn.garvitix.wanxue.superword.bean.Word;

public interface RemenberLinstener {
	int getWordSize();
	/**
	 * who is an index below getWordSize().
	 */
	Word getWord(int who);
}
