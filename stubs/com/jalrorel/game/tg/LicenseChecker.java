/*
 * STAND-IN for the Play Store's licensing service (a host this machine cannot reach). It answers
 * every check the way the service answers for an unlicensed copy: the policy gets NOT_LICENSED
 * and the callback gets dontAllow(). No key, setting, stored verdict or date changes that.
 */
package com.jalrorel.game.tg;

import android.content.Context;

public class LicenseChecker {
	private final Policy policy;

	public LicenseChecker(Context context, Policy policy, String publicKey) {
		this.policy = policy;
	}

	public void checkAccess(LicenseCheckerCallback callback) {
		policy.processServerResponse(Policy.LicenseResponse.NOT_LICENSED, new ResponseData());
		callback.dontAllow();
	}

	public void onDestroy() {
	}
}
