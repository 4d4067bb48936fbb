/*
 * Holds one question bank's id, name, description and questions, finds questions by id, and builds
 * asset paths for its pictures from the bank id.
 */
package com.obrirex.gotest100.data.exam;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.obrirex.gotest100.ui.ApplicationEx;
import com.obrirex.gotest100.utils.DebugUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class TestLibrary {
	public int m_id;
	public String m_name;
	public String m_description;
	public ArrayList<Question> m_questionList = new ArrayList<Question>();
	
	public final static String LIB_BASE_PATH = "repos";
	
	/**
	 * Tries the list position equal to the id first, which matches when questions are stored in id
	 * order from zero; an out-of-range index throws, is printed, and falls through to a linear
	 * scan. Returns null if no question has that id.
	 */
	public Question getQuestion (int questionId) {
		Question q;
		try {
			q = m_questionList.get(questionId);
			if (q.m_id == questionId) {
				return q;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		q = null;
		for (Question qd : m_questionList) {
			if (qd.m_id == questionId) {
				q = qd;
				break;
			}
		}
		return q;
	}
	
	/**
	 * The fast path returns m_id because it equals the matching position; otherwise the scan's
	 * position, or -1 if absent.
	 */
	public int getIndex (Question question) {
		int iRet;
		try {
			Question q = m_questionList.get(question.m_id);
			if (q.m_id == question.m_id) {
				return q.m_id;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		iRet = -1;
		for (Question qd : m_questionList) {
			if (qd.m_id == question.m_id) {
				iRet = m_questionList.indexOf(qd);
				break;
			}
		}
		return iRet;
	}
	
	/**
	 * Bank id 3 gives "repos/pic/3/", so picture "a.png" resolves to "repos/pic/3/a.png".
	 */
	private String getAssetsPicBasePath () {
		return LIB_BASE_PATH + "/pic/" + this.m_id + "/";
	}
	
	public String getAssetsPicturePath (String picName) {
		return getAssetsPicBasePath() + picName;
	}
	
	/**
	 * Returns null when the asset cannot be opened or BitmapFactory cannot decode it.
	 */
	public Bitmap getAssetsPicture (String picName) {
		Bitmap bm = null;
	    String path = getAssetsPicBasePath() + picName;
	    DebugUtil.debug(path);
		try {
			InputStream is = ApplicationEx.getAppContext().getAssets().open(path);
			bm = BitmapFactory.decodeStream(is);
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
			bm = null;
		}
		return bm;
	}
}
