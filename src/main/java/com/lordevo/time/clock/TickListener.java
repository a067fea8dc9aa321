package com.lordevo.time.clock;

import android.text.format.Time;

/** Receives the ticks of a {@link TimeTicker}. */
public interface TickListener {
	/** Called on the tick on which the minute has changed since the last tick. */
	void onTimeChanged(Time time);

	/** Called once a second with the current time. */
	void onTick(Time time);
}
