/*
 * Resolves the launcher from the manifest and builds it. It then builds whichever activity the
 * launcher started, using that same intent, and runs the main looper before reading the clock
 * text.
 */
package com.lordevo.time.clock;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app in its host as a user does: the manifest's launcher, followed into the clock
 * screen, whose time it prints. Run by the README's start command, not by the test suite.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage("com.lordevo.time.clock");
		// get(0) throws when the manifest declares no launcher for the package, which fails the
		// run.
		ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0).get(0);
		Class<? extends Activity> splash = Class.forName(launcher.activityInfo.name).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(splash).setup().get();
		Intent next = shadowOf(activity).getNextStartedActivity();
		Activity clock = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
		// Without idling, the ticker's first posted tick has not run and the printed text is still
		// the layout's own.
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("Clock screen shows: " + ((TextView) clock.findViewById(R.id.clockText)).getText());
	}
}
