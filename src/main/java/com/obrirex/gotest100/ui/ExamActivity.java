/*
 * Runs one exam session in an Android activity. onCreate reads the intent extras and starts a
 * low-priority thread that builds the question set and the titles and time fields. That thread
 * then posts a message to MainHandler, which on the main thread fills the title views, creates the
 * question and result containers and, in exam mode only, starts the countdown. The back key and
 * the close-confirm dialog end the session; a ticked checkbox writes titles, mode, times and the
 * ExamAction state on a background thread. The exam-history type reads those values back.
 */
package com.obrirex.gotest100.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.obrirex.gotest100.R;
import com.obrirex.gotest100.data.config.AbsConfigParser;
import com.obrirex.gotest100.data.config.ConfigParserFactory;
import com.obrirex.gotest100.data.exam.Question;
import com.obrirex.gotest100.exam.manager.ExamAction;
import com.obrirex.gotest100.exam.manager.ExamManager;
import com.obrirex.gotest100.utils.DebugUtil;
import com.obrirex.gotest100.utils.MessageUtil;
import com.obrirex.gotest100.utils.TimeUtil;

import java.util.ArrayList;

/**
 * Hands itself to the question and result containers it creates and exposes mode, timing,
 * completion and view switching to them through public methods.
 */
public class ExamActivity extends ActivityEx {
	// Message ID used in main thread
	private static final int MAIN_THREAD_MSG_EXAM_QUESTIONS_LOADED = 0;
	/**
	 * TIME_IS_UP is posted once, delayed by the whole remaining time, while UPDATE_TIME_LEFT
	 * reposts itself each interval; both are removed on completion and on destroy.
	 */
	private static final int MAIN_THREAD_MSG_EXAM_TIME_IS_UP = 1;
	private static final int MAIN_THREAD_MSG_EXAM_UPDATE_TIME_LEFT = 2;

	// Exam Type and configurable parameters
	public static final int TEST_TYPE_INVALID = -1;
	/**
	 * Unknown or missing types fall to TEST_TYPE_INVALID, which matches no case in
	 * generateQuestions, so no ExamAction is created for it.
	 */
	public static final int TEST_TYPE_SIMULATION_NEW = 0;
	public static final int TEST_TYPE_REPOSITORY = 1;
	public static final int TEST_TYPE_EXAM_HISTORY = 2;

	/**
	 * Only TEST_MODE_EXAM starts the countdown and stores time values; TEST_MODE_STUDY hides the
	 * save checkbox and is never saved.
	 */
	public static final int TEST_MODE_EXAM = 0;
	public static final int TEST_MODE_EXERCISE = 1;
	public static final int TEST_MODE_STUDY = 2;
	private static final int TEST_MODE_INVALID = -1;

	/**
	 * Milliseconds between refreshes of the time-left label.
	 */
	private static final int INTERVAL_UPDATE_EXAM_TIME_LEFT = 1000;

	// Intent Extras
	public static final String EXTRA_TEST_TYPE = "type";
	/**
	 * Category and item ids select the simulation or repository entry in the config parser.
	 */
	public static final String EXTRA_TEST_CATEGORY_ID = "category_id";	// used by module of simulation and repository
	public static final String EXTRA_TEST_MODE = "test_mode";
	public static final String EXTRA_TEST_ITEM_ID = "item_id";			// used by module of repository

	// Persistent Keys (saved status of exam)
	private static final String SAVED_EXAM_MAIN_TITLE = "saved_exam_main_title";
	/**
	 * Keys in the "exam_activity" preferences file, written by the close dialog and read by the
	 * exam-history type; both time values are in milliseconds.
	 */
	private static final String SAVED_EXAM_SECONDARY_TITLE = "saved_exam_secondary_title";
	private static final String SAVED_EXAM_MODE = "saved_exam_mode";
	private static final String SAVED_EXAM_TIME_LIMIT = "saved_exam_time_limit";
	private static final String SAVED_EXAM_TIME_LEFT = "saved_exam_time_left";

	// Preferences
	private static final String EXAM_ACTIVITY_PREF = "exam_activity";

	// Dialog IDs
	private static final int DIALOG_ID_CLOSE_CONFIRM = 0;
	/**
	 * Each id is built once by onCreateDialog and re-adjusted by onPrepareDialog every time
	 * showDialog is called with it.
	 */
	private static final int DIALOG_ID_CHOOSE_TEST_MODE = 1;
	private static final int DIALOG_ID_HISTORY_EXAM = 2;

	// Containers and Views
	private ViewGroup mExamTimeLeftLayout;
	private ExamQuestionsViewContainer mQuestionsContainer;
	private ExamResultsViewContainer mResultsContainer;
	private TextView mMainTitleView;
	private TextView mSecondaryTitleView;
	private TextView mQuesNumPrompt;
	private TextView mTimeLeftView;
	/**
	 * Stay null until the close dialog is first created, which is why onPrepareDialog checks for
	 * null.
	 */
	private TextView mSaveExamStatusMessageView = null;
	private CheckBox mSaveExamStatusCheckBox = null;
	/**
	 * Set by each startTest and dismissed once questions are loaded.
	 */
	private ProgressDialog mQuestionLoadingProgressDialog = null;

	// Handler used to send messages to main thread
	private Handler mMainHandler;

	// Intent Extras
	private int mType;
	private int mCategoryId;
	private int mItemId;

	// Former values that are got during exam
	private String mMainTitle = null;
	private String mSecondaryTitle = null;
	/**
	 * Replaced in getExtras by the intent value, or by the saved mode when an exam is restored
	 * from history.
	 */
	private int mMode = TEST_MODE_EXAM;	// Default set to TEST_MODE_EXAM

	// Flag indicates whether exam is completed, if yes, it should not be saved when closing
	private boolean mExamCompleted = false;

	/**
	 * mTimeStart is stamped when the questions appear; mTimeLeftInit is the remaining time at that
	 * moment (equal to mTimeLimit for a new simulation, the saved remainder for history).
	 */
	private long mTimeStart;
	private long mTimeLimit;
	private long mTimeLeftInit;

	// Config parser, which helps to get useful data
	private AbsConfigParser mConfigParser;

	// Current container that is being shown
	private AbsExamViewContainer mCurContainer = null;

	// Exam controller
	private ExamAction mExamAction;

	// banner ad view
	private View m_adView = null;

	// Set at destroy, so questions that finish loading later touch no view and start no timer
	private boolean mDestroyed = false;

	/**
	 * Dropping the pending timer messages keeps a late tick from submitting results after the
	 * views are gone; a late load message is blocked by mDestroyed instead.
	 */
	@Override
	public void onDestroy() {
		mDestroyed = true;
		mMainHandler.removeMessages(MAIN_THREAD_MSG_EXAM_TIME_IS_UP);
		mMainHandler.removeMessages(MAIN_THREAD_MSG_EXAM_UPDATE_TIME_LEFT);

		if (m_adView != null) {
			AdMgr.removeAdView(m_adView);
		}

		super.onDestroy();
	}

	/**
	 * The handler must exist and the extras must be read before startTest, since the loader thread
	 * switches on mType and posts its result to mMainHandler.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.exam);

		mConfigParser = ConfigParserFactory.getConfigParser(this);
		mMainHandler = new MainHandler(getMainLooper());

		getExtras();
		getViews();
		initViews();

		startTest();

		if (AdMgr.supportBannerAd()) {
			m_adView = AdMgr.insertAdView(this, false);
		}
	}

	/**
	 * Back in the question view asks to close; in the result view it returns to the questions
	 * until the exam is completed, then asks to close. The key is consumed even before loading,
	 * when mCurContainer is still null.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean retValue = false;

		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				if (mCurContainer == mQuestionsContainer) {
					showDialog(DIALOG_ID_CLOSE_CONFIRM);
				}
				else if (mCurContainer == mResultsContainer) {
					if (mExamCompleted) {
						showDialog(DIALOG_ID_CLOSE_CONFIRM);
					}
					else {
						switchToUI(mQuestionsContainer);
					}
				}
				retValue = true;
				break;
	
			default:
				retValue = super.onKeyDown(keyCode, event);
				break;
		}
	
		return retValue;
	}

	/**
	 * Re-evaluated on every show because mode and completion can change after the dialog was
	 * created once.
	 */
	@Override
	public void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
			case DIALOG_ID_CLOSE_CONFIRM:
				if (mSaveExamStatusCheckBox != null) {
					if (mMode != TEST_MODE_STUDY && !mExamCompleted) {
						mSaveExamStatusCheckBox.setVisibility(View.VISIBLE);
					} else {
						mSaveExamStatusCheckBox.setVisibility(View.GONE);
					}
				}
				break;
		}

		super.onPrepareDialog(id, dialog);
	}

	@Override
	public Dialog onCreateDialog(int id) {

		Dialog dialog = null;

		switch (id) {
			case DIALOG_ID_CLOSE_CONFIRM:
				View view = getLayoutInflater().inflate(R.layout.exam_save_status, null);
				mSaveExamStatusMessageView = (TextView)view.findViewById(R.id.message_view);
				mSaveExamStatusMessageView.setText(getString(R.string.close_exam_comfirm, mMainTitle));
				mSaveExamStatusCheckBox = (CheckBox)view.findViewById(R.id.save_exam_status_checkbox);

				// On first creation the checkbox is made visible only for an unfinished non-study
				// exam; otherwise it keeps the layout's own visibility.
				if (mMode != TEST_MODE_STUDY && !mExamCompleted) {
					mSaveExamStatusCheckBox.setVisibility(View.VISIBLE);
				}

				dialog = new AlertDialog.Builder(this)
							.setTitle(R.string.app_name_full)
							.setView(view)
							.setPositiveButton(android.R.string.yes,
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int whichButton) {
											// A completed exam that had been restored from history
											// drops its saved state through ExamAction.
											if (mType == ExamActivity.TEST_TYPE_EXAM_HISTORY && mExamCompleted) {
												ExamAction.removeSavedExam();
											}

											if (mSaveExamStatusCheckBox.isChecked()) {
												if (mMode != TEST_MODE_STUDY && !mExamCompleted) {
													// The save runs on its own thread while finish() is
													// called right after without waiting; getTimeLeft is
													// measured when the thread runs, not when the button
													// was pressed.
													Thread thread = new Thread() {
														public void run() {
															SharedPreferences.Editor prefsEditor = getSharedPreferences(EXAM_ACTIVITY_PREF, MODE_PRIVATE).edit();
															prefsEditor.putString(SAVED_EXAM_MAIN_TITLE, mMainTitle);
															prefsEditor.putString(SAVED_EXAM_SECONDARY_TITLE, mSecondaryTitle);
															prefsEditor.putInt(SAVED_EXAM_MODE, mMode).commit();
															// Time values are stored only in exam mode, matching
															// the restore path, which reads them only for that
															// mode.
															if (mMode == TEST_MODE_EXAM) {
																prefsEditor.putLong(SAVED_EXAM_TIME_LIMIT, mTimeLimit);
																prefsEditor.putLong(SAVED_EXAM_TIME_LEFT, getTimeLeft());
															}
															DebugUtil.debug("Saved: mTitle:%s, mMode:%d, mTimeLimit:%d, timeLeft:%d",
																			mMainTitle, mMode, mTimeLimit / 1000L, getTimeLeft() / 1000L);
															prefsEditor.commit();

															mExamAction.save();
														}
													};
													thread.setPriority(Thread.MIN_PRIORITY);
													thread.start();
												}
											}
											finish();
										}
									}
								)
								.setNegativeButton(android.R.string.no, null)
								.setCancelable(true)
								.create();

				break;

			case DIALOG_ID_CHOOSE_TEST_MODE:
				// Index 0 maps to exercise mode and 1 to study mode; exam mode is not offered
				// here. The choice then reloads the questions through startTest.
				final String testModeArray[] = {getString(R.string.test_mode_exercise), getString(R.string.test_mode_study)};
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, testModeArray);

				dialog = new AlertDialog.Builder(this)
							.setTitle(getString(R.string.choose_test_mode))
							.setAdapter(adapter, new DialogInterface.OnClickListener() {
													public void onClick(DialogInterface dialog, int whichButton) {
														switch (whichButton) {
															case 0:
																mMode = TEST_MODE_EXERCISE;
																break;
															case 1:
																mMode = TEST_MODE_STUDY;
																break;
														}

														startTest();
													}
												}
								)
								.setCancelable(false)
								.create();
				break;

			// Yes switches to the history type and restores the saved exam. No or cancel starts
			// the requested test, asking for a mode first when it comes from the repository.
			case DIALOG_ID_HISTORY_EXAM:
				dialog = new AlertDialog.Builder(this)
									.setTitle(R.string.app_name_full)
									.setMessage(getString(R.string.prompt_uncompleted_exam))
									.setPositiveButton(android.R.string.yes,
											new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog, int whichButton) {
													mType = ExamActivity.TEST_TYPE_EXAM_HISTORY;
													startTest();
												}
											}
									)
									.setNegativeButton(android.R.string.no,
											new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog, int whichButton) {
													if (TEST_TYPE_REPOSITORY == mType) {
														showDialog(DIALOG_ID_CHOOSE_TEST_MODE);
													}
													else {
														startTest();
													}
												}
											}
									)
									.setCancelable(true)
									.setOnCancelListener(new DialogInterface.OnCancelListener() {
															public void onCancel(DialogInterface dialog) {
																if (TEST_TYPE_REPOSITORY == mType) {
																	showDialog(DIALOG_ID_CHOOSE_TEST_MODE);
																}
																else {
																	startTest();
																}
															}
														}
									)
									.create();

				break;

			default:
				dialog = super.onCreateDialog(id);
				break;
		}

		return dialog;
	}

	/**
	 * Not cancelable, so the user waits until questionsLoaded dismisses it.
	 */
	private void showQuestionLoadingDialog() {
		mQuestionLoadingProgressDialog = new ProgressDialog(this);
		mQuestionLoadingProgressDialog.setTitle(R.string.app_name_full);
		mQuestionLoadingProgressDialog.setMessage(getString(R.string.prompt_questions_loading));
		mQuestionLoadingProgressDialog.setCancelable(false);

		mQuestionLoadingProgressDialog.show();
	}

	private void closeQuestionLoadingDialog() {
		if (mQuestionLoadingProgressDialog != null) {
			mQuestionLoadingProgressDialog.dismiss();
		}
	}

	// Generate test cases according to config file
	private void startTest() {
		showQuestionLoadingDialog();
		Thread thread = new ExamQuestionsLoadThread();
		thread.setPriority(Thread.MIN_PRIORITY);
		thread.start();
	}

	private void createContainers() {
		mQuestionsContainer = new ExamQuestionsViewContainer(this);
		mResultsContainer = new ExamResultsViewContainer(this);
	}

	private void getExtras() {
		Intent intent = getIntent();

		mType = intent.getIntExtra(EXTRA_TEST_TYPE, TEST_TYPE_INVALID);

		mCategoryId = intent.getIntExtra(EXTRA_TEST_CATEGORY_ID, -1);
		// A missing mode extra gives TEST_MODE_INVALID, which replaces the field's exam-mode
		// default. In that case the countdown is never started.
		mMode = intent.getIntExtra(EXTRA_TEST_MODE, TEST_MODE_INVALID);
		mItemId = intent.getIntExtra(EXTRA_TEST_ITEM_ID, -1);

		DebugUtil.debug("       type = %d", mType);
		DebugUtil.debug("catetory id = %d", mCategoryId);
		DebugUtil.debug("    item id = %d", mItemId);
	}

	private void getViews() {
		mExamTimeLeftLayout = (ViewGroup)findViewById(R.id.time_left_layout);

		mMainTitleView = (TextView)findViewById(R.id.title_main);
		mSecondaryTitleView = (TextView)findViewById(R.id.title_secondary);

		mQuesNumPrompt = (TextView)findViewById(R.id.question_num_prompt);
		mTimeLeftView = (TextView)findViewById(R.id.time_left);
	}

	private void initViews() {
	}

	public int getMode() {
		return mMode;
	}

	public boolean isExamCompleted() {
		return mExamCompleted;
	}

	public void switchToQuestionContainer(int quesNum) {
		switchToUI(mQuestionsContainer);
		mQuestionsContainer.showQuestion(quesNum);
	}

	public void switchToResultContainer() {
		switchToUI(mResultsContainer);
	}

	/**
	 * Shows the target and hides the other. For the questions container the first check fails, so
	 * the else branch hides results; for results the first check hides questions.
	 */
	private void switchToUI(AbsExamViewContainer container) {
		mCurContainer = container;

		// call view.show to show the container view, and call show(false) for the others
		if (mQuestionsContainer == container) {
			mQuestionsContainer.show(true);
		}
		else if (mResultsContainer == container) {
			mResultsContainer.show(true);
		}

		if (mQuestionsContainer != container) {
			mQuestionsContainer.show(false);
		}
		else if (mResultsContainer != container) {
			mResultsContainer.show(false);
		}
	}

	public ExamAction getExamAction() {
		return mExamAction;
	}

	public AbsConfigParser getConfigParser() {
		return mConfigParser;
	}

	/**
	 * Remaining milliseconds since the countdown started: e.g. mTimeLeftInit 1,800,000 with 10 s
	 * elapsed gives 1,790,000. It goes negative once time runs out and is only meaningful after
	 * mTimeStart is set.
	 */
	public long getTimeLeft() {
		return mTimeLeftInit - (System.currentTimeMillis() - mTimeStart);
	}

	/**
	 * Includes time used before a history restore: limit 1,800,000 with 600,000 left gives
	 * 1,200,000. A negative time left, e.g. -5,000, would give 1,805,000 and is capped to the
	 * limit.
	 */
	public long getTimeConsumed() {
		long retConsumed = mTimeLimit - getTimeLeft();

		if (retConsumed > mTimeLimit) {
			retConsumed = mTimeLimit;
		}

		return retConsumed;
	}

	// Whether choosing the answer is enabled
	public boolean canChooseAnswer() {
		return !mExamCompleted;
	}

	/**
	 * Cancelling both timer messages keeps a later time-up from submitting the results a second
	 * time.
	 */
	public void completeExam() {
		mExamCompleted = true;

		mExamAction.finish();

		mExamTimeLeftLayout.setVisibility(View.GONE);
		mMainHandler.removeMessages(MAIN_THREAD_MSG_EXAM_UPDATE_TIME_LEFT);
		mMainHandler.removeMessages(MAIN_THREAD_MSG_EXAM_TIME_IS_UP);
	}

	/**
	 * The prompt string is formatted from total alone.
	 */
	public void showQuesNum(int cur, int total) {
		String quesNumPrompt = getString(R.string.question_num_prompt, total);
		mQuesNumPrompt.setText(quesNumPrompt);
	}

	// Handler to handle message from thread
	private class MainHandler extends Handler {		
		public MainHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				// Ignored after destroy, since the load thread may finish after the activity is
				// gone.
				case MAIN_THREAD_MSG_EXAM_QUESTIONS_LOADED:
					if (!mDestroyed) {
						questionsLoaded();
					}
					break;

				case MAIN_THREAD_MSG_EXAM_TIME_IS_UP:
					examTimeIsUp();
					break;

				case MAIN_THREAD_MSG_EXAM_UPDATE_TIME_LEFT:
					updateExamTimeLeft();
					break;
			}
		}

		/**
		 * Containers are created only here, so anything that reaches them before the load message
		 * finds null. In exam mode the first label refresh comes after one interval and time-up
		 * after mTimeLeftInit ms.
		 */
		private void questionsLoaded() {
			if (mMainTitle == null) {
				mMainTitle = getString(R.string.app_name_full);
			}
			mMainTitleView.setText(mMainTitle);

			if (mSecondaryTitle != null) {
				mSecondaryTitleView.setText(mSecondaryTitle);
				mSecondaryTitleView.setVisibility(View.VISIBLE);
			}

			createContainers();
			switchToUI(mQuestionsContainer);
			closeQuestionLoadingDialog();

			if (mMode == TEST_MODE_EXAM) {
				mExamTimeLeftLayout.setVisibility(View.VISIBLE);
				mTimeStart = System.currentTimeMillis();
				sendEmptyMessageDelayed(MAIN_THREAD_MSG_EXAM_UPDATE_TIME_LEFT,
											INTERVAL_UPDATE_EXAM_TIME_LEFT);
				sendEmptyMessageDelayed(MAIN_THREAD_MSG_EXAM_TIME_IS_UP,
											mTimeLeftInit);
			}
		}

		/**
		 * Time-up shows the results view and submits with the time-up prompt.
		 */
		private void examTimeIsUp() {
			switchToResultContainer();
			mResultsContainer.submit(getString(R.string.prompt_exam_time_is_up));
		}

		/**
		 * At zero or below, time-up is triggered and both messages are cleared so the separate
		 * time-up message cannot submit again. Otherwise the label is updated and the next tick is
		 * posted only while the exam is unfinished.
		 */
		private void updateExamTimeLeft() {

			long timeLeftCurr = getTimeLeft();

			if (timeLeftCurr <= 0) {
				examTimeIsUp();

				removeMessages(MAIN_THREAD_MSG_EXAM_UPDATE_TIME_LEFT);
				removeMessages(MAIN_THREAD_MSG_EXAM_TIME_IS_UP);
				return;
			}

			String time = TimeUtil.getTime(timeLeftCurr);
			mTimeLeftView.setText(time);

			if (!mExamCompleted) {
				sendEmptyMessageDelayed(MAIN_THREAD_MSG_EXAM_UPDATE_TIME_LEFT, INTERVAL_UPDATE_EXAM_TIME_LEFT);
			}
		}
	}

	// Thread to load exam questions
	private class ExamQuestionsLoadThread extends Thread {
		@Override
		public void run() {
			generateQuestions();
			MessageUtil.sendMessage(mMainHandler, MAIN_THREAD_MSG_EXAM_QUESTIONS_LOADED,
											-1, -1, null);
		}

		// Generate test cases
		private void generateQuestions() {
			ExamManager examManager = ExamManager.getInstance();

			ArrayList<Question> questionList;

			switch (mType) {
				case TEST_TYPE_SIMULATION_NEW:
					AbsConfigParser.ExamSimulationCategory examSimu = mConfigParser.getExam().findExamSimuCategory(mCategoryId);

					mMainTitle = getString(R.string.app_name_full);
					mSecondaryTitle = "(" + examSimu.getName() + ")";

					// Config minutes become milliseconds: 45 minutes gives 45 * 60 * 1000 =
					// 2,700,000.
					mTimeLimit = examSimu.getTimeLimit() * 60 * 1000;
					mTimeLeftInit = mTimeLimit;

					questionList = examManager.generateEmulationTestCases(examSimu.getPickupStandardList().iterator());

					// When the manager returns null, mExamAction keeps whatever value it had
					// before.
					if (questionList != null) {
						mExamAction = new ExamAction(questionList);
					}
					break;

				case TEST_TYPE_REPOSITORY:
					AbsConfigParser.ExamReposCategory examRepos = mConfigParser.getExam().findExamReposCategory(mCategoryId);

					mMainTitle = examRepos.findItem(mItemId).getName();
					mSecondaryTitle = "(" + examRepos.getName() + ")";

					// Repository tests use the whole question list of the item's library and set
					// no time limit.
					questionList = examManager.getTestLib(examRepos.findItem(mItemId).getLibId()).m_questionList;

					if (questionList != null) {
						mExamAction = new ExamAction(questionList);
					}
					break;

				case TEST_TYPE_EXAM_HISTORY:
					// Missing keys fall back to the full app name for both titles.
					mMainTitle = getSharedPreferences(EXAM_ACTIVITY_PREF, MODE_PRIVATE).getString(SAVED_EXAM_MAIN_TITLE, getString(R.string.app_name_full));
					mSecondaryTitle = getSharedPreferences(EXAM_ACTIVITY_PREF, MODE_PRIVATE).getString(SAVED_EXAM_SECONDARY_TITLE, getString(R.string.app_name_full));

					// The saved mode overrides the mode given in the intent or picked in the
					// dialog.
					mMode = getSharedPreferences(EXAM_ACTIVITY_PREF, MODE_PRIVATE).getInt(SAVED_EXAM_MODE, TEST_MODE_EXAM);
					if (mMode == TEST_MODE_EXAM) {
						try {
							// Missing time keys read as 0, which leaves no time on the countdown.
							mTimeLimit = getSharedPreferences(EXAM_ACTIVITY_PREF, MODE_PRIVATE).getLong(SAVED_EXAM_TIME_LIMIT, 0);
							mTimeLeftInit = getSharedPreferences(EXAM_ACTIVITY_PREF, MODE_PRIVATE).getLong(SAVED_EXAM_TIME_LEFT, 0);
						}
						catch (Exception exp) {
						}
					}

					// Restore the saved exam status
					mExamAction = new ExamAction(null);
					// The ExamAction is built without a question list and its state is filled by
					// restore.
					mExamAction.restore();

					DebugUtil.debug("Restored: mTitle:%s, mMode:%d, mTimeLimit:%d, mTimeLeftInit:%d",
									mMainTitle, mMode, mTimeLimit / 1000L, mTimeLeftInit / 1000L);
					break;
			}
		}
	}
}
