/*
 * Shows a full-screen guide picture over certain screens the first time each is opened, and
 * remembers in the "guide" SharedPreferences that it was seen. Only WordsNaturalActivity,
 * WordRemenberFragment and WordsExamFragment get a guide; show ignores every other type. A screen
 * counts as seen once its simple class name is stored under itself as key. hasFrist compares the
 * stored value, which defaults to "0", with that name. A tap on the overlay removes it from the
 * WindowManager and then writes the seen flag, so the guide keeps appearing until the user
 * dismisses it.
 */
package cn.garvitix.wanxue.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.garvitix.wanxue.R;
import cn.garvitix.wanxue.superword.activtiy.WordsNaturalActivity;
import cn.garvitix.wanxue.superword.activtiy.fragment.WordRemenberFragment;
import cn.garvitix.wanxue.superword.activtiy.fragment.WordsExamFragment;
import cn.garvitix.wanxue.utils.img.ImageTools;

public class Guide {

	public Guide() {
	}

	public void show(Activity activity) {

		if (activity instanceof WordsNaturalActivity) {
			if (hasFrist(activity)) {
				createWindows(activity, R.drawable.wx_word_guide);
			}
		}
	}

	public void show(Fragment fragment) {
		if (fragment instanceof WordRemenberFragment) {
			if (hasFrist(fragment)) {
				createWindows(fragment, R.drawable.wx_word_guide_remenber);
			}
		} else if (fragment instanceof WordsExamFragment) {
			if (hasFrist(fragment)) {
				createWindows(fragment, R.drawable.wx_word_guide_exam);
			}
		}
	}

	/**
	 * The fragment variant loads a scaled bitmap through ImageTools and destroys it on dismissal.
	 * The activity variant below just sets the drawable resource.
	 */
	private void createWindows(final Fragment fragment, int drawable) {
		// 获取WindowManager
		final Activity activity = fragment.getActivity();
		final WindowManager wManager = (WindowManager) activity
				.getSystemService(Context.WINDOW_SERVICE);

		WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams();

		// Zero offsets and MATCH_PARENT in both directions make the overlay cover the whole
		// window, so the RIGHT|TOP gravity has no visible effect on placement.
		wmParams.gravity = Gravity.RIGHT | Gravity.TOP;
		wmParams.x = 0;
		wmParams.y = 0;
		wmParams.width = LayoutParams.MATCH_PARENT;
		wmParams.height = LayoutParams.MATCH_PARENT;
		wmParams.flags = LayoutParams.FLAG_FULLSCREEN;

		final RelativeLayout contentView = (RelativeLayout) LayoutInflater.from(
				activity).inflate(R.layout.wx_guide, null);

		final ImageView image = (ImageView) contentView
				.findViewById(R.id.guide_image);
		final Bitmap loadAdaptionBitmap = ImageTools.loadAdaptionBitmap(
				fragment.getResources(), drawable);
		image.setImageBitmap(loadAdaptionBitmap);
		contentView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					wManager.removeView(contentView);
					ImageTools.destroyBitmap(loadAdaptionBitmap);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// save runs even if removeView throws, so a failed removal still marks the guide
				// as seen.
				save(fragment);
			}
		});
		if (contentView.getParent() == null) {
			wManager.addView(contentView, wmParams);
		}
	}

	private boolean hasFrist(Fragment fragment) {
		String name = getName(fragment.getClass());
		String preferences = getPreferences(fragment);
		// True until save has stored the name. Any stored value other than the exact class name
		// also counts as not yet seen.
		return !name.equals(preferences);
	}

	private boolean hasFrist(Activity activity) {
		String name = getName(activity.getClass());
		String preferences = getPreferences(activity);
		return !name.equals(preferences);
	}

	@SuppressWarnings("rawtypes")
	private String getName(Class clz) {
		// Keys use the simple name, so two screen classes with the same simple name in different
		// packages share one seen flag.
		return clz.getSimpleName();
	}

	private void createWindows(final Activity activity, int drawable) {
		// 获取WindowManager
		final WindowManager wManager = (WindowManager) activity
				.getSystemService(Context.WINDOW_SERVICE);

		WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams();

		wmParams.gravity = Gravity.RIGHT | Gravity.TOP;
		wmParams.x = 0;
		wmParams.y = 0;
		wmParams.width = LayoutParams.MATCH_PARENT;
		wmParams.height = LayoutParams.MATCH_PARENT;
		wmParams.flags = LayoutParams.FLAG_FULLSCREEN;

		final RelativeLayout contentView = (RelativeLayout) LayoutInflater.from(
				activity).inflate(R.layout.wx_guide, null);

		final ImageView image = (ImageView) contentView
				.findViewById(R.id.guide_image);
		image.setImageResource(drawable);
		contentView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					wManager.removeView(contentView);
				} catch (Exception e) {
					e.printStackTrace();
				}
				save(activity);
			}
		});
		if (contentView.getParent() == null) {
			wManager.addView(contentView, wmParams);
		}
	}

	private void save(Activity activity) {
		if (activity != null) {
			SharedPreferences preferences = activity.getSharedPreferences(
					"guide", Activity.MODE_PRIVATE);
			Editor edit = preferences.edit();
			String name = getName(activity.getClass());
			// Storing the name as both key and value is what makes hasFrist return false
			// afterwards. commit writes synchronously.
			edit.putString(name, name).commit();
		}
	}

	private void save(Fragment fragment) {
		if (fragment != null) {
			// Without an attached activity there are no preferences to write, and the fragment's
			// guide will show again next time.
			if (fragment.getActivity() != null) {
				SharedPreferences preferences = fragment.getActivity()
						.getSharedPreferences("guide", Activity.MODE_PRIVATE);
				Editor edit = preferences.edit();
				String name = getName(fragment.getClass());
				edit.putString(name, name).commit();
			}
		}
	}

	public String getPreferences(Fragment fragment) {
		if (fragment != null) {
			if (fragment.getActivity() != null) {
				SharedPreferences preferences;
				preferences = fragment.getActivity().getSharedPreferences(
						"guide", Activity.MODE_PRIVATE);
				String name = getName(fragment.getClass());
				// The default "0" never equals a class name, so an unsaved screen reads as
				// first-time.
				return preferences.getString(name, "0");
			}
		}
		return "0";
	}

	public String getPreferences(Activity activity) {
		if (activity != null) {
			SharedPreferences preferences;
			preferences = activity.getSharedPreferences("guide",
					Activity.MODE_PRIVATE);
			String name = getName(activity.getClass());
			return preferences.getString(name, "0");
		}
		return "0";
	}

}
