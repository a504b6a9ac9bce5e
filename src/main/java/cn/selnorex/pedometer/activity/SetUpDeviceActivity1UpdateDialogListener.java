/*
 * When the update dialog's yes button is pressed, shows a progress message and starts the
 * activity's GetUpdateFileRunnable on a new thread, keeping the work off the UI thread. Showing is
 * skipped if DialogUtil returns null.
 */
package cn.selnorex.pedometer.activity;

import android.content.DialogInterface;

import apps.utils.DialogUtil;

import cn.selnorex.pedometer.activity_l88.R;

class SetUpDeviceActivity1UpdateDialogListener implements DialogInterface.OnClickListener{
	
	final SetUpDeviceActivity1Handler handler;
	
	SetUpDeviceActivity1UpdateDialogListener(SetUpDeviceActivity1Handler handler){
		this.handler = handler;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		handler.activity.progressDialog = DialogUtil.showMsg(handler.activity, handler.activity.getString(R.string.get_firversioning));
        if (handler.activity.progressDialog != null) handler.activity.progressDialog.show();
        new Thread(handler.activity.GetUpdateFileRunnable).start();
		
	}

}
