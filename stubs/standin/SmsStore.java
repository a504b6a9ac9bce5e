/*
 * Keeps messages in an in-memory SQLite table. Unlike Android's SMS provider, only the inbox path
 * filters by type, update and delete ignore the URI, and getType gives null.
 */
package standin;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import org.robolectric.Robolectric;

/**
 * STAND-IN for the phone's SMS store (content://sms), which Robolectric does not have: a table
 * of messages that answers the app's queries and tells its observers of each new one.
 */
public class SmsStore extends ContentProvider {

	private SQLiteDatabase db;

	public static SmsStore install() {
		return Robolectric.setupContentProvider(SmsStore.class, "sms");
	}

	/** A message arrives in the inbox, unread. */
	public void receive(String address, String body) {
		ContentValues sms = new ContentValues();
		sms.put("address", address);
		sms.put("body", body);
		sms.put("date", System.currentTimeMillis());
		sms.put("type", 1);
		sms.put("read", 0);
		insert(Uri.parse("content://sms/inbox"), sms);
	}

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("create table sms (_id integer primary key, address text, person text, body text, date long, type int, read int)");
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
		String where = "inbox".equals(uri.getLastPathSegment()) ? "type = 1" + (selection == null ? "" : " and (" + selection + ")") : selection;
		return db.query("sms", projection, where, args, null, null, order);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long id = db.insert("sms", null, values);
		getContext().getContentResolver().notifyChange(Uri.parse("content://sms"), null);
		return Uri.withAppendedPath(uri, String.valueOf(id));
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		return db.delete("sms", selection, args);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return db.update("sms", values, selection, args);
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
