/*
 * Defines the SQLite schema for coverage surveys and opens the database through SQLiteOpenHelper.
 * One table holds a row per survey with its name and map file. The other holds one row per access
 * point seen in each scan, linked to its survey by the shared wifi_survey_id column. The public
 * column-name constants are used elsewhere to build SQL, so renaming one changes both the table
 * definition here and those queries.
 */
package com.fentavia.fentavia;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class WifiDatabaseOpenHelper extends SQLiteOpenHelper {
	/**
	 * SQLiteOpenHelper compares this with the version stored in the database file, and a higher
	 * value here makes the next open call onUpgrade.
	 */
	private static final int DATABASE_VERSION = 1;
	private static final String DATABASE_NAME = "wificoveragemapper";
	
	public static final String WIFI_SURVEYS_TABLE_NAME = "wifisurveys";
	public static final String WIFI_SURVEY_ID_KEY = "wifi_survey_id";
	public static final String WIFI_SURVEY_NAME_KEY = "wifi_survey_name";
	public static final String WIFI_SURVEY_MAP_FILE_KEY = "wifi_survey_map_file";
	/**
	 * INTEGER PRIMARY KEY makes the id an alias of SQLite's rowid, so an insert that omits the id
	 * gets the next one assigned automatically; the data table below works the same way.
	 */
	private static final String WIFI_SURVEYS_TABLE_CREATE =
			"CREATE TABLE " + WIFI_SURVEYS_TABLE_NAME + " (" +
					WIFI_SURVEY_ID_KEY + " INTEGER PRIMARY KEY ASC, " +
					WIFI_SURVEY_NAME_KEY + " TEXT, " +
					WIFI_SURVEY_MAP_FILE_KEY+ " TEXT);";
	
	public static final String WIFI_SURVEY_DATA_TABLE_NAME = "wifisurveydata";
	public static final String WIFI_SURVEY_DATA_ID_KEY = "wifi_survey_data_id";
	public static final String WIFI_SURVEY_DATA_LOCATION_X = "wifi_survey_data_location_x";
	public static final String WIFI_SURVEY_DATA_LOCATION_Y = "wifi_survey_data_location_y";
	public static final String WIFI_SURVEY_DATA_TIMESTAMP = "wifi_survey_data_timestamp";
	public static final String WIFI_SURVEY_DATA_SSID= "wifi_survey_data_ssid";
	public static final String WIFI_SURVEY_DATA_BSSID= "wifi_survey_data_bssid";
	public static final String WIFI_SURVEY_DATA_FREQ= "wifi_survey_data_freq";
	public static final String WIFI_SURVEY_DATA_LEVEL= "wifi_survey_data_level";
	public static final String WIFI_SURVEY_DATA_CAPABILITIES= "wifi_survey_data_capabilities";
	/**
	 * The survey id is a plain INTEGER column with no foreign-key constraint, so SQLite does not
	 * check that the referenced survey row exists.
	 */
	private static final String WIFI_SURVEY_DATA_TABLE_CREATE =
			"CREATE TABLE " + WIFI_SURVEY_DATA_TABLE_NAME + " (" +
					WIFI_SURVEY_DATA_ID_KEY + " INTEGER PRIMARY KEY ASC, " +
					WIFI_SURVEY_ID_KEY + " INTEGER," +
					WIFI_SURVEY_DATA_LOCATION_X + " INTEGER, " +
					WIFI_SURVEY_DATA_LOCATION_Y + " INTEGER, " +
					WIFI_SURVEY_DATA_TIMESTAMP + " INTEGER, " +
					WIFI_SURVEY_DATA_SSID + " TEXT, " +
					WIFI_SURVEY_DATA_BSSID + " TEXT, " +
					WIFI_SURVEY_DATA_FREQ + " INTEGER, " +
					WIFI_SURVEY_DATA_LEVEL + " INTEGER, " +
					WIFI_SURVEY_DATA_CAPABILITIES + " TEXT);";

	    WifiDatabaseOpenHelper(Context context) {
	        super(context, DATABASE_NAME, null, DATABASE_VERSION);
	    }

		/**
		 * SQLiteOpenHelper runs this only when the database file does not exist yet, and both
		 * tables are created in that single call.
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(WIFI_SURVEYS_TABLE_CREATE);
			db.execSQL(WIFI_SURVEY_DATA_TABLE_CREATE);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			
		}
}
