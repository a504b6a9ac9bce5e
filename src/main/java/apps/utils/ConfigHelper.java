/*
 * Wraps SharedPreferences access by file name and key, with the DATA_* codes choosing which typed
 * getter to use. The setters pick the put method from the exact runtime class of the value, and
 * the getters fall back to "", -1, 0, false or 0f when the context is null or the key is absent.
 * The last two methods reset fixed keys in the "setting" file through PublicData.appContext2, and
 * the value types they write decide which DATA_* code later reads must use.
 */
package apps.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class ConfigHelper {

	private static final String TAG = "NMGConfigHelper";

	public static final int DATA_STRING  = 1;
	public static final int DATA_INT     = 2;
	public static final int DATA_LONG    = 3;
	public static final int DATA_BOOLEAN = 4;
	public static final int DATA_FLOAT   = 5;

	private static Runnable delLeaderBoardRunnable = null;

	/*
	 * 获取当前绑定的设备的id
	 */
	public static String GetBind_DN(Context context){
		String value = null;
		// The cast holds because DATA_STRING only yields a String; with no device bound the result
		// is "".
		value = (String) getSharePref(context, "setting", PublicData.CURRENT_BIND_ID_ITEM, ConfigHelper.DATA_STRING);
		return value;
	}

	public static boolean setSharePref(Context context, String file, String key, Object value) {
		if (value == null) return false;
		SharedPreferences sharedPref = context.getSharedPreferences(file, Context.MODE_PRIVATE);
		SharedPreferences.Editor configValue = sharedPref.edit();
		Logger.i(TAG, "configValue.getClass() = " + String.valueOf(value.getClass())) ;
		// Exact class comparison: a Double such as 1.5 is rejected without writing, while 1.5f is
		// stored as a float.
		if      (value.getClass() == String. class) { Logger.i(TAG, "String.class") ; configValue.putString (key, (String)value );}
		else if (value.getClass() == Integer.class) { configValue.putInt    (key, (Integer)value); }
		else if (value.getClass() == Boolean.class) { configValue.putBoolean(key, (Boolean)value); }
		else if (value.getClass() == Long.class)    { Logger.i(TAG, "Long.class") ;  configValue.putLong   (key, (Long)value   ); }
		else if (value.getClass() == Float.class)   { configValue.putFloat  (key, (Float)value  ); }
		else {
        	return false;
        }
        // The result of commit is ignored, so true is returned once a supported type was put.
        configValue.commit();
        return true;
	}

	/**
	 * Same dispatch as setSharePref but without the null guard, so a null value throws
	 * NullPointerException at getClass.
	 */
	public static boolean setCommonSharePref(Context context, String file, String key, Object value) {
		SharedPreferences sharedPref = context.getSharedPreferences(file, Context.MODE_PRIVATE);
		SharedPreferences.Editor configValue = sharedPref.edit();
		Logger.i(TAG, "configValue.getClass() = " + String.valueOf(value.getClass()));
		if (value.getClass() == String.class) {
			Logger.i(TAG, "String.class");
			configValue.putString(key, (String) value);
		} else if (value.getClass() == Integer.class) {
			configValue.putInt(key, (Integer) value);
		} else if (value.getClass() == Boolean.class) {
			configValue.putBoolean(key, (Boolean) value);
		} else if (value.getClass() == Long.class) {
			Logger.i(TAG, "Long.class");
			configValue.putLong(key, (Long) value);
		} else if (value.getClass() == Float.class) {
			configValue.putFloat(key, (Float) value);
		} else {
			return false;
		}
		configValue.commit();
		return true;
	}

	/**
	 * Removes one key; returns whether commit wrote it to disk.
	 */
	public static boolean delSharePref(Context context, String file, String key) {
		SharedPreferences sharedPref = context.getSharedPreferences(file, Context.MODE_PRIVATE);
		SharedPreferences.Editor configValue = sharedPref.edit();
		configValue.remove(key);
		return configValue.commit();
	}

	/**
	 * Clears every key in the named file.
	 */
	public static boolean delSharePref(Context context, String file) {
		SharedPreferences sharedPref = context.getSharedPreferences(file, Context.MODE_PRIVATE);
		SharedPreferences.Editor configValue = sharedPref.edit();
		configValue.clear();
		return configValue.commit();
	}

	/**
	 * An unknown type code returns null, both with and without a context.
	 */
	public static Object getSharePref(Context context, String file, String key, int type) {
		Object retval = null;

		if (context == null) {
			switch(type) {
				case DATA_STRING : retval = new String("" );break;
				case DATA_INT    : retval = new Integer(-1);break;
				case DATA_LONG   : retval = new Long   (0 );break;
				case DATA_BOOLEAN: retval = new Boolean(false);break;
				case DATA_FLOAT  : retval = new Float  (0);break;
			}
			return retval;
		}

		try {
			SharedPreferences sharedPref = context.getSharedPreferences(file, Context.MODE_PRIVATE);

			switch(type) {
				case DATA_STRING : retval = sharedPref.getString (key, ""); break;
				case DATA_INT    : retval = sharedPref.getInt    (key, -1); break;
				case DATA_LONG   : retval = sharedPref.getLong   (key, 0 ); break;
				// getBoolean throws ClassCastException when the key holds another type; the catch
				// turns that into false, and the float case likewise into 0.
				case DATA_BOOLEAN: {try {
					retval = sharedPref.getBoolean(key, false);
				} catch (Exception e) {
					e.printStackTrace();
					retval = new Boolean(false);
				} break;
				}
				case DATA_FLOAT  : {try {
					retval = sharedPref.getFloat(key, 0);
				} catch (Exception e) {
					e.printStackTrace();
					retval = new Float(0);
				} break;
				}
			}
		} catch (Exception e) {
			// Type mismatches for string, int and long land here: a string read gives "", while an
			// int or long read gives null, e.g. reading a key stored as a String with DATA_INT.
			switch(type) {
				case DATA_STRING : retval = new String(""); break;
			}
		}
		return retval;
	}

	/**
	 * Same lookup and fallbacks as getSharePref, plus a log line on boolean reads.
	 */
	public static Object getCommonSharePref(Context context, String file, String key, int type) {
		Object retval = null;

		if (context == null) {
			switch(type) {
				case DATA_STRING : retval = new String("" );break;
				case DATA_INT    : retval = new Integer(-1);break;
				case DATA_LONG   : retval = new Long   (0 );break;
				case DATA_BOOLEAN: retval = new Boolean(false);break;
				case DATA_FLOAT  : retval = new Float  (0);break;
			}
			return retval;
		}

		try {
			SharedPreferences sharedPref = context.getSharedPreferences(file, Context.MODE_PRIVATE);

			switch(type) {
				case DATA_STRING: retval = sharedPref.getString(key, ""); break;
				case DATA_INT: retval = sharedPref.getInt(key, -1); break;
				case DATA_LONG: retval = sharedPref.getLong(key, 0); break;
				case DATA_BOOLEAN: {
					Logger.e("ConfigHelper", "+++++++++++++++++22");
					try {
						retval = sharedPref.getBoolean(key, false);
					} catch (Exception e) {
						e.printStackTrace();
						retval = new Boolean(false);
					}
					break;
				}
				case DATA_FLOAT: {
					try {
						retval = sharedPref.getFloat(key, 0);
					} catch (Exception e) {
						e.printStackTrace();
						retval = new Float(0);
					}
					break;
				}
				default: {
					break;
				}
			}
		} catch (Exception e) {
			switch (type) {
				// The fall-through into default has no effect beyond setting "".
				case DATA_STRING:
					retval = new String("");
				default: {
					break;
				}
			}
		}
		return retval;
	}
	public static void initSharePreferenceForDeviceActivityData(){
		// Plain 0 boxes to Integer and 0.0f to Float, so TEMP_DAYDIS and TEMP_DAYSLEEP must be
		// read with DATA_FLOAT and the other keys with DATA_INT.
		setSharePref(PublicData.appContext2, "setting", "TEMP_DAYSTEP", 0);
		setSharePref(PublicData.appContext2, "setting", "TEMP_DAYCAL", 0);

		setSharePref(PublicData.appContext2, "setting", "cur_steps_total", 0);
		setSharePref(PublicData.appContext2, "setting", "cur_calories_total", 0);
		setSharePref(PublicData.appContext2, "setting", "cur_dis_total", 0);
		setSharePref(PublicData.appContext2, "setting", "cur_sporttime_total", 0);

		setSharePref(PublicData.appContext2, "setting", "TEMP_DAYDIS", 0.0f);
		setSharePref(PublicData.appContext2, "setting", "TEMP_DAYMINS", 0);
		setSharePref(PublicData.appContext2, "setting", "TEMP_DAYSLEEP", 0f);
	}
	public static void cleanLocalData(){
		// After this, mIsNeedUpdate sees device version 0.0 and so asks for an update whenever any
		// server version is stored.
		setSharePref(PublicData.appContext2, "setting", "MAC_KEY", "");
		setSharePref(PublicData.appContext2, "setting", PublicData.CURRENT_BIND_ID_ITEM, "");
		setSharePref(PublicData.appContext2, "setting", "CURRENT_VER_MAJOR_ITEM", 0);
		setSharePref(PublicData.appContext2, "setting", "CURRENT_VER_MINOR_ITEM", 0);
	}
}
