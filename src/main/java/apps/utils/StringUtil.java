package apps.utils;

import android.content.Context;
import android.net.Uri;

public class StringUtil {

	/** The check-version URL template filled with the bound device's name and SOFT_VERSION. */
	public static String getCheckVersionStr(Context context) {
		String deviceName = (String) ConfigHelper.getSharePref(context, "setting", "CURRENT_BIND_DEVICE_ITEM", ConfigHelper.DATA_STRING);
		String version = (String) ConfigHelper.getSharePref(context, "setting", "SOFT_VERSION", ConfigHelper.DATA_STRING);
		return String.format(UrlUtil.getDownLoadServerUrl(context), Uri.encode(deviceName), version);
	}
}
