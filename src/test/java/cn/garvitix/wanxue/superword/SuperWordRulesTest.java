package cn.garvitix.wanxue.superword;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cn.garvitix.wanxue.AppTestSupport;
import cn.garvitix.wanxue.InfoApp;
import cn.garvitix.wanxue.bean.Person;
import cn.garvitix.wanxue.server.ReplacementServer;
import cn.garvitix.wanxue.superword.bean.ErorrWord;
import cn.garvitix.wanxue.superword.bean.Group;
import cn.garvitix.wanxue.superword.bean.GroupStep;
import cn.garvitix.wanxue.superword.bean.NewWord;
import cn.garvitix.wanxue.superword.bean.Plan;
import cn.garvitix.wanxue.superword.bean.SmartWord;
import cn.garvitix.wanxue.superword.bean.TempSaveWord;
import cn.garvitix.wanxue.superword.bean.UserLearnRecord;
import cn.garvitix.wanxue.superword.bean.Word;
import cn.garvitix.wanxue.superword.db.SQLWordsTools;
import cn.garvitix.wanxue.superword.utils.SmartWordConfig;
import cn.garvitix.wanxue.superword.utils.WordHandler;
import cn.garvitix.wanxue.utils.download.DownLoadFile;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.xmlpull.v1.XmlPullParserException;

/** The rules the trainer's jobs rest on: the pack's parsing, plan arithmetic, group and step chains, error levels. */
@RunWith(RobolectricTestRunner.class)
public class SuperWordRulesTest {
	private List<Group> config;

	@Before
	public void setUp() throws Exception {
		// The word database is opened for each test and released in tearDown.
		SQLWordsTools.init(RuntimeEnvironment.getApplication());
		Person user = new Person();
		user.setUsername("student01");
		// Words, records and wrong words are stored under this user.
		InfoApp.USER = user;
		ConstantWords.IgnoreGroup4 = true;
		SmartWordConfig.initConfig(RuntimeEnvironment.getApplication());
		config = SmartWordConfig.getmGroupConfig();
		// The pack's dictionary gives words with ids 1 to 16; the progress callback is not needed.
		Word.saveToDB(Word.parseList(new FileInputStream(ReplacementServer.data("superword/dict.xml"))), progress -> {
		});
	}

	@After
	public void tearDown() {
		SQLWordsTools.releaseDB();
	}

	/** Splits the 16 words of the pack by the plan, as "start" on the plan screen does. */
	private void divide(Plan plan) {
		DownLoadFile pack = new DownLoadFile();
		pack.setInit(true);
		WordHandler handler = WordHandler.getInstance(RuntimeEnvironment.getApplication());
		handler.LoadingWords(pack);
		handler.dividePackage(plan);
	}

	private static List<Integer> ids(List<Word> words) {
		List<Integer> ids = new ArrayList<Integer>();
		for (Word w : words) {
			ids.add(w.getId());
		}
		return ids;
	}

	@Test
	public void dictXmlWithMissingAttributes() throws Exception {
		String xml = "<dict><word id=\"1\" word=\"a\" explanation=\"x #26; y#0A;z\" option1=\"o1\" option2=\"\" option3=\"o3\" option4=\"o4\" answer=\"2\"/>"
				+ "<word word=\"no id\" explanation=\"e\" option1=\"p\"/>"
				+ "<word id=\"3\" word=\"c\" explanation=\"e\" option1=\"p\" option2=\"q\"/></dict>";
		List<Word> words = Word.parseList(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
		// a word without id is dropped
		assertEquals(Arrays.asList(1, 3), ids(words));
		Word a = words.get(0);
		assertEquals("x & y z", a.getExplanation());
		// empty options are skipped; answer counts the options left, from 1
		assertEquals(3, a.getOptions().size());
		assertEquals("o3", a.getOptions().get(a.getAnswer() - 1).getOptionText());
		// A selection counts the same way as the answer, from 1.
		a.setSelectOption(1);
		assertFalse(a.isRight());
		a.setSelectOption(2);
		assertTrue(a.isRight());
		// no answer given: 0; with under three options any choice counts as right
		Word c = words.get(1);
		// Index 1 is the word with id 3, as the word without id was dropped; it has two options.
		assertEquals(0, c.getAnswer());
		c.setSelectOption(1);
		assertTrue(c.isRight());
	}

	@Test(expected = XmlPullParserException.class)
	public void dictXmlCutShortFailsTheParse() throws Exception {
		// The text ends inside a tag.
		String xml = "<dict><word id=\"1\" word=\"a\" explanation=\"e\"/><word id=\"2\"";
		Word.parseList(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
	}

	@Test
	public void planArithmetic() throws Exception {
		List<Plan> plans = SmartWordConfig.getmPlanConfig();
		int[] groups = { 480, 360, 240, 120, 60 };
		for (int i = 0; i < 5; i++) {
			// the id is the plan's index: the screen and the record use it as one
			assertEquals(i, plans.get(i).getId());
			assertEquals(groups[i], plans.get(i).getGroupSize());
			// 16 words over 480, 360, 240, 120 or 60 groups is 0 each in integer division.
			assertEquals(16 / groups[i], plans.get(i).getWordSize());
			// a package is as many groups as the config has standard groups
			assertEquals(12, plans.get(i).getPackageSize());
		}
		// An empty plans file still gives five plans.
		assertEquals(5, SmartWordConfig.parsePlanXml(new ByteArrayInputStream("<plans/>".getBytes())).size());

		// 16 words in 5 groups: the first group takes the one left over; 2 groups a package
		divide(new Plan(9, "test", 5, 0, 2, 10));
		// 16 over 5 groups is 3, with 1 over: group 0 holds 4 words, the rest 3; package 1 is
		// groups 2 and 3, ids 8 to 13.
		assertEquals(Arrays.asList(1, 2, 3, 4), ids(SmartWord.queryWordGroup(0)));
		assertEquals(Arrays.asList(5, 6, 7), ids(SmartWord.queryWordGroup(1)));
		assertEquals(Arrays.asList(14, 15, 16), ids(SmartWord.queryWordGroup(4)));
		assertEquals(Arrays.asList(8, 9, 10, 11, 12, 13), ids(SmartWord.queryWordPackage(1)));
	}

	@Test
	public void groupChainOfAPackage() throws Exception {
		// Plan index 4: 60 groups, 12 to a package, so one word each for the first 16.
		divide(SmartWordConfig.getmPlanConfig().get(4));
		Group group = Group.init(config, 0, 0);
		assertEquals(Arrays.asList(1), ids(group.getWords()));
		// Eleven moves reach the twelfth and last standard group of package 0, holding word 12.
		for (int i = 1; i < 12; i++) {
			group = group.moveNext();
		}
		assertEquals(Arrays.asList(12), ids(group.getWords()));
		// without wrong words the strengthen and hard groups are skipped: on to the package review
		Group review = group.moveNext();
		assertEquals(ConstantWords.GroupLevel.review, review.getLevel());
		assertEquals(12, review.getWords().size());
		// with one, the strengthen group comes next and holds it
		group.saveGroupErorrWord(group.getWords());
		Group strengthen = group.moveNext();
		assertEquals(ConstantWords.GroupLevel.strengthen, strengthen.getLevel());
		assertEquals(Arrays.asList(12), ids(strengthen.getWords()));
		// the second package starts at the thirteenth group of words
		assertEquals(Arrays.asList(13), ids(Group.init(config, 1, 0).getWords()));
	}

	@Test
	public void lastGroupOfWrongWordsWithoutAnyStaysEmpty() throws Exception {
		divide(SmartWordConfig.getmPlanConfig().get(4));
		// a chain that ends in the strengthen group, with no wrong words stored
		Group strengthen = Group.init(config.subList(0, 13), 0, 12);
		assertEquals(ConstantWords.GroupLevel.strengthen, strengthen.getLevel());
		assertEquals(0, strengthen.getWords().size());
	}

	@Test
	public void progressSavedAtAGroupWithoutWords() throws Exception {
		// 16 words in 24 groups: from group 16 on the groups hold none
		divide(new Plan(0, "test", 24, 0, 12, 10));
		ReflectionHelpers.setStaticField(LearnProgressManager.class, "tempWord", null); // as in a fresh start
		UserLearnRecord record = UserLearnRecord.createNewUserRecord(InfoApp.USER);
		// Package 1 group 4 is group 12 + 4 = 16; with 16 words in 24 groups it holds no word, yet
		// the save keeps this place and word.
		record.setWordId(13);
		record.setCurrentPackagePostion(1);
		record.setCurrentGroupPostion(4);
		LearnProgressManager.setUserRecord(record);
		LearnProgressManager.getInstance().loadingRecord();
		LearnProgressManager.getInstance().saveUserRecord(0);
		UserLearnRecord saved = UserLearnRecord.getUserRecord(InfoApp.USER);
		assertEquals(4, saved.getCurrentGroupPostion());
		assertEquals(13, saved.getWordId());
	}

	@Test
	public void savedAnswersComeBackOnTheirWords() throws Exception {
		List<Word> words = Word.queryAll(Word.class);
		Word apple = words.get(0), second = words.get(1);
		// answered in another order than the word table's
		second.setSelectOption(2);
		apple.setSelectOption(3);
		GroupStep step = new GroupStep();
		step.addOption(second);
		step.addOption(apple);
		step.saveTempErorrWord();
		AppTestSupport.waitFor(() -> TempSaveWord.queryTempSelectData().size() == 2); // saved on a thread of its own
		for (Word w : TempSaveWord.queryTempSelectData()) {
			assertEquals(w.getId() == apple.getId() ? 3 : 2, w.getSelectOption());
		}
	}

	@Test
	public void newWordBooksOfTwoUsersShareAWord() throws Exception {
		Word apple = Word.queryAll(Word.class).get(0);
		NewWord.saveToDB(apple);
		Person other = new Person();
		other.setUsername("student02");
		InfoApp.USER = other;
		// The same word saved for a second user; NewWord.queryAll still lists it once.
		NewWord.saveToDB(apple);
		assertEquals(Arrays.asList(apple.getId()), ids(NewWord.queryAll()));
	}

	@Test
	public void stepChainOfAStandardGroup() throws Exception {
		// 16 words in 8 groups: 2 a group, ids 1 and 2 in the first.
		divide(new Plan(0, "test", 8, 0, 12, 10));
		Group group = Group.init(config, 0, 0);
		GroupStep step = GroupStep.init(group, 0);
		assertEquals(ConstantWords.LearnState.remenber, step.getLearnState());
		step = step.moveNext();
		assertEquals(ConstantWords.LearnState.exam, step.getLearnState());
		assertEquals(Arrays.asList(1, 2), ids(step.getWords()));
		Word apple = step.getWords().get(0), ant = step.getWords().get(1);
		apple.setSelectOption(2);
		ant.setSelectOption(ant.getAnswer());
		step.addOption(apple);
		step.addOption(ant);
		// the error steps take only the wrong word, unanswered again
		step = step.moveNext();
		assertEquals(ConstantWords.StepWordSource.errorStandard, step.getWordSource());
		assertEquals(Arrays.asList(1), ids(step.getWords()));
		assertEquals(-1, apple.getSelectOption());
		// Counted from 3: memorise, exam and the first error step so far.
		int steps = 3;
		for (; step.isNext(); steps++) {
			step = step.moveNext();
		}
		// the fourth pair of steps is left out while IgnoreGroup4 is set
		assertEquals(6, steps);
		ConstantWords.IgnoreGroup4 = false;
		// Counted again from the first step, now with the fourth pair kept.
		for (step = GroupStep.init(group, 0), steps = 1; step.isNext(); steps++) {
			step = step.moveNext();
		}
		// 6 steps plus the fourth pair.
		assertEquals(8, steps);

		// an exam only asks words with more than three options
		group.getWords().get(1).getOptions().remove(3);
		assertEquals(Arrays.asList(1), ids(GroupStep.init(group, 0).moveNext().getWords()));
	}

	@Test
	public void errorLevels() throws Exception {
		Word apple = Word.queryAll(Word.class).get(0), ant = Word.queryAll(Word.class).get(1);
		// In the config, index 12 is the strengthen group and 13 the hard group.
		Group standard = config.get(0), strengthen = config.get(12), hard = config.get(13);
		// a standard group's wrong words feed the strengthen group
		standard.saveGroupErorrWord(Arrays.asList(apple));
		assertEquals(Arrays.asList(1), ids(ErorrWord.queryWordsByLevel(strengthen)));
		// the strengthen group's feed the hard group, replacing what it had
		strengthen.saveGroupErorrWord(Arrays.asList(ant));
		// A second save from strengthen replaces the first: only apple is left at the hard level.
		strengthen.saveGroupErorrWord(Arrays.asList(apple));
		assertEquals(Arrays.asList(1), ids(ErorrWord.queryWordsByLevel(hard)));
		// the hard group clears all levels and hands its wrong words back to strengthen
		hard.saveGroupErorrWord(Arrays.asList(ant));
		assertEquals(Arrays.asList(2), ids(ErorrWord.queryWordsByLevel(strengthen)));
		assertEquals(0, ErorrWord.queryWordsByLevel(hard).size());
	}
}
