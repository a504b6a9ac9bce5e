/*
 * Reuses the notification layout with the all switch hidden and loads seven switches from KEYS. A
 * click sets curSynType and calls saveNotification(true). That call shows a progress dialog and
 * sends a NotifySwitch with the seven states through BluetoothUtil. The result is posted to the
 * handler as 12839 for success or 12838 for failure, with arg1 set to that send's Randomcode.
 * saveNotification(false) instead writes the seven switches and a derived all flag to the
 * preferences.
 */
package cn.selnorex.pedometer.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.CompoundButton;

import apps.utils.ConfigHelper;
import apps.utils.DialogUtil;

import cn.selnorex.pedometer.activity_l88.R;
import cn.selnorex.pedometer.protocol.AboutState.NotifySwitch;
import cn.selnorex.pedometer.protocol.BluetoothUtil;
import cn.selnorex.pedometer.protocol.IResultCallback;
import cn.selnorex.pedometer.protocol.Leaf;

import java.util.Random;

/** The notification switches of the L38i bands, sent through BluetoothUtil. */
public class NotificationL38iActivity extends Activity {

	/** 1 call to 7 anti-lost. */
	static int curSynType;
	/**
	 * KEYS follows the button order, and index i is curSynType i + 1.
	 */
	private static final String[] KEYS = {"NOTI_CALLSW_ITEM_KEY", "NOTI_MISCALLSW_ITEM_KEY", "NOTI_SMSSW_ITEM_KEY",
			"NOTI_EMAILSW_ITEM_KEY", "NOTI_SOCSW_ITEM_KEY", "NOTI_CALSW_ITEM_KEY", "NOTI_ANTILOST_SW_ITEM_KEY"};

	Handler mHandler;
	int Randomcode;
	boolean isAlreadyReturn;
	AlertDialog.Builder builder;
	CompoundButton noti_call_btn, noti_missed_btn, noti_sms_btn, noti_email_btn, noti_soc_btn, noti_cal_btn, noti_anti_btn;
	private CompoundButton[] buttons;
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notification);
		mHandler = new NotificationL38iActivityHandler(this);
		// The all switch is hidden here; its stored value is derived from the seven others when
		// they are saved.
		findViewById(R.id.noti_all_btn).setVisibility(View.GONE);
		noti_call_btn = (CompoundButton) findViewById(R.id.noti_call_btn);
		noti_missed_btn = (CompoundButton) findViewById(R.id.noti_missed_btn);
		noti_sms_btn = (CompoundButton) findViewById(R.id.noti_sms_btn);
		noti_email_btn = (CompoundButton) findViewById(R.id.noti_email_btn);
		noti_soc_btn = (CompoundButton) findViewById(R.id.noti_soc_btn);
		noti_cal_btn = (CompoundButton) findViewById(R.id.noti_cal_btn);
		noti_anti_btn = (CompoundButton) findViewById(R.id.noti_anti_btn);
		buttons = new CompoundButton[]{noti_call_btn, noti_missed_btn, noti_sms_btn, noti_email_btn, noti_soc_btn, noti_cal_btn, noti_anti_btn};
		for (int i = 0; i < buttons.length; i++) {
			// Numbering starts at 1 so the types match the older screen, where 0 is the all
			// switch.
			final int type = i + 1;
			buttons[i].setChecked((Boolean) ConfigHelper.getSharePref(this, "setting", KEYS[i], ConfigHelper.DATA_BOOLEAN));
			buttons[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					curSynType = type;
					saveNotification(true);
				}
			});
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mHandler.removeCallbacksAndMessages(null);
	}

	/** toBand: send the switches as shown to the band; otherwise keep them. */
	void saveNotification(boolean toBand) {
		boolean[] on = new boolean[buttons.length];
		// all stays true only if every switch is on; six on and one off store false.
		boolean all = true;
		for (int i = 0; i < buttons.length; i++) {
			on[i] = buttons[i].isChecked();
			all &= on[i];
			if (!toBand) {
				ConfigHelper.setSharePref(this, "setting", KEYS[i], on[i]);
			}
		}
		if (!toBand) {
			ConfigHelper.setSharePref(this, "setting", "NOTI_ALLSW_ITEM_KEY", all);
			return;
		}
		Randomcode = new Random().nextInt();
		// The code is copied so that each callback reports the send it belongs to, even after a
		// later send.
		final int code = Randomcode;
		isAlreadyReturn = false;
		progressDialog = DialogUtil.showMsg(this, getString(R.string.syncing));
		progressDialog.show();
		BluetoothUtil.getInstance().send(new NotifySwitch(new IResultCallback() {
			@Override
			public void onSuccess(Leaf leaf) {
				// continueSend is called on success before the result is posted.
				BluetoothUtil.getInstance().continueSend();
				mHandler.obtainMessage(12839, code, 0).sendToTarget();
			}

			@Override
			public void onFaild(Leaf leaf) {
				mHandler.obtainMessage(12838, code, 0).sendToTarget();
			}
		}, on));
	}

	void closeProgressDiag() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}
}
