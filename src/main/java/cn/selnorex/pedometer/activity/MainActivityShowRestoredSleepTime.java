/*
 * Runnable that shows the activity's pastTime in the sleep-time view, computing the minutes with
 * arithmetic instead of a date formatter.
 */
package cn.selnorex.pedometer.activity;

import java.util.Date;

class MainActivityShowRestoredSleepTime
implements Runnable {
    final MainActivityRestoredSleepTimerTask task;

    MainActivityShowRestoredSleepTime(MainActivityRestoredSleepTimerTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        MainActivity activity = task.handler.activity;
        // Minutes are what remains after the whole hours, divided by 60000: 5,400,000 ms leaves
        // 1,800,000, which gives 30min.
        activity.tv_sleeptime.setText(activity.pastTime / 60 / 60 / 1000 + "hr " + (activity.pastTime - activity.pastTime / 3600 / 1000 * 3600 * 1000) / 60000 + "min " + activity.sdf2.format(new Date(activity.pastTime)) + "s ");
    }
}
