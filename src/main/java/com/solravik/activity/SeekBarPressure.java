/*
 * Custom View with two thumbs over six tick positions for a price range. Touch x positions are
 * turned into tick indexes by indexAt. On ACTION_DOWN the nearer thumb is chosen, and moveTo moves
 * it through setters that keep low strictly below high. The listener is called only when an index
 * actually changes. onDraw places every tick and thumb at xOf, which spreads the ticks across the
 * width inside the padding and the thumb radius.
 */
package com.solravik.activity;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 价格区间双滑块：刻度 0..MAX_INT（对应价格档位的下标），两个滑块各停在一个刻度上，低的总在高的左边。
 */
public class SeekBarPressure extends View {

	/** 最高刻度：六档价格，下标 0..5 */
	private static final int MAX_INT = 5;

	public interface OnSeekBarChangeListener {
		/**
		 * progressLow/progressHigh 为 0..100 的位置，progressLowInt/progressHighInt 为刻度下标，
		 * lowX/highX 为两个滑块中心的横坐标（像素）。
		 */
		void onProgressChanged(SeekBarPressure seekBar, double progressLow, double progressHigh,
				int progressLowInt, int progressHighInt, double lowX, double highX);
	}

	/**
	 * The setters keep 0 <= lowInt < highInt <= MAX_INT.
	 */
	private int lowInt = 0;
	private int highInt = MAX_INT;
	/** 正在拖的滑块：0 无，1 低，2 高 */
	private int dragging = 0;
	private OnSeekBarChangeListener listener;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * The thumb radius is 12 dp in pixels, and it also sets the line width, the tick size and the
	 * measured height.
	 */
	private final float thumbRadius;

	public SeekBarPressure(Context context, AttributeSet attrs) {
		super(context, attrs);
		thumbRadius = 12 * getResources().getDisplayMetrics().density;
	}

	public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
		this.listener = listener;
	}

	public void setProgressLowInt(int value) {
		// The value is clamped to 0..highInt-1. For example, with highInt at 3 a value of 4
		// becomes 2 and -1 becomes 0. The setters do not notify the listener; only moveTo does.
		lowInt = Math.max(0, Math.min(value, highInt - 1));
		invalidate();
	}

	public void setProgressHighInt(int value) {
		// The value is clamped to lowInt+1..MAX_INT. For example, with lowInt at 2 a value of 1
		// becomes 3.
		highInt = Math.min(MAX_INT, Math.max(value, lowInt + 1));
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The height is the thumb diameter plus vertical padding, while the width takes the
		// default size from the spec.
		int height = (int) (thumbRadius * 2 + getPaddingTop() + getPaddingBottom());
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	private float xOf(int index) {
		// The end ticks sit one radius inside the padding so that the thumbs are not clipped. With
		// a width of 600, no padding and a radius of 36, tick 2 lands at 36 + 528*2/5 = 247.2.
		float left = getPaddingLeft() + thumbRadius;
		float right = getWidth() - getPaddingRight() - thumbRadius;
		return left + (right - left) * index / MAX_INT;
	}

	private int indexAt(float x) {
		float left = getPaddingLeft() + thumbRadius;
		float right = getWidth() - getPaddingRight() - thumbRadius;
		// Before layout the width is 0, so the span would be zero or negative. Returning 0 avoids
		// dividing by it.
		if (right <= left) {
			return 0;
		}
		// Rounds to the nearest tick. With left at 36 and right at 564, x = 150 gives 114/528*5 ≈
		// 1.08, which becomes tick 1.
		int index = Math.round((x - left) / (right - left) * MAX_INT);
		return Math.max(0, Math.min(MAX_INT, index));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float cy = getHeight() / 2f;
		// One Paint is shared, so its colour is reset before each group. The tick dots are drawn
		// in the highlight colour.
		paint.setStrokeWidth(thumbRadius / 3);
		paint.setColor(0xFFDDDDDD);
		canvas.drawLine(xOf(0), cy, xOf(MAX_INT), cy, paint);
		paint.setColor(0xFF44AA66);
		canvas.drawLine(xOf(lowInt), cy, xOf(highInt), cy, paint);
		for (int i = 0; i <= MAX_INT; i++) {
			canvas.drawCircle(xOf(i), cy, thumbRadius / 4, paint);
		}
		canvas.drawCircle(xOf(lowInt), cy, thumbRadius, paint);
		canvas.drawCircle(xOf(highInt), cy, thumbRadius, paint);
		// White inner circles turn the thumbs into rings.
		paint.setColor(0xFFFFFFFF);
		canvas.drawCircle(xOf(lowInt), cy, thumbRadius / 2, paint);
		canvas.drawCircle(xOf(highInt), cy, thumbRadius / 2, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int index = indexAt(event.getX());
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// 按下时取离得近的滑块
			float toLow = Math.abs(event.getX() - xOf(lowInt));
			float toHigh = Math.abs(event.getX() - xOf(highInt));
			// A tie goes to the low thumb.
			dragging = toLow <= toHigh ? 1 : 2;
			// 拖动时不让外面的滚动视图抢走手势
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			// On ACTION_DOWN the chosen thumb jumps straight to the touched tick.
			moveTo(index);
			return true;
		case MotionEvent.ACTION_MOVE:
			moveTo(index);
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			moveTo(index);
			// The last position is applied before dragging is reset. CANCEL applies it the same
			// way as UP.
			dragging = 0;
			return true;
		}
		return super.onTouchEvent(event);
	}

	private void moveTo(int index) {
		int oldLow = lowInt;
		int oldHigh = highInt;
		// When dragging is 0, neither index changes, so no callback is made.
		if (dragging == 1) {
			setProgressLowInt(index);
		} else if (dragging == 2) {
			setProgressHighInt(index);
		}
		if ((oldLow != lowInt || oldHigh != highInt) && listener != null) {
			// Each index is reported as a percentage of MAX_INT, so lowInt 2 gives 40.0.
			listener.onProgressChanged(this, 100.0 * lowInt / MAX_INT, 100.0 * highInt / MAX_INT,
					lowInt, highInt, xOf(lowInt), xOf(highInt));
		}
	}
}
