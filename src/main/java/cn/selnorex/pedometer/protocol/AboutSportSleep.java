/*
 * Defines the sport and sleep record reads. Each one gives RecordLeaf its command code, the
 * GlobalVar list that takes parsed rows, the field that keeps the band's record count, and the way
 * one record's bytes become a row keyed by the table's column names.
 */
package cn.selnorex.pedometer.protocol;

import android.content.ContentValues;

import java.util.List;

public class AboutSportSleep {

	/** Record: type, time stamp (4), steps (2), energy (2), calories (2), minutes (2). */
	public static class GetSportData extends RecordLeaf {
		public GetSportData(IResultCallback cb, int type, int index, int count) {
			super(cb, Commands.CMD_SPORT, type, index, count);
		}

		@Override
		protected List<ContentValues> records() {
			return GlobalVar.sportsDatas;
		}

		@Override
		protected void setCount(int count) {
			GlobalVar.sportCount = count;
		}

		@Override
		protected ContentValues record(byte[] d, int o, int len) {
			ContentValues v = new ContentValues();
			v.put("sport_type", d[o] & 0xFF);
			// Multi-byte fields are little-endian: the time stamp spans bytes o+1 to o+4 and the
			// steps start at o+5.
			v.put("sport_time_stamp", u32(d, o + 1));
			v.put("sport_steps", u16(d, o + 5));
			v.put("sport_energy", u16(d, o + 7));
			v.put("sport_cal", u16(d, o + 9));
			v.put("sport_totaltime", u16(d, o + 11));
			return v;
		}
	}

	/** Record: time stamp (4), type (1 asleep, 0 awake). */
	public static class GetSleepData extends RecordLeaf {
		public GetSleepData(IResultCallback cb, int type, int index, int count) {
			super(cb, Commands.CMD_SLEEP, type, index, count);
		}

		@Override
		protected List<ContentValues> records() {
			return GlobalVar.sleepDatas;
		}

		@Override
		protected void setCount(int count) {
			GlobalVar.sleepCount = count;
		}

		@Override
		protected ContentValues record(byte[] d, int o, int len) {
			ContentValues v = new ContentValues();
			v.put("sleep_time_stamp", u32(d, o));
			// The state byte follows the 4-byte time stamp.
			v.put("sleep_type", d[o + 4] & 0xFF);
			return v;
		}
	}
}
