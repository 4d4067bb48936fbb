/*
 * Keeps one exam session in memory (the chosen questions, a parallel list of answers and a current
 * position) and stores it in the private "test_and_result" SharedPreferences so an unfinished exam
 * can be resumed. save writes the questions as '|'-terminated unique ids and the answers as
 * '|'-terminated strings. restore parses both back, looking up each id through ExamManager, whose
 * libraries must already be loaded. finish and removeSavedExam drop the question entry, and that
 * entry is the only key hasExamNotCompleted checks.
 */
package com.obrirex.gotest100.exam.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.obrirex.gotest100.data.exam.Question;
import com.obrirex.gotest100.ui.ApplicationEx;
import com.obrirex.gotest100.utils.DebugUtil;

import java.util.ArrayList;

public class ExamAction {
    private static final String PREFS_NAME = "test_and_result";
    private static final String PREFS_ITEM_QUESTION = "questionlist";
    private static final String PREFS_ITEM_ANSWER = "answerlist";
    private static final String PREFS_ITEM_CURRENT = "currentindex";
    /**
     * Ends every serialized item, so a stored list always finishes with this character; the
     * parsers only read segments that are followed by it.
     */
    private static final char SEPARATOR = '|';
    
    private int m_count;
    public ArrayList<Question> m_questionList;
    public ArrayList<String> m_answerList;
    /**
     * Position in the exam, starting at 1; restore accepts a saved value only when it is above 0.
     */
    public int m_current;

    public ExamAction(ArrayList<Question> questionList)
    {
        m_current = 1;
        m_count = 0;

        m_questionList = questionList;

        if (questionList != null)
        {
            // One null slot per question lets answers be set by index; when questionList is null,
            // m_answerList stays null.
            m_answerList = new ArrayList<String>(questionList.size());
            for (int i = 0; i < questionList.size(); i++)
            {
                m_answerList.add(null);
            }
        }
    }

    /**
     * Caches the size on the first call that sees a non-empty list; an empty or null list keeps
     * returning 0 and is checked again on each call.
     */
    public int getQuestionCount()
    {
        if (m_count == 0 && m_questionList != null)
        {
            m_count = m_questionList.size();
        }

        return m_count;
    }
    
    /**
     * Each question contributes its unique id plus '|': questions with ids 4097 and 4098 give
     * "4097|4098|".
     */
    private String questionToSerialString(ArrayList<Question> questionList) {
        StringBuilder sb = new StringBuilder();
        
        for (Question q : questionList) {
            sb.append(q.m_uniqueId);
            sb.append(SEPARATOR);
        }
        
        DebugUtil.debug("Question serial to string: "+sb.toString());
        return sb.toString();
    }
    
    private ArrayList<Question> questionFromSerialString(String serial) {
        ArrayList<Question> qlist = new ArrayList<Question>();
        
        try {
            int start = 0, end;
            int length = serial.length();
            
            // Scans from separator to separator; any text after the last '|' is never read.
            while (start < length && (end = serial.indexOf(SEPARATOR, start)) >= 0) {
                
                // end equals start when two separators are adjacent, as in "4097||4098|"; that
                // empty segment is skipped.
                if (end <= start) {
                    DebugUtil.debug("format may be incorrect");
                    start = end + 1;
                    continue;
                }
                
                String subStr = serial.substring(start, end);
                start = end + 1;
                
                if (subStr != null && subStr.length() > 0) {
                    // A segment that is not a number throws NumberFormatException, which the catch
                    // below turns into a null result for the whole list; ids with no matching
                    // question are dropped, so the list can come back shorter than it was saved.
                    Question q = ExamManager.getInstance().getQuestion(Integer.parseInt(subStr));
                    if (q != null) {
                        qlist.add(q);
                    } else {
                        DebugUtil.debug("can't find question by id " + subStr);
                    }
                } else {
                    DebugUtil.debug("format may be incorrect");
                }
            }
            
        } catch (Exception e) {
            e.printStackTrace();
            qlist = null;
        }
        
        return qlist;
    }

    private String getAnswerSerialString(ArrayList<String> answerList) {
        StringBuilder sb = new StringBuilder();
        
        // StringBuilder appends a null answer as the text "null", which answerFromSerialString
        // turns back into null: ["A", null] gives "A|null|".
        for (String answer : answerList) {
            sb.append(answer);
            sb.append(SEPARATOR);
        }
        
        DebugUtil.debug("Answer serial to string: " + sb.toString());
        return sb.toString();
    }

    private ArrayList<String> answerFromSerialString(String serial) {
        ArrayList<String> alist = new ArrayList<String>();
        
        try {
            int start = 0, end;
            int length = serial.length();
            
            while (start < length && (end = serial.indexOf(SEPARATOR, start)) >= 0) {
                
                if (end <= start) {
                    DebugUtil.debug("format may be incorrect");
                    start = end + 1;
                    continue;
                }
                
                String subStr = serial.substring(start, end);
                start = end + 1;
                
                if (subStr != null && subStr.length() > 0) {
                    // Reverses the "null" text written for unanswered slots.
                    if (subStr.equals("null")) {
                        alist.add(null);
                    } else {
                        alist.add(subStr);
                    }
                } else {
                    DebugUtil.debug("format may be incorrect");
                }
            }
            
        } catch (Exception e) {
            e.printStackTrace();
            alist = null;
        }
        
        return alist;
    }
    
    /**
     * Both lists must be non-null because the serializers iterate over them; commit writes
     * synchronously and returns whether it succeeded.
     */
    public boolean save()
    {
        SharedPreferences prefs = ApplicationEx.getAppContext().getSharedPreferences(
                PREFS_NAME, Context.MODE_PRIVATE);
        
        Editor editor = prefs.edit();
        editor.putString(PREFS_ITEM_QUESTION, questionToSerialString(m_questionList));
        editor.putString(PREFS_ITEM_ANSWER, getAnswerSerialString(m_answerList));
        editor.putInt(PREFS_ITEM_CURRENT, m_current);
        
        return editor.commit();
    }

    public boolean restore()
    {
        boolean result = false;
        
        SharedPreferences prefs = ApplicationEx.getAppContext().getSharedPreferences(
                PREFS_NAME, Context.MODE_PRIVATE);

        // A missing key leaves the field as it was, whether the constructor or an earlier restore
        // set it.
        String serial = prefs.getString(PREFS_ITEM_QUESTION, null);
        if (serial != null) {
            m_questionList = questionFromSerialString(serial);
        }
        
        serial = prefs.getString(PREFS_ITEM_ANSWER, null);
        if (serial != null) {
            m_answerList = answerFromSerialString(serial);
        }
        
        // Defaults to -1 when nothing was saved, which makes the result false.
        m_current = prefs.getInt(PREFS_ITEM_CURRENT, -1);
        
        // True only when both lists parsed and a positive position was stored.
        if (m_questionList != null && m_answerList != null && m_current > 0) {
            result = true;
        }
        
        return result;
    }

    public void finish()
    {
        SharedPreferences prefs = ApplicationEx.getAppContext().getSharedPreferences(
                PREFS_NAME, Context.MODE_PRIVATE);

        // Putting null removes the key, so hasExamNotCompleted reports false afterwards; the
        // answer and position entries stay stored.
        prefs.edit().putString(PREFS_ITEM_QUESTION, null).commit();
    }

    public static boolean hasExamNotCompleted()
    {
        SharedPreferences prefs = ApplicationEx.getAppContext().getSharedPreferences(
                PREFS_NAME, Context.MODE_PRIVATE);

        // Only the question entry marks a saved exam.
        String str = prefs.getString(PREFS_ITEM_QUESTION, null);

        return str != null;
    }

    public static void removeSavedExam()
    {
        SharedPreferences prefs = ApplicationEx.getAppContext().getSharedPreferences(
                PREFS_NAME, Context.MODE_PRIVATE);
        Editor editor = prefs.edit();
        // Has the same effect as finish but needs no ExamAction instance.
        editor.putString(PREFS_ITEM_QUESTION, null);
        editor.commit();
    }
}
