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
class DeviceSearchingActivity$1
extends Handler {
    final DeviceSearchingActivity this$0;

    DeviceSearchingActivity$1(DeviceSearchingActivity activity) {
        this.this$0 = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        Logger.i("DeviceSearchingActivity", "===>>msg.what = " + msg.what);
        // Every message is ignored, including the failure fallback at the end, unless mIsBind is
        // true.
        if (!this$0.mIsBind) return;
        switch (msg.what) {
            case 2840: {
                Logger.i("DeviceSearchingActivity", "ContinueBindingL38i");
                this$0.closeProgressDiag();
                this$0.Set_DisplayStatus(3);
                return;
            }
            case 2839: {
                Logger.i("DeviceSearchingActivity", "Continue Bind......................");
                int mainver = 0;
                int subver = 0;
                // Only the first two dotted parts are compared. For example, "2.15.1" gives
                // mainver 2 and subver 15. With fewer than two parts both stay 0, so any device
                // version passes. A non-numeric part makes parseInt throw NumberFormatException.
                String[] verlist = this$0.serverFWVer.split("\\.");
                if (verlist != null && verlist.length > 1) {
                    mainver = Integer.parseInt(verlist[0].trim());
                    subver = Integer.parseInt(verlist[1].trim());
                }
                this$0.is_showupdatefirm = false;
                // Continue binding when the device firmware is up to date or no update page is to be shown
                if (DeviceSearchingActivity.firmWareMainVersion >= mainver && (DeviceSearchingActivity.firmWareSubVersion >= subver || DeviceSearchingActivity.firmWareMainVersion > mainver) || !this$0.is_showupdatefirm) {
                    this$0.CanContinueBind = true;
                    this$0.orderType = 2;
                    this$0.isNeedConnect = true;
                    this$0.NotReConnect = false;
                    // When the service is null, the bind flags above are still set but no
                    // connection is started.
                    if (this$0.mBluetoothLeService == null) return;
                    BluetoothLeService.NeedSynTime = false;
                    this$0.Needresponse = true;
                    BluetoothLeService.SendTimeOut = true;
                    this$0.mBluetoothLeService.connect(this$0.mDeviceAddress, this$0, true);
                    Logger.w("DeviceSearchingActivity", "--address" + this$0.mDeviceAddress);
                    return;
                }
                Logger.d("DeviceSearchingActivity", "now show  update Page..");
                this$0.is_showupdatefirm = false;
                return;
            }
            case 2824: {
                // A message whose arg1 differs from randomCode came from an earlier attempt and
                // must not stop the current scan.
                if (this$0.randomCode != msg.arg1) return;
                if (this$0.AlreadyReturn) return;
                // Acts only while the flow is at step 1; case 2823 acts only at step 2.
                if (this$0.curBindStep != 1) return;
                this$0.Needresponse = false;
                this$0.mScanning = false;
                this$0.mBluetoothAdapter.stopLeScan(this$0.mLeScanCallback);
                this$0.closeProgressDiag();
                return;
            }
            case 2823: {
                // This runs before the staleness checks, so for "ifone" the screen switches to
                // state 2 even on a stale message.
                if (PublicData.selectDeviceName.equals("ifone")) {
                    this$0.isShow = true;
                    this$0.Set_DisplayStatus(2);
                }
                if (this$0.randomCode != msg.arg1) return;
                if (this$0.AlreadyReturn) return;
                // Both branches stop the scan and close the progress dialog. Only when no device
                // was found is the screen switched to state 2.
                if (!this$0.IsFindDevice) {
                    if (this$0.curBindStep != 2) return;
                    this$0.Needresponse = false;
                    this$0.mScanning = false;
                    this$0.mBluetoothAdapter.stopLeScan(this$0.mLeScanCallback);
                    this$0.closeProgressDiag();
                    this$0.Set_DisplayStatus(2);
                    this$0.IsFindDevice = false;
                    return;
                }
                if (this$0.curBindStep != 2) return;
                this$0.Needresponse = false;
                this$0.mScanning = false;
                this$0.mBluetoothAdapter.stopLeScan(this$0.mLeScanCallback);
                this$0.closeProgressDiag();
                return;
            }
            case 2819: {
                // Every device name marks the service as bound before. The firmware version upload
                // thread starts only for names other than "ifone", "LITE WWW" and "LITE".
                if (PublicData.selectDeviceName.equals("ifone") || PublicData.selectDeviceName.equals("LITE WWW") || PublicData.selectDeviceName.equals("LITE")) {
                    BluetoothLeService.isBindedBefore = true;
                } else {
                    BluetoothLeService.isBindedBefore = true;
                    new Thread(this$0.UploadFwVerRunnable).start();
                }
                // Setting AlreadyReturn makes later 2823/2824 messages for this attempt return
                // early.
                DeviceSearchingActivity.mBinding = false;
                this$0.AlreadyReturn = true;
                this$0.mScanning = false;
                Logger.i("DeviceSearchingActivity", "bindok......................");
                this$0.closeProgressDiag();
                Logger.w("DeviceSearchingActivity", "--address" + this$0.mDeviceAddress);
                // Local running totals are cleared so figures from a previously bound device do
                // not carry over.
                ConfigHelper.setSharePref(this$0, "setting", "LOCAL_DEL_SERVER_FLAG", "0");
                ConfigHelper.setSharePref(this$0, "setting", "cur_steps_total", 0);
                ConfigHelper.setSharePref(this$0, "setting", "cur_calories_total", 0);
                ConfigHelper.setSharePref(this$0, "setting", "cur_dis_total", 0);
                ConfigHelper.setSharePref(this$0, "setting", "cur_sporttime_total", 0);
                ConfigHelper.setSharePref(this$0, "setting", "MAC_KEY", this$0.mDeviceAddress);
                ConfigHelper.setSharePref(this$0, "setting", PublicData.CURRENT_BIND_ID_ITEM, this$0.Sn);
                PublicData.BindingPedometer = true;
                PublicData.bindDeviceName = PublicData.selectDeviceName;
                ConfigHelper.setSharePref(this$0, "setting", "CURRENT_BIND_DEVICE_ITEM", PublicData.bindDeviceName);
                // Today's date in the default time zone, formatted yyyy-MM-dd. It is used as both
                // bounds, so only today's cached sports data is deleted.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                Calendar cal1 = Calendar.getInstance();
                String curDay = sdf.format(cal1.getTime());
                this$0.dbService.delSportsCacheData(curDay, curDay);
                Logger.d("DeviceSearchingActivity", "bind  delete today data :" + curDay);
                this$0.IsFindDevice = true;
                // Remind notes are kept only when the selected device is "ifone".
                if (!PublicData.selectDeviceName.equals("ifone")) {
                    this$0.dbService.deleteRemindNotesTableData();
                }
                this$0.dbService.clearAllCacheData();
                ConfigHelper.setSharePref(this$0, "setting", "is_cent_kilometers_key", false);
                ConfigHelper.setSharePref(this$0, "setting", "TEMP_DAYSTEP", 0);
                ConfigHelper.setSharePref(this$0, "setting", "TEMP_DAYDIS", Float.valueOf(0.0f));
                ConfigHelper.setSharePref(this$0, "setting", "TEMP_DAYCAL", 0);
                ConfigHelper.setSharePref(this$0, "setting", "TEMP_DAYMINS", 0);
                ConfigHelper.setSharePref(this$0, "setting", "TEMP_DAYSLEEP", Float.valueOf(0.0f));
                this$0.DisMissH1 = true;
                // Both branches set screen state 1 and clear Needresponse. Only "LITE WWW" also
                // calls initDeviceTime.
                if (PublicData.selectDeviceName.equals("LITE WWW")) {
                    this$0.Set_DisplayStatus(1);
                    this$0.Needresponse = false;
                    this$0.initDeviceTime();
                } else {
                    this$0.Set_DisplayStatus(1);
                    this$0.Needresponse = false;
                }
                if (PublicData.selectDeviceName.equals("LITE")) {
                    ConfigHelper.setSharePref(this$0, "setting", "time_format_key", "12");
                }
                // All notification switches and auto-sleep are reset to off for the new device.
                ConfigHelper.setSharePref(this$0, "setting", "NOTI_ALLSW_ITEM_KEY", false);
                ConfigHelper.setSharePref(this$0, "setting", "NOTI_CALLSW_ITEM_KEY", false);
                ConfigHelper.setSharePref(this$0, "setting", "NOTI_MISCALLSW_ITEM_KEY", false);
                ConfigHelper.setSharePref(this$0, "setting", "NOTI_SMSSW_ITEM_KEY", false);
                ConfigHelper.setSharePref(this$0, "setting", "NOTI_EMAILSW_ITEM_KEY", false);
                ConfigHelper.setSharePref(this$0, "setting", "NOTI_SOCSW_ITEM_KEY", false);
                ConfigHelper.setSharePref(this$0, "setting", "NOTI_CALSW_ITEM_KEY", false);
                ConfigHelper.setSharePref(this$0, "setting", "NOTI_ANTILOST_SW_ITEM_KEY", false);
                ConfigHelper.setSharePref(this$0, "setting", "AUTOSLEEP_SW_ITEM_KEY", false);
                ConfigHelper.setSharePref(this$0, "setting", "AUTOSLEEP_KEY", false);
                // Default goals are written through PublicData.appContext2 rather than the
                // activity: 7000 steps, 5 distance, 350 calories and 8 sleep.
                ConfigHelper.setSharePref(PublicData.appContext2, "setting", "total_target_steps_key", 7000);
                ConfigHelper.setSharePref(PublicData.appContext2, "setting", "total_target_distance_key", 5);
                ConfigHelper.setSharePref(PublicData.appContext2, "setting", "total_target_calories_key", 350);
                ConfigHelper.setSharePref(PublicData.appContext2, "setting", "total_target_sleep_key", 8);
                // The unit is only read here for logging; nothing below uses it.
                String unit_key = (String)ConfigHelper.getSharePref(PublicData.appContext2, "setting", "UNIT_KEY", 1);
                Logger.e("DeviceSearchingActivity", "\u7ed1\u5b9a\u6210\u529f\u524d,\u672c\u5730\u8bbe\u7f6e\u7684\u5355\u4f4dunit:" + unit_key);
                // The upload runs last, after all local state for the new binding has been
                // written.
                this$0.uploadInfoToServer();
                return;
            }
            case 2820: {
                // The service is closed before the dialog, so no connection stays open while the
                // user decides.
                if (this$0.mBluetoothLeService != null) {
                    this$0.mBluetoothLeService.close();
                }
                DeviceSearchingActivity.mBinding = false;
                this$0.AlreadyReturn = true;
                this$0.Needresponse = false;
                // msg.obj must be a String here, or the cast throws ClassCastException.
                Logger.d("DeviceSearchingActivity", (String)msg.obj);
                this$0.DisMissH1 = true;
                this$0.closeProgressDiag();
                AlertDialog.Builder ad = new AlertDialog.Builder(this$0);
                ad.setMessage(this$0.getString(R.string.ZefitAlreadyBind) + this$0.Sn);
                ad.setNegativeButton(android.R.string.cancel, new DeviceSearchingActivity$1$1(this));
                // The positive button opens the support mail composer.
                ad.setPositiveButton(R.string.contactsupport, new DeviceSearchingActivity$1$2(this));
                ad.setTitle(this$0.getString(me.drakeet.materialdialog.R.string.app_name));
                ad.setIcon(R.drawable.ic_launcherb);
                ad.show();
                this$0.Set_DisplayStatus(2);
                this$0.IsFindDevice = false;
                return;
            }
            case 2016052401: {
                this$0.closeProgressDiag();
                this$0.Set_DisplayStatus(2);
                return;
            }
            case 2821: {
                if (this$0.mBluetoothLeService != null) {
                    this$0.mBluetoothLeService.close();
                }
                DeviceSearchingActivity.mBinding = false;
                this$0.AlreadyReturn = true;
                this$0.closeProgressDiag();
                this$0.Needresponse = false;
                DialogUtil.commonDialog(this$0, this$0.getString(me.drakeet.materialdialog.R.string.app_name), this$0.getString(R.string.NotAllowSameTypeBind));
                this$0.Set_DisplayStatus(2);
                this$0.IsFindDevice = false;
                return;
            }
        }
        // Every code not listed above, known or not, ends the attempt as a server failure. The
        // service is closed, an error dialog is shown and the service is then disconnected.
        if (this$0.mBluetoothLeService != null) {
            this$0.mBluetoothLeService.close();
        }
        DeviceSearchingActivity.mBinding = false;
        this$0.AlreadyReturn = true;
        this$0.Needresponse = false;
        this$0.closeProgressDiag();
        Logger.d("DeviceSearchingActivity", (String)msg.obj);
        DialogUtil.commonDialog(this$0, this$0.getString(me.drakeet.materialdialog.R.string.app_name), "Server not respond");
        if (this$0.mBluetoothLeService != null) {
            this$0.mBluetoothLeService.disconnect();
        }
        this$0.Set_DisplayStatus(2);
        this$0.IsFindDevice = false;
    }
}
