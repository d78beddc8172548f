/*
 * Runs the main route screen: it shows the driver's name and the route number and name from the
 * shared container, and offers logout and delay buttons. onHitLocation and onNextLocation both
 * redraw the next stop, its distance and the stops-complete line from the list that a service
 * hands in. The screen therefore changes only when one of those two is called.
 */
package com.velrazo.driver;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class AppMainPage extends BasePage {
	
	private AppContainer fContainer;
	
	private TextView fViewDriverName;
	private TextView fViewRouteNumName;
	private TextView fViewNextAddress;
	private TextView fViewDistance;
	private TextView fViewStops;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, SysConst.PAGE_MAIN);
		setContentView(R.layout.main);
		fContainer = SysApp.getInstance().getContainer();

		fViewDriverName = (TextView) findViewById(R.id.driver_name);
		fViewRouteNumName = (TextView) findViewById(R.id.route_num_name);
		fViewNextAddress = (TextView) findViewById(R.id.next_address);
		fViewDistance = (TextView) findViewById(R.id.distance);
		fViewStops = (TextView) findViewById(R.id.stops);
		Button mLogoutButton = (Button) findViewById(R.id.button_logout);
		Button mDelayButton = (Button) findViewById(R.id.button_delay);

		mLogoutButton.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				doClickLogout();
			}
		});		
		mDelayButton.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				doClickDelay();
			}
		});		

		fViewDriverName.setText(fContainer.getUser().getContactName());
		// truncate long route names to 18 characters
		String _route_name = fContainer.getUser().getRouteName();
		// A name exactly MAX_STRING_SIZE long is left as is. Only longer names are cut and get
		// "..." added, so the shown text can run three characters past the limit.
		if (_route_name.length() > SysConst.MAX_STRING_SIZE)
			_route_name = _route_name.substring(0, SysConst.MAX_STRING_SIZE) + "...";
		fViewRouteNumName.setText(
			fContainer.getUser().getRouteNum().toString() + " (" + 
			_route_name + ")");
	}
	
	public void doClickLogout() {
		ExitDialog();
	}
	
	public void doClickDelay() {
		showSendDelayPage();
	}

	public void onHitLocation(ISysServiceHit pAppService, Integer pIndex) {
		showLocation(pAppService, pIndex);
	}

	public void onNextLocation(ISysServiceHit pAppService, Integer pIndex) {
		showLocation(pAppService, pIndex);
	}
	
	private void showLocation(ISysServiceHit pAppService, Integer pIndex) {
		AppLocationList _list = pAppService.getLocationList();
		// pIndex must be a valid position in the service's list, because item throws otherwise.
		fViewNextAddress.setText(_list.item(pIndex).getLocation().getAsString("route_point_name"));
		fViewDistance.setText(SysTools.getDistanceText(_list.item(pIndex).getDistance()));
		// For example, a hit count of 3 on a list of 10 reads "3 of 10 stops complete"; the count
		// comes from the list's hit counter, not from pIndex.
		fViewStops.setText(_list.getHitCount() + " of " + _list.count() + " stops complete");
	}

}
