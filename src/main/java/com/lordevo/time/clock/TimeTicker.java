/*
 * Posts itself to the main looper on construction and reposts itself one second after each run, so
 * ticks go on until stop removes the pending post.
 */
package com.lordevo.time.clock;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.format.Time;

/**
 * Ticks once a second on the main thread from its construction until {@link #stop()}, passing the
 * current time to its listener.
 */
public class TimeTicker implements Runnable {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private TickListener listener;
	/**
	 * -1 matches no real minute count, so the first tick reports onTimeChanged if a listener is
	 * set by then.
	 */
	private long lastMinute = -1;

	public TimeTicker(Context context) {
		// The first tick is posted, so a listener set right after construction receives it.
		handler.post(this);
	}

	public void setListener(TickListener listener) {
		this.listener = listener;
	}

	@Override
	public void run() {
		Time time = new Time();
		time.set(System.currentTimeMillis());
		long minute = time.toMillis(true) / 60000;
		if (listener != null) {
			if (minute != lastMinute) {
				listener.onTimeChanged(time);
			}
			listener.onTick(time);
		}
		// Updated even when no listener is set, so a minute change that nobody heard is not
		// reported later.
		lastMinute = minute;
		handler.postDelayed(this, 1000);
	}

	/** Ends the ticks until {@link #run()} is called again. */
	public void stop() {
		handler.removeCallbacks(this);
	}
}
