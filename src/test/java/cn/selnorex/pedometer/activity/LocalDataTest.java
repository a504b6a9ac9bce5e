/*
 * Works on the app's own database through DBOpenHelper and DBService, on screens built by
 * Robolectric, and on the "setting" preferences through ConfigHelper. Native graphics mode makes
 * views draw real pixels, so the chart test can read colours from a bitmap and tap samples by x
 * position. Each test starts from empty state, so rows and keys written in one test are not seen
 * by another.
 */
package cn.selnorex.pedometer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import apps.utils.ConfigHelper;
import apps.utils.PublicData;
import apps.utils.TimesrUtils;

import cn.selnorex.pedometer.UI.HeartRateChartView;
import cn.selnorex.pedometer.activity_l88.R;
import cn.selnorex.pedometer.model.HeartRateData;
import cn.selnorex.pedometer.service.DBOpenHelper;
import cn.selnorex.pedometer.service.DBService;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import standin.Host;

/** The heart-rate chart, the local database and the settings store. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LocalDataTest {

	/**
	 * Keys are the tb_heart_data columns that getHeartRates reads; time is in seconds.
	 */
	private static ContentValues heart(long time, int bpm) {
		ContentValues row = new ContentValues();
		row.put("heart_time_stamp", time);
		row.put("heart_value", bpm);
		return row;
	}

	/**
	 * The view must already be laid out, since a zero width or height makes createBitmap throw.
	 */
	private static Bitmap draw(View view) {
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	@Test
	public void heartRateChartShowsTheDayAndTheTouchedSample() throws Exception {
		Calendar today = Calendar.getInstance();
		long morning = TimesrUtils.getTimesMorning(today);
		List<ContentValues> rows = new ArrayList<ContentValues>();
		// One row a second before the day's start and one a second after its last second; the
		// inclusive range from morning to last second keeps only the three samples at 6, 12 and 18
		// hours.
		rows.add(heart(morning - 1, 200));
		rows.add(heart(morning + 6 * 3600, 70));
		rows.add(heart(morning + 12 * 3600, 96));
		rows.add(heart(morning + 18 * 3600, 120));
		rows.add(heart(TimesrUtils.getTimesLastSec(today) + 1, 40));
		new DBService(Host.app()).saveRows("tb_heart_data", rows);
		assertEquals(3, new DBService(Host.app()).getHeartRates(morning, TimesrUtils.getTimesLastSec(today)).size());

		DetailDataViewActivity screen = Robolectric.buildActivity(DetailDataViewActivity.class).setup().get();
		Host.idle();
		screen.findViewById(R.id.tgbt_alert).performClick();
		View chart = screen.findViewById(R.id.heart_chart);
		// Half the width lands on the middle of the three samples, the noon reading of 96.
		assertEquals("96 bpm", touch(screen, chart, chart.getWidth() / 2f));
		Bitmap shown = draw(screen.getWindow().getDecorView());
		assertFalse(DetailDataViewActivity.isOnclickWeek);

		Bitmap drawn = draw(chart);
		// The chart area is the view height minus 80 dp, converted to pixels with rounding. Values
		// are scaled at chartHeight/210 pixels per bpm with 230 at the top, so the line for 180
		// lies (230 - 180) scaled rows down, plus one pixel; for a 420-pixel chart that is 100 + 1
		// = 101.
		int chartHeight = chart.getHeight() - (int) (80 * chart.getResources().getDisplayMetrics().density + 0.5f);
		int maxLine = (int) (chartHeight / 210f * (230 - 180)) + 1;
		assertEquals(screen.getResources().getColor(R.color.red_max), drawn.getPixel(chart.getWidth() / 3, maxLine));
		// The target folder must exist, or FileOutputStream throws.
		FileOutputStream png = new FileOutputStream(new File("target/heart-rate.png"));
		shown.compress(Bitmap.CompressFormat.PNG, 100, png);
		png.close();

		// Another day, with fewer samples than the index touched last, drawn without moving the caller's day.
		assertEquals("120 bpm", touch(screen, chart, chart.getWidth() * 3 / 4f));
		Calendar yesterday = (Calendar) today.clone();
		yesterday.add(Calendar.DAY_OF_MONTH, -1);
		int shownDay = yesterday.get(Calendar.DAY_OF_MONTH);
		long dawn = TimesrUtils.getTimesMorning(yesterday);
		List<HeartRateData> samples = new ArrayList<HeartRateData>();
		samples.add(new HeartRateData(dawn + 6 * 3600, 75));
		samples.add(new HeartRateData(dawn + 12 * 3600, 88));
		((HeartRateChartView) chart).setData(samples, yesterday);
		draw(chart);
		// setData and drawing must leave the caller's Calendar unchanged.
		assertEquals(shownDay, yesterday.get(Calendar.DAY_OF_MONTH));
		assertEquals("88 bpm", touch(screen, chart, chart.getWidth() / 2f));
	}

	/**
	 * A down and an up 50 ms apart at y = 100; the draw after them runs before tv_bpm is read.
	 */
	private static String touch(Activity screen, View chart, float x) {
		long now = SystemClock.uptimeMillis();
		chart.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 100, 0));
		chart.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, 100, 0));
		draw(chart);
		return ((TextView) screen.findViewById(R.id.tv_bpm)).getText().toString();
	}

	@Test
	public void databaseHasItsNineTablesWithTheirRules() {
		SQLiteDatabase db = new DBOpenHelper(Host.app()).getWritableDatabase();
		Cursor tables = db.rawQuery("select count(*) from sqlite_master where type = 'table' and name like 'tb_%'", null);
		tables.moveToFirst();
		assertEquals(9, tables.getInt(0));

		ContentValues sport = new ContentValues();
		sport.put("sport_time_stamp", 1000);
		assertTrue(db.insert("tb_sports_data", null, sport) > 0);
		// A second sport row with the same time stamp is refused, so insert returns -1.
		assertEquals(-1, db.insert("tb_sports_data", null, sport));
		ContentValues sleep = new ContentValues();
		sleep.put("sleep_time_stamp", 1000);
		sleep.put("sleep_type", 1);
		long first = db.insert("tb_sleep", null, sleep);
		// The repeated sleep row gets a newer row id but the count stays 1, so the older row is
		// replaced.
		assertTrue(db.insert("tb_sleep", null, sleep) > first);
		assertEquals(1, count(db, "tb_sleep"));
		ContentValues noHour = new ContentValues();
		noHour.put("cache_date", 1000);
		// A cache row without cache_hour is refused.
		assertEquals(-1, db.insert("tb_sports_cache_data", null, noHour));
		ContentValues heart = new ContentValues();
		heart.put("heartRate", 80);
		// The heart cache keeps duplicate rows.
		db.insert("tb_heart_cache_data", null, heart);
		db.insert("tb_heart_cache_data", null, heart);
		assertEquals(2, count(db, "tb_heart_cache_data"));
	}

	@Test
	public void databaseServiceDeletesTodaysCacheRemindersAndAllCaches() {
		DBService service = new DBService(Host.app());
		SQLiteDatabase db = new DBOpenHelper(Host.app()).getWritableDatabase();
		long morning = TimesrUtils.getTimesMorning(Calendar.getInstance());
		// One row an hour before today's start and one an hour after; deleting today keeps only
		// the earlier row.
		for (long date : new long[]{morning - 3600, morning + 3600}) {
			ContentValues cache = new ContentValues();
			cache.put("cache_date", date);
			cache.put("cache_hour", 1);
			db.insert("tb_sports_cache_data", null, cache);
		}
		ContentValues remind = new ContentValues();
		remind.put("remind_text", "walk");
		db.insert("tb_remind_notes", null, remind);
		ContentValues heart = new ContentValues();
		heart.put("heartRate", 80);
		db.insert("tb_heart_cache_data", null, heart);

		String today = new java.text.SimpleDateFormat("yyyy-MM-dd").format(Calendar.getInstance().getTime());
		service.delSportsCacheData(today, today);
		assertEquals(1, count(db, "tb_sports_cache_data"));
		service.deleteRemindNotesTableData();
		assertEquals(0, count(db, "tb_remind_notes"));
		service.clearAllCacheData();
		assertEquals(0, count(db, "tb_sports_cache_data") + count(db, "tb_heart_cache_data"));
	}

	private static int count(SQLiteDatabase db, String table) {
		Cursor c = db.rawQuery("select count(*) from " + table, null);
		c.moveToFirst();
		int n = c.getInt(0);
		c.close();
		return n;
	}

	@Test
	public void settingsStoreTypedValuesWithTheirDefaults() {
		Context app = Host.app();
		assertTrue(ConfigHelper.setSharePref(app, "setting", "s", "text"));
		assertTrue(ConfigHelper.setSharePref(app, "setting", "i", 7));
		assertTrue(ConfigHelper.setSharePref(app, "setting", "l", 8L));
		assertTrue(ConfigHelper.setSharePref(app, "setting", "b", true));
		assertTrue(ConfigHelper.setSharePref(app, "setting", "f", 1.5f));
		// A double and a null are not stored, and the call returns false.
		assertFalse(ConfigHelper.setSharePref(app, "setting", "d", 2.5d));
		assertFalse(ConfigHelper.setSharePref(app, "setting", "n", null));
		assertEquals("text", ConfigHelper.getSharePref(app, "setting", "s", ConfigHelper.DATA_STRING));
		assertEquals(7, ConfigHelper.getSharePref(app, "setting", "i", ConfigHelper.DATA_INT));
		assertEquals(8L, ConfigHelper.getSharePref(app, "setting", "l", ConfigHelper.DATA_LONG));
		assertEquals(true, ConfigHelper.getCommonSharePref(app, "setting", "b", ConfigHelper.DATA_BOOLEAN));
		assertEquals(1.5f, ConfigHelper.getSharePref(app, "setting", "f", ConfigHelper.DATA_FLOAT));

		// Defaults for a missing key: "" for text, -1 for int, 0 for long, false for boolean; a
		// null context also gives -1.
		assertEquals("", ConfigHelper.getSharePref(app, "setting", "none", ConfigHelper.DATA_STRING));
		assertEquals(-1, ConfigHelper.getSharePref(app, "setting", "none", ConfigHelper.DATA_INT));
		assertEquals(0L, ConfigHelper.getSharePref(app, "setting", "none", ConfigHelper.DATA_LONG));
		assertEquals(false, ConfigHelper.getSharePref(app, "setting", "none", ConfigHelper.DATA_BOOLEAN));
		assertEquals(-1, ConfigHelper.getSharePref(null, "setting", "i", ConfigHelper.DATA_INT));

		// Reading with the wrong type gives "" for text, null for int, false for boolean, and null
		// for an unknown type code such as 9.
		assertEquals("", ConfigHelper.getSharePref(app, "setting", "i", ConfigHelper.DATA_STRING));
		assertNull(ConfigHelper.getSharePref(app, "setting", "s", ConfigHelper.DATA_INT));
		assertEquals(false, ConfigHelper.getSharePref(app, "setting", "s", ConfigHelper.DATA_BOOLEAN));
		assertNull(ConfigHelper.getSharePref(app, "setting", "s", 9));

		ConfigHelper.setSharePref(app, "setting", PublicData.CURRENT_BIND_ID_ITEM, "SN9");
		assertEquals("SN9", ConfigHelper.GetBind_DN(app));
		ConfigHelper.cleanLocalData();
		assertEquals("", ConfigHelper.GetBind_DN(app));
		// It reads 0, not the -1 of a missing key, so cleanLocalData leaves this key set to 0.
		assertEquals(0, ConfigHelper.getSharePref(app, "setting", "CURRENT_VER_MAJOR_ITEM", ConfigHelper.DATA_INT));
		// After deletion the key reads back as the text default "".
		assertTrue(ConfigHelper.delSharePref(app, "setting", "s"));
		assertEquals("", ConfigHelper.getSharePref(app, "setting", "s", ConfigHelper.DATA_STRING));
	}
}
