/*
 * Shows the current time in one text view and restyles it from the default shared preferences on
 * every onResume, so changes made on the settings screen appear on return. Each resume builds a
 * TimeTicker whose once-a-second onTick writes the formatted time, and onPause stops it. A tap on
 * the text opens TimeSettings.
 */
package com.lordevo.time.clock;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;
import android.text.format.Time;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/** The clock screen. It shows the time with the settings that TimeSettings stores. */
public class MainActivity extends AppCompatActivity implements View.OnClickListener {

	// Set by ColorPickerDialog when a picker closes.
	public static boolean enabled;
	private TextView clockText;
	private boolean use24HourClock;
	private TimeTicker clockTicker = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.clock);
		clockText = findViewById(R.id.clockText);
		clockText.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The same keys and defaults as TimeSettings.loadSettings, read again on each return.
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		use24HourClock = prefs.getBoolean("clock1224", true);
		clockText.setBackgroundColor(prefs.getInt("screencolor", -587202560));
		clockText.setTextColor(prefs.getInt("textcolor", -1));
		clockText.setTextSize(prefs.getInt("sizeText", 200));
		WindowManager.LayoutParams layout = getWindow().getAttributes();
		// With auto light the system keeps control of brightness; otherwise the stored value is
		// divided by ten, so 6 gives a window brightness of 0.6.
		layout.screenBrightness = prefs.getBoolean("autoligth", true) ? WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE
				: prefs.getInt("ligthiScreen", 20) / 10f;
		getWindow().setAttributes(layout);
		// A new ticker on each resume. The listener is set before the main thread can run the
		// ticker's posted first tick, so it receives that tick.
		clockTicker = new TimeTicker(this);
		clockTicker.setListener(new TickListener() {

			@Override
			public void onTimeChanged(Time time) {
			}

			@Override
			public void onTick(Time time) {
				clockText.setText(DateFormat.format(use24HourClock ? "HH:mm" : "h:mm a", time.toMillis(true)));
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Without this the ticker keeps reposting itself while the screen is hidden, and each
		// later resume would add another ticker.
		clockTicker.stop();
	}

	@Override
	public void onClick(View v) {
		startActivity(new Intent(this, TimeSettings.class));
	}
}
