/*
 * Runs a photo cut-out workflow: the user takes or picks a photo, draws foreground and background
 * strokes on it, and native code fed those strokes estimates an object mask that later drives a
 * blur, a gray or a camera-sticker effect. mAppMode is the screen state, and updateVisibilty turns
 * each mode into visible views, menu items and a bottom-bar page. Touches are mapped from view to
 * bitmap coordinates and stored per stroke in mFrontScribbles or mBackScribbles. Once both lists
 * hold a stroke, each finished stroke starts RunKernelEstimationTask, which shares mObjectMask,
 * mFrontPDF and mBackPDF with the effect tasks; every AsyncTask calls native code off the UI
 * thread and applies its bitmap in onPostExecute.
 */
package com.evdetor.scribbler;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewAnimator;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.opencv.android.BaseLoaderCallback;
import org.opencv.android.LoaderCallbackInterface;
import org.opencv.android.OpenCVLoader;
import org.opencv.android.Utils;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Scalar;

public class MainActivity extends Activity implements ColorDialog.ColorDialogListener {

	public static final String TAG = "SCRIBBLER_TAG";

	/**
	 * Bundle keys: onSaveInstanceState stores the mode's ordinal and the capture file under them,
	 * and onRestoreInstanceState reads them back.
	 */
	static final String STATE_APP_MODE = "appMode";
	static final String STATE_PHOTO_FILE = "photoFile";

	/**
	 * Request codes for startActivityForResult; onActivityResult branches on them, and
	 * GALLERY_CUTOUT loads the pick as a draggable sticker instead of as a new base photo.
	 */
	static final int REQUEST_IMAGE_CAPTURE = 1;
	static final int REQUEST_IMAGE_GALLERY = 2;
	static final int REQUEST_IMAGE_GALLERY_CUTOUT = 3;

	/**
	 * Preference keys read in the tasks' onPreExecute; a missing value counts as true for FIGTree
	 * and false for level sets.
	 */
	public static final String PREF_USE_FIGTREE = "cutout_use_figtree";
	public static final String PREF_USE_LEVELSET = "cutout_use_levelset";

	public static final int MEDIA_TYPE_IMAGE = 1;

	// Application Mode Logic
	private enum AppMode {
		/**
		 * Only the ordinal is saved across recreation, so reordering these constants changes which
		 * mode a saved state restores to.
		 */
		WELCOME, SCRIBBLE, EFFECT_BLUR, EFFECT_GRAY, EFFECT_STICKER, CHOOSE_EFFECT
	}

	/**
	 * Screen state read by updateVisibilty; onEffectClick's sticker case sets it but leaves the
	 * layout switch to RunAlphaTask.onPostExecute.
	 */
	private AppMode mAppMode = AppMode.WELCOME;

	/**
	 * Kind of stroke the next touch on the drawing view starts; NONE makes onTouch ignore touches
	 * until the scribble dialog picks FRONT or BACK.
	 */
	private enum Mode {
		FRONT, BACK, NONE
	}

	private Mode mCurrentMode = Mode.NONE;
	/**
	 * True while the floating panel is at rest; updateScribble flips it so mHideAnim alternates
	 * between start and reverse.
	 */
	private boolean mIsReverseAnim = true;
	/**
	 * Toggled only by zoomButtonOnClickListener, which also pushes it into mZoomableLayout.
	 */
	private boolean mZoomEnabled = false;
	/**
	 * True between the DOWN and UP that updateScribble accepts; it stops a second DOWN from
	 * opening a stroke and an UP from closing one twice.
	 */
	private boolean mFingerDown = false;
	/**
	 * Set while the finger is down outside the bitmap; the next touch inside the bitmap opens a
	 * new stroke with a synthetic DOWN.
	 */
	private boolean mOutOfImageFingerDown = false;

	// Constants for mBottomBar indices
	static final int ANIMATOR_CHILD_SCRIBBLE = 0;
	/**
	 * Child indices of mBottomBar passed to setDisplayedChild; each one names the page shown for a
	 * mode, together with ANIMATOR_CHILD_SCRIBBLE above.
	 */
	static final int ANIMATOR_CHILD_EFFECTS = 1;
	static final int ANIMATOR_CHILD_CAMERA = 2;
	static final int ANIMATOR_CHILD_BLUR = 3;
	static final int ANIMATOR_CHILD_GRAY = 4;

	// app's layouts
	private LinearLayout mWelcomeLayout;
	private LinearLayout mWorkLayout;
	private DrawableImageView mDrawView;
	private ImageView mBackImage;
	private ImageButton mScribbleButton;
	private LinearLayout mFloatingLayout;
	private FrameLayout mScribbleLayout;
	private PhotoDragView mMoveView;
	private RelativeLayout mMoveLayout;
	private FrameLayout mCameraLayout;
	private ImageButton mCameraControlCapture;
	private ImageButton mCameraControlUndo;
	private LinearLayout mCameraControl;
	private CameraPreview mCameraPreview;
	private TextView mScribbleInstruction;
	private LinearLayout mInstructionsLayout;
	private ImageButton mZoomButton;
	private ZoomView mZoomableLayout;
	private ImageView mWelcomeImage;
	private LinearLayout mEffectsLayout;
	private RelativeLayout mDetailsLayout;
	private LinearLayout mBlurControl;
	private SeekBar mBlurBar;
	private SeekBar mGrayBar;
	private ImageView mMoveBackImage;
	private ViewAnimator mBottomBar;
	private Animation mInAnim;
	private Animation mOutAnim;
	private Animation mRightAnim;
	private Animation mLeftAnim;
	/**
	 * Built anew each time updateVisibilty lays out SCRIBBLE, then started and reversed by
	 * updateScribble while strokes are drawn.
	 */
	private ObjectAnimator mHideAnim;
	private Animation mHoverAnim;
	/**
	 * The menu fields stay null until onCreateOptionsMenu fills them from the inflated menu.
	 */
	private MenuItem mMenuOK;
	private MenuItem mMenuDiscard;
	private MenuItem mMenuCutout;
	private MenuItem mMenuGallery;
	private MenuItem mMenuSave;
	private MenuItem mMenuAbout;
	private MenuItem mMenuSettings;
	private MenuItem mMenuTutorial;
	private ActionBar mAppBar;

	// app's camera object
	private Camera mCamera;

	// app's data
	private ArrayList<ArrayList<float[]>> mCurrentScribbles;
	/**
	 * Each stroke is a list of {x, y} points in bitmap pixels; mCurrentScribbles points at
	 * whichever of these two lists the open stroke belongs to.
	 */
	private ArrayList<ArrayList<float[]>> mFrontScribbles;
	private ArrayList<ArrayList<float[]>> mBackScribbles;
	/**
	 * Single-channel 8-bit Mat sized like mImgBase, created filled with 255 when the first pair of
	 * strokes completes; the blur, gray and alpha tasks all read it.
	 */
	private Mat mObjectMask;
	/**
	 * Empty Mats made with the mask and passed, unchanged as objects, to every later estimation
	 * call until the strokes restart.
	 */
	private Mat mFrontPDF;
	private Mat mBackPDF;
	/**
	 * Photo decoded at the size of mBackImage; every native call reads it and onDestroy recycles
	 * it.
	 */
	private Bitmap mImgBase;
	/**
	 * Last estimation result, shown again when back leaves a blur or gray screen.
	 */
	private Bitmap mImgContour;
	/**
	 * Blur or gray output; back from those screens recycles it and sets it to null, which also
	 * disables Save there.
	 */
	private Bitmap mImgEffect;
	private Bitmap mImgCamera;
	/**
	 * Output file for the camera intent; it is kept in the instance state so onActivityResult can
	 * still find it if the activity was rebuilt while the camera app ran.
	 */
	private File mPhotoFile;
	/**
	 * File in the public Pictures folder that each sticker-background shot is written to.
	 */
	private File mPictureFile;

	/**
	 * Midpoint of the blur slider: its max is twice this, so 0..120, and the signed radius sent to
	 * the native call is progress minus 60, from -60 to 60.
	 */
	private int mBlurRadius = 60;
	/**
	 * Midpoint of the gray slider: range 0..40 and intensity (progress - 20) / 20, so progress 30
	 * gives 0.5 and progress 0 gives -1.
	 */
	private int mGrayRadius = 20;

	// app's native functions

	public native void DoAlphaFromMask(long picAddr, long objectAddr, long resAddr, long boundAddr, boolean useFIGTree);

	/**
	 * Each native call reads Mats through their native addresses and writes its output into the
	 * Mat at resAddr, which the calling task then converts to a bitmap.
	 */
	public native void DoBlurFromMask(long picAddr, long objectAddr, long resAddr, int radius);

	public native void DoGrayFromMask(long picAddr, long objectAddr, long resAddr, float intensity);

	/**
	 * mode is 0 for the first front/back pair and 1 or 2 for a later front or back stroke, as
	 * chosen in updateScribble.
	 */
	public native void DoKernelEstimation(long picAddr, long frontScribbleAddr, long backScribbleAddr, long resAddr, int mode, long frontPDFAddr, long backPDFAddr,
			long objectAddr, boolean useFIGTree, boolean useLevelset);

	/**
	 * Set once by the static initializer; onStart finishes the activity when it is false, since
	 * the native methods would have no library behind them.
	 */
	private static boolean mOpenCVLoaded = false;

	// app's OpenCV Lib loading logic
	static {
		// Runs once when the class loads, before any instance exists; the two native libraries are
		// loaded only when OpenCV itself initialized.
		if (!OpenCVLoader.initDebug()) {
			Log.i(TAG, "Error :(");
			mOpenCVLoaded = false;
		} else {
			// Load native library after(!) OpenCV
			// initialization
			System.loadLibrary("figtree");
			System.loadLibrary("scribble_module");
			Log.i(TAG, "OpenCV loaded successfully");
			mOpenCVLoaded = true;
		}
	}

	/**
	 * On SUCCESS loads the same native libraries as the static block; any other status shows a
	 * toast and lets BaseLoaderCallback handle it.
	 */
	private BaseLoaderCallback mLoaderCallback = new BaseLoaderCallback(this) {
		@Override
		public void onManagerConnected(int status) {
			switch (status) {
			case LoaderCallbackInterface.SUCCESS: {
				// Load native library after(!) OpenCV
				// initialization
				System.loadLibrary("figtree");
				System.loadLibrary("scribble_module");
				Log.i(TAG, "OpenCV loaded successfully");
			}
				break;
			default:
				Toast.makeText(getApplicationContext(), "Cannot Load openCV", Toast.LENGTH_SHORT).show();
				super.onManagerConnected(status);
				break;
			}
		}
	};

	// app's Activity Life Cycle and View Inflation Methods

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Binds every view and listener, then lays the screen out for mAppMode, which is WELCOME
		// unless the instance state restores another mode later.
		super.onCreate(savedInstanceState);

		Log.i(TAG, "Scribbler Creaing");
		setContentView(R.layout.activity_main);

		// Load Views
		mAppBar = getActionBar();

		mWelcomeLayout = (LinearLayout) findViewById(R.id.welcome_layout);
		mWorkLayout = (LinearLayout) findViewById(R.id.work_layout);

		// load image
		mDrawView = (DrawableImageView) findViewById(R.id.image_view_draw);
		mDrawView.setOnTouchListener(drawableImageOnTouchListener);

		mBackImage = (ImageView) findViewById(R.id.image_view_back);

		mScribbleButton = (ImageButton) findViewById(R.id.scribble_button);
		mScribbleButton.setOnClickListener(scribbleButtonOnClickListener);

		mFloatingLayout = (LinearLayout) findViewById(R.id.floating_layout);
		mInstructionsLayout = (LinearLayout) findViewById(R.id.instrcutions_layout);
		mScribbleLayout = (FrameLayout) findViewById(R.id.scribble_layout);
		mMoveView = (PhotoDragView) findViewById(R.id.image_view_move);
		mMoveLayout = (RelativeLayout) findViewById(R.id.move_view_layout);
		mCameraLayout = (FrameLayout) findViewById(R.id.camera_preview);
		mScribbleInstruction = (TextView) findViewById(R.id.scibble_message);

		mZoomButton = (ImageButton) findViewById(R.id.scribble_zoom);
		mZoomButton.setOnClickListener(zoomButtonOnClickListener);
		mZoomableLayout = (ZoomView) findViewById(R.id.scribble_zoom_view);
		// Zoom starts off so touches on the image draw strokes.
		mZoomableLayout.setZooming(mZoomEnabled);

		mWelcomeImage = (ImageView) findViewById(R.id.welcome_android);

		mEffectsLayout = (LinearLayout) findViewById(R.id.effects_layout);
		mDetailsLayout = (RelativeLayout) findViewById(R.id.details_layout);

		mCameraControl = (LinearLayout) findViewById(R.id.camera_layout);
		mCameraControlCapture = (ImageButton) findViewById(R.id.camera_capture);
		mCameraControlCapture.setOnClickListener(cameraCaptureOnClickListener);
		mCameraControlUndo = (ImageButton) findViewById(R.id.camera_undo);
		mCameraControlUndo.setOnClickListener(cameraUndoOnClickListener);

		mBlurControl = (LinearLayout) findViewById(R.id.blur_layout);
		mBlurBar = (SeekBar) findViewById(R.id.blur_bar);
		mBlurBar.setOnSeekBarChangeListener(blurBarChangeListener);
		// With the default max of 100 still in force, progress 60 is accepted, and max then
		// becomes 120; the listeners' onProgressChanged does nothing, so no effect task runs here.
		mBlurBar.setProgress(mBlurRadius);
		mBlurBar.setMax(mBlurRadius * 2);

		mGrayBar = (SeekBar) findViewById(R.id.gray_bar);
		mGrayBar.setOnSeekBarChangeListener(grayBarChangeListener);
		mGrayBar.setProgress(mGrayRadius);
		mGrayBar.setMax(mGrayRadius * 2);

		mMoveBackImage = (ImageView) findViewById(R.id.move_view_back);

		// Slide-in and slide-out animations play on each page change of the bottom bar.
		mBottomBar = (ViewAnimator) findViewById(R.id.bottom_bar);
		// animation related
		mInAnim = AnimationUtils.loadAnimation(this, R.anim.slide_in);
		mOutAnim = AnimationUtils.loadAnimation(this, R.anim.slide_out);
		mRightAnim = AnimationUtils.loadAnimation(this, R.anim.slide_right);
		mLeftAnim = AnimationUtils.loadAnimation(this, R.anim.slide_left);
		mBottomBar.setInAnimation(mInAnim);
		mBottomBar.setOutAnimation(mOutAnim);
		// animation related end.

		updateVisibilty();
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		Log.i(TAG, "Saving Data");
		// Save the current app state
		savedInstanceState.putInt(STATE_APP_MODE, mAppMode.ordinal());
		// A null file is stored as null and read back as null.
		savedInstanceState.putSerializable(STATE_PHOTO_FILE, mPhotoFile);

		super.onSaveInstanceState(savedInstanceState);
	}

	/**
	 * Runs after onCreate and before onResume, so onResume sees the restored mode and can fall
	 * back to WELCOME.
	 */
	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		Log.i(TAG, "Restoring");
		// Always call the superclass so it can restore the view hierarchy
		super.onRestoreInstanceState(savedInstanceState);

		// Restore state members from saved instance
		mAppMode = AppMode.values()[savedInstanceState.getInt(STATE_APP_MODE)];
		mPhotoFile = (File) savedInstanceState.getSerializable(STATE_PHOTO_FILE);
	}

	/**
	 * The OpenCV check is made here rather than in onCreate; finish() closes the activity after
	 * the toast.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		Log.i(TAG, "Scribbler Starting");
		if (!mOpenCVLoaded) {
			Toast.makeText(getApplicationContext(), "Cannot Load openCV, please report as bug", Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.i(TAG, "Scribbler Resuming");
		// The photo, the scribbles and the mask live only in memory. A rebuilt activity that got
		// no new photo (onActivityResult runs before onResume) starts over on the welcome screen.
		if (mAppMode != AppMode.WELCOME && mImgBase == null) {
			mAppMode = AppMode.WELCOME;
			updateVisibilty();
		}
		// onPause released the camera but kept mCameraPreview: the live preview is opened again.
		if (mCamera == null && mCameraPreview != null) {
			// A new camera is opened and wrapped in a fresh preview, since onPause removed the old
			// preview view from the layout.
			mCamera = ScribblerUtils.getCameraInstance();
			mCameraPreview = new CameraPreview(getApplicationContext(), mCamera);
			mCameraLayout.addView(mCameraPreview);
		}
	}

	/**
	 * The camera is given back here so other apps can open it.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		Log.i(TAG, "Scribbler Pausing");
		// Other apps may use the camera meanwhile. mCameraPreview stays set, so onResume reopens it.
		if (mCamera != null) {
			mCamera.release();
			mCamera = null;
			mCameraLayout.removeAllViews();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		Log.i(TAG, "Scribbler Stopping");
	}

	@Override
	protected void onDestroy() {
		Log.i(TAG, "Scribbler Destroying");
		// The base bitmap, and a camera that onPause has not released, are freed here.
		if (mCamera != null) {
			mCamera.release();
		}
		if (mImgBase != null) {
			mImgBase.recycle();
		}
		super.onDestroy();
	}

	/**
	 * Back moves one step up the mode chain: effect or sticker goes to CHOOSE_EFFECT,
	 * CHOOSE_EFFECT to SCRIBBLE, SCRIBBLE to a fresh welcome screen, and WELCOME closes the
	 * activity.
	 */
	@Override
	public void onBackPressed() {
		AppMode lastMode = mAppMode;
		switch (lastMode) {
		case SCRIBBLE:
			mAppMode = AppMode.WELCOME;
			mPhotoFile = null;
			// recreate() saves instance state first, so the WELCOME mode and null file set above
			// are what the new activity restores, and all in-memory images and strokes are
			// dropped.
			recreate();
			break;
		case EFFECT_BLUR:
		case EFFECT_GRAY:
			// The last cut-out contour replaces the effect preview.
			mBackImage.setImageBitmap(mImgContour);
			if (mImgEffect != null) {
				mImgEffect.recycle();
				mImgEffect = null;
			}
			mAppMode = AppMode.CHOOSE_EFFECT;
			updateVisibilty();
			break;
		case EFFECT_STICKER:
			// Removes the stickers, and the camera state is rebuilt by RunAlphaTask when the
			// sticker effect is chosen again.
			mMoveView.clearDragView();
			// The live preview is closed, and the controls are left as a new sticker expects them.
			if (mCamera != null) {
				mCamera.release();
				mCamera = null;
				mCameraPreview = null;
				mCameraLayout.removeAllViews();
			}
			mCameraControlCapture.setVisibility(View.VISIBLE);
			mCameraControlUndo.setVisibility(View.GONE);
			mAppMode = AppMode.CHOOSE_EFFECT;
			updateVisibilty();
			break;
		case CHOOSE_EFFECT:
			mAppMode = AppMode.SCRIBBLE;
			updateVisibilty();
			break;
		default:
			super.onBackPressed();
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is
		// present.
		getMenuInflater().inflate(R.menu.main, menu);
		// Items are taken by position, so these indexes follow the item order in R.menu.main.
		mMenuOK = menu.getItem(0);
		mMenuDiscard = menu.getItem(1);
		mMenuCutout = menu.getItem(2);
		mMenuGallery = menu.getItem(3);
		mMenuSave = menu.getItem(4);
		mMenuAbout = menu.getItem(5);
		mMenuSettings = menu.getItem(6);
		mMenuTutorial = menu.getItem(7);
		// The layout ran once in onCreate with null menu items, so this pass applies the mode's
		// menu visibility.
		updateVisibilty();
		return true;
	}

	/**
	 * Returns true for every handled item and otherwise defers to the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retValue = true;
		Intent i;
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			break;
		case R.id.action_ok:
			// Zoom is reset before leaving the scribble screen so the effect screens show the
			// whole image.
			mZoomableLayout.resetZoom();
			mFloatingLayout.startAnimation(mRightAnim);
			mAppMode = AppMode.CHOOSE_EFFECT;
			updateVisibilty();
			break;
		case R.id.action_discard:
			// Strokes are cleared and the plain photo is shown again; the mask and PDFs stay until
			// the next first pair of strokes rebuilds them in mode 0.
			initScribbles();
			mBackImage.setImageBitmap(mImgBase);
			mDrawView.setMagnifyBitmap(mImgBase);
			if (mAppMode != AppMode.SCRIBBLE) {
				mAppMode = AppMode.SCRIBBLE;
				updateVisibilty();
			}
			break;
		case R.id.action_add_cutout:
			dispatchGetFromGalleryIntent(true);
			break;
		case R.id.action_from_gallery:
			dispatchGetFromGalleryIntent(false);
			break;
		case R.id.action_save:
			if (mAppMode == AppMode.EFFECT_STICKER) {
				// Turning the cache off discards any old snapshot, so getDrawingCache renders the
				// current sticker layout with its background.
				mMoveLayout.setDrawingCacheEnabled(false);
				mMoveLayout.setDrawingCacheEnabled(true);
				Bitmap viewMap = mMoveLayout.getDrawingCache();
				// In sticker mode the composed view is saved; in blur or gray mode the effect
				// bitmap is saved; other modes save nothing.
				new SaveResultTask().execute(viewMap, "CutOutResults");
			} else if (mAppMode == AppMode.EFFECT_BLUR || mAppMode == AppMode.EFFECT_GRAY) {
				new SaveResultTask().execute(mImgEffect, "CutOutResults");
			}
			break;
		case R.id.action_about:
			i = new Intent(this, AboutActivity.class);
			startActivity(i);
			break;
		case R.id.action_settings:
			i = new Intent(this, SettingsActivity.class);
			startActivity(i);
			break;
		case R.id.action_help:
			i = new Intent(this, TutorialActivity.class);
			startActivity(i);
			break;
		default:
			retValue = super.onOptionsItemSelected(item);
		}
		return retValue;
	}

	// app's own methods

	@Override
	public void onDialogClick(boolean frontMode) {
		// Zoom is switched off through its listener first, which restores the old instruction
		// text, and createScribble then sets the text for the new stroke kind.
		if (mZoomEnabled) {
			zoomButtonOnClickListener.onClick(mZoomButton);
		}
		createScribble(frontMode);
	}

	/**
	 * Handles camera and gallery results; each successful branch lays out the current mode before
	 * reading view sizes to decode the image.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i(TAG, "Got Result!");
		// Receiving Result from Intent
		if (requestCode == REQUEST_IMAGE_CAPTURE && resultCode == RESULT_OK) {
			updateVisibilty();
			// mPhotoFile was filled by the camera app through EXTRA_OUTPUT; it is decoded to fit
			// the image view's current size.
			mImgBase = ScribblerUtils.setPic(mPhotoFile.getAbsolutePath(), mBackImage.getWidth(), mBackImage.getHeight());
			mBackImage.setImageBitmap(mImgBase);
			mDrawView.setMagnifyBitmap(mImgBase);
			// A new photo starts with empty stroke lists and front mode.
			initScribbles();
		} else if ((requestCode == REQUEST_IMAGE_GALLERY || requestCode == REQUEST_IMAGE_GALLERY_CUTOUT) && resultCode == RESULT_OK && null != data) {
			Uri imageUri = data.getData();
			updateVisibilty();
			if (imageUri != null) {
				File localPhotoFile;
				try {
					// If the local file cannot be created, the result is dropped after logging.
					localPhotoFile = ScribblerUtils.createImageFile(getExternalFilesDir(null));
				} catch (IOException e) {
					Log.d(TAG, e.getMessage());
					return;
				}
				try {
					Bitmap bitmap;
					// A cut-out pick becomes a draggable image sized to the sticker view.
					if (requestCode == REQUEST_IMAGE_GALLERY_CUTOUT) {
						bitmap = ScribblerUtils.decodeUriIntoPath(this, imageUri, localPhotoFile.getAbsolutePath(), mMoveView.getWidth(), mMoveView.getHeight());
						BitmapDrawable bd = new BitmapDrawable(getResources(), bitmap);
						mMoveView.loadAnImage(getApplicationContext(), bd);
					} else {
						// A plain gallery pick in sticker mode becomes the sticker background
						// instead of a new base photo.
						if (mAppMode == AppMode.EFFECT_STICKER) {
							bitmap = ScribblerUtils.decodeUriIntoPath(this, imageUri, localPhotoFile.getAbsolutePath(), mMoveBackImage.getWidth(),
									mMoveBackImage.getHeight());
							mMoveBackImage.setImageBitmap(bitmap);
							mCameraControlCapture.setVisibility(View.GONE);
							mCameraControlUndo.setVisibility(View.VISIBLE);
							mMenuSave.setEnabled(true);
							mCameraLayout.setVisibility(View.GONE);
							// A gallery background replaces the live preview, so the camera is
							// released as it is after a shot. The preview goes even when onPause
							// has already released the camera, so onResume does not reopen it.
							if (mCamera != null) {
								mCamera.release();
								mCamera = null;
							}
							mCameraPreview = null;
							mCameraLayout.removeAllViews();
						} else {
							// In any other mode the pick replaces the base photo and resets the
							// strokes.
							mImgBase = ScribblerUtils.decodeUriIntoPath(this, imageUri, localPhotoFile.getAbsolutePath(), mBackImage.getWidth(),
									mBackImage.getHeight());
							mBackImage.setImageBitmap(mImgBase);
							mDrawView.setMagnifyBitmap(mImgBase);
							mZoomButton.setVisibility(View.VISIBLE);
							initScribbles();
						}
					}
				} catch (FileNotFoundException e) {
					// A missing source leaves the current images unchanged.
					Log.d(TAG, e.getMessage());
				}
			}
		} else {
			// Reached for cancelled pickers and for any other request code.
			Log.d(TAG, "Invalid Return");
		}
	}

	/**
	 * Each mode sets every view and menu item it depends on; WELCOME, SCRIBBLE and CHOOSE_EFFECT
	 * check the menu items for null because onCreate calls this before onCreateOptionsMenu.
	 */
	private void updateVisibilty() {
		switch (mAppMode) {
		case WELCOME:
			mAppBar.setHomeButtonEnabled(false);
			mAppBar.setDisplayHomeAsUpEnabled(false);
			if (mMenuDiscard != null && mMenuGallery != null && mMenuSave != null) {
				mMenuDiscard.setVisible(false);
				mMenuGallery.setVisible(false);
				mMenuSave.setVisible(false);
				mMenuOK.setVisible(false);
				mMenuCutout.setVisible(false);
				mMenuAbout.setVisible(true);
				mMenuSettings.setVisible(true);
				mMenuTutorial.setVisible(true);
				// On the welcome screen the tutorial item moves into the overflow menu; SCRIBBLE
				// shows it as an action again.
				mMenuTutorial.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
			}
			mWelcomeLayout.setVisibility(View.VISIBLE);
			mWorkLayout.setVisibility(View.INVISIBLE);
			mDrawView.setVisibility(View.VISIBLE);
			mBackImage.setVisibility(View.VISIBLE);
			mScribbleButton.setVisibility(View.INVISIBLE);
			mScribbleLayout.setVisibility(View.VISIBLE);
			mMoveLayout.setVisibility(View.GONE);
			mZoomButton.setVisibility(View.GONE);
			mZoomableLayout.setVisibility(View.VISIBLE);
			mFloatingLayout.setVisibility(View.VISIBLE);
			mBottomBar.setVisibility(View.GONE);
			break;
		case SCRIBBLE:
			mAppBar.setHomeButtonEnabled(true);
			mAppBar.setDisplayHomeAsUpEnabled(true);
			if (mMenuDiscard != null && mMenuGallery != null && mMenuSave != null) {
				mMenuDiscard.setVisible(true);
				mMenuGallery.setVisible(false);
				mMenuSave.setVisible(false);
				// The effects read the object mask, which exists only after the first cut.
				mMenuOK.setVisible(mObjectMask != null);
				mMenuCutout.setVisible(false);
				mMenuAbout.setVisible(false);
				mMenuSettings.setVisible(false);
				mMenuTutorial.setVisible(true);
				mMenuTutorial.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			}
			mWelcomeLayout.setVisibility(View.GONE);
			mWorkLayout.setVisibility(View.VISIBLE);
			mScribbleLayout.setVisibility(View.VISIBLE);
			mDrawView.setVisibility(View.VISIBLE);
			mBackImage.setVisibility(View.VISIBLE);
			mZoomButton.setVisibility(View.VISIBLE);
			mScribbleButton.setVisibility(View.VISIBLE);
			mMoveLayout.setVisibility(View.GONE);
			mCameraLayout.setVisibility(View.GONE);
			mFloatingLayout.setVisibility(View.VISIBLE);
			// The floating panel slides in from the left each time SCRIBBLE is laid out.
			mFloatingLayout.startAnimation(mLeftAnim);
			mBottomBar.setVisibility(View.VISIBLE);
			mBottomBar.setDisplayedChild(ANIMATOR_CHILD_SCRIBBLE);
			// Targets half of the panel's current height, so a 200 px panel moves down 100 px; a
			// panel not yet measured has height 0 and does not move.
			mHideAnim = ObjectAnimator.ofFloat(mFloatingLayout, "translationY", mFloatingLayout.getHeight() / 2);
			mHideAnim.setDuration(500);
			mHideAnim.setInterpolator(new DecelerateInterpolator(2f));
			break;
		case EFFECT_BLUR:
			mMenuDiscard.setVisible(false);
			mMenuGallery.setVisible(false);
			mMenuSave.setVisible(true);
			mMenuOK.setVisible(false);
			mMenuCutout.setVisible(false);
			// Save waits for the slider's first result.
			mMenuSave.setEnabled(mImgEffect != null);
			mMenuAbout.setVisible(false);
			mMenuSettings.setVisible(false);
			mMenuTutorial.setVisible(false);
			mScribbleLayout.setVisibility(View.VISIBLE);
			mDrawView.setVisibility(View.GONE);
			mBackImage.setVisibility(View.VISIBLE);
			mMoveLayout.setVisibility(View.GONE);
			mCameraLayout.setVisibility(View.GONE);
			mZoomButton.setVisibility(View.GONE);
			mFloatingLayout.setVisibility(View.GONE);
			// The slider returns to its midpoint, which stands for radius 0.
			mBlurBar.setProgress(mBlurRadius);
			mBottomBar.setVisibility(View.VISIBLE);
			mBottomBar.setDisplayedChild(ANIMATOR_CHILD_BLUR);
			break;
		case EFFECT_GRAY:
			mMenuDiscard.setVisible(false);
			mMenuGallery.setVisible(false);
			mMenuSave.setVisible(true);
			mMenuOK.setVisible(false);
			mMenuCutout.setVisible(false);
			// Save waits for the slider's first result.
			mMenuSave.setEnabled(mImgEffect != null);
			mMenuAbout.setVisible(false);
			mMenuSettings.setVisible(false);
			mMenuTutorial.setVisible(false);
			mScribbleLayout.setVisibility(View.VISIBLE);
			mDrawView.setVisibility(View.GONE);
			mBackImage.setVisibility(View.VISIBLE);
			mMoveLayout.setVisibility(View.GONE);
			mCameraLayout.setVisibility(View.GONE);
			mZoomButton.setVisibility(View.GONE);
			mFloatingLayout.setVisibility(View.GONE);
			// The slider returns to its midpoint, which stands for intensity 0.
			mGrayBar.setProgress(mGrayRadius);
			mBottomBar.setVisibility(View.VISIBLE);
			mBottomBar.setDisplayedChild(ANIMATOR_CHILD_GRAY);
			break;
		case EFFECT_STICKER:
			mMenuDiscard.setVisible(false);
			mMenuGallery.setVisible(true);
			mMenuSave.setVisible(true);
			mMenuOK.setVisible(false);
			mMenuCutout.setVisible(true);
			mMenuAbout.setVisible(false);
			mMenuSettings.setVisible(false);
			mMenuTutorial.setVisible(false);
			mScribbleLayout.setVisibility(View.GONE);
			mMoveLayout.setVisibility(View.VISIBLE);
			mCameraLayout.setVisibility(View.VISIBLE);
			mZoomButton.setVisibility(View.GONE);
			mFloatingLayout.setVisibility(View.GONE);
			mScribbleButton.setVisibility(View.GONE);
			mBottomBar.setVisibility(View.VISIBLE);
			// Shows the bottom-bar page with the capture and undo buttons.
			mBottomBar.setDisplayedChild(ANIMATOR_CHILD_CAMERA);
			break;
		case CHOOSE_EFFECT:
			mAppBar.setHomeButtonEnabled(true);
			mAppBar.setDisplayHomeAsUpEnabled(true);
			if (mMenuDiscard != null && mMenuGallery != null && mMenuSave != null) {
				mMenuDiscard.setVisible(true);
				mMenuGallery.setVisible(false);
				mMenuSave.setVisible(false);
				mMenuOK.setVisible(false);
				mMenuCutout.setVisible(false);
				mMenuAbout.setVisible(false);
				mMenuSettings.setVisible(false);
				mMenuTutorial.setVisible(false);
			}
			mWelcomeLayout.setVisibility(View.GONE);
			mWorkLayout.setVisibility(View.VISIBLE);
			mScribbleLayout.setVisibility(View.VISIBLE);
			mDrawView.setVisibility(View.GONE);
			mBackImage.setVisibility(View.VISIBLE);
			mZoomButton.setVisibility(View.VISIBLE);
			mScribbleButton.setVisibility(View.VISIBLE);
			mMoveLayout.setVisibility(View.GONE);
			mCameraLayout.setVisibility(View.GONE);
			mFloatingLayout.setVisibility(View.GONE);
			mBottomBar.setVisibility(View.VISIBLE);
			// Shows the page whose buttons call onEffectClick.
			mBottomBar.setDisplayedChild(ANIMATOR_CHILD_EFFECTS);
			break;
		default:
			break;
		}
	}

	/**
	 * asCutout only picks the request code, which decides in onActivityResult whether the image
	 * becomes a sticker or a photo.
	 */
	private void dispatchGetFromGalleryIntent(boolean asCutout) {
		Intent getFromGalleryIntent = new Intent(Intent.ACTION_GET_CONTENT);

		getFromGalleryIntent.setType("image/*");

		// With no app to handle GET_CONTENT, nothing starts and the mode is left as it is.
		if (getFromGalleryIntent.resolveActivity(getPackageManager()) != null) {
			// Start the image gallery activity
			if (asCutout) {
				startActivityForResult(getFromGalleryIntent, REQUEST_IMAGE_GALLERY_CUTOUT);
			} else {
				startActivityForResult(getFromGalleryIntent, REQUEST_IMAGE_GALLERY);
			}
		}
	}

	/**
	 * The camera app writes the full-size photo to mPhotoFile, passed as a file Uri;
	 * onActivityResult reads it back under REQUEST_IMAGE_CAPTURE.
	 */
	private void dispatchTakePictureIntent() {
		Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// Ensure that there's a camera activity to handle the intent
		if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
			// Create the File where the photo should go
			mPhotoFile = null;
			// A failed createImageFile leaves mPhotoFile null, so no intent is sent.
			try {
				mPhotoFile = ScribblerUtils.createImageFile(getExternalFilesDir(null));
			} catch (IOException e) {
				// Error occurred while creating the File
				e.printStackTrace();
			}

			// Continue only if the File was successfully created
			if (mPhotoFile != null) {
				takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mPhotoFile));
				startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
			}
		}
	}

	/**
	 * Makes the next stroke front or back; the scribble button stays unclickable until that
	 * stroke's UP makes it clickable again.
	 */
	private void createScribble(boolean isFrontScribble) {
		mScribbleButton.setClickable(false);
		if (isFrontScribble) {
			setBackDrawable(mScribbleButton, getResources().getDrawable(R.drawable.ic_foreground_scribble));
			mScribbleInstruction.setText(R.string.action_scribble_front);
			mCurrentMode = Mode.FRONT;
		} else {
			setBackDrawable(mScribbleButton, getResources().getDrawable(R.drawable.ic_background_scribble));
			mScribbleInstruction.setText(R.string.action_scribble_back);
			mCurrentMode = Mode.BACK;
		}

	}

	/**
	 * Fresh lists replace any earlier strokes, so a following first pair starts estimation again
	 * in mode 0 with a new mask.
	 */
	private void initScribbles() {
		mFrontScribbles = new ArrayList<ArrayList<float[]>>();
		mBackScribbles = new ArrayList<ArrayList<float[]>>();
		mCurrentScribbles = null;
		mCurrentMode = Mode.FRONT;

		mScribbleButton.setClickable(false);
		setBackDrawable(mScribbleButton, getResources().getDrawable(R.drawable.ic_foreground_scribble));
		mScribbleInstruction.setText(R.string.action_scribble_front);

		// Removes the drawn strokes from the overlay as well as from the lists.
		mDrawView.flushScribbles();
		mDrawView.invalidate();
	}

	// app's onClick event listeners
	View.OnTouchListener drawableImageOnTouchListener = new View.OnTouchListener() {

		// Maps each touch into two spaces: eventXY without the zoom transform, for drawing on the
		// overlay, and imageXY in bitmap pixels, for the stored strokes.
		@Override
		public boolean onTouch(View view, MotionEvent event) {
			if (mCurrentMode != Mode.NONE) {
				float[] origXY = { event.getX(), event.getY() };
				Matrix invertZoom = new Matrix();
				// undo the zoom transform
				mZoomableLayout.getDrawMat().invert(invertZoom);
				// For example, with a 2x zoom and no pan, a touch at (300, 400) becomes (150,
				// 200).
				invertZoom.mapPoints(origXY);
				float eventX = origXY[0];
				float eventY = origXY[1];
				float[] eventXY = new float[] { eventX, eventY };
				float[] imageXY = new float[] { eventX, eventY };
				Matrix invertMatrix = new Matrix();
				// map view coordinates to bitmap coordinates
				mBackImage.getImageMatrix().invert(invertMatrix);
				// The image matrix maps bitmap to view, so its inverse maps back: with scale 0.5
				// and x offset 40, view x 140 gives bitmap x (140 - 40) / 0.5 = 200.
				invertMatrix.mapPoints(imageXY);
				int x = (int) imageXY[0];
				int y = (int) imageXY[1];
				Drawable imgDrawable = mBackImage.getDrawable();
				// The cast needs a BitmapDrawable, which setImageBitmap on mBackImage provides.
				Bitmap bitmap = ((BitmapDrawable) imgDrawable).getBitmap();

				// Limit x, y range within bitmap
				if (x < 0 || x > bitmap.getWidth() - 1 || y < 0 || y > bitmap.getHeight() - 1) {
					// Leaving the bitmap mid-stroke closes the stroke with a synthetic UP; for an
					// 800 px wide bitmap, x must stay between 0 and 799.
					if (mFingerDown) {
						updateScribble(MotionEvent.ACTION_UP, eventXY, imageXY);
						mOutOfImageFingerDown = true;
					}
					// Outside the bitmap only the raw DOWN and UP are tracked, so a lift outside
					// clears the flag and no stroke reopens.
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						mOutOfImageFingerDown = true;
						break;
					case MotionEvent.ACTION_UP:
						mOutOfImageFingerDown = false;
						break;
					default:
						break;
					}
				} else {
					// Re-entering the bitmap with the finger down opens a new stroke here instead
					// of continuing the closed one.
					if (mOutOfImageFingerDown) {
						updateScribble(MotionEvent.ACTION_DOWN, eventXY, imageXY);
						mOutOfImageFingerDown = false;
					} else {
						updateScribble(event.getAction(), eventXY, imageXY);
					}
				}
			}
			// The touch is consumed in every case so later MOVE and UP events keep arriving here.
			return true;
		}

		// Hides or shows the floating panel, records the point in the open stroke, and mirrors the
		// stroke on the drawing view.
		private void updateScribble(int action, float[] eventXY, float[] imageXY) {
			DrawableImageView sView = (DrawableImageView) findViewById(R.id.image_view_draw);
			// The panel hides once the finger comes within 100 px above its top and shows again
			// only on UP or beyond 150 px; with the top at y 1000, it hides at y 920 and returns
			// below y 850.
			if ((eventXY[1] + 100) > mFloatingLayout.getY() && mIsReverseAnim) {
				mIsReverseAnim = false;
				mHideAnim.start();
			}
			if ((action == MotionEvent.ACTION_UP || (eventXY[1] + 150) < mFloatingLayout.getY()) && !mIsReverseAnim) {
				mIsReverseAnim = true;
				mHideAnim.reverse();
			}
			switch (action) {
			case MotionEvent.ACTION_DOWN:
				// A second DOWN while a stroke is open is ignored.
				if (!mFingerDown) {
					mFingerDown = true;
					boolean frontMode = false;
					switch (mCurrentMode) {
					case BACK:
						mCurrentScribbles = mBackScribbles;
						// The flag passed to touch_start is true for front strokes and false for
						// back strokes. DrawableImageView reads it with that meaning.
						frontMode = false;
						break;

					case FRONT:
						mCurrentScribbles = mFrontScribbles;
						frontMode = true;
						break;

					default:
						Log.d("LOGIC_ERROR", "what are we doing here?!");
						break;
					}
					// Each stroke starts as a new list whose first point is the DOWN position in
					// bitmap pixels.
					mCurrentScribbles.add(new ArrayList<float[]>());
					mCurrentScribbles.get(mCurrentScribbles.size() - 1).add(imageXY);
					sView.touch_start(eventXY[0], eventXY[1], frontMode);
				}
				break;
			case MotionEvent.ACTION_MOVE:
				// MOVE points are appended to the newest stroke of the list picked at DOWN.
				mCurrentScribbles.get(mCurrentScribbles.size() - 1).add(imageXY);
				sView.touch_move(eventXY[0], eventXY[1], imageXY[0], imageXY[1]);
				break;
			case MotionEvent.ACTION_UP:
				if (mFingerDown) {
					mFingerDown = false;
					// After the first stroke, a front one, there is no back stroke yet, so the
					// next stroke is switched to back without running estimation.
					if (mBackScribbles.size() == 0) {
						mCurrentMode = Mode.BACK;
						setBackDrawable(mScribbleButton, getResources().getDrawable(R.drawable.ic_background_scribble));
						mScribbleInstruction.setText(R.string.action_scribble_back);
					} else {

						int mode;
						// The first complete pair (one front, one back) runs mode 0 with a fresh
						// all-255 mask; each later stroke runs mode 1 for front or 2 for back.
						if (mBackScribbles.size() == 1 && mFrontScribbles.size() == 1) {
							mode = 0;
							Scalar s = new Scalar(255);

							if (mObjectMask != null) {
								mObjectMask.release();
							}
							if (mFrontPDF != null) {
								mFrontPDF.release();
							}
							if (mBackPDF != null) {
								mBackPDF.release();
							}

							// Rows and columns follow the photo, so a 600x800 bitmap gives an
							// 800-row, 600-column mask.
							mObjectMask = new Mat(mImgBase.getHeight(), mImgBase.getWidth(), CvType.CV_8UC1, s);
							mFrontPDF = new Mat();
							mBackPDF = new Mat();

							// The effects need the mask, so OK appears once it exists.
							mMenuOK.setVisible(true);
						} else {
							if (mCurrentMode == Mode.FRONT) {
								mode = 1;
							} else {
								mode = 2;
							}
						}
						// No stroke kind is set until the user picks one from the dialog opened by
						// the scribble button.
						mCurrentMode = Mode.NONE;
						setBackDrawable(mScribbleButton, getResources().getDrawable(R.drawable.add_scribble));
						mScribbleButton.setClickable(true);
						mScribbleInstruction.setText(R.string.action_scribble_add);

						// Estimation runs in the background using the stroke lists as they stand.
						new RunKernelEstimationTask().execute(mode);
					}
					sView.touch_up();
				}
				break;
			default:
				break;
			}
			// Redraws the overlay after every handled event, including ignored DOWNs.
			sView.invalidate();
		}
	};

	/**
	 * The dialog's choice returns through onDialogClick.
	 */
	View.OnClickListener scribbleButtonOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			ColorDialog dialog = new ColorDialog();
			dialog.show(getFragmentManager(), "Scribble Chooser");

		}
	};

	View.OnClickListener cameraCaptureOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The picture arrives later in mPicture, which decides the final state of Save from
			// whether a picture was made.
			mCamera.takePicture(null, null, mPicture);
			mCameraControlCapture.setVisibility(View.GONE);
			mCameraControlUndo.setVisibility(View.VISIBLE);
			mMenuSave.setEnabled(true);
		}
	};

	/**
	 * Undo discards the shot and opens a new camera and preview, since onPictureTaken released
	 * them.
	 */
	View.OnClickListener cameraUndoOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			mCameraControlCapture.setVisibility(View.VISIBLE);
			mCameraControlUndo.setVisibility(View.GONE);
			mMenuSave.setEnabled(false);
			mCameraLayout.setVisibility(View.VISIBLE);
			mCamera = ScribblerUtils.getCameraInstance();
			mCameraPreview = new CameraPreview(getApplicationContext(), mCamera);
			mCameraLayout.addView(mCameraPreview);
			mMoveBackImage.setImageResource(getResources().getColor(R.color.transparent));
		}
	};

	/**
	 * origText holds the instruction shown before zoom was turned on, so turning zoom off restores
	 * it.
	 */
	View.OnClickListener zoomButtonOnClickListener = new View.OnClickListener() {

		private String origText;

		@Override
		public void onClick(View v) {
			mZoomEnabled = !mZoomEnabled;
			mZoomableLayout.setZooming(mZoomEnabled);
			if (mZoomEnabled) {
				// The instruction text is cast to String, so it must be plain text rather than
				// styled text.
				origText = (String) mScribbleInstruction.getText();
				mScribbleInstruction.setText(getResources().getString(R.string.action_zoom));
				setBackDrawable(mZoomButton, getResources().getDrawable(R.drawable.zoom_on_button));
			} else {
				mScribbleInstruction.setText(origText);
				setBackDrawable(mZoomButton, getResources().getDrawable(R.drawable.zoom_off_button));
			}
		}
	};

	@Deprecated
	View.OnClickListener okButtonOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			mZoomButton.setVisibility(View.GONE);
			mZoomableLayout.resetZoom();
			mDetailsLayout.startAnimation(mOutAnim);
			mFloatingLayout.startAnimation(mOutAnim);
		}
	};

	SeekBar.OnSeekBarChangeListener blurBarChangeListener = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			// Runs only when the finger leaves the slider; progress 90 sends a radius of 30 and
			// progress 20 sends -40.
			new RunBlurTask().execute(seekBar.getProgress() - mBlurRadius);
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		}
	};

	SeekBar.OnSeekBarChangeListener grayBarChangeListener = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			// Progress 10 gives (10 - 20) / 20 = -0.5; integer subtraction happens before the
			// float division.
			float intensity = (float) (seekBar.getProgress() - mGrayRadius) / mGrayRadius;
			new RunGrayTask().execute(intensity);
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		}
	};

	/**
	 * On end, hides the details and floating panels and slides the effects panel in.
	 */
	Animation.AnimationListener outAnimListener = new Animation.AnimationListener() {

		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			mDetailsLayout.setVisibility(View.GONE);
			mFloatingLayout.setVisibility(View.GONE);
			mEffectsLayout.startAnimation(mInAnim);
			mEffectsLayout.setVisibility(View.VISIBLE);
		}
	};

	/**
	 * On end, switches to CHOOSE_EFFECT and lays out that screen.
	 */
	Animation.AnimationListener inAnimListener = new Animation.AnimationListener() {

		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			mAppMode = AppMode.CHOOSE_EFFECT;
			updateVisibilty();
		}
	};

	/**
	 * On end, hides the floating panel the right slide moved away.
	 */
	Animation.AnimationListener rightAnimListener = new Animation.AnimationListener() {

		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			mFloatingLayout.setVisibility(View.GONE);
		}
	};

	/**
	 * Picks the effect from the clicked view's id; blur and gray start from the plain photo, and
	 * their first result arrives only after the slider is moved.
	 */
	public void onEffectClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.effect_stick_camera:
			// The layout switch waits for RunAlphaTask, which also opens the camera for the live
			// background.
			mAppMode = AppMode.EFFECT_STICKER;
			new RunAlphaTask().execute();
			break;
		case R.id.effect_blur:
			mAppMode = AppMode.EFFECT_BLUR;
			mBackImage.setImageBitmap(mImgBase);
			updateVisibilty();
			break;
		case R.id.effect_gray:
			mAppMode = AppMode.EFFECT_GRAY;
			mBackImage.setImageBitmap(mImgBase);
			updateVisibilty();
			break;
		default:
			break;
		}
	}

	/**
	 * The mode becomes SCRIBBLE before the picker starts, so a result is laid out in the scribble
	 * screen; if no image arrives, onResume falls back to WELCOME because mImgBase is still null.
	 */
	public void onActionClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.action_camera:
			mAppMode = AppMode.SCRIBBLE;
			dispatchTakePictureIntent();
			break;
		case R.id.action_gallery:
			mAppMode = AppMode.SCRIBBLE;
			dispatchGetFromGalleryIntent(false);
			break;
		default:
			break;
		}
	}

	// app's Camera methods
	private Camera.PictureCallback mPicture = new Camera.PictureCallback() {

		// Writes the JPEG bytes to a public Pictures file, registers it with the media scanner,
		// and decodes it back at the camera layout's size before rotating it by 90 for the
		// background.
		@Override
		public void onPictureTaken(byte[] data, Camera camera) {

			final boolean fast = false;
			if (fast) {
				Bitmap bmpSrc = BitmapFactory.decodeByteArray(data, 0, data.length);
				mImgCamera = Exif.rotate(bmpSrc, 90);
				if (mImgCamera != bmpSrc) {
					bmpSrc.recycle();
					Log.d(TAG, "Succesfully rotated");
				}
			} else {
				try {
					// If no file can be made, the camera is released just as after a shot, and
					// Save stays off.
					mPictureFile = ScribblerUtils.createImageFile(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES));
				} catch (IOException e1) {
					Log.d(TAG, "Error creating media file, check storage permission" + e1.getMessage());
					// No picture is set; the camera is released as after a shot, and undo reopens it.
					mCameraLayout.setVisibility(View.GONE);
					mCamera.release();
					mCamera = null;
					mCameraPreview = null;
					mCameraLayout.removeAllViews();
					mMenuSave.setEnabled(false);
					return;
				}

				// A failed save or reload leaves no picture, not the one from an earlier shot.
				mImgCamera = null;
				// try-with-resources closes the stream even when the write fails.
				try (FileOutputStream fos = new FileOutputStream(mPictureFile)) {
					Log.d(TAG, "Saving image");
					fos.write(data);
					Log.d(TAG, "Image saved");
					// Registers the file so other apps can see the new picture.
					MediaScannerConnection.scanFile(getApplicationContext(), new String[] { mPictureFile.toString() }, new String[] { "image/jpeg" }, null);
					Bitmap bmpSrc = ScribblerUtils.setPic(mPictureFile.getAbsolutePath(), mCameraLayout.getWidth(), mCameraLayout.getHeight());
					// The rotated bitmap is the sticker background and decides whether Save is
					// enabled below.
					mImgCamera = Exif.rotate(bmpSrc, 90);
					Log.d(TAG, "Reloading as bitmap");
				} catch (FileNotFoundException e) {
					Log.d(TAG, "File not found: " + e.getMessage());
				} catch (IOException e) {
					Log.d(TAG, "Error accessing file: " + e.getMessage());
				}
			}
			// The camera and its preview are released after every shot. The undo button opens a
			// new instance to shoot again. Save needs a picture behind the stickers.
			mMoveBackImage.setImageBitmap(mImgCamera);
			mMenuSave.setEnabled(mImgCamera != null);
			mCameraLayout.setVisibility(View.GONE);
			mCamera.release();
			mCamera = null;
			mCameraPreview = null;
			mCameraLayout.removeAllViews();

		}
	};

	/**
	 * setBackground exists only from API 16; older devices use setBackgroundDrawable, and the
	 * version check is why the lint warning is suppressed.
	 */
	@SuppressLint("NewApi")
	private void setBackDrawable(View v, Drawable bd) {
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
			v.setBackgroundDrawable(bd);
		} else {
			v.setBackground(bd);
		}
	}

	/**
	 * Reads the image matrix translation: matrix value 5 is the y translation and value 2 the x
	 * translation, so the result is {top, left} in that order.
	 */
	public static int[] getBitmapOffset(ImageView img, Boolean includeLayout) {
		int[] offset = new int[2];
		float[] values = new float[9];

		Matrix m = img.getImageMatrix();
		m.getValues(values);

		offset[0] = (int) values[5];
		offset[1] = (int) values[2];

		// Translation (30, 12) with top margin 4 and top padding 2 gives a top of 12 + 6 = 18;
		// includeLayout is unboxed, so it must not be null.
		if (includeLayout) {
			ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) img.getLayoutParams();
			int paddingTop = img.getPaddingTop();
			int paddingLeft = img.getPaddingLeft();

			offset[0] += lp.topMargin + paddingTop;
			offset[1] += lp.leftMargin + paddingLeft;
		}

		return offset;
	}

	// app's AsyncTasks
	@Deprecated
	private class SaveImageTask extends AsyncTask<Object, Integer, Boolean> {

		ProgressDialog Asycdialog = new ProgressDialog(MainActivity.this);

		private int requestCode;
		private AppMode aMode;

		@Override
		protected void onPreExecute() {
			// set message of the dialog
			Asycdialog.setMessage(getString(R.string.loadingtype));
			// show dialog
			Asycdialog.setCancelable(false);
			Asycdialog.show();
			super.onPreExecute();
		}

		/**
		 * Arguments are, in order, a bitmap, a file, a request code and a mode; the background
		 * step only writes the bitmap and reports whether savebitmap returned non-null.
		 */
		@Override
		protected Boolean doInBackground(Object... objects) {
			Bitmap bitmap = (Bitmap) objects[0];
			File photoFile = (File) objects[1];
			requestCode = (Integer) objects[2];
			aMode = (AppMode) objects[3];
			return ScribblerUtils.savebitmap(bitmap, photoFile) != null;
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {

		}

		/**
		 * Runs on the UI thread; on success it reloads the image from mPhotoFile and places it
		 * like the matching branch of onActivityResult.
		 */
		@Override
		protected void onPostExecute(Boolean result) {
			// close dialog
			Asycdialog.dismiss();

			if (result) {
				if (requestCode == REQUEST_IMAGE_GALLERY_CUTOUT) {
					Bitmap bitmap = ScribblerUtils.setPic(mPhotoFile.getAbsolutePath(), mWorkLayout.getWidth(), mWorkLayout.getHeight());
					BitmapDrawable bd = new BitmapDrawable(getResources(), bitmap);
					mMoveView.loadAnImage(getApplicationContext(), bd);
				} else {
					if (aMode == AppMode.EFFECT_STICKER) {
						Bitmap bitmap = ScribblerUtils.setPic(mPhotoFile.getAbsolutePath(), mMoveBackImage.getWidth(), mMoveBackImage.getHeight());
						mMoveBackImage.setImageBitmap(bitmap);
						mCameraControlCapture.setVisibility(View.GONE);
						mCameraControlUndo.setVisibility(View.VISIBLE);
						mMenuSave.setEnabled(true);
						mCameraLayout.setVisibility(View.GONE);
						if (mCamera != null) {
							mCamera.release();
							mCamera = null;
							mCameraPreview = null;
							mCameraLayout.removeAllViews();
						}
					} else {
						
						mImgBase = ScribblerUtils.setPic(mPhotoFile.getAbsolutePath(), mBackImage.getWidth(), mBackImage.getHeight());
						mBackImage.setImageBitmap(mImgBase);
						mDrawView.setMagnifyBitmap(mImgBase);
						mZoomButton.setVisibility(View.VISIBLE);
						initScribbles();
					}
				}

			}

		}
	}

	/**
	 * Saves a bitmap into the named folder in the background and then passes the returned path to
	 * the media scanner.
	 */
	private class SaveResultTask extends AsyncTask<Object, Integer, String> {

		ProgressDialog Asycdialog = new ProgressDialog(MainActivity.this);

		@Override
		protected void onPreExecute() {
			// set message of the dialog
			Asycdialog.setMessage(getString(R.string.savingtype));
			// show dialog
			Asycdialog.setCancelable(false);
			// The progress dialog is shown for blur and gray saves only; sticker saves run without
			// it.
			if (mAppMode == AppMode.EFFECT_BLUR || mAppMode == AppMode.EFFECT_GRAY) {
				Asycdialog.show();
			}
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Object... objects) {
			Bitmap bitmap = (Bitmap) objects[0];
			String folderName = (String) objects[1];

			return ScribblerUtils.savePhoto(bitmap, folderName);
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {

		}

		@Override
		protected void onPostExecute(String result) {
			// The same mode test decides whether there is a dialog to dismiss.
			if (mAppMode == AppMode.EFFECT_BLUR || mAppMode == AppMode.EFFECT_GRAY) {
				Asycdialog.dismiss();
			}
			ScribblerUtils.scanPhoto(result, getApplicationContext());
		}
	}

	/**
	 * Runs one mask estimation pass: the shared mask and PDF Mats are passed by native address, so
	 * changes the native call makes to them stay in those fields for later effects and passes.
	 */
	private class RunKernelEstimationTask extends AsyncTask<Object, Integer, Bitmap> {

		ProgressDialog Asycdialog = new ProgressDialog(MainActivity.this);
		/**
		 * This loading dialog, not the ProgressDialog, is the one shown and dismissed.
		 */
		CustomLoading cDialog = CustomLoading.newInstance(R.drawable.loading_element_scissors);
		boolean useFIGTree;
		boolean useLevelset;

		@Override
		protected void onPreExecute() {
			// set message of the dialog
			Asycdialog.setMessage(getString(R.string.wait));
			// show dialog
			Asycdialog.setCancelable(false);
			cDialog.setCancelable(false);
			cDialog.show(getFragmentManager(), getString(R.string.wait));
			// Settings are read on the UI thread before the work starts, so a change takes effect
			// on the next stroke.
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
			useFIGTree = settings.getBoolean(PREF_USE_FIGTREE, true);
			useLevelset = settings.getBoolean(PREF_USE_LEVELSET, false);
		}

		@Override
		protected Bitmap doInBackground(Object... objects) {
			int mode = (Integer) objects[0];
			// Stroke lists and photo are converted to Mats on the worker thread, so strokes added
			// meanwhile may or may not be included.
			Mat frontScribbleMat = ScribblerUtils.scribblesToMat(mFrontScribbles);
			Mat backScribbleMat = ScribblerUtils.scribblesToMat(mBackScribbles);
			Mat picMat = new Mat();
			Mat resMat = new Mat();
			Utils.bitmapToMat(mImgBase, picMat);
			long picAddr = picMat.getNativeObjAddr();
			long objectAddr = mObjectMask.getNativeObjAddr();
			long resAddr = resMat.getNativeObjAddr();
			long frontPDFAddr = mFrontPDF.getNativeObjAddr();
			long backPDFAddr = mBackPDF.getNativeObjAddr();
			long frontScribbleAddr = frontScribbleMat.getNativeObjAddr();
			long backScribbleAddr = backScribbleMat.getNativeObjAddr();
			// mode chooses between a first full estimation (0) and an update after a front (1) or
			// back (2) stroke.
			DoKernelEstimation(picAddr, frontScribbleAddr, backScribbleAddr, resAddr, mode, frontPDFAddr, backPDFAddr, objectAddr, useFIGTree, useLevelset);
			// The bitmap takes its size from the native result; matToBitmap needs an ARGB_8888 or
			// RGB_565 target of equal size.
			Bitmap bm = Bitmap.createBitmap(resMat.cols(), resMat.rows(), Bitmap.Config.ARGB_8888);
			Utils.matToBitmap(resMat, bm);
			// Recycle Mats to conserve memory
			picMat.release();
			// Releasing frees native memory now instead of waiting for garbage collection; the
			// shared mask and PDFs are kept.
			resMat.release();
			frontScribbleMat.release();
			backScribbleMat.release();

			return bm;
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {

		}

		@Override
		protected void onPostExecute(Bitmap result) {
			cDialog.dismiss();
			// The returned bitmap becomes the contour that back from an effect screen shows again.
			if (result != null) {
				mImgContour = result;
				mBackImage.setImageBitmap(mImgContour);
			}
		}
	}

	/**
	 * Builds the cut-out image with alpha from the mask, saves it, and places it as a sticker over
	 * a live camera preview.
	 */
	private class RunAlphaTask extends AsyncTask<Object, Integer, Bitmap> {

		/**
		 * Written in doInBackground and read in onPostExecute, which AsyncTask runs after the
		 * background step.
		 */
		private float objectX;
		private float objectY;

		ProgressDialog Asycdialog = new ProgressDialog(MainActivity.this);
		CustomLoading cDialog = CustomLoading.newInstance(R.drawable.loading_element_scissors);
		private boolean useFIGTree;

		@Override
		protected void onPreExecute() {
			// set message of the dialog
			Asycdialog.setMessage(getString(R.string.waitalpha));
			// show dialog
			Asycdialog.setCancelable(false);
			cDialog.setCancelable(false);
			cDialog.show(getFragmentManager(), getString(R.string.waitalpha));
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
			useFIGTree = settings.getBoolean(PREF_USE_FIGTREE, true);
			super.onPreExecute();
		}

		@Override
		protected Bitmap doInBackground(Object... objects) {
			Mat picMat = new Mat();
			Mat resMat = new Mat();
			Mat boundMat = new Mat();
			Utils.bitmapToMat(mImgBase, picMat);
			long picAddr = picMat.getNativeObjAddr();
			long objectAddr = mObjectMask.getNativeObjAddr();
			long resAddr = resMat.getNativeObjAddr();
			long boundAddr = boundMat.getNativeObjAddr();
			// Fills resMat with the cut-out and boundMat with its position, which is read back
			// from the first row.
			DoAlphaFromMask(picAddr, objectAddr, resAddr, boundAddr, useFIGTree);
			Bitmap bm = Bitmap.createBitmap(resMat.cols(), resMat.rows(), Bitmap.Config.ARGB_8888);
			// The true flag premultiplies alpha, so transparent pixels outside the object stay
			// transparent in the bitmap.
			Utils.matToBitmap(resMat, bm, true);

			// Bitmap-pixel position of the cut-out, taken from the first two entries of boundMat.
			objectX = (float) boundMat.get(0, 0)[0];
			objectY = (float) boundMat.get(0, 1)[0];

			Log.d(TAG, objectX + "," + objectY);

			// Recycle Mats to conserve memory
			picMat.release();
			resMat.release();
			boundMat.release();

			return bm;
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {

		}

		@Override
		protected void onPostExecute(Bitmap result) {
			cDialog.dismiss();
			if (result != null) {
				// A copy of the cut-out is saved to the CutOuts folder without a dialog.
				new SaveResultTask().execute(result, "CutOuts");
				BitmapDrawable bd = new BitmapDrawable(getResources(), result);
				// mapPoints takes the position from bitmap to view pixels; with scale 0.5 and
				// offset (40, 0), (200, 100) becomes (140, 50), and values 0 and 2 of the matrix
				// are the x scale and x translation.
				Matrix mat = mBackImage.getImageMatrix();
				float[] pts = new float[] { objectX, objectY };
				mat.mapPoints(pts);
				float cx = (int) pts[0];
				float cy = (int) pts[1];
				float[] imageMatrix = new float[9];
				mat.getValues(imageMatrix);
				// The x scale is passed as the sticker's size factor, matching how the photo is
				// scaled on screen.
				float sc = imageMatrix[0];
				mMoveView.loadAnImageInPlace(getApplicationContext(), bd, cx, cy, sc);
				Log.d(TAG, "Matrix Transform:" + cx + "," + cy + "," + sc);
				// mAppMode was already set to EFFECT_STICKER in onEffectClick, so this switches to
				// the sticker screen.
				updateVisibilty();
				// Save stays off until a background is shot or picked.
				mMenuSave.setEnabled(false);
				// The live preview fills the background until a picture is taken; onPause and back
				// release this camera.
				mCamera = ScribblerUtils.getCameraInstance();
				mCameraPreview = new CameraPreview(getApplicationContext(), mCamera);
				mCameraLayout.addView(mCameraPreview);
				mMoveBackImage.setImageResource(getResources().getColor(R.color.transparent));
			}
		}
	}

	/**
	 * Runs DoBlurFromMask with the signed radius from the slider and shows the result in place of
	 * the image.
	 */
	private class RunBlurTask extends AsyncTask<Object, Integer, Bitmap> {

		ProgressDialog Asycdialog = new ProgressDialog(MainActivity.this);
		CustomLoading cDialog = CustomLoading.newInstance(R.drawable.loading_element_scissors);

		@Override
		protected void onPreExecute() {
			// set message of the dialog
			Asycdialog.setMessage(getString(R.string.waitblur));
			// show dialog
			Asycdialog.setCancelable(false);
			cDialog.setCancelable(false);
			cDialog.show(getFragmentManager(), getString(R.string.waitblur));
			super.onPreExecute();
		}

		@Override
		protected Bitmap doInBackground(Object... objects) {
			// Signed radius from -60 to 60, passed to the native call as it is.
			int r = (Integer) objects[0];
			Mat picMat = new Mat();
			Mat resMat = new Mat();
			Log.d(TAG, "Blurring with" + r);
			Utils.bitmapToMat(mImgBase, picMat);
			long picAddr = picMat.getNativeObjAddr();
			long objectAddr = mObjectMask.getNativeObjAddr();
			long resAddr = resMat.getNativeObjAddr();
			DoBlurFromMask(picAddr, objectAddr, resAddr, r);
			Bitmap bm = Bitmap.createBitmap(resMat.cols(), resMat.rows(), Bitmap.Config.ARGB_8888);
			Utils.matToBitmap(resMat, bm, true);
			// Recycle Mats to conserve memory
			picMat.release();
			resMat.release();
			return bm;
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			cDialog.dismiss();
			if (result != null) {
				// The new effect replaces the shown image and makes Save available.
				mImgEffect = result;
				mBackImage.setImageBitmap(mImgEffect);
				mMenuSave.setEnabled(true);
			}
		}
	}

	/**
	 * Runs DoGrayFromMask with the slider's intensity from -1 to 1 and shows the result in place
	 * of the image.
	 */
	private class RunGrayTask extends AsyncTask<Object, Integer, Bitmap> {

		ProgressDialog Asycdialog = new ProgressDialog(MainActivity.this);
		CustomLoading cDialog = CustomLoading.newInstance(R.drawable.loading_element_scissors);

		@Override
		protected void onPreExecute() {
			// set message of the dialog
			Asycdialog.setMessage(getString(R.string.waitblur));
			// show dialog
			Asycdialog.setCancelable(false);
			cDialog.setCancelable(false);
			cDialog.show(getFragmentManager(), getString(R.string.waitgray));
			super.onPreExecute();
		}

		@Override
		protected Bitmap doInBackground(Object... objects) {
			// The float arrives boxed, as the slider listener passes it.
			float intensity = (Float) objects[0];
			Mat picMat = new Mat();
			Mat resMat = new Mat();
			Log.d(TAG, "Graying with" + intensity);
			Utils.bitmapToMat(mImgBase, picMat);
			long picAddr = picMat.getNativeObjAddr();
			long objectAddr = mObjectMask.getNativeObjAddr();
			long resAddr = resMat.getNativeObjAddr();
			DoGrayFromMask(picAddr, objectAddr, resAddr, intensity);
			Bitmap bm = Bitmap.createBitmap(resMat.cols(), resMat.rows(), Bitmap.Config.ARGB_8888);
			Utils.matToBitmap(resMat, bm, true);
			// Recycle Mats to conserve memory
			picMat.release();
			resMat.release();
			return bm;
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			cDialog.dismiss();
			if (result != null) {
				// The new effect replaces the shown image and makes Save available.
				mImgEffect = result;
				mBackImage.setImageBitmap(mImgEffect);
				mMenuSave.setEnabled(true);
			}
		}
	}

}
