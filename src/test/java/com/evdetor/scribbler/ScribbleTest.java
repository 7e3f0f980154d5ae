/*
 * Robolectric tests of MainActivity's welcome and scribble stages, driven through AppDriver. They
 * cover the start-up menus, a photo from the camera or the gallery, front and back strokes
 * producing a mask and a contour picture, choosing the stroke kind in the scribble dialog,
 * stroking after a zoom, discard and OK, and how back presses and recreation move between stages.
 * Private state is read through AppDriver.field, so renaming those fields breaks these tests.
 */
package com.evdetor.scribbler;

import static com.evdetor.scribbler.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewAnimator;

import java.io.File;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.opencv.core.Mat;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCanvas;

/** Start, photo in, strokes, scribble kinds, zoom, discard, OK, back. */
@RunWith(RobolectricTestRunner.class)
public class ScribbleTest {

	/**
	 * Returns the picture currently shown behind the strokes; tests compare it by identity with
	 * mImgBase and mImgContour.
	 */
	static Bitmap shown(Activity a) {
		return ((BitmapDrawable) ((ImageView) a.findViewById(R.id.image_view_back)).getDrawable()).getBitmap();
	}

	@Test
	public void startsOnWelcomeScreenWithAboutSettingsTutorial() throws Exception {
		MainActivity a = launch().get();
		assertFalse(a.isFinishing());
		assertEquals(View.VISIBLE, a.findViewById(R.id.welcome_layout).getVisibility());
		assertEquals(View.INVISIBLE, a.findViewById(R.id.work_layout).getVisibility());
		for (String item : new String[] { "mMenuAbout", "mMenuSettings", "mMenuTutorial" })
			assertTrue(item, ((MenuItem) field(a, item)).isVisible());
		for (String item : new String[] { "mMenuOK", "mMenuDiscard", "mMenuSave", "mMenuCutout", "mMenuGallery" })
			assertFalse(item, ((MenuItem) field(a, item)).isVisible());
	}

	@Test
	public void cameraPhotoIsShownOnScribbleScreen() throws Exception {
		MainActivity a = launch().get();
		takePhoto(a);
		assertEquals(View.VISIBLE, a.findViewById(R.id.work_layout).getVisibility());
		assertEquals(W, shown(a).getWidth());
		assertEquals(OBJECT, shown(a).getPixel(60, 45));
		assertEquals(BACKGROUND, shown(a).getPixel(5, 5));
	}

	@Test
	public void galleryPhotoIsShownAndAnUnreadableOneIsIgnored() throws Exception {
		MainActivity a = launch().get();
		installApp(a, Intent.ACTION_GET_CONTENT);
		a.findViewById(R.id.action_gallery).performClick();
		ShadowActivity.IntentForResult sent = shadowOf(a).getNextStartedActivityForResult();
		assertEquals("image/*", sent.intent.getType());

		Uri missing = Uri.fromFile(new File(a.getCacheDir(), "missing.png"));
		// A Uri to a file that does not exist must leave the activity running and show no picture.
		shadowOf(a).receiveResult(sent.intent, Activity.RESULT_OK, new Intent().setData(missing));
		assertFalse(a.isFinishing());
		assertNull(((ImageView) a.findViewById(R.id.image_view_back)).getDrawable());

		answerGallery(a, sent.intent, photo());
		assertEquals(View.VISIBLE, a.findViewById(R.id.work_layout).getVisibility());
		assertEquals(OBJECT, shown(a).getPixel(60, 45));
	}

	@Test
	public void frontThenBackStrokeAreDrawnInTheirColoursAndCutTheObject() throws Exception {
		MainActivity a = launch().get();
		takePhoto(a);
		Bitmap base = field(a, "mImgBase");
		assertFalse(((MenuItem) field(a, "mMenuOK")).isVisible()); // no mask for the effects yet
		cut(a);

		ArrayList<ArrayList<float[]>> front = field(a, "mFrontScribbles"), back = field(a, "mBackScribbles");
		assertEquals(1, front.size());
		// The tolerance of 1 allows for rounding when the touch is mapped back from view to bitmap
		// coordinates.
		assertEquals(45, front.get(0).get(0)[0], 1);
		assertEquals(45, front.get(0).get(0)[1], 1);
		assertEquals(5, back.get(0).get(0)[1], 1);

		Canvas canvas = new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888));
		a.findViewById(R.id.image_view_draw).draw(canvas);
		ShadowCanvas drawn = Shadow.extract(canvas);
		// Drawn paths are checked by index: the first, front stroke uses one paint colour and the
		// second, back stroke uses another.
		assertEquals(0xFF259B24, drawn.getDrawnPathPaint(0).getColor());
		assertEquals(0xFF940B10, drawn.getDrawnPathPaint(1).getColor());

		Mat mask = field(a, "mObjectMask");
		assertEquals(255, mask.get(45, 60)[0], 0);
		assertEquals(0, mask.get(5, 5)[0], 0);
		// After a cut, the view shows the contour bitmap rather than the base photo.
		assertNotSame(base, shown(a));
		assertSame(field(a, "mImgContour"), shown(a));
		assertTrue(((MenuItem) field(a, "mMenuOK")).isVisible());
	}
	@Test
	public void scribbleButtonDialogPicksTheKindOfTheNextStroke() throws Exception {
		MainActivity a = launch().get();
		takePhoto(a);
		cut(a);
		Bitmap firstCut = shown(a);
		a.findViewById(R.id.scribble_button).performClick();
		idle();
		DialogFragment chooser = (DialogFragment) a.getFragmentManager().findFragmentByTag("Scribble Chooser");
		chooser.getDialog().findViewById(R.id.layout_background).performClick();
		idle();
		// Picking the background entry changes the message, so the next stroke is recorded as a
		// back stroke.
		assertEquals(a.getString(R.string.action_scribble_back), ((TextView) a.findViewById(R.id.scibble_message)).getText());
		stroke(a, 110, 80, 115, 60, 115, 40);
		ArrayList<ArrayList<float[]>> back = field(a, "mBackScribbles");
		assertEquals(2, back.size());
		assertEquals(1, ((ArrayList<?>) field(a, "mFrontScribbles")).size());
		assertNotSame(firstCut, shown(a));
		// The new back stroke near (110, 80) must push row 80, column 110 out of the object mask.
		assertEquals(0, ((Mat) field(a, "mObjectMask")).get(80, 110)[0], 0);
	}

	@Test
	public void strokeWhileZoomedLandsOnTheRightPixels() throws Exception {
		MainActivity a = launch().get();
		takePhoto(a);
		TextView instruction = a.findViewById(R.id.scibble_message);
		a.findViewById(R.id.scribble_zoom).performClick();
		assertEquals(a.getString(R.string.action_zoom), instruction.getText());
		ZoomView zoom = a.findViewById(R.id.scribble_zoom_view);
		long t = SystemClock.uptimeMillis();
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		// Down, move and up at (100, 100), (115, 110) and (130, 120) while zooming form a
		// one-finger drag, which pans the matrix.
		for (int i = 0; i < 3; i++)
			zoom.dispatchTouchEvent(MotionEvent.obtain(t, t + i, actions[i], 100 + 15 * i, 100 + 10 * i, 0));
		assertFalse(zoom.getDrawMat().isIdentity());
		// Touches are intercepted while zooming, so no stroke has been started.
		assertNull(field(a, "mCurrentScribbles"));
		a.findViewById(R.id.scribble_zoom).performClick();
		assertEquals(a.getString(R.string.action_scribble_front), instruction.getText());
		// stroke maps through the zoom matrix, which is no longer the identity, so the first
		// recorded point must still be about (50, 40) in the bitmap.
		stroke(a, 50, 40, 60, 40, 70, 40);
		float[] first = ((ArrayList<ArrayList<float[]>>) field(a, "mFrontScribbles")).get(0).get(0);
		assertEquals(50, first[0], 1);
		assertEquals(40, first[1], 1);
	}

	@Test
	public void discardClearsStrokesAndOkShowsTheEffectsBar() throws Exception {
		MainActivity a = launch().get();
		takePhoto(a);
		cut(a);
		shadowOf(a).clickMenuItem(R.id.action_discard);
		assertEquals(0, ((ArrayList<?>) field(a, "mFrontScribbles")).size());
		assertSame(field(a, "mImgBase"), shown(a));
		cut(a);
		((ZoomView) a.findViewById(R.id.scribble_zoom_view)).getDrawMat().setScale(2, 2);
		// The 2x zoom set just above must be reset to the identity by OK.
		shadowOf(a).clickMenuItem(R.id.action_ok);
		assertTrue(((ZoomView) a.findViewById(R.id.scribble_zoom_view)).getDrawMat().isIdentity());
		assertEquals(MainActivity.ANIMATOR_CHILD_EFFECTS, ((ViewAnimator) a.findViewById(R.id.bottom_bar)).getDisplayedChild());
		assertEquals(View.VISIBLE, a.findViewById(R.id.effect_blur).getVisibility());
	}

	@Test
	public void backStepsThroughTheScreensAndModeAndPhotoSurviveRecreation() throws Exception {
		ActivityController<MainActivity> c = launch();
		MainActivity a = c.get();
		shootPhoto(a);
		// The activity is rebuilt while the camera app runs; its result comes before onResume.
		Bundle state = new Bundle();
		c.pause().stop().saveInstanceState(state).destroy();
		c = Robolectric.buildActivity(MainActivity.class, a.getIntent()).create(state).start().restoreInstanceState(state).postCreate(state);
		// The result carries no intent, as from a camera app that writes only to EXTRA_OUTPUT, so
		// the rebuilt activity has to know the output file from before.
		shadowOf(c.get()).callOnActivityResult(MainActivity.REQUEST_IMAGE_CAPTURE, Activity.RESULT_OK, null);
		a = c.resume().visible().get();
		assertEquals(View.VISIBLE, a.findViewById(R.id.work_layout).getVisibility());
		assertEquals(OBJECT, shown(a).getPixel(60, 45));

		cut(a);
		shadowOf(a).clickMenuItem(R.id.action_ok);
		a = c.recreate().get(); // the photo and its mask are gone: start over
		assertEquals(View.VISIBLE, a.findViewById(R.id.welcome_layout).getVisibility());
		// mAppMode is compared through toString, so the name WELCOME is part of what is tested.
		assertEquals("WELCOME", field(a, "mAppMode").toString());

		takePhoto(a);
		cut(a);
		shadowOf(a).clickMenuItem(R.id.action_ok);
		// The first back press leaves effects for the scribble bar; the second returns to welcome
		// and clears mPhotoFile.
		a.onBackPressed();
		assertEquals(MainActivity.ANIMATOR_CHILD_SCRIBBLE, ((ViewAnimator) a.findViewById(R.id.bottom_bar)).getDisplayedChild());
		a.onBackPressed();
		// Running the main looper lets work posted by the back press finish before state is read.
		idle();
		a = c.get();
		assertEquals(View.VISIBLE, a.findViewById(R.id.welcome_layout).getVisibility());
		assertNull(field(a, "mPhotoFile"));
	}
}
