package app.service;

import java.util.Calendar;

public class WeekHelper {
	private static final String[] DAY_NAMES = { "日", "一", "二", "三", "四", "五", "六" };

	/**
	 * The weekday daysFromToday days from now after the prefix, e.g. (0, "星期") on a Wednesday
	 * gives "星期三".
	 */
	public static String getWeekName(int daysFromToday, String prefix) {
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DAY_OF_YEAR, daysFromToday);
		return prefix + DAY_NAMES[day.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY];
	}
}
