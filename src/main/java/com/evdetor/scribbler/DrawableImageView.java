/*
 * Draws freehand strokes over an image, each tagged front or back and painted with its own paint,
 * plus a magnifier circle while a stroke is in progress. A stroke runs touch_start, then
 * touch_move calls, then touch_up, since the latter two extend the last path in the list. The
 * magnifier appears only after setMagnifyBitmap and samples that bitmap at the trueX, trueY given
 * to touch_move.
 */
package com.evdetor.scribbler;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.util.ArrayList;

public class DrawableImageView extends ImageView {

	/**
	 * Constructor used when inflating from a layout.
	 * 
	 * @param context
	 *            context
	 * @param attrs
	 *            the attributes
	 */
	public DrawableImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initializePaint();
	}

	public DrawableImageView(Context context) {
		super(context);
		initializePaint();
	}

	private Shader magShader;

	private ArrayList<Tuple<Path, Type>> paths;
	private enum Type {
		BACK, FRONT 
	};
	private Paint frontPaint;
	private Paint magPaint;
	private Paint backPaint;
	private Paint tracePaint;
	private Matrix magMatrix;
	/**
	 * mX, mY hold the last accepted stroke point, and magX, magY hold the latest trueX, trueY,
	 * which is the point the magnifier shows.
	 */
	private float mX, mY, magX, magY;
	private static final float TOUCH_TOLERANCE = 4;

	private void initializePaint() {

		setWillNotDraw(false);
		backPaint = new Paint();
		backPaint.setAntiAlias(true);
		backPaint.setDither(true);
		backPaint.setColor(0xFF940B10);
		backPaint.setStyle(Paint.Style.STROKE);
		backPaint.setStrokeJoin(Paint.Join.ROUND);
		backPaint.setStrokeCap(Paint.Cap.ROUND);
		backPaint.setStrokeWidth(6);

		frontPaint = new Paint();
		frontPaint.setAntiAlias(true);
		frontPaint.setDither(true);
		frontPaint.setColor(0xFF259B24);
		frontPaint.setStyle(Paint.Style.STROKE);
		frontPaint.setStrokeJoin(Paint.Join.ROUND);
		frontPaint.setStrokeCap(Paint.Cap.ROUND);
		frontPaint.setStrokeWidth(6);

		tracePaint = new Paint();
		tracePaint.setAntiAlias(true);
		tracePaint.setDither(true);
		tracePaint.setColor(0xFF8278FF);
		tracePaint.setStyle(Paint.Style.FILL);
		tracePaint.setStrokeJoin(Paint.Join.ROUND);
		tracePaint.setStrokeCap(Paint.Cap.ROUND);
		tracePaint.setStrokeWidth(5);

		paths = new ArrayList<Tuple<Path, Type>>();

	}

	private boolean zooming = false;

	public void touch_start(float x, float y, boolean front) {
		zooming = true;
		if (front)
			paths.add(new Tuple<Path, Type>(new Path(), Type.FRONT));
		else
			paths.add(new Tuple<Path, Type>(new Path(), Type.BACK));
		paths.get(paths.size() - 1).first.reset();
		paths.get(paths.size() - 1).first.moveTo(x, y);
		mX = x;
		mY = y;
	}

	/**
	 * Replacing the list drops every stroke, but nothing here invalidates the view, so the strokes
	 * stay on screen until the next redraw.
	 */
	public void flushScribbles() {
		paths = new ArrayList<Tuple<Path, Type>>();
	}

	public void setMagnifyBitmap(Bitmap bmp) {
		magShader = new BitmapShader(bmp, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		magPaint = new Paint();
		magPaint.setShader(magShader);
		magPaint.setShadowLayer(10.0f, 1.0f, 1.0f, Color.GRAY);
		setLayerType(LAYER_TYPE_SOFTWARE, magPaint);
		magMatrix = new Matrix();
	}

	public void touch_move(float x, float y, float trueX, float trueY) {

		magX = trueX;
		magY = trueY;
		float dx = Math.abs(x - mX);
		float dy = Math.abs(y - mY);
		// Points closer than TOUCH_TOLERANCE on both axes are skipped. Each accepted point ends a
		// quadratic curve at the midpoint between it and the previous point, with the previous
		// point as control, so a move from (0,0) to (10,0) curves to (5,0).
		if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
			paths.get(paths.size() - 1).first.quadTo(mX, mY, (x + mX) / 2, (y + mY) / 2);
			mX = x;
			mY = y;
		}
	}

	public void touch_up() {
		zooming = false;
		// Throws IndexOutOfBoundsException if no stroke was started since construction or
		// flushScribbles.
		paths.get(paths.size() - 1).first.lineTo(mX, mY);

	}

	protected void onDraw(Canvas canvas) {
		for (Tuple<Path, Type> path : paths) {
			switch (path.second) {

			case BACK:
				canvas.drawPath(path.first, backPaint);
				break;
			case FRONT:
				canvas.drawPath(path.first, frontPaint);
				break;
			default:
				break;
			}

		}

		if (zooming && magShader != null) {

			// The magnifier sits 100 px up and left of the finger on each axis, or down and right
			// on an axis where the finger is within 100 px of the edge. For example, mX = 40 and
			// mY = 300 give a center of (140, 200).
			float circleX = 0;
			float circleY = 0;
			if (mX > 100)
				circleX = mX - 100;
			else
				circleX = mX + 100;

			if (mY > 100)
				circleY = mY - 100;
			else
				circleY = mY + 100;
			magMatrix.reset();

			magMatrix.postScale(1, 1);
			// Moves the bitmap so that point (magX, magY) falls on the circle's center, unscaled.
			magMatrix.postTranslate(circleX - magX, circleY - magY);
			magShader.setLocalMatrix(magMatrix);
			canvas.drawCircle(circleX, circleY, 50, magPaint);
			canvas.drawCircle(circleX, circleY, 5, tracePaint);
		}

	}

}
