/*
 * Reacts to firmware-update messages posted to SetUpDeviceActivity1. A finished download starts
 * the update screen chosen by deviceType. A ready update file asks the user through a dialog whose
 * yes button runs SetUpDeviceActivity1UpdateDialogListener. Two other codes show a toast with the
 * text given. Codes not listed fall through to the base Handler.
 */
package cn.selnorex.pedometer.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import apps.utils.Logger;

import cn.selnorex.pedometer.activity_l88.R;

class SetUpDeviceActivity1Handler extends Handler {

	final SetUpDeviceActivity1 activity;
	
	SetUpDeviceActivity1Handler(SetUpDeviceActivity1 activity){
		this.activity = activity;
	}
	
	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {

		case 554562: // firmware download finished
			Logger.i("test_up", "DOWN_SUCCESS"+activity.deviceType);
			// Only "LITE WWW" and "ifone" start a screen, and only the "ifone" path finishes this
			// activity. Any other type does nothing.
			if(activity.deviceType.equals("LITE WWW")){
				Intent ralese = new Intent(activity,
						UpdateFirmwareActivity.class);
				activity.startActivity(ralese);
			}else if(activity.deviceType.equals("ifone")){
				Intent ralese = new Intent(activity,
						DfuUpdateFirmware.class);
				activity.startActivity(ralese);
				activity.finish();
			}
			break;
		case 554563: // update file ready: ask the user whether to update
			AlertDialog.Builder builder = new AlertDialog.Builder(
					activity);
			// The version string is appended directly after the update_tip text.
			builder.setMessage(activity.getString(R.string.update_tip)
					+ activity.version);

			builder.setNegativeButton(activity.getString(android.R.string.no), null);
			builder.setPositiveButton(activity.getString(android.R.string.yes),
					new SetUpDeviceActivity1UpdateDialogListener(this));
			builder.setNegativeButton(activity.getString(android.R.string.no), null);
			builder.show();
			break;
		case 554553:
			Toast.makeText(activity, "ReWrite WatchID Success!",
					Toast.LENGTH_LONG).show();
			break;
		case 554560:
			Toast.makeText(activity, "ReWrite WatchID FAIL!",
					Toast.LENGTH_LONG).show();
			break;
		default:
            break;
		}
		// super.handleMessage runs after every code, whether or not it was handled above.
		super.handleMessage(msg);
	}
}
