package cn.garvitix.wanxue.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * Placeholder so that the download classes the word trainer needs (DownLoadFile ... CatalogAdapter)
 * compile in the superword branch; the course-list part's RoundProgressBar replaces it.
 */
public class RoundProgressBar extends ProgressBar {
	public RoundProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
