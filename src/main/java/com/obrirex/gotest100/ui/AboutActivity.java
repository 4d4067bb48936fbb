/*
 * Shows an about screen. onCreate sets the title from the launching intent's "title" extra and
 * shows the version name, or hides that view when there is none. It then reads the raw statements
 * resource on a minimum-priority worker thread. A Handler on the main looper posts this activity,
 * as the Runnable, back to the UI thread, where run() loads the collected HTML into the WebView.
 */
package com.obrirex.gotest100.ui;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.obrirex.gotest100.R;
import com.obrirex.gotest100.utils.DebugUtil;
import com.obrirex.gotest100.utils.PMUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class AboutActivity extends ActivityEx implements Runnable {

    public static final String EXTRA_TITLE = "title";
    
    private WebView mWebview;
    private TextView mTitleView;
    /**
     * Assigned by the worker thread before it posts run(), so run() reads the loaded text rather
     * than this empty default.
     */
    private String mWebPageData = "";
    private TextView mBuildNumber;
    
    /**
     * Runs only on the main looper, posted by the worker thread once mWebPageData holds the result
     * of loadAboutData().
     */
    public void run() {
        DebugUtil.debug("Load data completed");
        mWebview.loadData(mWebPageData, "text/html", "utf-8");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.about);

        mTitleView = (TextView) findViewById(R.id.title);
        mTitleView.setText(getIntent().getStringExtra(EXTRA_TITLE));
        
        mBuildNumber = (TextView) findViewById(R.id.build_number);
        String versionName = PMUtil.getVersionName(this);
        if(versionName != null)
            mBuildNumber.setText(versionName);
        else
            mBuildNumber.setVisibility(View.GONE);
        
        mWebview = (WebView) findViewById(R.id.web_view);

        // Load the statements off the UI thread, then show them on the main looper
        Thread loadAboutThread = new Thread() {
            public void run() {

                mWebPageData = loadAboutData();
                Handler h = new Handler(AboutActivity.this.getMainLooper());
                h.post(AboutActivity.this);
            }
        };
        loadAboutThread.setPriority(Thread.MIN_PRIORITY);
        loadAboutThread.start();
    }

    private String loadAboutData() {

        InputStream is = null;
        byte[] buff = new byte[1024];
        // Decoded once at the end, so a character split across two reads stays whole.
        ByteArrayOutputStream html = new ByteArrayOutputStream();
        int len;

        try {
            DebugUtil.debug("==================");
            is = getResources().openRawResource(R.raw.statements);
            // The loop ends at end of stream, when read returns -1.
            while ((len = is.read(buff)) > 0) {
                html.write(buff, 0, len);
            }

            DebugUtil.debug("html is: " + html);
        } catch (Exception e) {
            DebugUtil.error("Got exception when to load about statements, err="
                    + e.toString());
        }

        // is stays null when openRawResource itself threw. Errors from closing the stream are
        // ignored.
        if (null != is) {
            try {
                is.close();
            } catch (Exception e) {
            }
        }

        // Decodes with the platform default charset.
        return html.toString();
    }
}
