/*
 * Places RadioGroup children left to right and starts a new row when the next child, margins
 * included, would pass the available width; RadioGroup still handles single selection. onMeasure
 * and onLayout use the same wrapping test, so the measured rows match the placed rows. GONE
 * children take no space. A separate listener type hands callers this group as an AutoRadioGroup.
 */
package com.solravik.activity.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RadioGroup;

/**
 * 自动换行的单选组：子按钮按顺序横排，一行放不下就换到下一行；单选仍由 RadioGroup 负责。
 */
public class AutoRadioGroup extends RadioGroup {

	public interface OnAutoCheckedChangeListener {
		void onCheckedChanged(AutoRadioGroup group, int checkedId);
	}

	public AutoRadioGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnCheckedChangeListener(final OnAutoCheckedChangeListener listener) {
		// Wraps the typed listener in an adapter; passing null clears it.
		super.setOnCheckedChangeListener(listener == null ? null : new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				listener.onCheckedChanged(AutoRadioGroup.this, checkedId);
			}
		});
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int maxWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
		// With an UNSPECIFIED width there is no limit, so all children stay on one row.
		boolean bounded = MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED;
		int lineWidth = 0, lineHeight = 0, usedWidth = 0, usedHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			// Each child is measured against the group's full specs with no space used, so a child
			// may be as wide as the group.
			measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
			LayoutParams lp = (LayoutParams) child.getLayoutParams();
			int w = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
			int h = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
			// The lineWidth > 0 test keeps an over-wide child on the current row rather than
			// leaving an empty row. For example, with maxWidth 300 and children of 120, 120 and
			// 120, the third gives 360 > 300 and wraps, so usedWidth is 240 across two rows.
			if (bounded && lineWidth > 0 && lineWidth + w > maxWidth) {
				usedHeight += lineHeight;
				lineWidth = 0;
				lineHeight = 0;
			}
			lineWidth += w;
			lineHeight = Math.max(lineHeight, h);
			usedWidth = Math.max(usedWidth, lineWidth);
		}
		// Adds the last row's height; with no visible children the height stays 0.
		usedHeight += lineHeight;
		setMeasuredDimension(
				resolveSize(usedWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
				resolveSize(usedHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// The right limit is in the group's own coordinates, since children are laid out relative
		// to it.
		int maxRight = r - l - getPaddingRight();
		int x = getPaddingLeft(), y = getPaddingTop(), lineHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			LayoutParams lp = (LayoutParams) child.getLayoutParams();
			int w = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
			int h = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
			// Same test as in measure: x > paddingLeft means the row already holds a child.
			if (x > getPaddingLeft() && x + w > maxRight) {
				x = getPaddingLeft();
				y += lineHeight;
				lineHeight = 0;
			}
			// The child's box is placed inside its margins.
			child.layout(x + lp.leftMargin, y + lp.topMargin,
					x + lp.leftMargin + child.getMeasuredWidth(), y + lp.topMargin + child.getMeasuredHeight());
			x += w;
			lineHeight = Math.max(lineHeight, h);
		}
	}
}
