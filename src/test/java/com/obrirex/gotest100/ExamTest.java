/*
 * Robolectric tests of the exam screen. Each test starts a fresh app through startApp, which
 * begins with 30 points, and reaches the exam through the main grid. They cover a timed exam
 * checked, scored and rated by hand, automatic submission when time runs out, closing while
 * questions still load, refusal below ten points, saving and resuming an exam, and closing a
 * study-mode exam. ExamAction.hasExamNotCompleted is read directly to see whether a saved exam
 * exists.
 */
package com.obrirex.gotest100;

import static com.obrirex.gotest100.AppDriver.click;
import static com.obrirex.gotest100.AppDriver.startApp;
import static com.obrirex.gotest100.AppDriver.text;
import static com.obrirex.gotest100.AppDriver.waitUntil;
import static com.obrirex.gotest100.ExamDriver.answer;
import static com.obrirex.gotest100.ExamDriver.current;
import static com.obrirex.gotest100.ExamDriver.openExam;
import static com.obrirex.gotest100.ExamDriver.pickLibrary;
import static com.obrirex.gotest100.ExamDriver.options;
import static com.obrirex.gotest100.ExamDriver.tap;
import static com.obrirex.gotest100.ExamDriver.yes;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioButton;

import com.obrirex.gotest100.data.exam.Question;
import com.obrirex.gotest100.exam.manager.ExamAction;
import com.obrirex.gotest100.ui.ExamActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ExamTest {

    @Test
    public void timedExamIsCheckedScoredAndRated() {
        Activity main = startApp();
        click(main, "Timed exam");
        // A timed exam costs 10 of the 30 start points: 30 - 10 = 20.
        assertEquals("10 points spent", ShadowToast.getTextOfLatestToast());
        assertEquals("Points: 20", text(main, R.id.textview_point));
        ExamActivity exam = openExam(main);

        assertEquals("IQ Test 100", text(exam, R.id.title_main));
        assertEquals("(Timed exam)", text(exam, R.id.title_secondary));
        // The timed library used here has six questions, which the loop below and the grid count
        // depend on.
        assertEquals("6 questions", text(exam, R.id.question_num_prompt));
        assertEquals(View.VISIBLE, exam.findViewById(R.id.time_left_layout).getVisibility());
        // Going left from question 1 does not move; only a toast is shown.
        tap(exam, R.id.btn_left);
        assertEquals("This is already the first question.", ShadowToast.getTextOfLatestToast());

        boolean wrongOne = false;
        for (int n = 1; n <= 6; n++) {
            Question q = current(exam);
            // The option widget follows the question type: check boxes for multiple choice, radio
            // buttons for the others.
            Class<?> kind = q.m_type == Question.TYPE_MULTIPLE_CHOOSE ? CheckBox.class : RadioButton.class;
            assertTrue(kind.isInstance(options(exam).get(0)));
            // one true/false question answered wrong: 100 - 10 = 90, the lower bound of "Genius"
            boolean right = wrongOne || q.m_type != Question.TYPE_JUDGE;
            wrongOne |= !right;
            answer(exam, right);
            // On question 6 this tap does not move; it shows the last-question toast checked after
            // the loop.
            tap(exam, R.id.btn_right);
        }
        assertEquals("This is already the last question. Tap To results, then Submit.",
                ShadowToast.getTextOfLatestToast());

        // The middle button switches to the results grid, which has one cell per question.
        tap(exam, R.id.btn_middle);
        GridView grid = exam.findViewById(R.id.grid_view);
        assertEquals(View.VISIBLE, exam.findViewById(R.id.results_layout).getVisibility());
        assertEquals(6, grid.getAdapter().getCount());

        // Submitting before time is up asks for confirmation. The score appears only after
        // checking, so the test waits for it.
        tap(exam, R.id.submit);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Time is not up yet. Submit now?", shadowOf(confirm).getMessage().toString());
        yes(confirm);
        waitUntil(() -> text(exam, R.id.score).length() > 0);

        assertEquals("90", text(exam, R.id.score));
        assertEquals("Genius", text(exam, R.id.rate));
        assertEquals(View.VISIBLE, exam.findViewById(R.id.score_layout).getVisibility());
        assertEquals(View.VISIBLE, exam.findViewById(R.id.time_layout).getVisibility());
        // The elapsed time is short, so its text begins with "00:0".
        assertTrue(text(exam, R.id.time).startsWith("00:0"));
        int wrong = 0;
        for (int i = 0; i < 6; i++) {
            // getView builds the cell for question i. Each cell shows a mark, and the wrong icon
            // appears only for the one judge question answered wrong.
            ImageView mark = grid.getAdapter().getView(i, null, grid).findViewById(R.id.result);
            assertEquals(View.VISIBLE, mark.getVisibility());
            wrong += shadowOf(mark.getDrawable()).getCreatedFromResId() == R.drawable.icon_wrong ? 1 : 0;
        }
        assertEquals(1, wrong);
    }

    @Test
    public void timedExamSubmitsItselfWhenTimeRunsOut() {
        Activity main = startApp();
        click(main, "Timed exam");
        ExamActivity exam = openExam(main);
        // Advancing the main looper's clock by 21 minutes runs the countdown past its 20-minute
        // limit without waiting in real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(21));
        assertTrue(exam.isExamCompleted());
        ProgressDialog checking = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals("Time is up!\nChecking answers…", shadowOf(checking).getMessage().toString());
        waitUntil(() -> text(exam, R.id.score).length() > 0);
        // With no answers given, the score is 0 and the rating "Low".
        assertEquals("0", text(exam, R.id.score));
        assertEquals("Low", text(exam, R.id.rate));
        assertEquals(View.VISIBLE, exam.findViewById(R.id.results_layout).getVisibility());
    }

    @Test
    public void examClosedWhileLoadingStartsNoCountdown() throws Exception {
        Activity main = startApp();
        click(main, "Timed exam");
        // The activity is only created, then destroyed at once, so it closes while its questions
        // are still loading.
        ActivityController<ExamActivity> loading =
                Robolectric.buildActivity(ExamActivity.class, shadowOf(main).getNextStartedActivity()).create();
        loading.destroy();
        ExamActivity exam = loading.get();
        // Loading still finishes after destroy. The sleep and idle give any countdown it might
        // post a chance to run, and a GONE time-left layout shows that none started.
        waitUntil(() -> exam.getExamAction() != null);
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, exam.findViewById(R.id.time_left_layout).getVisibility());
    }

    @Test
    public void timedExamIsRefusedBelowTenPoints() {
        Activity main = startApp();
        // Three timed exams cost 3 × 10 of the 30 start points, leaving 0.
        for (int i = 0; i < 3; i++) {
            click(main, "Timed exam");
        }
        assertEquals("Points: 0", text(main, R.id.textview_point));
        // Intents from the three paid starts are cleared, so the assertNull below covers only the
        // refused fourth click.
        shadowOf(main).clearNextStartedActivities();
        click(main, "Timed exam");
        assertEquals("Not enough points: this costs 10.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    private static AlertDialog pressBack(ExamActivity exam) {
        // Only a key-down is dispatched; it is enough to raise the close dialog.
        exam.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void savedExamResumesWhereItWasLeftAndSubmittingClearsIt() {
        Activity main = startApp();
        click(main, "Resume last exam");
        assertEquals("There is no uncompleted exam.", ShadowToast.getTextOfLatestToast());

        click(main, "Timed exam");
        ExamActivity exam = openExam(main);
        answer(exam, true);
        // m_answerList holds each question's chosen answer as a string, and an unanswered
        // question's entry is null, as the checks after resuming show.
        String firstAnswer = exam.getExamAction().m_answerList.get(0);
        tap(exam, R.id.btn_right);
        // The question ids are recorded so the test can show that resuming restores the same
        // questions in the same order.
        List<Integer> questions = ids(exam);

        AlertDialog close = pressBack(exam);
        CheckBox save = close.findViewById(R.id.save_exam_status_checkbox);
        assertEquals(View.VISIBLE, save.getVisibility());
        // Ticking the save box before confirming keeps the exam. hasExamNotCompleted is polled
        // because the saved state may appear only after other work has run.
        save.setChecked(true);
        yes(close);
        assertTrue(exam.isFinishing());
        waitUntil(ExamAction::hasExamNotCompleted);

        // Resuming restores the answers, the position (question 2), the mode, the title and nearly
        // all of the 20-minute countdown.
        click(main, "Resume last exam");
        ExamActivity resumed = openExam(main);
        assertEquals(questions, ids(resumed));
        assertEquals(firstAnswer, resumed.getExamAction().m_answerList.get(0));
        assertNull(resumed.getExamAction().m_answerList.get(1));
        assertEquals(2, resumed.getExamAction().m_current);
        assertEquals("2.", text(resumed, R.id.question_num));
        assertEquals("(Timed exam)", text(resumed, R.id.title_secondary));
        assertEquals(ExamActivity.TEST_MODE_EXAM, resumed.getMode());
        // Only seconds pass in the test, so a remaining time between 19 and 20 minutes shows the
        // countdown continued rather than restarting or being lost.
        long left = resumed.getTimeLeft();
        assertTrue(left > 19 * 60000L && left <= 20 * 60000L);

        // Submitting the resumed exam removes the saved state.
        tap(resumed, R.id.btn_middle);
        tap(resumed, R.id.submit);
        yes(ShadowAlertDialog.getLatestAlertDialog());
        assertFalse(ExamAction.hasExamNotCompleted());
    }

    @Test
    public void studyModeClosesWithoutSaveBox() {
        Activity main = startApp();
        pickLibrary(main, "Study");
        ExamActivity exam = openExam(main);
        // In study mode the close dialog hides the save box, and closing leaves no saved exam.
        AlertDialog close = pressBack(exam);
        assertEquals(View.GONE, close.findViewById(R.id.save_exam_status_checkbox).getVisibility());
        yes(close);
        assertTrue(exam.isFinishing());
        assertFalse(ExamAction.hasExamNotCompleted());
    }

    /**
     * Collects m_uniqueId for each question, in list order.
     */
    private static List<Integer> ids(ExamActivity exam) {
        List<Integer> ids = new ArrayList<>();
        for (Question q : exam.getExamAction().m_questionList) {
            ids.add(q.m_uniqueId);
        }
        return ids;
    }
}
