/*
 * Turns the main screen's numbered messages into view and preference changes on MainActivity,
 * reading and writing its fields directly. The codes cover sync results (refresh the totals, bring
 * back the sync button, show the update dialog once), auto-sleep (store the switch, start or stop
 * the sleep counter) and prompts (bound label, bind dialog, leaderboard query). The sleep counter
 * is a one-second Timer held in activity.sleepTimer. Cases 111 and 39319 each cancel the previous
 * timer before scheduling their own display task.
 */
package cn.selnorex.pedometer.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import apps.utils.ConfigHelper;
import apps.utils.Logger;
import apps.utils.PublicData;

import java.util.Timer;

class MainActivityHandler
extends Handler {
    /**
     * The timer tasks reach the screen through this field.
     */
    final MainActivity activity;

    MainActivityHandler(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // Codes not listed here are ignored.
        switch (msg.what) {
            // Both codes only refresh the displayed values.
            case 39315: 
            case 39317: {
                Logger.i("test_sync", "syning finish++++++++++reFreshViewValus()");
                Logger.i("MainActivity", "--->mHandler(): what = GETSERVER_SLEEPDATAOK");
                activity.reFreshViewValus();
                return;
            }
            // Auto-sleep off: a begin timestamp of 0 marks that no sleep is in progress.
            case 100: {
                activity.tgbt_sleep.setChecked(false);
                // Stores false, matching the toggle just unchecked.
                activity.setSharePref("AUTOSLEEP_SW_ITEM_KEY", activity.tgbt_sleep.isChecked());
                activity.tv_sleeptime.setVisibility(View.GONE);
                activity.setSharePref("BEGIN_SLEEP_TIME_STAMP", 0L);
                return;
            }
            case 111: {
                activity.tgbt_sleep.setChecked(true);
                activity.setSharePref("AUTOSLEEP_SW_ITEM_KEY", activity.tgbt_sleep.isChecked());
                activity.tv_sleeptime.setVisibility(View.GONE);
                // The value is in milliseconds, as written from System.currentTimeMillis in this
                // case or in 39319.
                activity.beginTime = (Long)activity.getSharePref("BEGIN_SLEEP_TIME_STAMP", ConfigHelper.DATA_LONG);
                Logger.i("MainActivity", "==>>beginTime: " + activity.beginTime);
                // A stored 0 means no sleep start was recorded, so counting starts from now.
                if (activity.beginTime == 0) {
                    activity.beginTime = System.currentTimeMillis();
                }
                // Written back so that a later restore resumes from the same start.
                activity.setSharePref("BEGIN_SLEEP_TIME_STAMP", activity.beginTime);
                // The previous timer is cancelled first, so only one ticks each second.
                if (activity.sleepTimer != null) {
                    activity.sleepTimer.cancel();
                    activity.sleepTimer = null;
                }
                activity.sleepTimer = new Timer();
                // The first tick runs at once and then every 1,000 ms. For example, a start of
                // 1,000,000 and a tick at 1,005,000 give pastTime 5,000 on the Timer thread, and
                // the text is then posted to the UI thread.
                activity.sleepTimer.schedule(new MainActivityRestoredSleepTimerTask(this), 0L, 1000L);
                return;
            }
            // 39320 follows a failed AutoSleep command. The click's 65536 message stored the
            // toggle's new state, so its opposite is the state before the click.
            case 39320: 
            case 39321: {
                // Stores the opposite of the toggle's current state.
                activity.setSharePref("AUTOSLEEP_SW_ITEM_KEY", !activity.tgbt_sleep.isChecked());
                return;
            }
            // Unlike case 111, this always restarts the sleep count from the current time.
            case 39319: {
                // The database row is written off the main thread.
                new Thread(activity.SetSleepTimeRunnable).start();
                // This is the value that message 65536 stored for the click that led here.
                boolean is_sleepON = (Boolean)activity.getSharePref("AUTOSLEEP_SW_ITEM_KEY", ConfigHelper.DATA_BOOLEAN);
                if (is_sleepON) {
                    activity.tv_sleeptime.setVisibility(View.GONE);
                    activity.beginTime = System.currentTimeMillis();
                    activity.setSharePref("BEGIN_SLEEP_TIME_STAMP", activity.beginTime);
                    Logger.i("MainActivity", "==>>beginTime: " + activity.beginTime);
                    if (activity.sleepTimer != null) {
                        activity.sleepTimer.cancel();
                        activity.sleepTimer = null;
                    }
                    activity.sleepTimer = new Timer();
                    // MainActivityNewSleepTimerTask's display takes minutes from sdf1 instead of
                    // the arithmetic used by the restored display.
                    activity.sleepTimer.schedule(new MainActivityNewSleepTimerTask(this), 0L, 1000L);
                } else {
                    activity.tv_sleeptime.setVisibility(View.GONE);
                    activity.setSharePref("BEGIN_SLEEP_TIME_STAMP", 0L);
                }
                return;
            }
            case 20160507: {
                Logger.i("MainActivity", "--------\u540c\u6b65\u5b8c\u4e86.....++reFreshViewValus()");
                activity.reFreshViewValus();
                Logger.i("MainActivity", "--------\u540c\u6b65\u5b8c\u4e86......");
                // isFirst limits the update dialog to the first finished sync.
                if (activity.isUpdate && activity.isFirst) {
                    activity.isFirst = false;
                    activity.showUpdateDialog();
                }
                // Cleared here, when the sync reports its end.
                PublicData.isSynningSportData = false;
                // SetUpDeviceL38iActivity opens only for "ifone" when IsReSet and BindingPedometer
                // are both true.
                if (!PublicData.selectDeviceName.equals("ifone") || !PublicData.IsReSet || !PublicData.BindingPedometer) return;
                Intent intent = new Intent(activity, SetUpDeviceL38iActivity.class);
                activity.startActivity(intent);
                return;
            }
            case 65536: {
                activity.setSharePref("AUTOSLEEP_SW_ITEM_KEY", activity.tgbt_sleep.isChecked());
                return;
            }
            case 39314: {
                // arg1 is 1 when bound, as sent by MainActivity.onCreate.
                activity.showBoundStatus(msg.arg1);
                return;
            }
            case 39312: {
                // The sync button comes back and the progress bar is hidden.
                activity.imgbtnSync.setVisibility(View.VISIBLE);
                activity.showProgressBar.setVisibility(View.GONE);
                return;
            }
            // Same effect as 39312.
            case 999: {
                activity.imgbtnSync.setVisibility(View.VISIBLE);
                activity.showProgressBar.setVisibility(View.GONE);
                return;
            }
            case 65537: {
                Logger.e("MainActivity", "---SEND_QUERY_LEADERBOARD---");
                // The network request runs on a new thread, not on the handler's thread.
                new Thread(activity.queryLeaderBoardRunnable).start();
                return;
            }
            case 20160524: {
                // MainActivity.onCreate sends this when no band is bound.
                activity.askBindOrNot();
                return;
            }
        }
    }
}
