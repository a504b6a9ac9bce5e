/*
 * Defines the state orders. Reminder records are read one frame each through RecordLeaf, and the
 * goal and unit reads store the band's values straight into GlobalVar. Auto sleep and the
 * notification switches are set orders that only get an acknowledgement. The reads return 0 once
 * parsed, which lets Leaf free the link for the next command.
 */
package cn.selnorex.pedometer.protocol;

import android.content.ContentValues;

import java.nio.charset.Charset;
import java.util.List;

public class AboutState {

	/** Record: type, hours, minutes, week days (bit 0 Monday), set, text. */
	public static class RemindSetting extends RecordLeaf {
		public RemindSetting(IResultCallback cb, int type, int index, int count) {
			super(cb, Commands.CMD_REMIND, type, index, count);
		}

		@Override
		protected List<ContentValues> records() {
			return GlobalVar.remindNotesDatas;
		}

		@Override
		protected void setCount(int count) {
			GlobalVar.remindCount = count;
		}

		@Override
		protected ContentValues record(byte[] d, int o, int len) {
			// Week days become a 7-character string of 0s and 1s, Monday first: a byte 0x05 (bits
			// 0 and 2) gives "1010000".
			StringBuilder week = new StringBuilder();
			for (int day = 0; day < 7; day++) {
				week.append((d[o + 3] >> day) & 1);
			}
			ContentValues v = new ContentValues();
			v.put("remind_type", d[o] & 0xFF);
			v.put("remind_time_hours", d[o + 1] & 0xFF);
			v.put("remind_time_minutes", d[o + 2] & 0xFF);
			v.put("remind_week", week.toString());
			v.put("remind_set_ok", d[o + 4] & 0xFF);
			// The text fills the rest of the record after the five fixed bytes and is decoded as
			// UTF-8.
			v.put("remind_text", new String(d, o + 5, len - 5, Charset.forName("UTF-8")));
			return v;
		}
	}

	/** The band's goals: steps (2), calories (2), distance, sleep hours. */
	public static class GetGoals extends Leaf {
		public GetGoals(IResultCallback cb) {
			super(cb, Commands.CMD_GOALS, Commands.ACTION_GET, new byte[0]);
		}

		@Override
		protected int parseData(int len, byte[] d) {
			// Steps and calories are two-byte little-endian values; distance and sleep hours are
			// single unsigned bytes.
			GlobalVar.stepGoalsValue = u16(d, 0);
			GlobalVar.calorieGoalsValue = u16(d, 2);
			GlobalVar.distanceGoalsValue = d[4] & 0xFF;
			GlobalVar.sleepGoalsValue = d[5] & 0xFF;
			return 0;
		}
	}

	/** The band's unit: 0 metric, 1 imperial. */
	public static class GetUnit extends Leaf {
		public GetUnit(IResultCallback cb) {
			super(cb, Commands.CMD_UNIT, Commands.ACTION_GET, new byte[0]);
		}

		@Override
		protected int parseData(int len, byte[] d) {
			GlobalVar.unit = d[0];
			return 0;
		}
	}

	/** Switches the band's automatic sleep detection. */
	public static class AutoSleep extends Leaf {
		public AutoSleep(IResultCallback cb, boolean on) {
			super(cb, Commands.CMD_AUTO_SLEEP, Commands.ACTION_SET, new byte[]{(byte) (on ? 1 : 0)});
		}
	}

	/** The notification switches, bit 0 call to bit 6 anti-lost. */
	public static class NotifySwitch extends Leaf {
		public NotifySwitch(IResultCallback cb, boolean... switches) {
			super(cb, Commands.CMD_NOTI_SWITCH, Commands.ACTION_SET, new byte[]{bits(switches)});
		}

		/**
		 * Switch i sets bit i, so (true, false, true) gives 5. Only the first eight switches can
		 * show in the byte.
		 */
		private static byte bits(boolean[] switches) {
			int bits = 0;
			for (int i = 0; i < switches.length; i++) {
				bits |= switches[i] ? 1 << i : 0;
			}
			return (byte) bits;
		}
	}
}
