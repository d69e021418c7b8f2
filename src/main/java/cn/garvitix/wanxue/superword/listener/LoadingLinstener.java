/*
 * Callback base class with empty default methods, so a subclass overrides only the end-of-loading
 * hook it needs.
 */
package cn.garvitix.wanxue.superword.listener;

import cn.garvitix.wanxue.superword.activtiy.WordsNaturalControl;
import cn.garvitix.wanxue.superword.bean.Word;

import java.util.List;

public abstract class LoadingLinstener {

	/**
	 * 加载结束时触发
	 */
	public void loadingEnd(WordsNaturalControl.NatrueBooks book) {

	}
	public void loadingEnd2(List<Word> words){}

}
