/*
 * Calendar helpers for a given year and 0-based month: clear() drops the current time fields
 * before set, so both results depend only on the first day of that month.
 */
package com.cyvazo.qsd.ui.view.datepicker;

import java.util.Calendar;

/**
 * 月份天数与每月1日星期几的计算，month从0开始(同Calendar.MONTH)。
 */
public class DateUtils {

	/**
	 * Returns 28 to 31; e.g. month 1 of a leap year gives 29.
	 */
	public static int getMonthDays(int year, int month) {
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		calendar.set(year, month, 1);
		return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	/**
	 * @return 该月1日的Calendar.DAY_OF_WEEK(1为星期日)
	 */
	public static int getFirstDayWeek(int year, int month) {
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		calendar.set(year, month, 1);
		return calendar.get(Calendar.DAY_OF_WEEK);
	}
}
