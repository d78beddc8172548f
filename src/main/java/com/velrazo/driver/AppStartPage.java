/*
 * Serves as the entry page: once created, it hands itself to SysApp.startMyApp to launch the app.
 */
package com.velrazo.driver;

import android.os.Bundle;

public class AppStartPage extends SysAlphaPage {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, SysConst.PAGE_START);
		SysApp.getInstance().startMyApp(this);
	}
	
} // AppStartPage
