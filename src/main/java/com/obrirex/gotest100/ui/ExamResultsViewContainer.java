/*
 * Drives the results page of an exam: a grid with one cell per question shows the user's answer,
 * and after submission a correct or wrong mark, plus score, rating and time used. The submit
 * button may first ask for confirmation, then submit() ends the exam, shows a progress dialog that
 * cannot be cancelled and starts a low-priority worker thread. The worker compares each question's
 * checked options with the stored answer, adds up the score and picks a rating, then posts a
 * message to a handler on the main looper. That handler fills in the score views, refreshes the
 * grid and closes the dialog. mScore, mRate and mAnswerResult are written by the worker and read
 * on the main thread only after that message arrives.
 */
package com.obrirex.gotest100.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrirex.gotest100.R;
import com.obrirex.gotest100.data.config.AbsConfigParser;
import com.obrirex.gotest100.data.exam.Answer;
import com.obrirex.gotest100.data.exam.Question;
import com.obrirex.gotest100.utils.CollectionUtil;
import com.obrirex.gotest100.utils.DimenUtil;
import com.obrirex.gotest100.utils.MessageUtil;
import com.obrirex.gotest100.utils.TimeUtil;

import java.util.ArrayList;
import java.util.Iterator;

public class ExamResultsViewContainer extends AbsExamViewContainer {
	private GridView mAnswerView;
	private BaseAdapter mAdapter;
	private int mScore;
	private String mRate;
	private long mConsumedTime;
	private ViewGroup mResultViewLayout;
	private TextView mScoreView;
	private TextView mRateView;
	private TextView mTimeView;
	private Button mSubmitButton;
	private ArrayList<Boolean> mAnswerResult;
	private boolean mShowResult;
	private ViewGroup mTimeLayout;
	private ViewGroup mScoreLayout;
	private ProgressDialog mProgressDialog;
	private Handler mMainHandler;
	
	// Width of a grid cell in dp
	private static final int GRID_VIEW_ITEM_WIDTH = 60;
	
	private static final int MAIN_THREAD_ANSWERS_CHECKED = 0;
	
	/**
	 * The result list starts as one false entry per question, so checkAnswers can set entries by
	 * index; it is only created outside study mode. The handler is bound to the main looper so its
	 * messages run on the UI thread even when the worker sends them.
	 */
	protected ExamResultsViewContainer(ExamActivity ea) {
		super(ea);
		mProgressDialog = null;
		mAdapter = null;
		mScore = 0;
		mShowResult = false;
		mMainHandler = new MainThreadHandler(ea.getMainLooper());
		
		if (ea.getMode() != ExamActivity.TEST_MODE_STUDY) {
			mAnswerResult = CollectionUtil.createArrayList(getExamAction().getQuestionCount(), false);
		}
	}
	
	/**
	 * Showing the page refreshes the grid each time; the time row is made visible only in exam
	 * mode.
	 */
	public void show(boolean bShow) {
		super.show(mResultViewLayout, bShow);
		if (bShow) {
			showResults();
			
			if (getExamActivity().getMode() == ExamActivity.TEST_MODE_EXAM)
				mTimeLayout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void getViews() {
		mResultViewLayout = (ViewGroup) getExamActivity().findViewById(R.id.results_layout);
		mTimeLayout = (ViewGroup) getExamActivity().findViewById(R.id.time_layout);
		mScoreLayout = (ViewGroup) getExamActivity().findViewById(R.id.score_layout);
		mScoreView = (TextView) getExamActivity().findViewById(R.id.score);
		mRateView = (TextView) getExamActivity().findViewById(R.id.rate);
		mTimeView = (TextView) getExamActivity().findViewById(R.id.time);
		mAnswerView = (GridView) getExamActivity().findViewById(R.id.grid_view);
		mSubmitButton = (Button) getExamActivity().findViewById(R.id.submit);
		
		// Column count is the screen width divided by the cell width in pixels, using integer
		// division; at a density of 2 a cell is 120 px, so a 1080 px screen gets 9 columns.
		int itemWidth = (int) DimenUtil.convertDpToPixel(getExamActivity(), GRID_VIEW_ITEM_WIDTH);
		mAnswerView.setColumnWidth(itemWidth);
		
		int colNum = getExamActivity().getResources().getDisplayMetrics().widthPixels / itemWidth;
		mAnswerView.setNumColumns(colNum);
	}

	@Override
	protected void registerListeners() {
		mAnswerView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Grid positions are zero-based while the question container is passed position +
				// 1, so cell 0 opens question 1.
				getExamActivity().switchToQuestionContainer(position + 1);
			}
		});
		
		mSubmitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// In exam mode with time left the user confirms submitting early; otherwise, in
				// other modes or once time is up, it submits at once when all questions are
				// answered and asks first when some are not.
				if (getExamActivity().getMode() == ExamActivity.TEST_MODE_EXAM && !timeIsUp())
					showSubmitPrompt();
				else {
					if (allQuestionsAnswered())
						submit(null);
					else
						showQuestionNotCompletePrompt();
				}
			}
		});
	}
	
	private boolean timeIsUp() {
		return (getExamActivity().getTimeLeft() <= 0);
	}
	
	/**
	 * Returns false at the first null or empty answer; an empty answer list counts as fully
	 * answered.
	 */
	private boolean allQuestionsAnswered() {
		Iterator<String> it = getExamActivity().getExamAction().m_answerList.iterator();
		boolean answered = true;
		String answer;
		
		while (it != null && it.hasNext()) {
			answer = it.next();
			if (answer == null || answer.length() == 0) {
				answered = false;
				break;
			}
		}
		
		return answered;
	}
	
	private void showSubmitPrompt() {
		AlertDialog dialog = new AlertDialog.Builder(getExamActivity())
		.setTitle(R.string.app_name_full)
		.setMessage(R.string.time_is_not_up)
		.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				submit(null);
			}
		})
		.setNegativeButton(android.R.string.no, null)
		.setCancelable(true)
		.create();
		dialog.show();
	}
	
	private void showQuestionNotCompletePrompt() {
		AlertDialog dialog = new AlertDialog.Builder(getExamActivity())
		.setTitle(R.string.app_name_full)
		.setMessage(R.string.questions_are_not_completed)
		.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				submit(null);
			}
		})
		.setNegativeButton(android.R.string.no, null)
		.setCancelable(true)
		.create();
		dialog.show();
	}
	
	/**
	 * Extra text, when given, goes on its own line above the checking prompt.
	 */
	private void showResultCheckingDialog(String others) {
		String prompt = null;
		
		if (others != null)
			prompt = others + "\n" + getExamActivity().getString(R.string.prompt_answers_checking);
		else
			prompt = getExamActivity().getString(R.string.prompt_answers_checking);
		
		mProgressDialog = new ProgressDialog(getExamActivity());
		mProgressDialog.setTitle(R.string.app_name_full);
		mProgressDialog.setMessage(prompt);
		mProgressDialog.setCancelable(false);
		mProgressDialog.show();
	}

	private void closeResultCheckingDialog() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
	}
	
	/**
	 * Time used is read before completeExam ends the exam. mShowResult is set before the worker
	 * starts so the next grid refresh draws marks. The button is disabled because a second submit
	 * would start another worker, and mScore is never reset, so the score would be added twice.
	 */
	public void submit(String others) {
		mConsumedTime = getExamActivity().getTimeConsumed();
		mShowResult = true;
		getExamActivity().completeExam();
		mSubmitButton.setEnabled(false);
	    showResultCheckingDialog(others);
		Thread worker = new CheckAnswersThread();
		worker.setPriority(Thread.MIN_PRIORITY);
		worker.start();
	}
	
	/**
	 * The adapter is created on the first show; later calls only ask the grid to redraw from the
	 * current answers and results.
	 */
	private void showResults() {
		if (mAdapter == null) {
			mAdapter = new GridViewAdapter();
			mAnswerView.setAdapter(mAdapter);
		} else {
			mAdapter.notifyDataSetChanged();
		}
	}
	
	private class GridViewAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return getExamAction().getQuestionCount();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			
			if (convertView == null)
			{
				convertView = getExamActivity().getLayoutInflater().inflate(R.layout.answer_item, null);
				holder = new ViewHolder();
				holder.mQuesNumView = (TextView) convertView.findViewById(R.id.question_num);
				holder.mAnswerView = (TextView) convertView.findViewById(R.id.answer);
				holder.mResultView = (ImageView) convertView.findViewById(R.id.result);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			// The answer at this position in the action's answer list is shown as entered, next to
			// a 1-based question number.
			String answer = getExamAction().m_answerList.get(position);
			
			holder.mQuesNumView.setText(Integer.toString(position + 1));
			holder.mAnswerView.setText(answer);
			
			// After the paper is submitted, show whether each answer is correct
			if (mShowResult) {
				holder.mResultView.setVisibility(View.VISIBLE);
				if (mAnswerResult.get(position)) {
					holder.mResultView.setImageDrawable(getDrawableCorrect());
				} else {
					holder.mResultView.setImageDrawable(getDrawableWrong());
				}
			}
			
			return convertView;
		}
		
		class ViewHolder {
			TextView mQuesNumView;
			TextView mAnswerView;
			ImageView mResultView;
		}
		
	}
	
	// Main thread handler
	private class MainThreadHandler extends Handler {
		public MainThreadHandler(Looper looper) {
			super(looper);
		}
		
		@Override
	    public void handleMessage(Message msg) {
			
			switch (msg.what) {
			// Runs on the main thread once the worker has finished. The score row appears only in
			// exam mode, while the score, rating and time views are filled in every mode.
			case MAIN_THREAD_ANSWERS_CHECKED:
				if (getExamActivity().getMode() == ExamActivity.TEST_MODE_EXAM)
					mScoreLayout.setVisibility(View.VISIBLE);
				mScoreView.setText(Integer.toString(mScore));
				mRateView.setText(mRate);
				mTimeView.setText(TimeUtil.getTime(mConsumedTime));
				showResults();
				closeResultCheckingDialog();
				break;
			default:
				super.handleMessage(msg);
				break;
			}
		}
	}
	
	private class CheckAnswersThread extends Thread {
		@Override
		public void run() {
			checkAnswers();
			MessageUtil.sendMessage(mMainHandler, MAIN_THREAD_ANSWERS_CHECKED,
									-1, -1, null);
		}
		
		/**
		 * Question index i matches the index in the user's answer list, so both lists must be in
		 * the same order.
		 */
		private void checkAnswers() {
			int i = 0;
			StringBuilder sb = new StringBuilder();
			ArrayList<Question> questionList = getExamAction().m_questionList;
			Iterator<Question> it1 = questionList.iterator();
			Iterator<Answer> it2;
			Question question;
			Answer hint;
			String answerChoose;
			
			while (it1 != null && it1.hasNext()) {
				question = it1.next();
				// The builder is cleared for each question so that one question's correct options
				// do not carry into the next.
				sb.setLength(0);
				it2 = question.m_answerList.iterator();
				
				// Build the correct answer string from the checked options
				while (it2 != null && it2.hasNext()) {
					hint = it2.next();
					
					// Checked options are joined in list order with ANSWER_SEPERATOR between them.
					// If options A and C are checked, the expected answer is A, then the
					// separator, then C.
					if (hint.m_bChecked) {
						if (sb.length() != 0)
							//hint, such as "A,B"
							sb.append(ANSWER_SEPERATOR);
						sb.append(hint.m_name);
					}
				}
				
				answerChoose = getExamAction().m_answerList.get(i);
				
				// This is an exact string comparison, so the chosen answer must use the same order
				// and separator. A question with no checked option never counts as correct. For a
				// question worth 2, a match adds 2 to mScore.
				if (sb.length() > 0 && sb.toString().equals(answerChoose)) {
					mAnswerResult.set(i, true);
					mScore += question.m_score;
				} else {
					mAnswerResult.set(i, false);
				}
				
				i++;
			}
			
			Iterator<AbsConfigParser.ScoreRate> itScore = getExamActivity().getConfigParser().getExam().getScoreRateList().iterator();
			AbsConfigParser.ScoreRate score;
			
			// The first range whose inclusive bounds contain the score wins. With ranges 0–59 and
			// 60–100, a score of 75 takes the second range's name. If no range matches, mRate
			// keeps its previous value.
			while (itScore != null && itScore.hasNext()) {
				score = itScore.next();
				if (mScore >= score.getStartRange() && mScore <= score.getEndRange()) {
					mRate = score.getName();
					break;
				}
			}
		}
	}
}
