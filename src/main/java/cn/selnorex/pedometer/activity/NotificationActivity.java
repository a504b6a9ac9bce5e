/*
 * Shows eight notification switches loaded from the "setting" preferences. A click copies the
 * switches into the is_* fields, and the all switch forces the other seven. sendSwitches then
 * shows progress, schedules a 20-second close task and asks the bound BluetoothLeService to
 * connect with this screen as its OrderScreen. The service calls nextOrder, which builds a
 * NotifySwitch from the is_* fields. The result is posted to the handler as 12839 for success or
 * 12838 for failure, with arg1 set to the Randomcode current when the order was built.
 */
package cn.selnorex.pedometer.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import apps.utils.ConfigHelper;
import apps.utils.DialogUtil;

import cn.selnorex.pedometer.activity_l88.R;
import cn.selnorex.pedometer.protocol.AboutState.NotifySwitch;
import cn.selnorex.pedometer.protocol.IResultCallback;
import cn.selnorex.pedometer.protocol.Leaf;
import cn.selnorex.pedometer.service.BluetoothLeL38IService;
import cn.selnorex.pedometer.service.BluetoothLeService;

import java.util.LinkedList;
import java.util.Random;

/** The notification switches of the older bands; a change goes to the band before it is kept. */
public class NotificationActivity extends Activity implements BluetoothLeService.OrderScreen {

	/**
	 * 20 seconds in milliseconds, the delay before NotificationCloseProgressTask runs.
	 */
	private static final long ANSWER_TIMEOUT = 20000;
	/** 0 all, 1 call to 7 anti-lost. */
	static int curSynType;

	Handler mHandler;
	BluetoothLeService mBluetoothLeService;
	/**
	 * needHandler starts true; while it is false, clicks on the switches do nothing.
	 */
	boolean mIsBind, isResultFlag, isSynUpload, IsSyning, isSynTimeFormatSuccess, isAlreadyReturn, needHandler = true;
	boolean is_all_on, is_call_on, is_miscall_on, is_sms_on, is_email_on, is_soc_on, is_cal_on, is_antilost_on;
	int Randomcode, conut;
	String deviceType;
	/**
	 * Each order built by nextOrder is appended here.
	 */
	LinkedList<Leaf> leafs = new LinkedList<Leaf>();
	AlertDialog.Builder builder;
	CompoundButton noti_all_btn, noti_call_btn, noti_missed_btn, noti_sms_btn, noti_email_btn, noti_soc_btn, noti_cal_btn, noti_anti_btn;
	TextView tv_save;
	ProgressBar showProgressBar;
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notification);
		mHandler = new NotificationActivityHandler(this);
		deviceType = (String) getSharePref("CURRENT_BIND_DEVICE_ITEM", ConfigHelper.DATA_STRING);
		tv_save = (TextView) findViewById(R.id.tv_save);
		showProgressBar = (ProgressBar) findViewById(R.id.showProgressBar);
		noti_all_btn = (CompoundButton) findViewById(R.id.noti_all_btn);
		noti_call_btn = (CompoundButton) findViewById(R.id.noti_call_btn);
		noti_missed_btn = (CompoundButton) findViewById(R.id.noti_missed_btn);
		noti_sms_btn = (CompoundButton) findViewById(R.id.noti_sms_btn);
		noti_email_btn = (CompoundButton) findViewById(R.id.noti_email_btn);
		noti_soc_btn = (CompoundButton) findViewById(R.id.noti_soc_btn);
		noti_cal_btn = (CompoundButton) findViewById(R.id.noti_cal_btn);
		noti_anti_btn = (CompoundButton) findViewById(R.id.noti_anti_btn);
		// The button order matches the keys, and index i is the curSynType value: 0 is the all
		// switch, 1 is call and so on up to 7 for anti-lost.
		final CompoundButton[] buttons = {noti_all_btn, noti_call_btn, noti_missed_btn, noti_sms_btn, noti_email_btn, noti_soc_btn, noti_cal_btn, noti_anti_btn};
		String[] keys = {"NOTI_ALLSW_ITEM_KEY", "NOTI_CALLSW_ITEM_KEY", "NOTI_MISCALLSW_ITEM_KEY", "NOTI_SMSSW_ITEM_KEY",
				"NOTI_EMAILSW_ITEM_KEY", "NOTI_SOCSW_ITEM_KEY", "NOTI_CALSW_ITEM_KEY", "NOTI_ANTILOST_SW_ITEM_KEY"};
		for (int i = 0; i < buttons.length; i++) {
			final int type = i;
			// Each switch starts from its stored value.
			buttons[i].setChecked((Boolean) getSharePref(keys[i], ConfigHelper.DATA_BOOLEAN));
			buttons[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (needHandler) {
						curSynType = type;
						// The all switch (type 0) passes its own state, so the seven others follow
						// it. For example, turning all off makes is_call_on through is_antilost_on
						// false even if their buttons still show on. Any other switch passes null,
						// so each switch is read as shown.
						readSwitches(type == 0 ? buttons[0].isChecked() : null);
						sendSwitches();
					}
				}
			});
		}
		// Fills the is_* fields from the restored switches before any click.
		readSwitches(null);
		// Binding is asynchronous, so mBluetoothLeService stays null until onServiceConnected, and
		// sendSwitches returns without sending before then.
		bindService(new Intent(this, BluetoothLeService.class), mServiceConnection, BIND_AUTO_CREATE);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes the pending close task and queued results so they cannot run after destruction.
		mHandler.removeCallbacksAndMessages(null);
		if (mIsBind) {
			unbindService(mServiceConnection);
		}
	}

	private Object getSharePref(String key, int type) {
		return ConfigHelper.getSharePref(this, "setting", key, type);
	}

	private final ServiceConnection mServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			mBluetoothLeService = (BluetoothLeService) ((BluetoothLeL38IService.LocalBinder) service).getService();
			// This flag tells onDestroy to unbind.
			mIsBind = true;
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			mIsBind = false;
			mBluetoothLeService = null;
		}
	};

	/** The switches as shown, or all of them set to the all switch. */
	private void readSwitches(Boolean all) {
		// is_all_on always follows the all button itself, even when all is given.
		is_all_on = noti_all_btn.isChecked();
		is_call_on = all != null ? all : noti_call_btn.isChecked();
		is_miscall_on = all != null ? all : noti_missed_btn.isChecked();
		is_sms_on = all != null ? all : noti_sms_btn.isChecked();
		is_email_on = all != null ? all : noti_email_btn.isChecked();
		is_soc_on = all != null ? all : noti_soc_btn.isChecked();
		is_cal_on = all != null ? all : noti_cal_btn.isChecked();
		is_antilost_on = all != null ? all : noti_anti_btn.isChecked();
	}

	private void sendSwitches() {
		// With no service connected, nothing is shown or sent.
		if (mBluetoothLeService == null) {
			return;
		}
		// Each send gets a fresh code, which the order's callbacks return in arg1.
		Randomcode = new Random().nextInt();
		isAlreadyReturn = false;
		IsSyning = true;
		tv_save.setVisibility(View.GONE);
		showProgressBar.setVisibility(View.VISIBLE);
		progressDialog = DialogUtil.showMsg(this, getString(R.string.syncing));
		progressDialog.show();
		// Closes the progress dialog after ANSWER_TIMEOUT if nothing closes it earlier.
		mHandler.postDelayed(new NotificationCloseProgressTask(this), ANSWER_TIMEOUT);
		// Connects to the stored MAC with this screen as OrderScreen, so the service asks
		// nextOrder for the command.
		mBluetoothLeService.connect((String) getSharePref("MAC_KEY", ConfigHelper.DATA_STRING), this, true);
	}

	@Override
	public Leaf nextOrder() {
		// The code is copied at build time, so a later send that changes Randomcode does not
		// change what this order reports.
		final int code = Randomcode;
		Leaf leaf = new NotifySwitch(new IResultCallback() {
			@Override
			public void onSuccess(Leaf leaf) {
				mHandler.obtainMessage(12839, code, 0).sendToTarget();
			}

			@Override
			public void onFaild(Leaf leaf) {
				mHandler.obtainMessage(12838, code, 0).sendToTarget();
			}
		}, is_call_on, is_miscall_on, is_sms_on, is_email_on, is_soc_on, is_cal_on, is_antilost_on);
		leafs.add(leaf);
		return leaf;
	}

	/**
	 * Does nothing when no dialog was shown or it is already dismissed.
	 */
	void closeProgressDiag() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}
}
