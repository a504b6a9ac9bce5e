package cn.selnorex.pedometer.activity;

import static org.junit.Assert.assertEquals;

import android.content.SharedPreferences;
import android.view.View;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.Band;
import standin.Host;

@RunWith(RobolectricTestRunner.class)
public class SyncTest {

	@Test
	public void syncButtonStoresTheBandsRecordsAndShowsTodaysFigures() {
		Host.phone();
		Band band = new Band("ifone", "11:22:33:44:55:66");
		long now = Calendar.getInstance().getTimeInMillis() / 1000;
		band.addSport(now - 60, 1200, 30, 45, 12);
		band.addSport(now - 30, 800, 20, 25, 8);
		band.addSleep(now - 3600 * 8, 1);
		band.addSleep(now - 3600, 0);
		band.addReminder(1, 8, 30, 0x1F, "Drink water now");
		SharedPreferences setting = Host.app().getSharedPreferences("setting", 0);
		setting.edit().putString("MAC_KEY", band.address).putString("CURRENT_BIND_ID_ITEM", band.sn)
				.putString("CURRENT_BIND_DEVICE_ITEM", "ifone").commit();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Host.idle();

		main.imgbtnSync.performClick();
		Host.runStartedServices();
		for (int i = 0; i < 20; i++) {
			Host.idle();
		}

		assertEquals("2000", main.tv_steps.getText().toString());
		assertEquals("70", main.tv_cal.getText().toString());
		assertEquals("7.0", main.tv_sleep.getText().toString());
		assertEquals(10000, setting.getInt("total_target_steps_key", 0));
		assertEquals(View.VISIBLE, main.imgbtnSync.getVisibility());
	}
}
