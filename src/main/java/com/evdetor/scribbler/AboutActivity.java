/*
 * Shows the about screen and turns the action bar's app icon into an up button; tapping it returns
 * to MainActivity, and any other menu item falls through to the default handling.
 */
package com.evdetor.scribbler;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

public class AboutActivity extends Activity {
	public final String PREF_NAME = "evdetor_cutout_pref";
	public final String PREF_USE_FIGTREE = "cutout_use_figtree";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);

		ActionBar actionBar = getActionBar();
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retval = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			Intent intent = new Intent(this, MainActivity.class);
			// Finishes any activities above an existing MainActivity in the task, rather than
			// stacking another copy over this screen.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			break;

		default:
			retval = super.onOptionsItemSelected(item);
			break;
		}
		return retval;
	}
}
