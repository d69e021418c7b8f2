/*
 * Builds the fixed paths under FileUtil's root: the cache root, a books directory, files in the
 * cache and the directory for the download record. It also defines the progress message kinds that
 * DownLoadTools puts in its Handler bundles.
 */
package cn.garvitix.wanxue.utils.download;

import cn.garvitix.wanxue.utils.FileUtil;

import java.io.File;

public class DownLoadingConfig {
	/***
	 * 获取文件缓存的路径
	 */
	public static String getCacheFilePath() {
		return FileUtil.getRootPath() + "/cn.garvitix.wanxue/cache";
	}

	public static String getFilePath() {
		return FileUtil.getRootPath() + "/cn.garvitix.wanxue/cache/books";
	}

	/***
	 * 获取缓存目录下的文件
	 */
	public static File getCacheFile(String filename) {
		return new File(getCacheFilePath(), filename);
	}

	/***
	 * 获取下载记录所在的目录
	 */
	public static File getDownLoadDir() {
		return new File(getCacheFilePath(), "download");
	}

	/**
	 * 数据库名称
	 */
	public static final String DB_NAME = "wx_books";
	/**
	 * 数据库版本
	 */
	public static final int DB_VERSION = 0;

	/**
	 * The negative ids travel in the bundle's TYPE value. prase maps an id back and falls back to
	 * FAILED for any unknown id.
	 */
	enum DOWN_TYPE {
		COMPLETE(-1), FAILED(-2), SPACE(-3), START(-4), DOWNLOADING(-5);
		DOWN_TYPE(int id) {
			this.id = id;
		}

		public int id;

		public static DOWN_TYPE prase(int i) {
			DOWN_TYPE type = FAILED;// 默认，文件错误
			for (int j = 0; j < DOWN_TYPE.values().length; j++) {
				if (DOWN_TYPE.values()[j].id == i) {
					type = DOWN_TYPE.values()[j];
					break;
				}
			}
			return type;
		}
	}
}
