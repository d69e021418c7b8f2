/*
 * Describes one downloadable resource and where to resume it: its URL, expected size, version,
 * byte offset, percent done and state. Fastjson writes these records to the download record file
 * and reads them back. Instance reuses a record already known for the URL, looking first in
 * DownLoadTools' in-progress map and then in FileManager's stored records, and only builds a new
 * one from the Content when neither has it. The cache path joins the DownLoadingConfig cache root,
 * the per-type second-level directory and the last URL segment. exist and isNewest compare this
 * record with FileManager's stored copy.
 */
package cn.garvitix.wanxue.utils.download;

import cn.garvitix.wanxue.bean.Content;
import cn.garvitix.wanxue.utils.file.FileManager;

import com.alibaba.fastjson.JSON;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DownLoadFile implements Serializable {

	private static final long serialVersionUID = -6947082586659224559L;
	/**
	 * Byte offset where a resumed download continues writing and where its Range request starts.
	 * DownLoadTools updates it as progress rises, and reset puts it back to 0.
	 */
	private long lastPos;
	private int id;
	private long size;
	private String url;
	/**
	 * Percent downloaded, 0 to 100, as last reported by DownLoadTools.
	 */
	private int rate;
	private int version;
	private String secondLevelCacheDir;
	private boolean isInit = false;// 是否已经初始化
	private DownLoadState state = DownLoadState.newfile;

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	/**
	 * Lookup order matters: the in-progress record comes first, so a running or paused download
	 * keeps its lastPos instead of being replaced by a stored or fresh record.
	 */
	public static DownLoadFile Instance(Content itemContent) {
		DownLoadFile downLoadFile = DownLoadTools
				.getDownLoadingFile(itemContent.getUrl());
		if (downLoadFile == null) {
			downLoadFile = FileManager.getLocalFile(itemContent.getUrl());
			if (downLoadFile == null) {
				downLoadFile = new DownLoadFile(itemContent);
			}
		}
		return downLoadFile;
	}

	/**
	 * A size of 0 copied from the Content makes the download thread ask the server for the length.
	 * The type code picks the second-level cache directory.
	 */
	private DownLoadFile(Content itemContent) {
		this.url = itemContent.getUrl();
		this.size = itemContent.getSize();
		this.version = itemContent.getVersion();
		this.secondLevelCacheDir = Content.MyFileType
				.prase(itemContent.getType()).CacheDir;
	}

	/**
	 * Leaves every field at its default, with state newfile. Fields are then filled through the
	 * setters, as when fastjson parses the record file.
	 */
	public DownLoadFile() {
	}

	public String getSecondLevelCacheDir() {
		return secondLevelCacheDir;
	}

	public void setSecondLevelCacheDir(String secondLevelCacheDir) {
		this.secondLevelCacheDir = secondLevelCacheDir;
	}

	public boolean isInit() {
		return isInit;
	}

	public void setInit(boolean isInit) {
		this.isInit = isInit;
	}

	public DownLoadState getState() {
		return state;
	}

	public void setState(DownLoadState state) {
		this.state = state;
	}

	public int getRate() {
		return rate;
	}

	public void setRate(int rate) {
		this.rate = rate;
	}

	public long getLastPos() {
		return lastPos;
	}

	public void setLastPos(long lastPos) {
		this.lastPos = lastPos;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public enum DownLoadState {
		newfile, complete, pause, downloading
	}

	/***
	 * 获取文件名
	 */
	public String getFileName() {
		return subFileName(url);
	}

	/**
	 * Keeps the text after the last '/': "a/b/c.mp4" gives "c.mp4". A URL with no '/' is returned
	 * whole, since lastIndexOf gives -1.
	 */
	public static String subFileName(String url) {
		return url.substring(url.lastIndexOf('/') + 1);
	}

	public String getCacheFilePath() {
		return getCacheDir() + File.separatorChar + getFileName();
	}

	public File getCacheFile() {
		return new File(getCacheDir(), getFileName());
	}

	/***
	 * 资源文件缓存的文件夹
	 */
	public String getCacheDir() {
		// The second-level directory must be set, or every cache path method throws here. The
		// result is the cache root, a separator, then the directory name.
		if (secondLevelCacheDir == null) {
			throw new RuntimeException("mSecondLevelCacheDir 为空");
		}
		return secondLevelCacheDir != null ? DownLoadingConfig
				.getCacheFilePath() + File.separatorChar + secondLevelCacheDir
				: DownLoadingConfig.getCacheFilePath();
	}

	@Override
	public String toString() {
		return "DownLoadFile [lastPos=" + lastPos + ", id=" + id + ", size="
				+ size + ", url=" + url + ", rate=" + rate
				+ ", mSecondLevelCacheDir=" + secondLevelCacheDir + ", isInit="
				+ isInit + ", state=" + state + "]";
	}

	/**
	 * 检测文件是否被下载
	 */
	public boolean exist() {
		// Returns true only when FileManager holds a stored record for this URL and that record's
		// file is on disk. When the record exists but the file is gone, this object's progress is
		// cleared so the download starts again from byte 0. DownloadThread relies on this to
		// decide between reopening the file and creating it.
		boolean exist = false;
		DownLoadFile downLoadFile = FileManager.getLocalFile(getUrl());
		if (downLoadFile != null) {// 已经下载完成
			if (downLoadFile.getCacheFile().exists()) {
				exist = true;
			} else {
				reset();
			}
		}
		return exist;
	}

	/**
	 * 判断是否是最新版本
	 * 
	 * @return 更新了返回true,否则返回false
	 */
	public boolean isNewest() {
		// Returns true when the stored record's version differs from this one's. It returns false
		// when there is no stored record or the versions match.
		boolean isNewest = false;
		DownLoadFile downLoadFile = FileManager.getLocalFile(getUrl());
		if (downLoadFile != null) {// 已经下载完成
			if (getVersion() != downLoadFile.getVersion()) {
				isNewest = true;
			}
		}
		return isNewest;
	}

	/**
	 * Clears progress only: state and the file on disk are left as they are.
	 */
	private void reset() {
		lastPos = 0;
		rate = 0;
		isInit = false;
	}

	public void delete() {
		getCacheFile().delete();
	}

	/**
	 * Reads the whole file into memory, decodes it with the platform default charset and parses it
	 * as a JSON array. A missing file, a read error or bad JSON is printed and gives an empty
	 * list, never null.
	 */
	public static List<DownLoadFile> LoadingCache(File cachefile) {
		List<DownLoadFile> downlist = new ArrayList<DownLoadFile>();
		BufferedInputStream input = null;

		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();

			input = new BufferedInputStream(new FileInputStream(cachefile));

			byte[] buffer = new byte[1024];
			int len = -1;

			while ((len = input.read(buffer)) > 0) {
				baos.write(buffer, 0, len);
			}

			String json = new String(baos.toByteArray());
			downlist = JSON.parseArray(json, DownLoadFile.class);

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (input != null)
				try {
					input.close();
				} catch (IOException e) {
				}
		}
		return downlist != null ? downlist : new ArrayList<DownLoadFile>();
	}

	/**
	 * Keys each record by URL. When two records share a URL, the later one in the list wins.
	 */
	public static Map<String, DownLoadFile> LoadingCacheToMap(File cachefile) {
		Map<String, DownLoadFile> downmap = new HashMap<String, DownLoadFile>();
		List<DownLoadFile> list = LoadingCache(cachefile);
		for (int i = 0; i < list.size(); i++) {
			DownLoadFile downLoadFile = list.get(i);
			downmap.put(downLoadFile.getUrl(), downLoadFile);
		}
		return downmap;
	}

}
