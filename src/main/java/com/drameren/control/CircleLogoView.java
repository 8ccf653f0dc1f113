/*
 * Adds a 4px white ring over the round image drawn by the parent class.
 */
package com.drameren.control;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

/**
 * 圆形机构标志，带白色描边
 */
public class CircleLogoView extends UserAvatarNoWhite {

	private static final float BORDER = 4f;
	private final Paint border = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CircleLogoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		border.setStyle(Paint.Style.STROKE);
		border.setStrokeWidth(BORDER);
		border.setColor(Color.WHITE);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The stroke is centred on its path, so the radius shrinks by half the width: a 100px view
		// draws the ring at 48, covering 46 to 50.
		canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius() - BORDER / 2, border);
	}
}
