/*
 * Callback base with two empty hooks: subclasses override loadingEnd for a loaded book, or
 * loadingEnd2 for a loaded word list.
 */
package cn.garvitix.wanxue.superword;

import cn.garvitix.wanxue.superword.activtiy.WordsNaturalControl;
import cn.garvitix.wanxue.superword.bean.Word;

import java.util.List;

public abstract class LoadingLinstener {
	public void loadingEnd(WordsNaturalControl.NatrueBooks book) {
	};

	public void loadingEnd2(List<Word> words) {
	};

}
