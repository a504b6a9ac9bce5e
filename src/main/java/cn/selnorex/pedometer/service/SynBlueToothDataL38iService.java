/*
 * Runs one band sync per start. onStartCommand sets the shared PublicData.isSynningSportData flag,
 * empties the GlobalVar record lists and queues five requests on the BluetoothUtil singleton with
 * this service as their callback. onSuccess moves that queue on until the reminder replies are
 * complete, and onFaild gives up. finish saves the collected rows, stores today's totals in the
 * "setting" preferences, clears the flag, tells MainActivity's handler and stops the service. The
 * flag is cleared only in finish, so a run that reaches neither the completing reminder reply nor
 * a failure blocks every later start.
 */
package cn.selnorex.pedometer.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import apps.utils.ConfigHelper;
import apps.utils.PublicData;
import apps.utils.TimesrUtils;

import cn.selnorex.pedometer.activity.MainActivity;
import cn.selnorex.pedometer.protocol.AboutSportSleep.GetSleepData;
import cn.selnorex.pedometer.protocol.AboutSportSleep.GetSportData;
import cn.selnorex.pedometer.protocol.AboutState.GetGoals;
import cn.selnorex.pedometer.protocol.AboutState.GetUnit;
import cn.selnorex.pedometer.protocol.AboutState.RemindSetting;
import cn.selnorex.pedometer.protocol.BluetoothUtil;
import cn.selnorex.pedometer.protocol.Commands;
import cn.selnorex.pedometer.protocol.GlobalVar;
import cn.selnorex.pedometer.protocol.IResultCallback;
import cn.selnorex.pedometer.protocol.Leaf;

import java.util.Arrays;
import java.util.Calendar;

/** One sync a start: goals, unit, sport, sleep and reminder records, then today's figures. */
public class SynBlueToothDataL38iService extends Service implements IResultCallback {

	/** Metres a step, for the day's distance. */
	private static final float STRIDE_M = 0.7f;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A start that arrives while a sync is running does nothing, apart from returning
		// START_NOT_STICKY.
		if (!PublicData.isSynningSportData) {
			PublicData.isSynningSportData = true;
			// The lists are emptied before sending, so finish saves only the records gathered in
			// this run.
			GlobalVar.sportsDatas.clear();
			GlobalVar.sleepDatas.clear();
			GlobalVar.remindNotesDatas.clear();
			GlobalVar.indexsResendCommand.clear();
			BluetoothUtil.getInstance().startBroadcast();
			BluetoothUtil.getInstance().send(Arrays.<Leaf>asList(new GetGoals(this), new GetUnit(this),
					new GetSportData(this, 1, 0, 0), new GetSleepData(this, 1, 0, 0), new RemindSetting(this, 1, 0, 0)));
		}
		return START_NOT_STICKY;
	}

	@Override
	public void onSuccess(Leaf leaf) {
		byte cmd = leaf.getCommandCode();
		// Goal and unit answers are passed to BluetoothUtil's own onSuccess and return early, so
		// they never reach the reminder check below.
		if (cmd == Commands.CMD_GOALS || cmd == Commands.CMD_UNIT) {
			BluetoothUtil.getInstance().onSuccess(leaf);
			return;
		}
		BluetoothUtil.getInstance().continueSend();
		// The run ends only on a reminder reply once the collected reminders reach
		// GlobalVar.remindCount; every other reply just lets the next queued frame go.
		if (cmd == Commands.CMD_REMIND && GlobalVar.remindNotesDatas.size() >= GlobalVar.remindCount) {
			finish(true);
		}
	}

	@Override
	public void onFaild(Leaf leaf) {
		// Any failed request ends the run without saving, but the flag is still cleared and the
		// handler still told.
		finish(false);
	}

	private void finish(boolean done) {
		if (done) {
			DBService db = new DBService(this);
			db.saveRows("tb_sports_data", GlobalVar.sportsDatas);
			db.saveRows("tb_sleep", GlobalVar.sleepDatas);
			// Stored reminders are deleted before the new list is written, so reminders replace
			// what was there, while sport and sleep rows are saved with no delete first.
			db.deleteRemindNotesTableData();
			db.saveRows("tb_remind_notes", GlobalVar.remindNotesDatas);
			// The two TimesrUtils values bound today's totals query and are taken from fresh
			// calendars of the current time.
			long from = TimesrUtils.getTimesMorning(Calendar.getInstance());
			long to = TimesrUtils.getTimesLastSec(Calendar.getInstance());
			// Index 0 holds steps, 1 calories and 2 minutes, matching the three keys written next.
			int[] totals = db.getSportTotals(from, to);
			ConfigHelper.setSharePref(this, "setting", "TEMP_DAYSTEP", totals[0]);
			ConfigHelper.setSharePref(this, "setting", "TEMP_DAYCAL", totals[1]);
			ConfigHelper.setSharePref(this, "setting", "TEMP_DAYMINS", totals[2]);
			// Distance is stored in kilometres: for example, 2500 steps × 0.7 m = 1750 m, which is
			// stored as 1.75.
			ConfigHelper.setSharePref(this, "setting", "TEMP_DAYDIS", totals[0] * STRIDE_M / 1000f);
			ConfigHelper.setSharePref(this, "setting", "TEMP_DAYSLEEP", db.getSleepHours(from, to));
		}
		PublicData.isSynningSportData = false;
		// The handler is static and is null while no main screen exists; in that case no message
		// goes out, but the service still stops.
		Handler main = MainActivity.mHandler;
		if (main != null) {
			// The first message is sent only after a successful save; the second is sent in both
			// cases.
			if (done) {
				main.sendEmptyMessage(20160507);
			}
			main.sendEmptyMessage(39312);
		}
		stopSelf();
	}
}
