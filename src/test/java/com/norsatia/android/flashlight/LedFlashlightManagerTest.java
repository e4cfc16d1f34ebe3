/*
 * Checks how LedFlashlightManager chooses a driver type, stores it in the Common preferences and
 * reuses it. It also covers how taps and ACTION_CONTROL_FLASHLIGHT broadcasts reach the driver and
 * what happens when a driver fails. Camera cases choose which flash modes the shadow camera
 * reports. File-driver cases point the cached driver's mFile at a temp file and read back what was
 * written. Every test starts from reset, so no cached driver or torch mode leaks in.
 */
package com.norsatia.android.flashlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.os.Build;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class LedFlashlightManagerTest {
	private final Context context = RuntimeEnvironment.getApplication();

	/** Robolectric keeps the cached driver and the camera's flash modes from one test to the next. */
	static void reset(String... flashModes) {
		// Clearing FLASHLIGHT makes the manager build its driver again, from the stored type or by
		// detection.
		ReflectionHelpers.setStaticField(LedFlashlightManager.class, "FLASHLIGHT", null);
		// The modes are set on a camera that is opened and released here, and the later
		// Camera.open calls in these tests see them.
		Camera camera = Camera.open();
		// The default list lacks torch, so camera detection finds nothing, which the @Before setup
		// relies on.
		shadowOf(camera.getParameters()).setSupportedFlashModes(flashModes.length > 0 ? flashModes : new String[] { "auto", "on", "off" });
		camera.release();
	}

	@Before
	public void noLed() {
		reset();
	}

	private SharedPreferences common() {
		return context.getSharedPreferences("Common", Context.MODE_PRIVATE);
	}

	private void storeType(String type) {
		// Stores the current SDK level and build 6 with the type, the same pair that detection
		// writes. The manager therefore takes the type as already detected instead of probing.
		common().edit().putString("flashlightType", type).putInt("sdkVersion", Build.VERSION.SDK_INT).putInt("build", 6).commit();
	}

	private String type() {
		return common().getString("flashlightType", null);
	}

	private void send(Intent intent) {
		context.sendBroadcast(intent);
		// Running the main looper delivers the broadcast to the receiver before the caller
		// asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static Intent control(String level) {
		// The level travels as a name string under EXT_ENABLED, for example "BRIGHT".
		return new Intent(LedFlashlightManager.ACTION_CONTROL_FLASHLIGHT).putExtra(LedFlashlightManager.EXT_ENABLED, level);
	}

	private static String flashMode() {
		Camera camera = Camera.open();
		String mode = camera.getParameters().getFlashMode();
		camera.release();
		return mode;
	}

	private boolean stateBroadcast() {
		// True if the application has sent any ACTION_FLASHLIGHT broadcast.
		return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.anyMatch(i -> LedFlashlightManager.ACTION_FLASHLIGHT.equals(i.getAction()));
	}

	/** The HTC driver that the manager makes from its stored type, writing to a file in place of sysfs. */
	private File htcOnFile() throws Exception {
		File file = File.createTempFile("brightness", null);
		storeType("TYPE_HTC");
		// The call builds and caches the driver, so FLASHLIGHT holds an instance before its mFile
		// is replaced.
		LedFlashlightManager.isBrightSupported(context);
		ReflectionHelpers.setField(ReflectionHelpers.getStaticField(LedFlashlightManager.class, "FLASHLIGHT"), "mFile", file);
		return file;
	}

	private static String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()));
	}

	@Test
	public void tapSwitchesTheCameraTorchThroughTheReceiver() {
		// With torch listed, detection on the first tap picks TYPE_FROYO.
		reset("off", "torch");
		MainFlashlight activity = Robolectric.buildActivity(MainFlashlight.class).setup().get();
		View big = activity.findViewById(R.id.button_big);
		ImageView image = activity.findViewById(R.id.imageView);

		big.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("TYPE_FROYO", type());
		assertEquals(Camera.Parameters.FLASH_MODE_TORCH, flashMode());
		assertEquals(R.drawable.flashlight_normal, shadowOf(image.getDrawable()).getCreatedFromResId());
		assertTrue(stateBroadcast());

		big.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Camera.Parameters.FLASH_MODE_OFF, flashMode());
		assertEquals(R.drawable.flashlight_off, shadowOf(image.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void htcTapsCycleOffNormalBrightOff() throws Exception {
		File sysfs = htcOnFile();
		MainFlashlight activity = Robolectric.buildActivity(MainFlashlight.class).setup().get();
		View big = activity.findViewById(R.id.button_big);
		ImageView image = activity.findViewById(R.id.imageView);
		// Each tap advances the file driver: the file reads 126, then 128, then 0, while the image
		// goes normal, bright, off.
		String[] values = { "126", "128", "0" };
		int[] images = { R.drawable.flashlight_normal, R.drawable.flashlight_bright, R.drawable.flashlight_off };
		for (int i = 0; i < values.length; i++) {
			big.performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(values[i], read(sysfs));
			assertEquals(images[i], shadowOf(image.getDrawable()).getCreatedFromResId());
		}
	}

	@Test
	public void otherAppsSwitchTheLedAndBadRequestsAreIgnored() throws Exception {
		File sysfs = htcOnFile();
		send(control("BRIGHT"));
		assertEquals("128", read(sysfs));

		// An unknown level name, a missing extra and an extra under another key all leave the file
		// at 128, and the unknown name is logged.
		send(control("HIGH"));
		send(new Intent(LedFlashlightManager.ACTION_CONTROL_FLASHLIGHT));
		send(new Intent(LedFlashlightManager.ACTION_CONTROL_FLASHLIGHT).putExtra("level", "OFF"));
		assertEquals("128", read(sysfs));
		assertTrue(ShadowLog.getLogsForTag(MainFlashlight.TAG).stream().anyMatch(l -> l.msg.endsWith("unknown level HIGH")));

		send(control("OFF"));
		assertEquals("0", read(sysfs));
	}

	@Test
	public void detectionStoresItsTypeReusesItAndDetectsAgain() {
		reset("off", "torch");
		// The first call detects torch and stores the type, the SDK level and build 6.
		LedFlashlightManager.isBrightSupported(context);
		assertEquals("TYPE_FROYO", type());
		assertEquals(Build.VERSION.SDK_INT, common().getInt("sdkVersion", -1));
		assertEquals(6, common().getInt("build", -1));

		// The camera no longer lists torch: only a new detection would see that.
		reset();
		// A stored type with matching SDK level and build is taken as it is, with no new probe.
		LedFlashlightManager.isBrightSupported(context);
		assertEquals("TYPE_FROYO", type());

		reset();
		// A build number different from the stored one forces detection, which now finds no torch.
		common().edit().putInt("build", 5).commit();
		LedFlashlightManager.isBrightSupported(context);
		assertEquals("NOT_SUPPORTED", type());

		reset();
		// A stored TYPE_NOT_DETECTED also forces a new detection.
		storeType("TYPE_NOT_DETECTED");
		LedFlashlightManager.isBrightSupported(context);
		assertEquals("NOT_SUPPORTED", type());
	}

	@Test
	public void aDriverThatFailsMarksTypeNotDetected() throws Exception {
		// Motorola's hardware service does not exist here, so its driver fails.
		storeType("TYPE_MOTO21");
		// The failing driver replaces the stored type with TYPE_NOT_DETECTED, and no state
		// broadcast goes out.
		send(control("NORMAL"));
		assertEquals("TYPE_NOT_DETECTED", type());
		assertFalse(stateBroadcast());

		// HTC's brightness file can't be written: a directory stands in for it.
		reset();
		File sysfs = htcOnFile();
		// A directory at the file's path makes the driver's write fail.
		sysfs.delete();
		sysfs.mkdir();
		send(control("NORMAL"));
		assertEquals("TYPE_NOT_DETECTED", type());
		assertFalse(stateBroadcast());
	}

	@Test
	public void droidProbeAnswersOnlyOnTheDroid() {
		reset("off", "torch");
		// Torch is listed and the device name matches, so the device-specific driver is stored
		// ahead of the plain camera one, which would also pass.
		ShadowBuild.setDevice("sholes");
		LedFlashlightManager.isBrightSupported(context);
		assertEquals("TYPE_DROID22", type());
	}

	@Test
	public void brightIsSupportedOnlyWhereTheDriverHasIt() throws Exception {
		// With the default modes no driver is found, so bright is unsupported.
		assertFalse(LedFlashlightManager.isBrightSupported(context));
		reset();
		storeType("TYPE_FROYO");
		assertFalse(LedFlashlightManager.isBrightSupported(context));
		reset();
		storeType("TYPE_HTC");
		assertTrue(LedFlashlightManager.isBrightSupported(context));
	}
}
