package com.ralvenex.unite.axess.utilities;

import android.content.Context;

import com.ralvenex.unite.axess.R;
import com.ralvenex.unite.utilities.MyLog;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * This specific helpers makes it possible to present strings as date or time using a simple format..
 */
public final class TimeHelper {
	
	/**
	 * This is a string used for logging with the Android log library.
	 */
	public static final String LOG_TAG = TimeHelper.class.getSimpleName();

	/**
	 * Determine if a timestamp is within the present date.
	 * @param value The time to check.
	 * @return True if the timestamp is dated today, false otherwise.
	 */
	public static boolean getIsToday(long value) {
		
		MyLog.v(LOG_TAG, "getIsToday()");
		
		// Calendar.getInstance uses the default time zone, so "today" is the device's local date.
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(value);	
		
		Calendar now = Calendar.getInstance();
		boolean isTodayYear = cal.get(Calendar.YEAR) == now.get(Calendar.YEAR);
		// Year and day of year together identify the date; day of year alone would also match the
		// same date in other years.
		boolean isTodayMonth = cal.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR);
		return isTodayYear && isTodayMonth;
	}
	
	/**
	 * Determine if a timestamp is within the previous date.
	 * @param value The time to check.
	 * @return True if the timestamp is dated yesterday, false otherwise.
	 */
	public static boolean getIsYesterday(long value) {
		
		MyLog.v(LOG_TAG, "getIsYesterday()");
		
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(value);	
		
		Calendar now = Calendar.getInstance();
		// Stepping back one day before reading the fields covers the year change: on 1 January the
		// match is 31 December of the previous year.
		now.add(Calendar.DAY_OF_YEAR, -1);
		boolean isTodayYear = cal.get(Calendar.YEAR) == now.get(Calendar.YEAR);
		boolean isTodayMonth = cal.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR);
		return isTodayYear && isTodayMonth;
	}
	
	/**
	 * Obtain the local time corresponding to the provided timestamp. If the message has been received the same day it will only be displayed as the time.
	 * If it was received the day before, the time is prefixed with the "yesterday" label.
	 * If it was received another day, it will be displayed as date and time in full.
	 * @param context The operative context.
	 * @param value The timestamp to set into local legible time.
	 * @return The timestamp string.
	 */
	public static String getLocalTime(Context context, long value) {
		
		MyLog.v(LOG_TAG, "getLocalTime()");
		
		String returnStr = "";
		
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(value);	
		Date result = cal.getTime();
		
		// Today is checked first; any timestamp that is neither today nor yesterday, including a
		// future one, gets the full date and time.
		if (getIsToday(value)) {
			DateFormat dateFormat = DateFormat.getTimeInstance(DateFormat.SHORT);
			dateFormat.setTimeZone(TimeZone.getDefault());
			returnStr = dateFormat.format(result);
		} else if (getIsYesterday(value)) {
			String string = "";
			if (context != null) {
				// Without a context the label is empty and the result is the time preceded by a
				// space.
				string = context.getResources().getString(R.string.time_yesterday);
			}
			
			DateFormat dateFormat = DateFormat.getTimeInstance(DateFormat.SHORT);
			dateFormat.setTimeZone(TimeZone.getDefault());
			
			returnStr = string + " " + dateFormat.format(result);
		} else {
			// This returns null when the context is null.
			returnStr = getLocalDateTimeFull(context, value);
		}
		
		return returnStr;
	}
	
	/**
	 * Obtain the local timestamp corresponding to the provided timestamp.
	 * @param context The operative context.
	 * @param aTimeStamp The timestamp to ensure proper local format.
	 * @return The timestamp string on the local date and time format, or null without a context.
	 */
	public static String getLocalDateTimeFull(Context context, long aTimeStamp) {
		
		MyLog.v(LOG_TAG, "getLocalDateTimeFull()");
		
		String returnStr = null;
		
		if (context != null) {
			
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(aTimeStamp);	
			Date result = cal.getTime();
			
			// These Android formats follow the device's date order and 12/24-hour setting, while
			// java.text.DateFormat used above follows only the locale.
			DateFormat aDateFormat = android.text.format.DateFormat.getDateFormat(context);
			DateFormat aTimeFormat = android.text.format.DateFormat.getTimeFormat(context);
			aDateFormat.setTimeZone(TimeZone.getDefault());
			aTimeFormat.setTimeZone(TimeZone.getDefault());
			
			returnStr = aDateFormat.format(result) + " " + aTimeFormat.format(result);
		}
		
		return returnStr;
	}
	
	/**
	 * Make sure this class has only static methods.
	 */
	private TimeHelper() { }

}
