/*
 * Runs a bound Android service that follows a driver along a list of route stops, posts each
 * arrival and a periodic GPS position to a server, and shows progress in one status-bar
 * notification. A page binds, calls connect on MyServiceBinder to become the owner, fills the
 * stops with doLoadService and then calls start, which schedules myTimer every fDelayTime on
 * fHandler. Each tick picks the closest stop not yet reached and either posts a hit on a
 * background thread or tells the owner which stop is next. The post thread reports back through
 * mySuccessHandler or myErrorHandler, which run on the thread that created the service and forward
 * the result to the owner page. Route completion or stop clears fStarted, so the timer stops
 * rescheduling itself.
 */
package com.velrazo.driver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

public class SysServiceHit extends Service {

	// Private Fields
	private Context fContext;
	/**
	 * Arrival sound player, rebuilt on every connect and only created when the user has sound
	 * enabled, so it can be null.
	 */
	private MediaPlayer fMp;
	/**
	 * Set only by connect; the sound check and both upload threads read it, so a page must connect
	 * before the route starts.
	 */
	private AppUser fUser;
	private NotificationManager fNotificationMgr;
	private Notification fNotificationMsg;
	private CharSequence fNotificationTitle;
	private PendingIntent fPending;
	/**
	 * Gates timer rescheduling and the forwarding of hit and next-stop events to the owner page.
	 */
	private Boolean fStarted = false;
	private Handler fHandler = new Handler();
	/**
	 * Elapsed time of the last GPS upload; starting at construction time means the first upload
	 * waits a full interval instead of firing on the first tick.
	 */
	private long fUploadGpsTime = SysTools.getTime(); // initialize time
	private final MyServiceBinder fBinder = new MyServiceBinder();
	private final long fDelayTime = SysConst.TWO_SECONDS;
	
	// Protected Fields
	protected AppLocationList fLocations;
	protected boolean fIsDebugging = false;

	@Override
	public void onCreate() {
		super.onCreate();
		setupNotification();
		// Starts empty; doLoadService fills it from the container's list.
		fLocations = new AppLocationList();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stopping first removes any pending tick so myTimer cannot run after destruction;
		// cancelNotification then removes whatever notification stop just showed.
		fBinder.stop();
		fBinder.disconnect();
		cancelNotification();
		if (fMp != null) {
			fMp.release();
		}
	}

	private void cancelNotification() {
		String _ns = Context.NOTIFICATION_SERVICE;
		NotificationManager _notificationMgr = (NotificationManager) getSystemService(_ns);
		_notificationMgr.cancel(SysConst.MBS_NOTIFICATION_ID);
	}

	@SuppressWarnings("deprecation")
	private void setupNotification() {
		String _ns = Context.NOTIFICATION_SERVICE;
		fNotificationMgr = (NotificationManager) getSystemService(_ns);

		int _icon = R.drawable.mbs;
		CharSequence _txt = "routes.example";
		long _when = System.currentTimeMillis();

		fNotificationMsg = new Notification(_icon, _txt, _when);
		fContext = getApplicationContext();
		fNotificationTitle = "routes.example";

		Intent _intent = new Intent(this, AppStartPage.class);
		fPending = PendingIntent.getActivity(this, 0, _intent, 0);

		// Sound is off here, so the && in showNotification never reads fUser, which is still null
		// until a page connects.
		showNotification("Open Application", false);
	}

	private void showNotification(CharSequence pMsg, boolean pSound) {
		// The same Notification object is updated and re-posted under one ID, so each message
		// replaces the previous one rather than adding another.
		fNotificationMsg.setLatestEventInfo(fContext, fNotificationTitle, pMsg, fPending);
		fNotificationMgr.notify(SysConst.MBS_NOTIFICATION_ID, fNotificationMsg);
		if (pSound && fUser.isSoundEnabled()) {
			// Rewinding first makes the sound play from the start on every hit, even if the last
			// one is still playing.
			fMp.seekTo(0);
			fMp.start();
		}
	}

	@Override
	public IBinder onBind(Intent intent) 
	{
		return fBinder;
	}

	/**
	 * After "Start Route" or on fDelay timer
	 */
	protected Runnable myTimer = new Runnable() {
		public void run() {
			try {
				if (SysApp.getInstance().getGps().isEnabled()) {
					doCurrentLocation();
				}
			} catch (Exception e) {
				SysTools.showMessage(e.getMessage());
			}
			// Rescheduling after the work measures the interval from the end of each tick, and the
			// catch above makes sure an exception never ends the chain.
			if (fStarted) {
				fHandler.postDelayed(myTimer, fDelayTime);
			}
		}
	};

	/**
	 * Receive error from background thread
	 */
	protected Handler myErrorHandler = new Handler() {
		public void handleMessage(Message msg) {
			// msg.what carries the stop index; clearing posted makes the next tick's first loop
			// choose this arrived but unposted stop and force a re-post.
			fLocations.item(msg.what).setPosted(false);
			showNotification("Retrying routes.example connection", false);
		}
	};

	/**
	 * Receive success message from background thread
	 */ 	
	protected Handler mySuccessHandler = new Handler() {
		public void handleMessage(Message msg) {
			// The hit count is what doCurrentLocation compares with the stop count to decide the
			// route is finished.
			fLocations.incrementHitCount();
			fBinder.doHitLocation(msg.what);
			showNotification(fLocations.item(msg.what).getRoutePointName(), true);
		}
	}; // mySuccessHandler

	protected void doCurrentLocation() {

		int _hitIndex = -1; // Hit Index
		int _nextIndex = -1; // Next index (first point not yet arrived)
		long _hitclosest = 0; // Hit distance
		long _nextclosest = 0; // Next distance
		boolean _force = false; // Force upload
		long _time = SysTools.getTime();

		Double[] _loc = SysApp.getInstance().getGps().getCurrentLocation();

		// Report location every minute regardless
		if (SysTools.TimeElapsed(_time, fUploadGpsTime, SysConst.ONE_MINUTE)) { 
			try {
				sendGpsData(_loc);
			}
			finally {
				fUploadGpsTime = _time;
			}

		}

		// Post failures takes priority
		for (int i=0;i<fLocations.count();i++) {
			if (fLocations.item(i).getArrived() && !fLocations.item(i).getPosted()) {
				_hitIndex = i;
				_force = true;
				break;
			}
		}

		// Find the next and hit point by finding the smallest distance
		for (int i=0;i<fLocations.count();i++) {
			// Find smallest distance that is either next or hit point	
			if (!fLocations.item(i).getArrived()) {
				Long _distance = fLocations.calcDistance(i, _loc);
				// If location has not been post then that takes priority
				if (! _force) {
					// Example: stop 0 arrived and posted, stops 1 and 2 not arrived at 500 and 300
					// ft; the hit becomes stop 2 at 300 and the next becomes stop 1 at 500, the
					// first unarrived stop in list order.
					if (_hitIndex == -1 || _distance < _hitclosest) {
						_hitIndex = i;
						_hitclosest = _distance;
					}
				}
				// Hit distance is changed because another one failed on post
				if (_force && (i == _hitIndex)) {
					_hitclosest = _distance;
				}
				// Next point
				if (_nextIndex == -1) {
					_nextIndex = i;
					_nextclosest = _distance;
				}
			}
		} // for

		// A failed post of the last stop is retried before the route completes
		if (_nextIndex == -1 && _force) {
			// When every stop has arrived but one post failed, the failed stop doubles as the next
			// point so the else branch below re-posts it.
			_nextIndex = _hitIndex;
		}
		if (_nextIndex == -1) {
			// Completed once every stop's post has succeeded, not while the last one is under way
			if (fLocations.getHitCount() >= fLocations.count()) {
				// Clearing fStarted before doLogout makes stop skip its cancellation notification
				// and stops hit and next events from reaching the owner.
				fStarted = false;
				fBinder.doLogout();
				showNotification("Route Completed", true);
			}
		}
		else {
			// Update distance on the hit point and the next point
			fLocations.item(_hitIndex).setDistance(_hitclosest);
			fLocations.item(_nextIndex).setDistance(_nextclosest);
			// Post the hit when debugging, close enough or forced by a failed post
			if (fIsDebugging || _hitclosest < SysConst.MIN_DISTANCE || _force) {
				sendHitData(_hitIndex);
			}
			else {
				// Not close enough yet, so the owner is only told which stop comes next.
				fBinder.doNextLocation(_nextIndex);
			}
		}
	} // doCurrentLocation()

	/**
	 * Post the arrival at a route point in a background thread
	 * @param pIndex index of the location in fLocations
	 */
	protected void sendHitData(final int pIndex) {
		Thread _t = new Thread() {
			public void run() {
				// get item from list - only item we want
				AppLocation _loc = fLocations.item(pIndex);
				if (! _loc.getArrived()) {
					_loc.setArrived(true);
					_loc.setTimeStamp(SysTools.getNow());
				}
				
				// Mark as posted
				if (! _loc.getPosted()) { _loc.setPosted(true); }
				
				ContentValues _params = new ContentValues();
				_params.put("contact_id", fUser.getContactId());
				_params.put("route_course_id", _loc.getRouteCourseId());
				_params.put("arrived_on", _loc.getTimeStamp());

				String _msg = SysJson.buildHitJson(_params).toString();
				String _res = SysInternet.postUrl(SysConst.URL_HIT, _msg);

				ContentValues _errors = SysJson.getErrorValues(_res);
				// The stop index travels as the message's what, so the handler can find the stop
				// again on the service's thread.
				if (SysTools.hasError(_errors)) {
					myErrorHandler.sendMessage(Message.obtain(myErrorHandler, pIndex));
				}
				else {
					mySuccessHandler.sendMessage(Message.obtain(mySuccessHandler, pIndex));
				}
			}
		};
		_t.start();
	}

	
	/**
	 * Post the driver's GPS location in a background thread
	 * @param pLoc latitude and longitude
	 */
	protected void sendGpsData(final Double[] pLoc) {
		// Fire-and-forget: the server reply is ignored, and doCurrentLocation records the upload
		// time whether or not this thread succeeds.
		Thread _t = new Thread() {
			public void run() {
				ContentValues _params = new ContentValues();
				_params.put("contact_id", fUser.getContactId());
				_params.put("route_login_id", fUser.getRouteLoginId());
				_params.put("latitude", pLoc[SysConst.GPS_LATITUDE]);
				_params.put("longitude", pLoc[SysConst.GPS_LONGITUDE]);
				_params.put("arrived_on", SysTools.getNow());

				String _msg = SysJson.buildGpsJson(_params).toString();
				SysInternet.postUrl(SysConst.URL_GPS, _msg);
			}
		};
		_t.start();
	}

	// MyServiceBinder
	public class MyServiceBinder extends Binder implements ISysServiceHit 
	{
		
		/**
		 * Page receiving callbacks; null after disconnect, so every forward checks it first.
		 */
		private BasePage fOwner;

		/**
		 * Each page connects in turn and takes over callbacks; the user and the sound player are
		 * refreshed to match the current setting.
		 */
		public void connect(BasePage pOwner) {
			fOwner = pOwner;
			fUser = SysApp.getInstance().getContainer().getUser();
			// each page connects, release the player of the page before
			if (fMp != null) {
				fMp.release();
				fMp = null;
			}
			if (fUser.isSoundEnabled()) {
				fMp = MediaPlayer.create(SysServiceHit.this, R.raw.ding);
				fMp.setVolume(1f, 1f);
			}
		}
		
		public void disconnect() {
			fOwner = null;
		}

		public void start() {
			// The guard stops a second start from posting another myTimer, which would run two
			// tick chains at once.
			if (! fStarted) {
				fStarted = true;
				fHandler.postDelayed(myTimer, fDelayTime);
			}
		}

		public Boolean isStarted() {
			return fStarted;
		}

		public void stop() {
			if (fStarted) {
				fStarted = false;
				fHandler.removeCallbacks(myTimer);
				showNotification("Route cancelled by user", false);
			}
		}

		public AppLocation getLocation(Integer pIndex) {
			return fLocations.item(pIndex);
		}

		public AppLocationList getLocationList() {
			return fLocations;
		}

		public void doLoadService() {
			AppLocationList _list = SysApp.getInstance().getContainer().getLocationList();
			// Replaces the service's stops with the container's stops, in the same order, so
			// indexes match what pages use.
			fLocations.clear();
			for (int i=0; i<_list.count(); i++) {
				fLocations.add(_list.item(i));
			}
		}

		public void doHitLocation(Integer pIndex) {
			// Events arriving when no route runs or no page is connected are dropped.
			if (fStarted && (fOwner != null)) {
				fOwner.doHitLocation(pIndex);
			}
		}
		
		public void doNextLocation(Integer pIndex) {
			if (fStarted && (fOwner != null)) {
				fOwner.doNextLocation(pIndex);
			}
		}
		
		public void doLogout() {
			// Stops the timer before the owner page logs out.
			stop();
			if (fOwner != null) {
				fOwner.doLogout();
			}
		}
		
	}

}
