/*
 * Test helpers that work the exam screen through its views and dialogs, as a user would, and read
 * its state back through ExamActivity.getExamAction(). pickLibrary and openExam lead from the main
 * grid to a loaded ExamActivity. current, options and answer match the current Question's
 * m_answerList to the visible option buttons by index, so answer depends on the buttons appearing
 * in the same order as the answers. tap and yes click a view or a dialog's positive button, then
 * drain the main looper so the next assertion sees the result.
 */
package com.obrirex.gotest100;

import static com.obrirex.gotest100.AppDriver.click;
import static com.obrirex.gotest100.AppDriver.follow;
import static com.obrirex.gotest100.AppDriver.waitUntil;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.obrirex.gotest100.data.exam.Answer;
import com.obrirex.gotest100.data.exam.Question;
import com.obrirex.gotest100.ui.ExamActivity;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Drives the exam screen as a user would.
 */
final class ExamDriver {
    private ExamDriver() {
    }

    /** Opens the category's list on the main screen and picks its only library. */
    static String pickLibrary(Activity main, String category) {
        // click already idles the looper; the category button is expected to open a list dialog,
        // which is then the latest alert dialog.
        click(main, category);
        AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
        // The label is read before clicking so the caller can check it, for example "Reasoning" on
        // the first pick and "Reasoning (paid)" on the second.
        String label = list.getListView().getAdapter().getItem(0).toString();
        shadowOf(list).clickOnItem(0);
        // Idling runs whatever the item click posted, so the points text and the started-activity
        // intent are up to date when this returns.
        shadowOf(Looper.getMainLooper()).idle();
        return label;
    }

    /** Starts the exam that the main screen asked for and waits for its questions. */
    static ExamActivity openExam(Activity main) {
        // follow starts the intent the main screen asked for last; the cast fails if that intent
        // was not for the exam.
        ExamActivity exam = (ExamActivity) follow(main);
        // Both conditions are needed because the layout can be visible before the first topic text
        // is set; waitUntil lets loading finish between idles.
        waitUntil(() -> exam.findViewById(R.id.questions_layout).getVisibility() == View.VISIBLE
                && ((TextView) exam.findViewById(R.id.question_topic)).length() > 0);
        return exam;
    }

    static Question current(ExamActivity exam) {
        // m_current is 1-based: after one step right it is 2, and get(1) returns the second
        // question.
        return exam.getExamAction().m_questionList.get(exam.getExamAction().m_current - 1);
    }

    /** The option buttons shown for the current question, in order. */
    static List<CompoundButton> options(ExamActivity exam) {
        List<CompoundButton> result = new ArrayList<>();
        // Single- and multiple-choice questions use separate layouts, and only the visible one
        // adds buttons, so a hidden pair gives an empty list.
        for (int id : new int[] {R.id.single_answer_options_layout, R.id.multi_answer_options_layout}) {
            ViewGroup group = exam.findViewById(id);
            if (group.getVisibility() != View.VISIBLE) {
                continue;
            }
            for (int i = 0; i < group.getChildCount(); i++) {
                // Hidden children are skipped because a layout can hold more buttons than the
                // question has options; this keeps result index i aligned with answer i.
                if (group.getChildAt(i).getVisibility() == View.VISIBLE) {
                    result.add((CompoundButton) group.getChildAt(i));
                }
            }
        }
        return result;
    }

    /** Ticks the options that are right (or, with right false, the first wrong one). */
    static void answer(ExamActivity exam, boolean right) {
        List<Answer> answers = current(exam).m_answerList;
        List<CompoundButton> buttons = options(exam);
        for (int i = 0; i < answers.size(); i++) {
            // m_bChecked marks a correct answer. With right true, every correct option is clicked.
            // With right false, only the first incorrect option is clicked and the method returns,
            // and nothing is clicked if every option is correct.
            if (answers.get(i).m_bChecked == right) {
                buttons.get(i).performClick();
                if (!right) {
                    return;
                }
            }
        }
    }

    static void tap(ExamActivity exam, int id) {
        // Idling afterwards lets toasts, dialogs and view changes caused by the click appear
        // before the caller checks them.
        exam.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void yes(AlertDialog dialog) {
        // Clicking the positive button confirms the dialog; idling runs whatever the confirmation
        // posts.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
