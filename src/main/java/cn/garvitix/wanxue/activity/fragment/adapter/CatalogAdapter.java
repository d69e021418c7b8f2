/*
 * Lists Content entries in rows that show a cover, name, remark, an optional reading percent and a
 * download-state overlay. getView reuses rows through ViewHolder. downloadingHandle links each
 * row, by url, to the handler registry in DownLoadTools, so a DownloadProgressHandler can redraw
 * that row during a download. It then picks one ViewHolder state method from whether the file
 * exists and its download state.
 */
package cn.garvitix.wanxue.activity.fragment.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.garvitix.wanxue.FBReaderApplication;
import cn.garvitix.wanxue.R;
import cn.garvitix.wanxue.bean.Content;
import cn.garvitix.wanxue.utils.download.DownLoadFile;
import cn.garvitix.wanxue.utils.download.DownLoadTools;
import cn.garvitix.wanxue.utils.download.DownloadProgressHandler;
import cn.garvitix.wanxue.view.RoundProgressBar;

import java.util.List;

public class CatalogAdapter extends BaseAdapter {

	/**
	 * Null until setData is called; getCount reports zero rows while it is null.
	 */
	private List<Content> mList;
	private Context mContext;
	private LayoutInflater mInflater;

	public CatalogAdapter(Context context) {
		this.mContext = context;
		this.mInflater = LayoutInflater.from(context);
	}

	/**
	 * Keeps the caller's list itself, so later changes to it show only after another
	 * notifyDataSetChanged.
	 */
	public void setData(List<Content> list) {
		this.mList = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return null == mList ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so ids change when setData replaces or reorders the list.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Inflates a row and caches its child views in a ViewHolder tag only on first use;
		// recycled rows read that holder back.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.commom_list_item, null);
			holder.bookReaderPercent = convertView.findViewById(R.id.commom_list_bottom);
			holder.imageView = (ImageView) convertView.findViewById(R.id.person_iv_book_head);
			holder.tvTitle = (TextView) convertView.findViewById(R.id.person_tv_book_name);
			holder.tvContent = (TextView) convertView.findViewById(R.id.person_tv_book_content);
			holder.roundProgressBar = (RoundProgressBar) convertView.findViewById(R.id.person_progressbar_book);
			holder.progressBg = convertView.findViewById(R.id.person_view_book_progress);
			holder.personTvBookPercent = (TextView) convertView.findViewById(R.id.person_tv_book_percent);
			holder.stopImage = (ImageView)convertView.findViewById(R.id.stop_img);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Content content = mList.get(position);
		setBookReaderPercent(holder, content);

		// The download state is drawn before the non-book check, so for entries that are not
		// books, hiding the progress background overrides whatever downloadingHandle showed.
		downloadingHandle(content, holder);
		if(!content.getIsBook()){
			holder.progressBg.setVisibility(View.GONE);
		}
		FBReaderApplication.imageLoader.displayImage(content.getCover(),holder.imageView);
		holder.tvTitle.setText(content.getName());
		holder.tvContent.setText(content.getRemark());
		return convertView;

	}

	/**
	 * INVISIBLE rather than GONE keeps the percent area's space, so rows without a percent keep
	 * the same layout.
	 */
	private void setBookReaderPercent(ViewHolder holder, Content content) {
		String percent = content.getPercent();
		if (percent == null) {
			holder.bookReaderPercent.setVisibility(View.INVISIBLE);
		} else {
			holder.personTvBookPercent.setText(percent);
			holder.bookReaderPercent.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Example: a row that showed url A is recycled for url B while A downloads. A's handler bound
	 * to this holder is swapped for a plain Handler, holder.url becomes B, and if B is registered
	 * its handler becomes a new DownloadProgressHandler drawing on this holder.
	 */
	private void downloadingHandle(Content content, ViewHolder holder) {
		DownLoadFile file = DownLoadFile.Instance(content);
		// A handler of the entry this recycled row showed before no longer draws on it; it stays
		// registered, as one that draws nowhere, so that row gets a handler again when shown.
		Handler old = DownLoadTools.getHandler(holder.url);
		if (old instanceof DownloadProgressHandler && ((DownloadProgressHandler) old).getViewHolder() == holder
				&& !holder.url.equals(file.getUrl())) {
			DownLoadTools.addHandler(holder.url, new Handler());
		}
		holder.url = file.getUrl();
		// Only urls already registered get a progress handler; an entry with no registered
		// download is not added here.
		if (DownLoadTools.getHandler(file.getUrl()) != null) {
			DownLoadTools.addHandler(file.getUrl(), new DownloadProgressHandler(holder, mContext));
		}
		// An existing file with no downloading entry shows as downloaded; a missing file shows
		// only the progress background.
		if (file.exist()) {
			DownLoadFile downLoadingFile = DownLoadTools.getDownLoadingFile(file.getUrl());
			if (downLoadingFile != null) {
				// Any other state (a finished entry not yet removed) shows as downloaded.
				switch (downLoadingFile.getState()) {
					case downloading:
						holder.fileDownLoading(downLoadingFile.getRate());
						break;
					case pause:
						holder.fileDownLoadStop();
						break;
					default:
						holder.fileExit();
						break;
				}
			} else {
				holder.fileExit();
			}
		} else {
			holder.fileNotExit();
		}


	}

	/**
	 * Each state method sets the background, pause arrow and ring together, so a recycled row
	 * keeps no part of an earlier state.
	 */
	public static class ViewHolder {
		/** 学习进度 */
		public View bookReaderPercent;
		/** 封面 */
		public ImageView imageView;
		/** 标题 */
		public TextView tvTitle;
		/** 内容 */
		public TextView tvContent;
		/** 百分比 */
		public TextView personTvBookPercent;
		/** 下载进度 */
		public RoundProgressBar roundProgressBar;
		/** 下载进度背景 */
		public View progressBg;
		/** 继续下载或者停止下载，暂停下载的箭头 */
		public ImageView stopImage;
		/** 行现在显示的文件地址 */
		public String url;

		public void fileExit() {
			progressBg.setVisibility(View.GONE);
			stopImage.setVisibility(View.GONE);
			roundProgressBar.setVisibility(View.GONE);
		}

		public void fileDownLoading(int progress) {
			stopImage.setVisibility(View.GONE);
			progressBg.setVisibility(View.VISIBLE);
			roundProgressBar.setVisibility(View.VISIBLE);
			roundProgressBar.setProgress(progress);
		}

		/**
		 * Same visibilities as fileExit, so a finished download looks like an already present
		 * file.
		 */
		public void fileDownLoadingComplete() {
			stopImage.setVisibility(View.GONE);
			progressBg.setVisibility(View.GONE);
			roundProgressBar.setVisibility(View.GONE);
		}

		public void fileDownLoadStop() {
			stopImage.setVisibility(View.VISIBLE);
			progressBg.setVisibility(View.VISIBLE);
			roundProgressBar.setVisibility(View.GONE);
		}

		public void fileNotExit() {
			progressBg.setVisibility(View.VISIBLE);
			stopImage.setVisibility(View.GONE);
			roundProgressBar.setVisibility(View.GONE);
		}
	}
}
