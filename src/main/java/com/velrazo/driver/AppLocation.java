/*
 * Represents one route stop: fixed fields read once from ContentValues, plus arrived, posted,
 * distance and timestamp values that callers update as the driver moves. getLocation copies the
 * fixed fields and the arrived flag into a new ContentValues and leaves posted, distance and
 * timestamp out.
 */
package com.velrazo.driver;

import android.content.ContentValues;

public class AppLocation {
	private Integer fRouteCourseId = 0;
	private Integer fRoutePointId = 0;
	private Integer fRoutePointTypeId = 0;
	private String fRoutePointName = "";
	private Double fLatitude = 0.0;
	private Double fLongitude = 0.0;
	
	/**
	 * Both start false and change only through their setters; the constructor never touches them.
	 */
	private Boolean fArrived = false;
	private Boolean fPosted = false;
	/**
	 * Distance and timestamp stay at zero until a caller sets them; no unit is enforced here.
	 */
	private Long fDistance = 0L;
	private Long fTimeStamp = 0L;
	
	public AppLocation(ContentValues pParams) {
		fRouteCourseId = pParams.getAsInteger("route_course_id");
		// The point id and type id are stored as strings by AppContainer and read back here as
		// integers.
		fRoutePointId = pParams.getAsInteger("route_point_id");
		fRoutePointTypeId = pParams.getAsInteger("route_point_type_id");
		fRoutePointName = pParams.getAsString("route_point_name");
		fLatitude = pParams.getAsDouble("latitude");
		fLongitude = pParams.getAsDouble("longitude");
	}
	
	public ContentValues getLocation() {
		ContentValues _result = new ContentValues();
		
		_result.put("route_course_id", fRouteCourseId);
		_result.put("route_point_id", fRoutePointId);
		_result.put("route_point_type_id", fRoutePointTypeId);
		_result.put("route_point_name", fRoutePointName);
		_result.put("latitude", fLatitude);
		_result.put("longitude", fLongitude);
		// Only the arrived flag is stored under a SysConst key; every other key is a literal
		// string.
		_result.put(SysConst.LOCATION_ARRIVED, fArrived);	
		
		return _result;
	}

	public Boolean getArrived() {
		return fArrived;
	}

	public void setArrived(Boolean pArrived) {
		fArrived = pArrived;
	}

	public Boolean getPosted() {
		return fPosted;
	}

	public void setPosted(Boolean pPosted) {
		fPosted = pPosted;
	}

	public Long getTimeStamp() {
		return fTimeStamp;
	}

	public void setTimeStamp(Long pTimeStamp) {
		this.fTimeStamp = pTimeStamp;
	}

	public Double getLatitude() {
		return fLatitude;
	}

	public Double getLongitude() {
		return fLongitude;
	}

	public Integer getRouteCourseId() {
		return fRouteCourseId;
	}

	public Long getDistance() {
		return fDistance;
	}

	public void setDistance(Long pDistance) {
		fDistance = pDistance;
	}

	public String getRoutePointName() {
		return fRoutePointName;
	}

}
