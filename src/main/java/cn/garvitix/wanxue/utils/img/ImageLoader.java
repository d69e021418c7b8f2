package cn.garvitix.wanxue.utils.img;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * Image loading contract: serve bitmaps from a cache first, fetch on a miss, then add the result
 * to the cache; memory caching can be switched on or off.
 */
public interface ImageLoader {

	/**
	 * 先从缓冲中获取，缓冲中没有从提供的方法获取，再加入缓冲
	 * @param url
	 */
	public abstract void setImage(String url, ImageView image);

	/**
	 * 按比例设置图片
	 * @param url
	 * @param requiredWidth
	 */
	public abstract void setScaledImage(String url, ImageView image, int requiredWidth, Long timeStamp);

	/**
	 * 先从缓冲中获取，缓冲中没有从提供的方法获取，再加入缓冲
	 * @param url
	 * @return
	 */
	public abstract Bitmap getBitmap(String url, int cacheSize);

	/**
	 * 清除缓冲中的图片
	 */
	public abstract void clearCache();

	/**
	 * 是否开启内存缓存
	 * 
	 */
	public abstract void SetMemoryCacheEnable(boolean enable);
}
