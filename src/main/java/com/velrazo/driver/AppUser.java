/*
 * Holds the driver's login details and session ids. The login fields start from the "MbsDefaults"
 * preferences, are replaced and saved again on every login or new-route request, and are then sent
 * as login JSON. The server reply goes to the shared container, which fills the contact name,
 * route name and ids back in here. logout posts the contact and route login ids and reports on the
 * reply's error values.
 */
package com.velrazo.driver;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;

public class AppUser {

	/**
	 * These fields are public, so other code can change them without going through the setters.
	 */
	public Integer fContactId = 0;
	public String fLoginName = "";
	public String fLoginPw = "";
	public Integer fRouteNum = 0;
	public String fRouteName = "";
	public Double fLongitude = 0.0;
	public Double fLatitude = 0.0;
	private String fContactName = "";
	private Integer fRouteLoginId = 0;
	private boolean fEnableSound = false;
	
	/**
	 * The SysApp instance must already exist, since the preferences come from it; any key not yet
	 * saved falls back to the literal default beside it.
	 */
	public AppUser() {
		SharedPreferences _defaults = SysApp.getInstance().getSharedPreferences(
				"MbsDefaults", Context.MODE_PRIVATE);
		fLoginName = _defaults.getString("login_name", "driver");
		fLoginPw = _defaults.getString("login_pw", "PASSWORD_PLACEHOLDER");
		fRouteNum = _defaults.getInt("route_num", 100);
		fEnableSound = _defaults.getBoolean("enable_sound", true);
	}
	
	public void setLogin(ContentValues pParams) {
		fContactId = pParams.getAsInteger("contact_id");
		fLoginName = pParams.getAsString("login_name");
		fLoginPw = pParams.getAsString("login_pw");
		fRouteNum = pParams.getAsInteger("route_num");
		fLongitude = pParams.getAsDouble("longitude");
		fLatitude = pParams.getAsDouble("latitude");
		// pParams must carry enable_sound, because its value is unboxed into a primitive field.
		fEnableSound = pParams.getAsBoolean("enable_sound");

		// save the defaults for this user
		SharedPreferences _defaults = SysApp.getInstance().getSharedPreferences("MbsDefaults", 
			Context.MODE_PRIVATE);
		SharedPreferences.Editor _editor = _defaults.edit();
		_editor.putString("login_name", fLoginName);
		_editor.putString("login_pw", fLoginPw);
		_editor.putInt("route_num", fRouteNum);
		_editor.putBoolean("enable_sound", fEnableSound);
		// commit writes before returning; AppLoginPage calls login and getNewRoute from worker
		// threads.
		_editor.commit();
	}
	
	public ContentValues getLogin() {
		ContentValues _result = new ContentValues();
		_result.put("contact_id", fContactId);
		_result.put("login_name", fLoginName);
		_result.put("login_pw", fLoginPw);
		_result.put("route_num", fRouteNum);
		_result.put("longitude", fLongitude);
		_result.put("latitude", fLatitude);
		_result.put("enable_sound", fEnableSound);
		return _result;
	}

	public Boolean login(ContentValues pParams) {
		setLogin(pParams);
		// Sends what setLogin just stored, so the request and the saved defaults always match.
		String _msg = SysJson.buildLoginJson(getLogin()).toString();
		String _result = SysInternet.postUrl(SysConst.URL_LOGIN, _msg);
		
		// This result is what AppLoginPage turns into its 1 or 0 message.
		return SysApp.getInstance().getContainer().buildUserData(_result);
	}
	
	public Boolean logout() {
		ContentValues _params = new ContentValues();
		_params.put("contact_id", fContactId);
		_params.put("route_login_id", fRouteLoginId);
		String _msg = SysJson.buildLogoutJson(_params).toString();
		String _result = SysInternet.postUrl(SysConst.URL_LOGOUT, _msg);
		
		ContentValues _errors = SysJson.getErrorValues(_result);
		
		return SysTools.hasError(_errors);
	}
	
	/**
	 * Follows the same steps as login but posts to URL_NEW_ROUTE, so the container is rebuilt from
	 * the new route's reply.
	 */
	public Boolean getNewRoute(ContentValues pParams) {
		setLogin(pParams);
		String _msg = SysJson.buildLoginJson(getLogin()).toString();
		String _result = SysInternet.postUrl(SysConst.URL_NEW_ROUTE, _msg);
		
		return SysApp.getInstance().getContainer().buildUserData(_result);
	}

	public String getLoginName() {
		return fLoginName;
	}

	public String getLoginPw() {
		return fLoginPw;
	}
	
	public void setRouteNum(Integer value) {
		fRouteNum = value;
	}
	
	public Integer getRouteNum() {
		return fRouteNum;
	}

	public String getRouteName() {
		return fRouteName;
	}

	public void setRouteName(String value) {
		fRouteName = value;
	}

	public Integer getContactId() {
		return fContactId;
	}

	public void setContactId(Integer value) {
		fContactId = value;
	}

	/**
	 * @param pContactName the contactName to set
	 */
	public void setContactName(String pContactName) {
		this.fContactName = pContactName;
	}

	/**
	 * @return the contactName
	 */
	public String getContactName() {
		return fContactName;
	}

	/**
	 * @param pRouteLoginId the routeLoginId to set
	 */
	public void setRouteLoginId(Integer pRouteLoginId) {
		this.fRouteLoginId = pRouteLoginId;
	}

	/**
	 * @return the routeLoginId
	 */
	public Integer getRouteLoginId() {
		return fRouteLoginId;
	}

	public boolean isSoundEnabled() {
		return fEnableSound;
	}

}
