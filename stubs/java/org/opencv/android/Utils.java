// Stand-in for OpenCV's Android helper class Utils, handing on to Debian's OpenCV.
package org.opencv.android;

import android.graphics.Bitmap;

import org.opencv.core.CvType;
import org.opencv.core.Mat;

public class Utils {

	/** Fills mat with the bitmap as height x width CV_8UC4 RGBA. */
	public static void bitmapToMat(Bitmap bmp, Mat mat) {
		int w = bmp.getWidth(), h = bmp.getHeight();
		int[] px = new int[w * h];
		// getPixels gives unpremultiplied colours; OpenCV copies the stored premultiplied bytes.
		bmp.getPixels(px, 0, w, 0, 0, w, h);
		byte[] data = new byte[px.length * 4];
		for (int i = 0; i < px.length; i++) {
			int c = px[i];
			data[4 * i] = (byte) (c >> 16);
			data[4 * i + 1] = (byte) (c >> 8);
			data[4 * i + 2] = (byte) c;
			data[4 * i + 3] = (byte) (c >>> 24);
		}
		mat.create(h, w, CvType.CV_8UC4);
		mat.put(0, 0, data);
	}

	public static void matToBitmap(Mat mat, Bitmap bmp) {
		matToBitmap(mat, bmp, false);
	}

	/**
	 * Copies an RGBA CV_8UC4 Mat of the bitmap's size into the bitmap. setPixels takes
	 * unpremultiplied colours, so premultiplyAlpha needs no extra work.
	 */
	public static void matToBitmap(Mat mat, Bitmap bmp, boolean premultiplyAlpha) {
		int w = bmp.getWidth(), h = bmp.getHeight();
		if (mat.rows() != h || mat.cols() != w)
			throw new IllegalArgumentException("Mat " + mat.cols() + "x" + mat.rows() + " does not match bitmap " + w + "x" + h);
		byte[] data = new byte[w * h * 4];
		// Assumes 4 channels; OpenCV also converts 1- and 3-channel Mats.
		mat.get(0, 0, data);
		int[] px = new int[w * h];
		for (int i = 0; i < px.length; i++)
			px[i] = (data[4 * i + 3] & 0xff) << 24 | (data[4 * i] & 0xff) << 16 | (data[4 * i + 1] & 0xff) << 8 | (data[4 * i + 2] & 0xff);
		bmp.setPixels(px, 0, w, 0, 0, w, h);
	}
}
