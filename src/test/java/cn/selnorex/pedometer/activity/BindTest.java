/*
 * Tests choosing a band type and binding the band that is found. SelectDeviceActivity passes the
 * chosen type through the static PublicData.selectDeviceName to DeviceSearchingActivity, which
 * scans, binds, writes the "setting" keys and reports to the server. setUp starts the server,
 * registers firmware for both types searched here and adds a LITE band. Each case then changes the
 * band's bind status, its presence or the server to steer the result.
 */
package cn.selnorex.pedometer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.Gravity;
import android.widget.ListView;
import android.widget.TextView;

import apps.utils.PublicData;

import cn.selnorex.pedometer.activity_l88.R;

import java.io.File;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import standin.AppServer;
import standin.Band;
import standin.Host;

@RunWith(RobolectricTestRunner.class)
public class BindTest {

	/**
	 * This server records each request path in uploads, and its broken flag makes it fail.
	 */
	private AppServer server;
	private Band band;
	private SharedPreferences setting;

	@Before
	public void setUp() throws Exception {
		server = AppServer.start(new File("target"));
		server.setFirmware("LITE", "1.3", "none.zip");
		server.setFirmware("L28H", "1.3", "none.zip");
		Host.phone();
		band = new Band("LITE", "AA:BB:CC:DD:EE:01");
		setting = Host.app().getSharedPreferences("setting", 0);
	}

	@Test
	public void choosingABandTypeOpensTheSearchForIt() {
		SelectDeviceActivity select = Robolectric.buildActivity(SelectDeviceActivity.class).setup().get();
		select.findViewById(R.id.btn_menu).performClick();
		// Forty 16 ms steps, each followed by a draw, run about 640 ms of looper time, enough for
		// the drawer to open.
		Bitmap screen = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		for (int frame = 0; frame < 40; frame++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			select.getWindow().getDecorView().draw(new Canvas(screen));
		}
		assertTrue(select.drawerLayout.isDrawerVisible(Gravity.LEFT));
		// Row 2 of the type list stands for LITE.
		shadowOf((ListView) select.findViewById(R.id.lv_band_types)).performItemClick(2);
		assertEquals("LITE", PublicData.selectDeviceName);
		assertEquals(DeviceSearchingActivity.class.getName(), shadowOf(select).getNextStartedActivity().getComponent().getClassName());
	}

	private DeviceSearchingActivity search(String type) {
		// The type must be set before the search screen is built, because that screen reads it
		// from the static field.
		PublicData.selectDeviceName = type;
		DeviceSearchingActivity screen = Robolectric.buildActivity(DeviceSearchingActivity.class).setup().get();
		Host.idle();
		// The band advertises only after the idle, so the scan started by the screen is already
		// running when it does.
		band.advertise();
		return screen;
	}

	/** The message of the newest dialog once it is no longer the search's progress. */
	private static String answer() {
		// The search's own progress dialog has the newest message until an answer replaces it, so
		// this waits for a message that does not start with "Searching".
		assertTrue(Host.idleUntil(() -> !shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("Searching")));
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	private static String status(DeviceSearchingActivity screen) {
		return ((TextView) screen.findViewById(R.id.tv_status)).getText().toString();
	}

	@Test
	public void bindsTheBandNearStoresItAndTellsTheServer() {
		// These values are preset so that the bind can be shown to reset them: the call switch
		// goes off, the day's steps go to 0 and the goal to 7000.
		setting.edit().putBoolean("NOTI_CALLSW_ITEM_KEY", true).putInt("TEMP_DAYSTEP", 99).commit();
		band = new Band("L28H", "AA:BB:CC:DD:EE:01");
		DeviceSearchingActivity screen = search("L28H");
		assertTrue(Host.idleUntil(() -> "Band bound".equals(status(screen))));
		assertEquals("AA:BB:CC:DD:EE:01", setting.getString("MAC_KEY", ""));
		assertEquals("SN20160001", setting.getString("CURRENT_BIND_ID_ITEM", ""));
		assertEquals("L28H", setting.getString("CURRENT_BIND_DEVICE_ITEM", ""));
		assertEquals("1.2", setting.getString("SOFT_VERSION", ""));
		assertFalse(setting.getBoolean("NOTI_CALLSW_ITEM_KEY", true));
		assertEquals(0, setting.getInt("TEMP_DAYSTEP", -1));
		assertEquals(7000, setting.getInt("total_target_steps_key", 0));
		// The last frame the band receives carries command byte 0x21, the same byte counted in the
		// refusal test below.
		assertEquals(0x21, band.received.get(band.received.size() - 1)[1]);
		// Both reports must arrive, the firmware version and the step target, each tagged with the
		// band's number.
		assertTrue(Host.idleUntil(() -> server.uploads.size() == 2));
		assertTrue(server.uploads.contains("/common/api/upload_fw_version?sn=SN20160001&version=1.2"));
		assertTrue(server.uploads.contains("/selnorex/api/sport-info/target/SN20160001?mac=AA:BB:CC:DD:EE:01&device=L28H"));
	}

	@Test
	public void alreadyBoundOffersAMailToSupportWithTheBandsNumber() {
		// Bind status 2 means the band belongs to another phone. Pressing the positive button
		// starts an intent that wraps the mail intent in EXTRA_INTENT, and nothing is stored.
		band.bindStatus = 2;
		DeviceSearchingActivity screen = search("LITE");
		assertEquals("This band is already bound to another phone. Band number: SN20160001", answer());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("No band bound", status(screen));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.idle();
		Intent mail = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("mailto:support@mail.example", mail.getDataString());
		assertEquals("DN:SN20160001", mail.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals("", setting.getString("MAC_KEY", ""));
	}

	@Test
	public void sameTypeRefusalAndAnyOtherAnswerEndTheBind() {
		band.bindStatus = 3;
		search("LITE");
		assertEquals("A band of this type is already bound to this phone.", answer());

		// Resetting the shadow makes answer read only the dialog from the next search.
		ShadowAlertDialog.reset();
		band.bindStatus = 5;
		search("LITE");
		assertEquals("Server not respond", answer());

		ShadowAlertDialog.reset();
		server.broken = true;
		DeviceSearchingActivity screen = search("LITE");
		assertEquals("Server not respond", answer());
		// Across the three searches on the same band, exactly two frames carry 0x21.
		assertEquals(0, band.received.stream().filter(f -> f[1] == 0x21).count() - 2);
		assertEquals("No band bound", status(screen));
	}

	@Test
	public void timeoutsStopTheScanAndStaleOnesAreDropped() {
		PublicData.selectDeviceName = "ifone";
		DeviceSearchingActivity screen = Robolectric.buildActivity(DeviceSearchingActivity.class).setup().get();
		Host.idle();
		// A timeout message whose arg1 differs from randomCode is ignored, so scanning keeps going
		// until the screen's own timeout stops it within 11 s and removes every LE scan callback.
		screen.mHandler.obtainMessage(2824, screen.randomCode + 1, 0).sendToTarget();
		Host.idle();
		assertTrue(screen.mScanning);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
		assertFalse(screen.mScanning);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(shadowOf(((BluetoothManager) Host.app().getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter()).getLeScanCallbacks().isEmpty());

		// An away band is still found, which moves the screen to step 2, but it never answers, so
		// after 21 s the status falls back and the dialog closes.
		band = new Band("ifone", "AA:BB:CC:DD:EE:02");
		band.away = true;
		screen.findViewById(R.id.btn_search).performClick();
		band.advertise();
		Host.idle();
		assertEquals(2, screen.curBindStep);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
		assertEquals("No band bound", status(screen));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}
}
