/*
 * Receives broadcasts that set the flash level and keeps one process-wide Flashlight chosen for
 * the device. On first use, getFlashlight reuses the type cached in the "Common" preferences when
 * the SDK version and build marker match. Otherwise it probes the back ends in a fixed order and
 * caches the result. onReceive parses the level from the "enabled" extra, and enableFlashlight
 * applies it and announces success with ACTION_FLASHLIGHT. A failure marks the cached type
 * TYPE_NOT_DETECTED so that a later fresh lookup probes again.
 */
package com.norsatia.android.flashlight;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

public class LedFlashlightManager extends BroadcastReceiver {
	public static final String ACTION_CONTROL_FLASHLIGHT = "com.norsatia.FLASHLIGHT";
	public static final String ACTION_FLASHLIGHT = "com.norsatia.FLASHLIGHT_STATE";
	public static final String EXT_ENABLED = "enabled";
	
	private static final String TAG = MainFlashlight.TAG;
	/**
	 * Set lazily under the class lock in getFlashlight; it stays null when no back end applies, so
	 * each call repeats the preference lookup.
	 */
	private static Flashlight FLASHLIGHT;
	
	/**
	 * The first back end whose isSupported passes wins, trying HTC, then Droid22, Moto21 and
	 * Froyo. Probes can switch the LED, as the HTC one does.
	 */
	private static Flashlight.Type detectLedFlashlightType(Context context) {
		Flashlight flashlight = new HtcLedFlashlight();
		if(!flashlight.isSupported(context)){
			flashlight = new Droid22Flashlight();
			if(!flashlight.isSupported(context)){
				flashlight = new Moto21LedFlashlight();
				if(!flashlight.isSupported(context)){
					flashlight = new FroyoLedFlashlight();
					if(!flashlight.isSupported(context)){
						flashlight = null;
					}
				}
			}
		}
		
		Flashlight.Type type;
		if (flashlight == null) {
			type = Flashlight.Type.NOT_SUPPORTED;
		} else {
			type = flashlight.getType();
		}
		
		SharedPreferences prefs = context.getSharedPreferences("Common", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.remove("flashlightType");
		editor.putString("flashlightType",type.name());
		editor.putInt("sdkVersion",android.os.Build.VERSION.SDK_INT);
		// This marker must match the build check in getFlashlight, or every new process re-probes.
		editor.putInt("build", 6);
		editor.commit();
 		return type;
	}
	
	private static Flashlight getFlashlight(Context context) {
		synchronized(LedFlashlightManager.class) {		
			if(FLASHLIGHT==null){
				SharedPreferences prefs = context.getSharedPreferences("Common", Context.MODE_PRIVATE);
				Flashlight.Type type;
				// Reuse the stored type only if it was detected on the same SDK and build
				if(Build.VERSION.SDK_INT == prefs.getInt("sdkVersion",-1) && prefs.getInt("build", -1) == 6){
					String typeString = prefs.getString("flashlightType",Flashlight.Type.TYPE_NOT_DETECTED.name());
					// valueOf throws IllegalArgumentException if the stored string is not a Type
					// name.
					type = Flashlight.Type.valueOf(typeString);
				}else{
					type = detectLedFlashlightType(context);
				}
				// Catches a type reset by enableFlashlight after a failed write, forcing a fresh
				// probe.
				if(type == Flashlight.Type.TYPE_NOT_DETECTED){
					type = detectLedFlashlightType(context);
				}
				switch(type){
					case TYPE_DROID22:
						FLASHLIGHT = new Droid22Flashlight();
						break;
					case TYPE_FROYO:
						FLASHLIGHT = new FroyoLedFlashlight();
						break;
					case TYPE_HTC:
						FLASHLIGHT = new HtcLedFlashlight();
						break;
					case TYPE_MOTO21:
						FLASHLIGHT = new Moto21LedFlashlight();
						break;
					// NOT_SUPPORTED and any other unmatched type leave FLASHLIGHT null.
					default:
						break;
				}
			}
			return FLASHLIGHT;
		}
	}
	
	@Override
	public void onReceive(final Context context, final Intent intent) {
		
		String action = intent.getAction();
		if(ACTION_CONTROL_FLASHLIGHT.equals(action)){
			Bundle extras = intent.getExtras();
			if(extras == null){
				return;
			}
			String levelString = extras.getString(EXT_ENABLED);
			if(levelString == null){
				return;
			}
			Flashlight.FlashStatus level;
			try {
				// The extra must be an exact FlashStatus name such as "BRIGHT"; any other string
				// is logged and ignored.
				level = Flashlight.FlashStatus.valueOf(levelString);
			} catch(IllegalArgumentException e) {
				Log.w(TAG, "LedFlashlightReceiver.onReceive() unknown level " + levelString);
				return;
			}
			enableFlashlight(context,level);
		} 
	}
	
	private static void enableFlashlight(Context context,Flashlight.FlashStatus level) {
		Flashlight flashlight = getFlashlight(context);
		
		Log.v(TAG, "LedFlashlightReceiver.enableFlashlight() flashlight " + flashlight + " level " + level);
		if (flashlight != null) {
			try {
				if(!flashlight.setFlashLevel(level,context)){
					// Sends a false return into the same catch as a thrown error.
					throw new IllegalStateException("setFlashLevel failed");
				}
				
				Intent intent = new Intent(ACTION_FLASHLIGHT);
				context.sendBroadcast(intent);
			} catch(Exception e) {
				SharedPreferences props = context.getSharedPreferences("Common", Context.MODE_PRIVATE);
				// Only the preference is reset, and the static FLASHLIGHT stays set, so
				// re-detection waits for a new process.
				props.edit().putString("flashlightType",Flashlight.Type.TYPE_NOT_DETECTED.name()).commit();
			}
		}
	}
	
	public static boolean isBrightSupported(Context context) {
		Flashlight flashlight = getFlashlight(context);
		
		// Returns false when no back end is in use.
		return flashlight != null ? flashlight.isBrightSupported() : false;
	}
}
