/*
 * Static, stateless helpers for files, bitmaps, the camera and OpenCV. createImageFile and
 * savePhoto make timestamped files. decodeUriIntoPath copies picked content into a file and then
 * decodes it with setPic's two-pass, subsampled load. scribblesToMat flattens stroke points for
 * OpenCV, and the path that savePhoto returns is what scanPhoto passes to the media scanner.
 */
package com.evdetor.scribbler;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.opencv.core.CvType;
import org.opencv.core.Mat;

public class ScribblerUtils {
	private static final String TAG = "ScribblerUtils";

	private static String timeStamp() {
		return new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
	}

	/** A new, uniquely named .jpg file in dir (created if missing). */
	public static File createImageFile(File dir) throws IOException {
		if (dir != null)
			dir.mkdirs();
		// The timestamp alone resolves only to the second; createTempFile adds its own unique part
		// between prefix and suffix, so two files made in the same second still get different
		// names.
		return File.createTempFile("JPEG_" + timeStamp() + "_", ".jpg", dir);
	}

	/** Decodes the file, subsampled to roughly fit w x h (no scaling when w or h is not positive). */
	public static Bitmap setPic(String path, int w, int h) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		// The first pass reads only outWidth and outHeight and allocates no pixels.
		BitmapFactory.decodeFile(path, opts);
		int sample = 1;
		// Takes the smaller of the two ratios. For example, 4000 x 3000 into 1000 x 1000 gives
		// min(4, 3) = 3, and an image smaller than w x h gives 0, which is raised to 1.
		if (w > 0 && h > 0)
			sample = Math.max(1, Math.min(opts.outWidth / w, opts.outHeight / h));
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
		return BitmapFactory.decodeFile(path, opts);
	}

	/** Copies the content at uri into the file at path and decodes it with setPic. */
	public static Bitmap decodeUriIntoPath(Context ctx, Uri uri, String path, int w, int h) throws FileNotFoundException {
		InputStream in = ctx.getContentResolver().openInputStream(uri);
		if (in == null)
			throw new FileNotFoundException("Cannot open " + uri);
		// Both streams are closed on success and on failure, and a read or write error is rethrown
		// as FileNotFoundException, so callers handle a single exception type.
		try (InputStream is = in; OutputStream os = new FileOutputStream(path)) {
			byte[] buf = new byte[8192];
			int n;
			while ((n = is.read(buf)) > 0)
				os.write(buf, 0, n);
		} catch (IOException e) {
			throw new FileNotFoundException(e.getMessage());
		}
		return setPic(path, w, h);
	}

	/** All points of all strokes as an N x 2 CV_32FC1 Mat, one (x, y) per row. */
	public static Mat scribblesToMat(ArrayList<ArrayList<float[]>> scribbles) {
		int n = 0;
		for (ArrayList<float[]> stroke : scribbles)
			n += stroke.size();
		// With no points, the result is an empty Mat rather than a zero-row CV_32FC1 Mat.
		if (n == 0)
			return new Mat();
		float[] data = new float[n * 2];
		int i = 0;
		for (ArrayList<float[]> stroke : scribbles)
			for (float[] p : stroke) {
				data[i++] = p[0];
				data[i++] = p[1];
			}
		// Each float[] contributes only its first two entries, so n rows by 2 single-channel float
		// columns match the array filled above.
		Mat mat = new Mat(n, 2, CvType.CV_32FC1);
		mat.put(0, 0, data);
		return mat;
	}

	/** The default camera, or null when it cannot be opened. */
	public static Camera getCameraInstance() {
		try {
			return Camera.open();
		} catch (Exception e) {
			// Any failure to open, such as the camera being held elsewhere, is logged and turned
			// into null.
			Log.d(TAG, "Camera not available: " + e.getMessage());
			return null;
		}
	}

	/** Saves the bitmap as a new PNG in Pictures/folder; its absolute path, or null on failure. */
	public static String savePhoto(Bitmap bmp, String folder) {
		File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), folder);
		dir.mkdirs();
		File file = null;
		try {
			file = File.createTempFile("IMG_" + timeStamp() + "_", ".png", dir);
			try (OutputStream os = new FileOutputStream(file)) {
				// When compress returns false, control falls through to the delete below instead
				// of returning a path.
				if (bmp.compress(Bitmap.CompressFormat.PNG, 100, os))
					return file.getAbsolutePath();
			}
		} catch (IOException | RuntimeException e) {
			Log.d(TAG, "Cannot save photo: " + e.getMessage());
		}
		// No empty or partial file is left behind.
		if (file != null)
			file.delete();
		return null;
	}

	/** Makes a saved PNG visible to the media gallery. */
	public static void scanPhoto(String path, Context ctx) {
		if (path != null)
			MediaScannerConnection.scanFile(ctx, new String[] { path }, new String[] { "image/png" }, null);
	}

	/** Writes the bitmap to file as a JPEG; the file, or null on failure. */
	public static File savebitmap(Bitmap bmp, File file) {
		try (OutputStream os = new FileOutputStream(file)) {
			return bmp.compress(Bitmap.CompressFormat.JPEG, 100, os) ? file : null;
		} catch (IOException | RuntimeException e) {
			Log.d(TAG, "Cannot save bitmap: " + e.getMessage());
			return null;
		}
	}
}
