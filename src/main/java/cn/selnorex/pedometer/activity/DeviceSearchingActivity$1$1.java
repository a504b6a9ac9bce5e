package cn.selnorex.pedometer.activity;

import android.content.DialogInterface;

/** Cancel of the "already bound" dialog: the screen stays on its failed state. */
class DeviceSearchingActivity$1$1 implements DialogInterface.OnClickListener {
    final DeviceSearchingActivity$1 handler;

    DeviceSearchingActivity$1$1(DeviceSearchingActivity$1 handler) {
        this.handler = handler;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
