package standin;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * STAND-IN for the parts of the phone's system that Robolectric leaves to the caller: Bluetooth
 * on and allowed, the app's started services run as the system would.
 */
public class Host {

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	public static void phone() {
		shadowOf(app()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
		shadowOf(((BluetoothManager) app().getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter()).setEnabled(true);
		try {
			// The link to the band is one object a process; this process starts anew.
			Class<?> util = Class.forName("cn.selnorex.pedometer.protocol.BluetoothUtil");
			Constructor<?> create = util.getDeclaredConstructor();
			create.setAccessible(true);
			Field single = util.getDeclaredField("bluetoothUtil");
			single.setAccessible(true);
			single.set(null, create.newInstance());
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Creates and starts each service the app asked to start; returns the last. */
	public static Service runStartedServices() {
		Service last = null;
		Intent intent;
		while ((intent = shadowOf(app()).getNextStartedService()) != null) {
			try {
				Class<? extends Service> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
				last = Robolectric.buildService(type, intent).create().startCommand(0, 1).get();
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException(e);
			}
		}
		return last;
	}

	/** Lets the main thread run what is due. */
	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets the main thread run while other threads work, until done or five seconds pass. */
	public static boolean idleUntil(BooleanSupplier done) {
		return idleUntil(5, done);
	}

	public static boolean idleUntil(int seconds, BooleanSupplier done) {
		for (int i = 0; i < seconds * 50 && !done.getAsBoolean(); i++) {
			idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
		idle();
		return done.getAsBoolean();
	}
}
