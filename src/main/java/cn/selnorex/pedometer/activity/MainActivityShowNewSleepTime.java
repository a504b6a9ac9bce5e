/*
 * Runnable that writes the activity's pastTime, reached through the timer task's handler, into the
 * sleep-time view as hours, minutes and seconds.
 */
package cn.selnorex.pedometer.activity;

import java.util.Date;

class MainActivityShowNewSleepTime
implements Runnable {
    final MainActivityNewSleepTimerTask task;

    MainActivityShowNewSleepTime(MainActivityNewSleepTimerTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        MainActivity activity = task.handler.activity;
        // Whole hours come from integer division, so 5,400,000 ms shows as 1hr.
        activity.tv_sleeptime.setText(activity.pastTime / 60 / 60 / 1000 + "hr " + activity.sdf1.format(new Date(activity.pastTime)) + "min " + activity.sdf2.format(new Date(activity.pastTime)) + "s ");
    }
}
