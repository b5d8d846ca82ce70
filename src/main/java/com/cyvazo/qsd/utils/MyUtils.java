package com.cyvazo.qsd.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.regex.Pattern;

/**
 * 金额运算与格式化、倒计时、星期、手机号校验等通用方法。
 */
public class MyUtils {

	private static final Pattern MOBILE = Pattern.compile("^1\\d{10}$");

	private static final String[] WEEK = { "日", "一", "二", "三", "四", "五", "六" };

	public static BigDecimal add(double v1, double v2) {
		return new BigDecimal(Double.toString(v1)).add(new BigDecimal(Double.toString(v2)));
	}

	public static double sub(double v1, double v2) {
		return new BigDecimal(Double.toString(v1)).subtract(new BigDecimal(Double.toString(v2))).doubleValue();
	}

	/**
	 * 保留两位小数（四舍五入）并去掉末尾的 0，如 "10.0" 为 "10"，"2.50" 为 "2.5"。
	 */
	public static String getNumber(String number) {
		BigDecimal value = new BigDecimal(number).setScale(2, BigDecimal.ROUND_HALF_UP);
		if (value.signum() == 0) {
			return "0";
		}
		return value.stripTrailingZeros().toPlainString();
	}

	/**
	 * 金额固定两位小数（四舍五入），如 "1012.5" 为 "1012.50"。
	 */
	public static String setNumber(String number) {
		return new BigDecimal(number).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
	}

	/**
	 * 秒数转为 时:分:秒，如 3725 为 "01:02:05"。
	 */
	public static String getTimeFromInt(long seconds) {
		long hour = seconds / 3600;
		long minute = seconds % 3600 / 60;
		long second = seconds % 60;
		return twoDigits(hour) + ":" + twoDigits(minute) + ":" + twoDigits(second);
	}

	private static String twoDigits(long value) {
		return value < 10 ? "0" + value : String.valueOf(value);
	}

	/**
	 * Calendar.DAY_OF_WEEK 的值（"1" 为星期日）转为汉字。
	 */
	public static String getWeek(String dayOfWeek) {
		return WEEK[Integer.parseInt(dayOfWeek) - 1];
	}

	/**
	 * 11 位、以 1 开头的手机号。
	 */
	public static boolean isMobileNO(String mobile) {
		return mobile != null && MOBILE.matcher(mobile).matches();
	}

	public static boolean isQQClientAvailable(Context context) {
		List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(0);
		if (packages != null) {
			for (PackageInfo info : packages) {
				if ("com.tencent.mobileqq".equals(info.packageName)) {
					return true;
				}
			}
		}
		return false;
	}

	public static Bitmap returnBitMap(String url) {
		Bitmap bitmap = null;
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			conn.setDoInput(true);
			conn.connect();
			InputStream is = conn.getInputStream();
			bitmap = BitmapFactory.decodeStream(is);
			is.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		return bitmap;
	}

	/**
	 * 解码链接参数：%XX（UTF-8 字节）和 %uXXXX 两种写法。
	 */
	public static String decode1(String str) {
		if (str == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		int i = 0;
		while (i < str.length()) {
			char c = str.charAt(i);
			if (c == '%' && i + 1 < str.length() && (str.charAt(i + 1) == 'u' || str.charAt(i + 1) == 'U')
					&& isHex(str, i + 2, 4)) {
				flush(bytes, sb);
				sb.append((char) Integer.parseInt(str.substring(i + 2, i + 6), 16));
				i += 6;
			} else if (c == '%' && isHex(str, i + 1, 2)) {
				bytes.write(Integer.parseInt(str.substring(i + 1, i + 3), 16));
				i += 3;
			} else {
				flush(bytes, sb);
				sb.append(c);
				i++;
			}
		}
		flush(bytes, sb);
		return sb.toString();
	}

	private static boolean isHex(String str, int start, int count) {
		if (start + count > str.length()) {
			return false;
		}
		for (int i = start; i < start + count; i++) {
			if (Character.digit(str.charAt(i), 16) < 0) {
				return false;
			}
		}
		return true;
	}

	private static void flush(ByteArrayOutputStream bytes, StringBuilder sb) {
		if (bytes.size() > 0) {
			try {
				sb.append(bytes.toString("UTF-8"));
			} catch (UnsupportedEncodingException e) {
				sb.append(bytes.toString());
			}
			bytes.reset();
		}
	}
}
