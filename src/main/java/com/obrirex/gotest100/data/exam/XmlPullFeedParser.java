/*
 * Parses a question-bank XML document into a TestLibrary with a pull parser, reading from a plain
 * stream in debug builds and an AES-decrypting stream otherwise, both supplied by BaseFeedParser.
 * A single pass keeps the question and answer being built: start tags create them from attributes,
 * and end tags attach each answer to its question and each question to the library's list.
 * release() runs once the loop ends or a caught exception stops it.
 */
package com.obrirex.gotest100.data.exam;

import android.util.Xml;

import com.obrirex.gotest100.ui.ApplicationEx;

import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class XmlPullFeedParser extends BaseFeedParser {

	public XmlPullFeedParser(int resId) {
		super(resId);
	}
	
	public XmlPullFeedParser (String xmlFile, boolean bAssets) {
		super(xmlFile, bAssets);
	}
	
	/**
	 * With bHead true, parsing stops right after the library start tag, so only the library id,
	 * name and description are filled and the question list stays empty. Any exception, such as a
	 * missing or non-numeric id, type or score attribute making parseInt throw, discards the
	 * partial result and returns null.
	 */
	@Override
	public TestLibrary parse(boolean bHead /*true for reading library header*/) {
		TestLibrary testLib = null;
		List<Question> questions = null;

		XmlPullParser parser = Xml.newPullParser();
		try {
			// auto-detect the encoding from the stream
			if (ApplicationEx.isDebug())
				parser.setInput(this.getInputStream(), null);
			else
				parser.setInput(this.getAESCipherInputStream(), null);
			int eventType = parser.getEventType();
			Question currentQuestion = null;
			Answer currentAnswer = null;
			boolean done = false;
			// done lets header-only mode leave before END_DOCUMENT.
			while (eventType != XmlPullParser.END_DOCUMENT && !done) {					 
				String name = null;
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:					
					// The library is created at document start so later tags can fill it;
					// questions aliases its list, so appends go straight into it.
					testLib = new TestLibrary();
					questions = testLib.m_questionList;
					break;
				case XmlPullParser.START_TAG:
					name = parser.getName();					
					if (name.equals(TAG_QUESTION)) {
						currentQuestion = new Question();
						currentQuestion.m_id = Integer.parseInt(parser.getAttributeValue(null, ATTR_ID));
						currentQuestion.m_type = Integer.parseInt(parser.getAttributeValue(null, ATTR_TYPE));
						currentQuestion.m_score = Integer.parseInt(parser.getAttributeValue(null, ATTR_SCORE));						
						currentQuestion.m_description = parser.getAttributeValue(null, ATTR_DESC);
						currentQuestion.m_descriptionPic = parser.getAttributeValue(null, ATTR_DESC_PIC);
						currentQuestion.m_comment = parser.getAttributeValue(null, ATTR_COMMENT);
						currentQuestion.m_commentPic = parser.getAttributeValue(null, ATTR_COMMENT_PIC);
					} else if (name.equals(TAG_ANSWER)) {
						currentAnswer = new Answer();
						currentAnswer.m_description = parser.getAttributeValue(null, ATTR_DESC);
						currentAnswer.m_descriptionPic = parser.getAttributeValue(null, ATTR_DESC_PIC);
						currentAnswer.m_name = parser.getAttributeValue(null, ATTR_NAME);
						// A missing checked attribute parses as false.
						currentAnswer.m_bChecked = Boolean.parseBoolean(parser.getAttributeValue(null, ATTR_CHECKED));
					} else if (name.equals(TAG_LIBRARY)) {
						testLib.m_id = Integer.parseInt(parser.getAttributeValue(null, ATTR_ID));
						testLib.m_description = parser.getAttributeValue(null, ATTR_DESC);
						testLib.m_name = parser.getAttributeValue(null, ATTR_NAME);
						if (bHead) done = true;
					}
					break;
				case XmlPullParser.END_TAG:
					name = parser.getName();
					if (name.equals(TAG_LIBRARY)) {
						// end of library document
					} else if (name.equals(TAG_QUESTION)) {
						// A question is added only at its end tag, so by then it holds all its
						// answers.
						questions.add(currentQuestion);
						currentQuestion = null;
					} else if (name.equals(TAG_ANSWER)) {
						// An answer end tag outside any question finds currentQuestion null,
						// throws, and the whole parse returns null.
						currentQuestion.m_answerList.add(currentAnswer);
						currentAnswer = null;
					}
					break;
				}
				eventType = parser.next();
			}

		} catch (Exception e) {
			e.printStackTrace();
			testLib = null;
		} 

		release();
		return testLib;
	}
}
