/*
 * Shows whether a band is bound and the auto-sync setting, and wires two buttons. Unbind sends an
 * UnBind order through the BluetoothUtil singleton with this screen as its callback. Update hands
 * over to UploadUtil's firmware check. The band's answer comes back through onSuccess or onFaild,
 * which turn it into message 4820, 4821 or 4822 for the screen's handler.
 */
package cn.selnorex.pedometer.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import apps.utils.PublicData;
import apps.utils.UploadUtil;

import cn.selnorex.pedometer.activity_l88.R;
import cn.selnorex.pedometer.protocol.AboutDevice;
import cn.selnorex.pedometer.protocol.BluetoothUtil;
import cn.selnorex.pedometer.protocol.IResultCallback;
import cn.selnorex.pedometer.protocol.Leaf;
import cn.selnorex.pedometer.service.BluetoothLeService;

/** The L38i band's settings: auto sync, unbind through BluetoothUtil and the firmware check. */
public class SetUpDeviceL38iActivity extends Activity implements IResultCallback {

	Handler mHandler;
	/** The L38i link is BluetoothUtil's; this screen holds an older band's link only when one is given. */
	BluetoothLeService mBluetoothLeService;
	AlertDialog.Builder builder;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_up_device);
		mHandler = new SetUpDeviceL38iActivityHandler(this);
		((TextView) findViewById(R.id.tv_bind_state)).setText(PublicData.BindingPedometer ? R.string.bound : R.string.not_bound);
		SetUpDeviceActivity.showAutoSync(this);
		findViewById(R.id.btn_unbind).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BluetoothUtil.getInstance().send(new AboutDevice.UnBind(SetUpDeviceL38iActivity.this));
			}
		});
		findViewById(R.id.btn_update).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new UploadUtil(SetUpDeviceL38iActivity.this).goToUpdateAgainCheck();
			}
		});
	}

	@Override
	public void onSuccess(Leaf leaf) {
		// BluetoothUtil is told to go on with its sending before the screen hears of the success.
		BluetoothUtil.getInstance().continueSend();
		mHandler.sendEmptyMessage(4820);
	}

	@Override
	public void onFaild(Leaf leaf) {
		// A status of -1 means no acknowledgement status was recorded for the order, which gives
		// 4822. Any status the band sent back gives 4821.
		mHandler.sendEmptyMessage(leaf.getStatus() == -1 ? 4822 : 4821);
	}
}
