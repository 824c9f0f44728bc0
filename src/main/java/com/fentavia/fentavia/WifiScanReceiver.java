/*
 * Handles one Wi-Fi scan broadcast. It writes each scan result as a row in the survey data table,
 * tagged with the activity's current survey id and last map position, then shows a toast with the
 * number of networks found and the strongest one.
 */
package com.fentavia.fentavia;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.util.Log;
import android.widget.Toast;

import java.util.List;

public class WifiScanReceiver extends BroadcastReceiver
{
	WiFiCoverageMapper wifiCoverageMapper;

	public WifiScanReceiver(WiFiCoverageMapper wifiCoverageMapper)
	{
		this.wifiCoverageMapper = wifiCoverageMapper;
	}
	
	public void onReceive(Context c, Intent intent) {
		// The receiver unregisters itself first, so each registration handles a single broadcast,
		// and it must be registered again to receive the next one.
		wifiCoverageMapper.unregisterReceiver(this.wifiCoverageMapper.receiver);
		List<ScanResult> results = this.wifiCoverageMapper.wifi.getScanResults();
		Log.d(WiFiCoverageMapper.TAG, "\n\nWiFi Status: " + results.toString());
		ScanResult bestSignal = null;
		SQLiteDatabase thedb = WiFiCoverageMapper.inst.getWriteDB();
		for (ScanResult result : results) {
			// The data id column is left out so that SQLite assigns the rowid. The timestamp is
			// stored in whole seconds: for example, 1234567 ms becomes 1234.
			String sql = "INSERT INTO " + WifiDatabaseOpenHelper.WIFI_SURVEY_DATA_TABLE_NAME + 
				" (" + WifiDatabaseOpenHelper.WIFI_SURVEY_ID_KEY + "," +
				WifiDatabaseOpenHelper.WIFI_SURVEY_DATA_LOCATION_X + "," +
				WifiDatabaseOpenHelper.WIFI_SURVEY_DATA_LOCATION_Y + "," +
				WifiDatabaseOpenHelper.WIFI_SURVEY_DATA_TIMESTAMP + "," +
				WifiDatabaseOpenHelper.WIFI_SURVEY_DATA_SSID + "," +
				WifiDatabaseOpenHelper.WIFI_SURVEY_DATA_BSSID + "," +
				WifiDatabaseOpenHelper.WIFI_SURVEY_DATA_FREQ + "," +
				WifiDatabaseOpenHelper.WIFI_SURVEY_DATA_LEVEL + "," +
				WifiDatabaseOpenHelper.WIFI_SURVEY_DATA_CAPABILITIES + ")" +
				" VALUES (?,?,?,?,?,?,?,?,?)";
			// values are bound rather than concatenated so SSIDs with quotes stay valid
			Object[] values = new Object[] {
					this.wifiCoverageMapper.mapid,
					this.wifiCoverageMapper.lastX,
					this.wifiCoverageMapper.lastY,
					System.currentTimeMillis()/1000,
					result.SSID,
					result.BSSID,
					result.frequency,
					result.level,
					result.capabilities };
			Log.d(WiFiCoverageMapper.TAG,sql);
			thedb.execSQL(sql, values);
			
			// also set the value for the strongest connection found
			if(bestSignal == null || WifiManager.compareSignalLevel(bestSignal.level, result.level) < 0)
			{
				// compareSignalLevel is negative when the first level is weaker, so bestSignal
				// ends up holding the strongest result. The first result is always taken because
				// bestSignal starts as null.
				bestSignal = result;
			}
		}
		
		// The database is closed once every row is written, so thedb must not be used after this
		// line.
		thedb.close();
		
		// An empty scan list leaves bestSignal null, which selects the "0 networks found." message
		// instead of reading its fields.
		String message = bestSignal == null ? "0 networks found." : String.format("%s networks found. %s is the strongest. %d (%d,%d)", 
				results.size(), bestSignal.SSID, bestSignal.level, this.wifiCoverageMapper.lastX,this.wifiCoverageMapper.lastY);
		
		Toast.makeText(this.wifiCoverageMapper, message, Toast.LENGTH_LONG).show();
	}

}
