package com.obrirex.gotest100.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * Draws a scaled copy of the source bitmap, panned with one finger and zoomed by pinch or
 * zoomIn/zoomOut. mSrcRect picks the visible part of mCurBitmap, and mDstRect places it in the
 * view.
 */
public class ExtendedImageView extends ImageView {
	
	private static final float ZOOM_RATIO = 0.2f; // 20%
	/**
	 * Finger drift in pixels at or below which moves and pinches are ignored.
	 */
	private static final int MIN_OFFSET = 10;
	/**
	 * Zoom limits in pixels for the side being resized; zooming out never goes below MIN_SIZE and
	 * zooming in never grows it above MAX_SIZE.
	 */
	private static final int MIN_SIZE = MIN_OFFSET;
	private static final int MAX_SIZE = 1024;


	/**
	 * Bitmap for background. 
	 */
	private Bitmap mSrcBitmap = null;
	/**
	 * Current bitmap to draw to ImageView.
	 */
	private Bitmap mCurBitmap = null;
	/**
	 * Represents transform of background bitmap.
	 */
	private Rect mSrcRect = new Rect();
	/**
	 * Represents destination rectangle of draw transform.
	 */
	private RectF mDstRect = new RectF();
	/**
	 * For storing last accessed coordinator touched on screen.  
	 */
	private PointF mOldPoint0 = new PointF(), mOldPoint1 = new PointF(); 
	
	/**
	 * The time when screen touched.
	 */
	private long mActionDownTime = 0;
	
	public ExtendedImageView(Context context) {
		super(context);
	}

	public ExtendedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ExtendedImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		if (mCurBitmap != null ) {
			canvas.drawBitmap(mCurBitmap, mSrcRect, mDstRect, null);
		}
	}
	
	/**
	 * Stores the source and drops the fitted copy of the last one; nothing is drawn until onMeasure
	 * runs with a non-zero view size and builds mCurBitmap.
	 */
	@Override
	public void setImageBitmap(Bitmap bm) {
		mSrcBitmap = bm;
		mCurBitmap = null;
		requestLayout();
	}
	
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
		// Before layout the view size is 0, and the ratios below would divide by it.
		if (this.getWidth() == 0 || this.getHeight() == 0 || mSrcBitmap == null) {
			return;
		}
		
		// Example: a 2000x1000 bitmap in a 500x500 view gives ratios 4 and 2, so it is fitted to
		// width 500 and height 1000/4 = 250.
		float widthRatio = (float) mSrcBitmap.getWidth() / getWidth();
		float heightRatio = (float) mSrcBitmap.getHeight() / getHeight();
		if (floatGreaterThan(widthRatio, 1.0f) ||
				floatGreaterThan(heightRatio, 1.0f)) {
			int width = 0, height = 0;
			if (floatGreaterThan(widthRatio, heightRatio)) {
				width = getWidth();
				height = (int) ((mSrcBitmap.getHeight())/widthRatio);
			}
			else {
				height = getHeight();
				width = (int) ((mSrcBitmap.getWidth()) / heightRatio);
			}
			
			// Built only once a picture, so later measures keep the current zoom level;
			// resetRects(null) still recentres it.
			if (mCurBitmap == null) {
				mCurBitmap = Bitmap.createScaledBitmap(
						mSrcBitmap, 
						width, 
						height, 
						true);
			}
		} // If image is small than ImageView
		else if (mCurBitmap == null) {
			mCurBitmap = mSrcBitmap;
		}
		
		resetRects(null);
		return;
	}
	
	/**
	 * onMeasure fits the bitmap to the laid-out size, which the first measure runs without, so a
	 * new size asks for another pass.
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Posted: a layout request made while the layout runs is dropped.
		post(new Runnable() {
			public void run() {
				requestLayout();
			}
		});
	}
	
	/**
	 * True only when a exceeds b by more than 1e-6; equal values give false.
	 */
	private boolean floatGreaterThan(float a, float b) {
		final double EPS = 1e-06;
		float t = a-b;
		return t > EPS;
	}
	
	/**
	 * Requires mCurBitmap. On an axis where the bitmap is smaller than the view, the whole bitmap
	 * is centred. Otherwise the view is filled and the window is centred when offset is null, or
	 * shifted by offset and clamped to [0, bitmap size - view size]. Example: bitmap 800 wide in a
	 * 500 view gives window 150..650.
	 */
	private void resetRects(Point offset) {
		if (mCurBitmap.getWidth() < this.getWidth()) {
			mSrcRect.left = 0;
			mSrcRect.right = mCurBitmap.getWidth();
			mDstRect.left = (this.getWidth() - mCurBitmap.getWidth()) / 2; 
			mDstRect.right = mDstRect.left + mCurBitmap.getWidth();
		}
		else {
			mDstRect.left = 0;
			mDstRect.right = this.getWidth();
			if (offset == null) {
				mSrcRect.left = (mCurBitmap.getWidth() - this.getWidth()) / 2; 
			}
			else {
				mSrcRect.left += offset.x;
				if (mSrcRect.left < 0) {
					mSrcRect.left = 0;
				}
				else if (mSrcRect.left > (mCurBitmap.getWidth() - this.getWidth())) {
					mSrcRect.left = mCurBitmap.getWidth() - this.getWidth();
				}
			}
			mSrcRect.right = mSrcRect.left + this.getWidth();
		}
		
		if (mCurBitmap.getHeight() < this.getHeight()) {
			mSrcRect.top = 0;
			mSrcRect.bottom = mCurBitmap.getHeight();
			mDstRect.top = (this.getHeight() - mCurBitmap.getHeight()) / 2; 
			mDstRect.bottom = mDstRect.top + mCurBitmap.getHeight();
		}
		else {
			mDstRect.top = 0;
			mDstRect.bottom = this.getHeight();
			if (offset == null) {
				mSrcRect.top = (mCurBitmap.getHeight() - this.getHeight()) / 2; 
			}
			else {
				mSrcRect.top += offset.y;
				if (mSrcRect.top < 0) {
					mSrcRect.top = 0;
				}
				else if (mSrcRect.top > (mCurBitmap.getHeight() - this.getHeight())) {
					mSrcRect.top = mCurBitmap.getHeight() - this.getHeight();
				}
			}
			mSrcRect.bottom = mSrcRect.top + this.getHeight();
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean consumed = true;
		boolean needUpdate = false;
		// ACTION_MASK strips the pointer index, so POINTER_DOWN matches for any finger.
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			mOldPoint0.set(ev.getX(0), ev.getY(0));
			mActionDownTime = System.currentTimeMillis();
			break;
			
		case MotionEvent.ACTION_POINTER_DOWN:
			if (ev.getPointerCount() == 2) {
				mOldPoint0.set(ev.getX(0), ev.getY(0));
				mOldPoint1.set(ev.getX(1), ev.getY(1));
			}
			break;
			
		case MotionEvent.ACTION_UP: // For single finger touched screen
			// Only an up within 1000 ms of the down goes to ImageView, for example as a click;
			// longer presses are consumed here.
			if ((System.currentTimeMillis() - mActionDownTime) <= 1000) {
				consumed = super.onTouchEvent(ev);
			}
			break;
			
		case MotionEvent.ACTION_MOVE:
			switch (ev.getPointerCount()){
			case 1: // single finger is moving
				needUpdate = moveImage(ev);
				break;
			case 2: // double fingers are touching or moving
				needUpdate = scaleImage(ev);
				break;
			}
			
			if(needUpdate)
				invalidate();
			else 
				consumed = super.onTouchEvent(ev);
			
			break;

		default:
			consumed = super.onTouchEvent(ev);
			break;
		}
		
		return consumed;
	}
	
	private boolean moveImage(MotionEvent ev) {
		boolean needUpdate = false;
		if (mCurBitmap == null) {
			return needUpdate;
		}
		
		// Measured from the last point where the image actually moved, so small drifts add up
		// until they pass MIN_OFFSET.
		int offsetX = (int)(ev.getX(0) - mOldPoint0.x);
		int offsetY = (int)(ev.getY(0) - mOldPoint0.y);
		int wt = 0, ht = 0;
		
		// Pans only when the bitmap is wider than the view and the window is not already at the
		// edge in the drag direction.
		if (Math.abs(offsetX) > MIN_OFFSET && 
				mCurBitmap.getWidth() > this.getWidth() && 
				!(offsetX > 0 && mSrcRect.left == 0) && 
				!(offsetX < 0 && mSrcRect.right == mCurBitmap.getWidth())) {
			/* mOldPoint{0,1} were updated when scaling, we need to 
			 * specially take care of the latest point moving distance */
			mOldPoint0.x = ev.getX(0);
			
			wt = mSrcRect.width();
			// A positive offset moves the window left, so the image follows the finger.
			mSrcRect.left -= offsetX;
			mSrcRect.right -= offsetX;
			if (mSrcRect.left < 0) {
				// The distance cut off by the clamp stays in the reference point and is counted
				// again in the next offset.
				mOldPoint0.x += mSrcRect.left;
				mSrcRect.left = 0;
				mSrcRect.right = mSrcRect.left + wt;
			}
			else if (mSrcRect.right > mCurBitmap.getWidth()){
				mOldPoint0.x += (mSrcRect.right - mCurBitmap.getWidth());
				mSrcRect.right = mCurBitmap.getWidth();
				mSrcRect.left = mSrcRect.right - wt;
			}
			
			needUpdate = true;
		} 
		
		if (Math.abs(offsetY) > MIN_OFFSET && 
				mCurBitmap.getHeight() > this.getHeight() && 
				!(offsetY > 0 && mSrcRect.top == 0) && 
				!(offsetY < 0 && mSrcRect.bottom == mCurBitmap.getHeight())) {
			mOldPoint0.y = ev.getY(0);
			
			ht = mSrcRect.height();
			mSrcRect.top -= offsetY;
			mSrcRect.bottom -= offsetY;
			if (mSrcRect.top < 0) {
				mOldPoint0.y += mSrcRect.top;
				mSrcRect.top = 0;
				mSrcRect.bottom = mSrcRect.top + ht;
			}
			else if (mSrcRect.bottom > mCurBitmap.getHeight()){
				mOldPoint0.y += (mSrcRect.bottom - mCurBitmap.getHeight());
				mSrcRect.bottom = mCurBitmap.getHeight();
				mSrcRect.top = mSrcRect.bottom - ht;
			}
			
			needUpdate = true;
		}
		
		return needUpdate;
	}
	
	private boolean scaleImage(MotionEvent ev) {
		boolean needUpdate = false;
		if (mCurBitmap == null) {
			return needUpdate;
		}
		
		PointF point0 = new PointF(
				ev.getX(0),
				ev.getY(0));
		PointF point1 = new PointF(
				ev.getX(1),
				ev.getY(1));
		
		// Change in finger spread on each axis since the last pinch step; positive when the
		// fingers move apart. Example: spread 200 to 230 gives +30.
		float widthChange = Math.abs(point0.x - point1.x) -
				Math.abs(mOldPoint0.x - mOldPoint1.x);
		int absWidthChange = (int)Math.abs(widthChange);
		float heightChange = Math.abs(point0.y - point1.y) -
				Math.abs(mOldPoint0.y - mOldPoint1.y);
		int absHeightChange = (int)Math.abs(heightChange);
		
		if (absWidthChange >= MIN_OFFSET || absHeightChange >= MIN_OFFSET) {
			
			float scale;
			// The axis with the larger change sets the scale; a tie uses height.
			if (floatGreaterThan(absWidthChange, absHeightChange)) {
				scale = widthChange;
			}
			else {
				scale = heightChange;
			}
			
			int dstWt = 0, dstHt = 0;
			// The scale in pixels is added to one side and the other side follows the source
			// aspect ratio. Zoom in grows the source's longer side; zoom out shrinks its shorter
			// side. Example: source 2000x1000, current width 1000, scale +30 gives 1030x515.
			if (floatGreaterThan(scale, 0)) {
				// Zoom in
				if (mSrcBitmap.getWidth() > mSrcBitmap.getHeight()) {
					dstWt = (int) (mCurBitmap.getWidth() + scale);
					if (dstWt > MAX_SIZE) {
						dstWt = Math.max(MAX_SIZE, mCurBitmap.getWidth());
					}
					dstHt = mSrcBitmap.getHeight() * dstWt / mSrcBitmap.getWidth();
				}
				else {
					dstHt = (int) (mCurBitmap.getHeight() + scale);
					if (dstHt > MAX_SIZE) {
						dstHt = Math.max(MAX_SIZE, mCurBitmap.getHeight());
					}
					dstWt = mSrcBitmap.getWidth() * dstHt / mSrcBitmap.getHeight();
				}
			}
			else {
				// Zoom out
				if (mSrcBitmap.getWidth() < mSrcBitmap.getHeight()) {
					dstWt = (int) (mCurBitmap.getWidth() + scale);
					if (dstWt < MIN_SIZE) {
						dstWt = MIN_SIZE;
					}
					dstHt = mSrcBitmap.getHeight() * dstWt / mSrcBitmap.getWidth();
				}
				else {
					dstHt = (int) (mCurBitmap.getHeight() + scale);
					if (dstHt < MIN_SIZE) {
						dstHt = MIN_SIZE;
					}
					dstWt = mSrcBitmap.getWidth() * dstHt / mSrcBitmap.getHeight();
				}
			}
			
			// A bitmap point p maps to p*new/old, so shifting by p*(new-old)/old keeps the
			// previous finger midpoint over the same image spot. Example: left 100, midpoint 200,
			// width 1000 to 1100 gives offset 300*100/1000 = 30.
			int offsetX = (int)((mSrcRect.left + (mOldPoint0.x + mOldPoint1.x) / 2.0) * 
					(dstWt - mCurBitmap.getWidth()) / mCurBitmap.getWidth());
			int offsetY = (int)((mSrcRect.top + (mOldPoint0.y + mOldPoint1.y) / 2.0) * 
					(dstHt - mCurBitmap.getHeight()) / mCurBitmap.getHeight());
			Point offset = new Point(offsetX, offsetY);
			
			mCurBitmap = Bitmap.createScaledBitmap(
					mSrcBitmap, 
					dstWt, 
					dstHt,
					true);
			resetRects(offset);
			
			// These become the reference for the next pinch step and for the next single-finger
			// move.
			mOldPoint0 = point0;
			mOldPoint1 = point1;
			
			needUpdate = true;
		}
		
		return needUpdate;
	}
	
	/**
	 * Grows the current bitmap's longer side by 20% up to MAX_SIZE. Does nothing once either side
	 * reaches MAX_SIZE, so a larger fitted bitmap is not shrunk. Example: 500x300 becomes 600 wide,
	 * and the height follows the source ratio.
	 */
	public void zoomIn() {
		if (mCurBitmap == null) {
			return;
		}
		
		if (mCurBitmap.getWidth() >= MAX_SIZE ||
				mCurBitmap.getHeight() >= MAX_SIZE) {
			return;
		}
		
		int wt, ht;
		if (mCurBitmap.getWidth() > mCurBitmap.getHeight()) {
			wt = (int) (mCurBitmap.getWidth() * (1+ZOOM_RATIO));
			if (wt > MAX_SIZE) {
				wt = MAX_SIZE;
			}
			ht = mSrcBitmap.getHeight() * wt / mSrcBitmap.getWidth();
		}
		else {
			ht = (int) (mCurBitmap.getHeight() * (1+ZOOM_RATIO));
			if (ht > MAX_SIZE) {
				ht = MAX_SIZE;
			}
			wt = mSrcBitmap.getWidth() * ht / mSrcBitmap.getHeight(); 
		}
		
		completeZoom(wt, ht);
	}
	
	/**
	 * Shrinks the current bitmap's shorter side by 20% down to MIN_SIZE. Does nothing once either
	 * side equals MIN_SIZE.
	 */
	public void zoomOut() {
		if (mCurBitmap == null) {
			return;
		}
		
		if (mCurBitmap.getWidth() == MIN_SIZE ||
				mCurBitmap.getHeight() == MIN_SIZE) {
			return;
		}
		
		int wt, ht;
		if (mCurBitmap.getWidth() < mCurBitmap.getHeight()) {
			wt = (int) (mCurBitmap.getWidth() * (1-ZOOM_RATIO));
			if (wt < MIN_SIZE) {
				wt = MIN_SIZE;
			}
			ht = mSrcBitmap.getHeight() * wt / mSrcBitmap.getWidth();
		}
		else {
			ht = (int) (mCurBitmap.getHeight() * (1-ZOOM_RATIO));
			if (ht < MIN_SIZE) {
				ht = MIN_SIZE;
			}
			wt = mSrcBitmap.getWidth() * ht / mSrcBitmap.getHeight(); 
		}
		
		completeZoom(wt, ht);
	}
	
	/**
	 * Keeps the bitmap point under the view centre fixed, in the same way as a pinch keeps its
	 * finger midpoint fixed.
	 */
	private void completeZoom(int newWt, int newHt) {
		int offsetX = (int)((mSrcRect.left + this.getWidth() / 2.0) * 
				(newWt - mCurBitmap.getWidth()) / mCurBitmap.getWidth());
		int offsetY = (int)((mSrcRect.top + this.getHeight() / 2.0) * 
				(newHt - mCurBitmap.getHeight()) / mCurBitmap.getHeight());
		Point offset = new Point(offsetX, offsetY);
		
		mCurBitmap = Bitmap.createScaledBitmap(
				mSrcBitmap, 
				newWt, 
				newHt,
				true);
		resetRects(offset);
		
		invalidate();
	}

}
