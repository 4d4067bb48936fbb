/*
 * Loads every question library from the app's assets into a map keyed by library id, then answers
 * lookups on that map, including random exam generation by question type. Each question gets a
 * unique id that packs its library id into the high bits and its question id into the low 12 bits;
 * saved exams store this id and getQuestion decodes it. The instance is created lazily on the
 * first getInstance call. init must run before any lookup, because the map stays null until then.
 */
package com.obrirex.gotest100.exam.manager;

import com.obrirex.gotest100.data.config.AbsConfigParser;
import com.obrirex.gotest100.data.config.ConfigParserFactory;
import com.obrirex.gotest100.data.exam.FeedParser;
import com.obrirex.gotest100.data.exam.FeedParserFactory;
import com.obrirex.gotest100.data.exam.Question;
import com.obrirex.gotest100.data.exam.TestLibrary;
import com.obrirex.gotest100.ui.ApplicationEx;
import com.obrirex.gotest100.utils.DebugUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Random;

public class ExamManager {
    private static ExamManager m_instance = null;
    private static AbsConfigParser.Exam mExamCfg = null;

    private HashMap<Integer, TestLibrary> m_map = null;

    private ExamManager() {

    }

    /**
     * Reads the exam section of the configuration when the instance is created.
     */
    public static ExamManager getInstance() {
        if (m_instance == null) {
            m_instance = new ExamManager();
            mExamCfg = ConfigParserFactory.getConfigParser(
                    ApplicationEx.getAppContext()).getExam();
        }

        return m_instance;
    }

    /**
     * Unique ids are assigned before the library is stored, so every question in the map has one;
     * a library whose id is already present replaces the earlier one.
     */
    private void addTestLib(TestLibrary testLib) {
        if (testLib != null) {
            // fill m_uniqueId
            for (Question q : testLib.m_questionList) {
                q.m_uniqueId = getUniqueId(testLib.m_id, q.m_id);
            }

            m_map.put(testLib.m_id, testLib);
        }
    }

    private void parseXmlFile(String xmlFile, boolean isAssetFile,
            boolean bHeadOnly) {
        DebugUtil.debug("parseXmlFile " + xmlFile);

        FeedParser parser = FeedParserFactory.getParser(xmlFile, isAssetFile);
        TestLibrary testLib = parser.parse(bHeadOnly);
        addTestLib(testLib);
    }
    
    private void parseXmlFile(int resId, boolean bHeadOnly) {
        FeedParser parser = FeedParserFactory.getParser(resId);
        TestLibrary testLib = parser.parse(bHeadOnly);
        addTestLib(testLib);
    }

    // read from assets
    public int init(boolean isAssetFile) {
        int iRet = 0;

        // Loading happens once: the map is created before parsing, so later calls return 0 without
        // reading files again, even after a failure.
        if (m_map == null) {
            m_map = new HashMap<Integer, TestLibrary>();

            try {
                String basePath = TestLibrary.LIB_BASE_PATH;
                // Debug builds read the "debug" asset folder instead of the normal library path.
                if (ApplicationEx.isDebug()) {
                    basePath = "debug";
                }

                long start = System.currentTimeMillis();

                // used by assets
                String[] subFiles = ApplicationEx.getAppContext().getAssets().list(basePath);

                // Any exception stops the remaining files and yields -1; libraries parsed before
                // it stay in the map.
                for (String sub : subFiles) {
                    parseXmlFile(basePath + "/" + sub, isAssetFile, false);
                }

                long end = System.currentTimeMillis();

                DebugUtil.debug("loaded " + (end - start));
            } catch (Exception e) {
                e.printStackTrace();
                iRet = -1;
            }

            DebugUtil.debug("Initialize result " + iRet);
        }

        return iRet;
    }

    public static int getLibraryId(int uniqueId) {
        // Reverses getUniqueId: 12293 >> 12 gives library 3.
        return (uniqueId >> 12);
    }

    public static int getQuestionId(int uniqueId) {
        // Keeps the low 12 bits: 12293 & 0x0fff gives question 5.
        return (uniqueId & 0x0fff);
    }

    public static int getUniqueId(int libraryId, int questionId) {
        // Question ids must be below 4096 because higher bits are masked off: library 3, question
        // 5 gives 3 * 4096 + 5 = 12293.
        return (libraryId << 12) + (questionId & 0x0fff);
    }

    public TestLibrary getTestLib(int libraryId) {
        return m_map.get(libraryId);
    }

    // get question count
    public int getCount() {
        DebugUtil.debug("elements " + m_map.size());

        int iCount = 0;
        for (TestLibrary testLib : m_map.values()) {
            iCount += testLib.m_questionList.size();
        }

        return iCount;
    }

    // return null if uniqueId is invalid
    public Question getQuestion(int uniqueId) {
        // Returns null both for an unknown library and when the library has no such question.
        int questionId = getQuestionId(uniqueId);
        int libraryId = getLibraryId(uniqueId);

        TestLibrary lib = getTestLib(libraryId);
        Question q = null;
        if (lib != null)
        {
            q = lib.getQuestion(questionId);
        }
        
        return q;
    }

    /**
     * Collects matching questions across all libraries, in the map's iteration order.
     */
    private ArrayList<Question> getQuestionListByType(int iType) {
        ArrayList<Question> questions = new ArrayList<Question>();

        for (TestLibrary testLib : m_map.values()) {
            for (Question q : testLib.m_questionList) {
                if (q.m_type == iType) {
                    questions.add(q);
                }
            }
        }

        return questions;
    }

    // return a list of questions picked at random for each type
    public ArrayList<Question> generateEmulationTestCases(
            Iterator<AbsConfigParser.ExamSimulationCategory.PickupStandardItem> iterator) {
        ArrayList<Question> questions = new ArrayList<Question>();

        Random r = new Random(System.currentTimeMillis());

        while (iterator != null && iterator.hasNext()) {
            AbsConfigParser.ExamSimulationCategory.PickupStandardItem item = iterator.next();
            ArrayList<Question> tmp = getQuestionListByType(item.getType());

            //random select
            int n = item.getCount();
            // When a type has no more questions than requested, all of them are taken, so the
            // result can be shorter than the sum of the counts.
            if (tmp.size() <= n) {
                questions.addAll(tmp);
                continue;
            }

            // Draws without repeats by removing each pick: with 10 candidates and a count of 3,
            // the indexes come from 10, then 9, then 8 entries.
            for (; n > 0; n--) {
                int i = r.nextInt(tmp.size());
                questions.add(tmp.get(i));
                tmp.remove(i);
            }
        }

        return questions;
    }

    public ArrayList<Question> getReposTestCases() {
        // Joins every library's questions in the HashMap's iteration order, which is not sorted by
        // library id.
        ArrayList<Question> questions = new ArrayList<Question>();

        for (TestLibrary testLib : m_map.values()) {
            questions.addAll(testLib.m_questionList);
        }

        return questions;
    }
}
