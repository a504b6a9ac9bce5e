/*
 * Handles binding and setup results for SetUpDeviceActivity. 4820 undoes the binding: it clears
 * the binding flags and stored ids, disconnects the service and finishes the activity. 4821 and
 * 4822 close the Bluetooth service and report a failed setting or a connection error in a dialog.
 */
package cn.selnorex.pedometer.activity;

import android.app.AlertDialog;
import android.os.Handler;
import android.os.Message;

import apps.utils.ConfigHelper;
import apps.utils.PublicData;

import cn.selnorex.pedometer.activity_l88.R;
import cn.selnorex.pedometer.service.BluetoothLeService;

class SetUpDeviceActivityHandler extends Handler{

	final SetUpDeviceActivity activity;
	
	SetUpDeviceActivityHandler(SetUpDeviceActivity activity){
		this.activity = activity;
	}
	
	@Override
	public void handleMessage(Message msg) {
		switch (msg.what)
		{
			case 4820:		/*UnBinding*/
				// The in-memory binding flags are cleared before testBinding is called and before
				// the stored ids are wiped.
				PublicData.BindingPedometer = false;
				BluetoothLeService.isBindedBefore = false;
				activity.testBinding();
				
				// The bind id and MAC_KEY become empty strings, and both version parts become 0.
				ConfigHelper.setSharePref(activity,"setting", PublicData.CURRENT_BIND_ID_ITEM, "");
				ConfigHelper.setSharePref(activity,"setting", "CURRENT_VER_MAJOR_ITEM", 0);
				ConfigHelper.setSharePref(activity,"setting", "CURRENT_VER_MINOR_ITEM", 0);
				ConfigHelper.setSharePref(activity,"setting", "MAC_KEY", "");
				
				if (activity.mBluetoothLeService !=null)
					activity.mBluetoothLeService.disconnect();
				
				// The activity finishes even when mBluetoothLeService is null.
				activity.finish();
				break;
			case 4821: // setting failed
				if (activity.mBluetoothLeService !=null)
					activity.mBluetoothLeService.close();
				// The dialog is skipped while the activity is finishing, since a dialog needs a
				// live window. The service is closed either way.
				if (!activity.isFinishing()){
					activity.builder  = new AlertDialog.Builder(activity);
					activity.builder.setTitle(R.string.tips);
					activity.builder.setMessage(R.string.setting_failed);
					activity.builder.setPositiveButton(activity.getString(android.R.string.ok), null);
					activity.builder.show();
				}
				break;
			case 4822: // connection error
				if (activity.mBluetoothLeService !=null)
					activity.mBluetoothLeService.close();
				if (!activity.isFinishing()){
					activity.builder  = new AlertDialog.Builder(activity);
					activity.builder.setTitle(R.string.tips);
					activity.builder.setMessage(R.string.NetWorkError);
					activity.builder.setPositiveButton(activity.getString(android.R.string.ok), null);
					activity.builder.show();
				}
				break;
		}
	}
}
