/*
 * Starts the app under Robolectric as a phone would and gives the tests their means to drive it.
 * startApp loads the transit server's data and registers the ding with the shadow media player. It
 * then hands the binder of a set-up SysServiceHit to any bindService for that component, sets up
 * AppStartPage and returns the AppLoginPage that page starts. moveTo feeds a GPS fix through the
 * shadow LocationManager, and nextPage waits for the next started page and builds it. waitFor
 * keeps running the main looper until a condition holds, so answers from background threads get
 * handled.
 */
package com.velrazo.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;

import java.io.File;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import transit.TransitServer;

/**
 * The host's part in starting the app, which Android does on a phone; here Robolectric is
 * Android, and stubs/ holds the transit server. Run with: mvn -q test -Dtest=AppLauncher
 * It starts the app at AppStartPage, as a driver does, and prints the page that it opens.
 * The tests start the app the same way.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {
	/**
	 * A relative path, so it is resolved against the working directory of the test run.
	 */
	public static final File TRANSIT_DATA = new File("stubs/transit.json");

	@Test
	public void launch() throws Exception {
		AppLoginPage _page = startApp();
		// The fix comes after startApp, so that the GPS listener the app registers while starting
		// receives it.
		moveTo(37.7700, -122.4200);
		System.out.println("GPS ready: " + SysApp.getInstance().getGps().isEnabled());
		print(_page.getWindow().getDecorView());
	}

	/** Start the stand-in server, do Android's part and start AppStartPage; returns the page it opens */
	public static AppLoginPage startApp() throws Exception {
		// start also empties the server's sessions and accepted requests, so each startApp begins
		// from the data file alone.
		TransitServer.start(SysConst.SERVER, TRANSIT_DATA);
		Application _app = RuntimeEnvironment.getApplication();
		// the phone's media player knows the ding
		ShadowMediaPlayer.addMediaInfo(
			DataSource.toDataSource("android.resource://" + _app.getPackageName() + "/" + R.raw.ding),
			new ShadowMediaPlayer.MediaInfo(300, 0));
		// Android creates the service that SysApp binds
		SysServiceHit _service = Robolectric.setupService(SysServiceHit.class);
		// Without this Robolectric has no binder to give for SysServiceHit, and the connection
		// SysApp asks for would not reach the service set up above.
		shadowOf(_app).setComponentNameAndServiceForBindService(
			new ComponentName(_app, SysServiceHit.class), _service.onBind(null));
		Robolectric.buildActivity(AppStartPage.class).setup();
		// setup runs the start page through create, start and resume; the AppLoginPage it then
		// starts is picked up and built here.
		return nextPage(AppLoginPage.class);
	}

	/** A GPS fix at this place */
	public static void moveTo(double pLatitude, double pLongitude) {
		Location _fix = new Location(LocationManager.GPS_PROVIDER);
		_fix.setLatitude(pLatitude);
		_fix.setLongitude(pLongitude);
		_fix.setAccuracy(5);
		_fix.setTime(System.currentTimeMillis());
		_fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf((LocationManager) RuntimeEnvironment.getApplication()
			.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(_fix);
		// Runs what the fix posted to the main looper, so the app has seen it when moveTo returns.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Wait for the app to start a page, and build it */
	public static <T extends Activity> T nextPage(Class<T> pPage) throws InterruptedException {
		// peek leaves the intent queued and the get below takes it off, so a following nextPage
		// waits for a later start.
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		Intent _intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// Fails the test if the app opened any page other than the one expected.
		assertEquals(pPage.getName(), _intent.getComponent().getClassName());
		return Robolectric.buildActivity(pPage, _intent).setup().get();
	}

	/** Run the main looper until pDone holds, while background posts reach the server */
	public static void waitFor(BooleanSupplier pDone) throws InterruptedException {
		// The limit is ten seconds of wall time, because background HTTP calls run in real time
		// and not on Robolectric's clock.
		long _end = System.currentTimeMillis() + 10000;
		while (true) {
			// idle runs only the tasks due now and does not move the clock, so the app's timers do
			// not fire here.
			shadowOf(Looper.getMainLooper()).idle();
			if (pDone.getAsBoolean())
				return;
			if (System.currentTimeMillis() > _end)
				fail("timed out");
			// The sleep gives background threads time to post their results.
			Thread.sleep(10);
		}
	}

	private static void print(View pView) {
		// Walks the tree depth first; only leaf TextViews with an id are printed, which includes
		// buttons and edit fields.
		if (pView instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) pView).getChildCount(); i++)
				print(((ViewGroup) pView).getChildAt(i));
		} else if (pView instanceof TextView && pView.getId() != View.NO_ID) {
			TextView _view = (TextView) pView;
			// A password field prints one '*' per character, so a six-character entry prints as
			// six stars.
			String _text = _view.getTransformationMethod() instanceof PasswordTransformationMethod
				? _view.getText().toString().replaceAll(".", "*") : _view.getText().toString();
			// CompoundButton is tested first because it is itself a Button, so a checkbox prints
			// as "[x] label" and not as "[label]".
			if (pView instanceof CompoundButton)
				_text = (((CompoundButton) pView).isChecked() ? "[x] " : "[ ] ") + _text;
			else if (pView instanceof Button)
				_text = "[" + _text + "]";
			// Each line is the id's entry name and then the text, such as "editRoute: 100".
			System.out.println(pView.getResources().getResourceEntryName(pView.getId()) + ": " + _text);
		}
	}
}
