package cn.selnorex.pedometer.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import me.drakeet.materialdialog.R;

/**
 * Positive button of the dialog shown when the device is reported as already bound. It opens a
 * mail composer addressed to support. The subject holds the app name and the body holds Sn after
 * "DN:".
 */
class DeviceSearchingActivityContactSupportListener
implements DialogInterface.OnClickListener {
    final DeviceSearchingActivityHandler handler;

    DeviceSearchingActivityContactSupportListener(DeviceSearchingActivityHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Uri uri = Uri.parse("mailto:support@mail.example");
        Intent it = new Intent("android.intent.action.SENDTO", uri);
        it.putExtra("android.intent.extra.SUBJECT", "[" + handler.activity.getString(R.string.app_name) + " Android APP]Help request");
        it.putExtra("android.intent.extra.TEXT", "DN:" + handler.activity.Sn);
        handler.activity.startActivity(Intent.createChooser(it, "Choose Email Client"));
    }
}
