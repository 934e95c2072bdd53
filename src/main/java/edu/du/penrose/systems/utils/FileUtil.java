/*
 * Builds millisecond timestamps that are unique within one run: the last time handed out is kept
 * under the class lock, and a repeated or earlier clock reading is moved one millisecond past it.
 */
package edu.du.penrose.systems.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * File helpers.
 */
public class FileUtil {

	private static long lastTime = 0;

	/**
	 * @return the current date and time to the millisecond, never the same string twice in
	 *         this program run.
	 */
	public static synchronized String getDateTimeMilliSecondEnsureUnique() {
		long now = System.currentTimeMillis();
		if (now <= lastTime) {
			now = lastTime + 1;
		}
		lastTime = now;
		return new SimpleDateFormat("yyyyMMdd_HHmmss_SSS").format(new Date(now));
	}
}
