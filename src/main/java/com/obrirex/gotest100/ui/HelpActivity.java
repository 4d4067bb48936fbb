/*
 * Shows a titled help page. onCreate puts the launching intent's EXTRA_TITLE in the title view,
 * then starts a low-priority background thread that reads the raw help resource into mWebPageData
 * and posts this activity to the main looper. Its run() then hands that text to the WebView.
 * mWebPageData is the only state the two threads share, and it is written before the post is made.
 */
package com.obrirex.gotest100.ui;

import android.os.Bundle;
import android.os.Handler;
import android.webkit.WebView;
import android.widget.TextView;

import com.obrirex.gotest100.R;
import com.obrirex.gotest100.utils.DebugUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class HelpActivity extends ActivityEx implements Runnable {
	
	public static final String EXTRA_TITLE = "title";

	private TextView mTitleView;
	
	private WebView mWebview;
	
	/**
	 * If reading fails, this holds only the bytes read before the error, possibly none, and run()
	 * still loads it.
	 */
	private String mWebPageData = "";

	@Override
	public void run() {
		DebugUtil.debug("Load data completed");
		mWebview.loadData(mWebPageData, "text/html", "utf-8");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.help);
		mTitleView = (TextView)findViewById(R.id.title);
		mTitleView.setText(getIntent().getStringExtra(EXTRA_TITLE));
		mWebview = (WebView)findViewById(R.id.web_view);
		Thread thread = new Thread() {
			@Override
			public void run() {
				mWebPageData = loadHelpData();
				// The WebView is touched only on the main thread, so the loaded text is handed
				// back through the main looper.
				Handler mainHandler = new Handler(HelpActivity.this.getMainLooper());
				mainHandler.post(HelpActivity.this);
			}
		};
		thread.setPriority(Thread.MIN_PRIORITY);
		thread.start();
		
	}

	/**
	 * Load help text from raw file and return data in HTML format.
	 * @return
	 * 		Text in HTML format.
	 */
	private String loadHelpData() {
		InputStream in = null;
		byte[] buff = new byte[1024];
		// Decoded once at the end, so a character split across two reads stays whole.
		ByteArrayOutputStream html = new ByteArrayOutputStream();
		try {
			DebugUtil.debug("==================");
			in = getResources().openRawResource(R.raw.help);
			int readLen = 0;
			while ((readLen = in.read(buff)) > 0) {
				html.write(buff, 0, readLen);
			}
			DebugUtil.debug("html is: " + html);
		} catch (Exception e) {
			DebugUtil.error("Got exception when to load help, err="
					+ e.toString());
		}
		// Closed outside the try, so the stream is released whether the read loop ended normally
		// or threw.
		if (in != null) {
			try {
				in.close();
			} catch (Exception ignored) {
			}
		}
		// Decodes the collected bytes with the platform default charset.
		return html.toString();
	}
}
