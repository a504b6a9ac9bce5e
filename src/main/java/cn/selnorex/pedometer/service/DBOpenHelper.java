/*
 * Defines and creates the SQLite schema for step, sleep, heart-rate and reminder data in one
 * database file opened through SQLiteOpenHelper. The constructor fixes the file name and version,
 * and the framework calls onCreate once, when the file has no schema yet, to build all nine
 * tables. Each CREATE statement is guarded by an instanceof check. Later version bumps reach
 * onUpgrade, which only logs and leaves existing tables as they are.
 */
package cn.selnorex.pedometer.service;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import apps.utils.Logger;

import com.newrelic.agent.android.instrumentation.SQLiteInstrumentation;

public class DBOpenHelper extends SQLiteOpenHelper {

    /**
     * SQLiteOpenHelper compares this with the version stored in the file. A file saved at a lower
     * version triggers onUpgrade rather than onCreate, so new tables added to onCreate never reach
     * existing installs.
     */
    private static final int DBVERSION = 5; // 数据库版本

    private Context mcontext;

    private String uid = "";

    public DBOpenHelper(Context context) {
        // Passing null as the factory makes queries use the default cursor factory.
        super(context, "pedometer_apps.db", null, DBVERSION);
        mcontext = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // For any non-null db this instanceof test is true, so each statement runs through
        // SQLiteInstrumentation.execSQL. The plain db.execSQL branch would run only for a null
        // reference.
        if (!(db instanceof SQLiteDatabase)) {
            // sport_time_stamp is unique with no conflict clause, so inserting a second row with
            // an existing timestamp fails rather than replacing it. Because the column allows
            // null, rows with null timestamps do not collide with each other under SQLite's unique
            // rules.
            db.execSQL("create table tb_sports_data ( sports_key_pk_id integer primary key autoincrement, sport_type int, sport_time_stamp long null unique, sport_steps int, sport_energy int, sport_cal int, sport_totaltime int)");
        } else
            SQLiteInstrumentation.execSQL(
                    db,
                    "create table tb_sports_data ( sports_key_pk_id integer primary key autoincrement, sport_type int, sport_time_stamp long null unique, sport_steps int, sport_energy int, sport_cal int, sport_totaltime int)");


        if (!(db instanceof SQLiteDatabase)) {
            // The uniqueness is on the pair of timestamp and type. Inserting a row whose pair
            // already exists deletes the old row and inserts the new one, which receives a fresh
            // autoincrement id.
            db.execSQL("create table tb_sleep ( sleep_key_pk_id integer primary key autoincrement, sleep_type int, sleep_time_stamp long null , UNIQUE(sleep_time_stamp,sleep_type) on conflict replace   )");
        } else
            SQLiteInstrumentation
                    .execSQL(
                            db,
                            "create table tb_sleep ( sleep_key_pk_id integer primary key autoincrement, sleep_type int, sleep_time_stamp long null , UNIQUE(sleep_time_stamp,sleep_type) on conflict replace   )");


        if (!(db instanceof SQLiteDatabase)) {
            // heart_time_stamp is unique without a conflict clause, so a duplicate timestamp makes
            // the insert fail. The start and end stamps carry no such constraint.
            db.execSQL("create table tb_heart_data ( heart_key_pk_id integer primary key autoincrement, heart_mode int, heart_time_stamp long null unique, heart_value int, heart_min_value int, heart_max_value int, heart_avg_value int, heart_start_time_stamp long, heart_end_time_stamp long, heart_index int )");
        } else
            SQLiteInstrumentation.execSQL(db,
                    "create table tb_heart_data ( heart_key_pk_id integer primary key autoincrement, heart_mode int, heart_time_stamp long null unique, heart_value int, heart_min_value int, heart_max_value int, heart_avg_value int, heart_start_time_stamp long, heart_end_time_stamp long, heart_index int )");

        if (!(db instanceof SQLiteDatabase)) {
            // The two string literals are joined into one statement. The column sizes are not
            // enforced by SQLite, so longer text is still stored.
            db.execSQL("create table tb_remind_notes ( remind_key_pk_id integer primary key autoincrement, remind_type int, remind_text varchar(20), " + "remind_time_hours int , remind_time_minutes int , remind_week varchar(7), remind_set_ok int )");
        } else
            SQLiteInstrumentation.execSQL(
                    db,
                    "create table tb_remind_notes ( remind_key_pk_id integer primary key autoincrement, remind_type int, remind_text varchar(20), " + "remind_time_hours int , remind_time_minutes int , remind_week varchar(7), remind_set_ok int )");

        if (!(db instanceof SQLiteDatabase)) {
            // One row per date stamp. A duplicate date_time_stamp aborts the insert, so callers
            // must update the existing row instead.
            db.execSQL("create table tb_sports_every_date ( date_key_pk_id integer primary key autoincrement, date_time_stamp long null unique, date_steps int, date_energy int, date_cal int, date_goal_energy int  )");
        } else
            SQLiteInstrumentation.execSQL(db, "create table tb_sports_every_date ( date_key_pk_id integer primary key autoincrement, date_time_stamp long null unique, date_steps int, date_energy int, date_cal int, date_goal_energy int  )");

        if (!(db instanceof SQLiteDatabase)) {
            // Rows are keyed by date plus hour. For example, writing hour 9 twice for the same
            // cache_date keeps only the second write.
            db.execSQL("create table tb_sports_cache_data ( cache_data_key_pk_id integer primary key autoincrement, cache_date long not null , cache_hour int not null , cache_steps int, cache_dis int, cache_cal int, UNIQUE(cache_date,cache_hour) on conflict replace   )");
        } else
            SQLiteInstrumentation.execSQL(
                    db,
                    "create table tb_sports_cache_data ( cache_data_key_pk_id integer primary key autoincrement, cache_date long not null , cache_hour int not null , cache_steps int, cache_dis int, cache_cal int, UNIQUE(cache_date,cache_hour) on conflict replace   )");


        if (!(db instanceof SQLiteDatabase)) {
            // Same keying as tb_sleep, except the timestamp is not null, so an insert without a
            // timestamp fails.
            db.execSQL("create table tb_sleep_cache ( sleep_key_pk_id integer primary key autoincrement, sleep_type int, sleep_time_stamp long not null  , UNIQUE(sleep_time_stamp,sleep_type) on conflict replace   )");
        } else
            SQLiteInstrumentation
                    .execSQL(
                            db,
                            "create table tb_sleep_cache ( sleep_key_pk_id integer primary key autoincrement, sleep_type int, sleep_time_stamp long not null  , UNIQUE(sleep_time_stamp,sleep_type) on conflict replace   )");

        //tb_sleep_cache_data
        if (!(db instanceof SQLiteDatabase)) {
            // A repeated pair of days and detailId replaces the earlier row, so re-saving a day's
            // detail entries overwrites rather than duplicates them.
            db.execSQL("create table tb_sleep_cache_data ( sleep_key_pk_id integer primary key autoincrement, sleep_id int, startTime0 long , endTime0 long, sleepDuration double, awakeDuration double, lightDuration double, deepDuration double, totalDuration double, days varchar(10), detailId int, groupId int, startTime1 long, status int, awakeCount int, UNIQUE(days,detailId) on conflict replace   )");
        } else
            SQLiteInstrumentation
                    .execSQL(
                            db,
                            "create table tb_sleep_cache_data ( sleep_key_pk_id integer primary key autoincrement, sleep_id int, startTime0 long , endTime0 long, sleepDuration double, awakeDuration double, lightDuration double, deepDuration double, totalDuration double, days varchar(10), detailId int, groupId int, startTime1 long, status int, awakeCount int, UNIQUE(days,detailId) on conflict replace   )");


        if (!(db instanceof SQLiteDatabase)) {
            // This table has no unique constraint, so repeated inserts of the same readings add
            // duplicate rows. The timestamps are stored as text, not numbers.
            db.execSQL("create table tb_heart_cache_data ( heart_key_pk_id integer primary key autoincrement, deviceId varchar(20) , heartRate int, countDate varchar(20), min int, max int, avg int, stimestamp varchar(20), etimestamp varchar(20) )");
        } else
            SQLiteInstrumentation.execSQL(db,
                    "create table tb_heart_cache_data ( heart_key_pk_id integer primary key autoincrement, deviceId varchar(20) , heartRate int, countDate varchar(20), min int, max int, avg int, stimestamp varchar(20), etimestamp varchar(20) )");

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) { // 数据库升级
        // Only logs. Tables and data from the older version are kept unchanged while the stored
        // version is raised.
        Logger.d("test-data", "need upgrade Database.........");

    }

}
