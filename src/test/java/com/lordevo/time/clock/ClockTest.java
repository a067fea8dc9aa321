/*
 * Robolectric tests that drive the app through its manifest: from the launcher into the clock, on
 * a round trip through the settings screen and back, and through the dream service's start and
 * window handling. Results are read from the shadows of the main looper, of started intents and of
 * wake locks.
 */
package com.lordevo.time.clock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Looper;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.service.dreams.DreamService;
import android.text.format.DateFormat;
import android.view.Window;
import android.view.WindowManager;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.android.internal.policy.PhoneWindow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ClockTest {

	/**
	 * Runs the main looper's pending posts, among them the ticker's first tick, so the text view
	 * holds the time before it is read.
	 */
	private static TextView clockText(Activity clock) {
		shadowOf(Looper.getMainLooper()).idle();
		return clock.findViewById(R.id.clockText);
	}

	@Test
	public void launcherOpensTheClockShowingTheTimeInSavedColourAndFormat() throws Exception {
		// Saved before any activity is built, because MainActivity reads these keys in onResume;
		// commit writes them at once.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putInt("textcolor", 0xFF00FF00).putBoolean("clock1224", false).commit();
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.lordevo.time.clock");
		// The launcher is resolved from the manifest rather than named, so the test also checks
		// which activity the manifest launches.
		ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0).get(0);
		Activity splash = Robolectric.buildActivity(Class.forName(launcher.activityInfo.name).asSubclass(Activity.class)).setup().get();
		assertTrue(splash.isFinishing());
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		// The time is read on both sides of setup, so a minute that rolls over in between still
		// passes. clock1224 false selects the h:mm a form.
		String before = DateFormat.format("h:mm a", System.currentTimeMillis()).toString();
		TextView time = clockText(Robolectric.buildActivity(MainActivity.class, next).setup().get());
		String after = DateFormat.format("h:mm a", System.currentTimeMillis()).toString();
		String shown = time.getText().toString();
		assertTrue(shown, shown.equals(before) || shown.equals(after));
		assertEquals(0xFF00FF00, time.getCurrentTextColor());
	}

	@Test
	public void settingsChangedOnTheSettingsScreenShowWhenTheClockComesBack() {
		ActivityController<MainActivity> clock = Robolectric.buildActivity(MainActivity.class).setup();
		// With no saved preferences, auto light defaults to true, which leaves brightness to the
		// system.
		assertEquals(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE, clock.get().getWindow().getAttributes().screenBrightness, 0);
		clockText(clock.get()).performClick();
		Intent open = shadowOf(clock.get()).getNextStartedActivity();
		// Pausing stops the clock's ticker, and stop matches the clock being covered by the
		// settings screen.
		clock.pause().stop();
		TimeSettings settings = Robolectric.buildActivity(TimeSettings.class, open).setup().get();
		((Switch) settings.findViewById(R.id.switch1224)).setChecked(false);
		((Switch) settings.findViewById(R.id.switchAuto)).setChecked(false);
		for (int id : new int[] { R.id.seekTextSize, R.id.seekBarBridg }) {
			SeekBar bar = settings.findViewById(id);
			bar.setProgress(6);
			// setProgress sends no release, and these bars are stored only on release, so the
			// release is sent by hand.
			shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
		}
		settings.findViewById(R.id.btnClose).performClick();
		// restart and resume rerun onResume, which reads the new preferences.
		clock.restart().resume();
		TextView time = clockText(clock.get());
		assertTrue(time.getText().toString(), time.getText().toString().matches("\\d{1,2}:\\d\\d [AP]M"));
		// Progress 6 is stored as text size 6. setTextSize takes scaled points and getTextSize
		// returns pixels, so this check relies on a scale of 1 in the test environment.
		assertEquals(6f, time.getTextSize(), 0.01f);
		// With auto light off, the stored 6 divided by ten gives 0.6.
		assertEquals(0.6f, clock.get().getWindow().getAttributes().screenBrightness, 0.001f);
	}

	@Test
	public void dreamIsTheManifestsDreamServiceAndOpensTheClockAsScreensaver() {
		Intent dreamAction = new Intent(DreamService.SERVICE_INTERFACE).setPackage("com.lordevo.time.clock");
		ServiceInfo service = RuntimeEnvironment.getApplication().getPackageManager().queryIntentServices(dreamAction, 0).get(0).serviceInfo;
		assertEquals(AerialDream.class.getName(), service.name);
		assertEquals("android.permission.BIND_DREAM_SERVICE", service.permission);
		AerialDream dream = Robolectric.buildService(AerialDream.class).create().get();
		dream.onDreamingStarted();
		Intent splash = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
		assertTrue(splash.getBooleanExtra("screensaver", false));
	}

	@Test
	public void attachedDreamKeepsTheScreenOnAndBrightUntilDetached() {
		AerialDream dream = Robolectric.buildService(AerialDream.class).create().get();
		// The system gives the dream its window before attaching it.
		Window window = new PhoneWindow(dream);
		// DreamService keeps its window in the private mWindow field, which is set here by
		// reflection in place of the system.
		ReflectionHelpers.setField(DreamService.class, dream, "mWindow", window);
		dream.onAttachedToWindow();
		assertTrue((window.getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
		assertTrue(lock.isHeld());
		// The wake lock must both wake the device and keep the screen bright; its flags are read
		// from a private field.
		assertEquals(PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.SCREEN_BRIGHT_WAKE_LOCK, (int) ReflectionHelpers.getField(lock, "mFlags"));
		dream.onDetachedFromWindow();
		assertFalse(lock.isHeld());
	}
}
