package com.evdetor.scribbler;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

/**
 * Two-choice dialog: tapping the foreground row reports true and the background row reports false
 * to the host activity, then the dialog dismisses itself.
 */
public class ColorDialog extends DialogFragment {

	public interface ColorDialogListener {
		public void onDialogClick(boolean frontMode);
	}

	// Use this instance of the interface to deliver action events
	ColorDialogListener mListener;

	// Override the Fragment.onAttach() method to instantiate the
	// ColorDialogListener
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Verify that the host activity implements the callback interface
		try {
			// Instantiate the ColorDialogListener so we can send events to the
			// host
			mListener = (ColorDialogListener) activity;
		} catch (ClassCastException e) {
			// The activity doesn't implement the interface, throw exception
			throw new ClassCastException(activity.toString() + " must implement ColorDialogListener");
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// The dialog_color layout must contain layout_foreground and layout_background, or the
		// lookups below return null and setting their click listeners throws.
		final Dialog dialog = new Dialog(getActivity(), R.style.MyDialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		dialog.setContentView(R.layout.dialog_color);

		LinearLayout foreground = (LinearLayout) dialog.findViewById(R.id.layout_foreground);
		foreground.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mListener.onDialogClick(true);
				dialog.dismiss();

			}
		});

		LinearLayout background = (LinearLayout) dialog.findViewById(R.id.layout_background);
		background.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mListener.onDialogClick(false);
				dialog.dismiss();

			}
		});

		return dialog;
	}
}
