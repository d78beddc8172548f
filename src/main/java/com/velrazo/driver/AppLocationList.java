/*
 * Keeps an ordered list of route stops together with a count of stops reached. clear resets both,
 * while delete leaves the count alone. calcDistance measures from a given coordinate pair to one
 * stop.
 */
package com.velrazo.driver;

import java.util.ArrayList;

public class AppLocationList {

	private int fHitCount = 0;
	private ArrayList<AppLocation> fList = new ArrayList<AppLocation>();
	
	public void clear() {
		fList.clear();
		fHitCount = 0;
	}
	
	public void add(AppLocation pLocation) {
		fList.add(pLocation);
	}
	public void delete(Integer pIndex) {
		// remove by position, ignoring indexes outside the list
		if (pIndex != null && pIndex >= 0 && pIndex < fList.size())
			fList.remove(pIndex.intValue());
	}
	public AppLocation item(Integer pIndex) {
		return fList.get(pIndex);
	}
	public int count() {
		return fList.size();
	}


	public int getHitCount() {
		return this.fHitCount;
	}
	
	/**
	 * Pre-increments, so the first call after clear returns 1.
	 */
	public int incrementHitCount() {
		return ++this.fHitCount;
	}

	// NOTE: assume pXY are in decimal degrees, return distance in feet
	public Long calcDistance(Integer pIndex, Double[] pXY) {
		// pIndex must be a valid position, since item throws otherwise; pXY is read at the
		// SysConst latitude and longitude positions.
		AppLocation _loc = item(pIndex);
		Double R = SysConst.EARTH_RADIUS;
		Double lat1 = Math.toRadians(pXY[SysConst.GPS_LATITUDE]);
		Double lat2 = Math.toRadians(_loc.getLatitude());
		Double lon1 = Math.toRadians(pXY[SysConst.GPS_LONGITUDE]);
		Double lon2 = Math.toRadians(_loc.getLongitude());
		
		// Uses the spherical law of cosines, giving the central angle in radians times R; for
		// identical points the acos argument is 1 and the result is 0.
		Double _miles = R * Math.acos( Math.sin(lat1) * Math.sin(lat2) + 
				   Math.cos(lat1) * Math.cos(lat2) *
				   Math.cos(lon2 - lon1)
				) ;
		
		// The product is rounded to the nearest whole foot.
		return Math.round(_miles * SysConst.FEET_IN_A_MILE);
	}

}
