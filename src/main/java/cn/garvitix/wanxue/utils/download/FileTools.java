package cn.garvitix.wanxue.utils.download;

import android.os.StatFs;

import cn.garvitix.wanxue.utils.FileUtil;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * 下载用的文件工具 (the storage root is FileUtil.getRootPath).
 */
public class FileTools {

	/** 存储的剩余空间 (bytes) */
	public static long getSDCardFreeSpace() {
		StatFs stat = new StatFs(FileUtil.getRootPath());
		// Counts only the bytes available to the app, not blocks reserved by the system.
		return stat.getAvailableBytes();
	}

	/**
	 * Creates the download's cache file at its full size and opens it for writing.
	 */
	public static RandomAccessFile createFile(DownLoadFile dFile, long size) throws IOException {
		File file = dFile.getCacheFile();
		// Missing folders are made first, since RandomAccessFile cannot create parent directories.
		file.getParentFile().mkdirs();
		RandomAccessFile rf = new RandomAccessFile(file, "rw");
		// Sized up front, so parts can be written at any offset.
		rf.setLength(size);
		return rf;
	}
}
