/*
 * Drives the LED as the camera's torch flash mode. Turning it on opens the camera, sets torch and
 * starts the preview. The camera stays held in mCamera until an OFF request stops the preview and
 * releases it. The support probe opens a separate camera only briefly and releases it on every
 * outcome.
 */
package com.norsatia.android.flashlight;

import android.content.Context;
import android.hardware.Camera;

import java.util.List;

public class FroyoLedFlashlight implements Flashlight {

	// Held while the light is on: the torch goes out when the camera is released.
	private Camera mCamera;

	@Override
	public Type getType() {
		return Type.TYPE_FROYO;
	}

	@Override
	public boolean setFlashLevel(FlashStatus level,Context context) {
		// NORMAL and BRIGHT give the same torch, which fits isBrightSupported returning false. OFF
		// while already off does nothing, and the result is true in every case.
		switch(level) {
			case OFF:
				if (mCamera != null) {
					setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
					mCamera.stopPreview();
					mCamera.release();
					mCamera = null;
				}
				break;
			case NORMAL:
			case BRIGHT:
				// A second on-request reuses the open camera rather than opening another one.
				if (mCamera == null) {
					mCamera = Camera.open();
				}
				setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
				mCamera.startPreview();
				break;
		}
		return true;
	}

	/**
	 * Needs mCamera open, so it is only called between Camera.open and release.
	 */
	private void setFlashMode(String mode) {
		Camera.Parameters parameters = mCamera.getParameters();
		parameters.setFlashMode(mode);
		mCamera.setParameters(parameters);
	}

	@Override
	public boolean isSupported(Context context) {
		Camera camera = null;
		try {
			camera = Camera.open();
			List<String> modes = camera.getParameters().getSupportedFlashModes();
			// A camera that reports null flash modes counts as having no torch.
			return modes != null && modes.contains(Camera.Parameters.FLASH_MODE_TORCH);
		} catch(Exception e) {
			return false;
		} finally {
			if (camera != null) {
				camera.release();
			}
		}
	}

	@Override
	public boolean isBrightSupported() {
		return false;
	}
}
