/*
 * An ImageView that clips its drawing to the largest circle centred in the view.
 */
package com.drameren.control;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形头像（无白边）
 */
public class UserAvatarNoWhite extends ImageView {

	private final Path circle = new Path();

	public UserAvatarNoWhite(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	protected float radius() {
		return Math.min(getWidth(), getHeight()) / 2f;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		circle.reset();
		circle.addCircle(getWidth() / 2f, getHeight() / 2f, radius(), Path.Direction.CW);
		// restore undoes the clip, so whatever a subclass draws after this onDraw, such as a
		// border, is not clipped.
		canvas.save();
		canvas.clipPath(circle);
		super.onDraw(canvas);
		canvas.restore();
	}
}
