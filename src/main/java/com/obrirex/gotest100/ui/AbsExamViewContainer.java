/*
 * Base for a group of exam-screen views tied to one ExamActivity. The constructor loads the
 * correct and wrong icons, then calls getViews followed by registerListeners. Subclasses use the
 * accessors to reach the activity, its ExamAction and the icons.
 */
package com.obrirex.gotest100.ui;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.obrirex.gotest100.R;
import com.obrirex.gotest100.exam.manager.ExamAction;

public abstract class AbsExamViewContainer {

    public static final String ANSWER_SEPERATOR = ",";

    private ExamActivity mExamActivity;

    private Drawable mDrawableCorrect;
    private Drawable mDrawableWrong;

    protected AbsExamViewContainer(ExamActivity activity) {
        mExamActivity = activity;
        mDrawableCorrect = activity.getResources().getDrawable(R.drawable.icon_correct);
        mDrawableWrong = activity.getResources().getDrawable(R.drawable.icon_wrong);
        // These subclass hooks run from the superclass constructor, before the subclass's own
        // field initializers, so fields the hooks assign must not also have initializers.
        this.getViews();
        this.registerListeners();
    }

    protected ExamActivity getExamActivity() {
        return this.mExamActivity;
    }

    protected ExamAction getExamAction() {
        return this.mExamActivity.getExamAction();
    }

    protected void show(View view, boolean on) {
        if (on) {
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.GONE);
        }
    }

    protected Drawable getDrawableCorrect() {
        return mDrawableCorrect;
    }

    protected Drawable getDrawableWrong() {
        return mDrawableWrong;
    }

    protected abstract void getViews();

    protected abstract void registerListeners();
}
