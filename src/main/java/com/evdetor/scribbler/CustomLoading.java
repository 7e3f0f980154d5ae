/*
 * Builds a loading dialog with no title, where the outer circle spins counterclockwise and an
 * inner element image spins clockwise, with the fragment tag shown as text. newInstance stores the
 * element drawable id in the arguments, and onCreate reads it back. onCreateDialog runs after
 * onCreate and applies the id.
 */
package com.evdetor.scribbler;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

public class CustomLoading extends DialogFragment {
	int elementID;

	static CustomLoading newInstance(int element) {
		CustomLoading loading = new CustomLoading();
		// Supply the element resource as an argument.
		Bundle args = new Bundle();
		args.putInt("element", element);
		loading.setArguments(args);
		return loading;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		elementID = getArguments().getInt("element");
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final Dialog dialog = new Dialog(getActivity(), R.style.MyDialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		dialog.setContentView(R.layout.dialog_loading);

		ImageView circle = (ImageView) dialog.findViewById(R.id.loading_circle_part);
		Animation animation = AnimationUtils.loadAnimation(this.getActivity(), R.anim.rotate_counterclockwise);
		circle.startAnimation(animation);

		ImageView element = (ImageView) dialog.findViewById(R.id.loading_element_part);

		// An id of 0 leaves the layout's own element image in place.
		if (elementID != 0)
			element.setBackgroundResource(elementID);

		animation = AnimationUtils.loadAnimation(this.getActivity(), R.anim.rotate_clockwise);
		element.startAnimation(animation);

		TextView loadingtext = (TextView) dialog.findViewById(R.id.loading_text);
		// The tag passed when the dialog is shown doubles as the loading message.
		loadingtext.setText(getTag());

		return dialog;
	}
}
