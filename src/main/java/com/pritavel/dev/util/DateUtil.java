package com.pritavel.dev.util;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 日期、时间（日期 yyyy-MM-dd，时间 HH:mm:ss）
 */
public class DateUtil {

	private static final String DATE_PATTERN = "yyyy-MM-dd";

	private static final String TIME_PATTERN = "HH:mm:ss";

	private static String format(Date date, String pattern) {
		// A new SimpleDateFormat is created per call because instances are not thread-safe.
		return new SimpleDateFormat(pattern).format(date);
	}

	/**
	 * 当前日期
	 */
	public static String getNowDate() {
		return format(new Date(), DATE_PATTERN);
	}

	/**
	 * 当前时间
	 */
	public static String getNowTime() {
		return format(new Date(), TIME_PATTERN);
	}

	/**
	 * 文件的修改日期
	 */
	public static String getModDate(File file) {
		// lastModified is 0 for a missing file, which formats as the epoch date.
		return format(new Date(file.lastModified()), DATE_PATTERN);
	}

	/**
	 * 文件的修改时间
	 */
	public static String getModTime(File file) {
		return format(new Date(file.lastModified()), TIME_PATTERN);
	}

	/**
	 * 一小时前的时间
	 */
	public static String oneHourBeforeTime() {
		Calendar calendar = Calendar.getInstance();
		// Gives the time only. Across midnight, 00:30 gives 23:30, which compares as later than
		// now.
		calendar.add(Calendar.HOUR_OF_DAY, -1);
		return format(calendar.getTime(), TIME_PATTERN);
	}

	/**
	 * 三天前的日期
	 */
	public static String threeDayBeforeDate() {
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.DAY_OF_MONTH, -3);
		return format(calendar.getTime(), DATE_PATTERN);
	}
}
