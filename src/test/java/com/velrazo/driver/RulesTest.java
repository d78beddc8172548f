/*
 * Checks helpers the jobs rely on without starting the app: SysTools.hasError on server status
 * values, SysTools.getDistanceText, and AppLocationList.calcDistance.
 */
package com.velrazo.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules that the jobs rest on */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

	/**
	 * Builds the two status fields that hasError reads, as the server's system_error carries them.
	 */
	private ContentValues errors(Integer pAccepted, Integer pNum) {
		ContentValues _errors = new ContentValues();
		_errors.put("is_accepted", pAccepted);
		_errors.put("error_num", pNum);
		return _errors;
	}

	@Test
	public void hasErrorNeedsAcceptedWithoutErrorNumber() {
		// Only an accepted answer with error number 0 counts as no error; a number on an accepted
		// answer, or a refusal with 0, both count as errors.
		assertFalse(SysTools.hasError(errors(1, 0)));
		assertTrue(SysTools.hasError(errors(1, 3)));
		assertTrue(SysTools.hasError(errors(0, 0)));
		// an answer that couldn't be read
		assertTrue(SysTools.hasError(SysJson.getErrorValues("")));
	}

	@Test
	public void distanceTextInFeetThenMiles() {
		assertEquals("999 ft", SysTools.getDistanceText(999L));
		// 7920 ft is 7920 / 5280 = 1.5 mi, while 999 ft, below a mile, stays in feet.
		assertEquals("1.5 mi", SysTools.getDistanceText(7920L));
	}

	@Test
	public void calcDistanceInFeet() {
		ContentValues _stop = new ContentValues();
		_stop.put("route_course_id", 1);
		_stop.put("route_point_id", "1");
		_stop.put("route_point_type_id", "1");
		_stop.put("route_point_name", "Equator");
		_stop.put("latitude", 0.0);
		_stop.put("longitude", 0.0);
		AppLocationList _list = new AppLocationList();
		_list.add(new AppLocation(_stop));
		// one degree along a meridian: 3963 mi * pi / 180
		assertEquals(365204L, (long) _list.calcDistance(0, new Double[] {1.0, 0.0}));
		// The same point gives 0 ft.
		assertEquals(0L, (long) _list.calcDistance(0, new Double[] {0.0, 0.0}));
	}
}
