// Stand-in for OpenCV's Android helper class OpenCVLoader, handing on to Debian's OpenCV.
package org.opencv.android;

import android.util.Log;

import org.opencv.core.Core;

public class OpenCVLoader {

	/** Loads OpenCV's native library; false when it cannot be found. */
	public static boolean initDebug() {
		try {
			System.loadLibrary(Core.NATIVE_LIBRARY_NAME);
			return true;
		} catch (UnsatisfiedLinkError e) {
			Log.e("OpenCVLoader", "Cannot load " + Core.NATIVE_LIBRARY_NAME, e);
			return false;
		}
	}
}
