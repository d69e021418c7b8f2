/*
 * Builds and walks a doubly linked chain of learning steps for one word group. init clones the
 * template steps that createGroupByConfig picks by group level and links them with setNext, so
 * every node in the chain shares the same head. It then loads the head's words, either from the
 * group or, when resuming past position 0, from temporarily saved data. moveNext fills the next
 * step's words lazily through infalterData, using the head's words or the previous step's wrong
 * answers. Answers collected with addOption drive calculateErorrWord, isNext(int) and
 * saveTempErorrWord.
 */
package cn.garvitix.wanxue.superword.bean;

import cn.garvitix.wanxue.superword.ConstantWords;
import cn.garvitix.wanxue.superword.utils.SmartWordConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 组学习步骤 实体
 *
 */
public class GroupStep implements Cloneable {
    
    /**
     * 词组所属 级别
     */
    private ConstantWords.GroupLevel gourpLevel;
    
    /** 在group中的 位置 0-n */
    private int postion;
    
    /** 步骤链表的 头步骤 */
    private GroupStep header;
    
    /** 单词来源 */
    private String wordSource;
    
    /** 步骤 名称 */
    private String name;
    
    /** 学习状态 */
    private int learnState;
    
    /** 下一个步骤 */
    private GroupStep next;
    
    /** 上一个步骤 */
    private GroupStep pre;
    
    /** 单词数据 */
    private List<Word> words;
    
    /** 答题结果 */
    private List<Word> optionResut;

    @Override
    public String toString() {
        return "GroupStep [postion=" + postion + ", learnState=" + learnState + ", wordSource=" + wordSource + ", name="
                + name + "]";
    }

    /**
     * 构造
     */
    public GroupStep() {
        this.optionResut = new ArrayList<Word>();
    }
    
    public ConstantWords.GroupLevel getGroupLevel() {
        return this.gourpLevel;
    }

    public int getPostion() {
        return postion;
    }

    public void setPostion(int postion) {
        this.postion = postion;
    }

    public GroupStep getHeader() {
        return header;
    }

    /**
     * Links both directions and copies this step's head onto n, so this step must already have a
     * head set, or n inherits a null head.
     */
    public void setNext(GroupStep n) {
        n.pre = this;
        this.next = n;
        n.header = this.header;
    }

    public boolean isNext() {
        return next != null;
    }

    /**
     * Only valid when isNext() is true, since next is otherwise null; the next step's words are
     * computed here, so this step's answers must be complete before the call.
     */
    public GroupStep moveNext() {
        next.infalterData();
        return next;
    }

    /**
     * A newGroup source takes the head's words and an errorStandard source takes the previous
     * step's wrong words; any other source leaves words null.
     */
    void infalterData() {
        List<Word> words = null;
        switch (getWordSource()) {
            case newGroup:
                words = header.getWords();
                break;
            case errorStandard:// 错误单词 由前一个 组学习步骤生成
                words = pre.calculateErorrWord();
                break;
            default:
                break;
        }
        // learnState is kept as a raw int, so it is compared with the exam id rather than the
        // enum.
        if (learnState == ConstantWords.LearnState.exam.id) {
            words = filterWords(words);
        }
        setWords(words);
    }

    // 剔除选项不多于3个的单词
    private List<Word> filterWords(List<Word> words) {
        // 筛选单词
        List<Word> temp = new ArrayList<Word>();
        for (int i = 0; i < words.size(); i++) {
            Word word = words.get(i);
            // Keeps only words with at least four options; a word with exactly 3 options, or none,
            // is dropped from an exam step.
            if (word.getOptions() != null && word.getOptions().size() > 3) {
                temp.add(word);
            }
        }
        return temp;
    }

    /**
     * 返回错误单词
     */
    public List<Word> calculateErorrWord() {
        List<Word> list;
        // In exam state the result is a new list of answered words not marked right, each reset to
        // selection -1 so it shows as unanswered when retested; in other states this step's own
        // words list is returned as is.
        if (getLearnState() == ConstantWords.LearnState.exam) {
            list = new ArrayList<Word>();
            for (Word word : optionResut) {
                if (!word.isRight()) {
                    word.setSelectOption(-1);
                    list.add(word);
                }
            }
        } else {
            list = words;
        }
        return list;
    }

    /**
     * Steps before postion are skipped, and indexes 6 and above are skipped while IgnoreGroup4 is
     * set; for 8 configured steps, postion 2 and the flag on, the chain holds steps 2 to 5. Each
     * clone gets its own new answer list, because Object.clone is shallow and would otherwise
     * share the template's list.
     */
    public static GroupStep init(Group gourp, int postion) {
        ArrayList<GroupStep> configSteps = createGroupByConfig(gourp);
        GroupStep n = null;
        for (int i = postion; i < configSteps.size(); i++) {
            if (ConstantWords.IgnoreGroup4 && i >= 6) {
                continue;
            }
            GroupStep temp = null;
            try {
                temp = (GroupStep) configSteps.get(i).clone();
                temp.optionResut = new ArrayList<Word>();
                temp.gourpLevel = gourp.getLevel();
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
            temp.setPostion(i);
            if (n == null) {
                n = temp;
                // The first step becomes its own head, and setNext passes it on to every later
                // step.
                n.header = n;
            } else {
                n.setNext(temp);
                n = temp;
            }
        }
        // n is the last step here; its head is the first step of the chain.
        GroupStep head = n.getHeader();
        // Position 0 is a fresh start using the group's words; any later position resumes from
        // words and selections stored by saveTempErorrWord.
        if (postion == 0) {
            head.setWords(gourp.getWords());
        } else {
            head.setWords(TempSaveWord.queryTempWordData());
            head.setOptionWord(TempSaveWord.queryTempSelectData());
        }
        return head;
    }

    static ArrayList<GroupStep> createGroupByConfig(Group currentGroup) {
        Map<Integer, ArrayList<GroupStep>> stepConfig = SmartWordConfig.getmStepConfig();
        ArrayList<GroupStep> list;
        // The standad, strengthen and hard levels share config key 0 and review uses key 3; any
        // other level yields null.
        switch (currentGroup.getLevel()) {
            case standad:
            case strengthen:
            case hard:
                list = stepConfig.get(0);
                break;
            case review:
                list = stepConfig.get(3);
                break;
            default:
                list = null;
        }
        return list;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }



    public ConstantWords.StepWordSource getWordSource() {
        // The source is stored as a string and parsed again on every call.
        return ConstantWords.StepWordSource.parseString(wordSource);
    }

    public void setWordSource(String wordSource) {
        this.wordSource = wordSource;
    }

    public void setLearnState(int learnState) {
        this.learnState = learnState;
    }

    public ConstantWords.LearnState getLearnState() {
        return ConstantWords.LearnState.parseInt(learnState);
    }

    public List<Word> getWords() {
        return words;
    }

    // 添加选项
    public void addOption(Word option) {
        optionResut.add(option);
    }

    public List<Word> getOptionWord() {
        return optionResut;
    }

    /**
     * A null list is ignored, so the step keeps the empty answer list set by init.
     */
    private void setOptionWord(List<Word> optionResuts) {
        if (optionResuts != null) {
            this.optionResut = optionResuts;
        }
    }

    /**
     * In exam state this is true only while more answers are recorded than the given position:
     * with 5 answers, position 4 gives true and position 5 gives false. In every other state it is
     * always true.
     */
    public boolean isNext(int mCurrentPostion) {
        boolean isNext = true;
        switch (getLearnState()) {
            case exam:
                isNext = (optionResut.size() > mCurrentPostion);
                break;
        }
        return isNext;
    }

    public void setWords(List<Word> word) {
        this.words = word;
    }

    /**
     * 错误单词进行临时化保存
     */
    public void saveTempErorrWord() {
        // Old temporary data is cleared first, then answers and words are saved under separate
        // types; init reads them back when resuming at a position above 0.
        TempSaveWord.deleteTempData();
        TempSaveWord.saveTempDataToDB(optionResut, TempSaveWord.DataType.TYPE_SELECTED);
        TempSaveWord.saveTempDataToDB(words, TempSaveWord.DataType.TYPE_WORDS);
    }
}
