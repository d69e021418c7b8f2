package cn.garvitix.wanxue.superword.listener;

import cn.garvitix.wanxue.superword.ConstantWords;
import cn.garvitix.wanxue.superword.bean.Word;

public interface SmartListener extends RemenberLinstener{
	public ConstantWords.LearnState currentLearnState();
	/**
	 * Wholoop is passed through as given; its meaning is up to the implementer.
	 */
	public Word getSelectResult(int Wholoop);
	public void SelectResult(Word word);
}
