/*
 * Stores Java-serialized objects as files under a "cache" folder in the books directory, one file
 * per key, and reads them back by the same key. The write methods and the read methods work only
 * when FileUtil reports the SD card present. When the card is absent, they do nothing or return
 * null. Each write replaces the whole file for its key. Reads go through a filtering stream that
 * limits which classes may be rebuilt. All I/O errors are printed and swallowed, so a failed write
 * is silent and a failed read returns null.
 */
package cn.garvitix.wanxue.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.ObjectOutputStream;
import java.util.Collection;

public class CacheUtils<T> {
	
	/**
	 * 添加一个集合列表到缓存，键值不同
	 * @param key
	 * @param obj
	 */
	public void addCache(String key, Collection<T> obj) {
		// Same as the single-object overload, but the whole collection is written as one object,
		// so it must be read back with getCacheCollection.
		ObjectOutputStream out = null;
		try {
			if (FileUtil.isSdcard()) {
				String path = FileUtil.getBooksDir();
				path += "/cache";
				
				File dirFlie = new File(path);
				if (!dirFlie.exists()) {
					dirFlie.mkdirs();
				}
				
				// FileOutputStream truncates any existing file, so a second write under the same
				// key discards the first value.
				out = new ObjectOutputStream(new FileOutputStream(new File(
						path, key)));
				out.reset();
				out.writeObject(obj);
				out.flush();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 删除一个缓存文件
	 * @param key
	 */
	public static void deleteOne(String key) {
		if (FileUtil.isSdcard()) {
			String path = FileUtil.getBooksDir();
			path += "/cache";
			File dirFlie = new File(path, key);
			if (dirFlie.exists()) {
				// Removes only the file for this key; other keys remain.
				FileUtil.deleteAll(dirFlie);
			}
		}
	}
	
	/**
	 * 删除全部缓存
	 */
	public static void deleteAllCache() {
		if (FileUtil.isSdcard()) {
			String path = FileUtil.getBooksDir();
			path += "/cache";
			File dirFlie = new File(path);
			if (dirFlie.exists()) {
				// Removes the entire cache folder. The next addCache recreates it through mkdirs.
				FileUtil.deleteAll(dirFlie);
			}
		}
	}

	/**
	 * 添加缓存，键值不同
	 * @param key
	 * @param obj
	 */
	public void addCache(String key, T obj) {
		ObjectOutputStream out = null;
		try {
			if (FileUtil.isSdcard()) {
				String path = FileUtil.getBooksDir();
				path += "/cache";
				
				File dirFlie = new File(path);
				if (!dirFlie.exists()) {
					dirFlie.mkdirs();
				}
				
				out = new ObjectOutputStream(new FileOutputStream(new File(
						path, key)));
				out.reset();
				out.writeObject(obj);
				out.flush();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	public  T getCacheOne(String key) {
		ObjectInputStream in = null;
		T obj = null;
		try {
			if(FileUtil.isSdcard()){
				String path = FileUtil.getBooksDir();
				path += "/cache/" + key;
				File file = new File(path);
				// Creating the parent folder does not create the file. A missing key still fails
				// when the FileInputStream is opened, and the method then returns null from the
				// catch path.
				if(!file.getParentFile().exists()){
					file.getParentFile().mkdirs();
				}
				in = new CacheInputStream(new FileInputStream(
						new File(path)));
				// The cast to T is unchecked because of erasure. A stored object of the wrong type
				// surfaces later, in the caller, as a ClassCastException.
				obj = (T) in.readObject();
				in.close();
				return obj;
			}else{
				return obj;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}
	

	public  Collection<T> getCacheCollection(String key) {
		ObjectInputStream in = null;
		Collection<T> obj = null;
		try {
			if(FileUtil.isSdcard()){
				String path = FileUtil.getBooksDir();
				path += "/cache/" + key;
				File file = new File(path);
				if(!file.getParentFile().exists()){
					file.getParentFile().mkdirs();
				}
				in = new CacheInputStream(new FileInputStream(
						new File(path)));
				// Unlike the cast in getCacheOne, this cast is checked against Collection, and a
				// non-collection lands in the catch block and yields null. The element type is
				// still unchecked.
				obj = (Collection<T>) in.readObject();
				in.close();
				return obj;
			}else{
				return obj;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}

	/**
	 * The cache folder is on shared storage, so only the app's own classes and the list and value
	 * classes they hold are read back; any other class fails as a missing cache does.
	 */
	private static class CacheInputStream extends ObjectInputStream {
		CacheInputStream(InputStream in) throws IOException {
			super(in);
		}

		@Override
		protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
			String name = desc.getName();
			// java.lang.Number is allowed because deserializing a Long also resolves its
			// superclass Number. Any class outside the app package and these four names throws
			// InvalidClassException, which the read methods turn into null.
			if (!name.startsWith("cn.garvitix.wanxue.") && !name.equals("java.util.ArrayList")
					&& !name.equals("java.lang.Boolean") && !name.equals("java.lang.Long")
					&& !name.equals("java.lang.Number")) {
				throw new InvalidClassException(name, "not a cache class");
			}
			return super.resolveClass(desc);
		}
	}
}
