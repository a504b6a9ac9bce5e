/*
 * Handles the device's reply to a notification-switch write on NotificationL38iActivity. 12838
 * flips the switch named by the static curSynType back and shows a "setting failed" dialog. 12839
 * calls saveNotification(false) and shows a success dialog. Either reply counts only when arg1
 * equals the activity's Randomcode. Both set isAlreadyReturn and close the progress dialog before
 * anything else.
 */
package cn.selnorex.pedometer.activity;

import android.app.AlertDialog;
import android.os.Handler;
import android.os.Message;

import cn.selnorex.pedometer.activity_l88.R;

class NotificationL38iActivityHandler extends Handler{
	
	final NotificationL38iActivity activity;
	
	NotificationL38iActivityHandler(NotificationL38iActivity activity){
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
			case 12838: // setting failed: revert the switch that was toggled
				// There is no mIsBind or isAlreadyReturn check here, so every reply with a
				// matching code is acted on, including a repeat.
				if (msg.arg1 == activity.Randomcode) {
					activity.isAlreadyReturn = true;
					activity.closeProgressDiag();
					// curSynType 0, or any value outside 1 to 7, reverts nothing but still shows
					// the failure dialog.
					switch (NotificationL38iActivity.curSynType) {
					case 1:	//1-Call
						activity.noti_call_btn.setChecked(!activity.noti_call_btn.isChecked());
						break;
					case 2:	//2-Missed Call
						activity.noti_missed_btn.setChecked(!activity.noti_missed_btn.isChecked());
						break;
					case 3:	//3-SMS
						activity.noti_sms_btn.setChecked(!activity.noti_sms_btn.isChecked());
						break;
					case 4:	//4-eMail
						activity.noti_email_btn.setChecked(!activity.noti_email_btn.isChecked());
						break;
					case 5:	//5-Social Media
						activity.noti_soc_btn.setChecked(!activity.noti_soc_btn.isChecked());
						break;
					case 6:	//6-Calendar
						activity.noti_cal_btn.setChecked(!activity.noti_cal_btn.isChecked());
						break;
					case 7:	//7-Anti Lost
						activity.noti_anti_btn.setChecked(!activity.noti_anti_btn.isChecked());
						break;

					default:
						break;
					}
					// The new builder replaces any earlier one stored in activity.builder.
					activity.builder  = new AlertDialog.Builder(activity);
					activity.builder.setIcon(R.drawable.ic_launcherb);
					activity.builder.setTitle(me.drakeet.materialdialog.R.string.app_name);
					activity.builder.setMessage(R.string.setting_failed);
					activity.builder.setPositiveButton(activity.getString(android.R.string.ok), null);
					activity.builder.show();
				}
			break;
			case 12839: // setting succeeded
				if (msg.arg1 == activity.Randomcode) {
					activity.isAlreadyReturn = true;
					activity.closeProgressDiag();
					
					activity.saveNotification(false);
					
					activity.builder  = new AlertDialog.Builder(activity);
					activity.builder.setIcon(R.drawable.ic_launcherb);
					activity.builder.setTitle(me.drakeet.materialdialog.R.string.app_name);
					activity.builder.setMessage(R.string.success);
					activity.builder.setPositiveButton(activity.getString(android.R.string.ok), null);
					activity.builder.show();
					
				}
			break;
		}
	}
}
