/*
 * Wraps the platform LocationManager for GPS. start and stop register or remove the listener at
 * most once, tracked by fGpsStarted. The listener keeps fGpsEnabled in step with fixes and
 * provider status. getCurrentLocation ignores the listener and reads last known locations instead.
 */
package com.velrazo.driver;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;

import java.util.List;

public class SysGps {
    private Boolean fGpsEnabled = false;
    private Boolean fGpsStarted = false;
    private LocationListener fLocListen;
    private LocationManager fLocMgr;
    
    public SysGps() {
        // Must be built after SysApp.onCreate has set its instance, or getInstance throws.
        fLocMgr = (LocationManager)SysApp.getInstance().getSystemService(Context.LOCATION_SERVICE);
        fLocListen = new GpsListener ();
    }
    
    public void start() {
        if (!fGpsStarted) {                
            // Zero minimum time and zero minimum distance request every update the provider
            // delivers.
            fLocMgr.requestLocationUpdates (LocationManager.GPS_PROVIDER, 0, 0, fLocListen);
            fGpsStarted = true;
        }        
    }
    
    public void stop() {
        if (fGpsStarted) {
            fLocMgr.removeUpdates (fLocListen);
            fGpsStarted = false;
        }
    }
    
    public Boolean isEnabled() {
		// True only while the listener is registered and after it has seen a fix or an AVAILABLE
		// status report.
		return fGpsStarted && fGpsEnabled;
	}

	public Double[] getCurrentLocation() {
        Location _l = null;
        List<String> _allMatchingProvider = fLocMgr.getProviders(true);
        // Walk the enabled providers from the end of the list
        for (int i = _allMatchingProvider.size()-1; i >= 0; i--) {
        	// Stop at the first provider with a known location
            _l = fLocMgr.getLastKnownLocation(_allMatchingProvider.get(i));
            if (_l != null)
            	break;
        }
        // With no known location both entries stay null, so callers get an array of nulls, never
        // null itself.
        Double[] _coord = new Double[2];
        if (_l != null) {
            _coord[SysConst.GPS_LATITUDE] = _l.getLatitude();
            _coord[SysConst.GPS_LONGITUDE] = _l.getLongitude();
        }
		return _coord;
	}

	private class GpsListener implements LocationListener {
		public void onLocationChanged(Location loc) {
			if (loc != null)
				fGpsEnabled = true;
		}
		
		public void onProviderDisabled(String provider) {
		}
		
		public void onProviderEnabled(String provider) {
		}
		
		public void onStatusChanged(String provider, int status, Bundle extras) {
			// Any status other than AVAILABLE clears the flag until the next fix or AVAILABLE
			// report.
			fGpsEnabled = (status == LocationProvider.AVAILABLE);
		}
	}
}
