/*
 * A SurfaceView that sends a Camera's preview to its own surface. The holder callbacks attach and
 * start the preview when the surface appears, stop and restart it when the surface changes, and
 * stop it when the surface goes away. Every callback returns early on a null camera, and logs
 * failures instead of throwing them.
 */
package com.evdetor.scribbler;

import android.content.Context;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/** Live camera preview; the camera may be null or already released by MainActivity. */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {
	private static final String TAG = "CameraPreview";
	private final Camera mCamera;

	public CameraPreview(Context context, Camera camera) {
		super(context);
		mCamera = camera;
		// Without this registration, none of the three callbacks below would ever be called.
		getHolder().addCallback(this);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (mCamera == null)
			return;
		try {
			mCamera.setPreviewDisplay(holder);
			mCamera.startPreview();
		} catch (IOException | RuntimeException e) {
			Log.d(TAG, "Error starting camera preview: " + e.getMessage());
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
		if (mCamera == null || holder.getSurface() == null)
			return;
		try {
			mCamera.stopPreview();
		} catch (RuntimeException e) {
			// not previewing yet
		}
		// Restarts by reusing surfaceCreated, which attaches the holder again and starts the
		// preview.
		surfaceCreated(holder);
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (mCamera == null)
			return;
		try {
			mCamera.stopPreview();
		} catch (RuntimeException e) {
			Log.d(TAG, "Error stopping camera preview: " + e.getMessage());
		}
	}
}
