package cn.selnorex.pedometer.activity;

import android.content.DialogInterface;

/** Cancel of the "already bound" dialog: the screen stays on its failed state. */
class DeviceSearchingActivityDismissListener implements DialogInterface.OnClickListener {
    final DeviceSearchingActivityHandler handler;

    DeviceSearchingActivityDismissListener(DeviceSearchingActivityHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
