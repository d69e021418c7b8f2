/*
 * Lets the user pick one of five learning plans and then starts smart learning. onCreate creates a
 * LearnPlanControl, selects the plan button at index 2 as the default and remembers it so the
 * first tap can move the highlight. The start button and the plan state are wired through the
 * control, and a layout transition animates changes in main_view. The reset button shows a
 * full-screen confirm popup whose buttons either reset to index 2 or just close it. The start
 * button starts plan calculation, and when the listener reports the end, the smart screen opens
 * and this one finishes.
 */
package cn.garvitix.wanxue.superword.activtiy;

import android.animation.Animator;
import android.animation.LayoutTransition;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import cn.garvitix.wanxue.R;
import cn.garvitix.wanxue.superword.BaseWordActicity;
import cn.garvitix.wanxue.superword.LearnProgressManager;
import cn.garvitix.wanxue.utils.StringUtils;

/**
 * 计划设置界面
 * 
 * 
 */
public class LearnPlanActivity extends BaseWordActicity {

	private LearnPlanControl mLearnPlanControl;
	private ImageButton mPrePlanBtn;

	private PopupWindow mResetPop;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wx_word_smart_plan_activity);

		initData();
		
		initLayout();

	}

	private void initData() {

		mLearnPlanControl = new LearnPlanControl(this);
		// Index 2 is the third plan button. The returned button is kept as the current selection
		// so changePlanBtnOnclickEffect can deselect it later.
		mPrePlanBtn = mLearnPlanControl.setDefaultPlan(this, 2);
	}

	private void initLayout() {

		mLearnPlanControl.setStartBtn(this, R.id.start_learn_btn);

		addAnimation();
		mLearnPlanControl.setPlanState(this);
	}

	private void addAnimation() {
		LinearLayout mainView = (LinearLayout) findViewById(R.id.main_view);
		createAnimation(mainView);
	}

	private void createAnimation(LinearLayout mainView) {
		// Each default animator is read and set back unchanged, so main_view gets the standard
		// appear, disappear and change animations for its child views.
		LayoutTransition transitioner = new LayoutTransition();
		mainView.setLayoutTransition(transitioner);
		Animator appearingAnim = transitioner
				.getAnimator(LayoutTransition.APPEARING);
		transitioner.setAnimator(LayoutTransition.APPEARING, appearingAnim);

		Animator disappearingAnim = transitioner
				.getAnimator(LayoutTransition.DISAPPEARING);
		transitioner.setAnimator(LayoutTransition.DISAPPEARING,
				disappearingAnim);

		Animator changeAppearingAnim = transitioner
				.getAnimator(LayoutTransition.CHANGE_APPEARING);
		transitioner.setAnimator(LayoutTransition.CHANGE_APPEARING,
				changeAppearingAnim);

		Animator changeDisappearingAnim = transitioner
				.getAnimator(LayoutTransition.CHANGE_DISAPPEARING);
		transitioner.setAnimator(LayoutTransition.CHANGE_DISAPPEARING,
				changeDisappearingAnim);
	}

	public void planOnClik(View v) {
		// Button ids map to indices 0 to 4, for example plan_btn_3 gives 2; an id not listed keeps
		// 0.
		int planindex = 0;
		changePlanBtnOnclickEffect(v);
		switch (v.getId()) {
		case R.id.plan_btn_1:
			planindex = 0;
			break;
		case R.id.plan_btn_2:
			planindex = 1;
			break;
		case R.id.plan_btn_3:
			planindex = 2;
			break;
		case R.id.plan_btn_4:
			planindex = 3;
			break;
		case R.id.plan_btn_5:
			planindex = 4;
			break;
		}
		// The plan is stored first and then the state is redrawn, so the display reflects the new
		// choice.
		mLearnPlanControl.setPlan(planindex);
		mLearnPlanControl.setPlanState(this);

	}

	protected void changePlanBtnOnclickEffect(View v) {
		// If no default button was found before, the lookup is retried so the old highlight can
		// still be cleared; the tapped view then becomes the selection and must be an ImageButton
		// for the cast to succeed.
		if (mPrePlanBtn != null) {

			mPrePlanBtn.setSelected(false);
		} else {
			mPrePlanBtn = mLearnPlanControl.setDefaultPlan(this, 2);
			if (mPrePlanBtn != null) {
				mPrePlanBtn.setSelected(false);
			}

		}
		mPrePlanBtn = (ImageButton) v;
		mPrePlanBtn.setSelected(true);
	}

	@Override
	public void MyOnClick(View v) {
		switch (v.getId()) {
		case R.id.plan_reset_ensure:
			// mResetPop is only created by resetWarnLayout, so the ensure and cancel buttons rely
			// on that popup having been shown.
			mResetPop.dismiss();

			mLearnPlanControl.resetPlan(this, 2);
			StringUtils.showMessageShort(this, "重置成功");
			break;
		case R.id.plan_reset_cancel:

			mResetPop.dismiss();
			break;
		case R.id.back_btn:
			mLearnPlanControl.back(this);
			finish();
			break;
		case R.id.plan_reset:
			resetWarnLayout();
			break;
		case R.id.start_learn_btn:
			mLearnPlanControl.startCalculatePlan();
			// On CalculatePlanEnd the smart screen opens and this screen finishes, so back from
			// there does not return to plan setup.
			mLearnPlanControl
					.setCalculatePlanListener(new LearnPlanControl.CalculatePlanListener() {

						@Override
						public void CalculatePlanEnd() {
							WordsSmartActivity.startSlef(LearnPlanActivity.this);
							LearnPlanActivity.this.finish();

						}
					});
			break;

		}

	}

	public void resetWarnLayout() {
		View contentView = LayoutInflater.from(this).inflate(
				R.layout.wx_word_plan_reset_layot, null);
		// Both dimensions are -1 (MATCH_PARENT), so the popup covers the screen; it is focusable,
		// and touches outside it do not close it.
		mResetPop = new PopupWindow(contentView, -1, -1, true);
		mResetPop.setOutsideTouchable(false);
		mResetPop.setFocusable(true);
		mResetPop.setBackgroundDrawable(new BitmapDrawable());
		View v = findViewById(R.id.main_view);

		mResetPop.showAtLocation(v, Gravity.CENTER, 0, 0);
	}

	public static void startSlef(Activity activity) {
		Intent planIntent = new Intent(activity, LearnPlanActivity.class);
		// SINGLE_TOP reuses the instance instead of stacking another when this screen is already
		// on top; the record is attached under the key "user".
		planIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		planIntent.putExtra("user", LearnProgressManager.getUserRecord());
		activity.startActivity(planIntent);
	}
}
