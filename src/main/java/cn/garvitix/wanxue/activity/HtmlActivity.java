/*
 * Shows a packaged HTML book in a WebView. startSlef finds the downloaded archive for a Content
 * item, adds or updates its shelf record, and starts the activity with the archive path, the
 * extraction folder and the index.htm path. initData then does one of two things: it unpacks the
 * archive on a worker thread and loads the page when the handler gets message 200, or it loads the
 * page at once if the entry page already exists. loadData passes the entry page through
 * FileEncryption.decrypt into index_tmp.htm beside it and points the WebView at that copy. The
 * back button and the Back key delete the copy, so tarFile must be set before either of them runs.
 */
package cn.garvitix.wanxue.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.garvitix.wanxue.BaseActivity;
import cn.garvitix.wanxue.R;
import cn.garvitix.wanxue.bean.BookInfoBean;
import cn.garvitix.wanxue.bean.Content;
import cn.garvitix.wanxue.bean.Person;
import cn.garvitix.wanxue.db.BookInfoBeanDB;
import cn.garvitix.wanxue.encryption.FileEncryption;
import cn.garvitix.wanxue.utils.MyBookInfoUtil;
import cn.garvitix.wanxue.utils.ZIP;
import cn.garvitix.wanxue.utils.download.DownLoadFile;
import cn.garvitix.wanxue.view.CustomToast;
import cn.garvitix.wanxue.view.ViewUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 显示Html页面
 */
@SuppressLint("HandlerLeak")
public class HtmlActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Entry page expected inside each unpacked archive; startSlef checks whether it exists to
	 * decide if unpacking is still needed.
	 */
	public static final String MAIN = "index.htm";
	/**
	 * Name of the decrypted copy, written next to the entry page and deleted when the user leaves.
	 */
	public static final String TMP_HTML = "index_tmp.htm";
	/**
	 * Prefix joined to the folder and temp-file name to build the URL the WebView loads.
	 */
	public static final  String HEAD = "file:///";
	/**
	 * Intent extra keys; startSlef fills them and initData reads them back.
	 */
	public static final String URL = "url";
	public static final String TITLE = "title";
    public static final String ZIPFILE = "zipFile";
    public static final String TARFILE = "tarFile";
    public static final String ISEXIST = "isExist";
	String title = null;
	
	private String zipFile =null;
	/**
	 * Folder holding the entry page, where the temp copy is written and deleted; if the intent
	 * lacks it, loadData derives it from url.
	 */
	private String tarFile = null;
	private String url = null;

	Button sunHtmlShare;
	WebView htmlWv;
	ProgressBar htmlPbLoading;
	Button back;
	TextView registerTvOne;
	
	InputMethodManager inputMethodManager;
	
	/**
	 * 初始话handler
	 * 200 解压缩成功
	 * 201 解压缩失败
	 */
	Handler handler = new Handler() {
		// Runs on the UI thread, so the unzip worker reports here instead of touching the WebView
		// itself: 200 loads url, 201 shows the unzip error toast.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 200:
				loadData(url);
				break;
			case 201:
				CustomToast.showToast(HtmlActivity.this, getResources().getString(R.string.ZIP_ERROR), 0);
			default:
				break;
			}
		}
	};
	
	MyBookInfoUtil info;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sun_html);
		findView();
		setLisener();
		initData();
	}

	private void initData() {
		Intent intent = getIntent();
		url = intent.getStringExtra(URL);
		title = intent.getStringExtra(TITLE);
        zipFile = intent.getStringExtra(ZIPFILE);
        tarFile = intent.getStringExtra(TARFILE);
        // Defaults to true, so an intent without this extra skips unpacking and loads the page
        // straight away.
        boolean isExist = intent.getBooleanExtra(ISEXIST,true);
		registerTvOne.setText(title);
		
		// When the entry page is missing, unzip runs off the UI thread, and loadData is reached
		// only through message 200 after unzip returns without throwing.
		if (!isExist) {
			
			new Thread(){
				public void run() {
					try {
						ZIP.unzip(zipFile, tarFile);
						handler.sendEmptyMessage(200);
					} catch (Exception e) {
						e.printStackTrace();
						handler.sendEmptyMessage(201);
					}
				};
			}.start();
		}else{
			loadData(url);
		}
	}

	/**
	 * 对文件解密并显示
	 */
	private void loadData(String url) {
		InputStream is = null;
        OutputStream os = null;
        try {
            is = new FileInputStream(url);
            // Falls back to the page's own folder: for url "/a/b/index.htm", lastIndexOf('/')
            // gives "/a/b", so the copy goes to "/a/b/index_tmp.htm".
            if(tarFile==null){
                tarFile = url.substring(0, url.lastIndexOf('/'));
            }
            os = new FileOutputStream(tarFile+ File.separator+TMP_HTML);
            // Reads 1024-byte chunks, decrypts each buffer in place, then writes only the len
            // bytes read; a 2500-byte file gives chunks of 1024, 1024 and 452.
            byte[] buf = new byte[1024];
            int len;
            while((len=is.read(buf))!=-1){
                FileEncryption.decrypt(buf);
                os.write(buf, 0, len);
            }
            htmlWv.loadUrl(HEAD+tarFile+ File.separator+TMP_HTML);

        }catch (Exception e){
            e.printStackTrace();
            // Any failure, such as a missing source file or a folder that can't be written, is
            // shown as a toast with the exception message.
            CustomToast.showToast(this,e.getMessage(),0);
        }finally {
            // Both streams are closed here whether decryption succeeded or not; a close error is
            // only logged.
            try {
                if(is !=null) {
                    is.close();
                }
                if(os!=null){
                    os.close();
                }
            }catch (IOException e){
                e.printStackTrace();
            }
        }
	}

	private void setLisener() {
		back.setOnClickListener(this);
		sunHtmlShare.setOnClickListener(this);
		
		// Hides the loading spinner once a page finishes loading.
		htmlWv.setWebViewClient(new WebViewClient() {
			
			@Override
			public void onPageFinished(WebView view, String url) {
				htmlPbLoading.setVisibility(View.INVISIBLE);
			}
		});
		
		// Returning true consumes long presses, so the WebView's default long-press handling does
		// not start.
		htmlWv.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				return true;
			}
		});
	}

	private void findView() {
		inputMethodManager = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE); 
		htmlWv = (WebView) findViewById(R.id.html_wv);
		sunHtmlShare = (Button) findViewById(R.id.sun_html_share);
		
		htmlPbLoading = (ProgressBar) findViewById(R.id.html_pb_loading);
		
		back = (Button) findViewById(R.id.back);
		registerTvOne = (TextView) findViewById(R.id.register_tv_one);
		
		WebSettings webSettings = htmlWv.getSettings();
		webSettings.setSupportZoom(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setUseWideViewPort(true);
		htmlWv.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		// These calls replace the scrollbar style and layout algorithm set just above, so
		// INSIDE_INSET and NORMAL are the values in effect.
		htmlWv.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_INSET);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
		webSettings.setLoadWithOverviewMode(true);
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		System.out.println("onDestroy....");
		//清楚缓存
		htmlWv.clearCache(true);
		htmlWv.removeAllViews();
	}
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			try {
                // Deletes the decrypted copy before finishing; any error is logged and the
                // activity still closes.
                File tmp_file = new File(tarFile+ File.separator+TMP_HTML);
                if(tmp_file.exists()){
                    tmp_file.delete();
                }
            }catch (Exception e){
                e.printStackTrace();
            }

            finish();
            break;
		case R.id.sun_html_share:
			ViewUtils.ShareWeixin(this, getResources().getString(R.string.share_content), R.drawable.share_logo);
			break;

		default:
			break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch(keyCode){
            case KeyEvent.KEYCODE_BACK:
                // Back key does the same temp-file cleanup as the back button, then hands the key
                // to the superclass as usual.
                File tmp_file = new File(tarFile+ File.separator+TMP_HTML);
                if(tmp_file.exists()){
                    tmp_file.delete();
                }
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * 自我启动方法
	 * @param acitivity 调用方
	 * @param itemContent 内容
	 * @param person 用户
	 */
       public static void startSlef(Activity acitivity, Content itemContent, Person person) {
        // The archive must be DownLoadFile's cache file: if it is missing the method returns
        // silently, and if it is empty it is deleted first.
        DownLoadFile dfile = DownLoadFile.Instance(itemContent);
        File file = null;

        try {
            String cacheFileName = dfile.getFileName();
            String cacheDir = dfile.getCacheDir();
            file = dfile.getCacheFile();
            if (file.exists() && file.isFile()) {
                if(file.length()<=0){
                    file.delete();
                    return;
                }
            }else{
                return;
            }
            // Strips the extension to name the extraction folder: "book.zip" in cache folder "/c"
            // gives "/c/book/index.htm" as the entry page.
            cacheFileName = cacheFileName.substring(0, cacheFileName.lastIndexOf("."));

            cacheDir = cacheDir + "/" + cacheFileName;
            File outFile = new File(cacheDir, MAIN);
            boolean isExist = true;
            // A missing entry page means the archive is not unpacked yet, so the folder is created
            // and isExist=false tells the activity to unzip.
            if (!outFile.exists()) {
                outFile.getParentFile().mkdirs();
                isExist = false;
            }
            
            String username = null;
            if(person!=null){
				username = person.getUsername();
			}
			// An existing record for this item and user is updated; a new record, holding the
			// entry page path and type "html", is saved only when a person is given.
			BookInfoBean bean = BookInfoBeanDB.getBookInfoBean(
					acitivity, itemContent.getId(), username);
			if(bean !=null){
                BookInfoBeanDB.updateBookInfoBean(acitivity, itemContent.getId(), username);
            }else{
           	    if(person!=null){
                    BookInfoBean _bean = new BookInfoBean();
                    _bean.setPath(outFile.getAbsolutePath());
                    _bean.setTitle(itemContent.getName());
                    _bean.setCover(itemContent.getCover());
                    _bean.setId(itemContent.getId());
                    _bean.setType("html");
                    _bean.setUsername(person.getUsername());
                    BookInfoBeanDB.saveBookInfoBean(acitivity, _bean);
           	    }
            }
            Intent intent = new Intent(acitivity, HtmlActivity.class);
            String title = itemContent.getName();
            intent.putExtra(URL, outFile.getAbsolutePath());
            intent.putExtra(TITLE, title);
            intent.putExtra(TARFILE, outFile.getParentFile().getAbsolutePath());
            intent.putExtra(ZIPFILE,file.getAbsolutePath());
            intent.putExtra(ISEXIST,isExist);
            acitivity.startActivity(intent);
        } catch (Exception e) {
            // Any failure deletes the archive, so it has to be downloaded again, and shows the
            // unzip error toast.
            if(file!=null){
                file.delete();
            }
            CustomToast.showToast(acitivity, acitivity.getResources().getString(R.string.ZIP_ERROR), 1);
            e.printStackTrace();
        }

	}

}
