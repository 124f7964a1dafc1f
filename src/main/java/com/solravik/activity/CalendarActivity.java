/*
 * Date picker screen opened for a result with request code 111 (check-in) or 222 (check-out).
 * Callers go through start or startWithMinDate, which pack the selected day, an optional minimum
 * day, a day offset and a past-disabled flag into intent extras. onCreate works out the earliest
 * selectable day and the first month to show, and showMonth rebuilds a six-by-seven grid of
 * DayCell views. onDayClick returns the tapped day in milliseconds, and the caller hands the
 * result extras to parseResult to copy that date into its own Calendar. Every day comparison
 * relies on dayOf producing Calendars set to midnight.
 */
package com.solravik.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solravik.ui.DayCell;

import java.util.Calendar;

/**
 * 日期选择：入住日期（请求码111）和离店日期（请求码222）。按月显示，早于最早可选日的日子变暗不可点；
 * 点一天即带着所选日期返回。
 */
public class CalendarActivity extends Activity implements DayCell.DayClickListener {

	/**
	 * These extra keys are written only by launch and read only by onCreate, so both sides must
	 * use the same names.
	 */
	private static final String EXTRA_SELECTED = "calendar_selected";
	private static final String EXTRA_MIN = "calendar_min";
	private static final String EXTRA_DAYS = "calendar_days";
	private static final String EXTRA_PAST_DISABLED = "calendar_past_disabled";
	private static final String EXTRA_REQUEST = "calendar_request";
	/** 结果里的所选日期（毫秒） */
	private static final String RESULT_DATE = "calendar_date";

	/**
	 * Holds the caller's day, set to midnight so that equals works against the grid cells.
	 */
	private Calendar selected;
	/**
	 * A null value means there is no lower bound, so no cell is dimmed or refused.
	 */
	private Calendar earliest;
	/**
	 * Always the 1st of the displayed month, because onCreate sets DATE to 1 and the month buttons
	 * only add or subtract whole months.
	 */
	private Calendar shownMonth;
	private TextView monthText;
	private View prevButton;
	private LinearLayout gridLayout;

	/**
	 * 选入住日期，结果回到 requestCode 111。pastDisabled 为 true 时今天以前不可选。
	 */
	public static void start(Activity activity, boolean pastDisabled, Calendar selected, int days) {
		// A value of -1 means "no minimum", because onCreate applies EXTRA_MIN only when it is
		// zero or more.
		launch(activity, pastDisabled, selected, days, -1L, 111);
	}

	/**
	 * 选离店日期，结果回到 requestCode 222。最早可选日是 minMillis 那天之后 days 天。
	 */
	public static void startWithMinDate(Activity activity, boolean pastDisabled, Calendar selected, int days,
			long minMillis) {
		launch(activity, pastDisabled, selected, days, minMillis, 222);
	}

	private static void launch(Activity activity, boolean pastDisabled, Calendar selected, int days,
			long minMillis, int requestCode) {
		Intent intent = new Intent(activity, CalendarActivity.class);
		// selected must not be null, since its time in milliseconds is read right away.
		intent.putExtra(EXTRA_SELECTED, selected.getTimeInMillis());
		intent.putExtra(EXTRA_MIN, minMillis);
		intent.putExtra(EXTRA_DAYS, days);
		intent.putExtra(EXTRA_PAST_DISABLED, pastDisabled);
		intent.putExtra(EXTRA_REQUEST, requestCode);
		// The request code also travels as an extra, because the started activity uses it to pick
		// the check-in or check-out title.
		activity.startActivityForResult(intent, requestCode);
	}

	/**
	 * 读取日历返回的日期并写进 target 的年月日；没有选日期时返回 -1，target 不变。
	 */
	public static long parseResult(int requestCode, int resultCode, Bundle extras, Calendar target) {
		// Only the result code and the presence of the key decide the outcome; requestCode is not
		// consulted.
		if (resultCode != RESULT_OK || extras == null || !extras.containsKey(RESULT_DATE)) {
			return -1L;
		}
		long millis = extras.getLong(RESULT_DATE);
		Calendar picked = Calendar.getInstance();
		picked.setTimeInMillis(millis);
		// Only year, month and day are copied, so target keeps its own time-of-day fields. For
		// example, a target at 14:00 on the 3rd and a pick of the 10th give 14:00 on the 10th.
		target.set(Calendar.YEAR, picked.get(Calendar.YEAR));
		target.set(Calendar.MONTH, picked.get(Calendar.MONTH));
		target.set(Calendar.DATE, picked.get(Calendar.DATE));
		return millis;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features have to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.calendar_picker);

		Intent intent = getIntent();
		// If the extra is missing, the picker falls back to today.
		selected = dayOf(intent.getLongExtra(EXTRA_SELECTED, System.currentTimeMillis()));
		earliest = null;
		// A missing flag defaults to true, so past days are disabled unless the caller says
		// otherwise.
		if (intent.getBooleanExtra(EXTRA_PAST_DISABLED, true)) {
			earliest = dayOf(System.currentTimeMillis());
		}
		long minMillis = intent.getLongExtra(EXTRA_MIN, -1L);
		// The minimum is the passed day plus the offset, and the later of that and today wins. For
		// example, a check-in on the 5th with days 1 gives the 6th, unless today is already after
		// the 6th.
		if (minMillis >= 0) {
			Calendar min = dayOf(minMillis);
			min.add(Calendar.DATE, intent.getIntExtra(EXTRA_DAYS, 0));
			if (earliest == null || min.after(earliest)) {
				earliest = min;
			}
		}
		// If the selected day falls before the earliest day, the picker opens on the earliest
		// day's month so that the first page has selectable days.
		shownMonth = (Calendar) selected.clone();
		if (earliest != null && selected.before(earliest)) {
			shownMonth = (Calendar) earliest.clone();
		}
		// showMonth's week arithmetic assumes shownMonth is on the 1st.
		shownMonth.set(Calendar.DATE, 1);

		((TextView) findViewById(R.id.tv_calendar_title)).setText(intent.getIntExtra(EXTRA_REQUEST, 111) == 222
				? R.string.calendar_check_out : R.string.calendar_check_in);
		monthText = (TextView) findViewById(R.id.tv_calendar_month);
		gridLayout = (LinearLayout) findViewById(R.id.line_calendar_days);
		LinearLayout weekLayout = (LinearLayout) findViewById(R.id.line_calendar_week);
		// A width of 0 with weight 1 gives each weekday label an equal share of the row.
		for (String weekday : getResources().getStringArray(R.array.calendar_weekdays)) {
			TextView weekText = new TextView(this);
			weekText.setText(weekday);
			weekText.setGravity(Gravity.CENTER);
			weekLayout.addView(weekText, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		}
		prevButton = findViewById(R.id.tv_calendar_prev);
		prevButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Paging back stops at the earliest month, because showMonth disables this button
				// there.
				shownMonth.add(Calendar.MONTH, -1);
				showMonth();
			}
		});
		findViewById(R.id.tv_calendar_next).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				shownMonth.add(Calendar.MONTH, 1);
				showMonth();
			}
		});
		findViewById(R.id.img_calendar_back).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		showMonth();
	}

	/**
	 * 六行七列，从本月1号所在那周的周日排起。
	 */
	private void showMonth() {
		// Calendar.MONTH is zero-based, hence the +1. The prev-button test below compares
		// year*12+month, so 2024-03 against an earliest day in 2024-03 gives equal values and
		// disables paging back.
		monthText.setText(shownMonth.get(Calendar.YEAR) + "年" + (shownMonth.get(Calendar.MONTH) + 1) + "月");
		// 最早可选日所在月之前的月份不能再往前翻
		prevButton.setEnabled(earliest == null || shownMonth.get(Calendar.YEAR) * 12 + shownMonth.get(Calendar.MONTH)
				> earliest.get(Calendar.YEAR) * 12 + earliest.get(Calendar.MONTH));
		// The grid is rebuilt from scratch on every call.
		gridLayout.removeAllViews();
		Calendar today = dayOf(System.currentTimeMillis());
		Calendar day = (Calendar) shownMonth.clone();
		// Steps back to the Sunday that starts the week of the 1st, since DAY_OF_WEEK counts
		// Sunday as 1. For example, a 1st that falls on Wednesday (4) adds -3, and a 1st that
		// falls on Sunday adds 0.
		day.add(Calendar.DATE, 1 - day.get(Calendar.DAY_OF_WEEK));
		// Converts 44 dp to pixels.
		int cellHeight = (int) (44 * getResources().getDisplayMetrics().density);
		// 42 cells always cover a month: a 31-day month starting on Saturday needs 6 leading slots
		// plus 31 days, which is 37 cells and more than 5 rows.
		for (int row = 0; row < 6; row++) {
			LinearLayout rowLayout = new LinearLayout(this);
			rowLayout.setOrientation(LinearLayout.HORIZONTAL);
			for (int col = 0; col < 7; col++) {
				DayCell cell = new DayCell(this, 0, cellHeight);
				cell.setDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DATE),
						day.equals(today), shownMonth.get(Calendar.MONTH));
				// Cells from the neighbouring months are dimmed by the same rule whenever they
				// fall before earliest.
				cell.setDarkColor(earliest != null && day.before(earliest));
				cell.setSelected(day.equals(selected));
				cell.setItemClick(this);
				rowLayout.addView(cell);
				// add rolls over month and year, so the grid flows into the next month.
				day.add(Calendar.DATE, 1);
			}
			gridLayout.addView(rowLayout);
		}
	}

	@Override
	public void onDayClick(DayCell item) {
		Calendar date = item.getDate();
		// Dimmed cells still deliver clicks, so this check refuses them and the picker stays open.
		if (earliest != null && date.before(earliest)) {
			return;
		}
		Intent data = new Intent();
		// parseResult reads this value back under the same key.
		data.putExtra(RESULT_DATE, date.getTimeInMillis());
		setResult(RESULT_OK, data);
		finish();
	}

	/** 那一天的零点 */
	private static Calendar dayOf(long millis) {
		// clear() resets every field, including the time, so set(y, m, d) gives midnight. Two
		// calls for the same day then produce equal Calendars.
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(millis);
		Calendar day = Calendar.getInstance();
		day.clear();
		day.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE));
		return day;
	}
}
