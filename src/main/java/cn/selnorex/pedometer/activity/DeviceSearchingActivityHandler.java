package cn.selnorex.pedometer.activity;

import android.app.AlertDialog;
import android.os.Handler;
import android.os.Message;

import apps.utils.ConfigHelper;
import apps.utils.DialogUtil;
import apps.utils.Logger;
import apps.utils.PublicData;

import cn.selnorex.pedometer.activity_l88.R;
import cn.selnorex.pedometer.service.BluetoothLeService;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Drives the bind flow from status codes in msg.what. Stale results are dropped by randomCode,
 * AlreadyReturn and curBindStep checks, so only the current attempt changes the screen.
 */
class DeviceSearchingActivityHandler
extends Handler {
    final DeviceSearchingActivity activity;

    DeviceSearchingActivityHandler(DeviceSearchingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        Logger.i("DeviceSearchingActivity", "===>>msg.what = " + msg.what);
        // Every message is ignored, including the failure fallback at the end, unless mIsBind is
        // true.
        if (!activity.mIsBind) return;
        switch (msg.what) {
            case 2840: {
                Logger.i("DeviceSearchingActivity", "ContinueBindingL38i");
                activity.closeProgressDiag();
                activity.Set_DisplayStatus(3);
                return;
            }
            case 2839: {
                Logger.i("DeviceSearchingActivity", "Continue Bind......................");
                int mainver = 0;
                int subver = 0;
                // Only the first two dotted parts are compared. For example, "2.15.1" gives
                // mainver 2 and subver 15. With fewer than two parts both stay 0, so any device
                // version passes. A non-numeric part makes parseInt throw NumberFormatException.
                String[] verlist = activity.serverFWVer.split("\\.");
                if (verlist != null && verlist.length > 1) {
                    mainver = Integer.parseInt(verlist[0].trim());
                    subver = Integer.parseInt(verlist[1].trim());
                }
                activity.is_showupdatefirm = false;
                // Continue binding when the device firmware is up to date or no update page is to be shown
                if (DeviceSearchingActivity.firmWareMainVersion >= mainver && (DeviceSearchingActivity.firmWareSubVersion >= subver || DeviceSearchingActivity.firmWareMainVersion > mainver) || !activity.is_showupdatefirm) {
                    activity.CanContinueBind = true;
                    activity.orderType = 2;
                    activity.isNeedConnect = true;
                    activity.NotReConnect = false;
                    // When the service is null, the bind flags above are still set but no
                    // connection is started.
                    if (activity.mBluetoothLeService == null) return;
                    BluetoothLeService.NeedSynTime = false;
                    activity.Needresponse = true;
                    BluetoothLeService.SendTimeOut = true;
                    activity.mBluetoothLeService.connect(activity.mDeviceAddress, activity, true);
                    Logger.w("DeviceSearchingActivity", "--address" + activity.mDeviceAddress);
                    return;
                }
                Logger.d("DeviceSearchingActivity", "now show  update Page..");
                activity.is_showupdatefirm = false;
                return;
            }
            case 2824: {
                // A message whose arg1 differs from randomCode came from an earlier attempt and
                // must not stop the current scan.
                if (activity.randomCode != msg.arg1) return;
                if (activity.AlreadyReturn) return;
                // Acts only while the flow is at step 1; case 2823 acts only at step 2.
                if (activity.curBindStep != 1) return;
                activity.Needresponse = false;
                activity.mScanning = false;
                activity.mBluetoothAdapter.stopLeScan(activity.mLeScanCallback);
                activity.closeProgressDiag();
                return;
            }
            case 2823: {
                // This runs before the staleness checks, so for "ifone" the screen switches to
                // state 2 even on a stale message.
                if (PublicData.selectDeviceName.equals("ifone")) {
                    activity.isShow = true;
                    activity.Set_DisplayStatus(2);
                }
                if (activity.randomCode != msg.arg1) return;
                if (activity.AlreadyReturn) return;
                // Both branches stop the scan and close the progress dialog. Only when no device
                // was found is the screen switched to state 2.
                if (!activity.IsFindDevice) {
                    if (activity.curBindStep != 2) return;
                    activity.Needresponse = false;
                    activity.mScanning = false;
                    activity.mBluetoothAdapter.stopLeScan(activity.mLeScanCallback);
                    activity.closeProgressDiag();
                    activity.Set_DisplayStatus(2);
                    activity.IsFindDevice = false;
                    return;
                }
                if (activity.curBindStep != 2) return;
                activity.Needresponse = false;
                activity.mScanning = false;
                activity.mBluetoothAdapter.stopLeScan(activity.mLeScanCallback);
                activity.closeProgressDiag();
                return;
            }
            case 2819: {
                // Every device name marks the service as bound before. The firmware version upload
                // thread starts only for names other than "ifone", "LITE WWW" and "LITE".
                if (PublicData.selectDeviceName.equals("ifone") || PublicData.selectDeviceName.equals("LITE WWW") || PublicData.selectDeviceName.equals("LITE")) {
                    BluetoothLeService.isBindedBefore = true;
                } else {
                    BluetoothLeService.isBindedBefore = true;
                    new Thread(activity.UploadFwVerRunnable).start();
                }
                // Setting AlreadyReturn makes later 2823/2824 messages for this attempt return
                // early.
                DeviceSearchingActivity.mBinding = false;
                activity.AlreadyReturn = true;
                activity.mScanning = false;
                Logger.i("DeviceSearchingActivity", "bindok......................");
                activity.closeProgressDiag();
                Logger.w("DeviceSearchingActivity", "--address" + activity.mDeviceAddress);
                // Local running totals are cleared so figures from a previously bound device do
                // not carry over.
                ConfigHelper.setSharePref(activity, "setting", "LOCAL_DEL_SERVER_FLAG", "0");
                ConfigHelper.setSharePref(activity, "setting", "cur_steps_total", 0);
                ConfigHelper.setSharePref(activity, "setting", "cur_calories_total", 0);
                ConfigHelper.setSharePref(activity, "setting", "cur_dis_total", 0);
                ConfigHelper.setSharePref(activity, "setting", "cur_sporttime_total", 0);
                ConfigHelper.setSharePref(activity, "setting", "MAC_KEY", activity.mDeviceAddress);
                ConfigHelper.setSharePref(activity, "setting", PublicData.CURRENT_BIND_ID_ITEM, activity.Sn);
                PublicData.BindingPedometer = true;
                PublicData.bindDeviceName = PublicData.selectDeviceName;
                ConfigHelper.setSharePref(activity, "setting", "CURRENT_BIND_DEVICE_ITEM", PublicData.bindDeviceName);
                // Today's date in the default time zone, formatted yyyy-MM-dd. It is used as both
                // bounds, so only today's cached sports data is deleted.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                String curDay = sdf.format(Calendar.getInstance().getTime());
                activity.dbService.delSportsCacheData(curDay, curDay);
                Logger.d("DeviceSearchingActivity", "bind  delete today data :" + curDay);
                activity.IsFindDevice = true;
                // Remind notes are kept only when the selected device is "ifone".
                if (!PublicData.selectDeviceName.equals("ifone")) {
                    activity.dbService.deleteRemindNotesTableData();
                }
                activity.dbService.clearAllCacheData();
                ConfigHelper.setSharePref(activity, "setting", "is_cent_kilometers_key", false);
                ConfigHelper.setSharePref(activity, "setting", "TEMP_DAYSTEP", 0);
                ConfigHelper.setSharePref(activity, "setting", "TEMP_DAYDIS", 0.0f);
                ConfigHelper.setSharePref(activity, "setting", "TEMP_DAYCAL", 0);
                ConfigHelper.setSharePref(activity, "setting", "TEMP_DAYMINS", 0);
                ConfigHelper.setSharePref(activity, "setting", "TEMP_DAYSLEEP", 0.0f);
                activity.DisMissH1 = true;
                // Both branches set screen state 1 and clear Needresponse. Only "LITE WWW" also
                // calls initDeviceTime.
                if (PublicData.selectDeviceName.equals("LITE WWW")) {
                    activity.Set_DisplayStatus(1);
                    activity.Needresponse = false;
                    activity.initDeviceTime();
                } else {
                    activity.Set_DisplayStatus(1);
                    activity.Needresponse = false;
                }
                if (PublicData.selectDeviceName.equals("LITE")) {
                    ConfigHelper.setSharePref(activity, "setting", "time_format_key", "12");
                }
                // All notification switches and auto-sleep are reset to off for the new device.
                ConfigHelper.setSharePref(activity, "setting", "NOTI_ALLSW_ITEM_KEY", false);
                ConfigHelper.setSharePref(activity, "setting", "NOTI_CALLSW_ITEM_KEY", false);
                ConfigHelper.setSharePref(activity, "setting", "NOTI_MISCALLSW_ITEM_KEY", false);
                ConfigHelper.setSharePref(activity, "setting", "NOTI_SMSSW_ITEM_KEY", false);
                ConfigHelper.setSharePref(activity, "setting", "NOTI_EMAILSW_ITEM_KEY", false);
                ConfigHelper.setSharePref(activity, "setting", "NOTI_SOCSW_ITEM_KEY", false);
                ConfigHelper.setSharePref(activity, "setting", "NOTI_CALSW_ITEM_KEY", false);
                ConfigHelper.setSharePref(activity, "setting", "NOTI_ANTILOST_SW_ITEM_KEY", false);
                ConfigHelper.setSharePref(activity, "setting", "AUTOSLEEP_SW_ITEM_KEY", false);
                ConfigHelper.setSharePref(activity, "setting", "AUTOSLEEP_KEY", false);
                // Default goals are written through PublicData.appContext2 rather than the
                // activity: 7000 steps, 5 distance, 350 calories and 8 sleep.
                ConfigHelper.setSharePref(PublicData.appContext2, "setting", "total_target_steps_key", 7000);
                ConfigHelper.setSharePref(PublicData.appContext2, "setting", "total_target_distance_key", 5);
                ConfigHelper.setSharePref(PublicData.appContext2, "setting", "total_target_calories_key", 350);
                ConfigHelper.setSharePref(PublicData.appContext2, "setting", "total_target_sleep_key", 8);
                // The unit is only read here for logging; nothing below uses it.
                String unit_key = (String)ConfigHelper.getSharePref(PublicData.appContext2, "setting", "UNIT_KEY", ConfigHelper.DATA_STRING);
                Logger.e("DeviceSearchingActivity", "\u7ed1\u5b9a\u6210\u529f\u524d,\u672c\u5730\u8bbe\u7f6e\u7684\u5355\u4f4dunit:" + unit_key);
                // The upload runs last, after all local state for the new binding has been
                // written.
                activity.uploadInfoToServer();
                return;
            }
            case 2820: {
                // The service is closed before the dialog, so no connection stays open while the
                // user decides.
                if (activity.mBluetoothLeService != null) {
                    activity.mBluetoothLeService.close();
                }
                DeviceSearchingActivity.mBinding = false;
                activity.AlreadyReturn = true;
                activity.Needresponse = false;
                // msg.obj must be a String here, or the cast throws ClassCastException.
                Logger.d("DeviceSearchingActivity", (String)msg.obj);
                activity.DisMissH1 = true;
                activity.closeProgressDiag();
                AlertDialog.Builder ad = new AlertDialog.Builder(activity);
                ad.setMessage(activity.getString(R.string.ZefitAlreadyBind) + activity.Sn);
                ad.setNegativeButton(android.R.string.cancel, new DeviceSearchingActivityDismissListener(this));
                // The positive button opens the support mail composer.
                ad.setPositiveButton(R.string.contactsupport, new DeviceSearchingActivityContactSupportListener(this));
                ad.setTitle(activity.getString(me.drakeet.materialdialog.R.string.app_name));
                ad.setIcon(R.drawable.ic_launcherb);
                ad.show();
                activity.Set_DisplayStatus(2);
                activity.IsFindDevice = false;
                return;
            }
            case 2016052401: {
                activity.closeProgressDiag();
                activity.Set_DisplayStatus(2);
                return;
            }
            case 2821: {
                if (activity.mBluetoothLeService != null) {
                    activity.mBluetoothLeService.close();
                }
                DeviceSearchingActivity.mBinding = false;
                activity.AlreadyReturn = true;
                activity.closeProgressDiag();
                activity.Needresponse = false;
                DialogUtil.commonDialog(activity, activity.getString(me.drakeet.materialdialog.R.string.app_name), activity.getString(R.string.NotAllowSameTypeBind));
                activity.Set_DisplayStatus(2);
                activity.IsFindDevice = false;
                return;
            }
        }
        // Every code not listed above, known or not, ends the attempt as a server failure. The
        // service is closed, an error dialog is shown and the service is then disconnected.
        if (activity.mBluetoothLeService != null) {
            activity.mBluetoothLeService.close();
        }
        DeviceSearchingActivity.mBinding = false;
        activity.AlreadyReturn = true;
        activity.Needresponse = false;
        activity.closeProgressDiag();
        Logger.d("DeviceSearchingActivity", (String)msg.obj);
        DialogUtil.commonDialog(activity, activity.getString(me.drakeet.materialdialog.R.string.app_name), "Server not respond");
        if (activity.mBluetoothLeService != null) {
            activity.mBluetoothLeService.disconnect();
        }
        activity.Set_DisplayStatus(2);
        activity.IsFindDevice = false;
    }
}
