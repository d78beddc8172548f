/*
 * Posts one GPS position to the server on its own thread and then confirms it with a toast.
 * Callers set the user id, route login id and location before start; run builds the same JSON
 * payload as the service's GPS upload, sends it and ignores the reply.
 */
package com.velrazo.driver;

import android.content.ContentValues;
import android.os.Handler;
import android.os.Looper;

/**
 * Post driver GPS location to the server
 */
public class SysThreadGps extends Thread {

	// Protected Fields
	protected int fUserId = 0;
	protected int fRouteLoginId = 0;
	protected Double[] fLoc;

	// Setters
	public void setUserId(int pUserId) {
		fUserId = pUserId;
	}
	public void setRouteLoginId(int pRouteLoginId) {
		fRouteLoginId = pRouteLoginId;
	}

	public void setLocation(Double[] pLoc) {
		fLoc = pLoc;
	}

	public void run() {
		ContentValues _params = new ContentValues();
		_params.put("contact_id", fUserId);
		_params.put("route_login_id", fRouteLoginId);
		// fLoc must be set before start; it is indexed by the latitude and longitude positions
		// from SysConst.
		_params.put("latitude", fLoc[SysConst.GPS_LATITUDE]);
		_params.put("longitude", fLoc[SysConst.GPS_LONGITUDE]);
		_params.put("arrived_on", SysTools.getNow());

		String _msg = SysJson.buildGpsJson(_params).toString();
		SysInternet.postUrl(SysConst.URL_GPS, 	_msg);

		// a toast needs a looper, show it on the main thread
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				SysTools.showMessage("Sent Gps Location");
			}
		});
	}

}
