/*
 * A screensaver dream that keeps the screen on and bright while attached to its window, and
 * releases the wake lock on detach. When the dream starts, it launches SplashActivity in a new
 * task, marked as a screensaver.
 */
package com.lordevo.time.clock;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.PowerManager;
import android.service.dreams.DreamService;
import android.view.ActionMode;
import android.view.View;
import android.view.WindowManager;

@SuppressLint("NewApi")
public class AerialDream extends DreamService {
	/**
	 * Set in keepAwake on attach and released on detach.
	 */
	private PowerManager.WakeLock wakeLock;

	// Keeps the screen on and bright while the dream is attached.
	@SuppressLint("InvalidWakeLockTag")
	public void keepAwake() {
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
		// ACQUIRE_CAUSES_WAKEUP turns the screen on when the lock is acquired; with no timeout,
		// the lock stays held until onDetachedFromWindow releases it.
		wakeLock = pm.newWakeLock(
				PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "tag");
		wakeLock.acquire();
	}

	/**
	 * This and the other overrides only defer to the superclass.
	 */
	@Override
	public void onActionModeStarted(ActionMode mode) {
		super.onActionModeStarted(mode);
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		keepAwake();
	}

	@Override
	public void onContentChanged() {
		super.onContentChanged();
	}

	@Override
	public View onCreatePanelView(int featureId) {
		return super.onCreatePanelView(featureId);
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Releases the lock that keepAwake acquired on attach.
		wakeLock.release();
	}

	@Override
	public void onDreamingStarted() {
		Intent intent = new Intent(this, SplashActivity.class);
		intent.putExtra("screensaver", true);
		// Needed because the start comes from a service context, not an activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
		super.onDreamingStarted();
	}

	@Override
	public void onDreamingStopped() {
		super.onDreamingStopped();
	}

	@Override
	public void onWindowAttributesChanged(WindowManager.LayoutParams params) {
		super.onWindowAttributesChanged(params);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}

	@Override
	public ActionMode onWindowStartingActionMode(ActionMode.Callback callback) {
		return super.onWindowStartingActionMode(callback);
	}

}
