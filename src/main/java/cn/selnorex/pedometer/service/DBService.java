package cn.selnorex.pedometer.service;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.selnorex.pedometer.model.HeartRateData;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/** The reads and writes of the app's tables; time stamps are in seconds. */
public class DBService {

	private final SQLiteDatabase db;

	public DBService(Context context) {
		// One creation of the tables at a time, whatever thread opens first.
		synchronized (DBService.class) {
			db = new DBOpenHelper(context).getWritableDatabase();
		}
	}

	/** Days as yyyy-MM-dd, both included. */
	public void delSportsCacheData(String fromDay, String toDay) {
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			long from = sdf.parse(fromDay).getTime() / 1000;
			long to = sdf.parse(toDay).getTime() / 1000 + 86399;
			db.delete("tb_sports_cache_data", "cache_date between ? and ?", new String[]{String.valueOf(from), String.valueOf(to)});
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

	public void deleteRemindNotesTableData() {
		db.delete("tb_remind_notes", null, null);
	}

	public void clearAllCacheData() {
		for (String table : new String[]{"tb_sports_cache_data", "tb_sleep_cache", "tb_sleep_cache_data", "tb_heart_cache_data"}) {
			db.delete(table, null, null);
		}
	}

	/** Inserts each row under the table's own rules; a refused row is left out. */
	public void saveRows(String table, List<ContentValues> rows) {
		for (ContentValues row : rows) {
			db.insert(table, null, row);
		}
	}

	public List<HeartRateData> getHeartRates(long from, long to) {
		List<HeartRateData> list = new ArrayList<HeartRateData>();
		Cursor c = db.rawQuery("select heart_time_stamp, heart_value from tb_heart_data where heart_time_stamp between ? and ? order by heart_time_stamp",
				new String[]{String.valueOf(from), String.valueOf(to)});
		while (c.moveToNext()) {
			list.add(new HeartRateData(c.getLong(0), c.getInt(1)));
		}
		c.close();
		return list;
	}

	/** Steps, calories and minutes of the sport records between the two times. */
	public int[] getSportTotals(long from, long to) {
		Cursor c = db.rawQuery("select total(sport_steps), total(sport_cal), total(sport_totaltime) from tb_sports_data where sport_time_stamp between ? and ?",
				new String[]{String.valueOf(from), String.valueOf(to)});
		c.moveToFirst();
		int[] totals = {c.getInt(0), c.getInt(1), c.getInt(2)};
		c.close();
		return totals;
	}

	/** Hours asleep (type 1 up to the next type 0) for the wakings between the two times. */
	public float getSleepHours(long from, long to) {
		Cursor c = db.rawQuery("select sleep_time_stamp, sleep_type from tb_sleep where sleep_time_stamp <= ? order by sleep_time_stamp",
				new String[]{String.valueOf(to)});
		long asleep = -1, seconds = 0;
		while (c.moveToNext()) {
			if (c.getInt(1) == 1) {
				asleep = c.getLong(0);
			} else if (asleep >= 0) {
				if (c.getLong(0) >= from) {
					seconds += c.getLong(0) - asleep;
				}
				asleep = -1;
			}
		}
		c.close();
		return seconds / 3600f;
	}
}
