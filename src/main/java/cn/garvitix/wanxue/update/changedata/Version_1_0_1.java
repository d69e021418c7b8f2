/*
 * Migration to 1.0.1 that moves cached downloads out of the old books folder into per-type cache
 * locations and registers them. fileMigration opens FileManager, sends each plain file to moveFile
 * and each folder to moveDir, and then saves FileManager's list. Nothing happens when the old
 * folder is absent.
 */
package cn.garvitix.wanxue.update.changedata;

import android.content.Context;

import cn.garvitix.wanxue.bean.Content;
import cn.garvitix.wanxue.update.VersionCompatibility;
import cn.garvitix.wanxue.utils.FileUtil;
import cn.garvitix.wanxue.utils.download.DownLoadFile;
import cn.garvitix.wanxue.utils.file.FileManager;

import java.io.File;

public class Version_1_0_1 extends VersionCompatibility{
	
	public static String VERSION_CODE = "1.0.1";
	private Context mContext;
	
	public Version_1_0_1(Context context){
		super(context);
		mContext = context;
	}
	@Override
	public void  ChangeData(){
  	  fileMigration();
   }
	@Override
	public String getVersionCode() {
		return VERSION_CODE;
	}
	
    private void fileMigration(){
        String oldFilePath = FileUtil.getRootPath()+File.separator+"cn.garvitix.wanxue"+File.separator+"cache"+File.separator+"books";
        File oldFile  =  new File(oldFilePath);
        if(oldFile.exists()){
            // init must come before the addNewFile calls made for each file, and saveFileToLocal
            // must come after all of them.
            FileManager.init();
            File file[] = oldFile.listFiles(); 
            for(int i=0;i<file.length;i++){ 
                if(file[i].isFile()){
                	File sourceFile = file[i];  
                	moveFile(sourceFile);
                }else if(file[i].isDirectory()){
                	File sourceDir = file[i];
                	moveDir(sourceDir);
                } 
            } 
            FileManager.saveFileToLocal();
        }
    }

    private void moveDir(File sourceDir) {
   	 	// Only folders whose name ends in img are moved, renamed to the word-type cache file for
   	 	// the URL img; other folders stay where they are.
   	 	if(sourceDir.getName().endsWith("img")){
   	 		DownLoadFile dfile = new DownLoadFile();
   	 		dfile.setUrl("img");
   	 		dfile.setSecondLevelCacheDir(Content.MyFileType.WORD.CacheDir);
   	 		sourceDir.renameTo(dfile.getCacheFile());
   	 	}
	}
	private void moveFile(File file) {

		boolean isSave = false;
		String path = file.getAbsolutePath();
		DownLoadFile dfile = new DownLoadFile();
		// Rebuilt as a finished version-1 download keyed by the file name.
		dfile.setInit(true);
		dfile.setUrl(file.getName());
		dfile.setVersion(1);
		dfile.setState(DownLoadFile.DownLoadState.complete);
		// This named zip is tested first because it also ends with zip and would otherwise go to
		// the HTML cache; files matching none of the three tests stay put and are not registered.
		if(path.endsWith("rBAAZVP_H4OAEqDdA9HaA2gFqHU741.zip")){
			dfile.setSecondLevelCacheDir(Content.MyFileType.WORD.CacheDir);
			isSave = true;
		}else if(path.endsWith("ssr")){
			dfile.setSecondLevelCacheDir(Content.MyFileType.BOOK.CacheDir);
			isSave = true;
		}else if(path.endsWith("zip")){
			dfile.setSecondLevelCacheDir(Content.MyFileType.HTML.CacheDir);
			isSave = true;
		}
		if(isSave){
			File dir = new File(dfile.getCacheDir());
			if(!dir.exists())dir.mkdirs();
			// The rename is skipped when the file is already at its target, and addNewFile runs
			// whether or not the rename succeeded.
			if(!path.equals(dfile.getCacheFilePath()))
			file.renameTo(dfile.getCacheFile());
			FileManager.addNewFile(dfile);
		}
	}
    
}
