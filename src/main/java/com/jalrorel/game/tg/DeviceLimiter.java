package com.jalrorel.game.tg;

/**
 * DeviceLimiter interface. Defines functions to check if device is allowed or banned = returns result via LicenceResponse
 */
public interface DeviceLimiter {
	/**
	 * Takes the device IMEI and reports the verdict as a Policy.LicenseResponse.
	 */
	public Policy.LicenseResponse isDeviceAllowed(String imei); 
}
