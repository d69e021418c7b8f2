/*
 * Shows the reader's table of contents screen as a three-page ViewPager, and implements
 * TocPageListener for the adapter. initLayout reads the book, brightness and title from the intent
 * and applies the brightness. It then takes the FBReaderApp singleton and its TOC root, and builds
 * the top buttons before the pager, so the buttons exist when page changes recolor them. Helper
 * methods map paragraph indexes to TOC titles, group bookmarks by chapter, format elapsed time in
 * Chinese, and jump the book view to a paragraph before finishing. Any key press finishes the
 * activity.
 */
package cn.garvitix.wanxue.ycreader.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import cn.garvitix.wanxue.BaseFragmentActivity;
import cn.garvitix.wanxue.R;
import cn.garvitix.wanxue.adapter.BaseOnPageChangeAdapter;
import cn.garvitix.wanxue.ycreader.adapter.TocPageAdapter;
import cn.garvitix.wanxue.ycreader.adapter.TocPageListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.geometerplus.fbreader.book.Book;
import org.geometerplus.fbreader.book.Bookmark;
import org.geometerplus.fbreader.book.SerializerUtil;
import org.geometerplus.fbreader.bookmodel.TOCTree;
import org.geometerplus.fbreader.fbreader.FBReaderApp;
import org.geometerplus.zlibrary.core.application.ZLApplication;

/**
 * 阅读器目录界面
 */
public class TocMyActivity extends BaseFragmentActivity implements TocPageListener{
	
	private TocPageAdapter mTocPageAdapter;
	private ViewPager mViewPager;
	
	private int mIndex;
	
	private FBReaderApp mFBReaderApp;
	private TOCTree mRoot;//目录的树型节点，入口
	
	/**
	 * Button i matches pager page i; changeRadioButton relies on initTopMenu having set all three.
	 */
	private Button[] mMenuButtons = new Button[3];
	
	private Book mBook;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.sun_toc_activity);//初始化界面
		
		initLayout();
	}
	
	
	/**
	 * 点击事件的处理
	 */
	public void MyOnClick(final View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		default:
			break;
		}
	}
	
	
	private int brightness;
	public void setScreenBrightness(final int percent) {
		int p = percent;
		// Clamps to 1..100 so the window is never set to zero brightness; for example, 0 becomes
		// 1, which gives 0.01f.
		if (p < 1) {
			p = 1;
		} else if (p > 100) {
			p = 100;
		}
		
		WindowManager.LayoutParams attributes = getWindow().getAttributes();
		attributes.screenBrightness = p / 100.0f;
		getWindow().setAttributes(attributes);
	}
	private void initLayout() {
		final TextView title = (TextView) findViewById(R.id.toc_title);
		mBook = SerializerUtil.deserializeBook(getIntent().getStringExtra("fbreader.book"));
		
		// A missing extra gives 0, which setScreenBrightness raises to 1 percent.
		brightness = getIntent().getIntExtra("fbreader.screen.brightness", 0);
		final String bookName = getIntent().getStringExtra("fbreader.bookinfo");
		
		setScreenBrightness(brightness);
		title.setText(bookName);//顶部的标题
		
		initData();//获取阅读器和目录根节点
		initTopMenu();//初始化顶部控件
		initViewPager();//初始化viewPager
		
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		mFBReaderApp = (FBReaderApp) ZLApplication.Instance();
		mRoot = mFBReaderApp.Model.TOCTree;//将目录根节点赋值
	}

	private void initViewPager() {
		// Passes this activity to the adapter as its TocPageListener.
		mTocPageAdapter  = new TocPageAdapter(getSupportFragmentManager(), this);//初始化适配器
		mViewPager = (ViewPager) findViewById(R.id.toc_viewpager);
		mViewPager.setAdapter(mTocPageAdapter);
		mViewPager.setOnPageChangeListener(new BaseOnPageChangeAdapter(){

			@Override
			public void onPageSelected(final int index) {
				// Keeps button colors in step whether the page changes by swipe or through
				// MyRadioOnClick.
				changeRadioButton(index);
			}
		});
	}

	/**
	 * 改变按钮的Radio选中状态
	 * @param index
	 */
	private void changeRadioButton(int index) {
		for(int i = 0; i < mMenuButtons.length; i++) {
			if(index == i) {
				mMenuButtons[i].setTextColor(getResources().getColor(R.color.red_1));
			} else {
				mMenuButtons[i].setTextColor(getResources().getColor(R.color.black));
			}
		}
	}

	private void initTopMenu() {
		mMenuButtons[0] = (Button) findViewById(R.id.menu_1);
		mMenuButtons[1] = (Button) findViewById(R.id.menu_2);
		mMenuButtons[2] = (Button) findViewById(R.id.menu_3);
		
		changeRadioButton(0);//默认选中第一页
	}
	
	/**
	 * 顶部按钮点击事件，切换到对应页面
	 */
	public void MyRadioOnClick(final View v) {
		switch (v.getId()) {
		case R.id.menu_1:
			mIndex = 0;
			break;
		case R.id.menu_2:
			mIndex = 1;
			break;
		case R.id.menu_3:
			mIndex = 2;
			break;
		// An unknown id leaves mIndex at its last value, so the pager goes to the page chosen
		// before.
		default:
			break;
		}
		mViewPager.setCurrentItem(mIndex);
		
	}
	/**
	 * 
	 * @Description: 页面个数，定死不变
	 * @return
	 * @返回值 int
	 */
	@Override
	public int getPages() {
		return 3;
	}
	
	
	/**
	 * 
	 * @Description: 封装目录根节点,返回起点
	 * @return
	 * @返回值 TOCTree
	 */
	@Override
	public TOCTree getTOCTree() {
		return mRoot;
	}
	
	@Override
	public FBReaderApp getFBReaderApp() {
		return mFBReaderApp;
	}
	
	/**
	 * Groups bookmarks under the chapter that holds them (the last TOC entry at or before the
	 * bookmark's paragraph), each group headed once by its title, with groups in ascending key
	 * order; bookmarks before the first entry, or in a book without one, come first with no title.
	 */
	@Override
	public List<Object> calcListDatas(final List<Bookmark> bookmarks,
			final TreeMap<Integer, String> tocMap) {
		final Map<Integer, List<Object>>  tempMap = new TreeMap<Integer, List<Object>>();
		for(int i=0;i<bookmarks.size();i++){
			final int paragraphIndex = bookmarks.get(i).getParagraphIndex();
			// Example: with TOC entries at paragraphs 0 and 50, a bookmark at 72 goes under key 50
			// and one at 10 under key 0; if the first entry is at 5, a bookmark at 3 goes under
			// -1, which sorts first.
			final Map.Entry<Integer, String> en = tocMap.floorEntry(paragraphIndex);//所在的目录
			final int key = en == null ? -1 : en.getKey();
			List<Object> list = tempMap.get(key);
			// The title is added only when a group is created, so it appears once, ahead of that
			// chapter's bookmarks, which keep their input order.
			if(list == null){
				list = new ArrayList<Object>();
				if(en != null){
					list.add(en.getValue());
				}
				tempMap.put(key, list);
			}
			list.add(bookmarks.get(i));//list添加批注，bookmark就是批注
		}
		
		final List<Object> listDatas = new ArrayList<Object>();
		for(final Map.Entry<Integer, List<Object>> o : tempMap.entrySet()){
			final List<Object> value = o.getValue();
			listDatas.addAll(value);
		}
		return listDatas;
	}
	
	/**
	 * 段落序号到目录标题的映射
	 */
	@Override
	public TreeMap<Integer, String> getTOCMap() {
		final TreeMap<Integer, String> tocMap = new TreeMap<Integer, String>();
		final TOCTree tocTree = getTOCTree();
		if(tocTree != null){
			// Queries getTreeByParagraphNumber for each i below tocTree.getSize() and skips
			// results without a reference; a later entry with the same paragraph index replaces
			// the earlier title.
			for(int i=0;i<tocTree.getSize();i++){
				final TOCTree treeByParagraphNumber = tocTree.getTreeByParagraphNumber(i);
				if(treeByParagraphNumber != null && treeByParagraphNumber.getReference() != null){
					tocMap.put(treeByParagraphNumber.getReference().ParagraphIndex, treeByParagraphNumber.getText());
				}
			}
		}else{
			return tocMap;
		}
		return tocMap;
	}
	@Override
	public String clacTime(final Date date) {
		String time;
		final long ctime = System.currentTimeMillis();
		// Example: a date 7,500 seconds ago gives 7500/3600 = 2, so "2小时前". Months count as a
		// fixed 30 days, and a date in the future gives a negative difference, which falls into
		// "刚刚".
		final long ofsetTime = (ctime - date.getTime())/1000;//时间差，秒
		
		if(ofsetTime < 60){//一分钟前
			time = "刚刚";
		}else if(ofsetTime < 3600){//一小时前
			time = ofsetTime/60+"分钟前";
		}else if(ofsetTime < 60*60*24){//一天前
			time = ofsetTime/3600+"小时前";
		}else if(ofsetTime < 60*60*24*30){//一月前
			time = ofsetTime/(60*60*24)+"天前";
		}else{
			time = ofsetTime/(60*60*24*30)+"月前";
		}
		return time;
	}
	
	@Override
	public void gotoPosition(final int paragraphIndex) {
		FBReaderApp fbreader = getFBReaderApp();
		// Moves to the start of the paragraph, with element and char offsets 0, shows the book
		// view, then closes the contents screen.
		fbreader.BookTextView.gotoPosition(paragraphIndex, 0, 0);
		fbreader.showBookTextView();
		finish();
	}
	
	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		// Finishes on any key and returns false, so the key is not marked as handled.
		finish();
		return false;
	}
	
}
