/*
 * Runs the app's jobs end to end: setUp starts the app afresh at the login page for every test,
 * and each test drives it with clicks, GPS fixes from moveTo and time on the main looper. tick
 * moves Robolectric's clock so the service's timed work runs, while waitFor lets real HTTP posts
 * reach the transit server and their answers come back. Tests check page texts, dialogs, toasts,
 * the service's notification, saved preferences and what the server recorded through
 * TransitServer.accepted. The helpers login, answer and reachWhileServerIsAway wrap steps that
 * several tests share.
 */
package com.velrazo.driver;

import static com.velrazo.driver.AppLauncher.moveTo;
import static com.velrazo.driver.AppLauncher.nextPage;
import static com.velrazo.driver.AppLauncher.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import transit.TransitServer;

/** The jobs of shared/jobs.md, run from AppStartPage against the stand-in transit server */
@RunWith(RobolectricTestRunner.class)
public class JobsTest {
	// stops of route 100 in stubs/transit.json, and a place away from both
	static final double[] MARKET = {37.78490, -122.40700};
	static final double[] FERRY = {37.79550, -122.39370};
	/**
	 * Where login puts the bus; the app shows Market St & 4th as 1.3 mi from here.
	 */
	static final double[] DEPOT = {37.77000, -122.42000};

	/**
	 * The login page built in setUp; fillLogin, login and the exit test all act on this one
	 * instance.
	 */
	private AppLoginPage fLogin;

	@Before
	public void setUp() throws Exception {
		// Restarting the server's data here empties its sessions and accepted requests, so no test
		// sees another test's posts.
		fLogin = AppLauncher.startApp();
	}

	private String text(android.app.Activity pPage, int pId) {
		// Fails with a ClassCastException if the id does not belong to a TextView.
		return ((TextView) pPage.findViewById(pId)).getText().toString();
	}

	/**
	 * The login name is left at its saved default; only the password and route are typed.
	 */
	private void fillLogin(String pPassword, String pRoute) {
		((EditText) fLogin.findViewById(R.id.editPassword)).setText(pPassword);
		((EditText) fLogin.findViewById(R.id.editRoute)).setText(pRoute);
	}

	/** Log in from the login page and wait for the server's answer */
	private void login(String pPassword, String pRoute) throws Exception {
		// Without a fix the click only shows "GPS Not Ready!", as loginRefused checks.
		moveTo(DEPOT[0], DEPOT[1]);
		fillLogin(pPassword, pRoute);
		fLogin.findViewById(R.id.button_login).performClick();
		// The latest dialog is the wait dialog the click opened; once it closes, the server's
		// answer has been handled, whether it led to an error message, a question or the next
		// page.
		Dialog _wait = ShadowDialog.getLatestDialog();
		waitFor(() -> !_wait.isShowing());
	}

	private AppMainPage loginToMainPage() throws Exception {
		// This password and route are the pair the server's data accepts, in contrast to the
		// refused pair in loginRefused.
		login("bus-42", "100");
		return nextPage(AppMainPage.class);
	}

	/** Two seconds of the service's timer */
	private void tick() {
		// idleFor moves Robolectric's clock and runs the timer tasks that fall due; any HTTP post
		// those tasks start still needs waitFor before its answer is handled.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}

	/** Tap a button of the dialog; only the tap and the dialog's dismissal run, an answer from the server comes later */
	private void answer(int pButton) {
		// Idles first so the dialog that the click posted is showing before its button is tapped.
		shadowOf(Looper.getMainLooper()).idle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(pButton).performClick();
		// Exactly two tasks run instead of a full idle, so an answer the server posts back stays
		// queued and the test can check the state before it arrives.
		shadowOf(Looper.getMainLooper()).runOneTask();
		shadowOf(Looper.getMainLooper()).runOneTask();
	}

	private Notification notification() {
		NotificationManager _mgr = (NotificationManager) RuntimeEnvironment.getApplication()
			.getSystemService(Context.NOTIFICATION_SERVICE);
		// Null when the service has posted nothing under this id, and notificationText would then
		// throw.
		return shadowOf(_mgr).getNotification(SysConst.MBS_NOTIFICATION_ID);
	}

	private String notificationText() {
		return notification().extras.getCharSequence(Notification.EXTRA_TEXT).toString();
	}

	@Test
	public void startShowsLoginPageWithSavedDefaults() throws Exception {
		assertEquals("driver", text(fLogin, R.id.editLogin));
		assertEquals("PASSWORD_PLACEHOLDER", text(fLogin, R.id.editPassword));
		assertEquals("100", text(fLogin, R.id.editRoute));
		assertTrue(((CheckBox) fLogin.findViewById(R.id.enableSound)).isChecked());
		// The service is bound and GPS updates are requested as soon as the login page is up,
		// before any login.
		assertTrue(SysApp.getInstance().getService() != null);
		assertFalse(shadowOf((LocationManager) fLogin.getSystemService(Context.LOCATION_SERVICE))
			.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty());

		// the notification reopens the current page
		assertEquals("Open Application", notificationText());
		// The saved intent is the one the notification's PendingIntent wraps; starting
		// AppStartPage with it must lead to AppLoginPage again.
		Intent _open = shadowOf(notification().contentIntent).getSavedIntent();
		Robolectric.buildActivity(AppStartPage.class, _open).setup();
		nextPage(AppLoginPage.class);
	}

	@Test
	public void loginSavesDefaultsAndShowsRoute() throws Exception {
		((CheckBox) fLogin.findViewById(R.id.enableSound)).setChecked(false);
		// Sound is turned off before login, so the saved enable_sound can only be false if login
		// stores the checkbox, whose shown default is on.
		AppMainPage _main = loginToMainPage();
		assertEquals("Dana Whitfield", text(_main, R.id.driver_name));
		// The route name is cut short and ends in "...".
		assertEquals("100 (Harbor Loop via Ma...)", text(_main, R.id.route_num_name));

		SharedPreferences _defaults = fLogin.getSharedPreferences("MbsDefaults", Context.MODE_PRIVATE);
		// Each lookup's fallback differs from the expected value, so a key that login did not
		// write fails the test.
		assertEquals("bus-42", _defaults.getString("login_pw", null));
		assertEquals(100, _defaults.getInt("route_num", 0));
		assertFalse(_defaults.getBoolean("enable_sound", true));
	}

	@Test
	public void loginRefused() throws Exception {
		// no GPS fix yet
		fLogin.findViewById(R.id.button_login).performClick();
		// Clicked before any moveTo, so no fix exists yet.
		assertEquals("GPS Not Ready!", text(fLogin, R.id.error_message));

		login("wrong", "100");
		// The server's error 1 for a wrong password is shown on the page.
		assertEquals("Invalid login name or password", text(fLogin, R.id.error_message));
		// A refused login opens no page.
		assertTrue(shadowOf(fLogin).getNextStartedActivity() == null);
	}

	/** An earlier run of the app opened route 100, reached its first stop and did not log out */
	private void earlierRunReachedFirstStop() {
		fillLogin("bus-42", "100");
		// Calling mbsLogin directly opens a server session without the click and its wait dialog;
		// the test expects it to return 1.
		assertEquals(1, fLogin.mbsLogin());
		ContentValues _hit = new ContentValues();
		// Contact 7 must be the driver's contact, because the server finds the open session by
		// contact id; course 1001 is the route's first stop, Market St & 4th.
		_hit.put("contact_id", 7);
		_hit.put("route_course_id", 1001);
		_hit.put("arrived_on", SysTools.getNow());
		// Posted straight to the server; with one of two stops reached the session stays open, so
		// the next login gets it back instead of a new route.
		SysInternet.postUrl(SysConst.URL_HIT, SysJson.buildHitJson(_hit).toString());
	}

	@Test
	public void unfinishedRouteContinues() throws Exception {
		earlierRunReachedFirstStop();
		login("bus-42", "100");
		AlertDialog _question = ShadowAlertDialog.getLatestAlertDialog();
		// The question appears because the server answered that the route is not new.
		assertTrue(shadowOf(_question).getMessage().toString().startsWith("A previous session"));
		// The negative button keeps the earlier session, so only the stop not yet reached is left.
		answer(DialogInterface.BUTTON_NEGATIVE);
		nextPage(AppMainPage.class);
		AppLocationList _stops = SysApp.getInstance().getService().getLocationList();
		assertEquals(1, _stops.count());
		assertEquals("Ferry Terminal", _stops.item(0).getRoutePointName());
	}

	@Test
	public void unfinishedRouteStartsAnew() throws Exception {
		earlierRunReachedFirstStop();
		login("bus-42", "100");
		// The positive button asks the server for a new route, which ends the old session and
		// sends both stops again.
		answer(DialogInterface.BUTTON_POSITIVE);
		// the login page stays while the server sends the new route
		assertTrue(shadowOf(fLogin).peekNextStartedActivity() == null);
		nextPage(AppMainPage.class);
		assertEquals(2, SysApp.getInstance().getService().getLocationList().count());
		assertTrue(SysApp.getInstance().getService().isStarted());
	}

	@Test
	public void followRoutePostsEachStop() throws Exception {
		List<ShadowMediaPlayer> _players = new ArrayList<ShadowMediaPlayer>();
		// Every media player the app creates is recorded, so the last one shows whether the ding
		// played.
		ShadowMediaPlayer.setCreateListener((MediaPlayer p, ShadowMediaPlayer s) -> _players.add(s));
		AppMainPage _main = loginToMainPage();

		tick();
		assertEquals("Market St & 4th", text(_main, R.id.next_address));
		assertEquals("1.3 mi", text(_main, R.id.distance));
		// At the depot no stop is reached, so nothing has been posted.
		assertTrue(TransitServer.accepted("hit").isEmpty());

		moveTo(MARKET[0], MARKET[1]);
		tick();
		// The hit is posted in the background, and the stops text changes only once its answer is
		// handled.
		waitFor(() -> text(_main, R.id.stops).startsWith("1 of"));
		assertEquals("1001", TransitServer.accepted("hit").get(0).getString("route_course_id"));
		assertEquals("Market St & 4th", notificationText());
		// STARTED on the newest player means the ding sounded, since sound is on by default.
		assertEquals(ShadowMediaPlayer.State.STARTED, _players.get(_players.size() - 1).getState());

		tick();
		assertEquals("Ferry Terminal", text(_main, R.id.next_address));
		// Market St & 4th to Ferry Terminal is 1.0 mi.
		assertEquals("1.0 mi", text(_main, R.id.distance));

		// 0.0003 degrees of latitude is about 110 ft (365204 ft per degree times 0.0003), which
		// still counts as reaching the stop.
		moveTo(FERRY[0] + 0.0003, FERRY[1]);
		tick();
		waitFor(() -> text(_main, R.id.stops).equals("2 of 2 stops complete"));
		// One more tick after the last stop completes the route and sends the app back to the
		// login page.
		tick();
		assertEquals("Route Completed", notificationText());
		nextPage(AppLoginPage.class);
	}

	@Test
	public void reportsPositionEveryMinute() throws Exception {
		loginToMainPage();
		// After 30 s no position has been sent, and by 62 s one has, so the report falls due in
		// between.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		assertTrue(TransitServer.accepted("gps").isEmpty());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(32));
		waitFor(() -> !TransitServer.accepted("gps").isEmpty());
		// The position reported is the depot fix that login made, and it carries the session's
		// route login id.
		assertEquals(DEPOT[0], TransitServer.accepted("gps").get(0).getDouble("latitude"), 1e-9);
		assertEquals((int) SysApp.getInstance().getContainer().getUser().getRouteLoginId(),
			TransitServer.accepted("gps").get(0).getInt("route_login_id"));
	}

	@Test
	public void sendDelay() throws Exception {
		AppMainPage _main = loginToMainPage();
		_main.findViewById(R.id.button_delay).performClick();
		AppSendDelayPage _delay = nextPage(AppSendDelayPage.class);
		// Cancel returns to the main page without posting a delay.
		_delay.findViewById(R.id.button_cancel).performClick();
		_main = nextPage(AppMainPage.class);

		_main.findViewById(R.id.button_delay).performClick();
		_delay = nextPage(AppSendDelayPage.class);
		Spinner _reasons = (Spinner) _delay.findViewById(R.id.delay_spinner);
		// The three reasons come from the server's delay list sent at login.
		assertEquals(3, _reasons.getCount());
		// Index 1 is posted as route_delay_id 2, whose name the toast shows.
		_reasons.setSelection(1);
		_delay.findViewById(R.id.button_send).performClick();
		// the page stays while the server answers
		assertTrue(ShadowToast.getTextOfLatestToast() == null);
		nextPage(AppMainPage.class);
		assertEquals(2, TransitServer.accepted("delay").get(0).getInt("route_delay_id"));
		assertEquals("Sucessfully sent delay for:\n\nRoad works", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void logoutAsksFirst() throws Exception {
		AppMainPage _main = loginToMainPage();
		_main.findViewById(R.id.button_logout).performClick();
		// Answering no leaves the route running and posts nothing.
		answer(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(SysApp.getInstance().getService().isStarted());
		assertTrue(TransitServer.accepted("logout").isEmpty());

		_main.findViewById(R.id.button_logout).performClick();
		answer(DialogInterface.BUTTON_POSITIVE);
		// the route goes on while the server answers
		assertTrue(SysApp.getInstance().getService().isStarted());
		// The service stops only once the server has accepted the logout.
		waitFor(() -> !SysApp.getInstance().getService().isStarted());
		assertEquals(1, TransitServer.accepted("logout").size());
		assertEquals("Route cancelled by user", notificationText());
		nextPage(AppLoginPage.class);
	}

	@Test
	public void exitAsksFirst() throws Exception {
		fLogin.findViewById(R.id.button_cancel).performClick();
		answer(DialogInterface.BUTTON_NEGATIVE);
		assertFalse(fLogin.isFinishing());

		fLogin.findViewById(R.id.button_cancel).performClick();
		answer(DialogInterface.BUTTON_POSITIVE);
		assertTrue(fLogin.isFinishing());
		// Exiting unbinds the service connection and drops the GPS listener.
		assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().size());
		assertTrue(shadowOf((LocationManager) fLogin.getSystemService(Context.LOCATION_SERVICE))
			.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty());
	}

	@Test
	public void refusedDelayAndLogoutAreReported() throws Exception {
		AppMainPage _main = loginToMainPage();
		// the server restarts and loses the session
		TransitServer.start(SysConst.SERVER, AppLauncher.TRANSIT_DATA);

		// Requests still reach the server, which keeps listening, but they find no open session
		// and are refused with error 3.
		_main.findViewById(R.id.button_delay).performClick();
		AppSendDelayPage _delay = nextPage(AppSendDelayPage.class);
		_delay.findViewById(R.id.button_send).performClick();
		waitFor(() -> "Error in sending delay".equals(ShadowToast.getTextOfLatestToast()));
		// A refused delay leaves the delay page open.
		assertTrue(shadowOf(_delay).getNextStartedActivity() == null);

		_main.findViewById(R.id.button_logout).performClick();
		answer(DialogInterface.BUTTON_POSITIVE);
		waitFor(() -> "Error on logout".equals(ShadowToast.getTextOfLatestToast()));
		// A refused logout keeps the route running.
		assertTrue(SysApp.getInstance().getService().isStarted());
	}

	/** The server can't be reached when the bus gets to pStop; it is back, with the driver's session open again, for the next tick */
	private void reachWhileServerIsAway(double[] pStop) throws Exception {
		// With nothing listening on the port, the service's post fails and the notification turns
		// to retrying.
		TransitServer.stop();
		moveTo(pStop[0], pStop[1]);
		tick();
		waitFor(() -> notificationText().equals("Retrying routes.example connection"));
		// Starting again clears the sessions, so mbsLogin below opens one for the driver, which
		// the retried hit needs.
		TransitServer.start(SysConst.SERVER, AppLauncher.TRANSIT_DATA);
		fillLogin("bus-42", "100");
		assertEquals(1, fLogin.mbsLogin());
	}

	@Test
	public void failedHitIsRetried() throws Exception {
		AppMainPage _main = loginToMainPage();
		reachWhileServerIsAway(MARKET);
		// the next tick posts the stop again, wherever the bus is
		moveTo(DEPOT[0], DEPOT[1]);
		tick();
		waitFor(() -> text(_main, R.id.stops).startsWith("1 of"));
		// get(0) is the retried hit, because the restart in reachWhileServerIsAway cleared
		// everything accepted before it.
		assertEquals("1001", TransitServer.accepted("hit").get(0).getString("route_course_id"));

		// the last stop's post too, before the route completes
		reachWhileServerIsAway(FERRY);
		tick();
		waitFor(() -> text(_main, R.id.stops).equals("2 of 2 stops complete"));
		// The second restart cleared the list again, so the only hit recorded is the last stop's,
		// 1002.
		assertEquals("1002", TransitServer.accepted("hit").get(0).getString("route_course_id"));
		tick();
		// The route completes on the tick after the retried post was accepted.
		assertEquals("Route Completed", notificationText());
	}
}
