/*
 * A View that keeps a stack of drawables and lets one finger drag whichever image lies under the
 * touch. The load methods append an Item whose drawable bounds fix its place, and onDraw paints
 * the list in order. onTouchEvent picks the topmost hit on down, shifts its bounds on each move
 * and lets go on up or cancel. The dragged item and the last touch point are the state these touch
 * events share.
 */
package com.evdetor.scribbler;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/** Shows images over its background; each can be dragged with one finger. */
public class PhotoDragView extends View {

	/** One image; its place in view coordinates is drawable.getBounds(). */
	static class Item {
		final Drawable drawable;

		Item(Drawable d, int left, int top, int width, int height) {
			drawable = d;
			d.setBounds(left, top, left + width, top + height);
		}
	}

	// Drawn in order, so the last added is on top.
	final ArrayList<Item> images = new ArrayList<Item>();
	private Item mDragged;
	private float mLastX, mLastY;

	public PhotoDragView(Context context) {
		super(context);
	}

	public PhotoDragView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Adds an image at its intrinsic size, centred in the view. */
	public void loadAnImage(Context context, Drawable d) {
		int w = d.getIntrinsicWidth(), h = d.getIntrinsicHeight();
		// Centring uses the current view size, so before layout getWidth() is 0 and the image
		// lands above and left of the origin. For example, a 100 x 60 image in a 300 x 200 view
		// gets left 100 and top 70.
		images.add(new Item(d, (getWidth() - w) / 2, (getHeight() - h) / 2, w, h));
		invalidate();
	}

	/** Adds an image with its top-left at (x, y), drawn at scale times its bitmap size. */
	public void loadAnImageInPlace(Context context, BitmapDrawable d, float x, float y, float scale) {
		// Example: a 400 x 300 bitmap at scale 0.5 gets bounds of 200 x 150 from the rounded
		// top-left.
		int w = Math.round(d.getBitmap().getWidth() * scale);
		int h = Math.round(d.getBitmap().getHeight() * scale);
		images.add(new Item(d, Math.round(x), Math.round(y), w, h));
		invalidate();
	}

	public void clearDragView() {
		images.clear();
		mDragged = null;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		for (Item item : images)
			item.drawable.draw(canvas);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX(), y = event.getY();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDragged = null;
			// Searches from the end of the list, so the image drawn on top wins where images
			// overlap.
			for (int i = images.size() - 1; i >= 0 && mDragged == null; i--)
				if (images.get(i).drawable.getBounds().contains((int) x, (int) y))
					mDragged = images.get(i);
			// Returning false on a miss means this view receives none of the gesture's later
			// events.
			if (mDragged == null)
				return false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (mDragged != null) {
				// Whole pixels only; the remainder carries over to the next move.
				int dx = Math.round(x - mLastX), dy = Math.round(y - mLastY);
				Rect r = mDragged.drawable.copyBounds();
				r.offset(dx, dy);
				mDragged.drawable.setBounds(r);
				mLastX += dx;
				mLastY += dy;
				invalidate();
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mDragged = null;
			return true;
		}
		// Reached after a hit ACTION_DOWN and for unhandled actions, so the first move's delta is
		// measured from the touch-down point.
		mLastX = x;
		mLastY = y;
		return true;
	}
}
