/*
 * Draws one calendar day as a focusable view and reports taps or centre/Enter key presses to a
 * listener. setDate fills in the date and the today and current-month flags. onDraw sizes bounds
 * to the view minus a 1px margin, then paints the background before the text. Both steps share one
 * Paint and read the darkMode, selected and pressed state. Focus changes, touches and setSelected
 * repaint the cell; setDate and setDarkColor do not, so their values show on the next draw.
 */
package com.solravik.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.solravik.App;
import com.solravik.activity.R;

import java.util.Calendar;

public class DayCell extends View
{
	private int year = 0;
	private int month = 0;
	private int day = 0;
	/**
	 * Receives onDayClick from both the key and the touch paths; while null, clicks are ignored.
	 */
	private DayClickListener clickListener = null;
	/**
	 * drawBackground and drawText reuse this Paint, so each branch sets the colour, alpha and
	 * shader it needs instead of relying on what the last draw left.
	 */
	private Paint paint = new Paint();
	private RectF bounds = new RectF();
	private String dayText = "";
	private boolean darkMode = false;
	private boolean selected = false;
	private boolean isCurrentMonth = false;
	private boolean isToday = false;
	/**
	 * True between a touch ACTION_DOWN and its UP or CANCEL; isActive treats it like focus.
	 */
	private boolean pressed = false;
	/**
	 * Half the height given to the constructor, by integer division: py 41 gives 20.
	 */
	private float textSize;
	
	private LinearLayout.LayoutParams layoutParams;

	public DayCell(Context context, int px, int py)
	{
		super(context);
		setFocusable(true);

		textSize = py/2;
		// Weight 1 lets the parent LinearLayout share its spare space equally among the cells, on
		// top of the px by py base size.
		layoutParams = new LinearLayout.LayoutParams(px, py);
		layoutParams.weight = 1;
		this.setLayoutParams(layoutParams);
	}

	/**
	 * darkMode wins over selection and focus, selection or focus wins over the today colour. The
	 * gradient branch draws and returns by itself because it must clear the shader afterwards. Its
	 * setAlpha(255) undoes the 136 alpha that drawText may have left for a day outside the current
	 * month; the other branches reset alpha through setColor with opaque colours.
	 */
	private void drawBackground(Canvas canvas, boolean hasFocus)
	{
		if (darkMode)
		{
			paint.setColor(0xFFABC896);
		}
		else if (selected || hasFocus)
		{
			Shader shader = new LinearGradient(bounds.left, 0, bounds.right, 0, 0xFFFF9900, 0XFFFFCC00, Shader.TileMode.CLAMP);
			paint.setAlpha(255);
			paint.setShader(shader);
			canvas.drawRect(bounds, paint);
			paint.setShader(null);
			return;
		}
		else
		{
			paint.setColor(DayColors.backgroundColor(isToday));
		}

		canvas.drawRect(bounds, paint);
	}

	/**
	 * ascent is negative above the baseline, so negating it and adding descent gives the full line
	 * height in pixels, truncated to int.
	 */
	private int getTextHeight()
	{
		return (int) (-paint.ascent() + paint.descent());
	}

	public void notifyItemClick()
	{
		if (null != clickListener)
		{
			clickListener.onDayClick(this);
		}
	}

	/**
	 * month is compared as-is with currentMonth and later goes into Calendar.MONTH, so both must
	 * use Calendar's zero-based months. Rebuilding dayText here also undoes the today label that
	 * drawText may have swapped in.
	 */
	public void setDate(int y, int m, int d, boolean today, int currentMonth)
	{
		year = y;
		month = m;
		day = d;
		dayText = Integer.toString(day);
		isCurrentMonth = (month==currentMonth);
		isToday = today;
	}

	public void drawText(Canvas canvas, boolean hasFocus)
	{
        paint.setTypeface(null);
		paint.setAntiAlias(true);

		paint.setShader(null);
		paint.setTextSize(textSize);
		paint.setUnderlineText(false);
		
		if (isToday)
		{
			// This overwrites dayText itself, so the label stays until the next setDate.
			dayText = App.getAppResources().getString(R.string.today);
		}
		
		// centre the text inside the cell bounds
		int x = (int)bounds.right;
		x -= (int)paint.measureText(dayText);
		int y = (int)bounds.bottom + (int)-paint.ascent();
		y -= getTextHeight();
		
		// Together these steps give x = right - W/2 - w/2 and a baseline whose text box is centred
		// vertically. For a 100x60 view, bounds run from 1 to 99 across, so W is 98. Text 20 wide
		// gives x = 99 - 20 - (49 - 10) = 40, so it spans 40 to 60 around the centre, 50.
		x -= ((int)bounds.width()>>1) - ((int)paint.measureText(dayText)>>1);
		y -= ((int)bounds.height()>>1) - (getTextHeight()>>1);

		if (darkMode)
		{
			paint.setColor(0xFFD8F0C7);
		}
		else if (selected || hasFocus)
		{
			paint.setColor(Color.WHITE);
		}
		else
		{
			paint.setColor(DayColors.textColor(isToday));
		}

		// Days from a neighbouring month fade to alpha 136 of 255; this must follow setColor,
		// which would reset it. Dark mode keeps them opaque.
		if (!isCurrentMonth && !darkMode)
		{
			paint.setAlpha(136);
		}

		canvas.drawText(dayText, x, y+1, paint);
		paint.setUnderlineText(false);
	}

	/**
	 * A finger held on the cell counts like keyboard focus, so touch shows the same highlight.
	 */
	public boolean isActive()
	{
		return isFocused() || pressed;
	}

	/**
	 * clear() zeroes every field first, so the result is midnight of the stored date with none of
	 * the current time from getInstance.
	 */
	public Calendar getDate()
	{
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(Calendar.YEAR, year);
		c.set(Calendar.MONTH, month);
		c.set(Calendar.DATE, day);
		return c;
	}

	public boolean getSelected()
	{
		return selected;
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);

		// Recomputed on each draw so size changes after layout are picked up; the 1px inset leaves
		// a gap between neighbouring cells.
		bounds.set(0, 0, getWidth(), getHeight());
		bounds.inset(1, 1);

		boolean hasFocus = isActive();
		
		// Background must come first or the fill would cover the text.
		drawBackground(canvas, hasFocus);
		drawText(canvas, hasFocus);
	}

	@Override
	protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect)
	{
		super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
		// Repaints so the highlight from isActive appears or goes away.
		invalidate();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// The click fires on key down for DPAD centre or Enter, but the return value is only what
		// View reports, not forced to true.
		boolean handled = super.onKeyDown(keyCode, event);
		if (KeyEvent.KEYCODE_DPAD_CENTER == keyCode || KeyEvent.KEYCODE_ENTER == keyCode)
		{
			notifyItemClick();
		}
		return handled;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// getAction is compared whole, so only single-pointer action codes match. Returning true
		// on DOWN keeps the gesture coming to this view. UP clicks wherever the finger lifts, and
		// MOVE or other actions return false.
		boolean handled = false;
		if (MotionEvent.ACTION_DOWN == event.getAction())
		{
			pressed = true;
			invalidate();
			handled = true;
		}
		if (MotionEvent.ACTION_CANCEL == event.getAction())
		{
			pressed = false;
			invalidate();
			handled = true;
		}
		if (MotionEvent.ACTION_UP == event.getAction())
		{
			pressed = false;
			invalidate();
			notifyItemClick();
			handled = true;
		}
		return handled;
	}

	public void setDarkColor(boolean value)
	{
		darkMode = value;
	}

	public void setItemClick(DayClickListener listener)
	{
		clickListener = listener;
	}

	@Override
	public void setSelected(boolean value)
	{
		// Selection lives in this class's own field, read by getSelected and both draw methods; it
		// repaints only when the value really changes.
		if (selected != value)
		{
			selected = value;
			invalidate();
		}
	}

	/**
	 * Called with the cell itself, so the receiver can read getDate or getSelected.
	 */
	public interface DayClickListener
	{
		void onDayClick(DayCell item);
	}
}
