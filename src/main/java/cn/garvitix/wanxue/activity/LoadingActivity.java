/*
 * Splash screen that starts background work, checks the app version and sends the user on to the
 * next screen. onCreate starts the download service and update check and applies a stored splash
 * image. A worker thread then waits one second, fetches version info and posts VALIDATA. The
 * handler either shows a forced update dialog for a deprecated version or calls validate, which
 * routes users with no saved account to the guide or login screen, or else logs in off the UI
 * thread. The login outcome returns as 200, 201 or 500, and each chooses the next activity by the
 * guide flag. Meanwhile imageLoad downloads the next splash image and saves its path for later
 * launches.
 */
package cn.garvitix.wanxue.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.garvitix.wanxue.BaseActivity;
import cn.garvitix.wanxue.InfoApp;
import cn.garvitix.wanxue.R;
import cn.garvitix.wanxue.bean.Load;
import cn.garvitix.wanxue.bean.Person;
import cn.garvitix.wanxue.bean.ResponseCode;
import cn.garvitix.wanxue.bean.Result;
import cn.garvitix.wanxue.bean.Version;
import cn.garvitix.wanxue.db.PersonDB;
import cn.garvitix.wanxue.update.VersionManager;
import cn.garvitix.wanxue.utils.CacheUtils;
import cn.garvitix.wanxue.utils.FileUtil;
import cn.garvitix.wanxue.utils.StringUtils;
import cn.garvitix.wanxue.utils.UrlUtils;
import cn.garvitix.wanxue.utils.download.DownLoadingService;
import cn.garvitix.wanxue.view.NetDownUtil;
import cn.garvitix.wanxue.view.ViewUtils;
import cn.garvitix.wanxue.ycreader.activity.InfoGarviTix;

import java.io.File;

public class LoadingActivity extends BaseActivity {

	/**
	 * Message posted once the version lookup ends; its value differs from the login result codes
	 * 200, 201 and 500 handled by the same handler.
	 */
	public static final int VALIDATA = 202;
	public static final String VERSION_KEY = "version";
	/**
	 * Preference key holding the local path of the splash image shown as background on a later
	 * launch.
	 */
	public static final String LOADING = "loading";
	
	TelephonyManager telephonyManager;
	TextView loadingVersion;
	Person p = null;
	Version newVersion = null;
	RelativeLayout mainRlLoading = null;
	CacheUtils<Person> cacheUtils = null;
	Drawable drawable = null;
	
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler(){
        public void handleMessage(Message msg) {
        	// Guide flag read for every message: null or "0" sends the user to NavigaActivity
        	// first, whatever the result.
        	String isNaviga = FileUtil.getSharedPreferencesMsg(LoadingActivity.this, NavigaActivity.KEY);
        	Intent intent = null;
        	switch(msg.what){
        	// 200: login succeeded; all cache is cleared and the new InfoApp.USER is cached under
        	// "person" before the category screen opens.
        	case 200:
        		if(isNaviga==null || "0".equals(isNaviga)){
        			intent = new Intent(LoadingActivity.this,NavigaActivity.class);
        		}else{
        			intent = new Intent(LoadingActivity.this,BigCategoryActivity.class);
        		}
        		
       		 	if(newVersion!=null){
                	intent.putExtra(VERSION_KEY, newVersion);
                }
       		 	intent.putExtra(NavigaActivity.CODE, 200);
       		 	CacheUtils.deleteAllCache();
       		 	try {
					cacheUtils.addCache("person", InfoApp.USER);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
       		 	startActivity(intent);
        		finish();	
        		break;
        		
        	// 201: the server refused the stored account, so the user is sent to log in again with
        	// code 500.
        	case 201:
        		if(isNaviga==null || "0".equals(isNaviga)){
        			intent = new Intent(LoadingActivity.this,NavigaActivity.class);
        		}else{
        			intent = new Intent(LoadingActivity.this,LoginActivity.class);
        		}
        		if(newVersion!=null){
                	intent.putExtra(VERSION_KEY, newVersion);
                }
        		intent.putExtra(NavigaActivity.CODE, 500);
        		
        		startActivity(intent);
        		finish();
        		//设置进出动画
        		overridePendingTransition(R.anim.activity_right_to_center, R.anim.activity_center_to_left);
        		break;

        	// validate runs only when there is no newer version or it is not deprecated; a
        	// deprecated one opens the forced update dialog instead.
        	case VALIDATA:
        		if(newVersion!=null){
        			boolean isdeprecated = newVersion.getIsDeprecated();
        			if(isdeprecated){
        				Intent inten = new Intent();
        				inten.putExtra(VERSION_KEY, newVersion);
        				ViewUtils.showUpdateVersion(LoadingActivity.this, inten,true);
        			}else{
        				validate();
        			}
        		}else{
        			validate();
        		}
        		break;
        	// 500: login threw, so the saved person, marked offline, is the current user, and the
        	// category screen still opens.
        	case 500:
        		if(isNaviga==null || "0".equals(isNaviga)){
        			intent = new Intent(LoadingActivity.this,NavigaActivity.class);
        		}else{
        			intent = new Intent(LoadingActivity.this,BigCategoryActivity.class);
        		}
        		
       		 	if(newVersion!=null){
                	intent.putExtra(VERSION_KEY, newVersion);
                }
       		 	intent.putExtra(NavigaActivity.CODE, 500);
       		 	
				startActivity(intent);
				finish();

        		break;
        	}
        	
        }
    };
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Shows a warning toast whenever the configured base URL differs from the fixed one
		// checked here.
		if(!"http://app.service.example/data1/rest/".equals(UrlUtils.BASEURL)){
			Toast.makeText(LoadingActivity.this, "测试环境", Toast.LENGTH_LONG).show();
		}
        
        
		DownLoadingService.startSlef(this);
    	VersionManager manager = new VersionManager(this);
    	manager.checkUpdate();
		
		//给Drawable设置图片
		setLoading();
		setContentView(R.layout.sun_loading);
		findView();
		initLoading();
        
        final String version = ViewUtils.getVersion(this);
        loadingVersion.setText(version);
        // Waits one second so the splash stays visible, and posts VALIDATA even if the lookup
        // throws, which leaves newVersion null.
        new Thread(){
        	@Override
        	public void run() {
        		try {
                    sleep(1000);
                    newVersion = Version.getNewVersion(version);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                handler.sendEmptyMessage(VALIDATA);
        	}
        }.start();
	}

	


	private void setLoading() {
		// Uses the path saved by an earlier imageLoad run, so an image fetched during this launch
		// appears only on the next one.
		String path = FileUtil.getSharedPreferencesMsg(this, LOADING);
		if(path!=null){
			File f = new File(path);
			if(f.exists()){
				drawable = new BitmapDrawable(f.getAbsolutePath());
			}
		}
		
	}

	private void initLoading() {
		new Thread(){
        	@Override
        	public void run() {
        		imageLoad();
        	}
        }.start();
	}

	private void imageLoad() {
		File imageFile = null;
		try {
			Result<Load> result = Load.getLoading();
            if(result.getCode().equals(ResponseCode.SUCCESS.getCode())){
            	Load load = result.getInfo();
            	if(load!=null){
            		String value = load.getValue();
            		if(!StringUtils.isNull(value)){
            			// Takes the last path segment as the file name: for ".../img/splash.png",
            			// start points past the last '/', giving "splash.png".
            			int start = value.lastIndexOf("/")+1;
            			String fileName = value.substring(start);
            			
            			
            			boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);//判断sd卡是否存在 
    			        
    			        if(sdCardExist)
    			        {                               
    			        	String sdDir = FileUtil.getLoadingImageDir();
    			        	imageFile = new File(sdDir, fileName);
    			        	// An unknown file name means a new image: the old image folder is
    			        	// emptied before downloading, and the path is saved for setLoading.
    			        	if(!imageFile.exists()){
    			        		FileUtil.deleteAllList(imageFile.getParentFile());
    			        		String path = imageFile.getAbsolutePath();
                                NetDownUtil.down(value, path);///网络请求
                                FileUtil.addSharedPreferencesMsg(this,LOADING, path);
    			        	}else{
    			        		FileUtil.addSharedPreferencesMsg(this,LOADING, imageFile.getAbsolutePath());
    			        	}
                           
    			            
    			        }   
            			
            			
            		}
            	}
            }
		} catch (Exception e) {
			// Removes a file left by a failed step so setLoading's exists check will not pick it
			// up.
			if(imageFile!=null && imageFile.exists()){
				imageFile.delete();
			}
			e.printStackTrace();
		}
		
	}


	/**
	 * Looks up the status bar height by reflection on the platform's internal dimen class; returns
	 * 0 if any step fails.
	 */
	public int getStatusBarHeight(){
		  int sbar = 0; 
		  try{     
			   Class<?> c = Class.forName("com.android.internal.R$dimen");     
			   Object obj = c.newInstance();     
			   int x = Integer.parseInt(c.getField("status_bar_height").get(obj).toString());     
			   sbar = getResources().getDimensionPixelSize(x);
			}catch(Exception e1){     
				e1.printStackTrace();     
			}
		  return sbar;
	    }
	
	
	/**
	 * Turns dip values into pixels and stores them in shared InfoApp and InfoGarviTix fields; it
	 * is called from findView during onCreate.
	 */
	private void initInfoGarviTix() {
		InfoApp.initScreenInfo(this);
		InfoApp.dip2pxX(this,12);
		InfoApp.dip2pxY(this,20);
		InfoApp.dip2pxTextSize(this,14);
		
		InfoApp.dip2px2(this,20,1);
		InfoApp.dip2px2(this,15,2);
		InfoApp.dip2px2(this,25,3);
		InfoApp.dip2px2(this,10,4);
		InfoApp.dip2px2(this,25,5);
		InfoApp.dip2px2(this,20,6);
		InfoApp.dip2px2(this,60,7);
		InfoApp.dip2px2(this,6,8);
		InfoApp.dip2px2(this,26,9);
		InfoApp.dip2px2(this,19,10);
		InfoApp.dip2px2(this,59,11);
		InfoApp.dip2px2(this,7,12);
		InfoApp.dip2px2(this,89,13);
		InfoApp.dip2px2(this,10,14);
		
		
		
		
		
		InfoGarviTix.topMargin = InfoApp.dip2px(this, 30);
		InfoGarviTix.bottomMargin = InfoApp.dip2px(this, 20);
		
		InfoGarviTix.dip_title_startY = InfoApp.dip2px(this, 27);
		InfoGarviTix.dip_dotted_startY = InfoApp.dip2pxY2(this, 25);
		InfoGarviTix.dotted_strokeWidth = InfoApp.dip2px(this, 2);
		
		InfoGarviTix.statusBarH = getStatusBarHeight();
	}


	private void findView(){
		cacheUtils = new CacheUtils<Person>();
		mainRlLoading = (RelativeLayout) findViewById(R.id.main_rl_loading);
		if(drawable!=null){
			mainRlLoading.setBackgroundDrawable(drawable);
		}
		
		loadingVersion = (TextView) findViewById(R.id.loading_version);
        telephonyManager = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
        
        initInfoGarviTix();
        
	}
	
	private void validate(){
		// No saved account: login is skipped and the user goes to the guide or login screen with
		// code 201.
		p = PersonDB.getPerson(this);
		if (p == null) {
			String isNaviga = FileUtil.getSharedPreferencesMsg(this, NavigaActivity.KEY);
			Intent intent = null;
			if(isNaviga==null || "0".equals(isNaviga)){
				intent = new Intent(LoadingActivity.this,NavigaActivity.class);
			}else{
				intent = new Intent(LoadingActivity.this,LoginActivity.class);
			}
           
			if(newVersion!=null){
            	intent.putExtra(VERSION_KEY, newVersion);
            }
			intent.putExtra(NavigaActivity.CODE, 201);
			startActivity(intent);
			finish();
			 //设置进出动画
            overridePendingTransition(R.anim.activity_right_to_center, R.anim.activity_center_to_left);
		}else{
			new Thread(){
				public void run() {
	                try{
	                    // Login sends the device id and runs off the UI thread; the result reaches
	                    // the handler as 200 or 201.
	                    Result<Person> result = Person.Login(p,telephonyManager.getDeviceId());
	                    Integer code     = result.getCode();
	                    if(code.equals(ResponseCode.SUCCESS.getCode())){
	                        Person newPerson = result.getInfo();
	                        // The stored password is copied onto the person returned by the server
	                        // before it becomes InfoApp.USER.
	                        newPerson.setPassword(p.getPassword());
	                        InfoApp.USER = newPerson;
	                        handler.sendEmptyMessage(200);
	                    }else{
	                        Message msg = new Message();
							msg.what = 201;
							msg.obj  = result.getDesc();
	                        handler.sendMessage(msg);
	                    }
	                }catch (Exception e){
	                	// On any exception the saved person is marked offline and used as the
	                	// current user, and message 500 lets startup continue.
	                	p.setIsOnline(false);
	                	InfoApp.USER = p;
	                	handler.sendEmptyMessage(500);
	                    e.printStackTrace();
	                }
				}
			}.start();
		}
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Every key skips the superclass and returns false, so the default Back handling is never
		// reached from here.
		switch(keyCode){
        case KeyEvent.KEYCODE_BACK: 
			break;
		}
		return false;
	}
}
