// Stand-in for OpenCV's Android helper class BaseLoaderCallback, handing on to Debian's OpenCV.
package org.opencv.android;

import android.app.Activity;
import android.content.Context;

public abstract class BaseLoaderCallback implements LoaderCallbackInterface {
	protected Context mAppContext;

	public BaseLoaderCallback(Context context) {
		mAppContext = context;
	}

	/** On failure, closes the activity that owns this callback. */
	@Override
	public void onManagerConnected(int status) {
		// Finishes directly; OpenCV's own version shows an error dialog first.
		if (status != SUCCESS && mAppContext instanceof Activity)
			((Activity) mAppContext).finish();
	}
}
