/*
 * Exercises MainFlashlight under Robolectric with no torch available, so the screen itself serves
 * as the light. Tests cover taps, the control setting, the start and pause settings, the round
 * trip through settings and the information dialog. The light's state is read back from the
 * "status" key in preferences named by MainFlashlight.TAG. Settings are written to the default
 * preferences before an activity is built or before it returns from settings, because the activity
 * reads them at those points.
 */
package com.norsatia.android.flashlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupMenu;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainFlashlightTest {
	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void noLed() {
		// Clears the cached driver and leaves the camera without torch, so every test takes the
		// screen-light path.
		LedFlashlightManagerTest.reset();
	}

	private void setting(int key, String value) {
		// Setting keys are string resources, so the value is stored under the same resolved key
		// that the app reads.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString(context.getString(key), value).commit();
	}

	private String status() {
		// Reads as OFF when nothing has been stored yet.
		return context.getSharedPreferences(MainFlashlight.TAG, Context.MODE_PRIVATE).getString("status", "OFF");
	}

	private static ActivityController<MainFlashlight> start() {
		ActivityController<MainFlashlight> controller = Robolectric.buildActivity(MainFlashlight.class).setup();
		// Idling lets work posted during setup run before the tests assert on the state.
		shadowOf(Looper.getMainLooper()).idle();
		return controller;
	}

	private static int color(View view) {
		// Throws ClassCastException if the background is not a plain colour.
		return ((ColorDrawable) view.getBackground()).getColor();
	}

	/** Selects an item of the options menu that the activity itself fills. */
	private static boolean select(MainFlashlight activity, int item) {
		// The PopupMenu only supplies a real Menu for the activity to fill. The anchor view does
		// not matter to the result.
		Menu menu = new PopupMenu(activity, activity.findViewById(R.id.button_small)).getMenu();
		activity.onCreateOptionsMenu(menu);
		return activity.onOptionsItemSelected(menu.findItem(item));
	}

	private static void returnFromSettings(MainFlashlight activity) {
		assertTrue(select(activity, R.id.config_button));
		// Settings must be started for a result. Feeding RESULT_OK back runs the activity's
		// handling for a return from settings.
		Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(Preferences.class.getName(), settings.getComponent().getClassName());
		shadowOf(activity).receiveResult(settings, Activity.RESULT_OK, null);
	}

	@Test
	public void launcherStartsTheBlackScreenWithTheImageOff() {
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		MainFlashlight activity = Robolectric.buildActivity(MainFlashlight.class, launch).setup().get();
		assertEquals(MainFlashlight.class.getName(), launch.getComponent().getClassName());
		View big = activity.findViewById(R.id.button_big);
		assertEquals(Color.BLACK, color(big));
		assertTrue(big.hasOnClickListeners());
		assertTrue(activity.findViewById(R.id.button_small).isShown());
		ImageView image = activity.findViewById(R.id.imageView);
		assertEquals(R.drawable.flashlight_off, shadowOf(image.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void withoutLedTheScreenIsTheLight() {
		MainFlashlight activity = start().get();
		View big = activity.findViewById(R.id.button_big);
		View image = activity.findViewById(R.id.imageView);
		// Saved so the second tap can be checked for restoring it.
		float brightness = activity.getWindow().getAttributes().screenBrightness;

		big.performClick();
		assertEquals("NORMAL", status());
		assertEquals(Color.WHITE, color(big));
		// The first tap turns the screen white at full brightness (1f) and hides the image.
		assertEquals(1f, activity.getWindow().getAttributes().screenBrightness, 0);
		assertEquals(View.INVISIBLE, image.getVisibility());

		big.performClick();
		assertEquals("OFF", status());
		assertEquals(Color.BLACK, color(big));
		assertEquals(brightness, activity.getWindow().getAttributes().screenBrightness, 0);
		assertEquals(View.VISIBLE, image.getVisibility());
	}

	@Test
	public void controlSettingPicksWhatTakesTaps() {
		// The flashlight control hides the big button and makes the image the tap target.
		setting(R.string.control_button, context.getString(R.string.flashlight));
		MainFlashlight activity = start().get();
		assertEquals(View.GONE, activity.findViewById(R.id.button_big).getVisibility());
		activity.findViewById(R.id.imageView).performClick();
		assertEquals("NORMAL", status());

		setting(R.string.control_button, context.getString(R.string.toggle));
		activity = start().get();
		assertFalse(activity.findViewById(R.id.imageView).hasOnClickListeners());
		// Status is still NORMAL from the first activity, so this tap on the small button switches
		// it to OFF.
		activity.findViewById(R.id.button_small).performClick();
		assertEquals("OFF", status());
	}

	@Test
	public void controlValueMatchingNoOptionChangesNothing() {
		// A value that matches no option leaves the layout unchanged but attaches no click
		// listener to any view.
		setting(R.string.control_button, "Joystick");
		MainFlashlight activity = start().get();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.button_big).getVisibility());
		assertFalse(activity.findViewById(R.id.button_big).hasOnClickListeners());
		assertFalse(activity.findViewById(R.id.imageView).hasOnClickListeners());
		assertFalse(activity.findViewById(R.id.button_small).hasOnClickListeners());
	}

	@Test
	public void startSettingLightsOnceAndOnlyWhileOff() {
		setting(R.string.start_pref, "Yes");
		ActivityController<MainFlashlight> controller = start();
		assertEquals("NORMAL", status());

		View big = controller.get().findViewById(R.id.button_big);
		big.performClick();
		// Pausing and resuming after the user switched off does not relight, so the start setting
		// acts only at start.
		controller.pause().resume();
		assertEquals("OFF", status());

		big.performClick();
		// A new activity that starts with the light already on keeps it on instead of toggling it.
		start();
		assertEquals("NORMAL", status());
	}

	@Test
	public void afterSettingsPauseFollowsItsSettingAndStopSwitchesOff() {
		ActivityController<MainFlashlight> controller = start();
		View big = controller.get().findViewById(R.id.button_big);
		big.performClick();
		// Written after start and before any return from settings, Yes has no effect yet, and the
		// pause keeps the light on.
		setting(R.string.pause_pref, "Yes");
		controller.pause().resume();
		assertEquals("NORMAL", status());

		returnFromSettings(controller.get());
		// After the settings round trip, a pause with Yes switches the light off.
		controller.pause().resume();
		assertEquals("OFF", status());

		big.performClick();
		setting(R.string.pause_pref, "No");
		// With No, a pause leaves the light on, while a stop switches it off.
		controller.pause();
		assertEquals("NORMAL", status());
		controller.stop();
		assertEquals("OFF", status());
	}

	@Test
	public void returnFromSettingsRereadsTheControlSetting() {
		MainFlashlight activity = start().get();
		setting(R.string.control_button, context.getString(R.string.toggle));
		returnFromSettings(activity);
		assertEquals(View.GONE, activity.findViewById(R.id.button_big).getVisibility());
		assertTrue(activity.findViewById(R.id.button_small).hasOnClickListeners());
	}

	@Test
	public void informationDialogOpensWebpageAndEmailOrCancels() {
		MainFlashlight activity = start().get();
		int[] buttons = { DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEUTRAL, DialogInterface.BUTTON_NEGATIVE };
		// Each pass reopens the dialog from the menu, because every button dismisses it.
		for (int button : buttons) {
			select(activity, R.id.info_button);
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(context.getString(R.string.information), shadowOf(dialog).getMessage());
			dialog.getButton(button).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertFalse(dialog.isShowing());
		}
		// The three buttons start only two activities, as the assertNull confirms. The email is
		// the first one retrieved and the webpage the second.
		Intent email = shadowOf(activity).getNextStartedActivity();
		Intent webpage = shadowOf(activity).getNextStartedActivity();
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertEquals(Uri.parse("http://developer.example/blog/app/flashlight-led"), webpage.getData());
		assertEquals(Intent.ACTION_SEND, email.getAction());
		assertEquals("Flashlight 1 ", email.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(email.getStringExtra(Intent.EXTRA_TEXT).startsWith("Brand: "));
	}
}
