package com.jalrorel.game.tg;

/**
 * Callback for LicenseChecker. Upon completion, the results of the license
 * check will be delivered using these methods.
 */
public interface LicenseCheckerCallback
{
	/**
	 * Valid application
	 */
    void allow();

    /**
     * Invalid application
     */
    void dontAllow();

    /**
     * Application error
     */
    void applicationError( ApplicationErrorCode errorCode );

    /**
     * Values passed to applicationError. Their order fixes the ordinal values.
     */
    public static enum ApplicationErrorCode
	{
		INVALID_PACKAGE_NAME,
		NON_MATCHING_UID,
		NOT_MARKET_MANAGED,
		CHECK_IN_PROGRESS,
		INVALID_PUBLIC_KEY,
		MISSING_PERMISSION,
		CANT_CONTACTING_SERVER
	}
}
