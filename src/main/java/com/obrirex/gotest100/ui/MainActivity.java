/*
 * Builds the main menu screen. On creation it parses config.xml from the assets on a background
 * thread, builds a button list from the simulation and repository categories plus fixed built-in
 * entries, and posts a message to a UI-thread Handler, which then lays the buttons out in rows.
 * Each button carries a tag whose type decides what a click does. Repository buttons open a list
 * dialog for picking one exam item, and simulations and unpaid libraries may first spend app-wall
 * points. Back must be pressed twice to exit, and upgrades go through the market page or a
 * catalog-checking thread.
 */
package com.obrirex.gotest100.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.obrirex.gotest100.R;
import com.obrirex.gotest100.data.config.AbsConfigParser;
import com.obrirex.gotest100.data.config.AbsConfigParser.Exam;
import com.obrirex.gotest100.data.config.AbsConfigParser.ExamReposCategory;
import com.obrirex.gotest100.data.config.AbsConfigParser.ExamSimulationCategory;
import com.obrirex.gotest100.data.config.ConfigParserFactory;
import com.obrirex.gotest100.exam.manager.ExamAction;
import com.obrirex.gotest100.exam.manager.ExamManager;
import com.obrirex.gotest100.upgrade.CatalogFileDownloader;
import com.obrirex.gotest100.upgrade.CatalogParser;
import com.obrirex.gotest100.utils.DebugUtil;
import com.obrirex.gotest100.utils.FileUtil;
import com.obrirex.gotest100.utils.PolicyUtil;

import java.io.InputStream;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class MainActivity extends ActivityEx {
	private static final int BTN_HEIGHT = 100;
	private static final int PADDING_VIEW_INNER = 0;
	private static final int PADDING_VIEW_OUTER = 1;
	
	private static final String CFG_FILE = "config.xml";
	private static final int WELCOME_TIME = 1000;
	/**
	 * The only message MainHandler handles; the parse thread sends it exactly once, after it has
	 * filled mBtnLists.
	 */
	private static final int MSG_PARSE_CFG_COMPLETED = 0;
	// For share preference to record last downloaded version code for pkg
	private static final String MAIN_PREF_FILE = "main.xml";
	/**
	 * Holds the version code of the last apk download that CheckUpgradeThread started. A catalog
	 * version at or below it, with the apk file still present, leads to a re-install instead of a
	 * new download.
	 */
	private static final String MAIN_PREF_KEY_LAST_DOWNLOAD_VER_CODE = "last_download_ver_code";
	private static final int DIALOG_ID_REPOS = 0;
	
	private static final int UPGRADE_SERVER_TYPE = 2;
	private static final int UPGRADE_FROM_OUR_SERVER = 1;
	private static final int UPGRADE_FROM_GOOGLE_MARKET = 2;
	
	/**
	 * Created on the UI thread in parseConfigureFile, so its messages run there; cleared after the
	 * completion message is handled.
	 */
	private Handler mHandler = null; // used to process message in UI thread
	private LinearLayout mBtnGroupLayout      = null;
	/**
	 * The row being filled; it is null until the first button is added and is replaced once
	 * mCurColIndex reaches mColNumInRow.
	 */
	private LinearLayout mBtnRowLayout        = null;
	private TextView     mTitleView           = null;
	private AbsConfigParser mConfigParser     = null;
	private ProgressDialog mInitializingProgressDialog = null;
	private ProgressDialog mCheckUpgradeProgressDialog = null;
	
	/**
	 * Set by setButtonGroupStruct before any button is added, since addOneButton and
	 * addPaddingButtons both compare mCurColIndex against it.
	 */
	private int mColNumInRow = 0; // column number in a row
	private int mCurColIndex = 0;
	/**
	 * Written only by the parse thread, and read on the UI thread only after
	 * MSG_PARSE_CFG_COMPLETED arrives.
	 */
	private List<IconBtnItem> mBtnLists = new LinkedList<IconBtnItem>();
	
	private ButtonOnClickListener mBtnListener = new ButtonOnClickListener();
	/**
	 * Set by the first back press and cleared by any other key or by a touch, so only two back
	 * presses in a row exit.
	 */
	private boolean mBackPressed = false;
	/**
	 * Set by onExamReposBtnClicked just before showDialog; onCreateDialog and the item listener
	 * read it, so it must be set whenever DIALOG_ID_REPOS is built.
	 */
	private ExamReposCategory mCurReposCategory = null; 
	private View m_adView = null;
	
     /**
      * Button type codes stored in IconBtnTag.mType and dispatched by ButtonOnClickListener;
      * TYPE_INVALID marks invisible padding buttons, which fall to the default case.
      */
     private static final int TYPE_INVALID                  = -1;
     private static final int TYPE_UPGRADE_NOW              = 0;
     private static final int TYPE_CHECK_AVAILABLE_APPS     = 1;
     private static final int TYPE_UNCOMPLETED_EXAM         = 2;
     private static final int TYPE_HELP                     = 3;
     private static final int TYPE_ABOUT                    = 4;
     private static final int TYPE_EXAM_SIMULATION          = 5;
     private static final int TYPE_EXAM_REPOSITORY          = 6;
    private static final int TYPE_SHOW_APPWALL = 7;
	
	@Override
	public Dialog onCreateDialog(int id) {
		// Stays null for any id other than DIALOG_ID_REPOS.
		Dialog dialog = null;
		
		switch (id) {
		case DIALOG_ID_REPOS:
			// The item names and paid suffixes are read once when the dialog is built. Every path
			// removes the dialog instead of dismissing it, so the next showDialog rebuilds it with
			// current suffixes.
			final ListAdapter adapter = new ArrayAdapter<String>(
					this, android.R.layout.simple_spinner_dropdown_item, 
					createExamItemsArray()
					);
			dialog = new AlertDialog.Builder(this)
            .setAdapter(adapter, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// which indexes the category's items in the same order that
					// createExamItemsArray listed them.
					ExamReposCategory.ExamItem item = mCurReposCategory.getItem(which);
		             // Check if the lib was paid.
                         if (PolicyUtil.getPaidFlag(item.getLibId()) == false) {
                             // Not enough points: the toast has already been shown, and the dialog
                             // is removed without launching anything.
                             if (checkAndConsumePoints() < 0) {
                                 removeDialog(DIALOG_ID_REPOS);
                                 return;
                             }
                             PolicyUtil.setPaidFlag(item.getLibId());
                         }
				     
					Intent intent = new Intent(MainActivity.this, ExamActivity.class);
					
					intent.putExtra(ExamActivity.EXTRA_TEST_TYPE, ExamActivity.TEST_TYPE_REPOSITORY);
					intent.putExtra(ExamActivity.EXTRA_TEST_CATEGORY_ID, mCurReposCategory.getId());

                         // Category id 1 opens in exercise mode; every other repository category
                         // opens in study mode.
                         if (mCurReposCategory.getId() == 1) {
                                intent.putExtra(ExamActivity.EXTRA_TEST_MODE, ExamActivity.TEST_MODE_EXERCISE);
                           } else {
                                intent.putExtra(ExamActivity.EXTRA_TEST_MODE, ExamActivity.TEST_MODE_STUDY);
                            }
					intent.putExtra(ExamActivity.EXTRA_TEST_ITEM_ID, item.getId());
					
					startActivity(intent);
					removeDialog(DIALOG_ID_REPOS);
				}
            }
            )
            .setCancelable(true)
            .setOnCancelListener(new DialogInterface.OnCancelListener() {

				public void onCancel(DialogInterface dialog) {
					removeDialog(DIALOG_ID_REPOS);
				}
            	
            }).create();
			break;
		}
		return dialog;
	}
	
	
	/**
	 * Returns an empty array when the category has no items or no iterator. The array is sized by
	 * getItemsCount, so the iterator must not yield more items than that.
	 */
	private String[] createExamItemsArray() {
		int i=0;
		String[] examItems = new String[0];
	    Iterator<ExamReposCategory.ExamItem> it = mCurReposCategory.getExamItemIterator();
	    
	    if (mCurReposCategory.getItemsCount() > 0 && it != null) {
	    	examItems = new String[mCurReposCategory.getItemsCount()];
		    while(it.hasNext()) {
		    	ExamReposCategory.ExamItem item = it.next();
		    	// Each entry is the item name followed by the paid marker from getSuffix, or by
		    	// nothing.
		    	examItems[i++] = item.getName() + getSuffix(item.getLibId());
		    }
	    }
	    
	    return examItems;
	}
	
	/**
	 * Returns the localized paid marker for a library whose paid flag is set, and an empty string
	 * otherwise.
	 */
	private String getSuffix(int libid){
	    // Add suffix for lib.
	    String suffix = "";
	    if (PolicyUtil.getPaidFlag(libid)) {
	        suffix = getResources().getString(R.string.paid);
	    }
	    return suffix;
	}
	
	
	private void openExamScreen(int type, int mode, String libFile) {
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A first back press consumes the event (returns true) and only shows a toast. For
		// example, back then back exits, but back, touch, back shows the toast twice.
		boolean result = true;
		
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			if (!mBackPressed) {
				mBackPressed = true;
				Toast.makeText(this, R.string.press_back_again_to_exit, Toast.LENGTH_SHORT).show();
			} else {
				// The second back press finishes the activity and still passes the event to super.
				finish();
				result = super.onKeyDown(keyCode, event);
			}
		} else {
			// Clear the back pressed flag, if any other key was triggered
			mBackPressed = false;
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Clear the back-pressed flag if we received the touch event.
		mBackPressed = false;
		
		// Just pass it to super
		return super.onTouchEvent(event);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// initViews must run before parseConfigureFile, because the completion handler writes to
		// mTitleView and mBtnGroupLayout.
		setContentView(R.layout.main);
		
		//Init AdMgr first.
		AdMgr.getInstance();
		
		initViews();
		parseConfigureFile();
		if (AdMgr.supportBannerAd()) {
            m_adView = AdMgr.insertAdView(MainActivity.this, true);
            DebugUtil.debug("Create adView " + m_adView);
        }
		refreshPoint();
		return;
	}
	
	@Override
	public void onResume() {
		super.onResume();
        // Re-reads the point balance each time the screen returns to the front, so changes made
        // while another activity was shown appear.
        refreshPoint();		
	}
	
	@Override
	public void onDestroy() {
		// Both progress dialogs are dismissed before super.onDestroy, and the ad view is removed
		// before AdMgr.destroy is called.
		closeInitializingDialog();
		closeCheckUpgradeDialog();
		ConfigParserFactory.release();
		if (m_adView != null) {
            AdMgr.removeAdView(m_adView);
        }
		AdMgr.destroy();
		super.onDestroy();
	}
	
	@Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
		ConfigParserFactory.release();
    }
	
	private void initViews() {
		mBtnGroupLayout = (LinearLayout) findViewById(R.id.button_group_layout);
		mTitleView      = (TextView) findViewById(R.id.title);
	}
	
	private void parseConfigureFile() {
		mHandler = new MainHandler();
		mConfigParser = ConfigParserFactory.getConfigParser(MainActivity.this);

		// This non-cancelable dialog blocks the menu until appInitialized closes it on the UI
		// thread.
		showInitializingDialog();
		Thread thread = new Thread() {
			@Override
			public void run() {
				boolean result = false;
				
				setPriority(Thread.MIN_PRIORITY); 
				
				try {
					// result is true only when the parse succeeds and ExamManager.init returns 0.
					// An exception from opening or parsing leaves it false.
					result = mConfigParser.startParse(getAssets().open(CFG_FILE));
					if (result && ExamManager.getInstance().init(true) != 0) {
						result = false;
					}
				} catch (Exception e) {
					DebugUtil.error("Got exception when to parse configure file: error = " + e.toString());
				}
				
				if (!result) {
					DebugUtil.error("Failed to configure file");
				} else {
					Exam exam = mConfigParser.getExam();
					
					// Each category's icon is opened from the assets by its path. A category whose
					// icon fails to open or decode is skipped and gets no button.
					Iterator<ExamSimulationCategory> itSimu = exam.getSimulationExamList().iterator();
					while (itSimu != null && itSimu.hasNext()) {
						ExamSimulationCategory item = itSimu.next();
						try {
							InputStream icon = MainActivity.this.getAssets().open(item.getIcon());
							IconBtnItem btnItem = new IconBtnItem(
									TYPE_EXAM_SIMULATION, 
									item.getName(), 
									Drawable.createFromStream(icon, null), 
									item
									);
							icon.close();
							mBtnLists.add(btnItem);
						} catch (Exception e) {
							// ignore the exception
						}
					}
					
					Iterator<ExamReposCategory> itRepos = exam.getExamReposCategoryList().iterator();
					while (itRepos != null && itRepos.hasNext()) {
						ExamReposCategory item = itRepos.next();
						try {
							InputStream icon = MainActivity.this.getAssets().open(item.getIcon());
							IconBtnItem btnItem = new IconBtnItem(
									TYPE_EXAM_REPOSITORY, 
									item.getName(), 
									Drawable.createFromStream(icon, null), 
									item
									);
							icon.close();
							mBtnLists.add(btnItem);
						} catch (Exception e) {
							// ignore the exception
						}
					}
				}
				// The built-in buttons are appended even when parsing failed, so the menu always
				// has at least five entries, or six with the app wall.
				mBtnLists.add(new IconBtnItem(TYPE_UNCOMPLETED_EXAM, R.string.resume_last_exam, R.drawable.icon_last_exam, null));
				mBtnLists.add(new IconBtnItem(TYPE_UPGRADE_NOW, R.string.upgrade, R.drawable.icon_upgrade, null));
				mBtnLists.add(new IconBtnItem(TYPE_CHECK_AVAILABLE_APPS, R.string.check_available_apps, R.drawable.icon_other_apps, null));
				if (AdMgr.supportAppWall()) {
				    mBtnLists.add(new IconBtnItem(TYPE_SHOW_APPWALL, R.string.appwall, R.drawable.awardpoint, null));
				}
				mBtnLists.add(new IconBtnItem(TYPE_HELP, R.string.help, R.drawable.icon_help, null));
				mBtnLists.add(new IconBtnItem(TYPE_ABOUT, R.string.about, R.drawable.icon_about, null));
				
				// On failure the parser reference is dropped, but the menu is still built from the
				// built-in entries.
				if (!result) {
					mConfigParser = null;
				}
				// Sending the message after every add hands a complete mBtnLists over to the UI
				// thread.
				mHandler.sendEmptyMessage(MSG_PARSE_CFG_COMPLETED);	
	       }
		};
		thread.start();
	}
	
	/**
	 * Runs on the UI thread through MainHandler once the parse thread is done.
	 */
	private void appInitialized() {
		closeInitializingDialog();
		mTitleView.setText(R.string.app_name_full);
		
		// add buttons into main screen
		addBtnItems();
	}
	
	/**
	 * Always goes to the market page; tryUpgradeFromOurServer is the catalog-based path.
	 */
	private void checkUpgrade(boolean showResultNotify) {
		tryUpgradeFromGoogleMarket(showResultNotify);
	}
	
	/**
	 * Reads the catalog URI from the configuration's app section and runs the check at low
	 * priority off the UI thread.
	 */
	private void tryUpgradeFromOurServer(boolean showResultNotify) {
		CheckUpgradeThread thread = new CheckUpgradeThread(this, 
				ConfigParserFactory.getConfigParser(this).getApp().getCatalogFileUri(),
				showResultNotify);
		thread.setPriority(Thread.MIN_PRIORITY);
		thread.start();
	}
	
	private void tryUpgradeFromGoogleMarket(boolean showResultNotify) {
		DebugUtil.debug("package name " + getPackageName());
		// The market URI is built from the package name. If no activity can handle it, the
		// exception is caught and a failure toast is shown through the application context.
		String url = "market://details?id=" + getPackageName();
		try {
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setData(Uri.parse(url));
			startActivity(i);
		} catch(Exception e) {
			e.printStackTrace();
			
			Context context = ApplicationEx.getAppContext();
			String msg = context.getString(R.string.prompt_check_update_fail);
			Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
		}
	}
	
	private void showInitializingDialog() {
		mInitializingProgressDialog = new ProgressDialog(this);
		mInitializingProgressDialog.setTitle(R.string.app_name_full);
		mInitializingProgressDialog.setMessage(this.getString(R.string.prompt_app_initializing));
		mInitializingProgressDialog.setCancelable(false);
		mInitializingProgressDialog.show();
	}
	
	private void closeInitializingDialog() {
		if (mInitializingProgressDialog != null) {
			mInitializingProgressDialog.dismiss();
			mInitializingProgressDialog = null;
		}
	}
	
	/**
	 * Cancelable, unlike the initializing dialog; CheckUpgradeThread closes it on the UI thread
	 * when it finishes.
	 */
	private void showCheckUpgradeDialog() {
		mCheckUpgradeProgressDialog = new ProgressDialog(this);
		mCheckUpgradeProgressDialog.setTitle(R.string.app_name_full);
		mCheckUpgradeProgressDialog.setMessage(this.getString(R.string.prompt_checking_upgrade_package));
		mCheckUpgradeProgressDialog.setCancelable(true);
		mCheckUpgradeProgressDialog.show();
	}
	
	private void closeCheckUpgradeDialog() {
		if (mCheckUpgradeProgressDialog != null) {
			mCheckUpgradeProgressDialog.dismiss();
			mCheckUpgradeProgressDialog = null;
		}
	}
	
	/**
	 * The order matters: the column count must be set before any button is added, and padding can
	 * only be computed after the real buttons are in place.
	 */
	private void addBtnItems() {
		// step 1
		setButtonGroupStruct();
		
		// step 2, add buttons from configure file
		addAllButtons();
		
		// step 3, add vacant buttons
		addPaddingButtons();
	}
	
	/**
	 * For example, 1 to 3 buttons fit in a single row, 4 buttons form a 2x2 grid, and 7 buttons
	 * give three rows of 3 columns.
	 */
	private void setButtonGroupStruct() {
		int btnSize = mBtnLists.size();
		
		if (btnSize <= 3) {
			mColNumInRow = btnSize;
		} else if (btnSize == 4) {
			mColNumInRow = 2;
		} else {
			mColNumInRow = 3;
		}
	}
	
	private void addAllButtons() {
		Iterator<IconBtnItem> it = mBtnLists.iterator();
		
		while(it != null && it.hasNext()) {
			IconBtnItem item = it.next();
			addOneButton(item, true);
		}
	}
	
	/**
	 * Fills the last row up to mColNumInRow with invisible buttons so that every row is split the
	 * same way. For example, 5 buttons in 3 columns leave mCurColIndex at 2, so one padding button
	 * is added; a full row leaves it at mColNumInRow, so none are added.
	 */
	private void addPaddingButtons() {
		IconBtnItem item = new IconBtnItem(TYPE_INVALID, null, null, null);
		
		while (mCurColIndex < mColNumInRow) {
			addOneButton(item, false);
		}
	}
	
	private void addOneButton(IconBtnItem item, boolean visible) {
		// A new row is started before the first button and whenever the current row already holds
		// mColNumInRow buttons; it resets the column index.
		if (mBtnRowLayout == null || mCurColIndex >= mColNumInRow) {
			// need to add a new row at the end of the group
			mCurColIndex = 0;
			mBtnRowLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.main_button_row_layout, null);
			mBtnGroupLayout.addView(mBtnRowLayout);
		}
		
		Button btn = (Button) getLayoutInflater().inflate(R.layout.main_button, null);
		
		// The tag is the only thing ButtonOnClickListener uses to find the button type and its
		// category.
		btn.setTag(item.mTag);
		
		// A name loaded from the configuration takes precedence over a resource id. Padding
		// buttons have neither, so they show no text.
		if (item.mName != null) {
			btn.setText(item.mName);
		}
		else if (item.mNameResId != 0){
			btn.setText(this.getString(item.mNameResId));
		}
		
		if (item.mDrawable != null) {
			// The icon is drawn above the text, either from a decoded asset drawable or from a
			// resource id.
			btn.setCompoundDrawablesWithIntrinsicBounds(null, item.mDrawable, null, null);
		} else if (item.mDrawableResId != 0) {
			btn.setCompoundDrawablesWithIntrinsicBounds(0, item.mDrawableResId, 0, 0);
		}
		
		btn.setOnClickListener(this.mBtnListener);
		
		if (visible) {
			btn.setVisibility(View.VISIBLE);
		} else {
			btn.setVisibility(View.INVISIBLE);
		}
		
		// A width of 0 with weight 1 splits the row equally. INVISIBLE padding buttons still take
		// their share, which keeps the real buttons the same width in every row.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				0, 
				LinearLayout.LayoutParams.WRAP_CONTENT, 
				1.0f
			);
		params.gravity = Gravity.CENTER;
		btn.setLayoutParams(params);
		
		mBtnRowLayout.addView(btn);
		mCurColIndex++;
	}
	
	private class MainHandler extends Handler {
		
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_PARSE_CFG_COMPLETED:
				appInitialized();
				// Dropped after the single expected message has been handled.
				mHandler = null;
				break;
			
			default:
				super.handleMessage(msg);
				break;
			}
		}
	}
	
	/**
	 * Type and payload read back by ButtonOnClickListener. mData holds the config category, or
	 * null for built-in buttons.
	 */
	private static class IconBtnTag {
		int mType       = TYPE_INVALID;
		Object mData    = null;
      IconBtnTag(int type, Object data) {
		  mType = type;
		  mData = data;
	  }
	}
	
	/**
	 * Uses resource ids for the built-in entries, or a loaded name and drawable for configuration
	 * categories; addOneButton uses whichever fields are set.
	 */
	private static class IconBtnItem {
		int mNameResId      = 0;
		String mName        = null;
		int mDrawableResId  = 0;
		Drawable mDrawable  = null;
		IconBtnTag mTag     = null;
		
		public IconBtnItem(int type, int nameResId, int drawableResId, Object data) {
			mNameResId     = nameResId;
			mDrawableResId = drawableResId;
			mTag = new IconBtnTag(type, data);
		}
		
		public IconBtnItem(int type, String name, Drawable drawable, Object data) {
			mName     = name;
			mDrawable = drawable;
			mTag      = new IconBtnTag(type, data);
		}
	}
	
	// button listeners
	private class ButtonOnClickListener implements View.OnClickListener {
		public void onClick(View v) {
			// Every button gets an IconBtnTag in addOneButton, so this cast holds. The casts below
			// match the data passed for each type in parseConfigureFile.
			IconBtnTag tag = (IconBtnTag) v.getTag();
			
			switch (tag.mType) {
			case TYPE_UPGRADE_NOW:
				onUpgradeBtnClicked();
				break;
				
			case TYPE_CHECK_AVAILABLE_APPS:
				checkAvailableApps();
				break;
				
			case TYPE_UNCOMPLETED_EXAM:
				resumeLastUncompletedExam();
				break;
				
			case TYPE_HELP:
				onHelpBtnClicked();
				break;
				
			case TYPE_ABOUT:
				onAboutClicked();
				break;
				
			case TYPE_EXAM_SIMULATION:
				onSimulationBtnClicked((ExamSimulationCategory)tag.mData);
				break;
				
			case TYPE_EXAM_REPOSITORY:
				onExamReposBtnClicked((ExamReposCategory)tag.mData);
				break;
				
			case TYPE_SHOW_APPWALL:
			    AdMgr.showAppWall(MainActivity.this);
			    break;
			    
			default:
				break;
			}
		}
		
		private void resumeLastUncompletedExam() {
			// Opens the exam history only when an uncompleted exam exists; otherwise it shows a
			// toast and starts nothing.
			if (ExamAction.hasExamNotCompleted()) {
				Intent intent = new Intent(MainActivity.this, ExamActivity.class);
				
				intent.putExtra(ExamActivity.EXTRA_TEST_TYPE, ExamActivity.TEST_TYPE_EXAM_HISTORY);
				MainActivity.this.startActivity(intent);
			} else {
				Toast.makeText(MainActivity.this,
						R.string.prompt_no_uncompleted_exam,
						Toast.LENGTH_SHORT
						).show();
			}
		}
		
		private void onUpgradeBtnClicked() {
			checkUpgrade(true);
		}
		
		private void checkAvailableApps() {
			String url = "market://search?q=pub:\"Example%20Publisher\"";
			// Opens a market search. If no activity can handle the URI, the exception is caught
			// and a failure toast is shown.
			try {
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(url));
				MainActivity.this.startActivity(i);
			} catch(Exception e) {
				e.printStackTrace();
				
				Context context = ApplicationEx.getAppContext();
				String msg = context.getString(R.string.prompt_check_all_products_fail);
				Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
			} 
		}
		
		private void onHelpBtnClicked() {
			Intent i = new Intent(MainActivity.this, HelpActivity.class);
			i.putExtra(HelpActivity.EXTRA_TITLE, MainActivity.this.getString(R.string.app_name_full));
			MainActivity.this.startActivity(i);
		}
		
		private void onAboutClicked() {
			Intent i = new Intent(MainActivity.this, AboutActivity.class);
			i.putExtra(AboutActivity.EXTRA_TITLE, MainActivity.this.getString(R.string.app_name_full));
			MainActivity.this.startActivity(i);
		}
		
		private void onSimulationBtnClicked(ExamSimulationCategory item) {
		    // Unlike repository libraries, a simulation keeps no paid flag, so points are checked
		    // and spent on every start.
		    if (checkAndConsumePoints() < 0) {
		        return;
		    }
			Intent intent = new Intent(MainActivity.this, ExamActivity.class);
			
			intent.putExtra(ExamActivity.EXTRA_TEST_TYPE, ExamActivity.TEST_TYPE_SIMULATION_NEW);
			intent.putExtra(ExamActivity.EXTRA_TEST_MODE, ExamActivity.TEST_MODE_EXAM);
			intent.putExtra(ExamActivity.EXTRA_TEST_CATEGORY_ID, item.getId());
			
			MainActivity.this.startActivity(intent);
		}
		
		private void onExamReposBtnClicked(ExamReposCategory item) {
			// The category must be stored before showDialog, because onCreateDialog builds its
			// list from mCurReposCategory.
			mCurReposCategory = item;
			MainActivity.this.showDialog(DIALOG_ID_REPOS);
		}
	}
	
	private class CheckUpgradeThread extends Thread {
		private static final String FILE_CATALOG = "catalog.xml";
		
		private Context mContext        = null;
		private String  mCatalogUri     = null;
		private boolean mShowResultNotify = false;
		
		public CheckUpgradeThread(Context context, String catalogUri, boolean showResultNotify) {
			// Uses the application context for the file, preference and package calls. Activities
			// started through it need FLAG_ACTIVITY_NEW_TASK, as set for the online install.
			mContext = context.getApplicationContext();
			mCatalogUri = catalogUri;
			mShowResultNotify = showResultNotify;
		}
		
		@Override
		public void run() {
			boolean result = false;
			InputStream in = null;
			
			try {
				// With a null catalog URI nothing is downloaded and result stays false.
				if (mCatalogUri != null) {
					// try to remove the old catalog file
					FileUtil.tryRemovePrivateFile(mContext, FILE_CATALOG);
					
					// start to download catalog file
					CatalogFileDownloader downloader = new CatalogFileDownloader();
					
					result = downloader.download(mContext, mCatalogUri, FILE_CATALOG, 0, null);
					
					if (result) {
						in = mContext.openFileInput(FILE_CATALOG);
						CatalogParser parser = new CatalogParser();
						
						// Parses the entry for this package; an upgrade is considered only when
						// the parse succeeds and an apk URI is present.
						result = parser.parse(in, mContext.getPackageName());
						if (result && parser.getApkUri() != null) {
							int verCode = mContext.getPackageManager().getPackageInfo(
									mContext.getPackageName(), 0).versionCode;
							
							DebugUtil.debug("catalog: pkg=%s, verCode=%d, apkUri=%s",
									mContext.getPackageName(), parser.getVerCode(),
									parser.getApkUri());
							
							// From here on the check counts as successful, even when the catalog's
							// version is lower than the installed one and nothing happens.
							result = true; // default value
							// If the catalog version equals the installed version, a toast says
							// there is no upgrade; if it is higher, an upgrade starts; if it is
							// lower, nothing is done.
							if (parser.getVerCode() == verCode) {
								if (mShowResultNotify) {
									MainActivity.this.runOnUiThread(new Runnable() {
										public void run() {
											Toast.makeText(
													mContext, // not required to get the activity!
													R.string.prompt_no_upgrade_package,
													Toast.LENGTH_SHORT
											).show();
										}
									});
								}
							} else if (parser.getVerCode() > verCode) {
								SharedPreferences prefs = MainActivity.this.getSharedPreferences(MAIN_PREF_FILE, 
										     Context.MODE_PRIVATE);
								// For example, with version 5 installed and version 7 in the
								// catalog: if the last recorded download is 7 and the apk file
								// still exists, the offline install starts; if the last recorded
								// download is 6, old apks are removed, 7 is recorded and the
								// online download starts.
								int lastUpgradeVerCode = prefs.getInt(MAIN_PREF_KEY_LAST_DOWNLOAD_VER_CODE, 0);
								
								if (parser.getVerCode() <= lastUpgradeVerCode && UpgradeActivity.newApkFileExist(mContext)) { 
									// try to ask user to re-install, instead of re-download
									if (UpgradeActivity.newApkFileExist(mContext)) {
										Intent intent = new Intent(mContext, UpgradeActivity.class);
										// Started from the activity itself, so no new-task flag is
										// set here.
										intent.putExtra(UpgradeActivity.EXTRA_COMMAND, UpgradeActivity.CMD_INSTALL_OFFLINE);
										
										MainActivity.this.startActivity(intent);
									}
								} else {
									// start the upgrade screen to download the new apk
									
									// try to remove the older apks
									UpgradeActivity.removeApkFiles(mContext);
									
									// record the downloading ver code
									mContext.getSharedPreferences(MAIN_PREF_FILE, Context.MODE_PRIVATE).edit().putInt(
											MAIN_PREF_KEY_LAST_DOWNLOAD_VER_CODE, 
											parser.getVerCode()
											).commit();
									
									Intent intent = new Intent(mContext, UpgradeActivity.class);
									intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									
									intent.putExtra(UpgradeActivity.EXTRA_APK_URI, parser.getApkUri());
									intent.putExtra(UpgradeActivity.EXTRA_COMMAND, UpgradeActivity.CMD_INSTALL_ONLINE);
									mContext.startActivity(intent);
								}
							}
						}
					}
				}
			} catch (Exception e) {
				DebugUtil.error("Got exception when to download & parse catalog file: %s", e.toString());
			} finally {
				// The downloaded catalog is deleted whether the check succeeded or failed.
				FileUtil.tryRemovePrivateFile(mContext, FILE_CATALOG);
				try {
					if (in != null) in.close();
				} catch (Exception e) {
				}
				
				// Dialogs may only be touched on the UI thread, so the close is posted there.
				if (mCheckUpgradeProgressDialog != null) {
					MainActivity.this.runOnUiThread(new Runnable() {
						public void run() {
							closeCheckUpgradeDialog();
						}
					});
				}
				
				// The failure toast appears only for a check the user asked to be told about, and
				// only when result is still false.
				if (mShowResultNotify && !result) {
					MainActivity.this.runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(
									MainActivity.this, 
									R.string.prompt_check_upgrade_package_failed, 
									Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
		}
	}

	/**
	 * Returns 0 when the action may go ahead, whether points were spent or the app wall is
	 * unsupported, and -1 when the balance is too low. A balance exactly equal to
	 * POINT_SPEND_AMOUNT is enough and drops to zero; a balance of zero is always refused.
	 */
	private int checkAndConsumePoints() {
	    int ret = 0;
	    if (AdMgr.supportAppWall()) {
	        int curPoints = AdMgr.getPoint(this);
	        //If there are enough points left, then spend 10 points.
	        if ((curPoints > 0) && (curPoints >= PolicyUtil.POINT_SPEND_AMOUNT)) {
	            AdMgr.spendPoints(this, PolicyUtil.POINT_SPEND_AMOUNT);
	            // Updates the shown balance right after spending, instead of waiting for the next
	            // onResume.
	            refreshPoint();
	            Toast.makeText(this, 
	                          getResources().getString(R.string.spent_point, PolicyUtil.POINT_SPEND_AMOUNT),
	                          Toast.LENGTH_LONG)
	                 .show();
	        } else {
	            Toast.makeText(this, 
	                    getResources().getString(R.string.current_point_Insufficient),
	                    Toast.LENGTH_LONG)
	                    .show();
	            ret = -1;
	        }
	    }
	    return ret;
	}
	
	private void refreshPoint() {
	    // The point view is updated only when the app wall is supported, and it is looked up on
	    // every call.
	    if (AdMgr.supportAppWall()) {
	        TextView tv = (TextView) findViewById(R.id.textview_point);
	        tv.setText(getResources().getString(R.string.current_point, AdMgr.getPoint(this)));
	    }
	}
}
