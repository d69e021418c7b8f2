/*
 * Runs downloads on a fixed pool of five threads and tracks in-progress records in a static map
 * keyed by URL. It saves that map to downloadRecord.txt and forwards progress to UI Handlers
 * registered per URL. init must run before the static methods, because the map starts null, and
 * getInstance must run before a download, because it creates the pool. downLoad or
 * continueDownLoad marks a record downloading and submits a DownloadThread, which prepares the
 * cache file, requests the bytes from lastPos with a Range header and writes them there. Removing
 * a URL from the map stops its writer at the next chunk, and the stopDownLoading flag pauses every
 * writer.
 */
package cn.garvitix.wanxue.utils.download;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import cn.garvitix.wanxue.utils.DebugTool;
import cn.garvitix.wanxue.utils.download.DownLoadFile.DownLoadState;
import cn.garvitix.wanxue.utils.download.DownLoadingConfig.DOWN_TYPE;
import cn.garvitix.wanxue.utils.file.FileManager;

import com.alibaba.fastjson.JSON;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DownLoadTools {

	/**
	 * Computed when the class loads, which also creates the download directory if it is absent.
	 */
	private static final String downloadRecordFile = getCacheFile();
	/**
	 * Maps a URL to the Handler that receives progress messages for that download. With no entry,
	 * messages are dropped.
	 */
	private static Map<String, Handler> mThreadhandlers = new HashMap<String, Handler>();
	/**
	 * Null until init. A URL is present while its download is queued, running, paused or failed,
	 * and it is removed on completion, on lack of space or by deleteDownloading.
	 */
	private static Map<String, DownLoadFile> mDownLoadFiles;
	private static DownLoadTools mInstance;
	private static ExecutorService mDownloadPool;

	public static String getCacheFile() {
		File cachefile = DownLoadingConfig.getDownLoadDir();
		if (!cachefile.exists()) {
			cachefile.mkdirs();
		}
		return cachefile.getAbsolutePath() + File.separator
				+ "downloadRecord.txt";
	}

	/**
	 * Lock that makes the background save threads write the record file one at a time.
	 */
	private static final Object synchronizedKey = new Object();

	/**
	 * Set by stopDownLoadingAndsaveData and cleared by init. writer checks it after each chunk.
	 */
	private static boolean stopDownLoading = false;

	public static Handler getHandler(String urlkey) {
		return mThreadhandlers.get(urlkey);
	}

	public static Map<String, Handler> getThreadhandlers() {
		return mThreadhandlers;
	}

	public static DownLoadTools getInstance() {
		if (mInstance == null) {
			mInstance = new DownLoadTools();
		}
		return mInstance;
	}

	private DownLoadTools() {
		mDownloadPool = Executors.newFixedThreadPool(5);
	}

	/**
	 * Returns false when the URL is already in the map, so the same URL is never queued twice.
	 */
	public synchronized boolean downLoad(DownLoadFile dlfile, Context context) {
		if (!hasDownLoadQuene(dlfile)) {
			mDownLoadFiles.put(dlfile.getUrl(), dlfile);
			downloadStart(dlfile, context);
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Resumes only a paused record that is still in the map. It uses the map's copy rather than
	 * the argument, so the saved lastPos is used.
	 */
	public synchronized boolean continueDownLoad(DownLoadFile dlfile,
			Context context) {
		DownLoadFile downFile = mDownLoadFiles.get(dlfile.getUrl());
		if (downFile != null && downFile.getState() == DownLoadState.pause) {
			downloadStart(downFile, context);
			return true;
		} else {
			return false;
		}
	}

	/**
	 * The state is set and saved before submitting, so isDownLoading reports true even while the
	 * task waits for a free pool thread.
	 */
	private void downloadStart(DownLoadFile dlfile, Context context) {
		dlfile.setState(DownLoadState.downloading);
		FileManager.updateFile(dlfile);
		DownloadThread downloadThread = new DownloadThread(dlfile, context);
		mDownloadPool.execute(downloadThread);
	}

	private class DownloadThread extends Thread {

		private DownLoadFile dFile;

		public DownloadThread(DownLoadFile dFile, Context context) {
			this.dFile = dFile;
		}

		@Override
		public void run() {
			RandomAccessFile rf = null;
			InputStream input = null;
			String cachefilePath = dFile.getCacheFilePath();
			try {
				sendMessage(dFile, dFile.getRate(), DOWN_TYPE.START);
				// When a stored local record and its file exist, the file is reopened and writing
				// continues at lastPos. Otherwise the size is found and the file created. If the
				// server gives no Content-Length, the size is -1: the space check then passes and
				// Math.max creates the file with length 0.
				if (dFile.exist()) {
					rf = new RandomAccessFile(cachefilePath, "rw");
				} else {
					long size = dFile.getSize();
					if (size == 0) {
						size = requestDataSize(dFile.getUrl());
					}
					long freespace = FileTools.getSDCardFreeSpace();
					// Not enough space sends SPACE and drops the URL from the map, so downLoad can
					// try it again later.
					if (freespace <= size) {
						sendMessage(dFile, 0, DOWN_TYPE.SPACE);
						deleteDownloading(dFile);
						return;
					}
					rf = FileTools.createFile(dFile, Math.max(size, 0));
				}
				// writer returns true only at end of stream. It returns false when the URL was
				// removed or all downloads were stopped, and then no completion is recorded.
				input = requestData(dFile.getUrl(), dFile.getLastPos());
				boolean complete = writer(input, dFile, rf);
				if (complete) {
					downloadComplete(dFile);
				}
			} catch (Exception e) {
				// Any failure, including a bad Content-Length or network error, sends FAILED and
				// pauses the record. The record stays in the map, so continueDownLoad can resume
				// it.
				downloadException(dFile);
			} finally {
				try {
					if (rf != null)
						rf.close();
					if (input != null)
						input.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

	}

	private void downloadException(DownLoadFile dFile) {
		sendMessage(dFile, 0, DOWN_TYPE.FAILED);
		dFile.setState(DownLoadState.pause);
		FileManager.updateFile(dFile);

	}

	/**
	 * COMPLETE is sent before the handler is removed, so the UI still receives it. The URL leaves
	 * the map before the record file is saved, so the saved list no longer holds it.
	 */
	private void downloadComplete(DownLoadFile dFile) {
		dFile.setState(DownLoadState.complete);
		FileManager.updateFile(dFile);
		sendMessage(dFile, 0, DOWN_TYPE.COMPLETE);
		removeHandler(dFile);
		deleteDownloading(dFile);
		// 更新下载记录文件
		updateDownLoadData();
		FileManager.saveFileToLocal();
	}

	public static void deleteDownloading(DownLoadFile dFile) {
		mDownLoadFiles.remove(dFile.getUrl());
	}

	public static boolean hasDownLoadQuene(DownLoadFile dlfile) {
		DownLoadFile downFile = mDownLoadFiles.get(dlfile.getUrl());
		if (downFile != null) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * True when at least one record in the map is in the downloading state.
	 */
	public static boolean hasDownLoadingFile() {
		boolean isDownLoading = false;
		for (Entry<String, DownLoadFile> entry : mDownLoadFiles.entrySet()) {
			if (entry.getValue().getState()
					.equals(DownLoadFile.DownLoadState.downloading)) {
				isDownLoading = true;
			}
		}
		return isDownLoading;
	}

	private static final int BUFFER_SIZE = 1024 * 64;

	/**
	 * Writes each chunk at the running offset, starting from the seek to lastPos. Before each
	 * write it checks that the URL is still in the map, so deleteDownloading cancels a running
	 * download. The percent uses the file's current length as the total.
	 */
	private boolean writer(InputStream input, DownLoadFile dlfile,
			RandomAccessFile file) throws IOException {
		byte[] buffer = new byte[BUFFER_SIZE];
		int len = -1;
		long hasRead = dlfile.getLastPos();
		long totalLength = file.length();
		int oldRate = 0;
		file.seek(hasRead);
		while (true) {
			len = input.read(buffer);
			if (len != -1) {
				if (!hasDownLoadQuene(dlfile)) {
					removeHandler(dlfile);
					return false;
				}
				file.write(buffer, 0, len);
				hasRead += len;
			} else {
				return true;
			}
			// Example: 3,000,000 of 10,000,000 bytes gives 30. A totalLength of 0 (size unknown)
			// keeps the rate at 0.
			int rate = totalLength > 0 ? (int) (hasRead * 100 / totalLength) : 0;
			updateDownloadRate(dlfile, rate, oldRate, hasRead);
			oldRate = rate;
			// Checked after the progress update, so the last chunk is already on disk before the
			// record is paused.
			if (stopDownLoading) {
				dlfile.setState(DownLoadState.pause);
				FileManager.updateFile(dlfile);
				return false;
			}
		}
	}

	/**
	 * msg.what is always the DOWNLOADING id. The real kind travels in the bundle under TYPE, with
	 * the percent under RATE.
	 */
	private void sendMessage(DownLoadFile dlfile, int rate, DOWN_TYPE type) {
		DebugTool.syso("download", dlfile.getFileName() + "===" + rate);
		Handler handler = mThreadhandlers.get(dlfile.getUrl());
		if (handler != null) {
			Message msg = new Message();
			msg.what = DOWN_TYPE.DOWNLOADING.id;
			Bundle b = new Bundle();
			b.putInt(DownloadProgressHandler.RATE, rate);
			b.putInt(DownloadProgressHandler.TYPE, type.id);
			msg.setData(b);
			handler.sendMessage(msg);
		}
	}

	/**
	 * Replaces any Handler already registered for the URL.
	 */
	public static synchronized void addHandler(String urlkey, Handler handler) {
		mThreadhandlers.remove(urlkey);
		mThreadhandlers.put(urlkey, handler);
	}

	public void removeHandler(DownLoadFile dlfile) {
		mThreadhandlers.remove(dlfile.getUrl());
	}

	/**
	 * 请求文件大小
	 */
	private long requestDataSize(String fileurl) throws Exception {
		URL url = new URL(fileurl);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setConnectTimeout(30000);
		conn.setRequestMethod("GET");
		conn.setRequestProperty("Connetion", "Keep-Alive");
		int connCode = conn.getResponseCode();
		System.out.println("connCode = " + connCode);
		String length = conn.getHeaderField("Content-Length");
		long fileSize = length != null ? Long.parseLong(length) : -1;
		conn.disconnect();
		return fileSize;
	}

	/**
	 * 请求网络，从 startPos 处续传
	 */
	private InputStream requestData(String fileUrl, long startPos)
			throws Exception {
		URL url = new URL(fileUrl);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setConnectTimeout(30000);
		conn.setRequestProperty("Connetion", "Keep-Alive");
		conn.setRequestProperty("User-Agent", "NetFox");
		// Asks for the bytes from startPos to the end.
		conn.setRequestProperty("Range", "bytes=" + startPos + "-");
		InputStream input = conn.getInputStream();
		// A server that ignores the range answers 200 with the whole file: its first startPos bytes
		// are already written.
		if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
			// skip may skip fewer bytes than asked, so it loops. For example, with startPos 1000,
			// a first skip of 600 leaves 400 for the next. It stops early if skip returns 0.
			for (long n; startPos > 0 && (n = input.skip(startPos)) > 0;) {
				startPos -= n;
			}
		}
		return input;
	}

	private void updateDownloadRate(DownLoadFile dlfile, int rate,
			int oldRate, long hasRead) {
		// The record is updated only when the whole percent rises, so lastPos can trail the bytes
		// actually written. A resume then rewrites those later bytes from the recorded offset.
		if (rate > oldRate) {
			DownLoadFile downFile = mDownLoadFiles.get(dlfile.getUrl());
			downFile.setRate(rate);
			downFile.setLastPos(hasRead);
			sendMessage(dlfile, rate, DOWN_TYPE.DOWNLOADING);
		}
	}

	/**
	 * The flag is set first, so every saved record is marked paused and running writers pause
	 * after their next chunk.
	 */
	public static void stopDownLoadingAndsaveData() {
		DownLoadTools.stopDownLoading = true;
		saveDownLoadingFile(DownLoadTools.stopDownLoading);
	}

	public static void updateDownLoadData() {
		saveDownLoadingFile(DownLoadTools.stopDownLoading);
	}

	public static void saveData() {
		saveDownLoadingFile(DownLoadTools.stopDownLoading);
	}

	/**
	 * Saves on a new thread and returns at once. An empty map deletes the record file. A null map,
	 * before init, writes nothing. getBytes uses the default charset, matching how LoadingCache
	 * decodes the file.
	 */
	public static void saveDownLoadingFile(final boolean isStop) {
		new Thread() {
			@Override
			public void run() {
				synchronized (synchronizedKey) {
					// 缓存下载中的文件到本地
					if (mDownLoadFiles != null) {
						if (mDownLoadFiles.size() != 0) {
							List<DownLoadFile> list = new ArrayList<DownLoadFile>();
							for (Entry<String, DownLoadFile> entry : mDownLoadFiles
									.entrySet()) {
								if (isStop) {
									entry.getValue().setState(
											DownLoadFile.DownLoadState.pause);
								}
								list.add(entry.getValue());
							}
							String savejson = JSON.toJSONString(list);
							BufferedOutputStream output = null;
							try {
								ByteArrayInputStream bais = new ByteArrayInputStream(
										savejson.getBytes());
								output = new BufferedOutputStream(
										new FileOutputStream(downloadRecordFile));
								byte[] buffer = new byte[64 * 1024];
								int len = -1;

								while ((len = bais.read(buffer)) > 0) {
									output.write(buffer, 0, len);
								}

							} catch (Exception e) {
								e.printStackTrace();
							} finally {
								try {
									if (output != null)
										output.close();
								} catch (IOException e) {
								}
							}
						} else {// 删除文件
							File cachfile = new File(downloadRecordFile);
							cachfile.delete();
						}
					}
				}
			}
		}.start();
	}

	/**
	 * Loads the record file only on the first call. Every loaded record is marked paused, because
	 * no thread is running it yet.
	 */
	public static void init() {
		DownLoadTools.stopDownLoading = false;
		if (mDownLoadFiles == null) {
			mDownLoadFiles = new ConcurrentHashMap<String, DownLoadFile>(DownLoadFile.LoadingCacheToMap(new File(
					downloadRecordFile)));
			for (Entry<String, DownLoadFile> entry : mDownLoadFiles.entrySet()) {
				entry.getValue().setState(DownLoadFile.DownLoadState.pause);
			}
		}

	}

	/**
	 * True only when the URL is in the map with state downloading.
	 */
	public static boolean isDownLoading(DownLoadFile dlfile) {
		DownLoadFile downingDlfile = mDownLoadFiles.get(dlfile.getUrl());
		if (downingDlfile != null
				&& downingDlfile.getState() == DownLoadState.downloading) {
			return true;
		}
		return false;
	}

	/**
	 * Returns null for an unknown URL.
	 */
	public static DownLoadFile getDownLoadingFile(String url) {
		return mDownLoadFiles.get(url);
	}

}
