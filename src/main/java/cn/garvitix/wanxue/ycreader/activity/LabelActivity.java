/*
 * Lets the user write a note for a bookmark. onCreate reads from the intent whether a bookmark
 * exists and a serialized bookmark, then fills views, data and listeners in that order. For a new
 * note, the selected text and its start and end positions come from the reader's current text
 * view; for an existing bookmark, its text and note are shown. OK saves a non-empty note, either
 * as a new selection bookmark or by updating the existing one through the bound book collection.
 * Either button finishes the activity.
 */
package cn.garvitix.wanxue.ycreader.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.garvitix.wanxue.BaseActivity;
import cn.garvitix.wanxue.R;
import cn.garvitix.wanxue.utils.PointUtils;

import org.geometerplus.android.fbreader.libraryService.BookCollectionShadow;
import org.geometerplus.fbreader.book.Bookmark;
import org.geometerplus.fbreader.book.SerializerUtil;
import org.geometerplus.fbreader.fbreader.FBReaderApp;
import org.geometerplus.fbreader.fbreader.FBView;
import org.geometerplus.zlibrary.core.application.ZLApplication;
import org.geometerplus.zlibrary.text.view.ZLTextPosition;

/**
 * 标签
 * @ClassName: LabelActivity 
 * @Description: 标签
 */
public class LabelActivity extends BaseActivity {
	
	private Button btn_cancle, btn_ok;
	private TextView tv;
	private EditText editText;
	private FBReaderApp Reader;
	private FBView fbView;
	private boolean existBookmark;
	private ZLTextPosition start ,end;
	private Bookmark bookmark;
	private String selectedText;//标签原文-不变
	private final BookCollectionShadow myCollection = new BookCollectionShadow();
	private View.OnClickListener btnListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(v == btn_cancle){
				finish();//不做任何处理
			}else if (v == btn_ok) {
				String note = editText.getEditableText().toString();//获取标签
				if(!note.equals("")){
					// Takes the new-bookmark path when the intent said no bookmark exists or
					// deserialization gave null; start and end are set by initData only in this
					// same case.
					if(!existBookmark || bookmark == null){
						Reader.addSelectionBookmark2(selectedText,note,start,end);
					}else{
						bookmark.setNote(note);
						myCollection.saveBookmark(bookmark);
					}
				}
				finish();
			}
		}
	};
	
	private void initView() {
		btn_cancle = (Button)findViewById(R.id.btn_cancle);
		btn_ok = (Button)findViewById(R.id.btn_ok);
		tv = (TextView)findViewById(R.id.tv_orginal);
		editText = (EditText)findViewById(R.id.et_content);
	}
	
	private void initData() {
		Reader = (FBReaderApp) ZLApplication.Instance();
		fbView = Reader.getTextView();
		if(existBookmark && bookmark != null){//更新/删除标签
			selectedText = bookmark.getText();
			// A note equal to PointUtils.suffix is not put in the edit box, so the box stays
			// empty.
			if(!bookmark.getNote().equals(PointUtils.suffix)){
				editText.setText(bookmark.getNote());
			}
		}else{//添加标签时的
			selectedText = fbView.getSelectedText();
			start = fbView.getSelectionStartPosition();
			end = fbView.getSelectionEndPosition();
		}
		tv.setText(selectedText);
		
		editText.setFocusable(true);
		editText.setFocusableInTouchMode(true);
		editText.requestFocus();
	}

	private void initListener() {
		btn_ok.setOnClickListener(btnListener);
		btn_cancle.setOnClickListener(btnListener);
		
		// The binding is released in onDestroy, and saveBookmark in the OK handler goes through
		// it.
		myCollection.bindToService(this, new Runnable() {
			
			@Override
			public void run() {
				btn_ok.setOnClickListener(btnListener);
			}
		});
	}
	
	private void init() {
		// Order matters: initData writes into the views that initView looks up, and initListener
		// needs the buttons.
		initView();
		initData();
		initListener();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.sun_pop_note_update3);
		
		//判断当前的标签是否存在
		existBookmark = getIntent().getBooleanExtra("existBookmark", false);
		bookmark = SerializerUtil.deserializeBookmark(getIntent().getStringExtra("fbreader.bookmark"));
		
		init();
	}

	@Override
	protected void onDestroy() {
		myCollection.unbind();
		super.onDestroy();
	}
}
