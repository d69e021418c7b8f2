/*
 * Shows the user's profile page: name, region, grade and membership label, activation buttons for
 * higher tiers, and a list of recently read books. onActivityCreated runs findView, setLisener and
 * initData in that order, so views exist before listeners attach and the user's data is applied
 * last. The bookInfos list is shared by the adapter, the item click handlers and the handler,
 * which applies changes reported from outside the fragment. Tapping an entry opens it as a web
 * page or in FBReader, a long press removes it after confirmation, and the logout dialog clears
 * the stored user and returns to LoginActivity.
 */
package cn.garvitix.wanxue.activity.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.garvitix.wanxue.BaseFragment;
import cn.garvitix.wanxue.FBReaderApplication;
import cn.garvitix.wanxue.InfoApp;
import cn.garvitix.wanxue.R;
import cn.garvitix.wanxue.activity.ActivaActivity;
import cn.garvitix.wanxue.activity.HtmlActivity;
import cn.garvitix.wanxue.activity.LoginActivity;
import cn.garvitix.wanxue.bean.BookInfoBean;
import cn.garvitix.wanxue.bean.Person;
import cn.garvitix.wanxue.bean.RolePermission;
import cn.garvitix.wanxue.db.BookInfoBeanDB;
import cn.garvitix.wanxue.db.PersonDB;
import cn.garvitix.wanxue.utils.BookInfoInterface;
import cn.garvitix.wanxue.utils.DebugTool;
import cn.garvitix.wanxue.utils.MyBookInfoUtil;

import java.util.ArrayList;
import java.util.List;

import org.geometerplus.android.fbreader.FBReader;
import org.geometerplus.fbreader.book.Book;

public class FragmentPerson extends BaseFragment implements AdapterView.OnItemClickListener,AdapterView.OnItemLongClickListener ,View.OnClickListener{
	ListView personGvHistoty;
	TextView personTvPersonName;
	TextView personTvPersonVip;
	TextView personTvArea;
	TextView personTvYear;
	MyBookInfoUtil info;
	LayoutInflater inflater;
	Button personBntAvativeBase,personBntAvativeFree,personBntAvativeSuper,personBntAvativeAdvance,personTvLogout;
	List<BookInfoBean> bookInfos = new ArrayList<>();
	ListAdapter adapter;
	/**
	 * Message codes read by handler; removeSuccess carries the row position in msg.obj.
	 */
	private final int removeSuccess = 12;
	private final int loadSuccess = 11;
	/**
	 * Logout confirmation, built once in setLisener and shown from onClick.
	 */
	AlertDialog alertDialog;
	/** the user whose page this is: the in-memory user, or the stored one */
	Person p;
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// setLisener must run before initData: setOnClickListener makes a view clickable again, so
		// the setClickable(false) calls in setActiva only stick because they come afterwards.
		findView();
		setLisener();
		initData();
	}
	/**
	 * Reads the user from InfoApp.USER, falling back to PersonDB. With neither, the views keep
	 * their layout text and the list stays empty.
	 */
	private void initData() {
		
		p = InfoApp.USER;
		if (p==null) {
			p=PersonDB.getPerson(getActivity());
		}
		if(p!=null){
			personTvPersonName.setText(p.getUsername());
			personTvArea.setText(p.getRegion());
			personTvYear.setText(p.getGrade());
			// When the stored version maps to no RolePermission, the raw version string is shown
			// as the membership label instead of the permission's value.
			RolePermission permission = RolePermission.getRolePermission(p.getProduceVersion());
			setActiva(permission);
			if (permission!=null) {
				personTvPersonVip.setText(permission.getValue());
			}else {
				personTvPersonVip.setText(p.getProduceVersion());
			}
			// The adapter reads the bookInfos field on each call, so replacing the list here
			// changes what it shows. A null result is replaced by an empty list so getCount never
			// fails.
			bookInfos = info.loadRecentBooks(p.getUsername());
			if(bookInfos==null){
				bookInfos = new ArrayList<>();
			}
		}
	}
	/**
	 * Disables every tier button up to and including the user's current tier: AppBase disables
	 * Free and Base, Super disables all four. Null and unmatched values disable only Free.
	 */
	public void setActiva(RolePermission permission) {
		if (permission == null) {
			// unknown version: treat like the default case
			personBntAvativeFree.setClickable(false);
			personBntAvativeFree.setBackgroundResource(R.drawable.person_activa_disble);
			return;
		}
		switch (permission) {
		case AppFree:
			personBntAvativeFree.setClickable(false);
			personBntAvativeFree.setBackgroundResource(R.drawable.person_activa_disble);
			break;
		case AppBase:
			personBntAvativeFree.setClickable(false);
			personBntAvativeBase.setClickable(false);
			personBntAvativeFree.setBackgroundResource(R.drawable.person_activa_disble);
			personBntAvativeBase.setBackgroundResource(R.drawable.person_activa_disble);
			break;
		case AppAdvance:
			personBntAvativeFree.setClickable(false);
			personBntAvativeBase.setClickable(false);
			personBntAvativeAdvance.setClickable(false);
			personBntAvativeFree.setBackgroundResource(R.drawable.person_activa_disble);
			personBntAvativeBase.setBackgroundResource(R.drawable.person_activa_disble);
			personBntAvativeAdvance.setBackgroundResource(R.drawable.person_activa_disble);
			break;
		case Super:
			personBntAvativeFree.setClickable(false);
			personBntAvativeBase.setClickable(false);
			personBntAvativeAdvance.setClickable(false);
			personBntAvativeSuper.setClickable(false);
			personBntAvativeFree.setBackgroundResource(R.drawable.person_activa_disble);
			personBntAvativeBase.setBackgroundResource(R.drawable.person_activa_disble);
			personBntAvativeAdvance.setBackgroundResource(R.drawable.person_activa_disble);
			personBntAvativeSuper.setBackgroundResource(R.drawable.person_activa_disble);
			break;

		default:
			personBntAvativeFree.setClickable(false);
			personBntAvativeFree.setBackgroundResource(R.drawable.person_activa_disble);
			break;
		}
		
	}
	/**
	 * Starts ActivaActivity with "show" set to false, the same intent onClick sends for the four
	 * activation buttons.
	 */
	public void toActiva(View view){
		Intent intent = new Intent(getActivity(), ActivaActivity.class);
		intent.putExtra("show", false);
		startActivity(intent);
	}
	private void setLisener() {
		personGvHistoty.setOnItemLongClickListener(this);
		personGvHistoty.setOnItemClickListener(this);
		personGvHistoty.setAdapter(adapter);
		personTvLogout.setOnClickListener(this);
		personBntAvativeBase.setOnClickListener(this);
		personBntAvativeFree.setOnClickListener(this);
		personBntAvativeAdvance.setOnClickListener(this);
		personBntAvativeSuper.setOnClickListener(this);
		// The negative button, labeled with R.string.ok, performs the logout. The positive button,
		// labeled cancel, only closes the dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setNegativeButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Clears both sources initData reads, the stored person and InfoApp.USER, before
				// finishing this activity, so the user is not restored on return.
				PersonDB.deleteAll(getActivity());
				InfoApp.USER=null;
				Intent intent = new Intent(getActivity(), LoginActivity.class);
				FragmentPerson.this.startActivity(intent);
				getActivity().finish();
			}
		});
		builder.setPositiveButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		alertDialog = builder.create();
		alertDialog.setTitle(getResources().getString(R.string.hint_prompt));
		alertDialog.setMessage(getResources().getString(R.string.confirm_logout));
	}
	/**
	 * Views are looked up through the activity because by onActivityCreated this fragment's layout
	 * is attached to it. The shared title bar's back button is hidden and its title set to the
	 * person label.
	 */
	private void findView() {
		info = new MyBookInfoUtil(getActivity());
		inflater = LayoutInflater.from(getActivity());
		adapter = new ListAdapter();
		personGvHistoty = (ListView) getActivity().findViewById(R.id.person_gv_histoty);
		personTvPersonName = (TextView) getActivity().findViewById(R.id.person_tv_personName);
		personTvPersonVip = (TextView) getActivity().findViewById(R.id.person_tv_personVip);
		personTvArea = (TextView) getActivity().findViewById(R.id.person_tv_area);
		personTvYear = (TextView) getActivity().findViewById(R.id.person_tv_year);
		personBntAvativeFree = (Button) getActivity().findViewById(R.id.person_bnt_avative_free);
		personBntAvativeBase = (Button) getActivity().findViewById(R.id.person_bnt_avative_base);
		personBntAvativeAdvance = (Button) getActivity().findViewById(R.id.person_bnt_avative_advance);
		personBntAvativeSuper = (Button) getActivity().findViewById(R.id.person_bnt_avative_super);
		personTvLogout = (Button) getActivity().findViewById(R.id.person_tv_logout);
		Button btBack = (Button) getActivity().findViewById(R.id.back);
		btBack.setVisibility(View.INVISIBLE);
		TextView common_title_name = (TextView) getActivity().findViewById(R.id.common_title_name);
		common_title_name.setText(getResources().getString(R.string.person));
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.sun_big_category_layout_person_two, null);
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// getItemAtPosition goes through ListAdapter.getItem, so this is bookInfos.get(position).
		BookInfoBean infoBean = (BookInfoBean) parent.getItemAtPosition(position);
		if(infoBean!=null){
			DebugTool.syso(getClass(), "getType:"+infoBean.getType());
			// Entries of type "html" are marked in BookInfoBeanDB for this id and username, then
			// opened in HtmlActivity with their path as the url. Every other type is handed to
			// FBReader along with handler and the row position.
			if ("html".equals(infoBean.getType())) {
				BookInfoBeanDB.updateBookInfoBean(getActivity(), infoBean.getId(), infoBean.getUsername());
				Intent intent = new Intent(getActivity(), HtmlActivity.class);
				String title = infoBean.getTitle();
				intent.putExtra("url", infoBean.getPath());
				intent.putExtra("title", title);
				startActivity(intent);
			}else {
				FBReader.openBookActivity(getActivity(),infoBean.getPath(), infoBean,handler,position);
			}
		}
	}
	/**
	 * Every case edits bookInfos or refreshes the adapter, so they all run inside handleMessage
	 * rather than in the code that reports the change.
	 */
	@SuppressLint("HandlerLeak")
	public Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case loadSuccess:
				adapter.notifyDataSetChanged();
				break;
			// Expects msg.obj to be a Long id and arg1 an index into bookInfos, then reloads that
			// entry's percent for the current user. A null result keeps the old percent.
			case 333:
				Long id=(Long) msg.obj;
				int index=msg.arg1;
				BookInfoBean book = bookInfos.get(index);
				String percent = info.getBookPercentById(id,p.getUsername());
				if(percent!=null){
					book.setPercent(percent);
				}
				adapter.notifyDataSetChanged();
				break;
			case removeSuccess:
				// position is unboxed to int, so remove(int) drops the entry at that index rather
				// than looking for an equal object.
				int position=(Integer)msg.obj;
				bookInfos.remove(position);
				adapter.notifyDataSetChanged();
				break;
			}
		}
	};
	/**
	 * Builds one row per bookInfos entry, recycling row views through ViewHolder tags.
	 */
	private class ListAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			return bookInfos.size();
		}

		@Override
		public Object getItem(int position) {
			return bookInfos.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as the item id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if(convertView==null){
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.commom_list_item, parent,false);
				holder.person_iv_book_head = (ImageView) convertView.findViewById(R.id.person_iv_book_head);
				holder.person_tv_book_name = (TextView) convertView.findViewById(R.id.person_tv_book_name);
				holder.person_tv_book_percent = (TextView) convertView.findViewById(R.id.person_tv_book_percent);
				holder.person_tv_book_time = (TextView) convertView.findViewById(R.id.person_tv_book_time);
				holder.person_tv_book_content = (TextView) convertView.findViewById(R.id.person_tv_book_content);
				holder.person_view_bg = convertView.findViewById(R.id.person_view_book_progress);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			// Hidden on every bind, so a recycled row never shows it.
			holder.person_view_bg.setVisibility(View.GONE);
			BookInfoBean bookInfoBean = bookInfos.get(position);
			String type = bookInfoBean.getType();
			String title = bookInfoBean.getTitle();
			String percent = bookInfoBean.getPercent();
			String cover = bookInfoBean.getCover();
			String desc = bookInfoBean.getDesc();
			holder.person_tv_book_content.setText(desc);
			System.out.println(bookInfoBean.toString());
			if(cover!=null&&cover.contains("http:")){
				FBReaderApplication.imageLoader.displayImage(cover, holder.person_iv_book_head);
			}else {
				holder.person_iv_book_head.setImageResource(R.drawable.app_logo);
			}
			holder.person_tv_book_name.setText(title);
			// Non-"html" entries show the completion text after a fixed prefix, with "NaN%" shown
			// as "0%". For "html" entries the percent view is made INVISIBLE, so the row keeps its
			// layout space.
			if(!"html".equals(type)){
				if("NaN%".equals(percent)){
					percent="0%";
				}
				holder.person_tv_book_percent.setVisibility(View.VISIBLE);
				holder.person_tv_book_percent.setText("完成"+percent);
			}else {
				holder.person_tv_book_percent.setVisibility(View.INVISIBLE);
			}
			holder.person_tv_book_time.setText(bookInfoBean.getLast_time());
			return convertView;
		}
	}
	/**
	 * Caches a row's child views in its tag so getView skips findViewById on recycled rows.
	 */
	static class ViewHolder{
		TextView person_tv_book_name;
		TextView person_tv_book_percent;
		TextView person_tv_book_time;
		ImageView person_iv_book_head;
		TextView person_tv_book_content;
		View person_view_bg;
	}
	@Override
	public void onClick(View v) {
		// The four activation cases fall through into default with the flag set. Any other id
		// reaches default with it false and does nothing.
		boolean isToActiva = false;
		switch (v.getId()) {
		case R.id.person_tv_logout:
			alertDialog.show();
			break;
		case R.id.person_bnt_avative_free:
		case R.id.person_bnt_avative_base:
		case R.id.person_bnt_avative_advance:
		case R.id.person_bnt_avative_super:
			isToActiva = true;
		default:
			if(isToActiva){
				Intent intent = new Intent(getActivity(), ActivaActivity.class);
				intent.putExtra("show", false);
				startActivity(intent);
			}
			break;
		}
		
	}
	@Override
	public boolean onItemLongClick(final AdapterView<?> parent, View view, final int position, long id) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setNegativeButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Person person = p;
				// A null username is passed on when no user is known.
				String username=null;
				if(person!=null){
					username = person.getUsername();
				}
				// The entry is read at confirmation time by the captured position.
				BookInfoBean infoBean = (BookInfoBean) parent.getItemAtPosition(position);
				// Removal is delegated to MyBookInfoUtil. Only the removeRecentBookById callback
				// does anything: it posts removeSuccess with the same position, and handler then
				// drops that row.
				info.removeRecentBookById(infoBean.getId(),infoBean.getType(), new BookInfoInterface(){
					@Override
					public void loadRecentBook(List<BookInfoBean> bookInfos) {
					}
					@Override
					public void loadBookById(Book b) {
					}

					@Override
					public void removeRecentBookById() {
						// 删除成功,通知UI删除选中的item,更新UI
						DebugTool.syso(getClass(), "成功删除了数据");
						Message msg = Message.obtain();
						msg.what = removeSuccess;
						msg.obj = position;
						handler.sendMessage(msg);
					}
				},username);
				
			}
		});
		builder.setPositiveButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		AlertDialog myAlertDialog = builder.create();
		myAlertDialog.setTitle(getResources().getString(R.string.hint_prompt));
		myAlertDialog.setMessage(getResources().getString(R.string.confirm_delete));
		myAlertDialog.show();
		
		return true;
	}

}
