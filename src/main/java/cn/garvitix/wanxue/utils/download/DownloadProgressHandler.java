/*
 * Turns download progress messages into updates on one catalog list ViewHolder, so the row's
 * progress ring, state and messages to the user change on this handler's thread. Only messages
 * whose what matches the DOWNLOADING id are handled; their Bundle carries TYPE, which picks the
 * holder call, and RATE, which feeds the progress.
 */
package cn.garvitix.wanxue.utils.download;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import cn.garvitix.wanxue.activity.fragment.adapter.CatalogAdapter.ViewHolder;
import cn.garvitix.wanxue.utils.StringUtils;

public class DownloadProgressHandler extends Handler {
	public static String TYPE = "type"; 
	public static String RATE = "rate";
	private Context mContext;
	private ViewHolder mViewHolder;

	public DownloadProgressHandler(ViewHolder holder, Context context) {
		mViewHolder = holder;
		mContext = context;
	}

	/**
	 * Messages handled after this call go to the new holder, so one handler can follow a different
	 * row.
	 */
	public void setViewHolder(ViewHolder holder) {
		this.mViewHolder = holder;
	}

	@Override
	public void handleMessage(Message msg) {
		
		if (msg.what == DownLoadingConfig.DOWN_TYPE.DOWNLOADING.id) {
			Bundle b = msg.getData();
			// Both keys must hold Integers; a missing key unboxes null and throws.
			int rate = (Integer) b.get(RATE);
			int type = (Integer) b.get(TYPE);
			switch (DownLoadingConfig.DOWN_TYPE.prase(type)) {
			case START:
				mViewHolder.fileDownLoading(rate);
				break;
			case COMPLETE:
				mViewHolder.fileDownLoadingComplete();
				break;
			case FAILED:
				mViewHolder.fileDownLoadStop();
				StringUtils.showMessage(mContext, "网络链接超时，请稍后再试~！");
				break;
			case SPACE:
				mViewHolder.fileNotExit();
				StringUtils.showMessageShort(mContext, "内存空间不足~！");
				break;
			case DOWNLOADING:
				mViewHolder.roundProgressBar.setProgress(rate);
			default:
				break;
			}
		}

	}
	
	public ViewHolder getViewHolder() {
		return mViewHolder;
	}		
	
}
