/*
 * Stand-in for the transit server, not the app's own code (shared/transit-protocol.md).
 * It answers the six calls that the app posts to <base>/system/droid/<name>, each computed
 * from the request and its data: drivers, routes with their stops, and delay reasons, read
 * from stubs/transit.json or another file handed to start(). Sessions are kept in memory;
 * what it accepted (hits, positions, delays, logouts) can be read with accepted(name) by a
 * caller in the same JVM.
 */
package transit;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TransitServer {
	private static HttpServer fServer;
	private static JSONObject fData;
	private static int fNextLoginId = 1;
	private static final List<Session> fSessions = new ArrayList<Session>();
	private static final Map<String, List<JSONObject>> fAccepted = new HashMap<String, List<JSONObject>>();

	private static class Session {
		int fRouteLoginId;
		String fContactId;
		JSONObject fRoute;
		Set<String> fArrived = new HashSet<String>();
		boolean fEnded = false;

		boolean isOpen() {
			return !fEnded && fArrived.size() < fRoute.optJSONArray("stops").length();
		}
	}

	/**
	 * Listen on the host and port of pBase (http://host:port); when already listening, only
	 * take the new data. Either way the sessions and what was accepted start empty.
	 */
	public static synchronized void start(String pBase, File pData) throws IOException, JSONException {
		fData = new JSONObject(new String(Files.readAllBytes(pData.toPath()), StandardCharsets.UTF_8));
		fSessions.clear();
		fAccepted.clear();
		if (fServer == null) {
			URI _uri = URI.create(pBase);
			fServer = HttpServer.create(new InetSocketAddress(_uri.getHost(), _uri.getPort()), 0);
			fServer.createContext("/system/droid/", TransitServer::handle);
			fServer.start();
		}
	}

	/** Stop listening, as a server that can't be reached */
	public static synchronized void stop() {
		fServer.stop(0);
		fServer = null;
	}

	/** The requests of one call (hit, gps, delay, logout, ...) that were accepted, oldest first */
	public static synchronized List<JSONObject> accepted(String pName) {
		return new ArrayList<JSONObject>(fAccepted.getOrDefault(pName, new ArrayList<JSONObject>()));
	}

	private static void handle(HttpExchange pExchange) throws IOException {
		String _name = pExchange.getRequestURI().getPath().substring("/system/droid/".length());
		String _body = new String(pExchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		String _answer;
		try {
			_answer = answer(_name, new JSONObject(_body)).toString();
		} catch (JSONException e) {
			// a request that isn't JSON, or lacks what the call needs
			_answer = "{\"system_error\": {\"is_accepted\": 0, \"error_num\": 9, "
				+ "\"error_msg\": \"Bad request\", \"is_new_route\": 0}}";
		}
		byte[] _out = _answer.getBytes(StandardCharsets.UTF_8);
		pExchange.getResponseHeaders().set("Content-Type", "application/json");
		pExchange.sendResponseHeaders(200, _out.length);
		try (OutputStream _stream = pExchange.getResponseBody()) {
			_stream.write(_out);
		}
	}

	private static synchronized JSONObject answer(String pName, JSONObject pRequest) throws JSONException {
		if (pName.equals("login") || pName.equals("newroute"))
			return login(pRequest, pName.equals("newroute"));
		if (pName.equals("hit"))
			return hit(pRequest);
		if (!pName.equals("gps") && !pName.equals("delay") && !pName.equals("logout"))
			return error(8, "Unknown call: " + pName);

		Session _session = null;
		for (Session _s : fSessions) {
			if (_s.isOpen() && String.valueOf(_s.fRouteLoginId).equals(pRequest.optString("route_login_id"))
					&& _s.fContactId.equals(pRequest.optString("contact_id")))
				_session = _s;
		}
		if (_session == null)
			return error(3, "No open session " + pRequest.optString("route_login_id"));
		if (pName.equals("delay")
				&& find(fData.getJSONArray("delays"), "route_delay_id", pRequest.optString("route_delay_id")) == null)
			return error(5, "Unknown delay reason " + pRequest.optString("route_delay_id"));
		if (pName.equals("logout"))
			_session.fEnded = true;
		return accept(pName, pRequest, success(0));
	}

	private static JSONObject login(JSONObject pRequest, boolean pNewRoute) throws JSONException {
		JSONObject _driver = find(fData.getJSONArray("drivers"), "login_name", pRequest.optString("login_name"));
		if (_driver == null || !_driver.getString("login_pw").equals(pRequest.optString("login_pw")))
			return error(1, "Invalid login name or password");
		JSONObject _route = find(fData.getJSONArray("routes"), "route_num", pRequest.optString("route_num"));
		if (_route == null)
			return error(2, "Route " + pRequest.optString("route_num") + " does not exist");

		// pick up the route's unfinished session, unless a new route is asked for
		Session _session = null;
		for (Session _s : fSessions) {
			if (_s.isOpen() && _s.fRoute == _route) {
				if (pNewRoute)
					_s.fEnded = true;
				else
					_session = _s;
			}
		}
		boolean _isNew = (_session == null);
		if (_isNew) {
			_session = new Session();
			_session.fRouteLoginId = fNextLoginId++;
			_session.fRoute = _route;
			fSessions.add(_session);
		}
		_session.fContactId = _driver.optString("contact_id");

		JSONObject _result = new JSONObject()
			.put("contact_id", _driver.getInt("contact_id"))
			.put("contact_name", _driver.getString("contact_name"))
			.put("route_num", _route.getInt("route_num"))
			.put("route_name", _route.getString("route_name"))
			.put("route_login_id", _session.fRouteLoginId);
		JSONArray _points = new JSONArray();
		JSONArray _stops = _route.getJSONArray("stops");
		for (int i = 0; i < _stops.length(); i++) {
			if (!_session.fArrived.contains(_stops.getJSONObject(i).optString("route_course_id")))
				_points.put(_stops.getJSONObject(i));
		}
		return success(_isNew ? 1 : 0)
			.put("login_result", _result)
			.put("route_points", _points)
			.put("delay_amounts", fData.getJSONArray("delays"));
	}

	private static JSONObject hit(JSONObject pRequest) throws JSONException {
		Session _session = null;
		for (Session _s : fSessions) {
			if (_s.isOpen() && _s.fContactId.equals(pRequest.optString("contact_id")))
				_session = _s;
		}
		if (_session == null)
			return error(3, "No open session for contact " + pRequest.optString("contact_id"));
		String _courseId = pRequest.optString("route_course_id");
		if (find(_session.fRoute.getJSONArray("stops"), "route_course_id", _courseId) == null)
			return error(4, "No stop " + _courseId + " on route " + _session.fRoute.getInt("route_num"));
		_session.fArrived.add(_courseId);
		return accept("hit", pRequest, success(0));
	}

	private static JSONObject find(JSONArray pList, String pKey, String pValue) throws JSONException {
		for (int i = 0; i < pList.length(); i++) {
			if (pList.getJSONObject(i).optString(pKey).equals(pValue))
				return pList.getJSONObject(i);
		}
		return null;
	}

	private static JSONObject accept(String pName, JSONObject pRequest, JSONObject pAnswer) {
		fAccepted.computeIfAbsent(pName, k -> new ArrayList<JSONObject>()).add(pRequest);
		return pAnswer;
	}

	private static JSONObject success(int pIsNewRoute) throws JSONException {
		return status(1, 0, "", pIsNewRoute);
	}

	private static JSONObject error(int pNum, String pMsg) throws JSONException {
		return status(0, pNum, pMsg, 0);
	}

	private static JSONObject status(int pAccepted, int pNum, String pMsg, int pIsNewRoute) throws JSONException {
		return new JSONObject().put("system_error", new JSONObject()
			.put("is_accepted", pAccepted)
			.put("error_num", pNum)
			.put("error_msg", pMsg)
			.put("is_new_route", pIsNewRoute));
	}
}
