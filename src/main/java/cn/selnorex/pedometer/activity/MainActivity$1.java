package cn.selnorex.pedometer.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import apps.utils.Logger;
import apps.utils.PublicData;

import java.util.Timer;

class MainActivity$1
extends Handler {
    final MainActivity this$0;

    MainActivity$1(MainActivity activity) {
        this.this$0 = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            // Both codes only refresh the displayed values.
            case 39315: 
            case 39317: {
                Logger.i("test_sync", "syning finish++++++++++reFreshViewValus()");
                Logger.i("MainActivity", "--->mHandler(): what = GETSERVER_SLEEPDATAOK");
                this$0.reFreshViewValus();
                return;
            }
            // Auto-sleep off: a begin timestamp of 0 marks that no sleep is in progress. 8 is
            // View.GONE.
            case 100: {
                this$0.tgbt_sleep.setChecked(false);
                this$0.setSharePref("AUTOSLEEP_SW_ITEM_KEY", this$0.tgbt_sleep.isChecked());
                this$0.tv_sleeptime.setVisibility(8);
                this$0.setSharePref("BEGIN_SLEEP_TIME_STAMP", 0L);
                return;
            }
            case 111: {
                this$0.tgbt_sleep.setChecked(true);
                this$0.setSharePref("AUTOSLEEP_SW_ITEM_KEY", this$0.tgbt_sleep.isChecked());
                this$0.tv_sleeptime.setVisibility(8);
                this$0.beginTime = (Long)this$0.getSharePref("BEGIN_SLEEP_TIME_STAMP", 3);
                Logger.i("MainActivity", "==>>beginTime: " + this$0.beginTime);
                // A stored 0 means no sleep start was recorded, so counting starts from now.
                if (this$0.beginTime == 0) {
                    this$0.beginTime = System.currentTimeMillis();
                }
                this$0.setSharePref("BEGIN_SLEEP_TIME_STAMP", this$0.beginTime);
                // The previous timer is cancelled first, so only one ticks each second.
                if (this$0.sleepTimer != null) {
                    this$0.sleepTimer.cancel();
                    this$0.sleepTimer = null;
                }
                this$0.sleepTimer = new Timer();
                this$0.sleepTimer.schedule(new MainActivity$1$2(this), 0L, 1000L);
                return;
            }
            case 39320: 
            case 39321: {
                // Stores the opposite of the toggle's current state.
                this$0.setSharePref("AUTOSLEEP_SW_ITEM_KEY", this$0.tgbt_sleep.isChecked() ? false : true);
                return;
            }
            // Unlike case 111, this always restarts the sleep count from the current time.
            case 39319: {
                new Thread(this$0.SetSleepTimeRunnable).start();
                boolean is_sleepON = (Boolean)this$0.getSharePref("AUTOSLEEP_SW_ITEM_KEY", 4);
                if (is_sleepON) {
                    this$0.tv_sleeptime.setVisibility(8);
                    this$0.beginTime = System.currentTimeMillis();
                    this$0.setSharePref("BEGIN_SLEEP_TIME_STAMP", this$0.beginTime);
                    Logger.i("MainActivity", "==>>beginTime: " + this$0.beginTime);
                    if (this$0.sleepTimer != null) {
                        this$0.sleepTimer.cancel();
                        this$0.sleepTimer = null;
                    }
                    this$0.sleepTimer = new Timer();
                    this$0.sleepTimer.schedule(new MainActivity$1$1(this), 0L, 1000L);
                } else {
                    this$0.tv_sleeptime.setVisibility(8);
                    this$0.setSharePref("BEGIN_SLEEP_TIME_STAMP", 0L);
                }
                return;
            }
            case 20160507: {
                Logger.i("MainActivity", "--------\u540c\u6b65\u5b8c\u4e86.....++reFreshViewValus()");
                this$0.reFreshViewValus();
                Logger.i("MainActivity", "--------\u540c\u6b65\u5b8c\u4e86......");
                // isFirst limits the update dialog to the first finished sync.
                if (this$0.isUpdate && this$0.isFirst) {
                    this$0.isFirst = false;
                    this$0.showUpdateDialog();
                }
                PublicData.isSynningSportData = false;
                // SetUpDeviceL38iActivity opens only for "ifone" when IsReSet and BindingPedometer
                // are both true.
                if (!PublicData.selectDeviceName.equals("ifone") || !PublicData.IsReSet || !PublicData.BindingPedometer) return;
                Intent intent = new Intent(this$0, SetUpDeviceL38iActivity.class);
                this$0.startActivity(intent);
                return;
            }
            case 65536: {
                this$0.setSharePref("AUTOSLEEP_SW_ITEM_KEY", this$0.tgbt_sleep.isChecked());
                return;
            }
            case 39314: {
                this$0.showBoundStatus(msg.arg1);
                return;
            }
            case 39312: {
                // 0 is View.VISIBLE; the sync button comes back and the progress bar is hidden.
                this$0.imgbtnSync.setVisibility(0);
                this$0.showProgressBar.setVisibility(8);
                return;
            }
            case 999: {
                this$0.imgbtnSync.setVisibility(0);
                this$0.showProgressBar.setVisibility(8);
                return;
            }
            case 65537: {
                Logger.e("MainActivity", "---SEND_QUERY_LEADERBOARD---");
                new Thread(this$0.queryLeaderBoardRunnable).start();
                return;
            }
            case 20160524: {
                this$0.askBindOrNot();
                return;
            }
        }
    }
}
