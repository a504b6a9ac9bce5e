/*
 * Applies the device's reply to a notification-switch write to NotificationActivity's screen,
 * keyed by msg.what: 12838 reverts the switch named by the static curSynType, and 12839 stores
 * switch states in the "setting" preferences through ConfigHelper. The handler reads and writes
 * the activity's fields directly. The activity must therefore set curSynType, Randomcode, the
 * is_*_on flags and isAlreadyReturn before the reply arrives. Messages are acted on only while
 * mIsBind is true. A reply counts only if its arg1 equals Randomcode, and isAlreadyReturn lets
 * just the first such reply through.
 */
package cn.selnorex.pedometer.activity;

import android.app.AlertDialog;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import apps.utils.ConfigHelper;
import apps.utils.Logger;

import cn.selnorex.pedometer.activity_l88.R;

/**
 * Holds a strong reference to the activity, so any message still queued keeps the activity
 * reachable until it is handled.
 */
class NotificationActivityHandler extends Handler{
	
	final NotificationActivity activity;
	
	NotificationActivityHandler(NotificationActivity activity){
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		// While mIsBind is false, every message is dropped without touching the activity's state.
		if (activity.mIsBind){
			switch (msg.what)
			{
				case 12838: // setting failed: revert the switch that was toggled
					// These two flags are set for every failure message before the arg1 check, so
					// they change even for a reply to an older request.
					activity.isResultFlag = true;
					activity.isSynUpload = true;
					// arg1 carries the request code. A reply whose code differs from the current
					// Randomcode changes nothing beyond the two flags above.
					if (msg.arg1 == activity.Randomcode) {
						// isAlreadyReturn makes the revert run once per request. A second matching
						// failure, or a failure after a success, finds it true and does nothing.
						if (!activity.isAlreadyReturn){
							activity.isAlreadyReturn = true;
							activity.IsSyning = false;
							activity.isSynTimeFormatSuccess = false;
							activity.closeProgressDiag();
							// Brings back tv_save and hides showProgressBar, returning the screen
							// to its idle layout.
							activity.tv_save.setVisibility(View.VISIBLE);
							activity.showProgressBar.setVisibility(View.GONE);
							
							// curSynType names the switch whose change was sent: 0 for all, and 1
							// to 7 for a single switch. Any other value reverts nothing.
							switch(NotificationActivity.curSynType)
							{
							case 0:	//0-All
								// needHandler is false only while these switches are set from
								// code, and is set back to true right after the last one.
								activity.needHandler = false;
								// The all switch is flipped back first. Each single switch is then
								// set to match the all switch's restored state.
								activity.noti_all_btn.setChecked(!activity.noti_all_btn.isChecked());
								activity.noti_call_btn.setChecked(activity.noti_all_btn.isChecked());
								activity.noti_missed_btn.setChecked(activity.noti_all_btn.isChecked());
								activity.noti_sms_btn.setChecked(activity.noti_all_btn.isChecked());
								activity.noti_email_btn.setChecked(activity.noti_all_btn.isChecked());
								activity.noti_soc_btn.setChecked(activity.noti_all_btn.isChecked());
								activity.noti_cal_btn.setChecked(activity.noti_all_btn.isChecked());
								activity.noti_anti_btn.setChecked(activity.noti_all_btn.isChecked());
								activity.needHandler = true;
								break;
							case 1:	//1-Call
								activity.needHandler = false;
								// Flipping the switch back undoes the toggle the device rejected.
								// For example, a call switch turned on ends up off again.
								activity.noti_call_btn.setChecked(!activity.noti_call_btn.isChecked()); 
								activity.needHandler = true;
								break;
							case 2:	//2-Missed Call
								activity.needHandler = false;
								activity.noti_missed_btn.setChecked(!activity.noti_missed_btn.isChecked()); 
								activity.needHandler = true;
								break;
							case 3:	//3-SMS
								activity.needHandler = false;
								activity.noti_sms_btn.setChecked(!activity.noti_sms_btn.isChecked()); 
								activity.needHandler = true;
								break;
							case 4:	//4-eMail
								activity.needHandler = false;
								activity.noti_email_btn.setChecked(!activity.noti_email_btn.isChecked()); 
								activity.needHandler = true;
								break;
							case 5:	//5-Social Media
								activity.needHandler = false;
								activity.noti_soc_btn.setChecked(!activity.noti_soc_btn.isChecked()); 
								activity.needHandler = true;
								break;
							case 6:	//6-Calendar
								activity.needHandler = false;
								activity.noti_cal_btn.setChecked(!activity.noti_cal_btn.isChecked()); 
								activity.needHandler = true;
								break;
							case 7:	//7-Anti Lost
								activity.needHandler = false;
								activity.noti_anti_btn.setChecked(!activity.noti_anti_btn.isChecked());
								activity.needHandler = true;
								break;	
					
							default:
								break;
							}	
						}
					}
				break;
				case 12839: // setting succeeded: persist the switch states
					// As in the failure case, both flags are set before the request code is
					// checked.
					activity.isResultFlag = true;
					activity.isSynUpload = true;
					if (msg.arg1 == activity.Randomcode) {
						if (!activity.isAlreadyReturn){
							// The Bluetooth service is closed only on success; the failure branch
							// leaves it open.
							if (activity.mBluetoothLeService !=null)
								activity.mBluetoothLeService.close();
							activity.isAlreadyReturn = true;
							activity.IsSyning = false;
							activity.isSynTimeFormatSuccess = true;
							activity.closeProgressDiag();
							activity.tv_save.setVisibility(View.VISIBLE);
							activity.showProgressBar.setVisibility(View.GONE);

							// conut goes back to 0 on every accepted success.
							activity.conut=0;
							// leafs is emptied only for the "ifone" device type. deviceType must
							// be non-null here, or equals throws.
							if(activity.deviceType.equals("ifone")){
								activity.leafs.clear();
							}
							Logger.e("NotificationActivity", "curSynType="+NotificationActivity.curSynType);
							switch(NotificationActivity.curSynType)
							{
							case 0:	//0-All
								// is_all_on is raised only when all seven single flags are true.
								// If any of them is false, it keeps whatever value it had.
								if (activity.is_call_on && activity.is_miscall_on && activity.is_sms_on && activity.is_email_on &&
											activity.is_soc_on && activity.is_cal_on && activity.is_antilost_on){	
										activity.is_all_on = true;
										activity.noti_all_btn.setChecked(activity.is_all_on);
									}
								
								// All eight keys are written, so the stored state matches the
								// activity's fields after an all-switch change.
								ConfigHelper.setSharePref(activity,"setting", "NOTI_ALLSW_ITEM_KEY", activity.is_all_on);
								ConfigHelper.setSharePref(activity,"setting", "NOTI_CALLSW_ITEM_KEY", activity.is_call_on);
								ConfigHelper.setSharePref(activity,"setting", "NOTI_MISCALLSW_ITEM_KEY", activity.is_miscall_on);
								ConfigHelper.setSharePref(activity,"setting", "NOTI_SMSSW_ITEM_KEY", activity.is_sms_on);
								ConfigHelper.setSharePref(activity,"setting", "NOTI_EMAILSW_ITEM_KEY", activity.is_email_on);
								ConfigHelper.setSharePref(activity,"setting", "NOTI_SOCSW_ITEM_KEY", activity.is_soc_on);
								ConfigHelper.setSharePref(activity,"setting", "NOTI_CALSW_ITEM_KEY", activity.is_cal_on);
								ConfigHelper.setSharePref(activity,"setting", "NOTI_ANTILOST_SW_ITEM_KEY", activity.is_antilost_on);
								
								// Each single switch is then set to the all switch's current
								// state. For example, with noti_all_btn checked, all seven
								// switches become checked.
								activity.noti_call_btn.setChecked(activity.noti_all_btn.isChecked());
								activity.noti_missed_btn.setChecked(activity.noti_all_btn.isChecked());
								activity.noti_sms_btn.setChecked(activity.noti_all_btn.isChecked());
								activity.noti_email_btn.setChecked(activity.noti_all_btn.isChecked());
								activity.noti_soc_btn.setChecked(activity.noti_all_btn.isChecked());
								activity.noti_cal_btn.setChecked(activity.noti_all_btn.isChecked());
								activity.noti_anti_btn.setChecked(activity.noti_all_btn.isChecked());								
								
								break;
								case 1:	//1-Call
									// A single-switch change writes only that switch's key;
									// NOTI_ALLSW_ITEM_KEY keeps its stored value.
									ConfigHelper.setSharePref(activity,"setting", "NOTI_CALLSW_ITEM_KEY", activity.is_call_on);
									break;
								case 2:	//2-Missed Call
									ConfigHelper.setSharePref(activity,"setting", "NOTI_MISCALLSW_ITEM_KEY", activity.is_miscall_on);
									break;
								case 3:	//3-SMS
									ConfigHelper.setSharePref(activity,"setting", "NOTI_SMSSW_ITEM_KEY", activity.is_sms_on);
									break;
								case 4:	//4-eMail
									ConfigHelper.setSharePref(activity,"setting", "NOTI_EMAILSW_ITEM_KEY", activity.is_email_on);
									break;
								case 5:	//5-Social Media
									ConfigHelper.setSharePref(activity,"setting", "NOTI_SOCSW_ITEM_KEY", activity.is_soc_on);
									break;
								case 6:	//6-Calendar	
									ConfigHelper.setSharePref(activity,"setting", "NOTI_CALSW_ITEM_KEY", activity.is_cal_on);
									break;
								case 7:	//7-Anti Lost
									ConfigHelper.setSharePref(activity,"setting", "NOTI_ANTILOST_SW_ITEM_KEY", activity.is_antilost_on);
									break;							
								// 1001 recomputes is_all_on from the seven flags in both
								// directions. It marks the all switch through its background
								// drawable instead of setChecked, shows a success dialog, then
								// writes all eight keys.
								case 1001: //notify noti switch value.
									Logger.e("NotificationActivity", "+++1001");
									if (activity.is_call_on && activity.is_miscall_on && activity.is_sms_on && activity.is_email_on &&
											activity.is_soc_on && activity.is_cal_on && activity.is_antilost_on){	
										activity.is_all_on = true;
										activity.noti_all_btn.setBackgroundResource(R.drawable.sw_checked);
									}else{
										activity.is_all_on = false;
										activity.noti_all_btn.setBackgroundResource(R.drawable.sw_check_un);
									}
									Logger.d("NotificationActivity", "getNOtiBytes  original data :" + activity.is_call_on + activity.is_miscall_on + activity.is_sms_on + 
											activity.is_email_on + activity.is_soc_on + activity.is_cal_on + activity.is_antilost_on);

									activity.closeProgressDiag();
									activity.builder  = new AlertDialog.Builder(activity);
									activity.builder.setIcon(R.drawable.ic_launcherb);
									activity.builder.setTitle(me.drakeet.materialdialog.R.string.app_name);
									activity.builder.setMessage(R.string.success);
									activity.builder.setPositiveButton(activity.getString(android.R.string.ok), null);
									activity.builder.show();
						      		
						      		// show() returns without waiting for the user, so these writes
						      		// happen while the dialog is still open.
						      		ConfigHelper.setSharePref(activity,"setting", "NOTI_ALLSW_ITEM_KEY", activity.is_all_on);
									ConfigHelper.setSharePref(activity,"setting", "NOTI_CALLSW_ITEM_KEY", activity.is_call_on);
									ConfigHelper.setSharePref(activity,"setting", "NOTI_MISCALLSW_ITEM_KEY", activity.is_miscall_on);
									ConfigHelper.setSharePref(activity,"setting", "NOTI_SMSSW_ITEM_KEY", activity.is_sms_on);
									ConfigHelper.setSharePref(activity,"setting", "NOTI_EMAILSW_ITEM_KEY", activity.is_email_on);
									ConfigHelper.setSharePref(activity,"setting", "NOTI_SOCSW_ITEM_KEY", activity.is_soc_on);
									ConfigHelper.setSharePref(activity,"setting", "NOTI_CALSW_ITEM_KEY", activity.is_cal_on);
									ConfigHelper.setSharePref(activity,"setting", "NOTI_ANTILOST_SW_ITEM_KEY", activity.is_antilost_on);
									break;
							default:
								break;
							}						
						}
					}break;
			}
		}
	}
}
