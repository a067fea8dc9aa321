/*
 * Settings screen for the clock preview. It loads stored preferences into fields and lets the user
 * change them: text and screen colors through ColorPickerDialog, the 12/24-hour and auto-light
 * switches, and the text-size and brightness bars; saveSettings writes the fields back. A
 * TimeTicker drives a preview whose separator flips between a colon and a space on each tick. The
 * activity puts itself in the static ColorPickerDialog.activity so the dialog's OK and Cancel
 * buttons can call onResume to repaint the preview, and onDestroy clears that link. The rating bar
 * sends ratings of 3 or less to an email chooser and higher ones to the store page.
 */
package com.lordevo.time.clock;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeSettings extends AppCompatActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

	private TextView settingText;
	private FrameLayout fragmentLayout;
	private int screenColor;
	private int textColor;
	private int brightness;
	private int textSize;
	private int starMode;
	private boolean autoLight;
	private boolean use24HourClock;
	/**
	 * Flipped on every tick, so consecutive ticks use alternating formats.
	 */
	boolean blinkState = false;
	/**
	 * Stays 0 until a color button is clicked; with any value other than 1 or 2, onColorSelected
	 * changes no field but still saves.
	 */
	int colorTarget = 0;// 1- text 2-screen
	/**
	 * Static, and compared against each new rating so that a repeated value does nothing.
	 */
	public static float currentRating;
	private RatingBar ratingBar;
	private InterstitialAd interstitialAd = null;
	private TimeTicker clockTicker = null;
	

	// Simple settings

	public static void clearPreferences(Context _context) {
		// Every preferences file is first emptied through an editor commit, then deleted after a
		// one-second pause. If the directory cannot be listed, list returns null and the loop
		// throws; the outer catch absorbs this, and nothing is cleared.
		try {
			// The shared_prefs directory is a sibling of the app's files directory, found through
			// the files directory's parent.
			File sharedPreferencesDir = new File(_context.getFilesDir().getParent() + "/shared_prefs/");
			String[] fileNames = sharedPreferencesDir.list();
			for (String file : fileNames) {
				// A file name such as "x.xml" becomes the preference name "x".
				_context.getSharedPreferences(file.replace(".xml", ""), Context.MODE_PRIVATE).edit().clear().commit();
			}
			// The sleep blocks the calling thread, which is the UI thread when this runs from
			// onClick.
			try {
				// sleep before deleting files
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				// do nothing
			}

			for (String file : fileNames) {
				new File(sharedPreferencesDir, file).delete();
			}
		} catch (Exception e) {
			// do nothing
		}
	}

	private void showPrivacyPolicy() {
		LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View webLayout = inflater.inflate(R.layout.dialog_web, null);
		WebView webViewWeb = webLayout.findViewById(R.id.dialog_web);
		webViewWeb.getSettings().setLoadWithOverviewMode(true);
		webViewWeb.getSettings().setSupportZoom(false);
		webViewWeb.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		webViewWeb.loadUrl("file:///android_asset/privacy_policy.html");
		AlertDialog.Builder builder = new AlertDialog.Builder(this,//
				R.style.AirFulltDialog);
		builder.setTitle(R.string.app_name);
		builder.setView(webLayout);
		builder.setPositiveButton("OK", null);
		builder.show();
	}

	/**
	 * Keys must match saveSettings exactly, spelling included. Defaults apply when a key is
	 * absent. ratingBar must already be assigned, which is why onCreate looks it up first.
	 */
	private void loadSettings() {
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		starMode = prefs.getInt("mstar", 0);
		brightness = prefs.getInt("ligthiScreen", 20);
		screenColor = prefs.getInt("screencolor", -587202560);
		// -1 is 0xFFFFFFFF, opaque white.
		textColor = prefs.getInt("textcolor", -1);
		textSize = prefs.getInt("sizeText", 200);
		use24HourClock = prefs.getBoolean("clock1224", true);
		autoLight = prefs.getBoolean("autoligth", true);
		currentRating = prefs.getFloat("app_rating", 0);
		// The cast truncates, so a stored 3.5 sets progress 3.
		ratingBar.setProgress((int) currentRating);

	}

	/**
	 * Writes all seven settings fields at once with a synchronous commit. The rating is stored
	 * separately by saveRating.
	 */
	private void saveSettings() {
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		final SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("screencolor", screenColor);
		editor.putInt("textcolor", textColor);
		editor.putInt("sizeText", textSize);
		editor.putInt("ligthiScreen", brightness);
		editor.putInt("mstar", starMode);
		editor.putBoolean("clock1224", use24HourClock);
		editor.putBoolean("autoligth", autoLight);
		editor.commit();
	}

	// Simple Rating
	private void openMarketPage() {
		try {
			Intent goMarket = new Intent(Intent.ACTION_VIEW);
			goMarket.setData(Uri.parse("market://details?id=" + "com.lordevo.time.clock"));
			startActivity(goMarket);
		} catch (final Exception e) {
			// do nothing
		}
	}

	/**
	 * A rating equal to currentRating returns early. So when loadSettings runs again from a color
	 * button and restores the stored value, no email or store page opens.
	 */
	public void setupRatingListener() {
		ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
			@Override
			public void onRatingChanged(RatingBar bar, float rating, boolean fromUser) {
				if (rating == currentRating) {
					return;
				}
				// A rating of 0 to 3 goes to email. Anything above, for example 3.5, opens the
				// store page.
				if (rating <= 3) {
					try {
						final Intent emailIntent = new Intent(Intent.ACTION_SEND);
						emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { "feedback@clock.example" });
						emailIntent.putExtra(Intent.EXTRA_SUBJECT, "\"Wall Clock V1.0\"" + " rating " + rating + "\uD83C\uDF1F");
						emailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						emailIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.sendrating));
						emailIntent.setType("plain/text");
						// If no app can take the chooser, the exception is dropped, and the rating
						// is still saved below.
						startActivity(Intent.createChooser(emailIntent, "Send email..."));
					} catch (Exception exce) {
						// no log , do nothing
					}
				} else {
					openMarketPage();
				}
				// now store the value and continue
				saveRating(getApplicationContext(), rating);
				currentRating = rating;
			}
		});
	}

	/**
	 * Stored under "app_rating", the key loadSettings reads back.
	 */
	protected void saveRating(final Context context, float rating) {
		SharedPreferences pref = androidx.preference.PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = pref.edit();
		editor.putFloat("app_rating", rating);
		editor.commit();
	}

	/** Opens the color picker for the text or screen color. */
	public void showColorPicker(final int actualColor) {
		final ColorPickerDialog picker = new ColorPickerDialog(this, actualColor, new ColorPickerDialog.ColorPickerListener() {
			@Override
			public void onCancel(ColorPickerDialog dialog) {
				dialog.dialog.cancel();
				dialog.dialog.dismiss();
			}
			@Override
			public void onColorSelected(ColorPickerDialog dialog, int color) {
				// The chosen color goes to the field picked by colorTarget before everything is
				// saved.
				switch (colorTarget) {
				case 1:
					textColor = color;
					break;
				case 2:
					screenColor = color;
					break;
				default:
					break;
				}
				saveSettings();
			}
		});
		picker.show();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btnTextColor) {
			loadSettings();
			colorTarget = 1;
			showColorPicker(textColor);
		}
			
		if (v.getId() == R.id.btnClose) {
			finish();
		}
		if (v.getId() == R.id.btnScrenColor) {
			loadSettings();
			colorTarget = 2;
			showColorPicker(screenColor);
		}
		
		if (v.getId() == R.id.textPolic) {
			showPrivacyPolicy();
		}
		
		// Clears all preferences, then relaunches this screen with its own intent, so onCreate
		// reloads the defaults.
		if (v.getId() == R.id.btnReset) {
			clearPreferences(getApplicationContext());
			Intent intent = getIntent();
			finish();
			startActivity(intent);

		}
		
		// If no app can handle the view intent, the exception is ignored.
		if (v.getId() == R.id.textWebSite) {
			try {
			     startActivity(new Intent(Intent.ACTION_VIEW, 
			       Uri.parse("http://wallclock.example/")));
			} catch (Exception noApp) {
			       //no log / do nothing
			}
		}
		
	}

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Order matters here. ratingBar is looked up before loadSettings, and every switch and
		// seek bar gets its stored value before its listener is attached, so restoring a value
		// does not trigger a save.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings);
		ratingBar = findViewById(R.id.ratingBar);
		loadSettings();
		setupRatingListener();
		// Must be set before any picker opens, because the picker's buttons call
		// activity.onResume.
		ColorPickerDialog.activity = this;
		ImageButton button = findViewById(R.id.btnTextColor);
		button.setOnClickListener(this);
		
		TextView textWebSite = findViewById(R.id.textWebSite);
		textWebSite.setOnClickListener(this);
		
		ImageButton buttonClose = findViewById(R.id.btnClose);
		buttonClose.setOnClickListener(this);
		
		TextView textPolic = findViewById(R.id.textPolic);
		textPolic.setOnClickListener(this);
		
		button = findViewById(R.id.btnScrenColor);
		button.setOnClickListener(this);
		button = findViewById(R.id.btnReset);
		button.setOnClickListener(this);
		
		Switch switch1224 = findViewById(R.id.switch1224);
		switch1224.setChecked(use24HourClock);
		
		switch1224.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
		    @Override
		    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		    	use24HourClock = isChecked;
		    	saveSettings();
		    }
		});
		
	
		final Switch switchAuto = findViewById(R.id.switchAuto);
		switchAuto.setChecked(autoLight);
		// The label shows the current mode and is refreshed in the listener below.
		switchAuto.setText(autoLight? "📱\uD83D\uDD05":"✋\uD83D\uDD05");
		
		switchAuto.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
		    @Override
		    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		    	autoLight = isChecked;
		    	switchAuto.setText(autoLight? "📱\uD83D\uDD05":"✋\uD83D\uDD05");
		    	saveSettings();
		    }
		});

	
		final SeekBar seekTextSize = findViewById(R.id.seekTextSize);
		seekTextSize.setProgress(textSize);
		seekTextSize.setOnSeekBarChangeListener(this);

		final SeekBar seekBarBridg = findViewById(R.id.seekBarBridg);
		seekBarBridg.setProgress(brightness);
		seekBarBridg.setOnSeekBarChangeListener(this);

		settingText = findViewById(R.id.settingText);

		fragmentLayout = findViewById(R.id.fragLay);
		clockTicker = new TimeTicker(this);
		clockTicker.setListener(new TickListener() {

			@Override
			public void onTimeChanged(Time time) {
			}

			@Override
			public void onTick(Time time) {
				// The 24-hour branch formats the current Date and ignores the tick's time; the
				// 12-hour branch uses it.
				if (use24HourClock) {
					// if 24 use blink format
					if (blinkState) {
						SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.getDefault());
						String currentDateandTime = sdf.format(new Date());
						settingText.setText(currentDateandTime);
						blinkState = false;
					} else {
						SimpleDateFormat sdf = new SimpleDateFormat("HH mm", Locale.getDefault());
						String currentDateandTime = sdf.format(new Date());
						settingText.setText(currentDateandTime);
						blinkState = true;
					}
				} else {
					// if 12 use blink format
					if (blinkState) {
						final String at = DateFormat.format("h:mm a", time.toMillis(true)).toString();
						settingText.setText(at);
						blinkState = false;
					} else {
						final String at = DateFormat.format("h mm a", time.toMillis(true)).toString();
						settingText.setText(at);
						blinkState = true;
					}
				}
			}
		});
		// Stored brightness is divided by 10: the default 20 gives 2.0f, and progress 5 gives
		// 0.5f.
		float newBrightness = brightness / 10f;
		WindowManager.LayoutParams layout = getWindow().getAttributes();
		layout.screenBrightness = newBrightness;
		getWindow().setAttributes(layout);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (clockTicker != null) {
			clockTicker.stop();
			clockTicker = null;
		}
		// A newer settings screen may already have replaced it.
		if (ColorPickerDialog.activity == this) {
			ColorPickerDialog.activity = null;
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Only the brightness bar is applied live; the text-size bar's progress is only kept. Values
		// are saved when the bar is released, in onStopTrackingTouch.
		if (seekBar.getId() == R.id.seekTextSize) {
			textSize = progress;
		}
		if (seekBar.getId() == R.id.seekBarBridg) {
			brightness = progress;
			// Progress 7 gives 0.7f; progress 0 gives 0.
			float newBrightness = 0;
			if (progress > 0) {
				newBrightness = progress / 10f;
			} else {
				newBrightness = 0;
			}
			final WindowManager.LayoutParams layout = getWindow().getAttributes();
			layout.screenBrightness = newBrightness;
			getWindow().setAttributes(layout);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
		}
	}

	

	/**
	 * Repaints the preview with the current colors. The background is tinted with SRC_ATOP, so the
	 * color shows over the drawable's own shape.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		settingText.setTextColor(textColor);
		fragmentLayout.getBackground().setColorFilter(screenColor, PorterDuff.Mode.SRC_ATOP);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// A new interstitial is created and requested on every start, and onStop shows it if it
		// has loaded by then.
		interstitialAd = new InterstitialAd(getApplicationContext());
		interstitialAd.setAdUnitId(getString(R.string.interstitial_id));
		interstitialAd.loadAd(new AdRequest.Builder().build());
		interstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdFailedToLoad(int errorCode) {
				// no action
			}

			@Override
			public void onAdClosed() {
				// no action
			}

			@Override
			public void onAdLeftApplication() {
				// no action
			}

			@Override
			public void onAdOpened() {
				// no action
			}

			@Override
			public void onAdLoaded() {
				// no action
			}

			@Override
			public void onAdClicked() {
				// no action
			}
		});
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Ticks now and goes on ticking, so the preview blinks again after returning.
		clockTicker.run();
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		// no actions
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Stopped here and started again in onRestart; onDestroy stops it for good.
		if (clockTicker != null) {
			clockTicker.stop();
		}
		// Any exception from showing the ad is ignored.
		try {
			if (interstitialAd != null) {
				if (interstitialAd.isLoaded()) {
					interstitialAd.show();
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Saves every setting when either bar is released, not only the bar that moved.
	 */
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		saveSettings();
	}

}
