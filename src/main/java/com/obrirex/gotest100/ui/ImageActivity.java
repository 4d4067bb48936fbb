/*
 * Shows an image from the app's assets in an ExtendedImageView, with zoom buttons that come and
 * go. onCreate reads the asset name from EXTRA_ASSET_IMG_FILE, decodes the image and hands it to
 * the view, and any failure becomes a short toast. A touch release that reaches the activity shows
 * the zoom layout and schedules this activity's run() to hide it after TIMEOUT_HIDE. Each zoom
 * click restarts that countdown, so the buttons stay visible while they are in use.
 */
package com.obrirex.gotest100.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.Toast;

import com.obrirex.gotest100.R;

import java.io.InputStream;

/**
 * This class is a wrap for ExtendedImageView class.
 */
public class ImageActivity extends ActivityEx implements Runnable {
	public static final String EXTRA_ASSET_IMG_FILE = "assetImage";
	public static final String EXTRA_REGULAR_IMG_FILE = "regularImage";
	
	private final int TIMEOUT_HIDE = 2000;
	
	private ExtendedImageView mImgView;
	private ViewGroup mZoomButtons;
	private ImageButton mBtnZoomIn, mBtnZoomOut;
	/**
	 * Built when the activity is constructed on the main thread, so the delayed hide runs there.
	 */
	Handler mMainHandler = new Handler();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.image_preview);
		String assetImgFile = getIntent()
				.getStringExtra(EXTRA_ASSET_IMG_FILE);
		
		mZoomButtons = (ViewGroup)findViewById(R.id.zoom_layout);
		View.OnClickListener listener = new OnClickedListener();
		mBtnZoomIn = (ImageButton)findViewById(R.id.zoom_in);
		mBtnZoomIn.setOnClickListener(listener);
		mBtnZoomOut = (ImageButton)findViewById(R.id.zoom_out);
		mBtnZoomOut.setOnClickListener(listener);
		
		mImgView = (ExtendedImageView) findViewById(R.id.image_view);
		if (assetImgFile != null) {
			try {
				InputStream is = this.getAssets().open(assetImgFile);
				// Returns null for data it cannot decode; the view then stores null and draws
				// nothing, with no toast.
				Bitmap bmp = BitmapFactory.decodeStream(is);
				is.close();
				mImgView.setImageBitmap(bmp);
			}
			catch (Exception e) {
				prompt("Can't show file " + assetImgFile);
			}
		}
		else {
			prompt("Image file name is invalid");
		}
	}
	
	private void prompt(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// A release is claimed here, and every other action gets the default handling.
		boolean consumed = false;
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_UP:
				mZoomButtons.setVisibility(View.VISIBLE);
				postHideZoomButtonsMsg();
				consumed = true;
				break;
			
			default:
				consumed = super.onTouchEvent(ev);
				break;
		}
		return consumed;
	}
	
	private class OnClickedListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Compares against the two button fields, so a click from any other view does nothing.
			if (v != null) {
				if (v.equals(mBtnZoomIn)) {
					mImgView.zoomIn();
					postHideZoomButtonsMsg();
				}
				else if (v.equals(mBtnZoomOut)) {
					mImgView.zoomOut();
					postHideZoomButtonsMsg();
				}
			}
			
		}
		
	}
	
	private void postHideZoomButtonsMsg() {
		// Removing the pending hide first means only one is ever queued, so each call restarts the
		// full two-second wait.
		mMainHandler.removeCallbacks(this);
		mMainHandler.postDelayed(this, TIMEOUT_HIDE);
	}
	
	@Override
	public void run() {
		mZoomButtons.setVisibility(View.GONE);
	}
}
