/*
 * Shows one tutorial page at a time by inflating a page layout into the pager container and
 * filling its image and text from two parallel arrays. The back and next buttons step mPage
 * through showPage, which ignores indexes outside the arrays. The current index survives
 * recreation through the saved state bundle.
 */
package com.evdetor.scribbler;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

/** Four tutorial pages shown one at a time in the pager, with back and next buttons. */
public class TutorialActivity extends Activity {
	private static final String STATE_PAGE = "page";
	/**
	 * IMAGES and TEXTS must stay the same length and in the same order, because showPage
	 * bounds-checks only against IMAGES.
	 */
	private static final int[] IMAGES = { R.drawable.tutorial1, R.drawable.tutorial2, R.drawable.tutorial3, R.drawable.tutorial4 };
	private static final int[] TEXTS = { R.string.tutorial1_explain, R.string.tutorial2_explain, R.string.tutorial3_explain,
			R.string.tutorial4_explain };

	int mPage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_pager);
		// Up goes back to MainActivity, the parent the manifest names.
		if (getActionBar() != null)
			getActionBar().setDisplayHomeAsUpEnabled(true);
		// Without saved state, mPage keeps its default of 0, the first page.
		if (savedInstanceState != null)
			mPage = savedInstanceState.getInt(STATE_PAGE);
		findViewById(R.id.goto_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showPage(mPage - 1);
			}
		});
		findViewById(R.id.goto_next).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showPage(mPage + 1);
			}
		});
		showPage(mPage);
	}

	/** Replaces the pager's content with the given page; out-of-range pages are ignored. */
	private void showPage(int page) {
		if (page < 0 || page >= IMAGES.length)
			return;
		mPage = page;
		ViewGroup pager = (ViewGroup) findViewById(R.id.pager);
		// Clearing the pager first leaves exactly one page view inside it.
		pager.removeAllViews();
		// Inflating with attachToRoot false gives the view the pager's layout params, and addView
		// attaches it afterwards.
		View v = getLayoutInflater().inflate(R.layout.fragment_pager_list, pager, false);
		((ImageView) v.findViewById(R.id.tutorial_image)).setImageResource(IMAGES[page]);
		((TextView) v.findViewById(R.id.tutorial_instruct)).setText(TEXTS[page]);
		pager.addView(v);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(STATE_PAGE, mPage);
	}
}
