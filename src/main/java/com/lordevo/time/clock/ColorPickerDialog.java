package com.lordevo.time.clock;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

/** Shows a popup dialog with a color picker view. */
@SuppressLint({ "InflateParams", "ClickableViewAccessibility" })
public class ColorPickerDialog {
	// Assigned in TimeSettings.onCreate. The OK and Cancel handlers call its onResume, so it must
	// be set before the dialog is used.
	public static TimeSettings activity;
	/**
	 * The interface which is used to communicate color changes.
	 */
	public interface ColorPickerListener {
		/** Called when the user clicks cancel or presses the 'back key'. */
		void onCancel(ColorPickerDialog dialog);

		/** Called when the user clicks OK. */
		void onColorSelected(ColorPickerDialog dialog, int color);
	}	
	/** Saves the currently selected hue, saturation and brightness. */
	final float[] hsv = new float[3];

	// Overwritten in the constructor and again in show().
	int dialogWidth=100;

	/** The currently selected alpha value. */
	int alpha;
	private View dialogView = null;
	// Colors for the 'new' and 'old' (comparison) view.
	final View oldColorView;
	final View newColorView;
	// Views containing the hue, saturation and brightness.
	final View hueView; // The view with full color hues.
	final AmbilWarnaSquare satBriView; // The view with saturation and brightness for the
										// scrubber.
	final ImageView hueCursor; // The scrubber for the hue view.
	final ImageView targetView; // The scrubber for the sat / bri view.
	// Other dialog fields.

	final AlertDialog dialog;
	final ColorPickerListener listener;

	// Contains the view with all controls.
	final ViewGroup viewContainer;
	// Overlay showing a gradient of the selected color.
	final View overlayView;
	// The scrubber for the alpha view.
	final ImageView alphaCursor;
	// Contains the view with alpha controls.
	final ImageView alphaCheckered;
	private final boolean hasAlpha;

	/**
	 * Creates a new dialog for the given context, using the given default color
	 * and listener to report back color changes.
	 */
	public ColorPickerDialog(Context context, int initialColor, ColorPickerListener listener) {
		this(context, initialColor, false, listener);
	}

	/**
	 * Creates a new dialog for the given context, using the given default color
	 * together with a parameter for whether the alpha channel control should be
	 * visible. If no alpha is set, the alpha component of the result color will
	 * be 100%. The listener is used to report back color changes.
	 */
	@SuppressLint("ClickableViewAccessibility")
	public ColorPickerDialog(final Context context, final int actualColor, boolean hasAlpha, final ColorPickerListener listener) {
		this.hasAlpha = hasAlpha;
		this.listener = listener;
		int intcolor = actualColor;
		// Without alpha control the starting color is forced opaque, so alpha starts at 255.
		if (!hasAlpha)
			intcolor = intcolor | 0xff000000;
		Color.colorToHSV(intcolor, hsv);
		alpha = Color.alpha(intcolor);
		LayoutInflater inflater = LayoutInflater.from(context);
		dialogView = inflater.inflate(R.layout.ambilwarna_dialog, null);
		// The view is not measured yet, so its width here is 0; show() replaces it with the
		// measured width.
		dialogWidth = dialogView.getWidth();
		hueView = dialogView.findViewById(R.id.ambilwarna_viewHue);

		satBriView = dialogView.findViewById(R.id.ambilwarna_viewSatBri);
		hueCursor = dialogView.findViewById(R.id.ambilwarna_cursor);
		oldColorView = dialogView.findViewById(R.id.ambilwarna_oldColor);
		newColorView = dialogView.findViewById(R.id.ambilwarna_newColor);
		targetView = dialogView.findViewById(R.id.ambilwarna_target);
		viewContainer = dialogView.findViewById(R.id.ambilwarna_viewContainer);
		overlayView = dialogView.findViewById(R.id.ambilwarna_overlay);
		alphaCursor = dialogView.findViewById(R.id.ambilwarna_alphaCursor);
		alphaCheckered = dialogView.findViewById(R.id.ambilwarna_alphaCheckered);
		alphaCursor.setVisibility(View.VISIBLE);
		satBriView.setHue(getHue());
		oldColorView.setBackgroundColor(intcolor);
		newColorView.setBackgroundColor(intcolor);

		hueView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent e) {
				// Only down, move and up are handled; any other action returns false.
				if (e.getAction() != MotionEvent.ACTION_MOVE && e.getAction() != MotionEvent.ACTION_DOWN && e.getAction() != MotionEvent.ACTION_UP) {
					return false;
				}
				// Touch y is clamped to the strip. The top maps to 360, which is folded to 0, and
				// the bottom to just above 0. Example: height 300 and y 150 give hue 180.
				float h = e.getY();
				if (h < 0) {
					h = 0;
				} else if (h > hueView.getMeasuredHeight()) {
					h = hueView.getMeasuredHeight() - 0.001f;
				}
				float hue = 360.0f - 360.0f / hueView.getMeasuredHeight() * h;
				// Folding 360 to 0 keeps the hue in [0, 360).
				if (hue == 360.f)
					hue = 0;
				setHue(hue);
				satBriView.setHue(getHue());
				updateHueCursor();
				newColorView.setBackgroundColor(getColor());
				updateOverlay();
				return true;
			}
		});

		if (hasAlpha) {
			alphaCheckered.setOnTouchListener(new View.OnTouchListener() {
				@SuppressLint("ClickableViewAccessibility")
				@Override
				public boolean onTouch(View v, MotionEvent e) {
					if (e.getAction() != MotionEvent.ACTION_MOVE && e.getAction() != MotionEvent.ACTION_DOWN && e.getAction() != MotionEvent.ACTION_UP) {
						return false;
					}
					float a = e.getY();
					if (a < 0) {
						a = 0;
					} else if (a > alphaCheckered.getMeasuredHeight()) {
						a = alphaCheckered.getMeasuredHeight() - 0.001f;
					}
					// Top of the strip is opaque, bottom transparent. Example: height 255 and y 0
					// give alpha 255.
					int al = Math.round(255.0f - 255.0f / alphaCheckered.getMeasuredHeight() * a);
					setAlpha(al);
					updateAlphaCursor();
					// The preview combines the new alpha with the current RGB.
					int col = al << 24 | (getColor() & 0xffffff);
					newColorView.setBackgroundColor(col);
					return true;
				}
			});
		}
		satBriView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent e) {
				if (e.getAction() != MotionEvent.ACTION_MOVE && e.getAction() != MotionEvent.ACTION_DOWN && e.getAction() != MotionEvent.ACTION_UP) {
					return false;
				}
				float x = e.getX();
				float y = e.getY();
				// x and y are clamped to the square so saturation and value stay in [0, 1].
				// Example: width 200 and x 50 give saturation 0.25; the top edge gives value 1.
				if (x < 0) {
					x = 0;
				}
				if (x > satBriView.getMeasuredWidth()) {
					x = satBriView.getMeasuredWidth();
				}
				if (y < 0) {
					y = 0;
				}
				if (y > satBriView.getMeasuredHeight()) {
					y = satBriView.getMeasuredHeight();
				}
				setSaturation(1.0f / satBriView.getMeasuredWidth() * x);
				setValue(1.0f - (1.0f / satBriView.getMeasuredHeight() * y));
				updateSatBriCursor();
				newColorView.setBackgroundColor(getColor());
				return true;
			}
		});

		dialog = new AlertDialog.Builder(context, R.style.WrapEverythingDialog)//
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// After notifying the listener, re-enables MainActivity and calls the
						// settings activity's onResume so the chosen color is applied at once.
						if (ColorPickerDialog.this.listener != null) {
							ColorPickerDialog.this.listener.onColorSelected(ColorPickerDialog.this, getColor());
							dialog.dismiss();
							MainActivity.enabled = true;
							activity.onResume();
						}
					}
				}).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (ColorPickerDialog.this.listener != null) {
							// cancel() tells the listener once, through the cancel listener below.
							dialog.cancel();
							dialog.dismiss();
							MainActivity.enabled = true;
							activity.onResume();
						}
					}
				}).setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						// Back key, outside touch or the Cancel button: the listener is notified here.
						// Only the Cancel button goes on to call activity.onResume.
						if (ColorPickerDialog.this.listener != null) {
							ColorPickerDialog.this.listener.onCancel(ColorPickerDialog.this);
							MainActivity.enabled = true;
						}
					}
				}).create();
		dialog.setView(dialogView, 0, 0, 0, 0);
		// Cursor positions need measured sizes, so they are placed on the first global layout; the
		// listener then removes itself so this runs only once.
		dialogView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				updateHueCursor();
				if (hasAlpha) updateAlphaCursor();
				updateSatBriCursor();
				if (hasAlpha) updateOverlay();
				dialogView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
			}
		});
	}

	private float getAlpha() {
		return alpha;
	}

	/**
	 * Gets the currently selected color.
	 * 
	 * @return The currently selected color.
	 */
	private int getColor() {
		// HSVToColor returns an opaque color; its RGB is kept and the alpha is replaced with the
		// selected one.
		return Color.HSVToColor(hsv) & 0xffffff | (alpha << 24);
	}

	/**
	 * Gets the currently selected hue.
	 * 
	 * @return The currently selected hue, as a float between 0 (inclusive) and
	 *         360 (exclusive).
	 */
	private float getHue() {
		return hsv[0];
	}

	/**
	 * Gets the currently selected saturation.
	 * 
	 * @return The currently selected saturation in [0.0, 1.0].
	 */
	private float getSaturation() {
		return hsv[1];
	}

	/**
	 * Gets the currently selected value (brightness).
	 * 
	 * @return The currently selected value in [0.0, 1.0].
	 */
	private float getValue() {
		return hsv[2];
	}

	private void setAlpha(int alp) {
		alpha = alp;
	}

	private void setHue(float h) {
		hsv[0] = h;
	}

	private void setSaturation(float s) {
		hsv[1] = s;
	}

	private void setValue(float v) {
		hsv[2] = v;
	}

	/** Updates the overlay on top of the hue- and satbri selector views. */
	private void updateOverlay() {
		int c = Color.HSVToColor(hsv);
		int[] iColors = { c, 0 };
		GradientDrawable shader = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, iColors);
		overlayView.setBackgroundDrawable(shader);
	}

	protected void updateAlphaCursor() {
		// Inverse of the alpha touch mapping: alpha 255 puts the cursor at the top, 0 at the
		// bottom.
		float y = alphaCheckered.getMeasuredHeight() - getAlpha() * alphaCheckered.getMeasuredHeight() / 255;
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) alphaCursor.getLayoutParams();
		// The cursor is centered on the strip's left edge. Container padding is subtracted so the
		// margins line up with the views' positions.
		layoutParams.leftMargin = (int) (alphaCheckered.getLeft() - Math.floor(alphaCursor.getMeasuredWidth() / 2) - viewContainer.getPaddingLeft());
		layoutParams.topMargin = (int) (alphaCheckered.getTop() + y - Math.floor(alphaCursor.getMeasuredHeight() / 2) - viewContainer.getPaddingTop());

		alphaCursor.setLayoutParams(layoutParams);
	}

	protected void updateHueCursor() {
		// Inverse of the hue touch mapping. Example: height 300 and hue 90 give y 225. Hue 0 would
		// land at the bottom, so it is moved to the top, where touch yields 0.
		float y = hueView.getMeasuredHeight() - (getHue() * hueView.getMeasuredHeight() / 360);
		if (y == hueView.getMeasuredHeight())
			y = 0;
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) hueCursor.getLayoutParams();
		layoutParams.leftMargin = (int) (hueView.getLeft() - Math.floor(hueCursor.getMeasuredWidth() / 2) - viewContainer.getPaddingLeft());
		layoutParams.topMargin = (int) (hueView.getTop() + y - Math.floor(hueCursor.getMeasuredHeight() / 2) - viewContainer.getPaddingTop());
		hueCursor.setLayoutParams(layoutParams);
	}

	protected void updateSatBriCursor() {
		float x = getSaturation() * satBriView.getMeasuredWidth();
		float y = (1.f - getValue()) * satBriView.getMeasuredHeight();
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) targetView.getLayoutParams();
		layoutParams.leftMargin = (int) (satBriView.getLeft() + x - Math.floor(targetView.getMeasuredWidth() / 2) - viewContainer.getPaddingLeft());
		layoutParams.topMargin = (int) (satBriView.getTop() + y - Math.floor(targetView.getMeasuredHeight() / 2) - viewContainer.getPaddingTop());

		targetView.setLayoutParams(layoutParams);
	}

	public void show() {
		dialog.show();
		// After one second the window width is set to the measured content width plus 10 on API 23
		// and later; older versions wrap content. The Handler posts to the calling thread's
		// looper.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				View layout = dialogView.findViewById(R.id.ambilwarna_dialogView);
				dialogWidth = layout.getMeasuredWidth() + 10;
				WindowManager.LayoutParams params = new WindowManager.LayoutParams();
				params.copyFrom(dialog.getWindow().getAttributes());
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					params.width = dialogWidth;
				} else {
					params.width = WindowManager.LayoutParams.WRAP_CONTENT;
				}
				params.height = WindowManager.LayoutParams.WRAP_CONTENT;
				dialog.getWindow().setAttributes(params);

			}
		}, 1000);
	}
}
