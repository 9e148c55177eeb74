package com.jalrorel.game.tg;

import android.content.SharedPreferences;

/**
 * SharedPreferences whose values are kept hidden by an AESObfuscator.
 */
public class PreferenceObfuscator {
	private final SharedPreferences preferences;
	private final AESObfuscator obfuscator;
	private SharedPreferences.Editor editor = null;

	public PreferenceObfuscator(SharedPreferences sp, AESObfuscator o) {
		preferences = sp;
		obfuscator = o;
	}

	public void putString(String key, String value) {
		if (editor == null) {
			editor = preferences.edit();
		}
		editor.putString(key, obfuscator.obfuscate(value, key));
	}

	/**
	 * The stored value, or defValue when there is none or it does not read back.
	 */
	public String getString(String key, String defValue) {
		String value = preferences.getString(key, null);
		if (value == null) {
			return defValue;
		}
		try {
			return obfuscator.unobfuscate(value, key);
		} catch (ValidationException e) {
			return defValue;
		}
	}

	public void commit() {
		if (editor != null) {
			editor.commit();
			editor = null;
		}
	}
}
