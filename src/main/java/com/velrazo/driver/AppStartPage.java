package com.velrazo.driver;

import android.os.Bundle;

public class AppStartPage extends SysAlphaPage {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, 1);
		SysApp.getInstance().startMyApp(this);
	}
	
} // AppStartPage
