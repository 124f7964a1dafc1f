/*
 * A ViewGroup that flows children into rows, wrapping when the next child would pass the width. A
 * 6 dp gap separates neighbours in a row and separates rows. Measure and layout use the same rule,
 * margins are ignored, and GONE children are skipped.
 */
package com.solravik.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * 自动换行的布局：子视图按顺序横排，一行放不下就换行；相邻子视图之间留一点空。
 */
public class BamAutoLineView extends ViewGroup {

	private final int gap;

	public BamAutoLineView(Context context, AttributeSet attrs) {
		super(context, attrs);
		gap = (int) (6 * getResources().getDisplayMetrics().density);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int maxWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
		boolean bounded = MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED;
		int lineWidth = 0, lineHeight = 0, usedWidth = 0, usedHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			measureChild(child, widthMeasureSpec, heightMeasureSpec);
			int w = child.getMeasuredWidth();
			// For example, with maxWidth 200 and a gap of 6, children of 100 and 100 give 100 + 6
			// + 100 = 206 > 200, so the second wraps.
			if (bounded && lineWidth > 0 && lineWidth + gap + w > maxWidth) {
				// The row gap is added only on wrapping, so there is no gap below the last row.
				usedHeight += lineHeight + gap;
				lineWidth = 0;
				lineHeight = 0;
			}
			// The gap is added only before a child that is not first in its row.
			lineWidth += (lineWidth > 0 ? gap : 0) + w;
			lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
			usedWidth = Math.max(usedWidth, lineWidth);
		}
		usedHeight += lineHeight;
		setMeasuredDimension(
				resolveSize(usedWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
				resolveSize(usedHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int maxRight = r - l - getPaddingRight();
		int x = getPaddingLeft(), y = getPaddingTop(), lineHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			int w = child.getMeasuredWidth();
			if (x > getPaddingLeft() && x + w > maxRight) {
				x = getPaddingLeft();
				y += lineHeight + gap;
				lineHeight = 0;
			}
			child.layout(x, y, x + w, y + child.getMeasuredHeight());
			// x carries a trailing gap, so the next child's test counts it, matching lineWidth +
			// gap + w in measure.
			x += w + gap;
			lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
		}
	}
}
