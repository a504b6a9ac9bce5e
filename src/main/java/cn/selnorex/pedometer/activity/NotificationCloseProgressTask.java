package cn.selnorex.pedometer.activity;

/**
 * Runs the activity's closeProgressDiag whenever this task is executed.
 */
class NotificationCloseProgressTask implements Runnable{
	
	final NotificationActivity activity;
	
	NotificationCloseProgressTask(NotificationActivity activity){
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.closeProgressDiag();
		
	}

}
