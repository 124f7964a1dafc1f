/*
 * Draws one dot for each real page of a LoopViewPager. The current page's dot is opaque white and
 * 1.3 times larger; the other dots are half-transparent white. Nothing is drawn until setViewPager
 * is called. setViewPager adds a listener that redraws on every page selection, and it requests a
 * new measure because the width depends on the page count.
 */
package com.solravik.activity.looptab;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.solravik.activity.loop.LoopViewPager;

/**
 * 轮播图下面的一排小圆点：每个真页一个点，当前页的点是实心亮色。
 */
public class CircleIndicator extends View {

	private LoopViewPager viewPager;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float radius;
	private final float spacing;

	public CircleIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		// Sizes are given in dp and scaled by the screen density.
		radius = 3 * density;
		spacing = 12 * density;
	}

	public void setViewPager(LoopViewPager pager) {
		viewPager = pager;
		pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				invalidate();
			}
		});
		requestLayout();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int count = viewPager == null ? 0 : viewPager.getRealCount();
		// Each dot gets a cell one spacing wide; the height is one diameter plus half a spacing,
		// plus padding.
		int width = (int) (count * spacing) + getPaddingLeft() + getPaddingRight();
		int height = (int) (radius * 2 + spacing / 2) + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (viewPager == null) {
			return;
		}
		int count = viewPager.getRealCount();
		// No dots are drawn for a single page, matching the pager, which does not loop then.
		if (count <= 1) {
			return;
		}
		int current = viewPager.getRealCurrentItem();
		// Centres the row. For example, width 100, 3 dots and spacing 12 give (100 - 36) / 2 + 6 =
		// 38, so the dot centres are at 38, 50 and 62.
		float left = (getWidth() - count * spacing) / 2 + spacing / 2;
		float cy = getHeight() / 2f;
		for (int i = 0; i < count; i++) {
			paint.setColor(i == current ? 0xFFFFFFFF : 0x88FFFFFF);
			canvas.drawCircle(left + i * spacing, cy, i == current ? radius * 1.3f : radius, paint);
		}
	}
}
