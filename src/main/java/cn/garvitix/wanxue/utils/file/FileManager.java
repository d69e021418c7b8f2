/*
 * Keeps an in-memory map from download URL to DownLoadFile record and mirrors it to a JSON record
 * file inside the download directory. init loads that file into a ConcurrentHashMap and must run
 * before any lookup or update, because the map stays null until then. Lookups and addNewFile touch
 * only memory, while updateFile, deleteFile and saveFileToLocal each start a background write of
 * the whole map.
 */
package cn.garvitix.wanxue.utils.file;

import cn.garvitix.wanxue.utils.download.DownLoadFile;
import cn.garvitix.wanxue.utils.download.DownLoadingConfig;

import com.alibaba.fastjson.JSON;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/*
 * 管理本地和网络文件的关系映射
 */
public class FileManager {
	/**
	 * Resolved once at class load, which also creates the download directory if it is absent.
	 */
	private final static File localFile = FileManager.getCacheFile();
	private static Map<String, DownLoadFile> mLoaclFileMap;
	private static final Object synchronizedKey = new Object();

	public static File getCacheFile() {
		File f = DownLoadingConfig.getDownLoadDir();
		if (!f.exists()) {
			f.mkdirs();
		}
		f = new File(f, "downloadFile");
		return f;
	}

	public static void init() {
		mLoaclFileMap = new ConcurrentHashMap<>();
		LoadingCacheToMap(mLoaclFileMap, localFile);
	}

	public static void addNewFile(DownLoadFile dfile) {
		mLoaclFileMap.remove(dfile.getUrl());
		mLoaclFileMap.put(dfile.getUrl(), dfile);
	}
	
	public static void saveFileToLocal(){
		saveData(localFile, mLoaclFileMap);
	}

	public static boolean hasNewFile(DownLoadFile file) {
		DownLoadFile f = mLoaclFileMap.get(file.getUrl());
		// True when the URL is unknown or the stored size differs; for example, a stored size of
		// 100 against a remote size of 120 gives true.
		return f == null || f.getSize() != file.getSize();
	}

	public static DownLoadFile getLocalFile(String url) {
		DownLoadFile f = mLoaclFileMap.get(url);
		if(f==null){
			// Falls back to the key that DownLoadFile.subFileName produces for the same URL.
			String subUrl = DownLoadFile.subFileName(url);
			f = mLoaclFileMap.get(subUrl);
		}			
		return f;
	}

	public static void deleteFile(String url) {
		mLoaclFileMap.remove(url);
		saveFileToLocal();
	}

	public static void updateFile(DownLoadFile dfile) {
		mLoaclFileMap.remove(dfile.getUrl());
		mLoaclFileMap.put(dfile.getUrl(), dfile);
		saveData(localFile, mLoaclFileMap);
	}

	public static Map<String, DownLoadFile> LoadingCacheToMap(
			Map<String, DownLoadFile> map, File recordFile) {
		List<DownLoadFile> list = DownLoadFile.LoadingCache(recordFile);
		for (int i=0; i<list.size(); i++) {
			DownLoadFile f = list.get(i);
			// A later record with the same URL replaces an earlier one.
			map.put(f.getUrl(), f);
		}
		return map;
	}

	public static void saveData(final File file, final Map<String, DownLoadFile> map) {
		new Thread() {
			@Override
			public void run() {
				// Each call starts its own thread, and the shared lock keeps two writes from
				// interleaving in the file.
				synchronized (synchronizedKey) {
					if(map.size()!=0){					
						List<DownLoadFile> list = new ArrayList<DownLoadFile>();
						Iterator iter = map.entrySet().iterator();					
						while (iter.hasNext()) {
							Map.Entry entry = (Map.Entry) iter.next();
							list.add((DownLoadFile) (entry.getValue()));
						}
						// The file holds a JSON array of the map's values; their order follows
						// map iteration.
						String cacheStr = JSON.toJSONString(list);
						ByteArrayInputStream is = null;
						BufferedOutputStream bos = null;
						try {
							is = new ByteArrayInputStream(cacheStr.getBytes());
							bos = new BufferedOutputStream(new FileOutputStream(
									file));
							byte[] buffer = new byte[1024 * 64];
							int c;
							while ((c = is.read(buffer)) > 0) {
								bos.write(buffer, 0, c);
							}
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							try {
								if (bos != null) {
									bos.close();
								}
							} catch (IOException e) {
							}
						}
					}else{						
						// An empty map removes the record file instead of writing an empty array,
						// and it deletes localFile whatever file was passed in.
						localFile.delete();
					}
				}
			}
		}.start();
	}
}
