/*
 * Drives the flash by writing a level string to a sysfs brightness file and reading that file
 * back. setFlashLevel maps each FlashStatus to its string and writes it. isSupported checks that
 * the file exists, switches to NORMAL, and treats any nonzero readback as proof that the write
 * worked. It then writes OFF again.
 */
package com.norsatia.android.flashlight;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

public class HtcLedFlashlight implements Flashlight {

	private static final String PATH = "/sys/devices/platform/flashlight.0/leds/flashlight/brightness";
	
	private static final String OFF = "0";
	private static final String ON = "126";
	private static final String BRIGHT = "128";
	
	private File mFile = new File(PATH);
	
	@Override
	public Type getType() {
		return Type.TYPE_HTC;
	}

	/**
	 * Unreadable or empty content counts as off, and any value other than "0" counts as on.
	 */
	private boolean isOn() {
		String value = readValue();
		if (value != null && value.length() > 0) {
			return !OFF.equals(value);
		}
		
		return false;
	}
	
	@Override
	public boolean setFlashLevel(FlashStatus level,Context context) {
		boolean result = true;
		switch(level) {
			case OFF:
				result = writeValue(OFF);
				break;
			case NORMAL:
				result = writeValue(ON);
				break;
			case BRIGHT:
				result = writeValue(BRIGHT);
				break;
		}
		return result;
	}

	private String readValue() {
		BufferedReader br = null;
		String line;
		try {
			br = new BufferedReader(new FileReader(mFile));
			// Only the first line is used, trimmed; an empty file gives "" instead of null, so
			// null means an I/O error.
			line = br.readLine();
			if (line != null)
				line = line.trim();
			else
				line = "";
			return line;
		} catch(IOException ioe) {
			return null;
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch(Exception e){}
			}
		}
	}

	private boolean writeValue(String value) {
		FileWriter fw = null;
		try {
			fw = new FileWriter(mFile);
			fw.write(value);
		} catch(Exception e) {
			// A failure to open or write the file reports false to the caller.
			return false;
		} finally {
			if (fw != null) {
				try {
					fw.close();
				} catch(Exception e){}
			}
		}
		return true;
	}
	
	@Override
	public boolean isSupported(Context context) {
		try{
			boolean supported = mFile.exists();
			if(supported){
				// The probe lights the LED briefly and always leaves it off, whatever its state
				// was before.
				setFlashLevel(FlashStatus.NORMAL, context);
				supported = isOn(); 
				setFlashLevel(FlashStatus.OFF, context);
			}
			return supported;
		}catch(Exception e){
			return false;
		}
	}

	@Override
	public boolean isBrightSupported() {
		return true;
	}
}
