package apps.utils;

import android.content.Context;
import android.text.TextUtils;

/**
 * The app's shared state. Version strings are parsed as floats, so they default to "0".
 */
public class PublicData {

	public static final String CURRENT_BIND_ID_ITEM = "CURRENT_BIND_ID_ITEM";

	public static Context appContext2;
	public static String selectDeviceName = "";
	public static String bindDeviceName = "";
	public static boolean BindingPedometer = false;
	public static boolean IsReSet = false;
	public static boolean isSynningSportData = false;
	public static boolean isScrollable = true;

	public static String nordicZipName = "";
	public static String freescaleBinName = "";

	public static String softVersion = "0";
	public static String resMapVersion = "0";
	public static String heartrateVersion = "0";
	public static String serverNordicVersion = "0";
	public static String serverResMapVersion = "0";
	public static String serverHeartrateVersion = "0";
	public static boolean nordicUpVersion = false;
	public static boolean resMapUpVersion = false;
	public static boolean heartrateUpVersion = false;
	public static int updateStep = 0;

	/** Whether a band id is stored; with refresh, BindingPedometer takes that answer too. */
	public static boolean isBindingPedometer(Context context, boolean refresh) {
		boolean bound = !TextUtils.isEmpty(ConfigHelper.GetBind_DN(context));
		if (refresh) {
			BindingPedometer = bound;
		}
		return bound;
	}
}
