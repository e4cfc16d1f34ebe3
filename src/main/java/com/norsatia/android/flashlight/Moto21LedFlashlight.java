/*
 * Switches the LED through a system service that is looked up at run time by class and method
 * name. The service is cached after the first successful lookup. Every reflection failure,
 * including a missing class or method, is caught and turned into a false result instead of an
 * exception.
 */
package com.norsatia.android.flashlight;

import android.content.Context;
import android.os.IBinder;

/**
 * Motorola phones on Android 2.1: the LED through the system's hidden "hardware" service, reached
 * by reflection. Newer Android has no such service.
 */
public class Moto21LedFlashlight implements Flashlight {

	/**
	 * Filled by getService, and left null if any step of the lookup throws.
	 */
	private Object mService;

	@Override
	public Type getType() {
		return Type.TYPE_MOTO21;
	}

	/**
	 * Gets the binder registered as "hardware" and wraps it through the Stub's asInterface. Later
	 * calls return the cached object.
	 */
	private Object getService() throws Exception {
		if (mService == null) {
			Object binder = Class.forName("android.os.ServiceManager")
					.getMethod("getService", String.class).invoke(null, "hardware");
			mService = Class.forName("android.os.IHardwareService$Stub")
					.getMethod("asInterface", IBinder.class).invoke(null, binder);
		}
		return mService;
	}

	private void setEnabled(boolean on) throws Exception {
		Object service = getService();
		service.getClass().getMethod("setFlashlightEnabled", boolean.class).invoke(service, on);
	}

	private boolean isOn() throws Exception {
		Object service = getService();
		// The reflected result is unboxed, so a null would throw, and the callers catch that as
		// failure.
		return (Boolean) service.getClass().getMethod("getFlashlightEnabled").invoke(service);
	}

	@Override
	public boolean setFlashLevel(FlashStatus level,Context context) {
		try {
			// Any level other than OFF, so both NORMAL and BRIGHT, just enables the LED.
			setEnabled(level != FlashStatus.OFF);
		} catch(Exception e) {
			return false;
		}
		return true;
	}

	@Override
	public boolean isSupported(Context context) {
		try {
			// The probe switches the LED on, reads the state back and switches it off again, so a
			// supported device lights up briefly during detection.
			setEnabled(true);
			boolean supported = isOn();
			setEnabled(false);
			return supported;
		} catch(Exception e) {
			return false;
		}
	}

	@Override
	public boolean isBrightSupported() {
		return false;
	}
}
