/*
 * Robolectric tests that load the app's exam configuration and check the rules the exam code
 * keeps: which config fragments the parser accepts, how answers are scored and marked, how a saved
 * exam is restored, how random picks are drawn, and how long a paid flag lasts. Most tests begin
 * with loadConfig, which resets the process and parses the config.xml asset before ExamManager is
 * initialised. The scoring test instead drives the running app through AppDriver and ExamDriver.
 * State that carries between steps lives in the application's SharedPreferences and private files,
 * and the tests write and read these directly.
 */
package com.obrirex.gotest100;

import static com.obrirex.gotest100.AppDriver.startApp;
import static com.obrirex.gotest100.AppDriver.text;
import static com.obrirex.gotest100.AppDriver.waitUntil;
import static com.obrirex.gotest100.ExamDriver.openExam;
import static com.obrirex.gotest100.ExamDriver.pickLibrary;
import static com.obrirex.gotest100.ExamDriver.tap;
import static com.obrirex.gotest100.ExamDriver.yes;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.widget.GridView;
import android.widget.ImageView;

import com.obrirex.gotest100.data.config.AbsConfigParser;
import com.obrirex.gotest100.data.config.ConfigParserFactory;
import com.obrirex.gotest100.data.exam.AESCipher;
import com.obrirex.gotest100.data.exam.Answer;
import com.obrirex.gotest100.data.exam.Question;
import com.obrirex.gotest100.data.exam.TestLibrary;
import com.obrirex.gotest100.exam.manager.ExamAction;
import com.obrirex.gotest100.exam.manager.ExamManager;
import com.obrirex.gotest100.ui.ExamActivity;
import com.obrirex.gotest100.utils.PolicyUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    /**
     * Application context from Robolectric, used to reach the assets, the SharedPreferences and
     * the files directory.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Resets process state, parses the bundled config.xml asset and then initialises ExamManager.
     * The test fails unless parsing succeeds and init returns 0, and callers read the parsed exam
     * from the returned parser.
     */
    private AbsConfigParser loadConfig() throws Exception {
        AppDriver.resetProcess();
        AbsConfigParser parser = ConfigParserFactory.getConfigParser(app);
        assertTrue(parser.startParse(app.getAssets().open("config.xml")));
        assertEquals(0, ExamManager.getInstance().init(true));
        return parser;
    }

    /**
     * Calls release on the factory before getting a parser, wraps the bare exam fragment in config
     * and exam elements, and returns whether the parse succeeds.
     */
    private static boolean parses(String exam) {
        ConfigParserFactory.release();
        String xml = "<config><exam>" + exam + "</exam></config>";
        return ConfigParserFactory.getConfigParser(RuntimeEnvironment.getApplication())
                .startParse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
    }

    @Test
    public void configParseFailsOnABadCategoryOrPickupItem() throws Exception {
        AbsConfigParser.Exam exam = loadConfig().getExam();
        assertEquals(6, exam.getScoreRateList().size());
        assertEquals(3, exam.findExamSimuCategory(1).getPickupStandardList().size());
        assertEquals(20, exam.findExamSimuCategory(1).getTimeLimit());
        assertEquals("Study", exam.findExamReposCategory(2).getName());

        // A repository category with an icon and an item carrying both id and libid is the
        // accepted baseline. Each fragment after it drops or spoils one piece, and the whole parse
        // must then fail.
        assertTrue(parses("<repository><category name='1' id='1' icon='a.png'><item id='1' libid='1'/>"
                + "</category></repository>"));
        // The same category without an icon.
        assertFalse(parses("<repository><category name='1' id='1'><item id='1' libid='1'/></category>"
                + "</repository>"));
        // An item with no libid.
        assertFalse(parses("<repository><category name='1' id='1' icon='a.png'><item id='1'/></category>"
                + "</repository>"));
        // A simulation category with no time attribute.
        assertFalse(parses("<simulation><category id='1' icon='a.png'><pickup_standard/></category>"
                + "</simulation>"));
        // An item count must be numeric, so the value 'many' fails.
        assertFalse(parses("<simulation><category id='1' icon='a.png' time='5'><pickup_standard>"
                + "<item type='1' count='many'/></pickup_standard></category></simulation>"));
        // A score_rate item with only a name and a start is rejected.
        assertFalse(parses("<score_rate><item name='1' start='0'/></score_rate>"));
        // An empty history element on its own is rejected.
        assertFalse(parses("<history/>"));
    }

    @Test
    public void answersScoreOnlyWhenTheyMatchTheCheckedOptionsInOrder() {
        Activity main = startApp();
        pickLibrary(main, "Exercises");
        ExamActivity exam = openExam(main);
        // The test writes answers straight into the action's answer list, one string per question
        // index, instead of tapping options.
        List<String> answers = exam.getExamAction().m_answerList;
        // question 3 is right as "A,C"; question 4 is given no option that counts as right
        String[] given = {"A", "C", "C,A", null};
        // 'C,A' at index 2 lists the right options in reversed order and must still be marked
        // wrong. The null at index 3 leaves that question unanswered, which is what triggers the
        // submit prompt.
        for (int i = 0; i < given.length; i++) {
            answers.set(i, given[i]);
        }
        // Clearing the checked flag on every option of the question at index 3 means no option
        // counts as right for it.
        for (Answer a : exam.getExamAction().m_questionList.get(3).m_answerList) {
            a.m_bChecked = false;
        }

        tap(exam, R.id.btn_middle);
        tap(exam, R.id.submit);
        // Because index 3 has no answer, submitting first raises a confirmation dialog, and yes
        // accepts it.
        AlertDialog unanswered = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Some questions are not answered yet. Submit anyway?",
                shadowOf(unanswered).getMessage().toString());
        yes(unanswered);
        // The score appears later, so the test polls until the score view has text.
        waitUntil(() -> text(exam, R.id.score).length() > 0);

        assertEquals("40", text(exam, R.id.score));
        assertEquals("Average", text(exam, R.id.rate));
        GridView grid = exam.findViewById(R.id.grid_view);
        List<Integer> marks = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            // Each grid cell is built from the adapter, and its result icon is compared by the
            // drawable resource it was created from. The first two cells are correct; the
            // order-swapped and unanswered ones are wrong.
            ImageView mark = grid.getAdapter().getView(i, null, grid).findViewById(R.id.result);
            marks.add(shadowOf(mark.getDrawable()).getCreatedFromResId());
        }
        assertEquals(Arrays.asList(R.drawable.icon_correct, R.drawable.icon_correct, R.drawable.icon_wrong,
                R.drawable.icon_wrong), marks);
    }

    @Test
    public void savedExamStringsRestoreQuestionsAnswersAndPosition() throws Exception {
        loadConfig();
        // With nothing saved yet, restore reports false.
        assertFalse(new ExamAction(null).restore());

        ArrayList<Question> questions = new ArrayList<>(ExamManager.getInstance().getTestLib(2).m_questionList);
        // Appending the first question of library 1 to library 2's list makes the saved exam span
        // two libraries.
        questions.add(ExamManager.getInstance().getTestLib(1).m_questionList.get(0));
        ExamAction saved = new ExamAction(questions);
        // Only indexes 1 and 4 get answers and the position is 5. Restore must therefore give back
        // nulls everywhere else and the same position.
        saved.m_answerList.set(1, "A,B");
        saved.m_answerList.set(4, "C");
        saved.m_current = 5;
        assertTrue(saved.save());

        ExamAction restored = new ExamAction(null);
        assertTrue(restored.restore());
        assertEquals(questions, restored.m_questionList);
        assertEquals(Arrays.asList(null, "A,B", null, null, "C"), restored.m_answerList);
        assertEquals(5, restored.m_current);

        // Overwrites the saved question list by hand with a unique id for library 2, question 3,
        // plus a second entry that names no question. Restore is expected to keep only the entry
        // that resolves.
        app.getSharedPreferences("test_and_result", Context.MODE_PRIVATE).edit()
                .putString("questionlist", ExamManager.getUniqueId(2, 3) + "|99999|").commit();
        restored.restore();
        assertEquals(1, restored.m_questionList.size());
        assertEquals(3, restored.m_questionList.get(0).m_id);

        // finish is expected to clear the saved state, so that no uncompleted exam remains.
        restored.finish();
        assertFalse(ExamAction.hasExamNotCompleted());
    }

    @Test
    public void libraryIndexIsThePositionAndAnswerCopiesKeepTheirPicture() throws Exception {
        loadConfig();
        TestLibrary lib = ExamManager.getInstance().getTestLib(1);
        // ids start at 1, so the last question's id is past the list's end
        int last = lib.m_questionList.size() - 1;
        // getIndex must return the list position, checked here at the last element.
        assertEquals(last, lib.getIndex(lib.m_questionList.get(last)));

        Answer answer = new Answer();
        // copy must carry the description picture across.
        answer.m_descriptionPic = "shapes.png";
        assertEquals("shapes.png", answer.copy().m_descriptionPic);
    }

    @Test
    public void generatedKeyIsKeptInThePrivateFiles() {
        // GenerateKey returns 0 on success and writes AES.key into the application's private files
        // directory.
        assertEquals(0, AESCipher.GenerateKey());
        assertTrue(new File(app.getFilesDir(), "AES.key").exists());
    }

    @Test
    public void randomPickTakesNoQuestionTwiceAndAllOfASmallPool() throws Exception {
        AbsConfigParser.ExamSimulationCategory simulation = loadConfig().getExam().findExamSimuCategory(1);
        // The pick is random, so it is repeated 20 times. Each run must give six questions, six
        // distinct ones by set size, and exactly two of judge type.
        for (int run = 0; run < 20; run++) {
            List<Question> picked = ExamManager.getInstance()
                    .generateEmulationTestCases(simulation.getPickupStandardList().iterator());
            assertEquals(6, picked.size());
            assertEquals(6, new HashSet<>(picked).size());
            int judge = 0;
            for (Question q : picked) {
                judge += q.m_type == Question.TYPE_JUDGE ? 1 : 0;
            }
            assertEquals(2, judge);
        }
    }

    @Test
    public void paidFlagLastsOneWeek() {
        // The flag for id 7 is off before it is set.
        assertFalse(PolicyUtil.getPaidFlag(7));
        PolicyUtil.setPaidFlag(7);
        assertTrue(PolicyUtil.getPaidFlag(7));

        // setPaidTime backdates the stored time. Six days ago still counts, seven days and one
        // minute ago does not, and a time one hour in the future is also refused.
        long now = System.currentTimeMillis();
        setPaidTime(now - 6 * 86400000L);
        assertTrue(PolicyUtil.getPaidFlag(7));
        setPaidTime(now - 7 * 86400000L - 60000);
        assertFalse(PolicyUtil.getPaidFlag(7));
        setPaidTime(now + 3600000);
        assertFalse(PolicyUtil.getPaidFlag(7));
    }

    /**
     * Writes the paid time straight into the policy preferences under paid_time_7, the key the
     * test expects PolicyUtil to read for id 7. commit makes the value visible before the next
     * read.
     */
    private void setPaidTime(long time) {
        app.getSharedPreferences("policy", Context.MODE_PRIVATE).edit().putLong("paid_time_7", time).commit();
    }
}
