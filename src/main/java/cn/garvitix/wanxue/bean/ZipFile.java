/*
 * Keeps a record of a downloaded zip, with its size and URL, in a local database reached through
 * the Cupboard compartment from SQLTools. Records are looked up by zipSize, not by id or URL.
 * hasNewZip compares a Content's size with the stored size to decide whether a newer zip exists.
 * The URL-based delete wipes every zip row, then removes the file named after the URL's last path
 * segment from the download folder.
 */
package cn.garvitix.wanxue.bean;

import android.content.Context;

import cn.garvitix.wanxue.db.SQLTools;
import cn.garvitix.wanxue.utils.download.DownLoadingConfig;

import java.io.File;

import nl.qbusict.cupboard.DatabaseCompartment;

public class ZipFile {

    private int id;

    private long zipSize;
    private String url;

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

    public long getZipSize() {
        return zipSize;
    }

    public void setZipSize(long zipSize) {
        this.zipSize = zipSize;
    }

    /**
     * @param size
     * @param context
     * @return zip存储值，没有记录时为0
     */
    public static long getSize(long size, Context context) {
        ZipFile file = query(size, context);
        // No stored row gives 0, so any content with a non-zero size then counts as new in
        // hasNewZip.
        return file != null ? file.getZipSize() : 0;
    }

    /**
     * 清空zip数据库记录并删除url对应的zip文件
     *
     * @param context
     */
    @SuppressWarnings("ResultOfMethodCallIgnored")
    public static void delete(String url, Context context) {
        ZipFile.delete(context);
        // "a/b/c.zip" yields "c.zip"; with no slash, lastIndexOf returns -1 and the whole URL is
        // used as the name.
        String zipName = url.substring(url.lastIndexOf("/") + 1);
        String filePath = DownLoadingConfig.getFilePath();
        File zipTemp = new File(filePath, zipName);
        zipTemp.delete();
    }

    public static boolean hasNewZip(Content content, Context context) {
        // For example, content size 2048 with a stored row of 2048 gives false; with no row the
        // stored value is 0, giving true.
        return content.getSize() != getSize(content.getSize(), context);
    }

    /**
     * @param size
     * @param context
     * @return 返回一个zip对象
     */
    public static ZipFile query(long size, Context context) {
        DatabaseCompartment compartment = SQLTools.getInstance(context);
        // Matches on the size value alone and returns the first matching row, or null when none
        // exists.
        return compartment.query(ZipFile.class).withSelection("zipSize=?", String.valueOf(size)).get();
    }

    /**
     * 保存到数据库
     *
     * @param zipFile zip信息类
     * @param context
     */
    public static void save(ZipFile zipFile, Context context) {
        DatabaseCompartment compartment = SQLTools.getInstance(context);
        compartment.put(zipFile);
    }

    /**
     * 删除zip数据库的数据
     *
     * @param context
     */
    public static void delete(Context context) {
        DatabaseCompartment compartment = SQLTools.getInstance(context);
        // Null selection and arguments delete every ZipFile row, not only one.
        compartment.delete(ZipFile.class, null, null);
    }
}
