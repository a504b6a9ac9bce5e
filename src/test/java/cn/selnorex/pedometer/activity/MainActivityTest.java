package cn.selnorex.pedometer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import cn.selnorex.pedometer.activity_l88.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void launcherShowsTodayAndOffersToBindWhenNoBandIsBound() {
		Application app = RuntimeEnvironment.getApplication();
		app.getSharedPreferences("setting", 0).edit().putInt("TEMP_DAYSTEP", 4321).commit();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		MainActivity main = (MainActivity) Robolectric.buildActivity(MainActivity.class, launch).setup().get();
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals("4321", main.tv_steps.getText().toString());
		assertEquals("No band bound", main.tv_bound.getText().toString());
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(ask.isShowing());
		assertEquals("No band is bound. Bind one now?", shadowOf(ask).getMessage().toString());

		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(SelectDeviceActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void eachEntryOpensTheScreenOfTheBoundBandType() {
		Class<?>[][] screens = {
				{NotificationL38iActivity.class, SetUpDeviceL38iActivity.class},
				{NotificationActivity.class, SetUpDeviceActivity.class}};
		String[] types = {"ifone", "LITE WWW"};
		for (int i = 0; i < types.length; i++) {
			RuntimeEnvironment.getApplication().getSharedPreferences("setting", 0).edit().putString("CURRENT_BIND_DEVICE_ITEM", types[i]).commit();
			Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
			assertEquals(screens[i][0].getName(), opened(main, R.id.btn_notification));
			assertEquals(screens[i][1].getName(), opened(main, R.id.btn_settings));
			assertEquals(DetailDataViewActivity.class.getName(), opened(main, R.id.btn_heart));
		}
		assertEquals(SetUpDeviceActivity1.class.getName(), opened(Robolectric.buildActivity(SetUpDeviceActivity.class).setup().get(), R.id.btn_update));
	}

	private static String opened(Activity from, int button) {
		from.findViewById(button).performClick();
		return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
	}
}
