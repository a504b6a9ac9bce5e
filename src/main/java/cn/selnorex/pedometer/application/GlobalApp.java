/*
 * At start-up, keeps the application instance in a static field and fills PublicData with the app
 * context and the bound device name from the settings store. The selected device starts equal to
 * the bound one.
 */
package cn.selnorex.pedometer.application;

import android.app.Application;

import apps.utils.ConfigHelper;
import apps.utils.PublicData;

public class GlobalApp extends Application {

	public static GlobalApp globalApp;

	@Override
	public void onCreate() {
		super.onCreate();
		globalApp = this;
		PublicData.appContext2 = this;
		PublicData.bindDeviceName = (String) ConfigHelper.getSharePref(this, "setting", "CURRENT_BIND_DEVICE_ITEM", ConfigHelper.DATA_STRING);
		PublicData.selectDeviceName = PublicData.bindDeviceName;
		PublicData.isBindingPedometer(this, true);
	}
}
