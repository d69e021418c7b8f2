/*
 * Shows one word's study card. The page index from the arguments fetches a Word from the host
 * activity, which must implement RemenberLinstener, and the layout is filled with the word's texts
 * and a cached image. The bitmap is kept in a field so it can be freed when the view is destroyed.
 * The static show method swaps a new card into fragment_container with a slide animation picked
 * from the swipe distance, and clearLayout removes a child view from that container.
 */
package cn.garvitix.wanxue.superword.activtiy.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.garvitix.wanxue.R;
import cn.garvitix.wanxue.bean.Content;
import cn.garvitix.wanxue.superword.bean.Word;
import cn.garvitix.wanxue.superword.listener.RemenberLinstener;
import cn.garvitix.wanxue.utils.Guide;
import cn.garvitix.wanxue.utils.download.DownLoadingConfig;
import cn.garvitix.wanxue.utils.img.ImageTools;

import java.io.File;

@SuppressLint("ValidFragment")
public class WordRemenberFragment extends Fragment {

	private Bitmap mWordImage;

	private RemenberLinstener mWordDataLinstener;

	/**
	 * The index travels in the arguments Bundle under the key index, so a fragment that the
	 * framework re-creates still finds it.
	 */
	public static WordRemenberFragment getInstance(int pageIndex) {
		WordRemenberFragment fragment = new WordRemenberFragment();
		Bundle args = new Bundle();
		args.putInt("index", pageIndex);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// If the activity does not implement RemenberLinstener, the exception is only printed
			// and the listener stays null, while onCreateView calls it without a check.
			mWordDataLinstener = (RemenberLinstener) activity;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		new Guide().show(this);
		int index = getArguments().getInt("index");
		View view = inflater.inflate(R.layout.wx_word_remenber_fragment, null);
		// A null word leaves the inflated layout unfilled.
		Word wordBean = mWordDataLinstener.getWord(index);
		if (wordBean != null) {
			TextView wordText = (TextView) view.findViewById(R.id.word_text);
			TextView wordPhoneic = (TextView) view
					.findViewById(R.id.word_phoneic_text);
			TextView explainText = (TextView) view
					.findViewById(R.id.word_explain_text);
			TextView extendText = (TextView) view
					.findViewById(R.id.extend_text);
			TextView exampleText = (TextView) view
					.findViewById(R.id.example_text);

			ImageView image = (ImageView) view.findViewById(R.id.image_1);
			// Example: a word " apple " resolves to the cache path, then the word cache dir, then
			// /img/apple.jpg; trim keeps the spaces out of the file name.
			StringBuffer imagePath = new StringBuffer();
			imagePath.append(DownLoadingConfig.getCacheFilePath()).append(
					File.separator);
			imagePath.append(Content.MyFileType.WORD.CacheDir).append(
					File.separator);
			imagePath.append("/img/");
			imagePath.append(wordBean.getWord().trim()).append(".jpg");
			mWordImage = ImageTools.loadAdaptionBitmap(imagePath.toString());
			image.setImageBitmap(mWordImage);
			wordText.setText(wordBean.getWord());
			wordPhoneic.setText(repairEmpty(wordBean.getPhonetic()));
			explainText.setText(repairEmpty(wordBean.getExplanation()));
			extendText.setText(repairEmpty(wordBean.getExtension()));
			exampleText.setText("【例句】\n");
			exampleText.append(repairEmpty(wordBean.getExample()));
			exampleText.append("\n");
			exampleText.append(repairEmpty(wordBean.getTranslation()));
		}
		return view;
	}

	@Override
	public void onDestroyView() {
		// released with the view that shows it
		ImageTools.destroyBitmap(mWordImage);
		super.onDestroyView();
	}

	private String repairEmpty(String text) {
		return text == null ? "" : text;
	}

	public static void show(FragmentActivity fActivity, int mCurrentPostion,
			float move) {
		FragmentTransaction beginTransaction = fActivity
				.getSupportFragmentManager().beginTransaction();
		// A move from -10 to 10, such as 5, sets no custom animation; -25 uses the down animations
		// and 25 the up ones.
		if (move < -10) {
			beginTransaction.setCustomAnimations(R.anim.translate_down_in,
					R.anim.translate_down_out);
		} else if (move > 10) {
			beginTransaction.setCustomAnimations(R.anim.translate_up_in,
					R.anim.translate_up_out);
		}
		Fragment fragment = WordRemenberFragment.getInstance(mCurrentPostion);
		beginTransaction.replace(R.id.fragment_container, fragment);
		// This commit is allowed after the activity has saved its state, but the change may then
		// be lost when the activity is restored.
		beginTransaction.commitAllowingStateLoss();
	}

	/**
	 * This removes the child at position 1 of the container, so the container must hold at least
	 * two children.
	 */
	public static void clearLayout(Activity wordsNaturalActivity) {
		((FrameLayout) wordsNaturalActivity.findViewById(R.id.fragment_container))
				.removeViewAt(1);
	}
}
