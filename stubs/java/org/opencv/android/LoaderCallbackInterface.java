// Stand-in for OpenCV's Android helper class LoaderCallbackInterface, handing on to Debian's OpenCV.
package org.opencv.android;

/**
 * Unlike OpenCV's, declares only SUCCESS.
 */
public interface LoaderCallbackInterface {
	int SUCCESS = 0;

	void onManagerConnected(int status);
}
