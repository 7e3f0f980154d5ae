/*
 * A FrameLayout that pans and zooms how its children are drawn, using one Matrix shared by the
 * scale listener, the pan code and dispatchDraw. setZooming switches onInterceptTouchEvent, so
 * every touch goes to onTouchEvent, which feeds the ScaleGestureDetector and tracks one pointer
 * for panning. getDrawMat returns that same matrix object, so callers can map points through the
 * current zoom.
 */
package com.evdetor.scribbler;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.FrameLayout;

/**
 * Draws its children through a zoom matrix. While zooming it takes all touches: pinch scales about
 * the focus point and one finger pans. Otherwise touches reach the children untransformed.
 */
public class ZoomView extends FrameLayout {
	private static final float MIN_SCALE = 1f, MAX_SCALE = 5f;

	private final Matrix mMatrix = new Matrix();
	private ScaleGestureDetector mScaleDetector;
	private boolean mZooming;
	private float mLastX, mLastY;
	private int mPointerId = -1;

	public ZoomView(Context context) {
		super(context);
		init(context);
	}

	public ZoomView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector d) {
				float scale = getScale();
				// The target scale is clamped to MIN_SCALE..MAX_SCALE, and postScale applies its
				// ratio to the current scale. For example, a current scale of 4 and a factor of
				// 1.5 target 6, which is clamped to 5, so postScale uses 1.25.
				float target = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale * d.getScaleFactor()));
				mMatrix.postScale(target / scale, target / scale, d.getFocusX(), d.getFocusY());
				invalidate();
				return true;
			}
		});
	}

	public void setZooming(boolean zooming) {
		mZooming = zooming;
	}

	public void resetZoom() {
		mMatrix.reset();
		invalidate();
	}

	/** The matrix the children are drawn with. */
	public Matrix getDrawMat() {
		return mMatrix;
	}

	/**
	 * MSCALE_X serves as the zoom factor because this class applies only uniform scales and
	 * translations to the matrix.
	 */
	private float getScale() {
		float[] v = new float[9];
		mMatrix.getValues(v);
		return v[Matrix.MSCALE_X];
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return mZooming;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!mZooming)
			return super.onTouchEvent(ev);
		// The detector sees every event first, including the down, so it can track pinches while
		// the switch below handles panning.
		mScaleDetector.onTouchEvent(ev);
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mPointerId = ev.getPointerId(0);
			mLastX = ev.getX();
			mLastY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			int i = ev.findPointerIndex(mPointerId);
			// Pan only with a single finger; a pinch is handled by the detector.
			if (i >= 0 && ev.getPointerCount() == 1 && !mScaleDetector.isInProgress()) {
				mMatrix.postTranslate(ev.getX(i) - mLastX, ev.getY(i) - mLastY);
				invalidate();
			}
			if (i >= 0) {
				mLastX = ev.getX(i);
				mLastY = ev.getY(i);
			}
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// Keep tracking a finger that is still down.
			int up = ev.getActionIndex();
			if (ev.getPointerId(up) == mPointerId) {
				// With two fingers the one still down is the other index. With three or more,
				// index 0 or 1 is taken.
				int next = up == 0 ? 1 : 0;
				mPointerId = ev.getPointerId(next);
				mLastX = ev.getX(next);
				mLastY = ev.getY(next);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mPointerId = -1;
			break;
		}
		return true;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		canvas.save();
		canvas.concat(mMatrix);
		super.dispatchDraw(canvas);
		canvas.restore();
	}
}
