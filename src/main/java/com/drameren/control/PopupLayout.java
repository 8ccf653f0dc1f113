/*
 * A container that slides its first child up into view and back down out of view. show makes the
 * layout visible and plays a 200 ms translate of the child from one child-height below into place.
 * cancel plays the reverse and sets GONE only when that animation ends. A touch-down delivered to
 * this layout dismisses it when touchable is set.
 */
package com.drameren.control;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;

public class PopupLayout extends LinearLayout {
	private View contentView;

	public boolean isTouchable() {
		return touchable;
	}

	public void setTouchable(boolean touchable) {
		this.touchable = touchable;
	}

	private boolean touchable = true;

	private Animation animation = null;

	public PopupLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// contentView is assigned only here, so the layout must be inflated with at least one
		// child before show or cancel animates it.
		contentView = getChildAt(0);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}

	/**
	 * 是否正在显示
	 */
	public boolean isShowing() {
		return getVisibility() == View.VISIBLE;
	}

	/**
	 * 显示
	 */
	public void show() {
		// The visibility check stops a second show from restarting the slide while the layout is
		// already visible.
		if (isShowing() == false) {
			setVisibility(View.VISIBLE);
			// Y moves from 1 to 0 in units of the child's own height, that is, from fully below
			// its resting place up to it.
			animation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 1, TranslateAnimation.RELATIVE_TO_SELF, 0);
			animation.setInterpolator(AnimationUtils.loadInterpolator(getContext(), android.R.anim.accelerate_decelerate_interpolator));
			animation.setDuration(200);
			animation.setFillAfter(true);
			contentView.startAnimation(animation);
		}
	}

	/**
	 * 取消显示
	 */
	public void cancel() {
		// isShowing stays true during the slide-out, because visibility changes only in
		// onAnimationEnd. A repeated cancel in that time starts the slide again.
		if (isShowing() == true) {
			animation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 1);
			animation.setInterpolator(AnimationUtils.loadInterpolator(getContext(), android.R.anim.accelerate_decelerate_interpolator));
			animation.setDuration(200);
			animation.setFillAfter(true);
			animation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// Clearing first drops the fill-after offset left at the bottom, so the next
					// show does not start from that shifted position.
					contentView.clearAnimation();
					setVisibility(View.GONE);
				}
			});
			contentView.startAnimation(animation);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (touchable == true) {
				cancel();
			}
		}
		// Returning true consumes every event, including those while touchable is false, so
		// touches do not reach views behind the layout.
		return true;
	}
}
