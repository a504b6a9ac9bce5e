package cn.selnorex.pedometer.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Process;
import android.service.notification.StatusBarNotification;
import android.telephony.TelephonyManager;
import android.view.View;

import cn.selnorex.pedometer.activity_l88.R;
import cn.selnorex.pedometer.protocol.AboutState;
import cn.selnorex.pedometer.protocol.BluetoothUtil;
import cn.selnorex.pedometer.protocol.Commands;
import cn.selnorex.pedometer.protocol.IResultCallback;
import cn.selnorex.pedometer.protocol.Leaf;
import cn.selnorex.pedometer.service.BluetoothLeL38IService;
import cn.selnorex.pedometer.service.DBOpenHelper;
import cn.selnorex.pedometer.service.MyPushMsgL38iService;
import cn.selnorex.pedometer.service.NotificationPushService;
import cn.selnorex.pedometer.service.SynBlueToothDataL38iService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.Band;
import standin.Host;
import standin.SmsStore;

/** Sync, the band link and the pushes, with an L38i band bound and the main screen open. */
@RunWith(RobolectricTestRunner.class)
public class BandTest {

	private Band band;
	private SmsStore sms;
	private SharedPreferences setting;
	private MainActivity main;
	private final List<String> answers = new ArrayList<String>();
	private final IResultCallback recorder = new IResultCallback() {
		@Override
		public void onSuccess(Leaf leaf) {
			BluetoothUtil.getInstance().continueSend();
			answers.add("ok " + leaf.getCommandCode());
		}

		@Override
		public void onFaild(Leaf leaf) {
			answers.add("failed " + leaf.getCommandCode() + " status " + leaf.getStatus());
		}
	};

	@Before
	public void setUp() {
		Host.phone();
		shadowOf(Host.app()).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CALL_LOG);
		sms = SmsStore.install();
		band = new Band("ifone", "11:22:33:44:55:66");
		long now = Calendar.getInstance().getTimeInMillis() / 1000;
		band.addSport(now - 90, 1200, 30, 45, 12);
		band.addSport(now - 60, 800, 20, 25, 8);
		band.addSport(now - 30, 500, 10, 15, 5);
		band.addSleep(now - 3600 * 8, 1);
		band.addSleep(now - 3600, 0);
		band.addReminder(1, 8, 30, 0x1F, "Drink water now");
		setting = Host.app().getSharedPreferences("setting", 0);
		setting.edit().putString("MAC_KEY", band.address).putString("CURRENT_BIND_ID_ITEM", band.sn)
				.putString("CURRENT_BIND_DEVICE_ITEM", "ifone").commit();
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Host.runStartedServices();
		Host.idle();
	}

	@After
	public void tearDown() {
		if (MyPushMsgL38iService.myPushMsgL38iService != null) {
			MyPushMsgL38iService.myPushMsgL38iService.onDestroy();
		}
	}

	private List<String> frames(int command) {
		List<String> list = new ArrayList<String>();
		for (byte[] f : band.received) {
			if (f[1] == (byte) command) {
				list.add(Arrays.toString(Arrays.copyOfRange(f, 5, f.length - 1)));
			}
		}
		return list;
	}

	private void sync() {
		Host.runStartedServices();
		assertTrue(Host.idleUntil(() -> main.imgbtnSync.getVisibility() == View.VISIBLE));
	}

	@Test
	public void syncButtonStoresTheBandsRecordsAndShowsTodaysFigures() {
		main.imgbtnSync.performClick();
		assertEquals(View.GONE, main.imgbtnSync.getVisibility());
		sync();

		assertEquals("2500", main.tv_steps.getText().toString());
		assertEquals("85", main.tv_cal.getText().toString());
		assertEquals("1.75", main.tv_dis.getText().toString());
		assertEquals("7.0", main.tv_sleep.getText().toString());
		assertEquals(10000, setting.getInt("total_target_steps_key", 0));
		assertEquals("0", setting.getString("UNIT_KEY", ""));
		Cursor remind = new DBOpenHelper(Host.app()).getReadableDatabase().rawQuery("select remind_text, remind_week from tb_remind_notes", null);
		assertTrue(remind.moveToFirst());
		assertEquals("Drink water now 1111100", remind.getString(0) + " " + remind.getString(1));
	}

	@Test
	public void aDroppedRecordIsAskedAgainAndStored() {
		band.dropOnce = 1;
		main.imgbtnSync.performClick();
		sync();
		assertEquals("[[1, 0, 0], [2, 1, 3]]", frames(Commands.CMD_SPORT).toString());
		assertEquals("2500", main.tv_steps.getText().toString());
	}

	@Test
	public void autoSyncTimerRunsTheSyncWhenAlwaysOn() {
		Robolectric.buildActivity(SetUpDeviceL38iActivity.class).setup().get().findViewById(R.id.tgbt_auto_sync).performClick();
		BluetoothLeL38IService.lastSendCommandTime = 0;
		assertTrue(Host.idleUntil(15, () -> shadowOf(Host.app()).peekNextStartedService() != null));
		assertEquals(SynBlueToothDataL38iService.class.getName(), shadowOf(Host.app()).peekNextStartedService().getComponent().getClassName());
		sync();
		assertEquals(2500, setting.getInt("TEMP_DAYSTEP", 0));
	}

	@Test
	public void commandsGoOneAtATimeAndRefusalsClearTheQueue() {
		BluetoothUtil.getInstance().send(new AboutState.AutoSleep(recorder, true));
		BluetoothUtil.getInstance().send(new AboutState.NotifySwitch(recorder, true, false));
		assertEquals(1, band.received.size());
		Host.idle();
		assertEquals(Commands.CMD_AUTO_SLEEP, band.received.get(0)[1]);
		assertEquals(Commands.CMD_NOTI_SWITCH, band.received.get(1)[1]);
		assertEquals("[ok 48, ok 36]", answers.toString());

		band.refused.add(Commands.CMD_AUTO_SLEEP);
		BluetoothUtil.getInstance().send(new AboutState.AutoSleep(recorder, false));
		BluetoothUtil.getInstance().send(new AboutState.NotifySwitch(recorder, false));
		Host.idle();
		assertEquals("[ok 48, ok 36, failed 48 status 1]", answers.toString());
		assertEquals(3, band.received.size());
	}

	@Test
	public void aWrongReplyAndALostLinkReachTheCallback() {
		band.away = true;
		BluetoothUtil.getInstance().send(new AboutState.AutoSleep(recorder, true));
		Host.idle();
		Intent wrong = new Intent(BluetoothLeL38IService.ACTION_DATA_AVAILABLE)
				.putExtra(BluetoothLeL38IService.EXTRA_DATA, new byte[]{0x6F, 12, (byte) 0x80, 1, 0, 0, (byte) 0x8F});
		Host.app().sendBroadcast(wrong);
		Host.idle();
		assertEquals("[failed 48 status -1]", answers.toString());

		// A split reply that runs past the 140-byte buffer is dropped, and the next reply is read.
		BluetoothUtil.getInstance().send(new AboutState.AutoSleep(recorder, true));
		Host.idle();
		byte[] start = new byte[30];
		start[0] = 0x6F;
		start[1] = Commands.CMD_AUTO_SLEEP;
		start[2] = (byte) 0x80;
		start[3] = (byte) 200;
		receive(start);
		for (int i = 0; i < 6; i++) {
			receive(new byte[20]);
		}
		receive(new byte[]{0x6F, 0x01, (byte) 0x81, 2, 0, Commands.CMD_AUTO_SLEEP, 0, (byte) 0x8F});
		assertEquals("[failed 48 status -1, ok 48]", answers.toString());

		BluetoothUtil.getInstance().send(new AboutState.AutoSleep(recorder, true));
		for (int i = 0; i < 4; i++) {
			band.goAway();
			Host.idle();
		}
		assertEquals("[failed 48 status -1, ok 48, failed 48 status -1]", answers.toString());

		// Bluetooth comes on while the link's service is not bound.
		shadowOf(Host.app()).declareComponentUnbindable(new ComponentName(Host.app(), BluetoothLeL38IService.class));
		BluetoothUtil.getInstance().restartBroadcast();
		Host.app().sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
		Host.idle();
	}

	private static void receive(byte[] packet) {
		Host.app().sendBroadcast(new Intent(BluetoothLeL38IService.ACTION_DATA_AVAILABLE).putExtra(BluetoothLeL38IService.EXTRA_DATA, packet));
		Host.idle();
	}

	@Test
	public void callsAndMissedCallsArePushedToTheBand() {
		setting.edit().putBoolean("NOTI_CALLSW_ITEM_KEY", true).putBoolean("NOTI_MISCALLSW_ITEM_KEY", true).commit();
		TelephonyManager tm = (TelephonyManager) Host.app().getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING, "13800138000");
		Host.idle();
		assertEquals("[[0, 49, 51, 56, 48, 48, 49, 51, 56, 48, 48, 48]]", frames(Commands.CMD_CALL_NAME).toString());
		assertEquals("[[6, 1, 0], [1, 1]]", frames(Commands.CMD_MSG_COUNT).toString());

		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE, null);
		Host.idle();
		assertEquals(2, frames(Commands.CMD_CALL_NAME).size());
		assertTrue(frames(Commands.CMD_CALL_NAME).get(1).startsWith("[2, 49, 51, 56"));
		assertEquals("[[6, 1, 0], [1, 1], [6, 1, 0], [4, 1], [2, 1]]", frames(Commands.CMD_MSG_COUNT).toString());

		band.received.clear();
		setting.edit().putBoolean("NOTI_MISCALLSW_ITEM_KEY", false).commit();
		ringsUnanswered(tm, "10010");
		assertEquals("[[0, 49, 48, 48, 49, 48]]", frames(Commands.CMD_CALL_NAME).toString());
		band.received.clear();
		setting.edit().putBoolean("NOTI_CALLSW_ITEM_KEY", false).putBoolean("NOTI_MISCALLSW_ITEM_KEY", true).commit();
		ringsUnanswered(tm, "10086");
		assertEquals("[[2, 49, 48, 48, 56, 54]]", frames(Commands.CMD_CALL_NAME).toString());
	}

	private static void ringsUnanswered(TelephonyManager tm, String number) {
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING, number);
		Host.idle();
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE, null);
		Host.idle();
	}

	@Test
	public void anSmsIsPushedWithNameContentCutTo60TimeAndCount() {
		setting.edit().putBoolean("NOTI_SMSSW_ITEM_KEY", true).commit();
		String body = "0123456789012345678901234567890123456789012345678901234567890123456789";
		sms.receive("10086", body);
		Host.idle();
		List<byte[]> pushed = new ArrayList<byte[]>();
		for (byte[] f : band.received) {
			if (f[1] == Commands.CMD_SMS) {
				pushed.add(Arrays.copyOfRange(f, 5, f.length - 1));
			}
		}
		assertEquals(3, pushed.size());
		assertEquals("\u000010086", new String(pushed.get(0)));
		assertEquals("\u0001" + body.substring(0, 60), new String(pushed.get(1)));
		assertEquals(16, pushed.get(2).length);
		assertEquals("[[3, 1]]", frames(Commands.CMD_MSG_COUNT).toString());
	}

	@Test
	public void appNotificationsPushCountsPerApp() {
		NotificationPushService listener = Robolectric.buildService(NotificationPushService.class).create().get();
		listener.onNotificationPosted(notification("com.whatsapp"));
		listener.onNotificationPosted(notification("com.whatsapp"));
		listener.onNotificationPosted(notification("com.facebook.katana"));
		listener.onNotificationRemoved(notification("com.whatsapp"));
		listener.onNotificationPosted(notification("org.unknown.app"));
		Host.idle();
		assertEquals("[[13, 1, 1], [13, 2, 2], [10, 1, 3], [13, 0, 1]]", frames(Commands.CMD_MSG_COUNT).toString());
	}

	private static StatusBarNotification notification(String pkg) {
		return new StatusBarNotification(pkg, pkg, 1, null, 0, 0, new Notification(), Process.myUserHandle(), null, 0);
	}
}
