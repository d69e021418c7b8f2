/*
 * Drives the word trainer end to end under Robolectric. Each test writes the served word pack into
 * the download cache as a finished download, opens the trainer from a bare activity and waits for
 * its import. It then follows each started intent into the word book, plan and smart-learning
 * screens by clicking views and dispatching touches. Every controller opened goes into a list that
 * teardown destroys in reverse. Results are checked on the views and in the word tables and learn
 * record the screens write.
 */
package cn.garvitix.wanxue.superword;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import cn.garvitix.wanxue.AppTestSupport;
import cn.garvitix.wanxue.R;
import cn.garvitix.wanxue.bean.Content;
import cn.garvitix.wanxue.server.ReplacementServer;
import cn.garvitix.wanxue.server.WordPack;
import cn.garvitix.wanxue.superword.activtiy.LearnPlanActivity;
import cn.garvitix.wanxue.superword.activtiy.WordsNaturalActivity;
import cn.garvitix.wanxue.superword.activtiy.WordsSmartActivity;
import cn.garvitix.wanxue.superword.bean.ErorrWord;
import cn.garvitix.wanxue.superword.bean.NewWord;
import cn.garvitix.wanxue.superword.bean.SmartWord;
import cn.garvitix.wanxue.superword.bean.TempSaveWord;
import cn.garvitix.wanxue.superword.bean.UserLearnRecord;
import cn.garvitix.wanxue.superword.bean.Word;
import cn.garvitix.wanxue.superword.view.WheelProgressBar;
import cn.garvitix.wanxue.superword.view.WheelView;
import cn.garvitix.wanxue.utils.download.DownLoadFile;
import cn.garvitix.wanxue.utils.file.FileManager;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** The word trainer's jobs, from the served word pack through its own screens. */
@RunWith(RobolectricTestRunner.class)
public class SuperWordJobsTest extends AppTestSupport {
	/**
	 * Holds every controller built here, in the order opened; a test that destroys one itself
	 * removes it first, so teardown never destroys it twice.
	 */
	private final List<ActivityController<?>> opened = new ArrayList<ActivityController<?>>();
	/**
	 * Holds the main screen from the last openTrainer call; the plan test pauses and resumes it to
	 * refresh its buttons.
	 */
	private ActivityController<SuperWordMainActivity> main;

	@Before
	public void setUp() throws Exception {
		grantManifestPermissions();
		FileManager.init();
		// This static flag is shared with the rules tests, which clear it, so it is set again
		// before each test; while it is set a group leaves out its fourth pair of steps.
		ConstantWords.IgnoreGroup4 = true;
		// the screens are used by touch, as on a phone
		ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
	}

	@After
	public void tearDown() {
		// Goes newest first, so a screen started from another is torn down before the one that
		// started it.
		for (int i = opened.size() - 1; i >= 0; i--) {
			opened.get(i).pause().stop().destroy();
		}
	}

	/** Downloads the served pack as the course list does, then opens the trainer with it. */
	private SuperWordMainActivity openTrainer() throws Exception {
		// Builds the record the course list would hold after a finished download, so the trainer
		// finds the pack already local.
		DownLoadFile file = new DownLoadFile();
		file.setUrl(ReplacementServer.fileUrl(WordPack.NAME));
		file.setSecondLevelCacheDir(Content.MyFileType.WORD.CacheDir);
		File zip = file.getCacheFile();
		zip.getParentFile().mkdirs();
		// The cache file gets the served bytes for the pack's URL, and the record then takes their
		// length as its size.
		Files.write(zip.toPath(), served(file.getUrl()));
		file.setSize(zip.length());
		file.setState(DownLoadFile.DownLoadState.complete);
		// Registering the record is what lets getLocalFile find it for the start intent below.
		FileManager.updateFile(file);
		Activity courseList = Robolectric.setupActivity(Activity.class);
		SuperWordMainActivity.startSelf(courseList, FileManager.getLocalFile(file.getUrl()));
		main = open(courseList, SuperWordMainActivity.class);
		View progress = main.get().findViewById(R.id.loading_progress_bar_layout);
		// The import is over once the loading layout is hidden; the screen's buttons are not used
		// before that.
		waitFor(() -> progress.getVisibility() == View.GONE);
		return main.get();
	}

	private <T extends Activity> ActivityController<T> open(Activity from, Class<T> type) throws Exception {
		// Takes the next started intent, which must name the expected screen, so a test fails at
		// the step that started a wrong one.
		Intent intent = next(type.getSimpleName());
		assertEquals(type.getName(), intent.getComponent().getClassName());
		// setup runs the whole create-to-resume cycle before the screen is recorded for teardown.
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
		opened.add(controller);
		idle();
		return controller;
	}

	static List<View> guides() {
		List<View> guides = new ArrayList<View>();
		Context app = RuntimeEnvironment.getApplication();
		// Guide overlays are windows of their own, so every view the window manager holds is
		// searched, and each one containing a guide image counts as one guide.
		for (View v : ((ShadowWindowManagerImpl) shadowOf((android.view.WindowManager) app.getSystemService(Context.WINDOW_SERVICE))).getViews()) {
			if (v.findViewById(R.id.guide_image) != null) {
				guides.add(v);
			}
		}
		return guides;
	}

	@Test
	public void openTrainerImportsThePackAndShowsItsButtons() throws Exception {
		SuperWordMainActivity act = openTrainer();
		assertEquals(16, Word.queryTotal(Word.class));
		DownLoadFile record = FileManager.getLocalFile(ReplacementServer.fileUrl(WordPack.NAME));
		// After the import the record is flagged as imported and the pack's pictures are unpacked
		// under its cache dir.
		assertTrue(record.isInit());
		assertTrue(new File(record.getCacheDir(), "img/apple.jpg").isFile());
		assertEquals("超级智能词霸", text(act.getWindow().getDecorView(), R.id.word_title));
		assertEquals(View.VISIBLE, act.findViewById(R.id.natural_mode).getVisibility());
		assertEquals(View.VISIBLE, act.findViewById(R.id.smart_mode).getVisibility());
		// the plan button shows once a plan exists (studyPlan...)
		assertEquals(View.GONE, act.findViewById(R.id.check_plan).getVisibility());
	}

	@Test
	public void wordBookWithLetterWheelAndNewWordBook() throws Exception {
		SuperWordMainActivity act = openTrainer();
		act.findViewById(R.id.natural_mode).performClick();
		WordsNaturalActivity book = open(act, WordsNaturalActivity.class).get();
		ListView list = (ListView) book.findViewById(R.id.list_word);
		// Waits for child rows too, since the steps below click views inside them.
		waitFor(() -> list.getAdapter().getCount() > 0 && list.getChildCount() > 0);
		assertEquals("单词本", text(book.getWindow().getDecorView(), R.id.word_title));
		// 16 words under 14 letter headers
		assertEquals(30, list.getAdapter().getCount());
		// Headers are plain strings and words are Word objects in the same adapter: A at 0, its
		// words at 1 and 2, then B at 3.
		assertEquals("A", list.getAdapter().getItem(0));
		assertEquals("ant", ((Word) list.getAdapter().getItem(2)).getWord());
		assertEquals("B", list.getAdapter().getItem(3));

		// the cover hides the meaning until tapped; + puts the word in the new-word book
		View apple = list.getChildAt(1);
		assertEquals(View.GONE, apple.findViewById(R.id.explain_text).getVisibility());
		apple.findViewById(R.id.over_image).performClick();
		assertEquals(View.VISIBLE, apple.findViewById(R.id.explain_text).getVisibility());
		assertEquals("n. 苹果", text(apple, R.id.explain_text));
		apple.findViewById(R.id.item_option_btn).performClick();
		// The add button hides once the word is stored, and the new-word book then holds one word.
		assertEquals(View.GONE, apple.findViewById(R.id.item_option_btn).getVisibility());
		assertEquals(1, NewWord.queryAll().size());

		// The title button switches the same list to the new-word book: one letter header plus the
		// added word makes two rows.
		book.findViewById(R.id.title_right_image_btn).performClick();
		waitFor(() -> list.getAdapter().getCount() == 2 && list.getChildCount() == 2);
		assertEquals("生词本", text(book.getWindow().getDecorView(), R.id.word_title));
		assertEquals("删除生词", text(book.getWindow().getDecorView(), R.id.title_option_text));
		// In the new-word book the row button deletes the word instead of adding it.
		list.getChildAt(1).findViewById(R.id.item_option_btn).performClick();
		assertEquals(0, NewWord.queryAll().size());
		// Switching back restores all 30 rows of the full book.
		book.findViewById(R.id.title_right_image_btn).performClick();
		waitFor(() -> list.getAdapter().getCount() == 30);

		// the wheel dragged a letter down the alphabet twice, each move drawn: the list jumps to the "C" header
		WheelView wheel = (WheelView) book.findViewById(R.id.a_z_bar);
		// Each letter row is a fifth of the wheel's height.
		int row = wheel.getHeight() / 5;
		for (int letter = 1; letter <= 2; letter++) {
			// Drags from the middle row up by one row and holds at the end, which moves the wheel
			// on one letter: item 1 after the first pass, item 2 after the second.
			touch(wheel, wheel.getWidth() / 2f, 3 * row, 3 * row - 20, 2 * row - 20, 2 * row - 20);
			idle();
			assertEquals(letter, wheel.getCurrentItem());
			wheel.draw(new Canvas(Bitmap.createBitmap(wheel.getWidth(), wheel.getHeight(), Bitmap.Config.ARGB_8888)));
			// Advances the main looper 600 ms so delayed work from the move runs before the next
			// drag.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		}
		// Position 6 is the C header: header A with its two words and header B with its two words
		// come before it.
		waitFor(() -> list.getFirstVisiblePosition() == 6);
		assertEquals("C", list.getAdapter().getItem(list.getFirstVisiblePosition()));

		// the position is kept for the next visit
		opened.remove(opened.size() - 1).pause().stop().destroy();
		// Leaving the book saved its first visible position, 6, in the user's learn record.
		assertEquals(6, UserLearnRecord.getUserRecord(cn.garvitix.wanxue.InfoApp.USER).getNatrualWordPostion());
		act.findViewById(R.id.natural_mode).performClick();
		WordsNaturalActivity reopened = open(act, WordsNaturalActivity.class).get();
		ListView again = (ListView) reopened.findViewById(R.id.list_word);
		waitFor(() -> again.getAdapter().getCount() == 30 && again.getChildCount() > 0);
		// The reopened book starts at the saved position.
		assertEquals(6, again.getFirstVisiblePosition());

		// scrolling the list moves the wheel along without the wheel moving the list back
		WheelView follows = (WheelView) reopened.findViewById(R.id.a_z_bar);
		// A one-element array so the lambda can count into it.
		int[] changes = { 0 };
		follows.addChangingListener((w, from, to) -> changes[0]++);
		again.setSelection(12);
		waitFor(() -> again.getFirstVisiblePosition() == 12);
		assertEquals(5, follows.getCurrentItem());
		// The wheel reached item 5 without firing a change event, so the list was not scrolled
		// back by the wheel.
		assertEquals(0, changes[0]);
	}

	@Test
	public void studyPlanChosenStartedAndReset() throws Exception {
		SuperWordMainActivity act = openTrainer();
		act.findViewById(R.id.smart_mode).performClick();
		LearnPlanActivity plan = open(act, LearnPlanActivity.class).get();
		View screen = plan.getWindow().getDecorView();
		// The third plan is preselected on a first visit.
		assertTrue(plan.findViewById(R.id.plan_btn_3).isSelected());
		int[] days = { 360, 270, 180, 90, 45 };
		for (int i = 0; i < 5; i++) {
			// Relies on the five plan button ids being consecutive integers.
			plan.findViewById(R.id.plan_btn_1 + i).performClick();
			assertTrue(plan.findViewById(R.id.plan_btn_1 + i).isSelected());
			String message = text(screen, R.id.show_plan_message);
			assertTrue(message, message.startsWith("共" + days[i] + "天  剩余学到"));
			// 16 words in 60 groups or more: under one word a group, so nothing a day
			assertTrue(message, message.endsWith("每天学习0个单词"));
			// The days wheel shows the chosen plan's day count, from 360 down to 45.
			assertEquals("还剩\n" + days[i] + "天", text(plan.findViewById(R.id.bar_1), R.id.center_text));
		}
		// The words wheel counts all 16 words as left.
		assertEquals("还剩\n16个", text(plan.findViewById(R.id.bar_2), R.id.center_text));
		assertEquals("您的学习任务\n正常", text(screen, R.id.plan_state));

		plan.findViewById(R.id.start_learn_btn).performClick();
		// Starting opens the smart screen and closes the plan screen.
		assertEquals(WordsSmartActivity.class.getName(), next("the smart screen").getComponent().getClassName());
		assertTrue(plan.isFinishing());
		// All 16 words are split into the plan's groups; the record keeps the fifth plan's id as
		// the string "4" with its 60 groups.
		assertEquals(16, SmartWord.queryTotal());
		UserLearnRecord record = UserLearnRecord.getUserRecord(cn.garvitix.wanxue.InfoApp.USER);
		assertEquals("4", record.getPlanId());
		assertEquals(60, record.getTotalGroupSize());
		// Pausing and resuming the main screen refreshes it, and the plan button then shows.
		main.pause().resume();
		assertEquals(View.VISIBLE, act.findViewById(R.id.check_plan).getVisibility());

		// the plan in force cannot be started again; reset clears the record and the wrong words
		ErorrWord wrong = new ErorrWord();
		// A stored wrong word for the same user, so that the reset below can be seen to clear it.
		wrong.setUserName(record.getUserName());
		wrong.setWordId(1);
		BaseWord.saveToDB(wrong);
		act.findViewById(R.id.check_plan).performClick();
		LearnPlanActivity again = open(act, LearnPlanActivity.class).get();
		// The plan in force shows selected and its start button is not clickable.
		assertTrue(again.findViewById(R.id.plan_btn_5).isSelected());
		assertFalse(again.findViewById(R.id.start_learn_btn).isClickable());
		again.findViewById(R.id.plan_reset).performClick();
		// Reset asks in a popup, and its ensure button carries it out.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.plan_reset_ensure).performClick();
		// After reset the record has no plan and no wrong words remain; the screen goes back to
		// the third plan with start clickable.
		assertNull(UserLearnRecord.getUserRecord(cn.garvitix.wanxue.InfoApp.USER).getPlanId());
		assertEquals(0, BaseWord.queryTotal(ErorrWord.class));
		assertTrue(again.findViewById(R.id.plan_btn_3).isSelected());
		assertTrue(again.findViewById(R.id.start_learn_btn).isClickable());
	}

	@Test
	public void planScreenOpensWithoutTheRecordExtra() throws Exception {
		SuperWordMainActivity act = openTrainer();
		act.findViewById(R.id.smart_mode).performClick();
		Intent intent = next("the plan screen");
		// Without the user extra the plan screen still opens: third plan, all 16 words left,
		// normal state.
		intent.removeExtra("user");
		ActivityController<LearnPlanActivity> controller = Robolectric.buildActivity(LearnPlanActivity.class, intent).setup();
		opened.add(controller);
		LearnPlanActivity plan = controller.get();
		assertTrue(plan.findViewById(R.id.plan_btn_3).isSelected());
		assertEquals("还剩\n16个", text(plan.findViewById(R.id.bar_2), R.id.center_text));
		assertEquals("您的学习任务\n正常", text(plan.getWindow().getDecorView(), R.id.plan_state));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void planWheelDrawsItsWedgeOnceMeasured() {
		WheelProgressBar wheel = new WheelProgressBar(RuntimeEnvironment.getApplication());
		wheel.setProgess(50);
		wheel.setColor(Color.BLUE);
		int exactly = View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY);
		wheel.measure(exactly, exactly);
		// Laying out at 100 by 100 gives the wheel the size it draws in.
		wheel.layout(0, 0, 100, 100);
		// half the circle, 3 degrees a frame: the right half is filled
		Bitmap drawn = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
		for (int frame = 0; frame < 60; frame++) {
			wheel.draw(new Canvas(drawn));
		}
		// The middle point of the right half has the fill color, and that of the left half stays
		// fully transparent.
		assertEquals(Color.BLUE, drawn.getPixel(75, 50));
		assertEquals(0, drawn.getPixel(25, 50));
	}

	static View page(WordsSmartActivity smart) {
		// The current word page is the fragment in the container; it is null before the first one
		// is attached, which the waits rely on.
		Fragment page = smart.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
		return page == null ? null : page.getView();
	}

	/** A swipe up on the word page: on to the next word, step or group. */
	static View swipeUp(WordsSmartActivity smart) throws Exception {
		// A new fragment view, not just a non-null one, marks that the swipe moved on.
		View before = page(smart);
		fling(smart);
		waitFor(() -> page(smart) != null && page(smart) != before);
		return page(smart);
	}

	static void fling(WordsSmartActivity smart) {
		// Down at y 440, up at y 380 fifty milliseconds later: a short, quick upward move that the
		// screen has to take as a fling.
		long t = SystemClock.uptimeMillis();
		smart.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 250, 440, 0));
		smart.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 250, 380, 0));
	}

	/**
	 * Clicks the option at a zero-based index among the exam page's option views.
	 */
	static void choose(View examPage, int option) {
		((ViewGroup) examPage.findViewById(R.id.option)).getChildAt(option).performClick();
	}

	@Test
	public void swipeBeforeTheWordsAreLoadedIsIgnored() throws Exception {
		SuperWordMainActivity act = openTrainer();
		act.findViewById(R.id.smart_mode).performClick();
		open(act, LearnPlanActivity.class).get().findViewById(R.id.start_learn_btn).performClick();
		// the smart screen's load held back until after a swipe up
		List<Runnable> load = new ArrayList<Runnable>();
		// Every AsyncTask started from here is collected instead of run, so the smart screen's
		// load waits.
		ShadowPausedAsyncTask.overrideExecutor(load::add);
		WordsSmartActivity smart = open(act, WordsSmartActivity.class).get();
		fling(smart);
		assertEquals("no exam of words not loaded", View.GONE, smart.findViewById(R.id.exam_btn).getVisibility());
		// Running the held load by hand then shows the first word, apple, and the exam button.
		load.get(0).run();
		waitFor(() -> page(smart) != null);
		assertEquals("apple", text(page(smart), R.id.word_text));
		assertEquals(View.VISIBLE, smart.findViewById(R.id.exam_btn).getVisibility());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // pictures decoded and drawn as on a phone
	public void smartLearningMemoriseExamErrorsAndResume() throws Exception {
		SuperWordMainActivity act = openTrainer();
		// the word book opened first sorts only what it shows: the plan keeps the pack's order
		act.findViewById(R.id.natural_mode).performClick();
		WordsNaturalActivity book = open(act, WordsNaturalActivity.class).get();
		waitFor(() -> ((ListView) book.findViewById(R.id.list_word)).getAdapter().getCount() == 30);
		// Dismisses the book's guide before closing the book and going to the plan.
		guides().get(0).performClick();
		book.finish();
		act.findViewById(R.id.smart_mode).performClick();
		LearnPlanActivity plan = open(act, LearnPlanActivity.class).get();
		// The fifth plan puts one word in each group.
		plan.findViewById(R.id.plan_btn_5).performClick();
		plan.findViewById(R.id.start_learn_btn).performClick();
		ActivityController<WordsSmartActivity> controller = open(plan, WordsSmartActivity.class);
		WordsSmartActivity smart = controller.get();
		waitFor(() -> page(smart) != null);

		// 超人计划: one word a group. Group 1 memorise: apple with its picture
		View page = page(smart);
		assertEquals("标准组", text(smart.getWindow().getDecorView(), R.id.text_title));
		assertEquals("apple", text(page, R.id.word_text));
		assertEquals("n. 苹果", text(page, R.id.word_explain_text));
		Bitmap picture = ((BitmapDrawable) ((ImageView) page.findViewById(R.id.image_1)).getDrawable()).getBitmap();
		// The picture is decoded at 120 pixels wide, since graphics run natively in this test.
		assertEquals(120, picture.getWidth());
		// Home and back: the page is drawn again with its picture
		controller.pause().stop().restart().start().resume();
		// After the lifecycle round trip the page is drawn again, as on return from Home.
		page.draw(new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)));
		// the memorise guide shows on the first page only until tapped
		assertEquals(1, guides().size());
		guides().get(0).performClick();
		assertEquals(0, guides().size());

		// exam: a wrong answer shows the right one; the wrong word goes through the error steps
		page = swipeUp(smart);
		// An exam page has four options; option 1 is chosen here, and option 0 is then flagged as
		// the right one.
		assertEquals(4, ((ViewGroup) page.findViewById(R.id.option)).getChildCount());
		choose(page, 1);
		assertEquals(View.VISIBLE, page.findViewById(R.id.word_message_layout).getVisibility());
		View right = ((ViewGroup) page.findViewById(R.id.option)).getChildAt(0);
		assertEquals(View.VISIBLE, right.findViewById(R.id.option_flag).getVisibility());
		// The exam's guide is dismissed before swiping on, and the error step after it shows none.
		guides().get(0).performClick();
		page = swipeUp(smart);
		assertEquals("错词补充记忆", text(smart.getWindow().getDecorView(), R.id.text_title));
		assertEquals("apple", text(page, R.id.word_text));
		assertEquals(0, guides().size());
		// The error steps follow: option 2 in one exam, a step passed by swiping, then option 3 in
		// another exam.
		choose(swipeUp(smart), 2);
		swipeUp(smart);
		choose(swipeUp(smart), 3);
		// still wrong after the last error step: carried to the strengthen group's errors
		page = swipeUp(smart);
		assertEquals("book", text(page, R.id.word_text));
		// Apple, wrong to the end, is stored once with the strengthen-group error level.
		List<ErorrWord> errors = BaseWord.queryAll(ErorrWord.class);
		assertEquals(1, errors.size());
		assertEquals(1, errors.get(0).getWordId());
		assertEquals(ConstantWords.GroupWordSource.errorStrengthen.id, errors.get(0).getErrorLevel());

		// the right answer leaves no error steps: on to the next group
		choose(swipeUp(smart), 2);
		assertEquals("ant", text(swipeUp(smart), R.id.word_text));
		choose(swipeUp(smart), 1);

		// leaving keeps the place and the answer given
		opened.remove(controller);
		// Destroying the screen saves the place and the held answer in the background, so the test
		// waits for both.
		controller.pause().stop().destroy();
		waitFor(() -> UserLearnRecord.getUserRecord(cn.garvitix.wanxue.InfoApp.USER).getCurrentStepPostion() == 1
				&& TempSaveWord.queryTempSelectData().size() == 1);
		// The saved place is group 2, step 1.
		assertEquals(2, UserLearnRecord.getUserRecord(cn.garvitix.wanxue.InfoApp.USER).getCurrentGroupPostion());
		act.findViewById(R.id.smart_mode).performClick();
		WordsSmartActivity back = open(act, WordsSmartActivity.class).get();
		waitFor(() -> page(back) != null);
		page = page(back);
		assertEquals("ant", text(page, R.id.word_text));
		assertEquals(View.VISIBLE, page.findViewById(R.id.word_message_layout).getVisibility());
		// Back on the smart screen ant shows again, with its answer message and option 1 still
		// selected.
		assertTrue(((ViewGroup) page.findViewById(R.id.option)).getChildAt(1).isSelected());

		// the plan's wheels: both show the percent of the words learned
		act.findViewById(R.id.check_plan).performClick();
		LearnPlanActivity progress = open(act, LearnPlanActivity.class).get();
		assertEquals("12%", text(progress.findViewById(R.id.bar_2), R.id.right_up_text));
		assertEquals("12%", text(progress.findViewById(R.id.bar_1), R.id.right_up_text));
	}

	@Test
	public void guideOverlayShownOncePerScreen() throws Exception {
		SuperWordMainActivity act = openTrainer();
		act.findViewById(R.id.natural_mode).performClick();
		ActivityController<WordsNaturalActivity> book = open(act, WordsNaturalActivity.class);
		// The first visit to the book shows one guide window holding the word-book guide picture.
		List<View> shown = guides();
		assertEquals(1, shown.size());
		android.widget.ImageView image = (android.widget.ImageView) shown.get(0).findViewById(R.id.guide_image);
		assertEquals(R.drawable.wx_word_guide, shadowOf(image.getDrawable()).getCreatedFromResId());
		// Tapping removes the guide window and stores the screen's simple name as both key and
		// value in the guide preferences.
		shown.get(0).performClick();
		assertEquals(0, guides().size());
		assertEquals("WordsNaturalActivity", act.getSharedPreferences("guide", Context.MODE_PRIVATE)
				.getString("WordsNaturalActivity", null));

		// Removed from the list first so teardown does not destroy it again.
		opened.remove(book);
		book.pause().stop().destroy();
		act.findViewById(R.id.natural_mode).performClick();
		open(act, WordsNaturalActivity.class);
		// With the key stored, the second visit shows no guide.
		assertEquals(0, guides().size());
	}
}
