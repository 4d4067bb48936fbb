/*
 * Runs the exam question screen: it shows one question at a time, builds its answer options as
 * radio buttons or checkboxes, saves the user's choice and reveals the correct answer and comments
 * when allowed. Every path reads the shared, 1-based current question number m_current from the
 * exam action and indexes its question, answer and flag lists at m_current - 1. The navigation
 * buttons call showQuestion, which sets that number, hides the result views, rebuilds the options
 * through doShowQuestion, and then shows the comments if the exam is completed or the study
 * question was already revealed. Each option click runs chooseAnswer, which stores a joined string
 * of chosen answer names, and showAnswerComments compares that string with the names of the
 * answers marked correct. The view fields stay null until getViews has run.
 */
package com.obrirex.gotest100.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.obrirex.gotest100.R;
import com.obrirex.gotest100.data.exam.Answer;
import com.obrirex.gotest100.data.exam.Question;
import com.obrirex.gotest100.data.exam.TestLibrary;
import com.obrirex.gotest100.exam.manager.ExamManager;
import com.obrirex.gotest100.utils.CollectionUtil;
import com.obrirex.gotest100.utils.DebugUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.StringTokenizer;

public class ExamQuestionsViewContainer extends AbsExamViewContainer {

	/**
	 * Values for the type argument of resetOptionAnswers: radio buttons for single choice and
	 * true/false questions, checkboxes for multiple choice.
	 */
	private static final int ANSWER_TYPE_SINGLE = 0;
	private static final int ANSWER_TYPE_MULTIPLE = 1;

	private ViewGroup mQuestionsView;
	private ScrollView mScrollView;
	private TextView mQuestionNumView;
	private TextView mQuestionTopicView;
	private ImageView mQuestionImgView;
	private RadioGroup mSingleAnswerLayout;
	private LinearLayout mMultiAnswerLayout;
	private ImageView mAnswerResult;
	private TextView mCorrectAnswerView;
	private TextView mAnswerCommentsView;
	private ImageView mAnswerCommentsImgView;
	private Button mBtnLeft;
	private Button mBtnMid;
	private Button mBtnRight;

	/**
	 * Option text size in scaled units, worked out once in getViews from the topic view and
	 * applied to each new option widget.
	 */
	private float mAnswerOptionsTextSize;

	/**
	 * One listener instance shared by every option widget created, so each click runs chooseAnswer
	 * for whichever question is current.
	 */
	private OnAnswerOptionClickedListener mOnAnswerOptionClickedListener = new OnAnswerOptionClickedListener();
	private OnImageViewClickedListener mOnImageViewClickedListener = new OnImageViewClickedListener();

	/**
	 * Checkboxes of the current multiple-choice question, in display order; resetOptionAnswers
	 * empties this list, so it only ever holds the current question's options.
	 */
	private List<CheckBox> mCheckBoxListCache = new LinkedList<CheckBox>();
	/**
	 * Radio buttons kept across questions and reused by position; buttons beyond the current
	 * option count stay hidden, so the list can be longer than the answer list.
	 */
	private List<RadioButton> mRadioButtonListCache = new LinkedList<RadioButton>();

	/**
	 * Next slot to fill in the widget caches while options are added; resetOptionAnswers sets it
	 * back to 0.
	 */
	private int mCurAnswerIndex = 0;
	/**
	 * One revealed flag per question, indexed by m_current - 1; it is created only in study mode
	 * and is null in any other mode.
	 */
	private ArrayList<Boolean> mQuestionAnswered = null;

	/**
	 * Reused by chooseAnswer, which clears it on each call.
	 */
	private StringBuilder mAnswerStringBuilder = new StringBuilder();

	// 预拼缓存常用字符串，避免用到时做字符串拼接
	private String mCorrectAnswerIndicator;
	/**
	 * The trailing newline puts the comment text on its own line below the label.
	 */
	private String mAnswerCommentsIndicator;

	protected ExamQuestionsViewContainer(ExamActivity activity) {
		super(activity);

		// 练习模式，为每个问题是否已回答做记录
		if (activity.getMode() == ExamActivity.TEST_MODE_STUDY) {
			// The list is read and written at m_current - 1, so it needs an entry for each
			// question number from 1 to the question count.
			mQuestionAnswered = CollectionUtil.createArrayList(getExamAction().getQuestionCount(), false);
		}
		mCorrectAnswerIndicator = activity.getString(R.string.correct_answer);
		mAnswerCommentsIndicator = activity.getString(R.string.answer_comments) + "\n";
	}

	@Override
	protected void getViews() {
		// All views come from the activity's current layout, which must contain these ids.
		mQuestionsView = (ViewGroup) getExamActivity().findViewById(R.id.questions_layout);
		mScrollView = (ScrollView) getExamActivity().findViewById(R.id.scroll_view);
		mQuestionNumView = (TextView) getExamActivity().findViewById(R.id.question_num);
		mQuestionTopicView = (TextView) getExamActivity().findViewById(R.id.question_topic);
		mQuestionImgView = (ImageView) getExamActivity().findViewById(R.id.question_img);
		mSingleAnswerLayout = (RadioGroup) getExamActivity().findViewById(R.id.single_answer_options_layout);
		mMultiAnswerLayout = (LinearLayout) getExamActivity().findViewById(R.id.multi_answer_options_layout);
		mAnswerResult = (ImageView) getExamActivity().findViewById(R.id.answer_result);
		mCorrectAnswerView = (TextView) getExamActivity().findViewById(R.id.correct_answer);
		mAnswerCommentsView = (TextView) getExamActivity().findViewById(R.id.answer_comments);
		mAnswerCommentsImgView = (ImageView) getExamActivity().findViewById(R.id.answer_comments_img);
		mBtnLeft = (Button) getExamActivity().findViewById(R.id.btn_left);
		mBtnMid = (Button) getExamActivity().findViewById(R.id.btn_middle);
		mBtnRight = (Button) getExamActivity().findViewById(R.id.btn_right);

		// Option text is two units smaller than the topic text; getTextSize gives pixels, while
		// setTextSize takes scaled units.
		mAnswerOptionsTextSize = mQuestionTopicView.getTextSize()
				/ getExamActivity().getResources().getDisplayMetrics().scaledDensity - 2;
	}

	@Override
	protected void registerListeners() {
		// Previous and next buttons; both stop at the ends of the list with a toast.
		mBtnLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showPrevQuestion();
			}
		});
		mBtnRight.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showNextQuestion();
			}
		});
		mBtnMid.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// In study mode the middle button reveals the answer; in any other mode it leaves
				// for the results screen.
				switch (getExamActivity().getMode()) {
				case ExamActivity.TEST_MODE_STUDY:
					showAnswerComments(true);
					
					// Scrolls down so the revealed comments below the options come into view, then
					// marks the question revealed so that returning to it shows the comments
					// again.
					mScrollView.fullScroll(ScrollView.FOCUS_DOWN);
					// 标记为已回答
					mQuestionAnswered.set(getExamAction().m_current - 1, true);
					
					break;

				default:
					getExamActivity().switchToResultContainer();
					break;
				}
			}
		});
	}

	public void show(boolean status) {
		// After the container is shown, the button text and the current question are refreshed, so
		// option clickability and comments follow the activity's mode and completion state.
		super.show(mQuestionsView, status);

		setMidBtnText();
		showCurQuestion();
	}

	private void setMidBtnText() {
		switch (getExamActivity().getMode()) {
		case ExamActivity.TEST_MODE_STUDY:
			mBtnMid.setText(R.string.show_answer);
			break;

		default:
			mBtnMid.setText(R.string.to_results);
			break;
		}
	}

	private void alertPrompt(String text) {
		Toast.makeText(getExamActivity(), text, Toast.LENGTH_LONG).show();
	}

	private void showNextQuestion() {
		// At the last number a prompt is shown instead; outside study mode the message is
		// formatted with the labels of the results and submit buttons.
		if (getExamAction().m_current == getExamAction().getQuestionCount()) {
			String text;
			if (getExamActivity().getMode() == ExamActivity.TEST_MODE_STUDY) {
				text = getExamActivity().getString(R.string.prompt_exam_already_last_quesiton);
			} else {
				text = getExamActivity().getString(R.string.prompt_exam_already_last_quesiton_and_submit,
						getExamActivity().getString(R.string.to_results), getExamActivity().getString(R.string.submit));
			}
			alertPrompt(text);
		} else {
			showQuestion(getExamAction().m_current + 1);
		}
	}

	private void showPrevQuestion() {
		// m_current is 1-based, so 1 is the first question.
		if (getExamAction().m_current == 1) {
			String text = getExamActivity().getString(R.string.prompt_exam_already_first_quesiton);
			alertPrompt(text);
		} else {
			showQuestion(getExamAction().m_current - 1);
		}
	}

	private void showCurQuestion() {
		showQuestion(getExamAction().m_current);
	}

	public void showQuestion(int num) {
		// Numbers above the question count are ignored, leaving the current question unchanged.
		if (num < 0 || num > getExamAction().getQuestionCount())
			return;

		// Set before doShowQuestion, which reads m_current to pick the question.
		getExamAction().m_current = num;
		
		// 滚动到顶
		mScrollView.fullScroll(ScrollView.FOCUS_UP);

		doShowQuestion();
		// Lets the activity display the position, for example 3 of 20.
		getExamActivity().showQuesNum(num, getExamAction().getQuestionCount());

		// 只有考试结束后才显示解析，或者已选中了答案的练习才显示
		if (getExamActivity().isExamCompleted()
				|| (getExamActivity().getMode() == ExamActivity.TEST_MODE_STUDY && mQuestionAnswered
						.get(getExamAction().m_current - 1) == true)) {
			// The completion check runs first and the mode check before the flag lookup, so
			// mQuestionAnswered is read only in study mode, where it exists.
			showAnswerComments(true);
		}
	}

	/**
	 * Walks the cached widgets alongside the question's answer list; i bounds both, so hidden
	 * extra radio buttons past the option count are never read.
	 */
	private void chooseAnswer() {
		int i = 0;
		int questionIndex = getExamAction().m_current - 1;
		Question question = getExamAction().m_questionList.get(questionIndex);
		ArrayList<Answer> answerList = question.m_answerList;
		int count = answerList.size();
		// Clears what the previous call left in the buffer.
		mAnswerStringBuilder.setLength(0);

		switch (question.m_type) {
		// 单选
		case Question.TYPE_SINGLE_CHOOSE:
		case Question.TYPE_JUDGE:
			Iterator<RadioButton> iteratorRadioButton = mRadioButtonListCache.iterator();
			for (; i < count && iteratorRadioButton != null && iteratorRadioButton.hasNext(); i++) {
				RadioButton radioButton = iteratorRadioButton.next();
				if (radioButton.isChecked()) {
					// Single choice stores the name of the first checked option only.
					mAnswerStringBuilder.append(answerList.get(i).m_name);
					break;
				}
			}
			break;

		// 多选
		case Question.TYPE_MULTIPLE_CHOOSE:
			Iterator<CheckBox> iteratorCheckBox = mCheckBoxListCache.iterator();
			for (; i < count && iteratorCheckBox != null && iteratorCheckBox.hasNext(); i++) {
				CheckBox checkBox = iteratorCheckBox.next();
				if (checkBox.isChecked()) {
					if (mAnswerStringBuilder.length() != 0)
						mAnswerStringBuilder.append(ANSWER_SEPERATOR);
					// Names are joined in option order; with options A to D and B and D checked,
					// the result is B, the separator, then D.
					mAnswerStringBuilder.append(answerList.get(i).m_name);
				}
			}
			break;
		}
		
		// Nothing checked stores null, which answerOptionIsChoosen and showAnswerComments both
		// treat as no answer.
		if (mAnswerStringBuilder.length() > 0)
			getExamAction().m_answerList.set(questionIndex, mAnswerStringBuilder.toString());
		else
			getExamAction().m_answerList.set(questionIndex, null);
	}

	/**
	 * Splits the stored answer on the separator and looks for an exact token; for a stored B and
	 * D, option D gives true and option A gives false.
	 */
	private boolean answerOptionIsChoosen(String answerOption, String answerChoosen) {
		if (answerChoosen == null || answerChoosen.length() == 0)
			return false;
		if (answerOption == null || answerOption.length() == 0)
			return false;

		StringTokenizer st = new StringTokenizer(answerChoosen, ANSWER_SEPERATOR);
		for (; st.hasMoreTokens();) {
			if (st.nextToken().equals(answerOption)) {
				return true;
			}
		}

		return false;
	}

	private void doShowQuestion() {
		boolean isSingleType = true;
		// Comment views are hidden first and are shown again only by a later
		// showAnswerComments(true).
		showAnswerComments(false);

		// Displays the number with a trailing dot, for example 3. for the third question.
		mQuestionNumView.setText(Integer.toString(getExamAction().m_current) + ".");
		int questionIndex = getExamAction().m_current - 1;
		Question question = getExamAction().m_questionList.get(questionIndex);

		mQuestionTopicView.setText(question.m_description);
		if (question.m_descriptionPic != null && question.m_descriptionPic.length() > 0) {
			try {
				// On any failure to load or scale the picture, the question text and options still
				// show, without the previous question's picture.
				showQuestionImage(mQuestionImgView, question.m_uniqueId, question.m_descriptionPic);
			} catch (Exception e) {
				mQuestionImgView.setImageDrawable(null);
				mQuestionImgView.setVisibility(View.GONE);
			}
		} else {
			// With no picture name, the previous question's picture is cleared and the view
			// hidden.
			mQuestionImgView.setImageDrawable(null);
			mQuestionImgView.setVisibility(View.GONE);
		}

		// add answer options
		switch (question.m_type) {
		// 单选
		case Question.TYPE_SINGLE_CHOOSE:
		case Question.TYPE_JUDGE:
			isSingleType = true;
			// True/false questions share the radio button path with single choice.
			resetOptionAnswers(ANSWER_TYPE_SINGLE);
			break;
		// 多选
		case Question.TYPE_MULTIPLE_CHOOSE:
			isSingleType = false;
			resetOptionAnswers(ANSWER_TYPE_MULTIPLE);
			break;
		}

		// Options are added in answer list order with labels such as A. followed by the
		// description, and each check state comes from the stored answer, so a revisited question
		// shows its earlier choice.
		Iterator<Answer> iterator = question.m_answerList.iterator();
		String answerChoosen = getExamAction().m_answerList.get(questionIndex);

		for (; iterator != null && iterator.hasNext();) {
			Answer answerOption = iterator.next();
			boolean isAnswerChoosen = answerOptionIsChoosen(answerOption.m_name, answerChoosen);

			if (isSingleType) {
				addSingleAnswerOption(answerOption.m_name + ". " + answerOption.m_description, isAnswerChoosen);
			} else {
				addMultiAnswerOption(answerOption.m_name + ". " + answerOption.m_description, isAnswerChoosen);
			}
		}
	}

	// 显示答案（&&）解析
	private void showAnswerComments(boolean status) {
		// The correct answer string is built in the same order and with the same separator as
		// chooseAnswer, so one equals call decides whether the stored answer matches.
		if (status) {
			StringBuilder answerStringBuilder = new StringBuilder();
			int index = getExamAction().m_current - 1;
			Question question = getExamAction().m_questionList.get(index);

			Iterator<Answer> answerIterator = question.m_answerList.iterator();
			for (; answerIterator != null && answerIterator.hasNext();) {
				Answer answerOption = answerIterator.next();
				if (answerOption.m_bChecked) {
					if (answerStringBuilder.length() != 0)
						answerStringBuilder.append(ANSWER_SEPERATOR);
					answerStringBuilder.append(answerOption.m_name);
				}
			}

			String answerChoose = getExamAction().m_answerList.get(index);

			DebugUtil.debug("answerChoose = " + answerChoose + " answerStringBuilder = "
					+ answerStringBuilder.toString());

			// A question with no answer marked correct always gets the wrong icon, and a null
			// stored answer never matches.
			if (answerStringBuilder.length() > 0 && answerStringBuilder.toString().equals(answerChoose)) {
				mAnswerResult.setImageDrawable(getDrawableCorrect());
			} else {
				mAnswerResult.setImageDrawable(getDrawableWrong());
			}

			mAnswerResult.setVisibility(View.VISIBLE);

			// The correct answer line and the comment appear only when they have content;
			// otherwise they stay hidden.
			if (answerStringBuilder.length() > 0) {
				mCorrectAnswerView.setText(mCorrectAnswerIndicator + answerStringBuilder.toString());
				mCorrectAnswerView.setVisibility(View.VISIBLE);
			}

			if (question.m_comment != null && question.m_comment.length() > 0) {
				mAnswerCommentsView.setText(mAnswerCommentsIndicator + question.m_comment);
				mAnswerCommentsView.setVisibility(View.VISIBLE);
			}

			if (question.m_commentPic != null && question.m_commentPic.length() > 0) {
				// doShowQuestion hides this view before each question, so a failed load leaves it
				// hidden.
				try {
					showQuestionImage(mAnswerCommentsImgView, question.m_uniqueId, question.m_commentPic);
				} catch (Exception e) {
				}
			}

		} else {
			// False hides all four result views.
			mAnswerResult.setVisibility(View.GONE);
			mCorrectAnswerView.setVisibility(View.GONE);
			mAnswerCommentsView.setVisibility(View.GONE);
			mAnswerCommentsImgView.setVisibility(View.GONE);
		}
	}

	/**
	 * The raw list must hold only View objects, because each item is cast to View.
	 */
	private void hideViewInList(List list) {
		Iterator iterator = list.iterator();
		for (; iterator != null && iterator.hasNext();) {
			((View) iterator.next()).setVisibility(View.GONE);
		}
	}

	/**
	 * 重置选项，根据问题类型进行切换
	 * 
	 * @param type
	 *            0: 单选，1:多选
	 */
	private void resetOptionAnswers(int type) {
		// Radio buttons are hidden and kept for reuse, and clearCheck leaves the group with
		// nothing selected before new states are set.
		mCurAnswerIndex = 0;
		hideViewInList(mRadioButtonListCache);
		hideViewInList(mCheckBoxListCache);
		mSingleAnswerLayout.clearCheck();
		// The emptied cache builds new checkboxes, so the old ones leave the layout too.
		mMultiAnswerLayout.removeAllViews();
		mCheckBoxListCache.clear();

		if (type == ANSWER_TYPE_SINGLE) {
			mSingleAnswerLayout.setVisibility(View.VISIBLE);
			mMultiAnswerLayout.setVisibility(View.GONE);
		} else {
			mMultiAnswerLayout.setVisibility(View.VISIBLE);
			mSingleAnswerLayout.setVisibility(View.GONE);
		}
	}

	private void addSingleAnswerOption(String answer, boolean checked) {
		RadioButton radioButton;
		// Reuses the radio button at the current slot or creates one; new buttons join the group
		// and the cache in the same order, so cache order matches option order, which chooseAnswer
		// relies on.
		if (mCurAnswerIndex >= mRadioButtonListCache.size()) {
			radioButton = new RadioButton(getExamActivity());
			radioButton.setTextSize(mAnswerOptionsTextSize);
			radioButton.setOnClickListener(mOnAnswerOptionClickedListener);
			mSingleAnswerLayout.addView(radioButton);
			mRadioButtonListCache.add(radioButton);
		} else {
			radioButton = mRadioButtonListCache.get(mCurAnswerIndex);
		}

		radioButton.setVisibility(View.VISIBLE);
		radioButton.setText(answer);
		radioButton.setChecked(checked);
		// Options only respond to taps when the activity allows choosing, so viewed answers can't
		// be changed when it forbids it.
		radioButton.setClickable(getExamActivity().canChooseAnswer());

		mCurAnswerIndex++;
	}

	private void addMultiAnswerOption(String answer, boolean checked) {
		CheckBox checkbox;
		// The cache was emptied by resetOptionAnswers, so every checkbox here is newly created.
		if (mCurAnswerIndex >= mCheckBoxListCache.size()) {
			checkbox = new CheckBox(getExamActivity());
			checkbox.setTextSize(mAnswerOptionsTextSize);
			checkbox.setOnClickListener(mOnAnswerOptionClickedListener);
			mMultiAnswerLayout.addView(checkbox);
			mCheckBoxListCache.add(checkbox);
		} else {
			checkbox = mCheckBoxListCache.get(mCurAnswerIndex);
		}

		checkbox.setVisibility(View.VISIBLE);
		checkbox.setText(answer);
		checkbox.setChecked(checked);
		// Same clickability rule as the radio buttons.
		checkbox.setClickable(getExamActivity().canChooseAnswer());

		mCurAnswerIndex++;
	}

	// 显示题目图片
	private void showQuestionImage(ImageView view, int questionUID, String fileName) {
		// 最大显示宽度
		int maxImgViewWidth = (mQuestionsView.getWidth() - mQuestionTopicView.getLeft() - mQuestionsView
				.getPaddingRight());

		// The tap listener opens a full preview; load or scale exceptions propagate to the
		// callers, which catch them.
		view.setOnClickListener(mOnImageViewClickedListener);
		Bitmap img = ExamManager.getInstance().getTestLib(ExamManager.getLibraryId(questionUID))
				.getAssetsPicture(fileName);

		// 图片超宽，缩放
		if (img.getWidth() > maxImgViewWidth) {
			int scaleWidth = maxImgViewWidth;
			int scaleHeight = (scaleWidth * img.getHeight() / img.getWidth());
			img = Bitmap.createScaledBitmap(img, scaleWidth, scaleHeight, true);
		}
		view.setImageBitmap(img);
		view.setVisibility(View.VISIBLE);
	}

	private class OnImageViewClickedListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			String assetImg = null;

			int questionIndex = getExamAction().m_current - 1;
			Question question = getExamAction().m_questionList.get(questionIndex);
			TestLibrary testLib = ExamManager.getInstance().getTestLib(ExamManager.getLibraryId(question.m_uniqueId));

			// The tapped view decides whether the question picture or the comment picture is
			// previewed; taps on any other view start nothing.
			if (v.equals(mQuestionImgView)) {
				assetImg = testLib.getAssetsPicturePath(question.m_descriptionPic);
			} else if (v.equals(mAnswerCommentsImgView)) {
				assetImg = testLib.getAssetsPicturePath(question.m_commentPic);
			}

			if (assetImg != null) {
				Intent intent = new Intent(getExamActivity(), ImagePreviewActivity.class);
				intent.putExtra(ImagePreviewActivity.EXTRA_ASSET_IMG_FILE, assetImg);
				getExamActivity().startActivity(intent);
			}

		}

	}

	private class OnAnswerOptionClickedListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Each click re-reads all options and replaces the current question's stored answer.
			chooseAnswer();
		}

	}

}
