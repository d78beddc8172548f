/*
 * Converts between ContentValues and the JSON bodies exchanged with the server. Each build method
 * copies named fields into a new JSONObject under the same key names. Each get method parses a
 * response string and extracts one named object or array. Every JSONException is printed and
 * swallowed, so callers get a partly filled or empty result instead of an exception.
 */
package com.velrazo.driver;

import android.content.ContentValues;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SysJson {
	public static ContentValues getErrorValues(String pJsonString) {
    	ContentValues _result = new ContentValues();
    	// getJSONError never returns null, so on bad input every read below throws and the result
    	// stays empty. Otherwise filling stops at the first missing key; for example, with
    	// error_num absent only is_accepted is kept.
    	JSONObject _error = getJSONError(pJsonString);
		try {
			_result.put(SysConst.IS_ACCEPTED, _error.getInt(SysConst.IS_ACCEPTED));
	    	_result.put(SysConst.ERROR_NUM, _error.getInt(SysConst.ERROR_NUM));
	    	_result.put(SysConst.ERROR_MSG, _error.getString(SysConst.ERROR_MSG));
	    	_result.put(SysConst.IS_NEW_ROUTE, _error.getInt(SysConst.IS_NEW_ROUTE));
		} catch (JSONException e) {
			e.printStackTrace();
		}
    	return _result;
	}
	
    public static JSONObject buildLoginJson(ContentValues pParams) {
    	JSONObject _result = new JSONObject();
    	try {
			// A missing ContentValues entry yields null, which JSONObject.put treats as removing
			// the key, so the field is simply left out.
			_result.put(SysConst.LOGIN_NAME, pParams.getAsString(SysConst.LOGIN_NAME));
			_result.put(SysConst.LOGIN_PW, pParams.getAsString(SysConst.LOGIN_PW));
			// getAsInteger parses a stored string and gives null if it is not a number.
			_result.put(SysConst.LOGIN_ROUTE_NUM, pParams.getAsInteger(SysConst.LOGIN_ROUTE_NUM));
			_result.put(SysConst.LOGIN_LATITUDE, pParams.getAsDouble(SysConst.LOGIN_LATITUDE));
			_result.put(SysConst.LOGIN_LONGITUDE, pParams.getAsDouble(SysConst.LOGIN_LONGITUDE));
		} catch (JSONException e) {
			e.printStackTrace();
		}
    	return _result;
    }
    
    public static JSONObject buildLogoutJson(ContentValues pParams) {
    	JSONObject _result = new JSONObject();
    	try {
			_result.put(SysConst.LOGIN_CONTACT_ID, pParams.getAsInteger(SysConst.LOGIN_CONTACT_ID));
			_result.put(SysConst.ROUTE_LOGIN_ID, pParams.getAsInteger(SysConst.ROUTE_LOGIN_ID));
		} catch (JSONException e) {
			e.printStackTrace();
		}
    	return _result;
    }
    
    public static JSONObject buildHitJson(ContentValues pParams) {
    	JSONObject _result = new JSONObject();
    	try {
			// Contact and course ids go out as JSON strings here, while the logout and GPS bodies
			// send the contact id as an integer.
			_result.put(SysConst.LOGIN_CONTACT_ID, pParams.getAsString(SysConst.LOGIN_CONTACT_ID));
			_result.put(SysConst.HIT_ROUTE_COURSE_ID, pParams.getAsString(SysConst.HIT_ROUTE_COURSE_ID));
			_result.put(SysConst.HIT_ARRIVED_ON, pParams.getAsInteger(SysConst.HIT_ARRIVED_ON));
		} catch (JSONException e) {
			e.printStackTrace();
		}
    	return _result;
    }

    public static JSONObject buildDelayJson(ContentValues pParams) {
    	JSONObject _result = new JSONObject();
    	try {
			_result.put(SysConst.LOGIN_CONTACT_ID, pParams.getAsString(SysConst.LOGIN_CONTACT_ID));
			// The route login id is sent as a string and the delay id as an integer.
			_result.put(SysConst.ROUTE_LOGIN_ID, pParams.getAsString(SysConst.ROUTE_LOGIN_ID));
			_result.put(SysConst.ROUTE_DELAY_ID, pParams.getAsInteger(SysConst.ROUTE_DELAY_ID));
		} catch (JSONException e) {
			e.printStackTrace();
		}
    	return _result;
    }
    
    public static JSONObject buildGpsJson(ContentValues pParams) {
    	JSONObject _result = new JSONObject();
    	try {
			_result.put(SysConst.LOGIN_CONTACT_ID, pParams.getAsInteger(SysConst.LOGIN_CONTACT_ID));
			_result.put(SysConst.ROUTE_LOGIN_ID, pParams.getAsInteger(SysConst.ROUTE_LOGIN_ID));
			_result.put(SysConst.LOGIN_LATITUDE, pParams.getAsDouble(SysConst.LOGIN_LATITUDE));
			_result.put(SysConst.LOGIN_LONGITUDE, pParams.getAsDouble(SysConst.LOGIN_LONGITUDE));
			_result.put(SysConst.HIT_ARRIVED_ON, pParams.getAsInteger(SysConst.HIT_ARRIVED_ON));
		} catch (JSONException e) {
			e.printStackTrace();
		}
    	return _result;
    }

	public static JSONObject getJSONError(String value) {
		JSONObject _json_obj = new JSONObject();
		try {
			// Invalid JSON or a missing system_error key leaves the fresh empty object in place.
			_json_obj = new JSONObject(value).getJSONObject(SysConst.JSON_ERROR);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return _json_obj;
	}
	
	public static JSONObject getJSONLogin(String value) {
		JSONObject _json_obj = new JSONObject();
		try {
			_json_obj = new JSONObject(value).getJSONObject(SysConst.JSON_LOGIN);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return _json_obj;
	}

	public static JSONArray getJSONLocations(String value) {
		// Starts as an empty array, so a failed parse gives callers a length of zero to loop over.
		JSONArray _json_obj = new JSONArray();
		try {
			_json_obj = new JSONObject(value).getJSONArray(SysConst.JSON_POINTS);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return _json_obj;
	}
	
	public static JSONArray getJSONDelays(String value) {
		JSONArray _json_obj = new JSONArray();
		try {
			_json_obj = new JSONObject(value).getJSONArray(SysConst.JSON_DELAYS);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return _json_obj;
	}
}
