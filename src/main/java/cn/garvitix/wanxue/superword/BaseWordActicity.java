/*
 * Base activity whose helpers fill a title bar found by view id in the current content view. They
 * must run after setContentView, or findViewById returns null. Two button ids are used: an image
 * button for an icon alone and a text button for a label with a background.
 */
package cn.garvitix.wanxue.superword;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.garvitix.wanxue.R;

public class BaseWordActicity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * 设置Activity标题
	 */
	public void setMyTitle(String title) {
		TextView titleText = (TextView) findViewById(R.id.word_title);
		titleText.setText(title);
	}

	/**
	 * 设置Activity右边标题背景
	 */
	public void setMyTitleRight(int resource) {
		Button btn = (Button) findViewById(R.id.title_right_image_btn);
		btn.setVisibility(View.VISIBLE);
		btn.setBackgroundResource(resource);
	}

	/**
	 * 设置Activity右边标题背景和名字
	 */
	public void setMyTitleRight(String text, int resource) {
		Button btn = (Button) findViewById(R.id.title_right_text_btn);
		btn.setText(text);
		btn.setVisibility(View.VISIBLE);
		btn.setBackgroundResource(resource);
	}

	/**
	 * Activity点击事件处理
	 */
	public void MyOnClick(View v) {
		switch (v.getId()) {
	
		case R.id.back:
			finish();
			break;
			

		}
	}

}
