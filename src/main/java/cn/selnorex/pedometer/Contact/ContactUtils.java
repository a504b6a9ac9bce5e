package cn.selnorex.pedometer.Contact;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CallLog;

public class ContactUtils {

	/** Unread SMS and MMS in the inbox. */
	public static int UpdateUnreadMmsSms(Context context) {
		return count(context, Uri.parse("content://sms/inbox"), "read = ?", "0")
				+ count(context, Uri.parse("content://mms/inbox"), "read = ?", "0");
	}

	/** Missed calls in the call log not yet seen. */
	public static int UpdateUnAnsweredCalls(Context context) {
		return count(context, CallLog.Calls.CONTENT_URI, CallLog.Calls.TYPE + " = ? and " + CallLog.Calls.NEW + " = ?",
				String.valueOf(CallLog.Calls.MISSED_TYPE), "1");
	}

	private static int count(Context context, Uri uri, String where, String... args) {
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(uri, null, where, args, null);
			return cursor == null ? 0 : cursor.getCount();
		} catch (Exception e) {
			return 0;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}
}
