/*
 * Single-method contract for parsers that build a TestLibrary.
 */
package com.obrirex.gotest100.data.exam;

/*XMLFeed解析接口*/
public interface FeedParser {
	TestLibrary parse(boolean bHead);
}
