package cn.selnorex.pedometer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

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
}
