/*
 * Contract for LED flash back ends: each reports its Type, checks support, sets an OFF, NORMAL or
 * BRIGHT level and says whether BRIGHT works.
 */
package com.norsatia.android.flashlight;

import android.content.Context;

public interface Flashlight {
	public static enum Type {
		TYPE_DROID22, //DROID 2.2
		TYPE_FROYO, //Android 2.2
		TYPE_HTC, //HTC Flashlight
		TYPE_MOTO21,
		TYPE_MOMENT,
		/**
		 * A stored TYPE_NOT_DETECTED makes the manager probe again, while NOT_SUPPORTED means no
		 * back end passed.
		 */
		TYPE_NOT_DETECTED,
		NOT_SUPPORTED
	}
	
	public static enum FlashStatus {
		OFF,
		NORMAL,
		BRIGHT
	}
	
	public Type getType();
	public boolean isSupported(Context context);
	public boolean setFlashLevel(FlashStatus status,Context context);
	public boolean isBrightSupported();
}
