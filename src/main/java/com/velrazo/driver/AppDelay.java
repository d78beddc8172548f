/*
 * Wraps one delay reason, an id and a display name, read from ContentValues keyed "route_delay_id"
 * and "route_delay_name"; getDelay returns a fresh ContentValues with the same keys.
 */
package com.velrazo.driver;

import android.content.ContentValues;

public class AppDelay {
	private Integer fDelayId = 0;
	private String fDelayName = "";
	
	public AppDelay(ContentValues pParams) {
		fDelayId = pParams.getAsInteger("route_delay_id");
		fDelayName = pParams.getAsString("route_delay_name");
	}
	
	public ContentValues getDelay() {
		ContentValues _result = new ContentValues();
		
		_result.put("route_delay_id", fDelayId);
		_result.put("route_delay_name", fDelayName);
		
		return _result;
	}
}
