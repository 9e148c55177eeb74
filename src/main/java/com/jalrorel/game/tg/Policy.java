package com.jalrorel.game.tg;

/**
 * Decides from the licensing service's answers whether the game may run.
 */
public interface Policy {
	/**
	 * The service's verdict on this copy.
	 */
	enum LicenseResponse { LICENSED, NOT_LICENSED, RETRY }

	/**
	 * Takes a verdict of the service and the raw data it came with.
	 */
	void processServerResponse(LicenseResponse response, ResponseData rawData);

	/**
	 * True when the game may run.
	 */
	boolean allowAccess();
}
