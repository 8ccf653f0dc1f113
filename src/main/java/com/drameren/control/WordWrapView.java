/*
 * Places children left to right, wrapping when the next child would pass the right padding edge,
 * with 10px between children and between lines. onMeasure and onLayout share this wrapping rule,
 * and the width taken is always the size offered.
 */
package com.drameren.control;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * 自动换行排列子视图（关键词、图片）
 */
public class WordWrapView extends ViewGroup {

	private static final int SPACING = 10;

	public WordWrapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int maxWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
		int x = 0;
		int lineHeight = 0;
		int height = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			measureChild(child, widthMeasureSpec, heightMeasureSpec);
			// x > 0 lets a child wider than the line start a line of its own, instead of leaving
			// an empty line before it.
			if (x > 0 && x + child.getMeasuredWidth() > maxWidth) {
				height += lineHeight + SPACING;
				x = 0;
				lineHeight = 0;
			}
			// Spacing follows every child, but the test above leaves it out for the incoming
			// child: with maxWidth 100, widths 45 and 45 share a line, since 55 + 45 is not over
			// 100.
			x += child.getMeasuredWidth() + SPACING;
			lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
		}
		// Adds the last line, which no break above counted; with no children only the padding
		// remains.
		height += lineHeight + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int maxRight = r - l - getPaddingRight();
		int x = getPaddingLeft();
		int y = getPaddingTop();
		int lineHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int width = child.getMeasuredWidth();
			if (x > getPaddingLeft() && x + width > maxRight) {
				x = getPaddingLeft();
				y += lineHeight + SPACING;
				lineHeight = 0;
			}
			child.layout(x, y, x + width, y + child.getMeasuredHeight());
			x += width + SPACING;
			lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
		}
	}
}
