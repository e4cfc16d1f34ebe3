/*
 * Reuses the camera torch driver unchanged but reports its own type and accepts only one device
 * name.
 */
package com.norsatia.android.flashlight;

import android.content.Context;
import android.os.Build;

/**
 * The Motorola Droid on Android 2.2: the camera torch, probed only on that device.
 */
public class Droid22Flashlight extends FroyoLedFlashlight {

	private static final String DEVICE = "sholes";

	@Override
	public Type getType() {
		return Type.TYPE_DROID22;
	}

	@Override
	public boolean isSupported(Context context) {
		// The && keeps the parent's camera probe from running on any other device.
		return DEVICE.equals(Build.DEVICE) && super.isSupported(context);
	}
}
