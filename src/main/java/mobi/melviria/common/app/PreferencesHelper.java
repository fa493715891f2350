/*
 * Typed get and set over one private SharedPreferences file; each read takes a default for a
 * missing key.
 */
package mobi.melviria.common.app;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * One named SharedPreferences file; writes are committed at once.
 */
public class PreferencesHelper {

	private final SharedPreferences mPreferences;

	public PreferencesHelper(Context context, String name) {
		mPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	public boolean get(String key, boolean defValue) {
		return mPreferences.getBoolean(key, defValue);
	}

	public String get(String key, String defValue) {
		return mPreferences.getString(key, defValue);
	}

	public void set(String key, boolean value) {
		// commit writes synchronously on the calling thread and its success result is not checked;
		// each set opens its own editor.
		mPreferences.edit().putBoolean(key, value).commit();
	}

	public void set(String key, String value) {
		mPreferences.edit().putString(key, value).commit();
	}
}
