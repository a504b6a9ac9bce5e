/*
 * Runs as a started Android service that forwards phone events to a Bluetooth-connected device
 * through BluetoothUtil: incoming and missed calls from a PhoneStateListener, new text messages
 * from a ContentObserver on the SMS provider, and other apps' notifications announced by broadcast
 * with their package name. Call and message details are packed into PhoneNamePush and SmsPush
 * leaves, and notification counts go out as MsgCountPush leaves. onSuccess, the IResultCallback
 * for those leaves, advances the send queue and follows a call-name or message-content push with a
 * matching count push. Counters and the last call state are static, so they live on across service
 * instances; onCreate publishes the live instance in myPushMsgL38iService and onDestroy clears it.
 */
package cn.selnorex.pedometer.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.provider.ContactsContract;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import apps.utils.ConfigHelper;
import apps.utils.Logger;
import apps.utils.PublicData;

import cn.selnorex.pedometer.Contact.ContactUtils;
import cn.selnorex.pedometer.application.GlobalApp;
import cn.selnorex.pedometer.protocol.AboutMsgPush.MsgCountPush;
import cn.selnorex.pedometer.protocol.AboutMsgPush.PhoneNamePush;
import cn.selnorex.pedometer.protocol.AboutMsgPush.SmsPush;
import cn.selnorex.pedometer.protocol.BluetoothUtil;
import cn.selnorex.pedometer.protocol.Commands;
import cn.selnorex.pedometer.protocol.IResultCallback;
import cn.selnorex.pedometer.protocol.Leaf;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements IResultCallback so that it is passed as the callback of every leaf it builds, and
 * onSuccess is where the follow-up count pushes start.
 */
public class MyPushMsgL38iService extends Service implements
		IResultCallback {

	private static final String TAG = "MyPushMsgL38iService";
	/**
	 * Held so that onDestroy can detach customPhoneListener with LISTEN_NONE.
	 */
	private TelephonyManager tm;
	private MyCallListener customPhoneListener;
	/**
	 * Notification switches loaded from the "setting" preferences by getNotifyStatus; each event
	 * handler reloads them before it decides whether to push.
	 */
	private boolean isEnablesms = false;
	private boolean isEnableCall = false;
	private boolean isEnableMiscall = false;

	private long lastCallstateTimeStamp;

	/**
	 * Unread SMS/MMS count last seen by the observer; onSuccess sends it as the SMS count once a
	 * message body has been delivered.
	 */
	private static int unReadsmsNum = 0;
	/**
	 * Previous call state, compared with the new one to detect a ring that ended without being
	 * answered.
	 */
	private static int lastState = 0;

	/**
	 * Per-app notification counters: a new-notification broadcast adds one and a removal broadcast
	 * sets that app's counter back to zero.
	 */
	private static int gmailCount, outlookcount, qqmailCount, mail139Count,
			netmailCount, sinamailCount, wpsmailCount, yahoomailCount,
	androidCalCount, qqLiteCount, qqCount, facebCount, weixiCount,
	skype1Count, skype2Count, facebMsgCount, instCount, viberCount,
	snapchatCount, hangoutsCount, linkedinCount, uberCount, whatAppCount,
	twitterCount, lineCount, gCalCount;

	/**
	 * Category totals rebuilt from the per-app counters by refreshMsgCount before each count push.
	 */
	private static int calMsgCount = 0, mailMsgCount = 0, socMsgCount = 0;

	/**
	 * Time of the last auto-sync attempt in milliseconds; the timer needs more than
	 * AUTOSYN_INTERVAL seconds to pass since it before starting another.
	 */
	private static long lastSyncCheckTimeStamp = 0;
	private static final int AUTOSYN_INTERVAL = 60;
	private boolean is_email_on = false;
	private boolean is_soc_on = false;
	private boolean is_cal_on = false;
	private Timer timer1;

	/**
	 * Name and number saved when a call rings, reused when the same call turns out to be missed.
	 */
	private String gLastCallNo = "", gLastName = "";

	/**
	 * Static handle to the running service, set in onCreate and reset to null in onDestroy; null
	 * means no instance is running.
	 */
	public static MyPushMsgL38iService myPushMsgL38iService = null;

	@Override
	public IBinder onBind(Intent intent) {

		// Returning null means clients cannot bind, so the service only runs when started.
		return null;
	}

	public MyPushMsgL38iService() {
	}

	private void refreshMsgCount() {
		Logger.i("", "refreshMsgCount");
		// Sums the per-app counters into the mail, calendar and social totals that sendOtherMsg
		// sends; the calendar total is androidCalCount plus gCalCount.
		mailMsgCount = outlookcount + qqmailCount + mail139Count
				+ sinamailCount + wpsmailCount + yahoomailCount + netmailCount;
		calMsgCount = androidCalCount + gCalCount;

		socMsgCount = qqLiteCount + qqCount + facebCount + facebMsgCount
				+ twitterCount + lineCount + whatAppCount + weixiCount + skype1Count
				+ skype2Count + instCount + viberCount + snapchatCount
				+ hangoutsCount + linkedinCount + uberCount;

	}

	private Object getSharePref(String key, int type){
		// All switches and the bound id come from the "setting" preference file through the
		// application context, so the service context is not involved.
		return ConfigHelper.getSharePref(GlobalApp.globalApp.getApplicationContext(), "setting", key, type);

	}

	private void getNotifyStatus() {
		Logger.i("", "getNotifyStatus");
		// Switches are read as DATA_BOOLEAN, and the bound id as DATA_STRING in the timer
		// task. The switches are re-read before each push so a settings change applies without
		// restarting the service.
		isEnableCall = (Boolean) getSharePref("NOTI_CALLSW_ITEM_KEY", ConfigHelper.DATA_BOOLEAN);


		isEnableMiscall = (Boolean) getSharePref("NOTI_MISCALLSW_ITEM_KEY", ConfigHelper.DATA_BOOLEAN);


		isEnablesms = (Boolean) getSharePref("NOTI_SMSSW_ITEM_KEY", ConfigHelper.DATA_BOOLEAN);

		is_email_on = (Boolean) getSharePref("NOTI_EMAILSW_ITEM_KEY", ConfigHelper.DATA_BOOLEAN);

		is_soc_on = (Boolean) getSharePref("NOTI_SOCSW_ITEM_KEY", ConfigHelper.DATA_BOOLEAN);

		is_cal_on = (Boolean) getSharePref("NOTI_CALSW_ITEM_KEY", ConfigHelper.DATA_BOOLEAN);

		Logger.i("MyPushMsgL38iService", "通知设置状态 来电(" + isEnableCall + ") 未接来电(" + isEnableMiscall
				+ ") 短信(" + isEnablesms + ") 社交(" + is_soc_on + ") 邮件(" + is_email_on
				+ ") 日历(" + is_cal_on + ")");
	}

	private final ContentObserver mSmsMmsObserver = new SmsMmsContentObserver();

	private class SmsMmsContentObserver extends ContentObserver// 短信监听
	{
		public SmsMmsContentObserver() {
			// A Handler made without arguments uses the looper of the creating thread, so onChange
			// runs on the thread that built the service, normally the main thread.
			super(new Handler());
		}

		@Override
		public void onChange(boolean selfChange) {

			// Switches are reread so that turning SMS push off takes effect on the next provider
			// change.
			getNotifyStatus();
			int mNum = ContactUtils.UpdateUnreadMmsSms(getApplicationContext());
			// The provider also reports changes such as a message being marked read, so a push
			// happens only when the unread count has changed; if getLastSMS finds no unread inbox
			// message from the last 30 seconds it returns null and sendCallAndSMS does nothing,
			// but the new count is still stored.
			if (isEnablesms && mNum != unReadsmsNum) {
				sendCallAndSMS(1, getLastSMS());// 发送短信数据
				unReadsmsNum = mNum;
				super.onChange(selfChange);
			}

		}
	}

	/**
	 * Receives broadcasts that carry another app's package name in the "event" extra; the
	 * new-notification action counts it up and the removal action resets it, both through
	 * sendOtherMsg.
	 */
	private BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The filter also holds the GATT actions from BluetoothLeL38IService; those reach this
			// method too but only get logged.
			Logger.i("", "intent.getAction()" + intent.getAction());
			if (intent.getAction().equals(
					"com.selnorex.new_notification_l28h")) {
				Logger.i("", "我进来了");
				String pkgName = intent.getStringExtra("event");
				if (pkgName != null) {
					Logger.i("", "我进来了" + pkgName);
					sendOtherMsg(0, pkgName);
				}

			} else if (intent.getAction().equals(
					"com.selnorex.del_notification_l28h")) {

				String pkgName = intent.getStringExtra("event");
				Logger.i("", "我进来了" + pkgName);

				if (pkgName != null) {
					sendOtherMsg(1, pkgName);
				}

			}

		}
	};

	// 服务创建的时候
	@Override
	public void onCreate() {
		super.onCreate();
		Logger.i("", "MyNotiPushService  Create.............");
		// Backdating by 50 seconds against the 60-second interval lets the first auto-sync check
		// pass about 11 seconds after start, since the integer seconds must reach 61, instead of a
		// full minute later.
		lastSyncCheckTimeStamp = System.currentTimeMillis() - 50000;
		myPushMsgL38iService = this;
		// Loads the switches before any listener is registered.
		getNotifyStatus();

		getContentResolver().registerContentObserver(
				Uri.parse("content://sms"), true, mSmsMmsObserver);
		// Baseline for the observer's comparison, so messages already unread when the service
		// starts do not trigger a push.
		unReadsmsNum = ContactUtils.UpdateUnreadMmsSms(getApplicationContext());

		tm = (TelephonyManager) this
				.getSystemService(Context.TELEPHONY_SERVICE);
		customPhoneListener = new MyCallListener();
		tm.listen(customPhoneListener, PhoneStateListener.LISTEN_CALL_STATE);

		timer1 = new Timer(); // 定时器(自动同步)
		// Runs every second, starting after one second, on the Timer's own background thread.
		timer1.schedule(new TimerTask() {
			@Override
			public void run() {

				// Auto-sync needs three things: no command sent by BluetoothLeL38IService for over
				// 60 seconds, more than AUTOSYN_INTERVAL seconds since the last attempt, and no
				// sport-data sync in progress.
				if (Math.abs(System.currentTimeMillis()
						- BluetoothLeL38IService.lastSendCommandTime) > 60000
						&& Math.abs(System.currentTimeMillis()
								- MyPushMsgL38iService.lastSyncCheckTimeStamp) / 1000 > AUTOSYN_INTERVAL
						&& (!PublicData.isSynningSportData)) {

					boolean isAwaysOn = (Boolean) ConfigHelper.getSharePref(PublicData.appContext2,
								"setting", "ALWAYS_ON_KEY", ConfigHelper.DATA_BOOLEAN);

					if (isAwaysOn) {

						// The timestamp is updated before the bound-id check, so with no bound
						// device the task still waits a full interval before checking again.
						MyPushMsgL38iService.lastSyncCheckTimeStamp= System.currentTimeMillis();
						String sn = (String) getSharePref(PublicData.CURRENT_BIND_ID_ITEM, ConfigHelper.DATA_STRING);
						if (!TextUtils.isEmpty(sn)) {
							Intent intent = new Intent(getApplicationContext(),
									SynBlueToothDataL38iService.class);
							// Stopping the sync service before starting it again means each
							// attempt begins fresh, with a 500 ms pause between the two; the sleep
							// holds up the timer thread for that time.
							stopService(intent);
							try {
								Thread.sleep(500);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							Logger.d(TAG, "自动同步开始...");
							startService(intent);
						}
					}

				}

			}
		}, 1000, 1000);

		// The GATT filter from BluetoothLeL38IService is extended with the two notification
		// actions, so one receiver handles both kinds.
		IntentFilter intent = BluetoothLeL38IService
				.makeGattUpdateIntentFilter();
		intent.addAction("com.selnorex.new_notification_l28h");
		intent.addAction("com.selnorex.del_notification_l28h");
		registerReceiver(mGattUpdateReceiver, intent);

	}

	// 服务销毁的时候
	@Override
	public void onDestroy() {
		super.onDestroy();
		Logger.i("", "onDestroy");
		myPushMsgL38iService = null;
		// Each listener registered in onCreate is released here; the receiver and the observer
		// need matching unregister calls, and the timer must be cancelled or its thread keeps
		// running.
		getContentResolver().unregisterContentObserver(mSmsMmsObserver);
		if (timer1 != null) {
			timer1.cancel();
		}
		unregisterReceiver(mGattUpdateReceiver);
		if (tm != null) {
			// LISTEN_NONE detaches the listener from call-state events.
			tm.listen(customPhoneListener, PhoneStateListener.LISTEN_NONE);
		}

	}

	class MyCallListener extends PhoneStateListener {
		private String lastCallNo;

		private static final String TAG = "MyPushMsgL38iService";

		@Override
		public void onCallStateChanged(int state, String incomingNumber) {

			Logger.d(TAG, "--->onCallStateChanged()");
			// Switches are reread on every state change; when both call switches are off, nothing
			// below runs and lastState is not updated.
			getNotifyStatus();

			if (isEnableCall || isEnableMiscall) {
				Logger.i("", "lastState" + lastState + "," + state);

				// RINGING followed directly by IDLE means the call was never taken off hook, so it
				// is pushed as missed (type 2) when that switch is on. It uses the name and number
				// saved when it rang. lastState is tracked only while one of the call switches is on.
				if (isEnableMiscall && lastState == TelephonyManager.CALL_STATE_RINGING
						&& state == TelephonyManager.CALL_STATE_IDLE) {
					lastState = state;
					// 未接来电
					sendCallAndSMS(0, new CallSMSInfo(gLastName, gLastCallNo,
							(byte) 2));
				}
				// Assigning lastState before the switch means the next event compares against this
				// state.
				lastState = state;
				switch (state) {
					case TelephonyManager.CALL_STATE_IDLE:

						// IDLE and OFFHOOK both send the same OFFCALL count push with count 1, so
						// the device hears about a call ending and about a call being answered
						// alike.
						BluetoothUtil.getInstance().send(
								new MsgCountPush(MyPushMsgL38iService.this,
										(byte) 2, Commands.MSGPUSHTYPE_OFFCALL, (byte) 1));

						break;
					case TelephonyManager.CALL_STATE_RINGING:
						lastCallNo = incomingNumber;
						// The name and number are saved for the missed-call push as well.
						// The contact lookup uses the raw number, before the placeholder below
						// replaces a null or short one.
						String name = getContactNameByNumber(lastCallNo);
						// A null number or one of two characters or fewer, such as "12", is
						// replaced by the placeholder so the device always gets a number to show.
						if (lastCallNo == null || lastCallNo.length() <= 2)
							lastCallNo = "00000000000";
						gLastCallNo = lastCallNo;
						Logger.i("MyPushMsgL38iService",
								"来电.............姓名:" + name + "   号码:"
										+ lastCallNo);
						// An empty name is stored as "", so sendCallAndSMS later shows the number.
						gLastName = (TextUtils.isEmpty(name)) ? ""
								: name;
						// 如果来电功能打开，则来电时发送
						if (isEnableCall) {
							sendCallAndSMS(
									0,
									new CallSMSInfo(gLastName, gLastCallNo,
											(byte) 0));
						}
						break;
					case TelephonyManager.CALL_STATE_OFFHOOK:

						BluetoothUtil.getInstance().send(
								new MsgCountPush(MyPushMsgL38iService.this,
										(byte) 2, Commands.MSGPUSHTYPE_OFFCALL, (byte) 1));

						break;
					default:
						break;
				}
			}
		}

	}

	/**
	 * Looks the number up through the contacts phone-filter URI with the number appended as is and
	 * returns the first match's display name; no row, a null cursor or any exception gives null.
	 */
	private String getContactNameByNumber(String incomingNumber) {

		try {
			String number = incomingNumber;
			Uri uri = Uri.parse("content://com.android.contacts/data/phones/filter/" + number);
			Cursor cursor = getContentResolver().query(uri,
					new String[]{ContactsContract.Contacts.DISPLAY_NAME}, null,
					null, null);
			if (null == cursor || !cursor.moveToFirst()) {
				if (cursor != null)
					cursor.close();
				return null;

			} else {
				String name = cursor.getString(0);
				Logger.i(TAG, name);
				cursor.close();

				if (name != null) {
					return name;

				} else {
					return null;
				}

			}

		} catch (Exception e) {
			return null;
		}

	}

	/**
	 * Holder for one call or text: type 0 means incoming and 2 means missed in the call path,
	 * while content and recvTime are filled only for messages.
	 */
	class CallSMSInfo {
		public String name;
		public String phoneNo;
		public byte type;
		public String content;
		public long recvTime;

		public CallSMSInfo() {

		}

		public CallSMSInfo(String name, String phoneNo, byte type) {
			this.name = name;
			this.phoneNo = phoneNo;
			this.type = type;
		}
	}

	/**
	 * Returns the newest inbox message (type 1) that is unread and dated within the last 30
	 * seconds, or null when there is none or the query fails.
	 */
	public CallSMSInfo getLastSMS() {
		CallSMSInfo callSMSInfo;

		try {
			callSMSInfo = new CallSMSInfo();
			String[] projection = { "address", "person", "body", "date" };
			// 最近30秒内收到的未读短信
			String where = " type = 1 and read = 0 and  date >  "
					+ (System.currentTimeMillis() - 30 * 1000);
			Cursor cur = getContentResolver().query(
					Uri.parse("content://sms/inbox"), projection, where, null,
					"date desc");
			if (cur == null) {
				return null;
			}
			if (cur.moveToNext()) {
				String number = cur.getString(cur
						.getColumnIndex("address"));
				// The placeholder is overwritten by the lookup, which catches its own errors and
				// returns null, so name ends up as a contact name or null.
				String name = "1";
				try {
					name = getContactNameByNumber(number);
				} catch (Exception e) {
					e.printStackTrace();
				}
				String body = cur.getString(cur.getColumnIndex("body"));
				callSMSInfo.name = name;
				callSMSInfo.phoneNo = number;
				callSMSInfo.content = body;
				callSMSInfo.recvTime = cur.getLong(cur
						.getColumnIndex("date"));
				cur.close();

				return callSMSInfo;

			}
			cur.close();

			return null;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * type 0 counts a new notification from pkgName and any other value clears that app's counter;
	 * the first branch whose fragment occurs in the name wins, so order matters, and a package
	 * matching none returns without pushing.
	 */
	public void sendOtherMsg(int type, String pkgName) {

		 byte msgType = -1;
		 Logger.i("", "pkgName" + pkgName + "，type" + type);

		if (pkgName.toLowerCase().contains("com.google.android.gm")) {//谷歌邮件
			gmailCount = (type == 0) ? (gmailCount + 1) : 0;
			msgType =  Commands.MSGPUSHTYPE_GMAIL;
		} else if (pkgName.contains("com.outlook.Z7")) {//outlook邮件
			outlookcount = (type == 0) ? (outlookcount + 1) : 0;
			msgType =  Commands.MSGPUSHTYPE_EMAIL;

		} else if (pkgName.toLowerCase().contains("com.tencent.androidqqmail")) {//qq邮件
			qqmailCount = (type == 0) ? (qqmailCount + 1) : 0;
			msgType =  Commands.MSGPUSHTYPE_EMAIL;

		} else if (pkgName.toLowerCase().contains("cn.cj.pe")) {//139邮箱
			mail139Count = (type == 0) ? (mail139Count + 1) : 0;
			msgType =  Commands.MSGPUSHTYPE_EMAIL;

		} else if (pkgName.toLowerCase().contains("com.netease.mobimail")) {//网易邮箱
			netmailCount = (type == 0) ? (netmailCount + 1) : 0;
			msgType =  Commands.MSGPUSHTYPE_EMAIL;

		} else if (pkgName.toLowerCase().contains("com.sina.mail")) {//新浪邮箱
			sinamailCount = (type == 0) ? (sinamailCount + 1) : 0;
			msgType =  Commands.MSGPUSHTYPE_EMAIL;

		} else if (pkgName.toLowerCase().contains("com.kingsoft.email")) {//wps邮箱
			wpsmailCount = (type == 0) ? (wpsmailCount + 1) : 0;
			msgType =  Commands.MSGPUSHTYPE_EMAIL;

		} else if (pkgName.toLowerCase().contains("com.yahoo.mobile.client.android.mail")) {//雅虎邮箱
			yahoomailCount = (type == 0) ? (yahoomailCount + 1) : 0;
			msgType =  Commands.MSGPUSHTYPE_EMAIL;

		} else if (pkgName.toLowerCase().contains("com.android.calendar")|| //Android系统日历
				pkgName.toLowerCase().contains("com.bbk.calendar")|| //系统日历
				pkgName.toLowerCase().contains("com.htc.calendar")) //htc
		{
			androidCalCount = (type == 0) ? (androidCalCount + 1) : 0;
			msgType =  Commands.MSGPUSHTYPE_CALENDAR;

		} else if (pkgName.toLowerCase().contains("com.google.android.calendar")) {//google日历
			gCalCount = (type == 0) ? (gCalCount + 1) : 0;
			msgType =  Commands.MSGPUSHTYPE_CALENDAR;

		} else if (pkgName.toLowerCase().contains("com.tencent.qqlite")) {//qqlite
			qqLiteCount = (type == 0) ? (qqLiteCount + 1) : 0;
			msgType =  Commands.MSGPUSHTYPE_QQ;

		} else if (pkgName.toLowerCase().contains("com.tencent.mobileqq")) {// QQ
			qqCount = (type == 0) ? (qqCount + 1) : 0;
			msgType =  Commands.MSGPUSHTYPE_QQ;

		} else if (pkgName.toLowerCase().contains("com.facebook.katana")) {// facebook
			facebCount = (type == 0) ? (facebCount + 1) : 0;
			msgType =  Commands.MSGPUSHTYPE_FACEBOOK;

		} else if (pkgName.toLowerCase().contains("com.facebook.orca")) {// Messenger
			facebMsgCount = (type == 0) ? (facebMsgCount + 1) : 0;
			msgType =  Commands.MSGPUSHTYPE_MESSENGER;

		} else if (pkgName.toLowerCase().contains("com.twitter.android")) {// twitter
			twitterCount = (type == 0) ? (twitterCount + 1) : 0;
			msgType =  Commands.MSGPUSHTYPE_TWITTER;

		} else if (pkgName.toLowerCase().contains("com.whatsapp")) {// WhatsApp
			whatAppCount = (type == 0) ? (whatAppCount + 1) : 0;
			msgType =  Commands.MSGPUSHTYPE_WHATSAPP;

		} else if (pkgName.toLowerCase().contains("com.tencent.mm")) { // 微信
			weixiCount = (type == 0) ? (weixiCount + 1) : 0;
			msgType =  Commands.MSGPUSHTYPE_WECHAT;

		} else if (pkgName.toLowerCase().contains("jp.naver.line.android")) {// line
			lineCount = (type == 0) ? (lineCount + 1) : 0;
			msgType =  Commands.MSGPUSHTYPE_LINE;

		} else if (pkgName.toLowerCase().contains("com.skype.android.verizon")) {// 1...skype
			skype1Count = (type == 0) ? (skype1Count + 1) : 0;
			msgType =  Commands.MSGPUSHTYPE_SKYPE;

		} else if (pkgName.toLowerCase().contains("com.skype.polaris") ||
				pkgName.toLowerCase().contains("com.skype.rover") ) {// 2...skype
			skype2Count = (type == 0) ? (skype2Count + 1) : 0;
			msgType =  Commands.MSGPUSHTYPE_SKYPE;

		} else if (pkgName.toLowerCase().contains("com.instagram.android")) {// instagram
			instCount = (type == 0) ? (instCount + 1) : 0;
			msgType =  Commands.MSGPUSHTYPE_INSTAGRAM;

		} else if (pkgName.toLowerCase().contains("com.viber.voip")) {// viber
			viberCount = (type == 0) ? (viberCount + 1) : 0;
			msgType =  Commands.MSGPUSHTYPE_VIBER;

		} else if (pkgName.toLowerCase().contains("com.snapchat.android")) {// snapchat
			snapchatCount = (type == 0) ? (snapchatCount + 1) : 0;
			msgType =  Commands.MSGPUSHTYPE_SNAPCHAT;

		} else if (pkgName.toLowerCase().contains("com.google.android.talk")) {// hangouts
			hangoutsCount = (type == 0) ? (hangoutsCount + 1) : 0;
			msgType =  Commands.MSGPUSHTYPE_HANGOUTS;

		} else if (pkgName.toLowerCase().contains("com.linkedin.android")) {// linkedin
			linkedinCount = (type == 0) ? (linkedinCount + 1) : 0;
			msgType =  Commands.MSGPUSHTYPE_LINKEDIN;

		} else if (pkgName.toLowerCase().contains("com.ubercab")) {// uber
			uberCount = (type == 0) ? (uberCount + 1) : 0;
			msgType =  Commands.MSGPUSHTYPE_UBER;

		} else if (pkgName.toLowerCase().contains("com.xiaomi.xmsf")) {//小米，按邮件计数
			// This package feeds qqmailCount, so its notifications are counted in the mail total.
			qqmailCount = (type == 0) ? (qqmailCount + 1) : 0;
			msgType =  Commands.MSGPUSHTYPE_EMAIL;

		} else {
			return;
		}

		// 刷新全部计数
		if (msgType != -1) {
			// Totals are rebuilt after the counter change so socMsgCount and the others already
			// include it.
			refreshMsgCount();
			getNotifyStatus();

			if (msgType ==  Commands.MSGPUSHTYPE_SOCIAL) {
				BluetoothUtil.getInstance().send(
						new MsgCountPush(MyPushMsgL38iService.this, (byte) 2,
								msgType, (byte) socMsgCount));
			} else if (msgType ==  Commands.MSGPUSHTYPE_EMAIL) {
				// Category pushes send one total byte; the (byte) cast keeps the low eight bits,
				// so a total of 300 is sent as 44.
				BluetoothUtil.getInstance().send(
						new MsgCountPush(MyPushMsgL38iService.this, (byte) 2,
								msgType, (byte) mailMsgCount));
			} else if (msgType ==  Commands.MSGPUSHTYPE_CALENDAR) {
				BluetoothUtil.getInstance().send(
						new MsgCountPush(MyPushMsgL38iService.this, (byte) 2,
								msgType, (byte) calMsgCount));
			} else if (msgType ==  Commands.MSGPUSHTYPE_WECHAT) {
				// Per-app pushes send two bytes: the app's own count, then the social total. For
				// example, after two new chat notifications from this app and one from another
				// social app, this sends {2, 3}.
				byte[] bytes = new byte[2];
				bytes[0] = (byte) weixiCount;
				bytes[1] = (byte) socMsgCount;
				BluetoothUtil.getInstance().send(
						new MsgCountPush(MyPushMsgL38iService.this, (byte) 3,
								msgType, bytes));
			} else if (msgType ==  Commands.MSGPUSHTYPE_VIBER) {
				byte[] bytes = new byte[2];
				bytes[0] = (byte) viberCount;
				bytes[1] = (byte) socMsgCount;
				BluetoothUtil.getInstance().send(
						new MsgCountPush(MyPushMsgL38iService.this, (byte) 3,
								msgType, bytes));

			} else if (msgType ==  Commands.MSGPUSHTYPE_SNAPCHAT) {
				byte[] bytes = new byte[2];
				bytes[0] = (byte) snapchatCount;
				bytes[1] = (byte) socMsgCount;
				BluetoothUtil.getInstance().send(
						new MsgCountPush(MyPushMsgL38iService.this, (byte) 3,
								msgType, bytes));
			} else if (msgType ==  Commands.MSGPUSHTYPE_WHATSAPP) {
				byte[] bytes = new byte[2];
				bytes[0] = (byte) whatAppCount;
				bytes[1] = (byte) socMsgCount;
				BluetoothUtil.getInstance().send(
						new MsgCountPush(MyPushMsgL38iService.this, (byte) 3,
								msgType, bytes));
			} else if (msgType ==  Commands.MSGPUSHTYPE_QQ) {
				byte[] bytes = new byte[2];
				// The two QQ packages are added into one app count.
				bytes[0] = (byte) (qqLiteCount + qqCount);
				bytes[1] = (byte) socMsgCount;
				BluetoothUtil.getInstance().send(
						new MsgCountPush(MyPushMsgL38iService.this, (byte) 3,
								msgType, bytes));
			} else if (msgType ==  Commands.MSGPUSHTYPE_FACEBOOK) {
				byte[] bytes = new byte[2];
				bytes[0] = (byte) facebCount;
				bytes[1] = (byte) socMsgCount;
				BluetoothUtil.getInstance().send(
						new MsgCountPush(MyPushMsgL38iService.this, (byte) 3,
								msgType, bytes));
			} else if (msgType ==  Commands.MSGPUSHTYPE_HANGOUTS) {
				byte[] bytes = new byte[2];
				bytes[0] = (byte) hangoutsCount;
				bytes[1] = (byte) socMsgCount;
				BluetoothUtil.getInstance().send(
						new MsgCountPush(MyPushMsgL38iService.this, (byte) 3,
								msgType, bytes));
			} else if (msgType ==  Commands.MSGPUSHTYPE_GMAIL) {
				byte[] bytes = new byte[2];
				bytes[0] = (byte) gmailCount;
				bytes[1] = (byte) socMsgCount;
				BluetoothUtil.getInstance().send(
						new MsgCountPush(MyPushMsgL38iService.this, (byte) 3,
								msgType, bytes));
			} else if (msgType ==  Commands.MSGPUSHTYPE_MESSENGER) {
				byte[] bytes = new byte[2];
				bytes[0] = (byte) facebMsgCount;
				bytes[1] = (byte) socMsgCount;
				BluetoothUtil.getInstance().send(
						new MsgCountPush(MyPushMsgL38iService.this, (byte) 3,
								msgType, bytes));
			} else if (msgType ==  Commands.MSGPUSHTYPE_INSTAGRAM) {
				byte[] bytes = new byte[2];
				bytes[0] = (byte) instCount;
				bytes[1] = (byte) socMsgCount;
				BluetoothUtil.getInstance().send(
						new MsgCountPush(MyPushMsgL38iService.this, (byte) 3,
								msgType, bytes));
			} else if (msgType ==  Commands.MSGPUSHTYPE_TWITTER) {
				byte[] bytes = new byte[2];
				bytes[0] = (byte) twitterCount;
				bytes[1] = (byte) socMsgCount;
				BluetoothUtil.getInstance().send(
						new MsgCountPush(MyPushMsgL38iService.this, (byte) 3,
								msgType, bytes));
			} else if (msgType ==  Commands.MSGPUSHTYPE_LINKEDIN) {
				byte[] bytes = new byte[2];
				bytes[0] = (byte) linkedinCount;
				bytes[1] = (byte) socMsgCount;
				BluetoothUtil.getInstance().send(
						new MsgCountPush(MyPushMsgL38iService.this, (byte) 3,
								msgType, bytes));
			} else if (msgType ==  Commands.MSGPUSHTYPE_UBER) {
				byte[] bytes = new byte[2];
				bytes[0] = (byte) uberCount;
				bytes[1] = (byte) socMsgCount;
				BluetoothUtil.getInstance().send(
						new MsgCountPush(MyPushMsgL38iService.this, (byte) 3,
								msgType, bytes));
			} else if (msgType ==  Commands.MSGPUSHTYPE_LINE) {
				byte[] bytes = new byte[2];
				bytes[0] = (byte) lineCount;
				bytes[1] = (byte) socMsgCount;
				BluetoothUtil.getInstance().send(
						new MsgCountPush(MyPushMsgL38iService.this, (byte) 3,
								msgType, bytes));
			} else if (msgType ==  Commands.MSGPUSHTYPE_SKYPE) {
				byte[] bytes = new byte[2];
				bytes[0] = (byte) (skype1Count + skype2Count);
				bytes[1] = (byte) socMsgCount;
				BluetoothUtil.getInstance().send(
						new MsgCountPush(MyPushMsgL38iService.this, (byte) 3,
								msgType, bytes));
			}
		}
	}

	/**
	 * type 0 pushes a call with the name, or the number when the name is empty; type 1 pushes a
	 * message as three leaves. Any exception is caught and that push is dropped without notice.
	 */
	public void sendCallAndSMS(int type, CallSMSInfo callSMSInfo) {
		String str;
		if (callSMSInfo == null)
			return;
		try {
			str = TextUtils.isEmpty(callSMSInfo.name) ? callSMSInfo.phoneNo
					: callSMSInfo.name;

			// The length passed to each leaf is the payload byte count, capped at
			// MSGPUSHTYPE_MAXNAMELEN, plus one, and the payload holds len - 1 bytes. For example,
			// a 5-byte number gives len 6 and a 5-byte array.
			int len = ((str.getBytes().length > Commands.MSGPUSHTYPE_MAXNAMELEN) ? Commands.MSGPUSHTYPE_MAXNAMELEN
					: str.getBytes().length) + 1;
			byte bSendDatas[];

			Logger.i("", "type" + type);
			Logger.i("", "callSMSInfo" + callSMSInfo.type);

			if (type == 0) {
				bSendDatas = new byte[len - 1];
				System.arraycopy(str.getBytes(), 0, bSendDatas, 0, len - 1);

				Logger.i(
						"MyPushMsgL38iService",
						((callSMSInfo.type == 0) ? "来电" : "未接来电")
								+ " 整理要发送的姓名:" + str);

				// A count push always goes ahead of the call-name leaf; once the name leaf
				// succeeds, onSuccess sends the incoming or missed count based on the type byte.
				BluetoothUtil.getInstance().send(
						new MsgCountPush(MyPushMsgL38iService.this, (byte) 3,
								(byte) 6, (byte) 1));

				BluetoothUtil.getInstance().send(
						new PhoneNamePush(MyPushMsgL38iService.this, len,
								callSMSInfo.type, bSendDatas));

			} else if (type == 1) {
				// The three message leaves, sub-type 0 name, 1 body and 2 time, are handed over as
				// one list.
				LinkedList<Leaf> leafs = new LinkedList<Leaf>();

				bSendDatas = new byte[len - 1];
				System.arraycopy(str.getBytes(), 0, bSendDatas, 0, len - 1);
				Logger.i(
						"MyPushMsgL38iService",
						"短信" + " 整理要发送的姓名(" + str + ")");
				leafs.add(new SmsPush(MyPushMsgL38iService.this, len,
						(byte) 0, bSendDatas));

				// The body is first cut to 60 characters and then to MSGPUSHTYPE_MAXCONTENTLEN
				// bytes, because multi-byte characters make the byte count larger than the
				// character count.
				if (callSMSInfo.content.length() > 60) {
					callSMSInfo.content = callSMSInfo.content.substring(0, 60);
				}

				str = callSMSInfo.content;
				len = ((str.getBytes().length > Commands.MSGPUSHTYPE_MAXCONTENTLEN) ? Commands.MSGPUSHTYPE_MAXCONTENTLEN
						: str.getBytes().length) + 1;
				bSendDatas = new byte[len - 1];
				System.arraycopy(str.getBytes(), 0, bSendDatas, 0, len - 1);

				Logger.i(
						"MyPushMsgL38iService",
						"短信" + " 整理要发送的内容(" + str + ")");
				leafs.add(new SmsPush(MyPushMsgL38iService.this, len,
						(byte) 1, bSendDatas));

				// The time pattern yyyyMMdd'T'HHmmss always gives 15 ASCII characters, so 16 keeps
				// the same payload-plus-one rule as the other leaves.
				len = 16;
				SimpleDateFormat dateFormat = new SimpleDateFormat(
						"yyyyMMdd'T'HHmmss");

				str = dateFormat.format(new Date(callSMSInfo.recvTime));
				bSendDatas = str.getBytes("US-ASCII");
				Logger.i(
						"MyPushMsgL38iService",
						"短信" + " 整理要发送的时间(" + str + ")");

				leafs.add(new SmsPush(MyPushMsgL38iService.this, len,
						(byte) 2, bSendDatas));
				BluetoothUtil.getInstance().send(leafs);

			}

		} catch (Exception e) {
		}

	}

	@Override
	public void onSuccess(Leaf leaf) {

		// The queue is advanced before the leaf is examined, so the next queued leaf goes out
		// whatever the response means.
		BluetoothUtil.getInstance().continueSend();
		byte commandCode = leaf.getCommandCode();
		// The first content byte is treated as the sub-type and compared with the type values the
		// leaves were built with.
		byte type = leaf.getContent()[0];

		if (commandCode == Commands.CMD_CALL_NAME) { // 来电

			if (type == 0) {
				BluetoothUtil.getInstance().send(
						new MsgCountPush(MyPushMsgL38iService.this, (byte) 2,
								Commands.MSGPUSHTYPE_INCOMECALL, (byte) 1));// 发送来电计数
			}
			else if (type == 2) {

				int mNum = ContactUtils.UpdateUnAnsweredCalls(getApplicationContext());


				// At least 1 is reported, so the device still shows the missed call when the call
				// log count has not caught up yet.
				if (mNum == 0) mNum = 1;

				BluetoothUtil.getInstance().send(
						new MsgCountPush(MyPushMsgL38iService.this, (byte) 2,
								Commands.MSGPUSHTYPE_MISSCALL, (byte) mNum));
			}


		} else if (commandCode == Commands.CMD_SMS) {
			if (type == 0) {
				Logger.i("MyPushMsgL38iService", "发送短信姓名成功,准备发送短信时间...");
			}
			else if (type == 1)
			{
				Logger.i("MyPushMsgL38iService", "发送短信内容成功,准备发送让设备显示!!!");
				// After the message body is delivered, the unread count the observer last stored
				// is sent so the device shows the message.
				BluetoothUtil.getInstance().send(
						new MsgCountPush(MyPushMsgL38iService.this, (byte) 2,
								Commands.MSGPUSHTYPE_SMS, (byte) unReadsmsNum));

			}
			else if (type == 2) {
				Logger.i("MyPushMsgL38iService", "发送短信时间成功,准备发送短信内容...");

			}
		}


	}

	/**
	 * A failed leaf gets no handling here: no retry and no continueSend.
	 */
	@Override
	public void onFaild(Leaf leaf) {

	}
}
