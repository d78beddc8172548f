/*
 * Base activity for driver pages that share one location service through SysApp. onCreate stores
 * the page id here and in SysApp. onStart fetches the bound service, connects this page to it and
 * then fires the onServiceConnect hook. The do methods forward to public on hooks, passing the
 * service, so subclasses override only the hooks. Two managed dialogs confirm exit or logout, and
 * choose between restarting or continuing a route session.
 */
package com.velrazo.driver;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.widget.TextView;

public class BasePage extends SysAlphaPage {
	/**
	 * Never assigned in this class, so a subclass must set it before doSetDistanceText runs,
	 * because that method writes to it directly.
	 */
	protected TextView fViewOutput;
	/**
	 * Taken from SysApp on every onStart. SysApp returns null until its service binding completes,
	 * so pages must start only after that.
	 */
	private ISysServiceHit fAppService = null;

	protected static final int DIALOG_CLOSE = 1;
	protected static final int DIALOG_NEW_ROUTE = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState, int pPageId) {
		super.onCreate(savedInstanceState, pPageId);
		SysApp.getInstance().setPageId(pPageId);
	}

	@Override
	public void onStart() {
		super.onStart();
		fAppService = SysApp.getInstance().getService();
		fAppService.connect(this);
		doServiceConnect();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	public void askStartNewRoute() {
		NewRouteDialog();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean _result;
		// Consuming the back key keeps it from finishing the page, so pages are left through the
		// dialogs or the page switch methods.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			_result = true;
		} else {
			_result = super.onKeyDown(keyCode, event);
		}
		return _result;
	}

	protected void ExitDialog() {
		// With managed dialogs, onCreateDialog runs only the first time an id is shown and the
		// result is reused, so the prompt is fixed by the page id at that moment.
		showDialog(DIALOG_CLOSE);
	}

	protected void NewRouteDialog() {
		showDialog(DIALOG_NEW_ROUTE);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		String _prompt;
		if (getPageId() == SysConst.PAGE_LOGIN) {
			_prompt = "Are you sure you want to exit?";
		} else {
			_prompt = "Are you sure you want to logout before completing all bus stops on this route?\n\nThis will send notifications that this route has been terminated.";
			builder.setIcon(R.drawable.mbs).setTitle("We have a question");
		}
		switch (id) {
		case DIALOG_CLOSE:
			builder.setMessage(_prompt).setCancelable(false).setPositiveButton(
					"Yes", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							// Yes closes the app from the login page and logs out from the main
							// page. On any other page it does nothing.
							if (getPageId() == SysConst.PAGE_LOGIN) {
								SysApp.getInstance().closeMyApp();
								finish();
							} else if (getPageId() == SysConst.PAGE_MAIN) {
								// logout in a background thread, the answer comes back to myLogoutHandler
								Thread _t = new Thread() {
									@Override
									public void run() {
										int _results = SysApp.getInstance().getContainer().getUser()
												.logout() ? 0 : 1;
										// Message.obtain with an int sets it as msg.what and
										// targets the handler, which then handles the reply on its
										// own thread.
										myLogoutHandler.sendMessage(Message.obtain(myLogoutHandler, _results));
									}
								};
								_t.start();
							}
						}
					}).setNegativeButton("No",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					});
			break;
		case DIALOG_NEW_ROUTE:
			builder
					.setMessage(
							"A previous session using this route was not completed. "
									+ "You may continue this session and start where the "
									+ "session had previously ended.\n\n"
									+ "Would you like to start a new session from the beginning?")
					.setCancelable(false).setIcon(R.drawable.mbs).setTitle(
							"We have a question").setPositiveButton("Yes",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									doStartNewRoute();
								}
							}).setNegativeButton("No",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									doContinueRoute();
								}
							});
			break;
		}
		return builder.create();
	}

	/**
	 * Created with no looper argument, the handler binds to the thread that builds this page, so
	 * handleMessage may touch the UI.
	 */
	private Handler myLogoutHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				SysTools.showMessage("Error on logout");
			} else {
				fAppService.stop();
				showLoginPage();
			}
		}
	}; // myLogoutHandler

	protected void doServiceConnect() {
		onServiceConnect(fAppService);
	}

	protected void doHitLocation(Integer pIndex) {
		onHitLocation(fAppService, pIndex);
	}

	protected void doNextLocation(Integer pIndex) {
		onNextLocation(fAppService, pIndex);
	}

	protected void doSetDistanceText(String pValue) {
		fViewOutput.setText(pValue);
	}

	protected void doLogout() {
		onLogout();
	}

	protected void doStartNewRoute() {
		onStartNewRoute();
	}

	protected void doContinueRoute() {
		onContinueRoute();
	}

	// Hooks for subclasses; empty by default.
	public void onServiceConnect(ISysServiceHit pAppService) {
	}

	public void onHitLocation(ISysServiceHit pAppService, Integer pIndex) {
	}

	public void onNextLocation(ISysServiceHit pAppService, Integer pIndex) {
	}

	/**
	 * The default only switches pages. It neither stops the service nor calls the user's logout.
	 */
	public void onLogout() {
		showLoginPage();
	}

	public void onStartNewRoute() {
	}

	public void onContinueRoute() {
	}

	public void doLoadService() {
		// Does nothing before onStart has fetched a service. Loading runs before start.
		if (fAppService != null) {
			fAppService.doLoadService();
			fAppService.start();
		}
	}
}
