/*
 * Both overloads return an XmlPullFeedParser, built from a raw resource id or from a file name
 * with an asset flag.
 */
package com.obrirex.gotest100.data.exam;

//解析XML工厂类
public abstract class FeedParserFactory {
	public static FeedParser getParser(int resId) {
		return new XmlPullFeedParser(resId);
	}

	public static FeedParser getParser(String xmlFile, boolean isAssetFile) {
		return new XmlPullFeedParser(xmlFile, isAssetFile);
	}
}
