package cn.selnorex.pedometer.activity;

import java.util.TimerTask;

/** Each second: the time since the sleep began, shown by MainActivity$1$1$1. */
class MainActivity$1$1 extends TimerTask {
    final MainActivity$1 this$1;

    MainActivity$1$1(MainActivity$1 handler) {
        this.this$1 = handler;
    }

    @Override
    public void run() {
        MainActivity activity = this$1.this$0;
        activity.pastTime = System.currentTimeMillis() - activity.beginTime;
        activity.runOnUiThread(new MainActivity$1$1$1(this));
    }
}
