package cn.garvitix.wanxue.superword.listener;

import cn.garvitix.wanxue.superword.ConstantWords;
import cn.garvitix.wanxue.superword.bean.Word;

public interface SmartListener extends RemenberLinstener{
	public ConstantWords.LearnState currentLearnState();
	/**
	 * index is a word's place in the current step, as in getWord.
	 */
	public Word getSelectResult(int index);
	public void SelectResult(Word word);
}
