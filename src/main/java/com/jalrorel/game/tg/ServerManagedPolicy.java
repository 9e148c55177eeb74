package com.jalrorel.game.tg;

import android.content.Context;

import java.util.Hashtable;

/**
 * Keeps the service's latest verdict, hidden in the app's preferences, and allows access only
 * while it is LICENSED. A LICENSED verdict also puts markValue under markKey into the game's
 * table (which SoundManager's AndroidDefence looks for); any other verdict takes it out.
 */
public class ServerManagedPolicy implements Policy {
	private static final String PREFS_FILE = "com.jalrorel.game.tg.licence";

	private final PreferenceObfuscator preferences;
	private final Hashtable table;
	private final String markKey;
	private final String markValue;
	private final String responseKey;

	public ServerManagedPolicy(Context context, AESObfuscator obfuscator, Hashtable table,
			byte[] markKey, byte[] markValue, byte[] responseKey) {
		preferences = new PreferenceObfuscator(context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE), obfuscator);
		this.table = table;
		this.markKey = new String(markKey);
		this.markValue = new String(markValue);
		this.responseKey = new String(responseKey);
	}

	public void processServerResponse(LicenseResponse response, ResponseData rawData) {
		preferences.putString(responseKey, response.name());
		preferences.commit();
		if (response == LicenseResponse.LICENSED) {
			table.put(markKey, markValue);
		} else {
			table.remove(markKey);
		}
	}

	public boolean allowAccess() {
		return LicenseResponse.LICENSED.name().equals(preferences.getString(responseKey, LicenseResponse.RETRY.name()));
	}
}
