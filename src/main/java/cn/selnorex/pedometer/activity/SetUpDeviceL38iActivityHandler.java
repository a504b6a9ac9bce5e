/*
 * Handles binding and setup results for SetUpDeviceL38iActivity. 4820 unbinds in order: it closes
 * the Bluetooth service, stops the broadcast in BluetoothUtil, and clears the bind id, firmware
 * version and MAC. It then turns every notification and auto-sleep switch off, restores the daily
 * targets and finally calls real_close. 4821 and 4822 close the service and show a failed-setting
 * or connection-error dialog.
 */
package cn.selnorex.pedometer.activity;

import android.app.AlertDialog;
import android.os.Handler;
import android.os.Message;

import apps.utils.ConfigHelper;
import apps.utils.PublicData;

import cn.selnorex.pedometer.activity_l88.R;
import cn.selnorex.pedometer.protocol.BluetoothUtil;

class SetUpDeviceL38iActivityHandler extends Handler{
	
	final SetUpDeviceL38iActivity activity;
	
	SetUpDeviceL38iActivityHandler(SetUpDeviceL38iActivity activity){
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what)
		{
			case 4820:		/*UnBinding*/
				// close() runs first and real_close() last, each only when mBluetoothLeService is
				// non-null.
				if (activity.mBluetoothLeService !=null)
					activity.mBluetoothLeService.close();
				// Unlike SetUpDeviceActivity's handler, this one leaves
				// BluetoothLeService.isBindedBefore unchanged and does not finish the activity.
				PublicData.BindingPedometer = false;
				BluetoothUtil.getInstance().endBroadcast();
				// The bind id and MAC_KEY become empty strings, and both NORDIC version parts
				// become 0.
				ConfigHelper.setSharePref(activity,"setting", PublicData.CURRENT_BIND_ID_ITEM, "");
				ConfigHelper.setSharePref(activity,"setting", "NORDIC_VER_MAJOR_ITEM", 0);
				ConfigHelper.setSharePref(activity,"setting", "NORDIC_VER_MINOR_ITEM", 0);
				ConfigHelper.setSharePref(activity,"setting", "MAC_KEY", "");
				
				// All eight notification switch keys and the auto-sleep switch key are set to
				// false, so a later bind starts with every switch off.
				ConfigHelper.setSharePref(activity,"setting", "NOTI_ALLSW_ITEM_KEY", false);
				ConfigHelper.setSharePref(activity,"setting", "NOTI_CALLSW_ITEM_KEY", false);
				ConfigHelper.setSharePref(activity,"setting", "NOTI_MISCALLSW_ITEM_KEY", false);
				ConfigHelper.setSharePref(activity,"setting", "NOTI_SMSSW_ITEM_KEY", false);
				ConfigHelper.setSharePref(activity,"setting", "NOTI_EMAILSW_ITEM_KEY", false);
				ConfigHelper.setSharePref(activity,"setting", "NOTI_SOCSW_ITEM_KEY", false);
				ConfigHelper.setSharePref(activity,"setting", "NOTI_CALSW_ITEM_KEY", false);
				ConfigHelper.setSharePref(activity,"setting", "NOTI_ANTILOST_SW_ITEM_KEY", false);
				ConfigHelper.setSharePref(activity,"setting", "AUTOSLEEP_SW_ITEM_KEY", false);
				
				ConfigHelper.setSharePref(activity,"setting", "AUTOSLEEP_KEY", false);
				// The target defaults are written through PublicData.appContext2 rather than the
				// activity, still to the "setting" file. The stored values are 7000 steps, 5
				// distance, 350 calories and 8 sleep.
				ConfigHelper.setSharePref(PublicData.appContext2, "setting", "total_target_steps_key", 7000);
				ConfigHelper.setSharePref(PublicData.appContext2, "setting", "total_target_distance_key", 5);
				ConfigHelper.setSharePref(PublicData.appContext2, "setting", "total_target_calories_key", 350);
				ConfigHelper.setSharePref(PublicData.appContext2, "setting", "total_target_sleep_key", 8);
				
				if (activity.mBluetoothLeService !=null)
					activity.mBluetoothLeService.real_close();
				
			break;
			case 4821: // setting failed
				if (activity.mBluetoothLeService !=null)
					activity.mBluetoothLeService.close();
				// No isFinishing check is made here; the new builder replaces any earlier one in
				// activity.builder.
				activity.builder  = new AlertDialog.Builder(activity);
				activity.builder.setTitle(R.string.tips);
				activity.builder.setMessage(R.string.setting_failed);
				activity.builder.setPositiveButton(activity.getString(android.R.string.ok), null);
				// As for 4822, a show() that throws because the window is gone drops the dialog.
				try{
					activity.builder.show();
				}catch(Exception e){
					
				}
			break;
			case 4822: // connection error
				if (activity.mBluetoothLeService !=null)
					activity.mBluetoothLeService.close();
				// Same steps as 4821, with the NetWorkError message instead of setting_failed.
				activity.builder  = new AlertDialog.Builder(activity);
				activity.builder.setTitle(R.string.tips);
				activity.builder.setMessage(R.string.NetWorkError);
				activity.builder.setPositiveButton(activity.getString(android.R.string.ok), null);
				try{
					activity.builder.show();
				}catch(Exception e){
					
				}
			break;
		}
	
	}
}
