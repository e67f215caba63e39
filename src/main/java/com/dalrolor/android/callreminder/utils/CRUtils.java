package com.dalrolor.android.callreminder.utils;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 *
 * Class <i>CRUtils</i> provides common methods which will be used at many different places in
 * project.
 * 
 */
public class CRUtils {

	/**
	 * The month is zero-based as in Calendar (0 = January). The result is epoch milliseconds in
	 * the default time zone, not seconds.
	 */
	public static long convertToUnixTime(int year, int month, int day, int hour,
			int minut) {
		Calendar theCalendar = new GregorianCalendar(year, month, day,
				hour, minut);
		return theCalendar.getTimeInMillis();
	}

	/**
	 * The fields are read in the device's default time zone.
	 */
	public static Calendar convertToNormalTime(long unixTime) {
		Calendar theCalendar = new GregorianCalendar();
		theCalendar.setTimeInMillis(unixTime);
		return theCalendar;
	}

}
