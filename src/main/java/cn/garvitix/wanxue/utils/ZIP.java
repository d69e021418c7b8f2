/*
 * Packs a file or directory tree into a zip archive and unpacks archives whose entry names are
 * read as GBK, using the Apache Ant zip classes. The public zip picks an output name, then the
 * private recursive zip walks the tree, writing folder nodes with createZipNode and file bodies
 * with zipFile. Both unzip variants skip directory entries, check each entry path with
 * checkEntryPath and create parent folders with buildFile before copying in 4096-byte chunks. One
 * reports progress to a ProgressListener; the other passes the chunks of non-HTML entries through
 * FileEncryption.decrypt.
 */
package cn.garvitix.wanxue.utils;

import cn.garvitix.wanxue.encryption.FileEncryption;
import cn.garvitix.wanxue.superword.listener.ProgressListener;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipException;

import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipFile;
import org.apache.tools.zip.ZipOutputStream;

public class ZIP {

	/**
	 * 压缩文件
	 * 
	 * @param zipFileName
	 * @param relativePath
	 * @param absolutePath
	 * @throws FileNotFoundException
	 * @throws IOException
	 */
	public static void zip(String zipFileName, String relativePath,
			String absolutePath) throws FileNotFoundException, IOException {
		// With no output name, one is derived from absolutePath: directory /a/docs gives
		// /a/docs.zip, file /a/b.txt gives /a/b.zip, and a path with no dot just gets .zip
		// appended.
		if (zipFileName == null || zipFileName.trim().equals("")) {
			File temp = new File(absolutePath);
			if (temp.isDirectory()) {
				zipFileName = absolutePath + ".zip";
			} else {
				if (absolutePath.indexOf(".") > 0) {
					zipFileName = absolutePath.substring(0, absolutePath.lastIndexOf(".")) + ".zip";
				} else {
					zipFileName = absolutePath + ".zip";
				}
			}
		}
		ZipOutputStream zos = null;
		zos = new ZipOutputStream(new FileOutputStream(zipFileName));
		try {
			zip(zos, relativePath, absolutePath);
		} catch (IOException e) {
			throw e;
		} finally {
			if (zos != null) {
				zos.close();
			}
		}

	}

	/**
	 * 压缩
	 * 
	 * @param zos
	 * @param relativePath
	 * @param absolutPath
	 * @throws IOException
	 */
	private static void zip(ZipOutputStream zos, String relativePath,
			String absolutPath) throws IOException {
		// relativePath prefixes every entry name and must be empty or end with File.separator.
		// Each subdirectory gets its own node entry and extends the prefix: from an empty prefix,
		// folder img gives node img plus separator, and its file x.png gets that prefix plus
		// x.png.
		File file = new File(absolutPath);
		if (file.isDirectory()) {
			File[] files = file.listFiles();
			for (int i = 0; i < files.length; i++) {
				File tempFile = files[i];
				if (tempFile.isDirectory()) {
					String newrelativePath = relativePath + tempFile.getName()
							+ File.separator;
					createZipNode(zos, newrelativePath);
					zip(zos, newrelativePath, tempFile.getPath());
				} else {
					zipFile(zos, tempFile, relativePath);
				}
			}
		} else {
			zipFile(zos, file, relativePath);
		}

	}

	private static void zipFile(ZipOutputStream zos, File file,
			String relativePath) throws IOException {
		InputStream is = null;
		try {
			// The entry name is relativePath plus the file name. The body is copied in 2048-byte
			// chunks, and closeEntry ends the entry before the caller adds the next one.
			ZipEntry entry = new ZipEntry(relativePath + file.getName());
			zos.putNextEntry(entry);
			is = new FileInputStream(file);
			final int BUFFERSIZE = 2048;
			byte[] buffer = new byte[BUFFERSIZE];
			int length = 0;
			while ((length = is.read(buffer, 0, buffer.length)) >= 0) {
				zos.write(buffer, 0, length);
			}
			zos.flush();
			zos.closeEntry();
		} catch (IOException e) {
			throw e;
		} finally {
			try {
				if (is != null) {
					is.close();
				}
			} catch (IOException e) {
				throw e;
			}
		}
	}

	/**
	 * 创建一个tree节点
	 * 
	 * @param zos
	 * @param fullName
	 * @throws IOException
	 */
	private static void createZipNode(ZipOutputStream zos, String fullName)
			throws IOException {
		// Writes an entry with no data whose name ends in the separator, which records the folder
		// in the archive even when it is empty.
		ZipEntry zipEntry = new ZipEntry(fullName);
		zos.putNextEntry(zipEntry);
		zos.closeEntry();
	}

	/**
	 * 解压zip
	 * 
	 * @param zipfile
	 * @param descDir
	 * @throws ZipException
	 * @throws IOException
	 */
	@SuppressWarnings("rawtypes")
	public static void unzip(String zipfile, String descDir,ProgressListener listener)
			throws ZipException, IOException {
		OutputStream os = null;
		InputStream is = null;
		ZipFile zipFile = null;
		long bytesWritten = 0;
		long lastReportTime = 0;
		try {
			// Entry names are decoded as GBK. A missing or unreadable archive throws here, before
			// anything is written.
			zipFile = new ZipFile(zipfile, "GBK");
		} catch (ZipException e) {
			throw e;
		} catch (IOException e) {
			throw e;
		}
		try {
			// 每个条目都写到 rootPath 下它自己的路径
			String dirPath = descDir;
			// With no target directory, files go into a folder beside the archive named without
			// its last extension, so /sd/book.zip unpacks into /sd/book. A path with no dot makes
			// substring throw StringIndexOutOfBoundsException.
			if (descDir == null || "".equals(descDir)) {
				dirPath = zipfile.substring(0, zipfile.lastIndexOf("."));
			}
			long zipLength = new File(zipfile).length();
			String rootPath = dirPath;
			for (Enumeration entries = zipFile.getEntries(); entries != null
					&& entries.hasMoreElements();) {
				ZipEntry entry = (ZipEntry) entries.nextElement();
				if (entry.isDirectory()) {
					continue;
				}
				// Only entries with a positive recorded size are copied. Size 0 or unknown (-1)
				// just creates an empty file at that path.
				if (entry.getSize() > 0) {
					File file = buildFile(checkEntryPath(rootPath, rootPath
							+ File.separator + entry.getName()), false);
					os = new BufferedOutputStream(new FileOutputStream(file));
					is = zipFile.getInputStream(entry);
					byte[] buffer = new byte[4096];
					int length = 0;
					while ((length = is.read(buffer, 0, buffer.length)) >= 0) {
						os.write(buffer, 0, length);
						bytesWritten += length;
						
						// Progress is sent on the first chunk and then at most once per second, as
						// bytesWritten*50/(zipLength*8), where zipLength is the archive's size on
						// disk. For example, 1600 bytes written from a 1000-byte archive report
						// 10.
						if(lastReportTime==0||System.currentTimeMillis()-lastReportTime>1000){
							listener.updateProgress((int)((float)bytesWritten*50/(zipLength*8)));
							lastReportTime = System.currentTimeMillis();
						}
					}
					os.flush();
					os.close();
					is.close();
					
				} else {
					new FileOutputStream(buildFile(checkEntryPath(rootPath, rootPath + File.separator + entry.getName()), false)).close();
				}
			}
			System.out.println(""+bytesWritten+"               "+zipLength);
		} catch (ZipException e) {
			throw e;
		} catch (IOException e) {
			throw e;
		} finally {
			try {
				if (is != null) {
					is.close();
				}
				if (os != null) {
					os.close();
				}
				zipFile.close();
			} catch (IOException e) {
				throw e;
			}
		}
	}

	/**
	 * 解压zip
	 * 
	 * @param zipfile
	 * @param descDir
	 * @throws Exception
	 */
	@SuppressWarnings("rawtypes")
	public static void unzip(String zipfile, String descDir) throws Exception {
		OutputStream os = null;
		InputStream is = null;
		ZipFile zipFile = null;
		try {
			zipFile = new ZipFile(zipfile, "GBK");
		} catch (IOException e) {
			throw e;
		}
		try {
			// 每个条目都写到 rootPath 下它自己的路径
			String dirPath = descDir;
			if (descDir == null || "".equals(descDir)) {
				dirPath = zipfile.substring(0, zipfile.lastIndexOf("."));
			}
			String rootPath = dirPath;
			for (Enumeration entries = zipFile.getEntries(); entries != null
					&& entries.hasMoreElements();) {
				ZipEntry entry = (ZipEntry) entries.nextElement();
				if (entry.isDirectory()) {
					continue;
				}
				if (entry.getSize() > 0) {
					File file = buildFile(checkEntryPath(rootPath, rootPath + File.separator + entry.getName()), false);
					os = new BufferedOutputStream(new FileOutputStream(file));
					is = zipFile.getInputStream(entry);
					byte[] buffer = new byte[4096];
					int length = 0;
					String name = entry.getName();
					while ((length = is.read(buffer, 0, buffer.length)) >= 0) {
						// Entries whose names end in htm or html are written unchanged. For every
						// other entry, the whole buffer is passed to FileEncryption.decrypt first,
						// and then only the first length bytes are written.
						if(name.endsWith("htm")||name.endsWith("html")){
							os.write(buffer, 0, length);
						}else{
							FileEncryption.decrypt(buffer);
							os.write(buffer, 0, length);
						}
					}
					os.flush();
					os.close();
					is.close();
				} else {
					new FileOutputStream(buildFile(checkEntryPath(rootPath, rootPath + File.separator + entry.getName()), false)).close();
				}
			}
		} catch (IOException e) {
			throw e;
		} finally {
			try {
				if (is != null) {
					is.close();
				}
				if (os != null) {
					os.close();
				}
				zipFile.close();
			} catch (IOException e) {
				throw e;
			}
		}
	}

	private static String checkEntryPath(String baseDir, String path) throws IOException {
		// Both paths are made canonical, which resolves .. segments, and a ZipException is thrown
		// unless the target equals the base or lies below it at a separator boundary. Under /out,
		// entry ../x resolves to /x and is refused, and /outx is not taken as inside /out.
		String base = new File(baseDir + File.separator).getCanonicalPath();
		String target = new File(path).getCanonicalPath();
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		if (!target.equals(base) && !target.startsWith(prefix)) {
			throw new ZipException("Entry is outside of the target dir: " + path);
		}
		return path;
	}

	/**
	 * 创建文件夹或文件
	 * 
	 * @param fileName
	 * @param isDirectory
	 */
	public static File buildFile(String fileName, boolean isDirectory) {
		// Creates only folders: for a file it makes any missing parent directories and leaves
		// creating the file itself to the caller's FileOutputStream.
		File file = new File(fileName);
		if (isDirectory) {
			file.mkdirs();
		} else {
			if (!file.getParentFile().exists()) {
				file.getParentFile().mkdirs();
				file = new File(file.getAbsolutePath());
			}
		}
		return file;
	}
	
}
