/*
 * Holds the in-memory model of the app configuration and the parse-once lifecycle around it. A
 * caller hands an InputStream to startParse, which runs the subclass's onParse until one attempt
 * succeeds. onParse fills the protected mApp and mExam fields by writing straight into the
 * protected lists and fields of the nested types. Exam groups score rates, simulation categories
 * with their pickup standards, and repository categories with their exam items; each ExamItem
 * keeps a back reference to its owning category. Localized names are resolved from resource ids
 * through ApplicationEx's application context when each object is built, so that context must
 * exist first.
 */
package com.obrirex.gotest100.data.config;

import android.content.Context;

import com.obrirex.gotest100.R;
import com.obrirex.gotest100.exam.manager.ExamManager;
import com.obrirex.gotest100.ui.ApplicationEx;
import com.obrirex.gotest100.utils.DebugUtil;

import java.io.InputStream;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public abstract class AbsConfigParser {
	/**
	 * One score band with a localized name; start and end are stored as read from config, and no
	 * order between them is checked.
	 */
	public static class ScoreRate {
		String mName = null;
		int mStart = -1;
		int mEnd = -1;
		/**
		 * The name string is resolved once here, so a later locale change does not update an
		 * existing instance.
		 */
		ScoreRate(int name, int start, int end) {
			mName = ApplicationEx.getAppContext().getResources().getString(
					getNameResId(name));
			mStart = start;
			mEnd = end;
		}
		public String getName() {
			return mName;
		}
		public int getStartRange() {
			return mStart;
		}
		public int getEndRange() {
			return mEnd;
		}
		/**
		 * Maps config ids 1 to 6 onto rate_name_1 to rate_name_6; any other id, for example 0 or
		 * 9, keeps the initial rate_name_6.
		 */
		private int getNameResId(int id) {
			int resId = R.string.rate_name_6;
			switch (id) {
			case 1:
				resId = R.string.rate_name_1;
				break;
			case 2:
				resId = R.string.rate_name_2;
				break;
			case 3:
				resId = R.string.rate_name_3;
				break;
			case 4:
				resId = R.string.rate_name_4;
				break;
			case 5:
				resId = R.string.rate_name_5;
				break;
			case 6:
				resId = R.string.rate_name_6;
				break;

			default:
				break;
			}
			return resId;
		}
	}

	public static class ExamSimulationCategory {

		public static class PickupStandardItem {
			int mType = -1;
			int mCount = -1;

			PickupStandardItem(int type, int count) {
				mType = type;
				mCount = count;
			}

			public int getType() {
				return mType;
			}

			public int getCount() {
				return mCount;
			}
		}

		/**
		 * Every simulation category gets this same localized name; the id, icon and time limit
		 * from config do not affect it.
		 */
		private String mName = ApplicationEx.getAppContext().getResources()
				.getString(R.string.exam_simulator_name);
		private int mId = -1;
		private String mIcon = null;
		private int mTimeLimit = -1;

		/**
		 * Filled after construction by the parser, which appends to the most recently added
		 * category; the getter hands out this live list.
		 */
		protected List<PickupStandardItem> mPickupStandardList = new LinkedList<PickupStandardItem>();

		public ExamSimulationCategory(int id, String icon, int timeLimit) {
			mId = id;
			mIcon = icon;
			mTimeLimit = timeLimit;
		}

		public String getName() {
			return mName;
		}

		public int getId() {
			return mId;
		}

		public String getIcon() {
			return mIcon;
		}

		public int getTimeLimit() {
			return mTimeLimit;
		}

		public List<PickupStandardItem> getPickupStandardList() {
			return mPickupStandardList;
		}
	}

	public static class ExamReposCategory {
		protected List<ExamItem> mExamItemList = new LinkedList<ExamItem>();
		protected String mName = null;
		protected int mId = -1;
		protected String mIcon = null;

		/**
		 * 考试项目对象.<br>
		 * 
		 */
		public static class ExamItem {

			private String mName = null;
			private int mId = -1;
			private int mLibId = -1;
			private ExamReposCategory mRepos = null;

			/**
			 * mName stays null here and is filled lazily by getName.
			 */
			public ExamItem(int id, int libId, ExamReposCategory repos) {
				mId = id;
				mLibId = libId;
				mRepos = repos;
			}

			/**
			 * Looks up the name of test library mLibId through ExamManager on the first call and
			 * caches it; if the lookup throws, it returns an empty string and leaves mName null,
			 * so the next call tries again.
			 */
			public String getName() {
				if (null == mName) {
					try {
						mName = ExamManager.getInstance()
								.getTestLib(mLibId).m_name;
					} catch (Exception e) {
						e.printStackTrace();
						return "";
					}
				}
				return mName;
			}

			public int getId() {
				return mId;
			}

			public int getLibId() {
				return mLibId;
			}

			public ExamReposCategory getRepos() {
				return mRepos;
			}
		}

		public ExamReposCategory(int name, int id, String icon) {
			mName = ApplicationEx.getAppContext().getResources()
					.getString(getNameResId(name));
			mId = id;
			mIcon = icon;
		}

		public void addExamItem(ExamItem item) {
			mExamItemList.add(item);
		}

		public String getName() {
			return mName;
		}

		public int getId() {
			return mId;
		}

		public String getIcon() {
			return mIcon;
		}

		public Iterator<ExamItem> getExamItemIterator() {
			return mExamItemList.iterator();
		}

		public int getItemsCount() {
			return mExamItemList.size();
		}

		/**
		 * An index outside 0 to size-1 yields null instead of an exception; on this LinkedList
		 * each get walks the list from an end.
		 */
		public ExamItem getItem(int location) {
			if (location >= 0 && location < mExamItemList.size()) {
				return mExamItemList.get(location);
			}

			return null;
		}
		
		/**
		 * Linear scan that returns the first item with a matching id, so later items sharing that
		 * id are never returned here; null when none match.
		 */
		public ExamItem findItem(int id) {
			Iterator<ExamItem> iterator = mExamItemList.iterator();
			while (null != iterator && iterator.hasNext()) {
				ExamItem item = iterator.next();
				if (item.getId() == id) {
					return item;
				}
			}
			return null;
		}

		public void dump() {
			DebugUtil.debug("Category, name=" + mName + " icon=" + mIcon);
			DebugUtil.debug("    ");
			Iterator<ExamItem> iterator = getExamItemIterator();
			while (null != iterator && iterator.hasNext()) {
				ExamItem item = iterator.next();
				DebugUtil.debug("       name=" + item.mName + " file="
						+ item.mLibId);
			}
		}

		private int getNameResId(int id) {
			int resId = R.string.rate_name_1;
			switch (id) {
			case 1:
				resId = R.string.category_name_1;
				break;
			case 2:
				resId = R.string.category_name_2;
				break;

			default:
				break;
			}
			return resId;
		}
	}

	public static class Exam {
		protected List<ScoreRate> mScoreRateList = new LinkedList<ScoreRate>();

		protected List<ExamSimulationCategory> mExamSimulationCategoryList = new LinkedList<ExamSimulationCategory>();

		protected List<ExamReposCategory> mExamReposCategoryList = new LinkedList<ExamReposCategory>();

		public List<ScoreRate> getScoreRateList() {
			return mScoreRateList;
		}

		public List<ExamSimulationCategory> getSimulationExamList() {
			return mExamSimulationCategoryList;
		}

		public List<ExamReposCategory> getExamReposCategoryList() {
			return mExamReposCategoryList;
		}
		
		/**
		 * Same first-match linear search as findItem, run over the simulation categories.
		 */
		public ExamSimulationCategory findExamSimuCategory(int id) {
			Iterator<ExamSimulationCategory> iterator = mExamSimulationCategoryList.iterator();
			while (null != iterator && iterator.hasNext()) {
				ExamSimulationCategory category = iterator.next();
				if (category.getId() == id) {
					return category;
				}
			}
			return null;
		}
		
		public ExamReposCategory findExamReposCategory(int id) {
			Iterator<ExamReposCategory> iterator = mExamReposCategoryList.iterator();
			while (null != iterator && iterator.hasNext()) {
				ExamReposCategory category = iterator.next();
				if (category.getId() == id) {
					return category;
				}
			}
			return null;
		}
	}

	public static class App {
		protected String mHelpUrl;
		protected String mCatalogFileUri;

		public String getHelpUrl() {
			return mHelpUrl;
		}

		public String getCatalogFileUri() {
			return mCatalogFileUri;
		}
	}

	/**
	 * Set only by a successful onParse; once true, later startParse calls return true without
	 * parsing again.
	 */
	private boolean mParsed = false;

	protected InputStream mConfigInputStream = null;
	protected Context mContext = null;
	protected App mApp = new App();
	protected Exam mExam = new Exam();

	/**
	 * A null context leaves mContext null, which makes every startParse call return false.
	 */
	public AbsConfigParser(Context context) {
		if (null != context)
			mContext = context.getApplicationContext();
	}

	/**
	 * The stream is stored before the checks because onParse reads it through mConfigInputStream.
	 * A failed parse leaves mParsed false, so a later call can try again with a new stream.
	 */
	public boolean startParse(InputStream in) {
		mConfigInputStream = in;
		if (null == mContext || null == mConfigInputStream) {
			return false;
		}

		boolean parsed = false;
		if (!mParsed) {
			parsed = onParse();
			mParsed = parsed;
		} else {
			parsed = mParsed;
		}

		return parsed;
	}

	public App getApp() {
		return mApp;
	}

	public Exam getExam() {
		return mExam;
	}

	/**
	 * Subclasses read mConfigInputStream, populate mApp and mExam, and return true only when the
	 * whole configuration was accepted.
	 */
	protected abstract boolean onParse();
}
