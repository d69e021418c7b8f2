/*
 * Drives a learning-plan screen. On construction it loads the plan configs, reads a
 * UserLearnRecord from the activity's "user" extra, and treats a plan as existing when that record
 * has a plan id. That flag picks the word table used for the total count. Together with the start
 * and current SmartWord positions it feeds the wheels, schedule text and ahead/behind label drawn
 * by setPlanState. setDefaultPlan and setPlan choose mChosenPlan and restyle the start button, so
 * setStartBtn must run first. startCalculatePlan divides packages in the background, rewrites and
 * saves the record, then notifies the listener.
 */
package cn.garvitix.wanxue.superword.activtiy;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garvitix.wanxue.R;
import cn.garvitix.wanxue.superword.ConstantWords;
import cn.garvitix.wanxue.superword.LearnProgressManager;
import cn.garvitix.wanxue.superword.bean.ErorrWord;
import cn.garvitix.wanxue.superword.bean.Group;
import cn.garvitix.wanxue.superword.bean.Plan;
import cn.garvitix.wanxue.superword.bean.SmartWord;
import cn.garvitix.wanxue.superword.bean.UserLearnRecord;
import cn.garvitix.wanxue.superword.bean.Word;
import cn.garvitix.wanxue.superword.utils.SmartWordConfig;
import cn.garvitix.wanxue.superword.utils.WordHandler;
import cn.garvitix.wanxue.superword.view.WheelProgressBar;

import java.io.Serializable;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class LearnPlanControl {
	/**
	 * Set from planHasExist in the constructor and cleared by resetPlan; it picks the word table
	 * and the start-button rule.
	 */
	private boolean isExistPlan = false;
	//控制是否可以点击
	private Button mStartBtn;
	private Context mContext ;
	private List<Plan> mPlans ;
	private Plan mChosenPlan;
	private UserLearnRecord mUserRecord ;
	private CalculatePlanListener mCalculatePlanListener ;

	/**
	 * The difference between the auto ids of these two words is the count of words already
	 * learned.
	 */
	private SmartWord startPostionWord ;
	private SmartWord currentPostionWord ;
	/**
	 * Divisor of the completion percentage in setPlanState.
	 */
	private long mWordTotalSize; //单词总数

	public LearnPlanControl(Context context){
		this.mContext = context ;
		mPlans = getPlans();
		// The context must be an Activity, because it is cast both here and in the loading and
		// view lookups.
		mUserRecord = getUserRecordData((Activity) context);

		// Must run after mUserRecord is assigned, since planHasExist reads it.
		isExistPlan = planHasExist();
		try
		{
			if(isExistPlan){//如果学习计划存在查询聪慧词的库
				mWordTotalSize = SmartWord.queryTotal();
			}else{//否则查普通的库
				mWordTotalSize = Word.queryTotal(Word.class);
			}

			// Without a "user" extra there is no record and no learned word: id 0 matches none.
			int wordId= mUserRecord == null ? 0 : mUserRecord.getWordId();
			startPostionWord = SmartWord.queryStartWord();
			currentPostionWord = SmartWord.queryWord(wordId);

		}
		catch (SQLException e)
		{
			// On failure the total stays 0 and the position words stay null, so setPlanState falls
			// back to a learned count of 0.
			e.printStackTrace();
		}
	}

	/**
	 * Returns the extra only when it is a UserLearnRecord; a missing extra or any other type
	 * yields null.
	 */
	private UserLearnRecord getUserRecordData(Activity context) {
		Serializable user = context.getIntent().getSerializableExtra("user");
		if(user != null && user instanceof UserLearnRecord){
			user = (UserLearnRecord)user ;
		}else{
			user = null;
		}
		return (UserLearnRecord)user;
	}

	/**
	 * Assigns mPlans as a side effect; if loading throws, it returns the field's prior value,
	 * which is null during construction.
	 */
	private List<Plan> getPlans() {
		try
		{
			mPlans = SmartWordConfig.getmPlanConfig();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return mPlans ;
	}

	public void startCalculatePlan(){
		// Runs with whatever mChosenPlan was last set by setPlan or setDefaultPlan.
		new CalculatePlan().execute(mChosenPlan);
	}

	/**
	 * 通过选择的计划和Group对应的ID找到对应选择计划的Group
	 * @param targetPlan
	 * @param gourpId
	 * @return
	 */
	private int getGroupPostionByGourpId(Plan targetPlan,int gourpId){
		// A null plan is replaced by an inline fallback plan, so that getPackageSize always has a
		// value.
		if(targetPlan == null){
			targetPlan = new Plan(0, "学渣计划", 480, 0, 0, 360) ;
		}
		List<Group> groupConfig = SmartWordConfig.getmGroupConfig();
		//首先从包的角度找到所在的包
		int standardPsotion = (gourpId)%targetPlan.getPackageSize();
		int index = 0;
		int i = 0;
		int groupCount = groupConfig.size();
		for(;i<groupCount;i++){
			if(groupConfig.get(i).getWordSource() == ConstantWords.GroupWordSource.newGroup){
				if(standardPsotion == index){
					return i ;
				}
				index++;
			}
		}

		// When there are fewer newGroup entries than the rank needs, the group id itself is
		// returned.
		return gourpId;
	}

	class CalculatePlan extends AsyncTask<Plan, Integer, String>{
		private WordLoading wordLoading ;

		@Override
		protected void onPreExecute()
		{
			// Runs on the UI thread before doInBackground; onPostExecute hides the overlay again
			// and then notifies the listener.
			wordLoading = new WordLoading();
			wordLoading.show((Activity)mContext);
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(String result)
		{
			wordLoading.dismiss((Activity)mContext);
			if(mCalculatePlanListener != null){
				mCalculatePlanListener.CalculatePlanEnd();
			}
			super.onPostExecute(result);
		}

		@Override
		protected String doInBackground(Plan... params)
		{
			WordHandler wordPackage = WordHandler.getInstance(mContext);
			// Only the first parameter is used; it is mChosenPlan, which may still be null if no
			// plan was chosen.
			Plan p = params[0];
			wordPackage.dividePackage(p);
			// With an existing plan, the record is realigned to the last learned word: the package
			// and group come from that word, and step and word positions restart at 0.
			if(isExistPlan){
				SmartWord sword = SmartWord.queryWord(mUserRecord.getWordId());
				if(null != sword){
					mUserRecord.setCurrentPackagePostion(sword.getPackageId());
					int groupPostion = getGroupPostionByGourpId(p, sword.getGroupId());
					mUserRecord.setCurrentGroupPostion(groupPostion);
					mUserRecord.setCurrentStepPostion(0);
					mUserRecord.setCurrentWordPostion(0);
					mUserRecord.setWordId(sword.getWordId());
				}

			}
			// These lines run whether or not a plan existed, so mUserRecord must be non-null; the
			// new start time restarts the day count in calculateLearnState.
			mUserRecord.setStartDateTime(System.currentTimeMillis());
			mUserRecord.setTotalGroupSize(p.getGroupSize());
			mUserRecord.setPlanId(String.valueOf(p.getId()));
			try
			{
				// The record is published to LearnProgressManager before the save; a failed save
				// is only printed.
				LearnProgressManager.setUserRecord(mUserRecord);
				UserLearnRecord.saveToDB(mUserRecord);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

			// onPostExecute ignores the result.
			return null;
		}

	}

	public void setCalculatePlanListener (CalculatePlanListener calculatePlanListener){
		mCalculatePlanListener = calculatePlanListener ;
	}

	/**
	 * If mPlans is null or empty, mChosenPlan keeps its previous value and the button is still
	 * restyled.
	 */
	public void setPlan(int position){
		if(mPlans !=null && mPlans.size()>0){
			mChosenPlan = mPlans.get(position);
		}

		startState(mChosenPlan);
	}

	/**
	 * 获取对应位置的学习计划
	 * @param position
	 * @return
	 */
	public Plan getPlan(int position){
		// The position must lie within mPlans; there is no bounds check.
		return mPlans.get(position);
	}

	public void setUserRecord(UserLearnRecord user){
		this.mUserRecord = user;
	}

	private boolean planHasExist(){
		// A blank plan id still counts as an existing plan; only null does not.
		if(mUserRecord != null && mUserRecord.getPlanId() != null){
			return true;
		}else{
			return false;
		}
	}

	/**
	 * 设置默认的学习计划，如果有计划照样，没有设置默认的列表的学习位置
	 * @param ac
	 * @param defaultPlanId
	 */
	public ImageButton setDefaultPlan(Activity ac , int defaultPlanId){
		ImageButton imagebtn = null;

		int btn = R.id.plan_btn_1;
		// With no stored plan, defaultPlanId is the list index. Otherwise the stored plan id
		// string is parsed and used as the list index, and a non-numeric id throws
		// NumberFormatException.
		if(mUserRecord == null || mUserRecord.getPlanId() == null){ //若不存在学习计划
			if(mPlans !=null && mPlans.size()>0){
				mChosenPlan = mPlans.get(defaultPlanId);
			}
			}else{  //已存在学习计划
				String s_planId = mUserRecord.getPlanId();
				if(s_planId != null && s_planId.trim().length() > 0){
					int id = Integer.parseInt(s_planId);
					if(mPlans !=null && mPlans.size()>0){
						mChosenPlan = mPlans.get(id);
					}
				}
			}

		if(mChosenPlan != null ){
			try
			{
				// The button id is R.id.plan_btn_1 plus the plan id, so plan id 2 maps to
				// plan_btn_1+2; the plan buttons' ids must therefore run consecutively in plan-id
				// order.
				imagebtn = (ImageButton) ac.findViewById(mChosenPlan.getId()+btn);
				imagebtn.setSelected(true);
			}
			catch (Exception e)
			{
				// Any lookup or cast failure falls back to plan_btn_2, the same button used when
				// no plan is chosen.
				e.printStackTrace();
				//默认学渣
				imagebtn = (ImageButton) ac.findViewById(R.id.plan_btn_2);
				imagebtn.setSelected(true);
			}
		}else{
			//默认学渣
			imagebtn = (ImageButton) ac.findViewById(R.id.plan_btn_2);
			imagebtn.setSelected(true);
		}
		return imagebtn ;
	}

	public void setStartBtn(LearnPlanActivity learnPlanActivity, int startLearnBtn)
	{
		// Must be called before any startState call with a non-null plan, because startState
		// dereferences mStartBtn.
		mStartBtn = (Button) learnPlanActivity.findViewById(startLearnBtn);
		startState(mChosenPlan);
	}

	/**
	 * 设置开始按钮是否可点及其样式
	 */

	private void startState(Plan chosenPlan){
		// A null plan leaves the button untouched.
		if(chosenPlan != null){
			if(isExistPlan){//如果有已经存在的计划
				boolean enabled = true;
				String planId = mUserRecord.getPlanId();
				if(planId != null && planId.trim().length()>0){
					// With an existing plan, choosing the plan already in use disables and greys
					// the button. Any other plan, or a blank stored id, keeps it enabled.
					if(chosenPlan.getId() != Integer.parseInt(planId)){
						enabled = true ;
					}else{
						enabled = false;
					}
				}
				mStartBtn.setClickable(enabled);
				if(enabled){
					mStartBtn.setBackgroundResource(R.drawable.wx_word_plan_start_learn_btn_style);
					mStartBtn.setTextColor(Color.parseColor("#039D5F"));
				}else{
					mStartBtn.setTextColor(Color.GRAY);
					mStartBtn.setBackgroundResource(R.drawable.wx_word_plan_start_learn_3_btn);
				}
			}else{
				mStartBtn.setClickable(true);
				mStartBtn.setBackgroundResource(R.drawable.wx_word_plan_start_learn_btn_style);
				mStartBtn.setTextColor(Color.parseColor("#039D5F"));
			}

		}
	}

	/**
	 * 设置对应的计划状态
	 * @param ac
	 */
	public void setPlanState(Activity ac){
		int id = 0 ;	//上次学到的位置，相对于开始位置
		if(currentPostionWord != null && startPostionWord != null){
			id = currentPostionWord.getAutoId();
			int startId = startPostionWord.getAutoId();
			// For example, with start auto id 101 and current 701, id is 600.
			id = id - startId;
		}


		int remain = (int) (mWordTotalSize - id );	//剩余词个数
		// With a total of 3000 this gives remain 2400 and percentage 20; a 360-day plan then gives
		// percentageDay 72, so the bar shows 288 days left. Integer division truncates.
		int percentage = (int)( id*100/mWordTotalSize );	//单词完成百分比
		// This value is used when no plan is chosen.
		int planDay = 360 ;
		if(mChosenPlan !=null){
			planDay  = mChosenPlan.getPlanDay();	//总计划天数
		}
		int percentageDay = planDay*percentage/100; //时间进度

		setbar(ac,R.id.bar_1,R.color.orange_wheel,"还剩\n"+(planDay- percentageDay)+"天",percentage);
		setbar(ac,R.id.bar_2,R.color.blue_wheel,"还剩\n"+remain+"个",percentage);
		setTime(ac,R.id.show_plan_message);
		setWarm(ac,R.id.plan_state,calculateLearnState(remain));
	}

	/**
	 * 学习状态计算
	 * @param remain
	 * @return
	 */
	private int calculateLearnState(int remain)
	{
		int state = 0 ;
		// No record or a start time of 0 means learning has not started, and the state stays
		// normal (0).
		if(mUserRecord != null && mUserRecord.getStartDateTime()!=0){
			//开始学习至今的天数
			int day = (int) ((System.currentTimeMillis() - mUserRecord.getStartDateTime())/1000/3600/24);
			//每天两倍的量,预计总学
			int everydayWord = mChosenPlan.getWordSize()*2;
			int hasWords = day * everydayWord;
			//已经学的
			int learnWord = (int) (mWordTotalSize - remain) ;

			// One day's quota is the tolerance. With word size 20 (40 a day) and day 5 (200
			// expected), more than 240 learned is ahead (1), fewer than 160 is behind (-1), and
			// 160 to 240 is normal.
			if(learnWord-everydayWord > hasWords){
				state = 1;
			}else if(learnWord+everydayWord < hasWords){
				state = -1;
			}
		}

		return state;
	}

	private void setbar(Activity ac,int barId,int colorId,String centerString,int progress){
		int color  = ac.getResources().getColor(colorId);
		RelativeLayout bar1 = (RelativeLayout) ac.findViewById(barId);
		//圆进度条
		WheelProgressBar wheelbar = (WheelProgressBar) bar1.findViewById(R.id.wheel_bar);
		//中间文字
		TextView centerText = (TextView) bar1.findViewById(R.id.center_text);
		//右边百分比
		TextView rightText = (TextView) bar1.findViewById(R.id.right_up_text);

		SpannableStringBuilder centerStr = new SpannableStringBuilder();
		centerStr.append(centerString);
		// The span runs from the newline to the unit character, covering the number. For
		// "还剩\n288天" that is [2,6).
		int start = centerString.indexOf("\n");
		int end;
		// The index is never 0 in these strings; when it is -1 the code falls back to "个".
		if(centerString.indexOf("天") >0 ){ //也可以用contains的方法
			end = centerString.indexOf("天");
		}else{
			end = centerString.indexOf("个");
		}
		centerStr.setSpan(new RelativeSizeSpan(2),start,end,Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		centerStr.setSpan(new ForegroundColorSpan(color),start,end,Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

		wheelbar.setProgess(progress);
		wheelbar.setColor(color);
		centerText.setText(centerStr);
		rightText.setTextColor(color);
		rightText.setText(progress+"%");
	}

	private void setTime(Activity ac,int resource){

		if(mChosenPlan !=null){
			SimpleDateFormat df = new SimpleDateFormat("yyyy年MM月dd日", Locale.CHINA);
			int color = ac.getResources().getColor(R.color.blue_wheel);

			SpannableStringBuilder text = new SpannableStringBuilder();
			// Each row holds the start and end offsets recorded around one appended value, and
			// each range is then coloured.
			int postion[][] = new int[3][2];
			text.append("共");
			postion[0][0]=text.length();
			text.append(mChosenPlan.getPlanDay()+"天");
			postion[0][1]=text.length();
			text.append("  剩余学到");
			postion[1][0]=text.length();
			text.append(df.format(mChosenPlan.getCompleteTime()));
			postion[1][1]=text.length();
			text.append(" 每天学习");
			postion[2][0]=text.length();
			text.append((mChosenPlan.getWordSize()*2)+"个单词");
			postion[2][1]=text.length();

			for(int i = 0;i<postion.length;i++){
				text.setSpan(new ForegroundColorSpan(color),postion[i][0],postion[i][1], Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
			}

			TextView textView = (TextView) ac.findViewById(resource);
			textView.setText(text);
		}

	}

	private void setWarm(Activity ac,int planState,int type){
		String showStr;
		int color ;
		// -1 means behind and 1 means ahead; any other value is shown as normal.
		switch (type)
		{
		case -1:
			showStr = "您的学习任务\n滞后";
			color = ac.getResources().getColor(R.color.red_deep);
			break;
		case 1:
			showStr = "您的学习任务\n超前";
			color = Color.parseColor("#22A8E7");
			break;
		default:
			showStr = "您的学习任务\n正常";
			color = Color.parseColor("#05CB90");
			break;
		}

		SpannableStringBuilder text = new SpannableStringBuilder();
		text.append(showStr);
		// The larger, coloured span covers everything from the newline to the end, i.e. the status
		// word.
		int start = showStr.indexOf("\n");
		int end = showStr.length();
		text.setSpan(new RelativeSizeSpan(1.2f),start,end,Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		text.setSpan(new ForegroundColorSpan(color),start,end,Spanned.SPAN_EXCLUSIVE_INCLUSIVE);


		TextView textView = (TextView) ac.findViewById(planState);
		textView.setText(text);
	}

	/**
	 * 重设学习计划,把数据全部重设
	 * @param defaut
	 */
	public void resetPlan(LearnPlanActivity learnPlanActivity, int defaut)
	{
		// The order matters. Clearing the record and setting isExistPlan to false make the start
		// button and later queries treat the user as new. A null currentPostionWord makes
		// setPlanState count 0 words learned. setDefaultPlan must run before setPlanState so the
		// stats use the default plan's day count.
		mUserRecord.reset(); //把记录到底的东西全部清零，相当于新用户
		LearnProgressManager.setUserRecord(mUserRecord);
		currentPostionWord = null;
		isExistPlan = false;
		ErorrWord.deleteAll();
		ImageButton defaultPlanBtn = setDefaultPlan(learnPlanActivity,defaut);
		setPlanState(learnPlanActivity);
		learnPlanActivity.changePlanBtnOnclickEffect(defaultPlanBtn);
		startState(mChosenPlan);
	}


	public void back(LearnPlanActivity learnPlanActivity)
	{
		learnPlanActivity.finish();
	}

	/**
	 * Invoked on the UI thread after CalculatePlan finishes.
	 */
	interface CalculatePlanListener{

		public void CalculatePlanEnd();
	}

}
