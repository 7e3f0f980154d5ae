/*
 * Test helpers that stand in for the user and for outside apps under Robolectric. launch starts
 * the real launcher activity with AsyncTasks run inline, and installApp registers fake camera or
 * gallery activities so the app's intents resolve. takePhoto, shootPhoto and answerGallery fake
 * those apps' results, while stroke and cut turn bitmap pixel coordinates into touches on the
 * drawing view. Tests check pixels against the synthetic photo and the W, H, OBJECT and BACKGROUND
 * constants.
 */
package com.evdetor.scribbler;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Drives MainActivity as a user and the other apps (camera, gallery) would. */
final class AppDriver {
	static final int W = 120, H = 90;
	static final int OBJECT = Color.rgb(220, 40, 30), BACKGROUND = Color.rgb(30, 60, 200);

	/** Starts the manifest's launcher activity; AsyncTasks then run at once on the caller. */
	static ActivityController<MainActivity> launch() throws Exception {
		// With the executor replaced by a direct call, background work has already finished when
		// execute returns, so tests need no waiting beyond idle().
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.evdetor.scribbler");
		// The activity class comes from the manifest's launch intent rather than being named
		// directly.
		@SuppressWarnings("unchecked")
		Class<MainActivity> launcher = (Class<MainActivity>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(launcher, intent).setup();
	}

	/** A photo made for the try: a red disc (the object) on a blue background. */
	static Bitmap photo() {
		Bitmap b = Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888);
		for (int y = 0; y < H; y++)
			for (int x = 0; x < W; x++)
				b.setPixel(x, y, isObject(x, y) ? OBJECT : BACKGROUND);
		return b;
	}

	static boolean isObject(int x, int y) {
		// A disc of radius 25 centred at (60, 45). For example, (60, 22) is 23 from the centre and
		// inside, while (60, 18) is 27 away and outside.
		return (x - 60) * (x - 60) + (y - 45) * (y - 45) < 25 * 25;
	}

	static void write(Bitmap b, File f) throws Exception {
		try (FileOutputStream out = new FileOutputStream(f)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	/** Registers an app for the intent's action, as the host's camera or gallery app. */
	static void installApp(Activity a, String action) {
		// The package name only has to differ per action, so the action's hash code is used in it.
		ComponentName app = new ComponentName("com.example." + action.hashCode(), "App");
		shadowOf(a.getPackageManager()).addActivityIfNotPresent(app);
		IntentFilter filter = new IntentFilter(action);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		try {
			filter.addDataType("image/*");
		} catch (IntentFilter.MalformedMimeTypeException e) {
			throw new RuntimeException(e);
		}
		shadowOf(a.getPackageManager()).addIntentFilterForActivity(app, filter);
		// The capture intent carries no MIME type, and a filter that lists a data type does not
		// match such an intent, so a second filter without a type is added.
		if (action.equals(MediaStore.ACTION_IMAGE_CAPTURE)) {
			IntentFilter plain = new IntentFilter(action);
			plain.addCategory(Intent.CATEGORY_DEFAULT);
			shadowOf(a.getPackageManager()).addIntentFilterForActivity(app, plain);
		}
	}

	/** Camera button, the camera app writes the photo to EXTRA_OUTPUT and answers RESULT_OK. */
	static void takePhoto(MainActivity a) throws Exception {
		shadowOf(a).receiveResult(shootPhoto(a), Activity.RESULT_OK, null);
		idle();
	}

	/** Camera button and the camera app's photo at EXTRA_OUTPUT; the request, not yet answered. */
	static Intent shootPhoto(MainActivity a) throws Exception {
		installApp(a, MediaStore.ACTION_IMAGE_CAPTURE);
		a.findViewById(R.id.action_camera).performClick();
		Intent sent = shadowOf(a).getNextStartedActivityForResult().intent;
		Uri out = sent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// Writing to the Uri's path assumes the app passes a Uri whose path is a real file.
		write(photo(), new File(out.getPath()));
		return sent;
	}

	/** The gallery app answers the request with the bitmap as content at a content Uri. */
	static void answerGallery(Activity a, Intent request, Bitmap b) {
		Uri uri = Uri.parse("content://com.example.gallery/photo");
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		b.compress(Bitmap.CompressFormat.PNG, 100, png);
		// The shadow resolver serves these bytes when the app opens the Uri.
		shadowOf(a.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));
		shadowOf(a).receiveResult(request, Activity.RESULT_OK, new Intent().setData(uri));
		idle();
	}

	/** A stroke through the given bitmap pixels (x0, y0, x1, y1, ...) on the drawing view. */
	static void stroke(MainActivity a, float... pts) {
		View draw = a.findViewById(R.id.image_view_draw);
		// Maps a bitmap pixel to the view through the back image's matrix and then the zoom.
		// Copying the matrix keeps postConcat from changing the ImageView's own matrix.
		Matrix toView = new Matrix(((ImageView) a.findViewById(R.id.image_view_back)).getImageMatrix());
		Matrix zoom = ((ZoomView) a.findViewById(R.id.scribble_zoom_view)).getDrawMat();
		toView.postConcat(zoom);
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i < pts.length; i += 2) {
			float[] p = { pts[i], pts[i + 1] };
			toView.mapPoints(p);
			// The first point is the down, the last is the up and all others are moves; t + i
			// makes event times increase along the stroke.
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == pts.length - 2 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			MotionEvent e = MotionEvent.obtain(t, t + i, action, p[0], p[1], 0);
			draw.dispatchTouchEvent(e);
			e.recycle();
		}
		idle();
	}

	/** A front stroke across the disc, then a back stroke along the background: the first cut. */
	static void cut(MainActivity a) {
		// The front stroke runs along row 45 from x 45 to 75, inside the disc. The back stroke
		// runs along row 5 and down column 115, all in the background.
		stroke(a, 45, 45, 55, 45, 65, 45, 75, 45);
		stroke(a, 5, 5, 40, 5, 80, 5, 115, 5, 115, 85);
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@SuppressWarnings("unchecked")
	static <T> T field(Object o, String name) throws Exception {
		// getDeclaredField looks only at the object's own class, so inherited fields are not
		// found.
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return (T) f.get(o);
	}
}
