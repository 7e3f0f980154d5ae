/*
 * Drives MainActivity through the sticker flow under Robolectric. sticker() runs AppDriver's
 * takePhoto and cut steps, confirms with the OK menu item and taps the stick-camera effect, which
 * shows the cut-out as a draggable image over the live camera preview or a chosen background. A
 * shadow Camera replaces takePicture so that a real JPEG reaches the app. The static helpers read
 * views, the private save item and the public Pictures folders. The tests then check placement,
 * capture and undo, camera release on pause and back, dragging of overlapping stickers, and
 * saving.
 */
package com.evdetor.scribbler;

import static com.evdetor.scribbler.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.os.Environment;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ViewAnimator;

import java.io.ByteArrayOutputStream;
import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;

/** The cut-out as a sticker over a camera picture or a gallery image, drag, save, back. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = StickerTest.JpegCamera.class)
public class StickerTest {

	/** The camera hands a real 40x20 JPEG to the jpeg callback. */
	@Implements(Camera.class)
	public static class JpegCamera extends ShadowCamera {
		/**
		 * Only the jpeg callback is called, at once and on the caller's thread; shutter and raw
		 * are ignored and the camera argument is null. The bitmap is blank, so only its 40x20 size
		 * matters, which the capture test expects back as 20x40.
		 */
		@Implementation
		protected void takePicture(Camera.ShutterCallback s, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
			jpeg.onPictureTaken(out.toByteArray(), null);
		}
	}

	static MainActivity sticker() throws Exception {
		return sticker(launch());
	}

	/**
	 * Takes the controller so a caller can later pause and resume the same activity; launch() is
	 * the plain case.
	 */
	static MainActivity sticker(ActivityController<MainActivity> c) throws Exception {
		MainActivity a = c.get();
		takePhoto(a);
		cut(a);
		shadowOf(a).clickMenuItem(R.id.action_ok);
		a.findViewById(R.id.effect_stick_camera).performClick();
		idle();
		return a;
	}

	static PhotoDragView drag(Activity a) {
		return a.findViewById(R.id.image_view_move);
	}

	static Bitmap back(Activity a) {
		return ((BitmapDrawable) ((ImageView) a.findViewById(R.id.move_view_back)).getDrawable()).getBitmap();
	}

	static ViewGroup preview(Activity a) {
		return a.findViewById(R.id.camera_preview);
	}

	static boolean saveEnabled(Activity a) throws Exception {
		// The item is read through AppDriver's field helper by its private name, so renaming
		// mMenuSave breaks these tests.
		return ((MenuItem) field(a, "mMenuSave")).isEnabled();
	}

	static File[] pictures(String folder) {
		// listFiles gives null when the folder does not exist, so a caller's .length throws
		// instead of reporting zero.
		return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), folder).listFiles();
	}

	static void touch(View v, int action, float x, float y) {
		// Down time, event time and meta state are all 0; recycle returns the event to the pool
		// that obtain takes it from.
		MotionEvent e = MotionEvent.obtain(0, 0, action, x, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	@Test
	public void stickerIsSavedAndPlacedOverTheObjectAboveTheCameraPreview() throws Exception {
		MainActivity a = sticker();
		assertEquals(1, pictures("CutOuts").length);
		float[] topLeft = { 35, 20 }; // the disc's box in the photo, in bitmap pixels
		// The background view's image matrix maps bitmap pixels to view coordinates and
		// mapRadius(1) gives its scale. With a scale of 3, for example, the sticker must be 150
		// pixels wide within 7, and its corner must lie within 4 of the mapped (35,20).
		Matrix m = ((ImageView) a.findViewById(R.id.image_view_back)).getImageMatrix();
		m.mapPoints(topLeft);
		float scale = m.mapRadius(1);
		Rect r = drag(a).images.get(0).drawable.getBounds();
		assertEquals(1, drag(a).images.size());
		assertEquals(topLeft[0], r.left, scale + 1);
		assertEquals(topLeft[1], r.top, scale + 1);
		assertEquals(50 * scale, r.width(), 2 * scale + 1);
		assertEquals(50 * scale, r.height(), 2 * scale + 1);
		// Until a picture is captured, the live preview stays behind the sticker and save stays
		// disabled.
		assertEquals(View.VISIBLE, preview(a).getVisibility());
		assertTrue(preview(a).getChildAt(0) instanceof CameraPreview);
		assertFalse(saveEnabled(a));
	}

	@Test
	public void captureSetsTheTurnedPictureBehindAndUndoBringsThePreviewBack() throws Exception {
		MainActivity a = sticker();
		a.findViewById(R.id.camera_capture).performClick();
		idle();
		// The 40x20 JPEG from JpegCamera comes back 20x40, so the picture is turned a quarter
		// before it is set behind.
		assertEquals(20, back(a).getWidth());
		assertEquals(40, back(a).getHeight());
		assertTrue(saveEnabled(a));
		// Capture removes the preview child; undo must put a CameraPreview back and disable save
		// again.
		assertEquals(0, preview(a).getChildCount());

		a.findViewById(R.id.camera_undo).performClick();
		assertTrue(preview(a).getChildAt(0) instanceof CameraPreview);
		assertFalse(saveEnabled(a));
	}

	@Test
	public void pauseAndBackReleaseTheCameraAndResumeOpensItAgain() throws Exception {
		ActivityController<MainActivity> c = launch();
		MainActivity a = sticker(c);
		// After resume, mCamera must hold a Camera that has not been released; first is released
		// on pause and second on back.
		Camera first = field(a, "mCamera");
		c.pause();
		assertTrue(shadowOf(first).isReleased());
		assertEquals(0, preview(a).getChildCount());
		c.resume();
		Camera second = field(a, "mCamera");
		assertFalse(shadowOf(second).isReleased());
		assertTrue(preview(a).getChildAt(0) instanceof CameraPreview);
		a.onBackPressed();
		assertTrue(shadowOf(second).isReleased());
		assertEquals(0, preview(a).getChildCount());
	}

	@Test
	public void galleryImageGoesBehindAddedCutoutOnTopAndDragMovesOnlyTheTouchedOne() throws Exception {
		ActivityController<MainActivity> c = launch();
		MainActivity a = sticker(c);
		installApp(a, Intent.ACTION_GET_CONTENT);
		Bitmap green = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
		green.eraseColor(Color.GREEN);
		shadowOf(a).clickMenuItem(R.id.action_from_gallery);
		// As on a device, the activity is paused while the gallery is in front and gets the result
		// before it resumes.
		c.pause(); // the gallery app is in front
		answerGallery(a, shadowOf(a).getNextStartedActivityForResult().intent, green);
		c.resume();
		assertNull(field(a, "mCamera")); // the picked image, not the live preview, is behind
		assertEquals(60, back(a).getWidth());
		assertEquals(Color.GREEN, back(a).getPixel(30, 20));
		assertTrue(saveEnabled(a));

		shadowOf(a).clickMenuItem(R.id.action_add_cutout);
		// The second pick adds a new image at index 1, which is drawn on top.
		answerGallery(a, shadowOf(a).getNextStartedActivityForResult().intent, photo());
		assertEquals(2, drag(a).images.size());

		// copyBounds takes snapshots, whereas getBounds returns the drawable's own Rect, which the
		// drag would change.
		Rect first = drag(a).images.get(0).drawable.copyBounds(), top = drag(a).images.get(1).drawable.copyBounds();
		Rect both = new Rect(first);
		// intersect shrinks both to the overlap and returns false when the boxes do not meet. A
		// touch in the overlap checks that only the topmost, last image moves.
		assertTrue(both.intersect(top)); // the finger goes down where both stickers are
		touch(drag(a), MotionEvent.ACTION_DOWN, both.centerX(), both.centerY());
		touch(drag(a), MotionEvent.ACTION_MOVE, both.centerX() + 15, both.centerY() + 7);
		touch(drag(a), MotionEvent.ACTION_UP, both.centerX() + 15, both.centerY() + 7);
		// The top sticker must shift by exactly the finger's (15,7), and the lower one must not
		// move.
		top.offset(15, 7);
		assertEquals(top, drag(a).images.get(1).drawable.getBounds());
		assertEquals(first, drag(a).images.get(0).drawable.getBounds());
	}

	@Test
	public void saveWritesTheCompositeAndBackReturnsToEffectsWithoutStickers() throws Exception {
		MainActivity a = sticker();
		a.findViewById(R.id.camera_capture).performClick();
		shadowOf(a).clickMenuItem(R.id.action_save);
		idle();
		File[] saved = pictures("CutOutResults");
		assertEquals(1, saved.length);
		View layout = a.findViewById(R.id.move_view_layout);
		// The saved composite is as wide as the move view layout, not as the 20-pixel captured
		// picture.
		assertEquals(layout.getWidth(), BitmapFactory.decodeFile(saved[0].getPath()).getWidth());

		a.onBackPressed();
		idle();
		// Back shows bottom-bar child 1 with no stickers left. Reopening the effect must show
		// capture again, not the undo state left by the earlier capture.
		assertEquals(1, ((ViewAnimator) a.findViewById(R.id.bottom_bar)).getDisplayedChild());
		assertTrue(drag(a).images.isEmpty());
		a.findViewById(R.id.effect_stick_camera).performClick();
		idle();
		assertEquals(View.VISIBLE, a.findViewById(R.id.camera_capture).getVisibility()); // not undo
	}
}
