/*
 * Keeps one GATT connection to the band and turns its events into broadcasts: connected, lost,
 * ready after service discovery, and each notification's bytes. connect reuses the open GATT
 * object for the same address; otherwise it closes that object and opens a new one. Discovery then
 * turns on notifications of the fff1 characteristic and calls onLinkReady, and frames go out on
 * fff2 through writeFrame. Subclasses change the link's behaviour by overriding onLinkReady,
 * onLinkLost and onFrame, which by default only broadcast.
 */
package cn.selnorex.pedometer.service;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.IBinder;
import android.text.TextUtils;

import apps.utils.Logger;
import apps.utils.NumberUtils;

import java.util.UUID;

/** Holds one GATT link to the band and broadcasts what happens on it. */
public class BluetoothLeL38IService extends Service {

	private static final String TAG = "BluetoothLeL38IService";
	/**
	 * Every action name shares this prefix, and receivers match the full strings, as
	 * makeGattUpdateIntentFilter lists them.
	 */
	private static final String PREFIX = "cn.threeplus.selnorex.pedometer.service.";
	public static final String ACTION_GATT_CONNECTED = PREFIX + "ACTION_GATT_CONNECTED";
	public static final String ACTION_GATT_DISCONNECTED = PREFIX + "ACTION_GATT_DISCONNECTED";
	public static final String ACTION_GATT_SERVICES_DISCOVERED = PREFIX + "ACTION_GATT_SERVICES_DISCOVERED";
	public static final String ACTION_DATA_AVAILABLE = PREFIX + "ACTION_DATA_AVAILABLE";
	public static final String EXTRA_DATA = PREFIX + "EXTRA_DATA";

	public static final UUID SERVICE_UUID = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
	public static final UUID NOTIFY_UUID = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
	public static final UUID WRITE_UUID = UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb");
	/**
	 * The standard client characteristic configuration descriptor; writing it asks the band to
	 * send notifications.
	 */
	private static final UUID CCC_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

	/** 0 while no connect is under way. */
	public static int scanStatus = 0;
	public static boolean SendTimeOut = false;
	/**
	 * Wall-clock milliseconds of the latest writeFrame call, set even when the write cannot go
	 * out.
	 */
	public static long lastSendCommandTime = 0;

	/**
	 * Null until connect opens a link, and null again after close.
	 */
	protected BluetoothGatt mBluetoothGatt;
	/**
	 * The last address connect used; an empty argument to connect falls back to it.
	 */
	protected String mBluetoothDeviceAddress = "";
	/**
	 * True between the connected and disconnected callbacks; close also clears it.
	 */
	protected boolean mConnected = false;
	private final IBinder mBinder = new LocalBinder();

	public class LocalBinder extends Binder {
		public BluetoothLeL38IService getService() {
			return BluetoothLeL38IService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		// The GATT link is closed when clients unbind from the service.
		close();
		return super.onUnbind(intent);
	}

	/**
	 * Receivers of this service's broadcasts register with this filter to get all four actions.
	 */
	public static IntentFilter makeGattUpdateIntentFilter() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_GATT_CONNECTED);
		filter.addAction(ACTION_GATT_DISCONNECTED);
		filter.addAction(ACTION_GATT_SERVICES_DISCOVERED);
		filter.addAction(ACTION_DATA_AVAILABLE);
		return filter;
	}

	/** An empty address connects again to the last one. */
	public boolean connect(String address) {
		// For example, connect("") after a link to some address reuses that address; with none
		// stored, it returns false below.
		if (TextUtils.isEmpty(address)) {
			address = mBluetoothDeviceAddress;
		}
		BluetoothAdapter adapter = ((BluetoothManager) getSystemService(BLUETOOTH_SERVICE)).getAdapter();
		if (adapter == null || TextUtils.isEmpty(address)) {
			return false;
		}
		// Same address with a GATT object still held: reconnect on it rather than build a new one.
		if (mBluetoothGatt != null && address.equals(mBluetoothDeviceAddress)) {
			scanStatus = 1;
			return mBluetoothGatt.connect();
		}
		// A different address releases the old GATT object before it is replaced.
		close();
		mBluetoothDeviceAddress = address;
		scanStatus = 1;
		// autoConnect false makes a direct connection attempt; the results arrive in
		// mGattCallback.
		mBluetoothGatt = adapter.getRemoteDevice(address).connectGatt(this, false, mGattCallback);
		return mBluetoothGatt != null;
	}

	public void disconnect() {
		if (mBluetoothGatt != null) {
			mBluetoothGatt.disconnect();
		}
	}

	public void close() {
		if (mBluetoothGatt != null) {
			mBluetoothGatt.close();
			mBluetoothGatt = null;
		}
		mConnected = false;
		scanStatus = 0;
	}

	/** Writes one frame to the band. */
	public boolean writeFrame(byte[] frame) {
		lastSendCommandTime = System.currentTimeMillis();
		Logger.i(TAG, "write " + NumberUtils.binaryToHexString(frame));
		// With no link, or before the band's service is known, the frame is dropped and false is
		// returned.
		BluetoothGattService service = mBluetoothGatt == null ? null : mBluetoothGatt.getService(SERVICE_UUID);
		if (service == null) {
			return false;
		}
		BluetoothGattCharacteristic c = service.getCharacteristic(WRITE_UUID);
		c.setValue(frame);
		// True only means the write was started, not that the band received it.
		return mBluetoothGatt.writeCharacteristic(c);
	}

	protected void broadcastUpdate(String action, byte[] data) {
		Intent intent = new Intent(action);
		// With null data, the action is broadcast alone.
		if (data != null) {
			intent.putExtra(EXTRA_DATA, data);
		}
		sendBroadcast(intent);
	}

	/** The link can take commands. */
	protected void onLinkReady() {
		broadcastUpdate(ACTION_GATT_SERVICES_DISCOVERED, null);
	}

	protected void onLinkLost() {
		broadcastUpdate(ACTION_GATT_DISCONNECTED, null);
	}

	/** One notification from the band. */
	protected void onFrame(byte[] data) {
		broadcastUpdate(ACTION_DATA_AVAILABLE, data);
	}

	private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
			if (newState == BluetoothProfile.STATE_CONNECTED) {
				mConnected = true;
				broadcastUpdate(ACTION_GATT_CONNECTED, null);
				// Characteristics can only be used once services are discovered, so discovery
				// starts right after connecting.
				gatt.discoverServices();
			} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
				mConnected = false;
				// A drop resets scanStatus to 0, the no-connect-under-way state, before subclasses
				// hear of it.
				scanStatus = 0;
				onLinkLost();
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			BluetoothGattService service = gatt.getService(SERVICE_UUID);
			// A failed discovery, or a band without the fff0 service, leaves the link connected
			// but not ready.
			if (status != BluetoothGatt.GATT_SUCCESS || service == null) {
				return;
			}
			BluetoothGattCharacteristic notify = service.getCharacteristic(NOTIFY_UUID);
			// The local switch alone does not make the band send; the descriptor write asks it to.
			gatt.setCharacteristicNotification(notify, true);
			BluetoothGattDescriptor ccc = notify.getDescriptor(CCC_UUID);
			if (ccc != null) {
				ccc.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
				gatt.writeDescriptor(ccc);
			}
			onLinkReady();
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic c) {
			// Each notification's value is handed on whole as one frame.
			onFrame(c.getValue());
		}
	};
}
