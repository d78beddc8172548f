/*
 * Contract for the bound location service that pages connect to, start, stop and read route
 * locations from.
 */
package com.velrazo.driver;

public interface ISysServiceHit {
	public void connect(BasePage pActivity);

	public void disconnect();

	public void start();

	public void stop();

	public Boolean isStarted();

	public void doLoadService();

	public AppLocation getLocation(Integer index);
	
	public AppLocationList getLocationList();
}
