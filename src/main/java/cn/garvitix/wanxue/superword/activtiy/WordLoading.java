/*
 * Toggles a loading overlay in an activity. show and showProgress each look up a layout and make
 * it visible, and dismiss hides whichever layout was looked up last. setprogress has an effect
 * only after showProgress has found the bar.
 */
package cn.garvitix.wanxue.superword.activtiy;

import android.app.Activity;
import android.view.View;
import android.widget.ProgressBar;

import cn.garvitix.wanxue.R;

public class WordLoading {

	private View mProgressbarLayout;
	private ProgressBar mProgressBar;

	public void show(Activity mContext){

		mProgressbarLayout = mContext.findViewById(R.id.loading_bar_layout);

		mProgressbarLayout.setVisibility(View.VISIBLE);
		
	}
	
	public void dismiss(Activity mContext){
		// Must follow show or showProgress, since the layout is null until one of them runs.
		mProgressbarLayout.setVisibility(View.GONE);
	}
	
	public void showProgress(Activity mContext){
		mProgressbarLayout = mContext.findViewById(R.id.loading_progress_bar_layout);
		mProgressBar = (ProgressBar) mProgressbarLayout.findViewById(R.id.progress_bar);
		mProgressbarLayout.setVisibility(View.VISIBLE);
	}

	public void setprogress(Integer integer)
	{
		if(mProgressBar != null){
			mProgressBar.setProgress(integer); 
		}
		
	}

}
