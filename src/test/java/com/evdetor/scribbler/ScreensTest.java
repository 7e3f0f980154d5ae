/*
 * Robolectric tests for the three secondary screens. Each is reached through open, which clicks a
 * menu item on a newly launched MainActivity, checks that the intent names the expected class, and
 * builds that activity from it. The tests cover the two settings checkboxes and what they store,
 * the about text and Up navigation back to MainActivity, and the tutorial pager stopping at its
 * first and last page.
 */
package com.evdetor.scribbler;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Settings, about and tutorial, each opened from MainActivity's menu. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	static <T extends Activity> T open(int item, Class<T> screen) throws Exception {
		MainActivity main = AppDriver.launch().get();
		assertTrue(shadowOf(main).clickMenuItem(item));
		Intent sent = shadowOf(main).getNextStartedActivity();
		assertEquals(screen.getName(), sent.getComponent().getClassName());
		// The screen is built from the captured intent, because Robolectric records started
		// activities instead of launching them.
		return Robolectric.buildActivity(screen, sent).setup().get();
	}

	@Test
	public void settingsShowBothChoicesAndStoreWhatTheUserTicks() throws Exception {
		SettingsActivity s = open(R.id.action_settings, SettingsActivity.class);
		ListView list = s.getListView();
		String[] keys = { MainActivity.PREF_USE_FIGTREE, MainActivity.PREF_USE_LEVELSET };
		int[] titles = { R.string.pref_figtree, R.string.pref_levelset };
		assertEquals(2, list.getCount());
		for (int i = 0; i < 2; i++) {
			CheckBoxPreference p = (CheckBoxPreference) s.findPreference(keys[i]);
			assertSame(p, list.getItemAtPosition(i));
			assertEquals(s.getString(titles[i]), p.getTitle().toString());
			View row = list.getChildAt(i);
			// The first choice starts ticked and the second unticked. One click flips each, so the
			// stored values end up reversed.
			assertEquals(i == 0, ((Checkable) row.findViewById(android.R.id.checkbox)).isChecked());
			list.performItemClick(row, i, i);
			assertEquals(i != 0, p.isChecked());
		}
		SharedPreferences read = PreferenceManager.getDefaultSharedPreferences(s.getApplicationContext());
		assertFalse(read.getBoolean(keys[0], true));
		assertTrue(read.getBoolean(keys[1], false));
	}

	@Test
	public void aboutShowsItsTextAndUpReturnsToMain() throws Exception {
		AboutActivity about = open(R.id.action_about, AboutActivity.class);
		ArrayList<View> shown = new ArrayList<>();
		about.getWindow().getDecorView().findViewsWithText(shown, about.getString(R.string.about), View.FIND_VIEWS_WITH_TEXT);
		assertEquals(1, shown.size());
		assertTrue(shadowOf(about).clickMenuItem(android.R.id.home));
		Intent up = shadowOf(about).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), up.getComponent().getClassName());
		// Up must bring back the existing MainActivity by clearing what is above it.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, up.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
	}

	static void assertPage(Activity t, int page) {
		int[] texts = { R.string.tutorial1_explain, R.string.tutorial2_explain, R.string.tutorial3_explain, R.string.tutorial4_explain };
		int[] images = { R.drawable.tutorial1, R.drawable.tutorial2, R.drawable.tutorial3, R.drawable.tutorial4 };
		assertEquals(t.getString(texts[page]), ((TextView) t.findViewById(R.id.tutorial_instruct)).getText().toString());
		// getCreatedFromResId links the drawable shown back to the resource it was loaded from.
		assertEquals(images[page], shadowOf(((ImageView) t.findViewById(R.id.tutorial_image)).getDrawable()).getCreatedFromResId());
	}

	@Test
	public void tutorialWalksFourPagesAndStopsAtBothEnds() throws Exception {
		TutorialActivity t = open(R.id.action_help, TutorialActivity.class);
		assertPage(t, 0);
		// Four next clicks from page 0 reach page 3, and the last click stays there. The back loop
		// then walks to page 0, and its extra click stays at 0.
		for (int p = 1; p <= 4; p++) {
			t.findViewById(R.id.goto_next).performClick();
			assertPage(t, Math.min(p, 3));
		}
		for (int p = 2; p >= -1; p--) {
			t.findViewById(R.id.goto_back).performClick();
			assertPage(t, Math.max(p, 0));
		}
	}
}
