/*
 * Application subclass that chooses the app language at start-up, then calls init on the shared
 * BluetoothClientProxy and loads screen info. The language code lives in the private "local"
 * SharedPreferences under locale_lan: 1 means English, 2 Chinese, and -1 that nothing is stored.
 * set_Locale writes the code and, once the commit succeeds, pushes the locale into the resources
 * configuration. getLocal maps the stored code to the Locale kept in the static yunsi field.
 */
package com.Bralatro.iMeter.sketch3.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;

import com.LandaRex.McRoom.BuildConfig;
import com.PF5BleApplication;
import com.selvobex.liteblelibrary.BluetoothClientProxy;
import com.selvobex.loAndroid.utils.ScreenUtils;

import java.util.Locale;

public class UILApplication extends PF5BleApplication {
	
	public static Locale yunsi;
	
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	@Override
	public void onCreate() {
		super.onCreate();
		// Builds whose environment is VECTOR always use English and overwrite the stored code with
		// 1.
		if (BuildConfig.ENVIRONMENT.equals("VECTOR")) {
			yunsi = Locale.ENGLISH;
			set_Locale(1);
		} else {
			int locale = get_Locale();
			yunsi = Locale.getDefault();
			if (locale != -1) {
			    yunsi = getLocal();
				set_Locale(locale);
			}
		}
		 BluetoothClientProxy.getInstance().init(this);  
		 ScreenUtils.getLoScreenInfo(getApplicationContext());
	}
	
	public Locale getLocal() {
		int localeCode = get_Locale();

		Locale locale = Locale.ENGLISH;
		if (localeCode == -1)
			return locale;

		switch (localeCode) {
		case 1:
			locale = Locale.ENGLISH;
			break;
		case 2:
			locale = Locale.CHINA;
			break;
		default:
			break;
		}
		return locale;
	}

	public boolean set_Locale(int content) {
		SharedPreferences settin = getSharedPreferences(
				"local", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settin.edit();
		editor.putInt("locale_lan", content);
		Locale locale = Locale.US;
		if (editor.commit()) {
			// Codes other than 2 fall back to US English. A failed commit leaves the resources
			// unchanged and returns false.
			switch (content) {
			case 1:
				locale = Locale.US;
				break;
			case 2:
				locale = Locale.SIMPLIFIED_CHINESE;
				break;
			default:
				break;
			}

			Configuration config = new Configuration();
			config.setLocale(locale);
			getResources().updateConfiguration(config,
					getResources().getDisplayMetrics());
			return true;
		} else
			return false;
	}


	private int get_Locale(){
		SharedPreferences preferences = getSharedPreferences(
				"local", Context.MODE_PRIVATE);
			int content = preferences.getInt("locale_lan", -1);
		return content;
	}
}
