/*
 * Shows a three-page onboarding pager and records the "naviga" preference as "1" when it is
 * created. Every page is inflated from the same item layout, and only the last page shows its OK
 * button. Pressing that button passes the starting intent, with all its extras, to
 * BigCategoryActivity when code is 200, or to LoginActivity when code is 201 or 500. In every case
 * the screen then closes.
 */
package cn.garvitix.wanxue.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import cn.garvitix.wanxue.BaseActivity;
import cn.garvitix.wanxue.R;
import cn.garvitix.wanxue.utils.FileUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 引导界面
 */
public class NavigaActivity extends BaseActivity implements View.OnClickListener {
	
			   ViewPager viewPager;
			   /**
			    * Sized to match resourceId, and the adapter's page count is taken from this list.
			    */
			   List<View> views = new ArrayList<View>(3);
			   int[] resourceId = new int[3];
			   LayoutInflater inflater;
	public static final String KEY="naviga";
	
	/**
	 * 启动界面状态码
	 */
	public static final String CODE = "code";
	/**
	 * Read from the CODE extra with a default of 0. A value of 0, or any value other than 200, 201
	 * or 500, only closes the screen.
	 */
	public int code;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_aviga);
		findView();
		initData();
		//标记已经引导过
		FileUtil.addSharedPreferencesMsg(this, KEY, "1");
	}

	private void initData() {
		resourceId[0] = R.drawable.main_naviga;
		resourceId[1] = R.drawable.main_naviga_two;
		resourceId[2] = R.drawable.main_naviga_three;
		for (int i = 0; i < resourceId.length; i++) {
			// Each page gets its own inflated view, and the click listener is attached on every
			// page even though only the last page shows the button.
			View view = inflater.inflate(R.layout.naviga_item, null);
			Button btn = (Button)view.findViewById(R.id.naviga_bnt_ok);
			
			btn.setOnClickListener(this);
			views.add(view);
		}
		viewPager.setAdapter(new MyPagerAdapter());
	}
	private void findView() {
		inflater = LayoutInflater.from(this);
		viewPager = (ViewPager)findViewById(R.id.viewpager);
		
		Intent intent = getIntent();
		code = intent.getIntExtra(CODE, 0);
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.naviga_bnt_ok:
			/**
			 * 启动页广告控制页面跳转
			 */
			if(200 == code){
				// Copies the starting intent so that its extras carry over to the next screen.
				Intent intent = new Intent(getIntent());
				intent.setClass(this, BigCategoryActivity.class);
				startActivity(intent);
			}else if(201 == code || 500 == code){
				Intent intent = new Intent(getIntent());
				intent.setClass(this, LoginActivity.class);
				startActivity(intent);
			}
			finish();
			overridePendingTransition(R.anim.activity_right_to_center, R.anim.activity_center_to_left);
			break;
		}
	}
	
	class MyPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return views.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Pages are identified by the views themselves, because instantiateItem returns the
			// view it added.
			return view==object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removing the view lets the same cached view be added again when the user pages back
			// to it.
			container.removeView((View)object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			System.out.println("pos:"+position);
			View view = views.get(position);
			ImageView img = (ImageView) view.findViewById(R.id.naviga_iv_image);
			Button btn = (Button)view.findViewById(R.id.naviga_bnt_ok);
			// With three images, the button is visible only at position 2.
			if(position == resourceId.length-1){
				btn.setVisibility(View.VISIBLE);
			}else{
				btn.setVisibility(View.INVISIBLE);
			}
			img.setImageResource(resourceId[position]);
			container.addView(view);
			return views.get(position);
		}
	}

}
