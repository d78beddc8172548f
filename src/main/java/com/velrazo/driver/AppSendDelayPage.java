/*
 * Runs the delay screen: it fills a spinner with the delay names from the shared container. On
 * Send it looks up the chosen name's id, builds the delay JSON with the user's contact and route
 * login ids, and posts it on a worker thread. The worker reports 1 or 0 to mySendHandler, which
 * shows the result and returns to the main page only on success.
 */
package com.velrazo.driver;

import android.content.ContentValues;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.List;

public class AppSendDelayPage extends BasePage {
	
	AppContainer fContainer;
	AppDelayList fDelayList;
	
	Spinner fDelaySpinner;
	List<String> fDelayItems;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.delay);
		
		fContainer = SysApp.getInstance().getContainer();
		fDelayList = fContainer.getDelayList();
		
		fDelaySpinner = (Spinner) findViewById(R.id.delay_spinner);
		fDelayItems = new ArrayList<String>();
		
		// Spinner items follow list order, so spinner position i matches delay list item i.
		for (int i=0; i < fDelayList.count(); i++)
			fDelayItems.add(
				fDelayList.item(i).getDelay().getAsString("route_delay_name")
			);
			
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, 
				android.R.layout.simple_spinner_item, fDelayItems);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		fDelaySpinner.setAdapter(adapter);
		
		Button mSendButton = (Button) findViewById(R.id.button_send);
		Button mCancelButton = (Button) findViewById(R.id.button_cancel);

		mSendButton.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				doClickSend();
			}
		});		
		mCancelButton.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				doClickCancel();
			}
		});	

	} // onCreate
	
	public void doClickSend() {
		final String _route_delay_name = (String) fDelaySpinner.getSelectedItem();
		// The id is found by matching names, so when two delays share a name the first one's id is
		// sent.
		int _route_delay_id = indexOf(_route_delay_name);
		
		AppUser _user = SysApp.getInstance().getContainer().getUser();
		ContentValues _params = new ContentValues();
		
		_params.put("contact_id", _user.getContactId());
		_params.put("route_login_id", _user.getRouteLoginId());
		_params.put("route_delay_id", _route_delay_id);
		
		// Built on the UI thread so the worker only needs the finished string.
		final String _msg = SysJson.buildDelayJson(_params).toString();

		// post in a background thread, the answer comes back to mySendHandler
		Thread _t = new Thread() {
			@Override
			public void run() {
				String _res = SysInternet.postUrl(SysConst.URL_DELAY, _msg);
				ContentValues _errors = SysJson.getErrorValues(_res);
				// The chosen name travels as the message object, so the handler can show it
				// without reading the spinner again.
				mySendHandler.sendMessage(Message.obtain(mySendHandler,
					SysTools.hasError(_errors) ? 0 : 1, _route_delay_name));
			}
		};
		_t.start();
	} // doClickSend

	private Handler mySendHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				SysTools.showMessage("Sucessfully sent delay for:\n\n" + msg.obj);
				
				showMainPage();
			}
			else {
				SysTools.showMessage("Error in sending delay");
			}
		}
	}; // mySendHandler
	
	public void doClickCancel() {
		showMainPage();
	} // doClickCancel
	
	/**
	 * Returns the route_delay_id rather than the list position. For example, a name matching the
	 * third item with id 7 returns 7, and a name found nowhere returns -1.
	 */
	private int indexOf(String value) {
		for (int i=0; i < fDelayList.count(); i++) {
			ContentValues _delay = fDelayList.item(i).getDelay();
			if (_delay.getAsString("route_delay_name").equals(value))
				return _delay.getAsInteger("route_delay_id");
		}
		return -1;
	}

}
