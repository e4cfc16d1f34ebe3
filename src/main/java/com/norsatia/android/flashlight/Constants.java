/*
 * Declares TAG, a fixed log tag string, as a public constant.
 */
package com.norsatia.android.flashlight;

public class Constants {
	public static final String TAG = "Flashlight";
}
