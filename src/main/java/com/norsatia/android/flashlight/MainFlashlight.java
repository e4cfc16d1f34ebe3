/*
 * Runs a flashlight screen that steps a stored light status through OFF, NORMAL and BRIGHT each
 * time the chosen control is tapped. The status lives in private preferences named after the
 * class, so getCurrentStatus, getNextStatus and setCurrentStatus all share it, and each commit is
 * read back right away. doLight then either turns the screen itself white at full brightness, when
 * the Common preferences mark the flashlight type NOT_SUPPORTED, or broadcasts the status and
 * swaps the image. Lifecycle callbacks redraw the image on resume, may auto-start the light once,
 * and switch it off on pause or stop after a return from Preferences.
 */
package com.norsatia.android.flashlight;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import com.norsatia.android.flashlight.Flashlight.FlashStatus;
import com.norsatia.android.flashlight.Flashlight.Type;

public class MainFlashlight extends Activity {
	static final String TAG = MainFlashlight.class.getSimpleName();

	ImageView imageView;

	private Button powerButtonBig;
	private Button powerButtonSmall;

	/**
	 * Window brightness read in onCreate before anything changes it; doLight puts it back when the
	 * screen light is switched off.
	 */
	private float initialScreenBrightness;
	/**
	 * Lets onResume auto-start the light at most once per activity instance; it is cleared on that
	 * start and on return from Preferences, so coming back from settings does not turn the light
	 * on.
	 */
	private boolean firstStart = true;
	/**
	 * Starts false and becomes true only in onActivityResult; while false, onPause and onStop
	 * leave the light as it is. It is reset to false before Preferences opens, so leaving for
	 * settings does not switch the light off.
	 */
	private boolean turnOff;
	/**
	 * One listener shared by whichever view changeControlSettings makes the active control; every
	 * tap advances the status one step.
	 */
	View.OnClickListener onClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			doLight();
		}

	};

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		powerButtonBig = findViewById(R.id.button_big);
		powerButtonBig.setBackgroundColor(Color.BLACK);
		powerButtonBig.setFocusable(false);

		powerButtonSmall = findViewById(R.id.button_small);
		powerButtonSmall.setBackgroundColor(Color.TRANSPARENT);
		powerButtonSmall.setFocusable(false);

		imageView = findViewById(R.id.imageView);

		// Raises the image in its parent's drawing order so the buttons do not cover it.
		imageView.bringToFront();

		initialScreenBrightness = getWindow().getAttributes().screenBrightness;

		changeControlSettings();

	}

	/**
	 * Wires the tap listener to the control named in the default preferences, full screen when
	 * unset. Flashlight mode hides the big button and makes the image the control; toggle mode
	 * also clears the image listener and uses the small button. A value matching none of the three
	 * leaves the views as they are.
	 */
	private void changeControlSettings() {
		SharedPreferences values = PreferenceManager.getDefaultSharedPreferences(this);
		String control = values.getString(getString(R.string.control_button), getString(R.string.full_screen));
		if (control.equals(getString(R.string.full_screen))) {
			powerButtonBig.setVisibility(View.VISIBLE);
			powerButtonBig.setOnClickListener(onClickListener);
		} else if (control.equals(getString(R.string.flashlight))) {
			powerButtonBig.setVisibility(View.GONE);
			imageView.setOnClickListener(onClickListener);
		} else if (control.equals(getString(R.string.toggle))) {
			Log.v(Constants.TAG, "MainFlashlight.changeControlSettings() control " + getString(R.string.toggle));
			imageView.setOnClickListener(null);
			powerButtonBig.setVisibility(View.GONE);
			powerButtonSmall.setOnClickListener(onClickListener);
			powerButtonSmall.bringToFront();
		}
	}

	@Override
	protected void onStart() {
		Log.v(Constants.TAG, "MainFlashlight.onStart() ");
		super.onStart();

	}

	/**
	 * Reads the status key, OFF when absent; FlashStatus.valueOf throws IllegalArgumentException
	 * if the stored text is not a constant name.
	 */
	private FlashStatus getCurrentStatus() {
		SharedPreferences values = getSharedPreferences(TAG, Context.MODE_PRIVATE);
		return FlashStatus.valueOf(values.getString("status", FlashStatus.OFF.name()));
	}

	@Override
	protected void onResume() {

		super.onResume();

		// Redraws the image from the stored status, since the light may have changed while the
		// activity was away.
		SharedPreferences model = getSharedPreferences(TAG, Context.MODE_PRIVATE);
		String status = model.getString("status", FlashStatus.OFF.name());
		setImage(FlashStatus.valueOf(status));
		Log.v(Constants.TAG, "MainFlashlight.onResume() ");

		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
		String startPref = sharedPref.getString(getString(R.string.start_pref), "No");

		// Auto-start happens only on the first resume, when the start preference is yes and the
		// light is off; clearing firstStart before doLight keeps a later resume from toggling it
		// again.
		if (firstStart && startPref.equals(getText(R.string.yes)) && getCurrentStatus() == FlashStatus.OFF) {
			firstStart = false;
			doLight();
		}

	}

	/**
	 * Tap entry point. isStart is true only when leaving OFF, and the screen-light branch uses it
	 * to choose white and full brightness.
	 */
	private void doLight() {
		boolean isBrightSupported = LedFlashlightManager.isBrightSupported(this);

		FlashStatus status = getCurrentStatus();
		boolean isStart = false;
		// the light is being switched on when it is currently off
		if (status == FlashStatus.OFF) {
			isStart = true;
		}
		// Persists the new status before doLight(boolean, FlashStatus) runs, which the broadcast
		// there relies on.
		status = getNextStatus(status, isBrightSupported);

		doLight(isStart, status);
	}

	/**
	 * Applies a status that is already stored. With no flashlight type saved in the Common
	 * preferences, NOT_SUPPORTED is assumed and the screen acts as the light.
	 */
	private void doLight(boolean isStart, FlashStatus status) {
		Log.v(Constants.TAG, "MainFlashlight.doLight() status " + status);
		SharedPreferences model = getSharedPreferences("Common", Context.MODE_PRIVATE);
		String flashlightTypeName = model.getString("flashlightType", Type.NOT_SUPPORTED.name());
		Type flashlightType = Type.valueOf(flashlightTypeName);
		if (flashlightType == Type.NOT_SUPPORTED) {
			imageView.setVisibility(isStart ? View.INVISIBLE : View.VISIBLE);
			imageView.setVisibility(isStart ? View.INVISIBLE : View.VISIBLE);
			powerButtonBig.setBackgroundColor(isStart ? Color.WHITE : Color.BLACK);

			Window window = getWindow();
			WindowManager.LayoutParams attrs = window.getAttributes();
			// 1f is full window brightness; switching off restores the value captured in onCreate.
			attrs.screenBrightness = isStart ? 1f : initialScreenBrightness;
			window.setAttributes(attrs);
		} else {
			Intent intent = new Intent("com.norsatia.FLASHLIGHT");
			// Reads back the value just committed; it equals status only because setCurrentStatus
			// ran first.
			intent.putExtra("enabled", getCurrentStatus().name());
			sendBroadcast(intent);

			setImage(status);

		}
	}

	private void setImage(FlashStatus status) {
		switch (status) {
		case OFF:
			imageView.setImageResource(R.drawable.flashlight_off);
			break;
		case NORMAL:
			imageView.setImageResource(R.drawable.flashlight_normal);
			break;
		case BRIGHT:
			imageView.setImageResource(R.drawable.flashlight_bright);
			break;

		default:
			break;
		}
	}

	/**
	 * Example: NORMAL with bright support goes to BRIGHT; BRIGHT goes to OFF because it is not
	 * OFF; OFF goes to NORMAL; NORMAL without bright support goes to OFF. The chosen value is
	 * written before it is returned.
	 */
	private FlashStatus getNextStatus(FlashStatus status, boolean isBrightSupported) {

		if (status == FlashStatus.NORMAL && isBrightSupported) {
			status = setCurrentStatus(FlashStatus.BRIGHT);
		} else {
			status = setCurrentStatus((status == FlashStatus.OFF ? FlashStatus.NORMAL : FlashStatus.OFF));
		}
		return status;
	}

	private FlashStatus setCurrentStatus(FlashStatus next) {
		SharedPreferences model = getSharedPreferences(TAG, Context.MODE_PRIVATE);
		Editor edit = model.edit();
		// commit writes synchronously, so a getCurrentStatus call right after sees the new value.
		edit.putString("status", next.name()).commit();
		return next;
	}

	@Override
	protected void onPause() {
		FlashStatus status = getCurrentStatus();
		// Switches off on pause only after a return from Preferences and only when the pause
		// preference is yes.
		if (turnOff && status != FlashStatus.OFF) {
			SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
			String pausePref = sharedPref.getString(getString(R.string.pause_pref), "No");
			if (pausePref.equals(getText(R.string.yes))) {
				status = setCurrentStatus(FlashStatus.OFF);
				doLight(false, status);
				Log.v(Constants.TAG, "MainFlashlight.onPause() STOPPED");
			}
		}
		super.onPause();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Runs before onResume on return, so clearing firstStart stops the auto-start there, and
		// re-reading the control setting applies any change made in Preferences.
		firstStart = false;
		turnOff = true;
		changeControlSettings();
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onStop() {
		FlashStatus status = getCurrentStatus();
		// Unlike onPause this ignores the pause preference: once turnOff is set, stopping switches
		// a lit light off.
		if (turnOff && status != FlashStatus.OFF) {
			status = setCurrentStatus(FlashStatus.OFF);
			doLight(false, status);
		}
		super.onStop();
	}

	/******************************************
	 * 
	 * MENU
	 * 
	 */

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu, menu);
		return true;
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Id 1 builds the information dialog; any other id yields a dialog with only the icon.
		AlertDialog.Builder diaBuilder = new AlertDialog.Builder(this).setIcon(R.drawable.ic_menu_info_details);
		switch (id) {

		case 1:
			diaBuilder.setTitle("Information").setMessage(getString(R.string.information))
					.setPositiveButton("Cancel", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							/* User clicked Cancel */
						}
					}).setNeutralButton("Webpage", new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://developer.example/blog/app/flashlight-led"));
							startActivity(intent);
						}
					}).setNegativeButton("Email", new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int whichButton) {
							final Intent emailIntent = new Intent();
							emailIntent.setAction(Intent.ACTION_SEND);
							emailIntent.setType("plain/text");
							emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { "dev@developer.example" });
							// Prefills the body with brand, device, model and SDK level, followed
							// by a heading for the user's own text.
							String deviceInfo = String.format("Brand: %s, Device: %s, Model: %s, Android: %s%n"
									+ "Additional Information:%n", Build.BRAND, Build.DEVICE, Build.MODEL, Build.VERSION.SDK);
							emailIntent.putExtra(Intent.EXTRA_TEXT, deviceInfo);
							PackageInfo pInfo;
							// The subject carries the app name and versionCode; if the package
							// lookup fails the subject is left out and the email still opens.
							try {
								pInfo = getApplicationContext().getPackageManager().getPackageInfo("com.norsatia.android.flashlight",
										PackageManager.GET_ACTIVITIES);
								emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name) + " "
										+ pInfo.versionCode + " ");
							} catch (NameNotFoundException e) {
								e.printStackTrace();
							}
							startActivity(emailIntent);
						}

					});

			break;

		default:
			break;
		}
		return diaBuilder.create();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		boolean result = true;
		switch (item.getItemId()) {
		case R.id.info_button:
			// Shows dialog 1, which onCreateDialog builds, then lets the superclass decide the
			// return value.
			showDialog(1);
			result = super.onOptionsItemSelected(item);
			break;

		case R.id.config_button:
			// Cleared first so onPause and onStop keep the light on while Preferences is in front;
			// onActivityResult sets it again.
			turnOff = false;
			startActivityForResult(new Intent(this, Preferences.class), 1);
			break;
		default:
			result = super.onOptionsItemSelected(item);
		}

		return (result);
	}
}
