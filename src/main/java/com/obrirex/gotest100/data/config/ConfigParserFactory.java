/*
 * Lazily creates and caches one XmlConfigParser for the process, built on the application context;
 * release drops it so the next request builds a fresh, unparsed one.
 */
package com.obrirex.gotest100.data.config;

import android.content.Context;

public class ConfigParserFactory {
	private static AbsConfigParser sConfigParser = null;

	public static AbsConfigParser getConfigParser(Context context) {
		if (null == context) {
			return null;
		}

		if (null == sConfigParser) {
			sConfigParser = new XmlConfigParser(context.getApplicationContext());
		}
		return sConfigParser;
	}

	public static void release() {
		sConfigParser = null;
	}
}
