/*
 * Holds the shared session data for a logged-in driver: one user record, the list of route stops
 * and the list of delay reasons. buildUserData takes the server's reply text and pulls the login,
 * location, delay and error parts out of it through SysJson. It then refills the user and both
 * lists in place, so every holder of the same list objects sees the new data. The error message
 * and the new-route flag change only inside that call, so read them after it returns.
 */
package com.velrazo.driver;

import android.content.ContentValues;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppContainer {
	/**
	 * Keeps its last value after a successful build; it is overwritten only when the reply carries
	 * an error.
	 */
	private String fErrorMsg = "";
	/**
	 * Null until a successful build, so it must not be unboxed before buildUserData has returned
	 * true once.
	 */
	private Boolean fIsNewRoute;
	
	protected AppUser fUser = new AppUser();
	protected AppLocationList fLocationList = new AppLocationList();
	protected AppDelayList fDelayList = new AppDelayList();
	
	public AppUser getUser() {return fUser;}
	public AppLocationList getLocationList() {return fLocationList;}
	public AppDelayList getDelayList() {return fDelayList;}
	public String getErrorMsg() {return fErrorMsg;}
	public Boolean getIsNewRoute() {return fIsNewRoute;}

	public Boolean buildUserData(String pJsonString) {
		JSONObject _user = SysJson.getJSONLogin(pJsonString);
		JSONArray _locations = SysJson.getJSONLocations(pJsonString);
		JSONArray _delays = SysJson.getJSONDelays(pJsonString);
		ContentValues _errors = SysJson.getErrorValues(pJsonString);
		ContentValues _params = new ContentValues();
		
		// Both lists are emptied before the error check, so a failed reply leaves them empty
		// rather than still holding the previous route.
		fLocationList.clear();
		fDelayList.clear();
		
		if (!SysTools.hasError(_errors)) {
			// True only when the reply's "is_new_route" value equals 1; any other number gives
			// false.
			fIsNewRoute = (_errors.getAsInteger("is_new_route") == 1);
			
			// A missing or mistyped user field stops the copy at that field. Fields set before it
			// keep their new values, the rest keep their old ones, and the build still reports
			// success.
			try {
				fUser.setContactId(_user.getInt("contact_id"));
				fUser.setContactName(_user.getString("contact_name"));
				fUser.setRouteNum(_user.getInt("route_num"));
				fUser.setRouteName(_user.getString("route_name"));
				fUser.setRouteLoginId(_user.getInt("route_login_id"));
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		
			// One ContentValues is reused for every row; each constructor reads its values out
			// straight away, and every key is overwritten for each row.
			_params.clear();
			for (int i=0; i < _locations.length(); i++) {
				try {
					JSONObject _json = _locations.getJSONObject(i);
					_params.put("route_course_id", _json.getInt("route_course_id"));
					_params.put("route_point_id", _json.getString("route_point_id"));
					_params.put("route_point_type_id", _json.getString("route_point_type_id"));
					_params.put("route_point_name", _json.getString("route_point_name"));
					_params.put("latitude", _json.getDouble("latitude"));
					_params.put("longitude", _json.getDouble("longitude"));
					fLocationList.add(new AppLocation(_params));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			_params.clear();
			for (int i=0; i < _delays.length(); i++) {
				try {
					JSONObject _json = _delays.getJSONObject(i);
					_params.put("route_delay_id", _json.getInt("route_delay_id"));
					_params.put("route_delay_name", _json.getString("route_delay_name"));
					fDelayList.add(new AppDelay(_params));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			return true;	
		}
		else {
			fErrorMsg = _errors.getAsString("error_msg");
			return false;
		}	
	} // buildUserData
}
