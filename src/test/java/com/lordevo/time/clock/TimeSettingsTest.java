/*
 * Robolectric tests of the settings screen. setUp saves known preferences before building
 * TimeSettings, so each test can check that they were loaded and then drive one control. Helpers
 * advance the main looper a second at a time to read the blinking preview, open a colour picker by
 * its button, and send touches to the picker's hue strip and square, whose positions map to
 * colours. Results are read back from the preferences, the window attributes, started intents and
 * the latest dialog.
 */
package com.lordevo.time.clock;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.RatingBar;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.google.android.gms.ads.InterstitialAd;

import java.io.InputStream;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class TimeSettingsTest {
	private SharedPreferences prefs;
	private ActivityController<TimeSettings> controller;
	private TimeSettings activity;

	@Before
	public void setUp() {
		prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		// These values differ from the defaults that the reset test expects (brightness 20, size
		// 200, rating 0), so it is visible that they were loaded.
		prefs.edit().putInt("textcolor", 0xFF112233).putInt("screencolor", 0xFF445566).putInt("ligthiScreen", 7)
				.putInt("sizeText", 150).putBoolean("clock1224", true).putFloat("app_rating", 4).commit();
		controller = Robolectric.buildActivity(TimeSettings.class).setup();
		activity = controller.get();
	}

	private String tick() {
		// Advancing one second runs exactly one tick of the preview, whose text changes every
		// second.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		return ((TextView) activity.findViewById(R.id.settingText)).getText().toString();
	}

	private Dialog openPicker(int button) {
		activity.findViewById(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowDialog.getLatestDialog();
	}

	private static void touch(View view, float x, float y) {
		// A single ACTION_DOWN is enough for the picker views to take the point.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
	}

	private static int color(Dialog picker, int id) {
		// The swatches are read through their ColorDrawable backgrounds; a drawable of any other
		// type fails the cast.
		return ((ColorDrawable) picker.findViewById(id).getBackground()).getColor();
	}

	@Test
	public void opensWithSavedValuesAndBlinksThePreviewUntilStopped() {
		assertEquals(7, ((SeekBar) activity.findViewById(R.id.seekBarBridg)).getProgress());
		assertEquals(150, ((SeekBar) activity.findViewById(R.id.seekTextSize)).getProgress());
		assertEquals(4, ((RatingBar) activity.findViewById(R.id.ratingBar)).getProgress());
		assertEquals(0.7f, activity.getWindow().getAttributes().screenBrightness, 0.001f);
		String first = tick();
		String second = tick();
		// clock1224 true gives HH:mm, and the preview swaps the colon for a space on alternate
		// seconds, so two ticks read, for example, 09:41 then 09 41, in either order.
		assertTrue(first + " / " + second, (first + second).matches("\\d\\d:\\d\\d\\d\\d \\d\\d|\\d\\d \\d\\d\\d\\d:\\d\\d"));
		controller.pause().stop();
		String stopped = tick();
		// After pause and stop the blinking has ended, so two later ticks read alike.
		assertEquals(stopped, tick());
	}

	@Test
	public void textColourPickedWithHueAndSquareIsStoredAndPainted() {
		Dialog picker = openPicker(R.id.btnTextColor);
		assertEquals(0xFF112233, color(picker, R.id.ambilwarna_oldColor));
		View hue = picker.findViewById(R.id.ambilwarna_viewHue);
		View square = picker.findViewById(R.id.ambilwarna_viewSatBri);
		// The touch positions below are derived from the measured sizes, so the views must already
		// be laid out in the dialog.
		assertTrue(hue.getMeasuredHeight() > 0 && square.getMeasuredWidth() > 0);
		// Half-way down the strip is hue 180; the right edge a quarter down is saturation 1,
		// brightness 0.75.
		touch(hue, 5, hue.getMeasuredHeight() / 2f);
		touch(square, square.getMeasuredWidth(), square.getMeasuredHeight() / 4f);
		// Hue 180 with saturation 1 and brightness 0.75 gives red 0, and green and blue of 0.75 ×
		// 255 = 191, which is 0xBF.
		assertEquals(0xFF00BFBF, color(picker, R.id.ambilwarna_newColor));
		((AlertDialog) picker).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// OK stores the new colour and repaints the preview text with it.
		assertEquals(0xFF00BFBF, prefs.getInt("textcolor", 0));
		assertEquals(0xFF00BFBF, ((TextView) activity.findViewById(R.id.settingText)).getCurrentTextColor());
		assertFalse(picker.isShowing());
	}

	@Test
	public void pickerClampsTouchesOutsideItsViews() {
		Dialog picker = openPicker(R.id.btnTextColor);
		View hue = picker.findViewById(R.id.ambilwarna_viewHue);
		View square = picker.findViewById(R.id.ambilwarna_viewSatBri);
		// Above the strip is the top, hue 360 folded to 0; beyond the square's top right corner is
		// full saturation and brightness.
		touch(hue, 5, -40);
		touch(square, square.getMeasuredWidth() + 40, -40);
		// Hue 0 at full saturation and full brightness is pure red, 0xFFFF0000.
		assertEquals(0xFFFF0000, color(picker, R.id.ambilwarna_newColor));
		// Below the strip is just above hue 0, still red.
		touch(hue, 5, hue.getMeasuredHeight() + 40);
		assertEquals(0xFFFF0000, color(picker, R.id.ambilwarna_newColor));
	}

	@Test
	public void cancelOrBackStoresNothingNew() {
		Dialog picker = openPicker(R.id.btnTextColor);
		// A touch near the top changes the new colour, so the unchanged stored value checked below
		// shows that Cancel discarded it.
		touch(picker.findViewById(R.id.ambilwarna_viewHue), 5, 10);
		((AlertDialog) picker).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(picker.isShowing());
		picker = openPicker(R.id.btnScrenColor);
		touch(picker.findViewById(R.id.ambilwarna_viewHue), 5, 10);
		// Back is the second way to leave the picker without choosing a colour.
		picker.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(picker.isShowing());
		assertEquals(0xFF112233, prefs.getInt("textcolor", 0));
		assertEquals(0xFF445566, prefs.getInt("screencolor", 0));
	}

	@Test
	public void pickerTellsItsListenerOnlyOfTheButtonPressed() {
		// calls[0] counts onCancel and calls[1] counts onColorSelected; one OK and one Cancel must
		// give one of each.
		final int[] calls = new int[2];
		ColorPickerDialog.ColorPickerListener count = new ColorPickerDialog.ColorPickerListener() {
			@Override
			public void onCancel(ColorPickerDialog dialog) {
				calls[0]++;
			}

			@Override
			public void onColorSelected(ColorPickerDialog dialog, int color) {
				calls[1]++;
			}
		};
		for (int button : new int[] { DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE }) {
			// The dialog is built directly, not from a settings button, so only this listener
			// hears the buttons.
			new ColorPickerDialog(activity, 0xFF112233, count).show();
			((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertArrayEquals(new int[] { 1, 1 }, calls);
	}

	@Test
	public void screenColourPickedIsStoredAndPaintsThePreview() {
		Dialog picker = openPicker(R.id.btnScrenColor);
		assertEquals(0xFF445566, color(picker, R.id.ambilwarna_oldColor));
		View square = picker.findViewById(R.id.ambilwarna_viewSatBri);
		// The bottom left corner is saturation 0 and brightness 0, which is black whatever the
		// hue.
		touch(square, 0, square.getMeasuredHeight());
		((AlertDialog) picker).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0xFF000000, prefs.getInt("screencolor", 0));
		// The preview background is tinted with the chosen colour through an SRC_ATOP colour
		// filter.
		assertEquals(new PorterDuffColorFilter(0xFF000000, PorterDuff.Mode.SRC_ATOP),
				activity.findViewById(R.id.fragLay).getBackground().getColorFilter());
	}

	@Test
	public void clockFormatSwitchIsStoredAndChangesThePreview() {
		((Switch) activity.findViewById(R.id.switch1224)).setChecked(false);
		assertFalse(prefs.getBoolean("clock1224", true));
		String first = tick();
		String second = tick();
		// In the 12-hour form the hour may have one digit and ends with AM or PM; either tick may
		// show the colon or the blink space.
		assertTrue(first + " / " + second, (first + "/" + second).matches("\\d{1,2}[: ]\\d\\d [AP]M/\\d{1,2}[: ]\\d\\d [AP]M"));
		// The blink makes consecutive ticks differ even within one minute.
		assertNotEquals(first, second);
	}

	@Test
	public void autoLightSwitchIsStoredAndTurnsItsLabel() {
		Switch auto = activity.findViewById(R.id.switchAuto);
		// The whole label is compared before and after the switch turns off.
		assertEquals("📱\uD83D\uDD05", auto.getText().toString());
		auto.setChecked(false);
		assertFalse(prefs.getBoolean("autoligth", true));
		assertEquals("✋\uD83D\uDD05", auto.getText().toString());
	}

	@Test
	public void brightnessBarSetsTheWindowLiveAndIsStoredOnRelease() {
		SeekBar bar = activity.findViewById(R.id.seekBarBridg);
		bar.setProgress(5);
		// Moving the bar sets the window brightness at once as progress over ten, here 0.5. The
		// stored value stays 7 until release.
		assertEquals(0.5f, activity.getWindow().getAttributes().screenBrightness, 0.001f);
		assertEquals(7, prefs.getInt("ligthiScreen", 0));
		// setProgress sends no release, so onStopTrackingTouch is called by hand.
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
		assertEquals(5, prefs.getInt("ligthiScreen", 0));
	}

	@Test
	public void textSizeBarIsStoredOnRelease() {
		SeekBar bar = activity.findViewById(R.id.seekTextSize);
		bar.setProgress(120);
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
		assertEquals(120, prefs.getInt("sizeText", 0));
	}

	@Test
	public void ratingMailsOrOpensTheStoreAndIsStored() {
		RatingBar bar = activity.findViewById(R.id.ratingBar);
		// A rating of 2 starts a chooser wrapping an ACTION_SEND mail, and the rating is stored.
		bar.setRating(2);
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("feedback@clock.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertEquals(2f, prefs.getFloat("app_rating", 0), 0);
		// A rating of 5 opens the app's store page through a market URI instead.
		bar.setRating(5);
		assertEquals("market://details?id=com.lordevo.time.clock", shadowOf(activity).getNextStartedActivity().getDataString());
		assertEquals(5f, prefs.getFloat("app_rating", 0), 0);
		// Reporting the already stored rating of 5 again, as a user change, starts no second
		// activity.
		bar.getOnRatingBarChangeListener().onRatingChanged(bar, 5, true);
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void privacyPolicyLoadsTheBundledPage() throws Exception {
		activity.findViewById(R.id.textPolic).performClick();
		WebView web = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_web);
		// The policy page is loaded from the app's bundled assets, and that asset must exist and
		// be non-empty.
		assertEquals("file:///android_asset/privacy_policy.html", shadowOf(web).getLastLoadedUrl());
		try (InputStream page = activity.getAssets().open("privacy_policy.html")) {
			assertTrue(page.read() > 0);
		}
	}

	@Test
	public void webSiteOpensInABrowser() {
		activity.findViewById(R.id.textWebSite).performClick();
		Intent site = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, site.getAction());
		assertEquals("http://wallclock.example/", site.getDataString());
	}

	@Test
	public void resetWipesPreferencesAndReopensWithDefaults() {
		activity.findViewById(R.id.btnReset).performClick();
		assertTrue(activity.isFinishing());
		// Reset clears every key, finishes the screen and starts a fresh settings screen.
		assertTrue(prefs.getAll().isEmpty());
		Intent again = shadowOf(activity).getNextStartedActivity();
		TimeSettings reopened = Robolectric.buildActivity(TimeSettings.class, again).setup().get();
		// With nothing stored, the bars show the defaults 20 and 200 and the rating shows 0.
		assertEquals(20, ((SeekBar) reopened.findViewById(R.id.seekBarBridg)).getProgress());
		assertEquals(200, ((SeekBar) reopened.findViewById(R.id.seekTextSize)).getProgress());
		assertEquals(0, ((RatingBar) reopened.findViewById(R.id.ratingBar)).getProgress());
	}

	@Test
	public void closeFinishes() {
		activity.findViewById(R.id.btnClose).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void interstitialIsRequestedAndNotShownUnloaded() {
		// The ad field is private, so it is read by reflection. Its unit ID must come from the
		// interstitial_id string resource.
		InterstitialAd ad = ReflectionHelpers.getField(activity, "interstitialAd");
		assertEquals(activity.getString(R.string.interstitial_id), ad.getAdUnitId());
		controller.pause().stop();
		// With an ad that never loads, leaving the screen must start nothing.
		assertNull(shadowOf(activity).getNextStartedActivity());
	}
}
