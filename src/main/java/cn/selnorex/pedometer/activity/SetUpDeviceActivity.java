/*
 * Settings for the older bands. It has an auto-sync toggle kept in ALWAYS_ON_KEY, a button to
 * SetUpDeviceActivity1 and an unbind button. Unbinding asks the bound BluetoothLeService to
 * connect to the stored MAC with this screen as OrderScreen. The service then calls nextOrder,
 * which returns an AboutDevice.UnBind that reports back to this screen. Success posts 4820 to the
 * handler, and failure posts 4821 or 4822.
 */
package cn.selnorex.pedometer.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import apps.utils.ConfigHelper;
import apps.utils.PublicData;

import cn.selnorex.pedometer.activity_l88.R;
import cn.selnorex.pedometer.protocol.AboutDevice;
import cn.selnorex.pedometer.protocol.IResultCallback;
import cn.selnorex.pedometer.protocol.Leaf;
import cn.selnorex.pedometer.service.BluetoothLeL38IService;
import cn.selnorex.pedometer.service.BluetoothLeService;

/** The older band's settings: auto sync, the firmware check and unbind. */
public class SetUpDeviceActivity extends Activity implements BluetoothLeService.OrderScreen, IResultCallback {

	Handler mHandler;
	BluetoothLeService mBluetoothLeService;
	AlertDialog.Builder builder;
	private TextView tv_bind_state;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_up_device);
		mHandler = new SetUpDeviceActivityHandler(this);
		tv_bind_state = (TextView) findViewById(R.id.tv_bind_state);
		showAutoSync(this);
		findViewById(R.id.btn_update).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(SetUpDeviceActivity.this, SetUpDeviceActivity1.class));
			}
		});
		findViewById(R.id.btn_unbind).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A click before the service connects does nothing.
				if (mBluetoothLeService != null) {
					mBluetoothLeService.connect((String) ConfigHelper.getSharePref(SetUpDeviceActivity.this, "setting", "MAC_KEY",
							ConfigHelper.DATA_STRING), SetUpDeviceActivity.this, true);
				}
			}
		});
		// The label reflects PublicData.BindingPedometer at creation only.
		testBinding();
		// Binding is asynchronous; mBluetoothLeService is set in onServiceConnected.
		bindService(new Intent(this, BluetoothLeService.class), mServiceConnection, BIND_AUTO_CREATE);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unbinds only while a service reference is held.
		if (mBluetoothLeService != null) {
			unbindService(mServiceConnection);
		}
	}

	private final ServiceConnection mServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			mBluetoothLeService = (BluetoothLeService) ((BluetoothLeL38IService.LocalBinder) service).getService();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			mBluetoothLeService = null;
		}
	};

	/** The auto-sync switch of both settings screens, shown from and stored in ALWAYS_ON_KEY. */
	static void showAutoSync(final Activity screen) {
		ToggleButton autoSync = (ToggleButton) screen.findViewById(R.id.tgbt_auto_sync);
		// The stored value is applied before the listener is attached, so the initial setChecked
		// does not write it back.
		autoSync.setChecked((Boolean) ConfigHelper.getSharePref(screen, "setting", "ALWAYS_ON_KEY", ConfigHelper.DATA_BOOLEAN));
		autoSync.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton button, boolean isChecked) {
				ConfigHelper.setSharePref(screen, "setting", "ALWAYS_ON_KEY", isChecked);
			}
		});
	}

	/** Shows whether a band is bound. */
	void testBinding() {
		tv_bind_state.setText(PublicData.BindingPedometer ? R.string.bound : R.string.not_bound);
	}

	@Override
	public Leaf nextOrder() {
		// A new UnBind is built on each call, with this screen as its callback.
		return new AboutDevice.UnBind(this);
	}

	@Override
	public void onSuccess(Leaf leaf) {
		mHandler.sendEmptyMessage(4820);
	}

	/** A refusal carries the band's status; a lost link none. */
	@Override
	public void onFaild(Leaf leaf) {
		// A status of -1 maps to 4822, and any other status maps to 4821.
		mHandler.sendEmptyMessage(leaf.getStatus() == -1 ? 4822 : 4821);
	}
}
