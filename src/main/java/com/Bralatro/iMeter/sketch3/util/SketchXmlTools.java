/*
 * Reads and writes a few app settings in the private SharedPreferences file named "sketch": a
 * first-view flag, a remote device address, a data line number and a Bluetooth status. Each setter
 * commits synchronously and ignores whether the write succeeded. Each getter reads the same file
 * and falls back to a default when the key is absent.
 */
package com.Bralatro.iMeter.sketch3.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SketchXmlTools {
	Context context;
	
	static String shareXml = "sketch";
	
	public SketchXmlTools(Context cx) {
		this.context = cx;
	}
	
	public void set_firstView(String firstView) {
		SharedPreferences settin = context.getSharedPreferences(shareXml, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settin.edit();
		editor.putString("sketchFirstView", firstView);
		editor.commit();
	}

	public String get_firstView(){
		SharedPreferences preferences = this.context.getSharedPreferences(shareXml, Context.MODE_PRIVATE);
		// An unset value reads as the text "0", as in get_remote_address, so a stored "0" looks
		// the same as no value.
		String content = preferences.getString("sketchFirstView", "0");
	     return content;
	}
	
	public void set_remote_address(String address) {
		SharedPreferences settin = context.getSharedPreferences(shareXml, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settin.edit();
		// The address is kept under the key device_name, which get_remote_address reads back.
		editor.putString("device_name", address);
		editor.commit();
	}

	public String get_remote_address(){
		SharedPreferences preferences = this.context.getSharedPreferences(shareXml, Context.MODE_PRIVATE);
	    String content = preferences.getString("device_name", "0");
	    return content;
	}
	
	public void set_dataLine(int dataLine) {
		SharedPreferences settin = context.getSharedPreferences(shareXml, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settin.edit();
		
		editor.putInt("data_line", dataLine);
		editor.commit();
	}
	
	public Integer get_dataLine() {
		SharedPreferences preferences = this.context.getSharedPreferences(shareXml, Context.MODE_PRIVATE);
		// Returns 0 when nothing was stored, and the int is boxed, so the result is never null.
		Integer content = preferences.getInt("data_line", 0);
		
		return content;
	}
	
	public void set_bluetooth_status(boolean status) {
		SharedPreferences settin = context.getSharedPreferences(shareXml, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settin.edit();
		
		editor.putBoolean("bluetooth_status", status);
		editor.commit();
	}
	
	public boolean get_bluetooth_status() {
		SharedPreferences preferences = this.context.getSharedPreferences(shareXml, Context.MODE_PRIVATE);
		boolean content = preferences.getBoolean("bluetooth_status", false);
		
		return content;
	}
}
