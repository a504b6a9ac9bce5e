/*
 * Shared static state filled by the parse methods of the read orders: record lists and counts,
 * goals and unit, plus the indexes that a full record read found missing.
 */
package cn.selnorex.pedometer.protocol;

import android.content.ContentValues;

import java.util.ArrayList;
import java.util.List;

/** What the last reads from the band brought; records are rows of their tables. */
public class GlobalVar {
	/**
	 * Rewritten at the end of each full read by RecordLeaf; an empty list means all records
	 * arrived.
	 */
	public static List<Integer> indexsResendCommand = new ArrayList<Integer>();
	public static int sportCount, sleepCount, remindCount;
	public static List<ContentValues> sportsDatas = new ArrayList<ContentValues>();
	public static List<ContentValues> sleepDatas = new ArrayList<ContentValues>();
	public static List<ContentValues> remindNotesDatas = new ArrayList<ContentValues>();
	public static int stepGoalsValue, calorieGoalsValue, distanceGoalsValue, sleepGoalsValue;
	public static int unit;
	public static String allVersion = "";
}
