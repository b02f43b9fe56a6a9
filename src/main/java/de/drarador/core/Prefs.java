/*
 * Wraps the app's default SharedPreferences in static getters and setters, so any class can read
 * and write settings without holding a reference. initialize must run first. Until it succeeds,
 * the shared prefs field is null, every put returns false and every get returns the caller's
 * default. Colors are stored as "#RRGGBB" strings, table and material sizes as ints, zero-point
 * offsets as floats, and the sync address and port as strings. Each write goes through commit, so
 * it is written to storage before the call returns.
 */
package de.drarador.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class Prefs {

	public static final String MAX_INSTRUCTIONS = "max_instructions";

	public final static String STEP_SIZE = "step_size";
	public final static String RELATIVE_COORDS = "relative_coords";

	static public final String FILENAME = "filename";

	/**
	 * Stays null until initialize succeeds. Every accessor checks it, so a missing or failed
	 * initialize falls back to defaults instead of throwing.
	 */
	public static SharedPreferences prefs = null;
	
	/**
	 * Fallbacks that the table and material getters return when their key has never been written.
	 * The table size dialog shows these as its first values.
	 */
	private static final int DEFAULT_TABLE_X = 200; 
	private static final int DEFAULT_TABLE_Y = 400;
	private static final int DEFAULT_TABLE_Z = 10;

	private static final int DEFAULT_MATERIAL_X = 100;
	private static final int DEFAULT_MATERIAL_Y = 100;
	private static final int DEFAULT_MATERIAL_Z = 10;

	/**
	 * The zero-point offsets default to the origin until a setter stores a value.
	 */
	private static final float DEFAULT_ZERO_X = 0;
	private static final float DEFAULT_ZERO_Y = 0;
	private static final float DEFAULT_ZERO_Z = 0;

	/**
	 * this function should be called from inside an activity before doin anything else
	 * 
	 * @param context
	 */
	static public void initialize(Context context)
	{
		try {
			// The application context is used so the stored instance does not depend on the
			// calling activity's lifetime.
			prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
		} catch (Exception e) {
			// On failure prefs keeps its earlier value, so after a failed first call it stays null
			// and the class runs on defaults.
			AndroidUtils.alert("Failed to initialize storage", context);
		}
	}

	static public boolean putString(String what, String value) {
		return prefs == null ? false : 
			(what == null ?
				prefs.edit().remove(what).commit() :
				prefs.edit().putString(what, value).commit()
			);
	}

	static public boolean putInt(String what, int value) {
		// commit writes synchronously and returns whether the write succeeded. A false result can
		// also mean initialize has not run.
		return prefs == null ? false : prefs.edit().putInt(what, value).commit();
	}

	static public boolean putFloat(String what, float value) {
		return prefs == null ? false : prefs.edit().putFloat(what, value).commit();
	}
	
	static public boolean putBool(String what, boolean value) {
		return prefs == null ? false : prefs.edit().putBoolean(what, value).commit();
	}

	static public String getString(String what, String defValue) {
		// Every getter returns defValue unchanged when prefs is null, the same as for a key that
		// was never stored.
		return prefs != null ? prefs.getString(what, defValue) : defValue;
	}

	static public int getInt(String what, int defValue) {
		return prefs != null ? prefs.getInt(what, defValue) : defValue;
	}

	static public float getFloat(String what, float defValue) {
		return prefs != null ? prefs.getFloat(what, defValue) : defValue;
	}
	
	static public boolean getBoolean(String what, boolean defValue) {
		return prefs != null ? prefs.getBoolean(what, defValue) : defValue;
	}

	static public final String COLOR_G00 = "color_G00";
	static public final String COLOR_G01 = "color_G01";

	static public void saveColor(String key, int color) {
		// The mask drops the alpha byte, e.g. 0xFF3366CC is stored as "#3366CC". Colors read back
		// from here are therefore always opaque.
		final String strColor = String.format("#%06X", (0xFFFFFF & color));
		Prefs.putString(key, strColor);
	}

	static public String getColor(String key) {
		// Keys that were never saved read as black.
		final String strColor = Prefs.getString(key, "#000000");
		return strColor;
	}

	static public String getLastProgramName() {
		// Returns null when no program name has been saved, so callers must handle null.
		final String val = Prefs.getString(FILENAME, null);
		return val;
	} 

	static public boolean saveFileName(String value) {
		return Prefs.putString(FILENAME, value);
	}

	static public String getToolColor(int tool) {
		// Each tool index has its own key, e.g. tool 2 reads "tool_color_2". saveToolColor uses
		// the same scheme.
		final String strColor = Prefs.getString(String.format("tool_color_%d", tool), "#000000");
		return strColor;
	}

	static public void saveToolColor(int tool, int color) {
		final String key = String.format("tool_color_%d", tool);
		// Same formatting as saveColor: six hex digits with the alpha removed.
		final String strColor = String.format("#%06X", (0xFFFFFF & color));
		Prefs.putString(key, strColor);
	}

	static public int getTableX() {
		return getInt("table_x", DEFAULT_TABLE_X);
	}

	static public int getTableY() {
		return getInt("table_y", DEFAULT_TABLE_Y);
	}

	static public int getTableZ() {
		return getInt("table_z", DEFAULT_TABLE_Z);
	}

	static public void setTableX(int val) {
		putInt("table_x", val);
	}

	static public void setTableY(int val) {
		putInt("table_y", val);
	}

	static public void setTableZ(int val) {
		putInt("table_z", val);
	}

	static public int getMaterialX() {
		return getInt("material_x", DEFAULT_MATERIAL_X);
	}

	static public int getMaterialY() {
		return getInt("material_y", DEFAULT_MATERIAL_Y);
	}

	static public int getMaterialZ() {
		return getInt("material_z", DEFAULT_MATERIAL_Z);
	}

	static public void setMaterialX(int val) {
		putInt("material_x", val);
	}

	static public void setMaterialY(int val) {
		putInt("material_y", val);
	}

	static public void setMaterialZ(int val) {
		putInt("material_z", val);
	}

	static public float getZeroX() {
		return getFloat("zero_x", DEFAULT_ZERO_X);
	}

	static public float getZeroY() {
		return getFloat("zero_y", DEFAULT_ZERO_Y);
	}

	static public float getZeroZ() {
		return getFloat("zero_z", DEFAULT_ZERO_Z);
	}

	static public void setZeroX(float val) {
		putFloat("zero_x", val);
	}

	static public void setZeroY(float val) {
		putFloat("zero_y", val);
	}

	static public void setZeroZ(float val) {
		putFloat("zero_z", val);
	}

	public static String getPort() {
		// The port is kept as a string and is null until savePort stores one.
		return getString( "sync_port", null );
	}

	public static String getAddress() {
		return getString( "sync_address", null );
	}

	public static void saveAddress(String text) {
		putString( "sync_address", text );
	}

	public static void savePort(String text) {
		putString( "sync_port", text );
	}

	static public boolean agreedOnLicense() {
		// Reads false until setAgreedOnLicense(true) has been stored.
		return Prefs.getBoolean("terms_accepted", false);
	}

	static public void setAgreedOnLicense(boolean agree) {
		Prefs.putBool("terms_accepted", agree);
	}

}
