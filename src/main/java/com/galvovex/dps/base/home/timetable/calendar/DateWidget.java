package com.galvovex.dps.base.home.timetable.calendar;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvovex.dps.founderclass.R;

import java.util.Calendar;

/**
 * Month calendar for choosing a day: the month's title with the previous and next month beside
 * it, the weekdays from Monday, and six weeks of days. A tap on a day selects it and tells the
 * listener that day (its midnight, in milliseconds).
 */
public class DateWidget {

	/** Told the day chosen. */
	public interface onDateChange {
		void dateChange(long time);
	}

	private static final String[] WEEKDAYS = { "一", "二", "三", "四", "五", "六", "日" };

	private Context mContext;
	private onDateChange mListener;
	/** The chosen day, at midnight; today at first. */
	private Calendar mSelected;
	/** The first day of the month shown. */
	private Calendar mMonth;
	private TextView mTitle;
	private TextView[] mCells = new TextView[42];
	private int mCellSize;

	public DateWidget(Context context) {
		mContext = context;
		mSelected = Calendar.getInstance();
		toMidnight(mSelected);
		mCellSize = (int) (40 * context.getResources().getDisplayMetrics().density);
	}

	public void setDateChangeListener(onDateChange listener) {
		mListener = listener;
	}

	/**
	 * @return a new calendar view, showing the month of the chosen day
	 */
	public View generateContentView() {
		mMonth = (Calendar) mSelected.clone();
		mMonth.set(Calendar.DAY_OF_MONTH, 1);

		LinearLayout root = new LinearLayout(mContext);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);

		LinearLayout bar = new LinearLayout(mContext);
		bar.setBackgroundResource(R.drawable.date_cotrol_bar_bg);
		TextView previous = newText("<", Color.WHITE);
		mTitle = newText("", Color.WHITE);
		TextView next = newText(">", Color.WHITE);
		bar.addView(previous, new LinearLayout.LayoutParams(mCellSize, mCellSize));
		bar.addView(mTitle, new LinearLayout.LayoutParams(mCellSize * 5, mCellSize));
		bar.addView(next, new LinearLayout.LayoutParams(mCellSize, mCellSize));
		root.addView(bar);
		previous.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mMonth.add(Calendar.MONTH, -1);
				fill();
			}
		});
		next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mMonth.add(Calendar.MONTH, 1);
				fill();
			}
		});

		root.addView(newRow(WEEKDAYS, null));
		View.OnClickListener dayClick = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				long time = (Long) v.getTag();
				mSelected.setTimeInMillis(time);
				if (mSelected.get(Calendar.MONTH) != mMonth.get(Calendar.MONTH)) {
					mMonth.setTimeInMillis(time);
					mMonth.set(Calendar.DAY_OF_MONTH, 1);
				}
				fill();
				if (mListener != null) {
					mListener.dateChange(time);
				}
			}
		};
		for (int week = 0; week < 6; week++) {
			LinearLayout row = newRow(new String[7], dayClick);
			for (int day = 0; day < 7; day++) {
				mCells[week * 7 + day] = (TextView) row.getChildAt(day);
			}
			root.addView(row);
		}
		fill();
		return root;
	}

	private TextView newText(String text, int color) {
		TextView view = new TextView(mContext);
		view.setText(text);
		view.setTextColor(color);
		view.setGravity(Gravity.CENTER);
		return view;
	}

	private LinearLayout newRow(String[] texts, View.OnClickListener click) {
		LinearLayout row = new LinearLayout(mContext);
		for (String text : texts) {
			TextView cell = newText(text, Color.BLACK);
			cell.setOnClickListener(click);
			row.addView(cell, new LinearLayout.LayoutParams(mCellSize, mCellSize));
		}
		return row;
	}

	/** Shows the month of mMonth: days of the months before and after in grey, the chosen day marked, today in bold. */
	private void fill() {
		mTitle.setText(mMonth.get(Calendar.YEAR) + "年" + (mMonth.get(Calendar.MONTH) + 1) + "月");
		Calendar today = Calendar.getInstance();
		toMidnight(today);
		Calendar day = (Calendar) mMonth.clone();
		// back to the Monday on or before the first (DAY_OF_WEEK: Sunday 1 .. Saturday 7)
		day.add(Calendar.DAY_OF_MONTH, -((day.get(Calendar.DAY_OF_WEEK) + 5) % 7));
		for (TextView cell : mCells) {
			boolean inMonth = day.get(Calendar.MONTH) == mMonth.get(Calendar.MONTH);
			cell.setText(String.valueOf(day.get(Calendar.DAY_OF_MONTH)));
			cell.setTag(day.getTimeInMillis());
			cell.setTextColor(inMonth ? Color.BLACK : Color.GRAY);
			cell.setTypeface(null, day.getTimeInMillis() == today.getTimeInMillis() ? Typeface.BOLD : Typeface.NORMAL);
			if (day.getTimeInMillis() == mSelected.getTimeInMillis()) {
				cell.setBackgroundResource(R.drawable.day_bg_select);
			} else {
				cell.setBackgroundResource(inMonth ? R.drawable.day_bg_normal : R.drawable.day_bg_default);
			}
			day.add(Calendar.DAY_OF_MONTH, 1);
		}
	}

	private static void toMidnight(Calendar calendar) {
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
	}
}
