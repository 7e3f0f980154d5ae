/*
 * Robolectric tests of the effects stage and of the native calls behind the cut. effect and slide
 * drive the UI: photo, cut, OK and an effect button, then a seek bar position whose picture is
 * read back from the back image view. The tests check blur and gray on each side of the slider,
 * saving and scanning a PNG, that the settings change which density the cut builds, and direct
 * calls to DoKernelEstimation and DoAlphaFromMask.
 */
package com.evdetor.scribbler;

import static com.evdetor.scribbler.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.SeekBar;

import java.io.File;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.opencv.android.Utils;
import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Scalar;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaScannerConnection;

/** Blur and gray with save; the settings the cut reads; the native rules. */
@RunWith(RobolectricTestRunner.class)
public class EffectsTest {

	/** Photo, cut, OK, then the effect button. */
	static MainActivity effect(int button) throws Exception {
		MainActivity a = launch().get();
		takePhoto(a);
		cut(a);
		shadowOf(a).clickMenuItem(R.id.action_ok);
		a.findViewById(button).performClick();
		return a;
	}

	/** Drops the slider thumb at progress (max / 2 * half) and returns the picture shown. */
	static Bitmap slide(MainActivity a, int bar, int half) {
		SeekBar s = a.findViewById(bar);
		// half values 0, 1 and 2 give progress 0, max / 2 and max / 2 * 2, which is max for an
		// even max and one less for an odd one.
		s.setProgress(s.getMax() / 2 * half);
		// setProgress alone does not call onStopTrackingTouch, so the test calls it the way
		// lifting the thumb would.
		shadowOf(s).getOnSeekBarChangeListener().onStopTrackingTouch(s);
		idle();
		return ((BitmapDrawable) ((ImageView) a.findViewById(R.id.image_view_back)).getDrawable()).getBitmap();
	}

	static boolean gray(int c) {
		return Color.red(c) == Color.green(c) && Color.green(c) == Color.blue(c);
	}

	static Mat points(float... xy) {
		Mat m = new Mat(xy.length / 2, 2, CvType.CV_32FC1);
		m.put(0, 0, xy);
		return m;
	}

	static boolean same(Mat x, Mat y) {
		// NORM_INF of the difference is its largest absolute element, so 0 means every element is
		// equal.
		return Core.norm(x, y, Core.NORM_INF) == 0;
	}

	@Test
	public void blurRightBlursBackgroundLeftBlursObjectAndSaveWritesScannedPng() throws Exception {
		MainActivity a = effect(R.id.effect_blur);
		MenuItem save = field(a, "mMenuSave");
		assertFalse(save.isEnabled()); // nothing to save before the slider's first result
		Bitmap right = slide(a, R.id.blur_bar, 2);
		// Rows 18 and 22 lie on either side of the disc's top edge at row 20 in column 60, so blur
		// mixes red into the blue just outside it.
		assertTrue(Color.red(right.getPixel(60, 18)) > Color.red(BACKGROUND)); // background, 2 px off the disc
		assertEquals(OBJECT, right.getPixel(60, 22)); // object, 2 px inside
		Bitmap left = slide(a, R.id.blur_bar, 0);
		assertEquals(BACKGROUND, left.getPixel(60, 18));
		assertTrue(Color.blue(left.getPixel(60, 22)) > Color.blue(OBJECT));

		assertTrue(save.isEnabled());
		shadowOf(a).clickMenuItem(R.id.action_save);
		idle();
		Set<String> scanned = ShadowMediaScannerConnection.getSavedPaths();
		assertEquals(1, scanned.size());
		File png = new File(scanned.iterator().next());
		assertEquals(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "CutOutResults"), png.getParentFile());
		assertTrue(png.getName().endsWith(".png"));
		// The saved file must hold the last result shown, the left blur, not the first.
		assertEquals(left.getPixel(60, 22), BitmapFactory.decodeFile(png.getPath()).getPixel(60, 22));
	}

	@Test
	public void grayRightGraysBackgroundLeftGraysObjectCentreKeepsPhoto() throws Exception {
		MainActivity a = effect(R.id.effect_gray);
		Bitmap right = slide(a, R.id.gray_bar, 2);
		assertTrue(gray(right.getPixel(5, 5)));
		assertEquals(OBJECT, right.getPixel(60, 45));
		Bitmap left = slide(a, R.id.gray_bar, 0);
		assertTrue(gray(left.getPixel(60, 45)));
		assertEquals(BACKGROUND, left.getPixel(5, 5));

		// At the centre position the effect must leave every pixel equal to the unedited photo in
		// mImgBase.
		Bitmap centre = slide(a, R.id.gray_bar, 1), base = field(a, "mImgBase");
		int[] got = new int[W * H], want = new int[W * H];
		centre.getPixels(got, 0, W, 0, 0, W, H);
		base.getPixels(want, 0, W, 0, 0, W, H);
		assertArrayEquals(want, got);
	}

	@Test
	public void cutReadsFigtreeAndLevelsetSettings() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean(MainActivity.PREF_USE_FIGTREE, false).putBoolean(MainActivity.PREF_USE_LEVELSET, true).commit();
		MainActivity a = launch().get();
		takePhoto(a);
		cut(a);
		Mat mask = field(a, "mObjectMask"), front = field(a, "mFrontPDF");
		// With FIGTree off and the level set on, the mask must still separate the disc from the
		// background.
		assertEquals(255, mask.get(45, 60)[0], 0);
		assertEquals(0, mask.get(5, 5)[0], 0);
		// A plain histogram is 0 off the stroke's colour; FIGTree's Gaussian density is > 0 everywhere
		assertEquals(Core.countNonZero(mask), Core.countNonZero(front));
	}

	@Test
	public void nativeModesKeepTheOtherPdfAndAlphaCropsToTheMaskBox() throws Exception {
		MainActivity a = launch().get();
		Mat pic = new Mat(), res = new Mat(), front = new Mat(), back = new Mat(), mask = new Mat();
		Utils.bitmapToMat(photo(), pic);
		Mat disc = points(50, 45, 70, 45), bg = points(5, 5, 115, 5);
		// Mode 0 gives the baseline. Modes 1 and 2 then pass swapped or repeated point sets, so
		// any density they rebuild comes out visibly different.
		a.DoKernelEstimation(pic.nativeObj, disc.nativeObj, bg.nativeObj, res.nativeObj, 0, front.nativeObj, back.nativeObj, mask.nativeObj, true, false);
		Mat f0 = front.clone(), b0 = back.clone();
		// Mode 1 must rebuild only the front density.
		a.DoKernelEstimation(pic.nativeObj, bg.nativeObj, disc.nativeObj, res.nativeObj, 1, front.nativeObj, back.nativeObj, mask.nativeObj, true, false);
		assertFalse(same(f0, front));
		assertTrue(same(b0, back));
		Mat f1 = front.clone();
		// Mode 2 must rebuild only the back density.
		a.DoKernelEstimation(pic.nativeObj, disc.nativeObj, disc.nativeObj, res.nativeObj, 2, front.nativeObj, back.nativeObj, mask.nativeObj, true, false);
		assertTrue(same(f1, front));
		assertFalse(same(b0, back));

		Mat box = Mat.zeros(H, W, CvType.CV_8UC1), bound = new Mat();
		box.submat(20, 60, 30, 70).setTo(new Scalar(255));
		box.submat(30, 40, 40, 50).setTo(new Scalar(0)); // a hole: outside the mask, inside the box
		// The box spans rows 20 to 59 and columns 30 to 69, so the crop is 40 x 40, and bound
		// holds its top-left as x 30 then y 20.
		a.DoAlphaFromMask(pic.nativeObj, box.nativeObj, res.nativeObj, bound.nativeObj, false);
		assertEquals(30, bound.get(0, 0)[0], 0);
		assertEquals(20, bound.get(0, 1)[0], 0);
		assertEquals(40, res.cols());
		assertEquals(40, res.rows());
		// Crop (0, 0) is photo row 20, column 30, inside the mask, so it is opaque. Crop (15, 15)
		// is row 35, column 45, inside the hole, so it is transparent.
		assertEquals(255, res.get(0, 0)[3], 0);
		assertEquals(0, res.get(15, 15)[3], 0);
	}
}
