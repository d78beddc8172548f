/*
 * Static helpers shared by the driver app: toasts through the application singleton, clock
 * readings for intervals and timestamps, distance formatting, and checking a server reply for
 * errors.
 */
package com.velrazo.driver;

import android.content.ContentValues;
import android.os.SystemClock;
import android.widget.Toast;

/**
 * System utilities
 */
public class SysTools {
	
	static void showMessage(String pMessage)
	{
		SysApp _app = SysApp.getInstance();
		Toast.makeText(_app, pMessage, Toast.LENGTH_SHORT).show();
	}

	static void showMessage(String pMessage, Integer pDuration)
	{
		SysApp _app = SysApp.getInstance();
		Toast.makeText(_app, pMessage, pDuration).show();
	}
	
	/**
	 * Get current time in milliseconds to compare to gps points
	 * @return Returns the milliseconds from boot and including sleep
	 */
	static long getTime() 
	{
		// elapsedRealtime keeps counting through sleep and ignores wall-clock changes, so the
		// interval checks stay correct.
		return SystemClock.elapsedRealtime();
	}
	
	/**
	 * Check whether enough time has elapsed since last gps time
	 * @param pBegTime from getTime()
	 * @param pEndTime of time from above
	 * @param pIncrement Delay time
	 * @return Returns true if enough time has elapsed since last gps time
	 */
	static boolean TimeElapsed(long pBegTime, long pEndTime, int pIncrement) {
		// The difference is taken in either direction, so argument order does not matter; with
		// pIncrement 60000, times 61001 and 1000 give 60001, which is true, while exactly 60000
		// gives false.
		long _millis = (pEndTime > pBegTime) ? pEndTime - pBegTime : pBegTime - pEndTime;
		_millis = Math.abs(_millis);
		return (_millis > pIncrement);
	}

	static Long feetToMiles(Long pFeet) {
		// Integer division truncates, so any part of a mile is dropped.
		return pFeet / SysConst.FEET_IN_A_MILE;
	}

	static Double Round(Double pValue, Integer pDecimals ) {
		// Example: 2.46 with one decimal scales to 24.6, rounds to 25 and divides back to 2.5.
		int temp=(int)Math.round(( pValue * Math.pow( 10 , pDecimals )));
		return temp / Math.pow( 10 , pDecimals );
	}

	public static String getDistanceText(Long pDistance) 
	{
		String _result;
		// Under 1000 feet the raw value is shown, for example 999 gives "999 ft"; longer distances
		// become miles rounded to one decimal.
		if (pDistance < 1000) {
			_result = pDistance.toString() + " ft";
		}
		else {
			Double _miles = Round((pDistance / (double) SysConst.FEET_IN_A_MILE), 1);
			_result = _miles.toString() + " mi";
		}
		
		return _result;
	}

	
	static long getNow() 
	{
		return getTimeStamp(System.currentTimeMillis());
	}
	
	static long getTimeStamp(long pTime) 
	{
		// Converts milliseconds to whole seconds by dividing by SysConst.ONE_SECOND, then narrows
		// the result to int.
		return (int) (pTime/SysConst.ONE_SECOND);
	}

	static Boolean hasError(ContentValues pError)
	{
		Integer is_accepted = pError.getAsInteger("is_accepted");
		Integer error_num = pError.getAsInteger("error_num");
		
		// A missing is_accepted value counts as an error
		if ((is_accepted != null) && (is_accepted == 1) && ((error_num == null) || (error_num <= 0))) {
			return false;
		}
		else {
			return true;
		}
	}

	static String getError() 
	{
		return new String();
	}
}
