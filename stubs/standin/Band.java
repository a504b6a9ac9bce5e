/*
 * The constructor hooks the device's connection through Robolectric, and linked builds a service
 * with one notify and one write characteristic, then wraps the app's callback. Each write reaches
 * the app first, is copied into received, and, unless away, an answer is posted to the main
 * looper. The connection and every 20-byte piece are also posted, so nothing reaches the app until
 * the main looper idles, as Host.idle does. A refused command gets a status-1 ack before the
 * switch is tried, and any other unlisted command has its payload kept in settings and is acked
 * with status 0. An ack is its own frame: command 0x01, action 0x81, and a two-byte payload
 * holding the command and the status.
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.selnorex.pedometer.service.BluetoothLeL38IService;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;

/**
 * STAND-IN for the band, a device: on Robolectric's Bluetooth shadows it shows up in a scan,
 * takes the GATT link and answers each frame (0x6F, command, action, length, payload, 0x8F) from
 * its own state, in 20-byte notifications. It keeps every frame it got.
 */
public class Band {

	private static final int NOTIFICATION = 20;

	public final String name, address;
	public String sn = "SN20160001";
	public int mainVersion = 1, subVersion = 2;
	/** What the band answers to a bind: 0 bound, 2 bound to another phone, 3 type refused. */
	public int bindStatus = 0;
	public int stepGoal = 10000, calorieGoal = 500, distanceGoal = 8, sleepGoal = 7, unit = 0;
	public final List<byte[]> sports = new ArrayList<byte[]>(), sleeps = new ArrayList<byte[]>(), reminders = new ArrayList<byte[]>();
	/** Commands the band refuses (status 1). */
	public final Set<Byte> refused = new HashSet<Byte>();
	/** A record index left out once when all records are read; -1 none. */
	public int dropOnce = -1;
	/** While set, the band hears frames but answers none. */
	public boolean away;
	/** Frames got, in order, as written. */
	public final List<byte[]> received = new ArrayList<byte[]>();
	/** The last set of each command, by command. */
	public final byte[][] settings = new byte[256][];

	private final Handler air = new Handler(Looper.getMainLooper());
	private BluetoothGatt gatt;
	private BluetoothGattCallback app;
	private BluetoothGattCharacteristic notify;

	public Band(String name, String address) {
		this.name = name;
		this.address = address;
		BluetoothDevice device = adapter().getRemoteDevice(address);
		shadowOf(device).setName(name);
		shadowOf(device).setGattConnectionInterceptor(this::linked);
	}

	private static BluetoothAdapter adapter() {
		return ((BluetoothManager) RuntimeEnvironment.getApplication().getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
	}

	/** Answers every scan under way. */
	public void advertise() {
		BluetoothDevice device = adapter().getRemoteDevice(address);
		for (BluetoothAdapter.LeScanCallback scan : new ArrayList<>(shadowOf(adapter()).getLeScanCallbacks())) {
			scan.onLeScan(device, -60, new byte[0]);
		}
	}

	/** The link drops, as when the band goes out of reach; see away. */
	public void goAway() {
		shadowOf(gatt).notifyDisconnection(address);
	}

	public void addSport(long time, int steps, int energy, int calories, int minutes) {
		sports.add(bytes(1, time, time >> 8, time >> 16, time >> 24, steps, steps >> 8, energy, energy >> 8, calories, calories >> 8, minutes, minutes >> 8));
	}

	public void addSleep(long time, int type) {
		sleeps.add(bytes(time, time >> 8, time >> 16, time >> 24, type));
	}

	public void addReminder(int type, int hours, int minutes, int weekDays, String text) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(type);
		out.write(hours);
		out.write(minutes);
		out.write(weekDays);
		out.write(1);
		byte[] t = text.getBytes();
		out.write(t, 0, t.length);
		reminders.add(out.toByteArray());
	}

	private void linked(BluetoothGatt gatt) {
		this.gatt = gatt;
		ShadowBluetoothGatt link = shadowOf(gatt);
		BluetoothGattService service = new BluetoothGattService(BluetoothLeL38IService.SERVICE_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY);
		notify = new BluetoothGattCharacteristic(BluetoothLeL38IService.NOTIFY_UUID, BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
		notify.addDescriptor(new BluetoothGattDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"), BluetoothGattDescriptor.PERMISSION_WRITE));
		service.addCharacteristic(notify);
		service.addCharacteristic(new BluetoothGattCharacteristic(BluetoothLeL38IService.WRITE_UUID, BluetoothGattCharacteristic.PROPERTY_WRITE, 0));
		link.addDiscoverableService(service);
		link.allowCharacteristicNotification(notify);
		app = link.getGattCallback();
		link.setGattCallback(new BluetoothGattCallback() {
			@Override
			public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
				app.onConnectionStateChange(g, status, newState);
			}

			@Override
			public void onServicesDiscovered(BluetoothGatt g, int status) {
				app.onServicesDiscovered(g, status);
			}

			@Override
			public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
				app.onCharacteristicWrite(g, c, status);
				final byte[] frame = c.getValue().clone();
				received.add(frame);
				if (!away) {
					air.post(() -> answer(frame));
				}
			}
		});
		air.post(() -> link.notifyConnection(address));
	}

	private void answer(byte[] frame) {
		byte cmd = frame[1];
		byte[] payload = Arrays.copyOfRange(frame, 5, frame.length - 1);
		if (refused.contains(cmd)) {
			ack(cmd, 1);
			return;
		}
		switch (cmd) {
			case 0x20:
				ByteArrayOutputStream info = new ByteArrayOutputStream();
				info.write(mainVersion);
				info.write(subVersion);
				info.write(sn.getBytes(), 0, sn.length());
				notifyFrame(cmd, info.toByteArray());
				break;
			case 0x21:
				ack(cmd, bindStatus);
				break;
			case 80:
				notifyFrame(cmd, bytes(stepGoal, stepGoal >> 8, calorieGoal, calorieGoal >> 8, distanceGoal, sleepGoal));
				break;
			case 12:
				notifyFrame(cmd, bytes(unit));
				break;
			case 84:
				records(cmd, sports, payload);
				break;
			case 86:
				records(cmd, sleeps, payload);
				break;
			case -110:
				records(cmd, reminders, payload);
				break;
			default:
				settings[cmd & 0xFF] = payload;
				ack(cmd, 0);
		}
	}

	/** payload [type, index]: type 1 all records, 2 the one at index; each [count, index, record]. */
	private void records(byte cmd, List<byte[]> records, byte[] payload) {
		if (records.isEmpty()) {
			notifyFrame(cmd, bytes(0, 0));
			return;
		}
		for (int i = 0; i < records.size(); i++) {
			if (payload[0] == 2 && i != payload[1]) {
				continue;
			}
			if (payload[0] == 1 && i == dropOnce) {
				dropOnce = -1;
				continue;
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			out.write(records.size());
			out.write(i);
			out.write(records.get(i), 0, records.get(i).length);
			notifyFrame(cmd, out.toByteArray());
		}
	}

	private void ack(byte cmd, int status) {
		notify(bytes(0x6F, 0x01, 0x81, 2, 0, cmd, status, 0x8F));
	}

	private void notifyFrame(byte cmd, byte[] payload) {
		byte[] frame = new byte[payload.length + 6];
		frame[0] = 0x6F;
		frame[1] = cmd;
		frame[2] = (byte) 0x80;
		frame[3] = (byte) payload.length;
		frame[4] = (byte) (payload.length >> 8);
		System.arraycopy(payload, 0, frame, 5, payload.length);
		frame[frame.length - 1] = (byte) 0x8F;
		notify(frame);
	}

	private void notify(byte[] frame) {
		for (int from = 0; from < frame.length; from += NOTIFICATION) {
			final byte[] piece = Arrays.copyOfRange(frame, from, Math.min(frame.length, from + NOTIFICATION));
			air.post(() -> {
				notify.setValue(piece);
				app.onCharacteristicChanged(gatt, notify);
			});
		}
	}

	private static byte[] bytes(long... values) {
		byte[] b = new byte[values.length];
		for (int i = 0; i < values.length; i++) {
			b[i] = (byte) values[i];
		}
		return b;
	}
}
