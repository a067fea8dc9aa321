/*
 * Paints the square for one hue, where each point is a white-to-hue gradient across multiplied by
 * a white-to-black gradient down. setHue changes only the hue in a kept HSV triple and calls
 * invalidate, so the new square appears on the next onDraw.
 */
package com.lordevo.time.clock;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

/**
 * The saturation/brightness square of the color picker for one hue: saturation runs from 0 at the
 * left to 1 at the right, brightness from 1 at the top to 0 at the bottom.
 */
public class AmbilWarnaSquare extends View {
	private final Paint paint = new Paint();
	/**
	 * HSV triple whose saturation and value stay 1, so HSVToColor gives the pure hue for the right
	 * edge.
	 */
	private final float[] color = { 0f, 1f, 1f };

	public AmbilWarnaSquare(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setHue(float hue) {
		color[0] = hue;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// White to the full hue across, multiplied by white to black down.
		Shader brightness = new LinearGradient(0f, 0f, 0f, getMeasuredHeight(), Color.WHITE, Color.BLACK, Shader.TileMode.CLAMP);
		Shader saturation = new LinearGradient(0f, 0f, getMeasuredWidth(), 0f, Color.WHITE, Color.HSVToColor(color), Shader.TileMode.CLAMP);
		paint.setShader(new ComposeShader(brightness, saturation, PorterDuff.Mode.MULTIPLY));
		canvas.drawRect(0f, 0f, getMeasuredWidth(), getMeasuredHeight(), paint);
	}
}
