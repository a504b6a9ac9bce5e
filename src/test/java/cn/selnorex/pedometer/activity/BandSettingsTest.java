/*
 * Tests the band settings screens against a Band object. The band's settings array holds the last
 * value received for each command, its refused set makes it reject given commands, and away stops
 * it answering. setUp prepares the phone and opens the same "setting" preferences the screens use.
 * bind writes the keys that mark a band as bound. Each test then clicks a switch or button and
 * checks three things together: what the band received, what was stored, and what the screen
 * shows.
 */
package cn.selnorex.pedometer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;

import apps.utils.PublicData;

import cn.selnorex.pedometer.activity_l88.R;
import cn.selnorex.pedometer.protocol.BluetoothUtil;
import cn.selnorex.pedometer.protocol.Commands;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import standin.Band;
import standin.Host;

/** Auto-sleep, notification switches and unbind, each on its screen against the band stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BandSettingsTest {

	/**
	 * This field is replaced by each call to bind, so assertions read whichever band was bound
	 * last.
	 */
	private Band band;
	private SharedPreferences setting;

	@Before
	public void setUp() {
		Host.phone();
		setting = Host.app().getSharedPreferences("setting", 0);
	}

	/**
	 * commit writes synchronously, so a screen built right after reads the bound address, number
	 * and type.
	 */
	private void bind(String type) {
		band = new Band(type, "AA:BB:CC:DD:EE:10");
		setting.edit().putString("MAC_KEY", band.address).putString("CURRENT_BIND_ID_ITEM", band.sn)
				.putString("CURRENT_BIND_DEVICE_ITEM", type).commit();
	}

	/** An L38i band's link is BluetoothUtil's, started by the main screen. */
	private MainActivity l38iBound() {
		bind("ifone");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The idle lets the main screen's startup work finish before a test clicks anything.
		Host.idle();
		return main;
	}

	private static String dialogMessage() {
		// This returns the message of the newest alert dialog, so callers must read it right after
		// the action that opens that dialog.
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void autoSleepCountsFromTheStoredStartAndOffClearsIt() {
		MainActivity main = l38iBound();
		// The first click turns auto sleep on. It stores the switch, sends 1 to the band, stamps a
		// start time within 5 s of now and starts a counter that shows seconds.
		main.tgbt_sleep.performClick();
		Host.idle();
		assertTrue(setting.getBoolean("AUTOSLEEP_SW_ITEM_KEY", false));
		assertEquals("[1]", java.util.Arrays.toString(band.settings[Commands.CMD_AUTO_SLEEP]));
		long begin = setting.getLong("BEGIN_SLEEP_TIME_STAMP", 0);
		assertTrue(System.currentTimeMillis() - begin < 5000);
		assertTrue(Host.idleUntil(() -> main.tv_sleeptime.getText().toString().matches("0hr 00min 0\\ds ")));

		// The second click turns it off. It resets the stamp to 0 and hides the counter.
		main.tgbt_sleep.performClick();
		Host.idle();
		assertFalse(setting.getBoolean("AUTOSLEEP_SW_ITEM_KEY", true));
		assertEquals(0, setting.getLong("BEGIN_SLEEP_TIME_STAMP", -1));
		assertEquals(View.GONE, main.tv_sleeptime.getVisibility());

		// With the switch on and a start 65 minutes back, a fresh screen starts checked and counts
		// from the stored stamp: 65 min gives "1hr 5min".
		setting.edit().putBoolean("AUTOSLEEP_SW_ITEM_KEY", true).putLong("BEGIN_SLEEP_TIME_STAMP", System.currentTimeMillis() - 65 * 60000).commit();
		MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertTrue(again.tgbt_sleep.isChecked());
		assertTrue(Host.idleUntil(() -> again.tv_sleeptime.getText().toString().matches("1hr 5min 0\\ds ")));
	}

	@Test
	public void aRefusedAutoSleepPutsTheStoredSwitchBack() {
		MainActivity main = l38iBound();
		// When the band refuses, both the stored switch and the start stamp stay off.
		band.refused.add(Commands.CMD_AUTO_SLEEP);
		main.tgbt_sleep.performClick();
		Host.idle();
		assertFalse(setting.getBoolean("AUTOSLEEP_SW_ITEM_KEY", true));
		assertEquals(0, setting.getLong("BEGIN_SLEEP_TIME_STAMP", 0));
	}

	@Test
	public void olderBandSwitchesAreStoredWhenTheBandTakesThem() {
		bind("LITE");
		NotificationActivity screen = Robolectric.buildActivity(NotificationActivity.class).setup().get();
		Host.idle();
		// On an older band the call switch sends 1, is stored once the band accepts, and leaves no
		// dialog showing.
		screen.noti_call_btn.performClick();
		Host.idle();
		assertEquals("[1]", java.util.Arrays.toString(band.settings[Commands.CMD_NOTI_SWITCH]));
		assertTrue(setting.getBoolean("NOTI_CALLSW_ITEM_KEY", false));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		// The all switch sends 127 and also stores the anti-lost switch and checks the SMS switch.
		screen.noti_all_btn.performClick();
		Host.idle();
		assertEquals("[127]", java.util.Arrays.toString(band.settings[Commands.CMD_NOTI_SWITCH]));
		assertTrue(setting.getBoolean("NOTI_ALLSW_ITEM_KEY", false));
		assertTrue(setting.getBoolean("NOTI_ANTILOST_SW_ITEM_KEY", false));
		assertTrue(screen.noti_sms_btn.isChecked());
	}

	@Test
	public void olderBandRefusalRevertsTheSwitchAndStaleOrMissingAnswersChangeNothing() {
		bind("LITE");
		NotificationActivity screen = Robolectric.buildActivity(NotificationActivity.class).setup().get();
		Host.idle();
		// After a refusal the clicked switch springs back and its key is never written.
		band.refused.add(Commands.CMD_NOTI_SWITCH);
		screen.noti_sms_btn.performClick();
		Host.idle();
		assertFalse(screen.noti_sms_btn.isChecked());
		assertFalse(setting.contains("NOTI_SMSSW_ITEM_KEY"));
		screen.noti_all_btn.performClick();
		Host.idle();
		assertFalse(screen.noti_all_btn.isChecked());
		assertFalse(screen.noti_call_btn.isChecked());

		// An answer whose arg1 differs from the screen's Randomcode counts as stale and changes
		// nothing.
		screen.mHandler.obtainMessage(12839, screen.Randomcode + 1, 0).sendToTarget();
		Host.idle();
		assertFalse(setting.contains("NOTI_SMSSW_ITEM_KEY"));

		// With no answer the progress dialog stays up until a timeout closes it within 21 s of
		// looper time.
		band.away = true;
		screen.noti_email_btn.performClick();
		Host.idle();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void l38iSwitchesAreStoredOrRevertedByTheBandsAnswer() {
		l38iBound();
		NotificationL38iActivity screen = Robolectric.buildActivity(NotificationL38iActivity.class).setup().get();
		// The L38i screen hides the all switch.
		assertEquals(View.GONE, screen.findViewById(R.id.noti_all_btn).getVisibility());
		screen.noti_missed_btn.performClick();
		Host.idle();
		assertTrue(setting.getBoolean("NOTI_MISCALLSW_ITEM_KEY", false));
		assertEquals("Done", dialogMessage());

		band.refused.add(Commands.CMD_NOTI_SWITCH);
		screen.noti_cal_btn.performClick();
		Host.idle();
		assertFalse(screen.noti_cal_btn.isChecked());
		assertFalse(setting.getBoolean("NOTI_CALSW_ITEM_KEY", false));
		assertEquals("Setting failed", dialogMessage());
		// A refusal must leave no progress dialog showing behind the failure message.
		for (Dialog shown : ShadowDialog.getShownDialogs()) {
			assertFalse(shown instanceof ProgressDialog && shown.isShowing());
		}

		// A stale answer changes nothing even when the switch was checked by hand first.
		screen.noti_cal_btn.setChecked(true);
		screen.mHandler.obtainMessage(12839, screen.Randomcode + 1, 0).sendToTarget();
		Host.idle();
		assertFalse(setting.getBoolean("NOTI_CALSW_ITEM_KEY", false));
	}

	@Test
	public void olderBandUnbindClearsTheBindAndClosesTheScreen() {
		bind("LITE");
		// This sets the shared bound flag, which only the successful unbind at the end clears.
		PublicData.isBindingPedometer(Host.app(), true);
		SetUpDeviceActivity screen = Robolectric.buildActivity(SetUpDeviceActivity.class).setup().get();
		Host.idle();
		band.refused.add(Commands.CMD_UNBIND);
		screen.findViewById(R.id.btn_unbind).performClick();
		Host.idle();
		assertEquals("Setting failed", dialogMessage());

		band.refused.clear();
		band.away = true;
		screen.findViewById(R.id.btn_unbind).performClick();
		Host.idle();
		// Losing the link while the unbind is pending gives "Network error" instead of "Setting
		// failed".
		band.goAway();
		Host.idle();
		assertEquals("Network error", dialogMessage());

		band.away = false;
		screen.findViewById(R.id.btn_unbind).performClick();
		Host.idle();
		assertTrue(screen.isFinishing());
		assertFalse(PublicData.BindingPedometer);
		// On unbind the keys are set to empty strings rather than removed, since a null default
		// would otherwise come back.
		assertEquals("", setting.getString("MAC_KEY", null));
		assertEquals("", setting.getString("CURRENT_BIND_ID_ITEM", null));
		assertEquals("No band bound", ((android.widget.TextView) screen.findViewById(R.id.tv_bind_state)).getText().toString());
	}

	@Test
	public void l38iUnbindResetsSwitchesAndGoalsAndClosesTheLink() {
		l38iBound();
		// A switch and a goal are preset so the checks below can show that unbind resets them to
		// off and 7000.
		setting.edit().putBoolean("NOTI_SMSSW_ITEM_KEY", true).putInt("total_target_steps_key", 12000).commit();
		Activity screen = Robolectric.buildActivity(SetUpDeviceL38iActivity.class).setup().get();
		band.refused.add(Commands.CMD_UNBIND);
		screen.findViewById(R.id.btn_unbind).performClick();
		Host.idle();
		assertEquals("Setting failed", dialogMessage());

		band.refused.clear();
		screen.findViewById(R.id.btn_unbind).performClick();
		Host.idle();
		// mIsBind false means BluetoothUtil has dropped its link.
		assertFalse(BluetoothUtil.getInstance().mIsBind);
		assertFalse(PublicData.BindingPedometer);
		assertFalse(setting.getBoolean("NOTI_SMSSW_ITEM_KEY", true));
		assertEquals(7000, setting.getInt("total_target_steps_key", 0));
		assertEquals("", setting.getString("MAC_KEY", null));
	}
}
