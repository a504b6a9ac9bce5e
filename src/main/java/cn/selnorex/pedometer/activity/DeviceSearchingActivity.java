package cn.selnorex.pedometer.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.view.View;
import android.widget.TextView;

import apps.utils.ConfigHelper;
import apps.utils.DialogUtil;
import apps.utils.HttpUtil;
import apps.utils.PublicData;
import apps.utils.UrlUtil;

import cn.selnorex.pedometer.activity_l88.R;
import cn.selnorex.pedometer.protocol.AboutDevice;
import cn.selnorex.pedometer.protocol.IResultCallback;
import cn.selnorex.pedometer.protocol.Leaf;
import cn.selnorex.pedometer.service.BluetoothLeL38IService;
import cn.selnorex.pedometer.service.BluetoothLeService;
import cn.selnorex.pedometer.service.DBService;

import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;

import java.util.Calendar;
import java.util.Random;

import org.json.JSONObject;

/**
 * Binds a band of the chosen type: scan, connect, its number and firmware, the server's firmware,
 * then the bind order. Each step posts its code to DeviceSearchingActivityHandler.
 */
public class DeviceSearchingActivity extends Activity implements BluetoothLeService.OrderScreen, IResultCallback {

	private static final long SCAN_TIMEOUT = 10000, BIND_TIMEOUT = 20000;

	public static int firmWareMainVersion, firmWareSubVersion;
	public static boolean mBinding;

	Handler mHandler;
	boolean mIsBind, AlreadyReturn, CanContinueBind, DisMissH1, IsFindDevice, Needresponse, NotReConnect;
	boolean isNeedConnect, isShow, is_showupdatefirm, mScanning;
	String Sn = "", serverFWVer = "", mDeviceAddress = "";
	int curBindStep, orderType, randomCode;
	DBService dbService;
	BluetoothAdapter mBluetoothAdapter;
	BluetoothLeService mBluetoothLeService;
	private ProgressDialog progressDialog;
	private TextView tv_status;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_device_searching);
		tv_status = (TextView) findViewById(R.id.tv_status);
		mHandler = new DeviceSearchingActivityHandler(this);
		dbService = new DBService(this);
		mBluetoothAdapter = ((BluetoothManager) getSystemService(BLUETOOTH_SERVICE)).getAdapter();
		findViewById(R.id.btn_search).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startScan();
			}
		});
		bindService(new Intent(this, BluetoothLeService.class), mServiceConnection, BIND_AUTO_CREATE);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mHandler.removeCallbacksAndMessages(null);
		mBluetoothAdapter.stopLeScan(mLeScanCallback);
		if (mIsBind) {
			unbindService(mServiceConnection);
			mIsBind = false;
		}
	}

	private final ServiceConnection mServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			mBluetoothLeService = (BluetoothLeService) ((BluetoothLeL38IService.LocalBinder) service).getService();
			mIsBind = true;
			startScan();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			mIsBind = false;
			mBluetoothLeService = null;
		}
	};

	void startScan() {
		randomCode = new Random().nextInt();
		AlreadyReturn = false;
		IsFindDevice = false;
		curBindStep = 1;
		mScanning = true;
		Set_DisplayStatus(0);
		closeProgressDiag();
		progressDialog = DialogUtil.showMsg(this, getString(R.string.searching));
		progressDialog.show();
		mBluetoothAdapter.startLeScan(mLeScanCallback);
		mHandler.sendMessageDelayed(mHandler.obtainMessage(2824, randomCode, 0), SCAN_TIMEOUT);
	}

	final BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
		@Override
		public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					onFound(device);
				}
			});
		}
	};

	private void onFound(BluetoothDevice device) {
		if (!mScanning || !PublicData.selectDeviceName.equals(device.getName())) {
			return;
		}
		mScanning = false;
		mBluetoothAdapter.stopLeScan(mLeScanCallback);
		IsFindDevice = true;
		mDeviceAddress = device.getAddress();
		curBindStep = 2;
		orderType = 1;
		mBinding = true;
		mHandler.sendMessageDelayed(mHandler.obtainMessage(2823, randomCode, 0), BIND_TIMEOUT);
		mBluetoothLeService.connect(mDeviceAddress, this, true);
	}

	@Override
	public Leaf nextOrder() {
		switch (orderType) {
			case 1:
				return new AboutDevice.ReadInfo(this);
			case 2:
				return new AboutDevice.Bind(this, PublicData.selectDeviceName);
			case 3:
				return new AboutDevice.SetTime(this, Calendar.getInstance());
			default:
				return null;
		}
	}

	@Override
	public void onSuccess(Leaf leaf) {
		if (leaf instanceof AboutDevice.ReadInfo) {
			AboutDevice.ReadInfo info = (AboutDevice.ReadInfo) leaf;
			Sn = info.sn;
			firmWareMainVersion = info.mainVersion;
			firmWareSubVersion = info.subVersion;
			String version = info.mainVersion + "." + info.subVersion;
			ConfigHelper.setSharePref(this, "setting", "CURRENT_VER_MAJOR_ITEM", info.mainVersion);
			ConfigHelper.setSharePref(this, "setting", "CURRENT_VER_MINOR_ITEM", info.subVersion);
			ConfigHelper.setSharePref(this, "setting", "SOFT_VERSION", version);
			ConfigHelper.setSharePref(this, "setting", "NORDIC_VERSION", version);
			new Thread(CheckServerFwRunnable).start();
		} else if (leaf instanceof AboutDevice.Bind) {
			mHandler.removeMessages(2823);
			mHandler.sendEmptyMessage(2819);
		}
	}

	@Override
	public void onFaild(Leaf leaf) {
		mHandler.removeMessages(2823);
		int status = leaf.getStatus();
		int what = !(leaf instanceof AboutDevice.Bind) ? 2822 : status == 2 ? 2820 : status == 3 ? 2821 : 2822;
		mHandler.obtainMessage(what, "band answered " + status + " to command " + leaf.getCommandCode()).sendToTarget();
	}

	/** The server's firmware version for this band type, then 2839; no answer ends the bind. */
	private final Runnable CheckServerFwRunnable = new Runnable() {
		@Override
		public void run() {
			HttpUtil http = new HttpUtil(DeviceSearchingActivity.this);
			try {
				http.httpGetReq(UrlUtil.getCheckFirewareStr(DeviceSearchingActivity.this) + "?deviceName="
						+ Uri.encode(PublicData.selectDeviceName));
				JSONObject json = JSONObjectInstrumentation.init(http.httpResponseResult);
				if (json.getInt("result") == 0) {
					serverFWVer = json.getJSONObject("data").getString("version");
					mHandler.sendEmptyMessage(2839);
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			mHandler.obtainMessage(2822, "firmware check: " + http.httpResponseResult).sendToTarget();
		}
	};

	Runnable UploadFwVerRunnable = new Runnable() {
		@Override
		public void run() {
			new HttpUtil(DeviceSearchingActivity.this).httpGetReq(UrlUtil.getUploadFwVerStr(DeviceSearchingActivity.this)
					+ "?sn=" + Sn + "&version=" + firmWareMainVersion + "." + firmWareSubVersion);
		}
	};

	void uploadInfoToServer() {
		final String url = UrlUtil.getDownloadFwVerStr(this) + Sn + "?mac=" + mDeviceAddress + "&device=" + Uri.encode(PublicData.bindDeviceName);
		new Thread(new Runnable() {
			@Override
			public void run() {
				new HttpUtil(DeviceSearchingActivity.this).httpGetReq(url);
			}
		}).start();
	}

	void initDeviceTime() {
		orderType = 3;
		mBluetoothLeService.connect(mDeviceAddress, this, false);
	}

	/** 0 searching, 1 bound, 2 not bound, 3 binding. */
	void Set_DisplayStatus(int status) {
		tv_status.setText(getResources().getStringArray(R.array.bind_states)[status]);
	}

	void closeProgressDiag() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}
}
