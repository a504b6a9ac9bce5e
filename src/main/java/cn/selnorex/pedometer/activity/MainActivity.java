/*
 * Runs the main screen: it shows today's stored totals, mirrors the auto-sleep switch, starts the
 * sync service and opens the other screens. Every state change goes through MainActivityHandler as
 * a numbered message, so clicks and band callbacks both end up on the main thread. Toggling
 * auto-sleep stores the new state (65536) and sends AutoSleep to the band. If the band accepts, a
 * sleep start is recorded (39319); if it fails, the earlier state is stored back (39320).
 */
package cn.selnorex.pedometer.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import apps.utils.ConfigHelper;
import apps.utils.HttpUtil;
import apps.utils.PublicData;
import apps.utils.UploadUtil;
import apps.utils.UrlUtil;

import cn.selnorex.pedometer.activity_l88.R;
import cn.selnorex.pedometer.protocol.AboutState.AutoSleep;
import cn.selnorex.pedometer.protocol.BluetoothUtil;
import cn.selnorex.pedometer.protocol.IResultCallback;
import cn.selnorex.pedometer.protocol.Leaf;
import cn.selnorex.pedometer.service.DBService;
import cn.selnorex.pedometer.service.MyPushMsgL38iService;
import cn.selnorex.pedometer.service.SynBlueToothDataL38iService;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Locale;
import java.util.Timer;
import java.util.TimeZone;

/** Today's figures, the auto-sleep toggle, the sync button and the ways to the other screens. */
public class MainActivity extends Activity implements UploadUtil.CallBack, IResultCallback {

	/** The handler of the screen shown, for the sync service. */
	public static Handler mHandler;
	/**
	 * The instance's own handler. onDestroy compares it with mHandler so that only the screen that
	 * set the static field clears it.
	 */
	private Handler handler;

	ToggleButton tgbt_sleep;
	TextView tv_sleeptime, tv_steps, tv_cal, tv_dis, tv_mins, tv_sleep, tv_bound;
	ImageButton imgbtnSync;
	ProgressBar showProgressBar;
	long beginTime, pastTime;
	/**
	 * Both formatters use UTC so a duration turned into a Date reads without the local offset. For
	 * example, 5,025,000 ms gives "23" from mm and "45" from ss. Neither pattern covers hours, so
	 * hours are computed separately.
	 */
	SimpleDateFormat sdf1 = utc("mm"), sdf2 = utc("ss");
	Timer sleepTimer;
	/**
	 * onNeedUpdate sets isUpdate, and isFirst lets the update dialog appear once per screen
	 * instance.
	 */
	boolean isUpdate = false, isFirst = true;

	private static SimpleDateFormat utc(String pattern) {
		// Locale.US keeps the digits ASCII whatever the device language.
		SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.US);
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
		return sdf;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		tgbt_sleep = (ToggleButton) findViewById(R.id.tgbt_sleep);
		tv_sleeptime = (TextView) findViewById(R.id.tv_sleeptime);
		tv_steps = (TextView) findViewById(R.id.tv_steps);
		tv_cal = (TextView) findViewById(R.id.tv_cal);
		tv_dis = (TextView) findViewById(R.id.tv_dis);
		tv_mins = (TextView) findViewById(R.id.tv_mins);
		tv_sleep = (TextView) findViewById(R.id.tv_sleep);
		tv_bound = (TextView) findViewById(R.id.tv_bound);
		imgbtnSync = (ImageButton) findViewById(R.id.imgbtnSync);
		showProgressBar = (ProgressBar) findViewById(R.id.showProgressBar);
		// Both fields are set before any listener or message below can use them.
		mHandler = handler = new MainActivityHandler(this);

		tgbt_sleep.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The switch state is stored first, so SetSleepTimeRunnable and case 39319 read
				// the state just chosen once the band answers.
				handler.sendEmptyMessage(65536);
				// This activity is the command's callback: onSuccess or onFaild decides whether
				// the new state stands.
				BluetoothUtil.getInstance().send(new AutoSleep(MainActivity.this, tgbt_sleep.isChecked()));
			}
		});
		imgbtnSync.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without a bound band the sync service is not started, and the user is asked to
				// bind instead.
				if (!PublicData.BindingPedometer) {
					askBindOrNot();
					return;
				}
				// The button stays hidden behind the progress bar until message 39312 or 999
				// reaches the handler.
				imgbtnSync.setVisibility(View.GONE);
				showProgressBar.setVisibility(View.VISIBLE);
				startService(new Intent(MainActivity.this, SynBlueToothDataL38iService.class));
			}
		});

		View.OnClickListener open = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The literal comes first, so a null stored value gives false instead of an
				// exception.
				boolean l38i = "ifone".equals(getSharePref("CURRENT_BIND_DEVICE_ITEM", ConfigHelper.DATA_STRING));
				// The heart button opens the detail screen and the notification button opens the
				// L38i or older notification screen. Any other button, here only settings, opens
				// the L38i or older setup screen.
				Class<?> screen = v.getId() == R.id.btn_heart ? DetailDataViewActivity.class
						: v.getId() == R.id.btn_notification ? (l38i ? NotificationL38iActivity.class : NotificationActivity.class)
						: l38i ? SetUpDeviceL38iActivity.class : SetUpDeviceActivity.class;
				startActivity(new Intent(MainActivity.this, screen));
			}
		};
		findViewById(R.id.btn_notification).setOnClickListener(open);
		findViewById(R.id.btn_settings).setOnClickListener(open);
		findViewById(R.id.btn_heart).setOnClickListener(open);

		reFreshViewValus();
		boolean bound = PublicData.isBindingPedometer(this, true);
		// arg1 carries 1 for bound and 0 otherwise, and case 39314 turns it into the bound label.
		handler.obtainMessage(39314, bound ? 1 : 0, 0).sendToTarget();
		// Message 111 restores the toggle and the running sleep counter from the stored switch;
		// message 100 clears them.
		handler.sendEmptyMessage((Boolean) getSharePref("AUTOSLEEP_SW_ITEM_KEY", ConfigHelper.DATA_BOOLEAN) ? 111 : 100);
		// With no band bound, the screen stops after queueing the bind prompt, so no broadcast,
		// push service or update check starts.
		if (!bound) {
			handler.sendEmptyMessage(20160524);
			return;
		}
		BluetoothUtil.getInstance().startBroadcast();
		startService(new Intent(this, MyPushMsgL38iService.class));
		// The update check reports through onNeedUpdate; the dialog itself waits for the end of a
		// sync in case 20160507.
		new UploadUtil(this, this).startUpdate();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (sleepTimer != null) {
			sleepTimer.cancel();
		}
		// Cancelling the timer stops the per-second ticks, and clearing the queue keeps pending
		// messages from touching views after destruction.
		handler.removeCallbacksAndMessages(null);
		if (mHandler == handler) {
			mHandler = null;
		}
	}

	void setSharePref(String key, Object value) {
		ConfigHelper.setSharePref(this, "setting", key, value);
	}

	Object getSharePref(String key, int type) {
		return ConfigHelper.getSharePref(this, "setting", key, type);
	}

	void reFreshViewValus() {
		// Math.max clamps a negative stored count to 0, so -1 shows as "0".
		tv_steps.setText(String.valueOf(Math.max(0, (Integer) getSharePref("TEMP_DAYSTEP", ConfigHelper.DATA_INT))));
		tv_cal.setText(String.valueOf(Math.max(0, (Integer) getSharePref("TEMP_DAYCAL", ConfigHelper.DATA_INT))));
		tv_mins.setText(String.valueOf(Math.max(0, (Integer) getSharePref("TEMP_DAYMINS", ConfigHelper.DATA_INT))));
		// Locale.US keeps the dot as the decimal separator. Distance shows two decimals (3.456
		// gives "3.46") and sleep shows one.
		tv_dis.setText(String.format(Locale.US, "%.2f", (Float) getSharePref("TEMP_DAYDIS", ConfigHelper.DATA_FLOAT)));
		tv_sleep.setText(String.format(Locale.US, "%.1f", (Float) getSharePref("TEMP_DAYSLEEP", ConfigHelper.DATA_FLOAT)));
	}

	void showBoundStatus(int bound) {
		tv_bound.setText(bound == 1 ? R.string.bound : R.string.not_bound);
	}

	void askBindOrNot() {
		new AlertDialog.Builder(this).setMessage(R.string.ask_bind)
				.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						startActivity(new Intent(MainActivity.this, SelectDeviceActivity.class));
					}
				}).setNegativeButton(android.R.string.no, null).show();
	}

	void showUpdateDialog() {
		new AlertDialog.Builder(this).setMessage(getString(R.string.update_tip) + UploadUtil.VERSION)
				.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						new UploadUtil(MainActivity.this).goToUpdate();
					}
				}).setNegativeButton(android.R.string.no, null).show();
	}

	/** Keeps the start or the end of a sleep the user marks. */
	Runnable SetSleepTimeRunnable = new Runnable() {
		@Override
		public void run() {
			ContentValues row = new ContentValues();
			// Stores seconds since the epoch, not the milliseconds kept in BEGIN_SLEEP_TIME_STAMP.
			row.put("sleep_time_stamp", System.currentTimeMillis() / 1000);
			// Message 65536 stored the switch before the command was sent, so 1 records turning
			// auto-sleep on and 0 records turning it off.
			row.put("sleep_type", (Boolean) getSharePref("AUTOSLEEP_SW_ITEM_KEY", ConfigHelper.DATA_BOOLEAN) ? 1 : 0);
			new DBService(MainActivity.this).saveRows("tb_sleep", Collections.singletonList(row));
		}
	};

	/** The server's figures for the bound band. */
	Runnable queryLeaderBoardRunnable = new Runnable() {
		@Override
		public void run() {
			HttpUtil http = new HttpUtil(MainActivity.this);
			// Runs on its own thread (case 65537) because it makes a network request; the bound
			// device name is appended to the URL from UrlUtil.
			http.httpGetReq(UrlUtil.getDownloadFwVerStr(MainActivity.this) + ConfigHelper.GetBind_DN(MainActivity.this));
			// Stores whatever httpResponseResult holds after the request.
			setSharePref("LEADERBOARD", http.httpResponseResult);
		}
	};

	@Override
	public void onNeedUpdate() {
		// Read only in case 20160507, after a sync ends.
		isUpdate = true;
	}

	@Override
	public void onSuccess(Leaf leaf) {
		// continueSend is called when the band accepts, and then 39319 records the sleep start on
		// the handler's thread.
		BluetoothUtil.getInstance().continueSend();
		handler.sendEmptyMessage(39319);
	}

	@Override
	public void onFaild(Leaf leaf) {
		// Case 39320 stores the opposite of the toggle, which undoes the value that 65536 stored
		// on the click.
		handler.sendEmptyMessage(39320);
	}
}
