package com.jalrorel.game.tg;

/**
 * Grants access only when the latest server response was LICENSED. It starts as RETRY, so access
 * is denied until a response has been processed.
 */
public class StrictPolicy implements Policy {
    private static final String TAG = "StrictPolicy";

    // Last applied response.
    private Policy.LicenseResponse mLastResponse = Policy.LicenseResponse.RETRY;

    private PreferenceObfuscator mPreferences;

    /**
     * Process a new response from the license server.
     * <p>
     * This response will be stored as the last server response.
     */
    @Override
    public void processServerResponse(Policy.LicenseResponse response,
            ResponseData rawData) {
        // Update license status
        mLastResponse = response;
    }

    /**
     * Check if the user should have access to the application.
     */
    @Override
    public boolean allowAccess() {
        return mLastResponse == Policy.LicenseResponse.LICENSED;
    }
}
