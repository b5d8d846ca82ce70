/*
 * Pins the number, time, weekday and phone-number helpers in MyUtils with plain JUnit, needing no
 * app or server. Each test feeds edge values and compares exact results.
 */
package com.cyvazo.qsd.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;

import org.junit.Test;

public class MyUtilsTest {

	@Test
	public void addAndSubAreExactInDecimal() {
		// assertEquals on BigDecimal uses equals, which also compares scale. So add must return
		// 0.3 with scale 1, not 0.30, and without the double error of 0.1 + 0.2.
		assertEquals(new BigDecimal("0.3"), MyUtils.add(0.1, 0.2));
		assertEquals(new BigDecimal("1012.5"), MyUtils.add(1000.00, 12.50));
		// sub returns a double, compared here with zero tolerance. 0.3 - 0.2 must come out as
		// exactly 0.1, and a negative result keeps its sign.
		assertEquals(950.0, MyUtils.sub(1000, 50), 0);
		assertEquals(0.1, MyUtils.sub(0.3, 0.2), 0);
		assertEquals(-50.0, MyUtils.sub(600, 650), 0);
	}

	@Test
	public void setNumberShowsTwoDecimalsRoundedHalfUp() {
		assertEquals("1012.50", MyUtils.setNumber("1012.5"));
		assertEquals("1000.00", MyUtils.setNumber("1000"));
		assertEquals("3.20", MyUtils.setNumber("3.2"));
		// 0.005 rounds half up to 0.01. Scientific notation, as Double.toString writes large
		// values, is accepted too.
		assertEquals("0.01", MyUtils.setNumber("0.005"));
		assertEquals("10000000.00", MyUtils.setNumber("1.0E7"));
	}

	@Test
	public void getNumberDropsTrailingZeros() {
		assertEquals("10", MyUtils.getNumber("10.0"));
		assertEquals("2.5", MyUtils.getNumber("2.5"));
		assertEquals("88", MyUtils.getNumber("88"));
		assertEquals("0", MyUtils.getNumber("0.00"));
		// The input is String.valueOf of a double difference, so stray digits from double
		// arithmetic must not reach the output.
		assertEquals("10.1", MyUtils.getNumber(String.valueOf(12.1 - 2.0)));
	}

	@Test
	public void getTimeFromIntIsHoursMinutesSeconds() {
		assertEquals("00:00:05", MyUtils.getTimeFromInt(5));
		// 3725 seconds = 3600 + 120 + 5, giving 01:02:05. Hours do not wrap at 24, so 90000
		// seconds is 25:00:00.
		assertEquals("01:02:05", MyUtils.getTimeFromInt(3725));
		assertEquals("25:00:00", MyUtils.getTimeFromInt(90000));
	}

	@Test
	public void getWeekMapsCalendarDayOfWeek() {
		// Takes Calendar.DAY_OF_WEEK numbers as strings, where 1 is Sunday and 7 is Saturday.
		assertEquals("日", MyUtils.getWeek("1"));
		assertEquals("一", MyUtils.getWeek("2"));
		assertEquals("六", MyUtils.getWeek("7"));
	}

	@Test
	public void isMobileNOAcceptsElevenDigitsStartingWithOne() {
		// Only eleven digits starting with 1 pass. Empty and null input return false rather than
		// throwing.
		assertTrue(MyUtils.isMobileNO("13800138000"));
		assertTrue(MyUtils.isMobileNO("19912345678"));
		assertFalse(MyUtils.isMobileNO("23800138000"));
		assertFalse(MyUtils.isMobileNO("1380013800"));
		assertFalse(MyUtils.isMobileNO("138001380001"));
		assertFalse(MyUtils.isMobileNO("1380013800a"));
		assertFalse(MyUtils.isMobileNO(""));
		assertFalse(MyUtils.isMobileNO(null));
	}
}
