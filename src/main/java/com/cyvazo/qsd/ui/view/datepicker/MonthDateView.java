/*
 * Month calendar view: the selected year and month start at today's and change only through
 * onLeftClick and onRightClick, which also refresh the optional date label. onDraw lays the days
 * out in a 7-column, 6-row grid starting at the weekday column of the 1st, and colours each day
 * from three lists of day numbers set by the caller. The lists hold day-of-month numbers only and
 * apply to whichever month is shown.
 */
package com.cyvazo.qsd.ui.view.datepicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 签到日历：按星期日到星期六排出所选月份的日子。已签到的日子画实心圆，有奖励的日子下方画一个点
 * (奖励已领为灰点)，今天的日期用蓝色。初始为当月，onLeftClick/onRightClick翻月。
 */
public class MonthDateView extends View {
	/**
	 * Six rows cover the largest case: a 31-day month starting on Saturday fills 6+31 = 37 cells,
	 * which needs 6 weeks.
	 */
	private static final int ROWS = 6;
	private static final int SIGN_COLOR = Color.parseColor("#ee3c2a");
	private static final int TODAY_COLOR = Color.parseColor("#518bee");
	private static final int DAY_COLOR = Color.parseColor("#333333");
	private static final int THING_COLOR = Color.parseColor("#ffb400");
	private static final int HAS_SIGN_COLOR = Color.parseColor("#999999");

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int mSelYear;
	private int mSelMonth;
	/**
	 * Today's date, captured once in the constructor.
	 */
	private final int mCurrYear;
	private final int mCurrMonth;
	private final int mCurrDay;
	private TextView tv_date;
	/**
	 * Day numbers drawn with a filled circle and white text.
	 */
	private List<Integer> signDaysList = new ArrayList<Integer>();
	/**
	 * Day numbers that get a small dot below the number.
	 */
	private List<Integer> daysHasThingList = new ArrayList<Integer>();
	/**
	 * Days whose dot, if drawn, uses HAS_SIGN_COLOR instead of THING_COLOR.
	 */
	private List<Integer> daysHasSignList = new ArrayList<Integer>();

	public MonthDateView(Context context, AttributeSet attrs) {
		super(context, attrs);
		Calendar calendar = Calendar.getInstance();
		mCurrYear = calendar.get(Calendar.YEAR);
		mCurrMonth = calendar.get(Calendar.MONTH);
		mCurrDay = calendar.get(Calendar.DAY_OF_MONTH);
		mSelYear = mCurrYear;
		mSelMonth = mCurrMonth;
		mPaint.setTextAlign(Paint.Align.CENTER);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY ? MeasureSpec
				.getSize(heightMeasureSpec) : (int) (ROWS * 44 * getResources().getDisplayMetrics().density);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cellWidth = getWidth() / 7f;
		float cellHeight = getHeight() / (float) ROWS;
		float radius = Math.min(cellWidth, cellHeight) * 0.38f;
		float density = getResources().getDisplayMetrics().density;
		// scaledDensity makes the day text follow the user's font size setting.
		mPaint.setTextSize(15 * getResources().getDisplayMetrics().scaledDensity);
		// DAY_OF_WEEK is 1 for Sunday, so subtracting 1 gives the 0-based column; a month starting
		// on Wednesday (4) puts day 1 in column 3.
		int firstColumn = DateUtils.getFirstDayWeek(mSelYear, mSelMonth) - 1;
		int days = DateUtils.getMonthDays(mSelYear, mSelMonth);
		for (int day = 1; day <= days; day++) {
			// E.g. firstColumn 3 and day 10: cell 12, column 5, row 1.
			int cell = firstColumn + day - 1;
			float cx = cellWidth * (cell % 7) + cellWidth / 2;
			float cy = cellHeight * (cell / 7) + cellHeight / 2;
			boolean signed = signDaysList.contains(day);
			boolean today = mSelYear == mCurrYear && mSelMonth == mCurrMonth && day == mCurrDay;
			if (signed) {
				mPaint.setColor(SIGN_COLOR);
				canvas.drawCircle(cx, cy, radius, mPaint);
			}
			if (daysHasThingList.contains(day)) {
				mPaint.setColor(daysHasSignList.contains(day) ? HAS_SIGN_COLOR : THING_COLOR);
				canvas.drawCircle(cx, cy + radius + 3 * density, 2 * density, mPaint);
			}
			// Signed days use white text over the circle, which also overrides the today colour.
			mPaint.setColor(signed ? Color.WHITE : today ? TODAY_COLOR : DAY_COLOR);
			Paint.FontMetrics fm = mPaint.getFontMetrics();
			// Offsetting by half of ascent plus descent centres the digits vertically on cy.
			canvas.drawText(String.valueOf(day), cx, cy - (fm.ascent + fm.descent) / 2, mPaint);
		}
	}

	/**
	 * 显示所选年月的TextView，以及显示今天星期几的TextView(可为null)
	 */
	public void setTextView(TextView tv_date, TextView tv_week) {
		this.tv_date = tv_date;
		setDateText();
		if (tv_week != null) {
			String[] weeks = { "日", "一", "二", "三", "四", "五", "六" };
			// DAY_OF_WEEK 1..7 maps to indices 0..6 of weeks.
			tv_week.setText("星期" + weeks[Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1]);
		}
	}

	private void setDateText() {
		if (tv_date != null) {
			tv_date.setText(mSelYear + "年" + (mSelMonth + 1) + "月");
		}
	}

	/**
	 * 翻到上个月
	 */
	public void onLeftClick() {
		// January steps back to December of the previous year.
		if (mSelMonth == 0) {
			mSelMonth = 11;
			mSelYear--;
		} else {
			mSelMonth--;
		}
		setDateText();
		invalidate();
	}

	/**
	 * 翻到下个月
	 */
	public void onRightClick() {
		// December steps forward to January of the next year.
		if (mSelMonth == 11) {
			mSelMonth = 0;
			mSelYear++;
		} else {
			mSelMonth++;
		}
		setDateText();
		invalidate();
	}

	public int getmSelYear() {
		return mSelYear;
	}

	/**
	 * @return 所选月份，从0开始
	 */
	public int getmSelMonth() {
		return mSelMonth;
	}

	public void setSignDaysList(List<Integer> list) {
		// Null is replaced by an empty list so onDraw never calls contains on null.
		signDaysList = list == null ? new ArrayList<Integer>() : list;
		invalidate();
	}

	public void setDaysHasThingList(List<Integer> list) {
		daysHasThingList = list == null ? new ArrayList<Integer>() : list;
		invalidate();
	}

	public void setDaysHasSignList(List<Integer> list) {
		daysHasSignList = list == null ? new ArrayList<Integer>() : list;
		invalidate();
	}
}
