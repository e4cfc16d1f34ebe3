/*
 * Checks the settings screen: each list preference's summary reflects the stored choice, or the
 * default when nothing is stored. Changing a choice stores it and makes the screen restart itself
 * with the zoom animations. The start setting is stored before the activity is built, so its
 * summary can be checked against the stored Yes.
 */
package com.norsatia.android.flashlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {
	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void summariesShowStoredValuesAndAChangeReopensWithZoom() {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		settings.edit().putString(context.getString(R.string.start_pref), "Yes").commit();
		Preferences activity = Robolectric.buildActivity(Preferences.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(context.getString(R.string.start_yes), activity.findPreference(context.getString(R.string.start_pref)).getSummary());
		// Nothing was stored for pause, so its summary shows the No text.
		assertEquals(context.getString(R.string.pause_no), activity.findPreference(context.getString(R.string.pause_pref)).getSummary());
		assertEquals("Selected control: Full screen", activity.findPreference(context.getString(R.string.control_button)).getSummary());

		// The pause setting, its choice Yes, then the dismiss that the choice posts to the dialog's window.
		activity.getListView().performItemClick(null, 1, 1);
		AlertDialog choices = ShadowAlertDialog.getLatestAlertDialog();
		// Item 0 of the choices is Yes, as the stored value checked below shows.
		shadowOf(choices).clickOnItem(0);
		choices.dismiss();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Yes", settings.getString(context.getString(R.string.pause_pref), null));
		// The restart consists of a new Preferences start with zoom_enter and zoom_exit as the
		// transition, plus finishing the current instance.
		Intent reopened = shadowOf(activity).getNextStartedActivity();
		assertEquals(Preferences.class.getName(), reopened.getComponent().getClassName());
		assertEquals(R.anim.zoom_enter, shadowOf(activity).getPendingTransitionEnterAnimationResourceId());
		assertEquals(R.anim.zoom_exit, shadowOf(activity).getPendingTransitionExitAnimationResourceId());
		assertTrue(activity.isFinishing());
	}
}
