/*
 * Runs the login screen: it fills its fields from the saved user defaults and, on Login, checks
 * that GPS is enabled before starting. It then shows a wait dialog and runs the network login on a
 * worker thread. The worker posts 1 or 0 to myHandler, which runs on the thread that created the
 * page, so the views are touched only there. After success the page either goes straight to the
 * main page or asks about a new route; a new-route request runs the same way through
 * myNewRouteHandler.
 */
package com.velrazo.driver;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

public class AppLoginPage extends BasePage {

	private EditText fLoginName;
	private EditText fLoginPw;
	private EditText fRouteNum;
	private CheckBox fEnableSound;
	private TextView fErrorMessage = null;

	private AppUser fUser = null;
	private ProgressDialog fWaitDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, SysConst.PAGE_LOGIN);
		// The user object belongs to the shared container, so the values saved by login are the
		// ones other pages read.
		fUser = SysApp.getInstance().getContainer().getUser();
		setContentView(R.layout.login);

		fErrorMessage = (TextView) findViewById(R.id.error_message);
		fLoginName = (EditText) findViewById(R.id.editLogin);
		fLoginPw = (EditText) findViewById(R.id.editPassword);
		fRouteNum = (EditText) findViewById(R.id.editRoute);
		Button mLoginButton = (Button) findViewById(R.id.button_login);
		Button mCancelButton = (Button) findViewById(R.id.button_cancel);
		fEnableSound = (CheckBox) findViewById(R.id.enableSound);

		fLoginName.setText(fUser.getLoginName());
		fLoginPw.setText(fUser.getLoginPw());
		fEnableSound.setChecked(fUser.isSoundEnabled());
		// The route number is shown as text and is sent back as text in buildLoginParams.
		fRouteNum.setText(fUser.getRouteNum().toString());

		mLoginButton.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				doClickLogin();
			}
		});
		mCancelButton.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				doClickExit();
			}
		});
	}

	public void doClickLogin() {
		// Without GPS the login is not attempted, because buildLoginParams needs the current
		// coordinates.
		if (!SysApp.getInstance().getGps().isEnabled()) {
			fErrorMessage.setText("GPS Not Ready!");
		}
		else {
			// display the progress dialog
			fWaitDialog = ProgressDialog.show(
					AppLoginPage.this, "", "Communicating with server\n\nPlease wait...", true);
	
			Thread _t = new Thread() {
				@Override
				public void run() {
					// mbsLogin blocks on the network, which is why it runs off the UI thread; its
					// boolean result becomes the message code.
					int _results = mbsLogin();
					myHandler.sendMessage(Message.obtain(myHandler, _results));
				}
			}; // thread
			_t.start();	
		}
	} // doClickLogin

	public void doClickExit() {
		ExitDialog();
	}
	
	public int mbsLogin() {
		return (fUser.login(buildLoginParams())) ? 1 : 0;
	} // mbsLogin	

	private Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			// The dialog is dismissed before either branch, so it closes whether login succeeded
			// or failed.
			fWaitDialog.dismiss();
			switch (msg.what) {
				case 1: // success
					if (SysApp.getInstance().getContainer().getIsNewRoute()) {
						onContinueRoute(); // continue route, so startup without asking
					}
					else {
						// ask user whether to start a new route or not
						askStartNewRoute();	
					}
					break;
				case 0: // error
					// The text comes from AppContainer, which sets it only when the reply carried
					// an error.
					fErrorMessage.setText(SysApp.getInstance().getContainer().getErrorMsg());
					break;
				default:
					break;
			}
		}
	}; // Handler

	private ContentValues buildLoginParams() {
		Double[] _loc = SysApp.getInstance().getGps().getCurrentLocation();
		
		ContentValues _params = new ContentValues();
		// This page always sends contact_id as 0; setLogin stores that value on the user before
		// the request goes out.
		_params.put("contact_id", 0);
		_params.put("login_name", fLoginName.getText().toString());
		_params.put("login_pw", fLoginPw.getText().toString());
		_params.put("route_num", fRouteNum.getText().toString());
		// Coordinates are read at call time, so each request carries the position at the moment it
		// is built.
		_params.put("latitude", _loc[SysConst.GPS_LATITUDE]);
		_params.put("longitude", _loc[SysConst.GPS_LONGITUDE]);
		_params.put("enable_sound", fEnableSound.isChecked());
		return _params;
	} // buildLoginParams

	public void onContinueRoute() {
		doLoadService();
		showMainPage();
	} // onContinueRoute
	
	public void onStartNewRoute() {
		// ask for the new route in a background thread, the answer comes back to myNewRouteHandler
		final ContentValues _params = buildLoginParams();
		Thread _t = new Thread() {
			@Override
			public void run() {
				int _results = (fUser.getNewRoute(_params)) ? 1 : 0;
				myNewRouteHandler.sendMessage(Message.obtain(myNewRouteHandler, _results));
			}
		};
		_t.start();
	} // onStartNewRoute

	private Handler myNewRouteHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				fErrorMessage.setText("Error retrieving route");
			}
			else {
				doLoadService();
				showMainPage();			
			}
		}
	}; // myNewRouteHandler

} // AppLoginPage
