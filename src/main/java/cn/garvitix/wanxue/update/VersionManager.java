/*
 * Runs data migrations when the installed app version differs from the one stored in the database.
 * A static registry maps version codes to migration classes. The constructor loads the stored
 * version. checkUpdate creates each registered step newer than the stored version by reflection,
 * runs the steps, and then saves the installed versionName.
 */
package cn.garvitix.wanxue.update;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import cn.garvitix.wanxue.superword.bean.Word;
import cn.garvitix.wanxue.update.changedata.Version_1_0_1;
import cn.garvitix.wanxue.utils.FileUtil;

import java.io.File;
import java.lang.reflect.Constructor;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class VersionManager {
	/**
	 * A HashMap has no defined iteration order, so when several steps are registered they are not
	 * run in version order.
	 */
	private static Map<String, Class> registerVersion = new HashMap<String, Class>();
	static {
		register(Version_1_0_1.VERSION_CODE, Version_1_0_1.class);
	}

	private Context mContext;
	private List<VersionCompatibility> mChangeData;
	private DataVersion mDataVersion;
	private String FilePath = FileUtil.getRootPath()+File.separator+"cn.garvitix.wanxue"+File.separator+"cache";
	public VersionManager(Context context) {
		this.mContext = context;
		this.mChangeData = new ArrayList<VersionCompatibility>();
		this.mDataVersion = new DataVersion(context);
	}

	private static void register(String version, Class clazz) {
		registerVersion.put(version, clazz);
	}

	public void checkUpdate() {
		if (checkHasChange() && registerVersion != null) {
			for (Map.Entry<String, Class> entry : registerVersion.entrySet()) {
				filterVersion(entry.getKey(), entry.getValue());
			}
			for (int i = 0; i < mChangeData.size(); i++) {
				mChangeData.get(i).ChangeData();
				// Each step's code is recorded here, but the installed versionName set after the
				// loop replaces it before saving.
				mDataVersion.setVersionCode(mChangeData.get(i).getVersionCode());
			}
			String version = getVersion(mContext);
			mDataVersion.setVersionCode(version);
			mDataVersion.saveToDB(mContext);
		}
	}
	private boolean checkHasChange() {
		String version = getVersion(mContext);
		String oldVersion = mDataVersion.getVersionCode();
		// Any difference counts, so a stored version newer than the installed one also starts an
		// update.
		return !oldVersion.equals(version);
	}

	private void filterVersion(String version, Class clazz) {
		String oldVersion = mDataVersion.getVersionCode();

		// A class is queued only if it is strictly newer than the stored version and extends
		// VersionCompatibility; a failed construction is logged and skipped.
		if (compareVersion(oldVersion, version)
				&& VersionCompatibility.class.isAssignableFrom(clazz)) {
			try {
				// Depends on the first public constructor taking exactly one Context, as
				// Version_1_0_1's constructor does.
				Constructor ctor = clazz.getConstructors()[0];
				Object newInstance = ctor.newInstance(mContext);
				mChangeData.add((VersionCompatibility) newInstance);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	public static String  getVersion(Context ctx) {   
        // Returned when the package lookup fails.
        String v = "Unknown";
        try {
        	PackageInfo info = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0); 
            v = info.versionName;   
        } catch (PackageManager.NameNotFoundException e) {
        	
        }
        return v;
    } 
    // Compares the version parts from the leading one; the first part that differs decides, and
    // when all shared parts are equal a version with more parts counts as newer
    private boolean compareVersion(String oldVersion, String newVersion) {  
    	// Equal versions fall through to false, so a step at the stored version is not queued
    	// again.
    	boolean isUpdate = false;
        String[] oldParts = oldVersion.split("\\.");  
        String[] newParts = newVersion.split("\\.");  
        int len = oldParts.length < newParts.length ? oldParts.length : newParts.length;  
        // For example, against a stored 0.9.1 the step 1.0.1 is newer at the first part; against a
        // stored 1.1.0 it is older at the second.
        for (int i = 0; i < len; i++) {  
            // Each part must parse as an int; otherwise parseInt throws NumberFormatException.
            int oldPart = Integer.parseInt(oldParts[i]);  
            int newPart = Integer.parseInt(newParts[i]);  
            if (oldPart != newPart) {  
            	
            	return oldPart < newPart;
            }  
        }  
        if (oldParts.length < newParts.length){
        	isUpdate = true;
        }
        return isUpdate;
    }  
	/**
	 * Orders Words by their first character only, using an English Collator; an empty word makes
	 * substring throw.
	 */
	public class ComparatorList implements Comparator<Word> {
		public  int compare(Word value1, Word value2){
			String s1 = value1.getWord().substring(0, 1);
			String s2 = value2.getWord().substring(0, 1);
			return Collator.getInstance(Locale.ENGLISH).compare(s1,s2);
		}
	}
}
