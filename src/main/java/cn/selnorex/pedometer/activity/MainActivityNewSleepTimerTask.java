package cn.selnorex.pedometer.activity;

import java.util.TimerTask;

/** Each second: the time since the sleep began, shown by MainActivityShowNewSleepTime. */
class MainActivityNewSleepTimerTask extends TimerTask {
    final MainActivityHandler handler;

    MainActivityNewSleepTimerTask(MainActivityHandler handler) {
        this.handler = handler;
    }

    @Override
    public void run() {
        MainActivity activity = handler.activity;
        activity.pastTime = System.currentTimeMillis() - activity.beginTime;
        activity.runOnUiThread(new MainActivityShowNewSleepTime(this));
    }
}
