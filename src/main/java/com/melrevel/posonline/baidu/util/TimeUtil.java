package com.melrevel.posonline.baidu.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Server times ("yyyy-MM-dd HH:mm:ss", or with a T between date and time) to epoch milliseconds.
 */
public class TimeUtil {

	public long convertTimeToLong(String time) throws ParseException {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
		// A T between date and time becomes a space. Text after the seconds, such as a fraction,
		// is ignored by parse. Times are read in the phone's time zone.
		return format.parse(time.replace('T', ' ')).getTime();
	}
}
