/*
 * A pair of URLs for one camera action: a start URL and a stop URL that stays null when only the
 * one-argument constructor is used. Setters mark the configuration as changed through Config;
 * constructors do not.
 */
package org.syrovan.config;

public class CameraControlURL {
	private static final String TAG = CameraControlURL.class.getSimpleName();
	
	private String startUrl;
	private String stopUrl;
	
	
	public CameraControlURL(String startUtl) {
		startUrl=startUtl;
		stopUrl=null;
	}
	
	public CameraControlURL(String startUrl, String stopUrl) {
		// Chains to the one-argument constructor, which sets stopUrl to null before this
		// constructor overwrites it.
		this (startUrl);
		this.stopUrl=stopUrl;
	}
	
	public String getStartUrl() {
		return startUrl;
	}

	public void setStartUrl(String startUrl) {
		Config.setConfigurationHasChanged("CameraControlURL StartUrl",true);

		this.startUrl = startUrl;
	}

	public String getStopUrl() {
		return stopUrl;
	}

	public void setStopUrl(String stopUrl) {
		Config.setConfigurationHasChanged("CameraControlURL StopUrl",true);

		this.stopUrl = stopUrl;
	}

}
