// Stand-in for the outside ad SDK's AdRequest: it only keeps what the callers give it and does
// nothing on a network.
package com.google.ads;

import java.util.Set;

public class AdRequest {
	private Set keywords;
	private String testDevice;

	// Keywords for the ad.
	public void setKeywords(Set keywords) {
		this.keywords = keywords;
	}

	// A device that is to get test ads.
	public void addTestDevice(String testDevice) {
		this.testDevice = testDevice;
	}
}
