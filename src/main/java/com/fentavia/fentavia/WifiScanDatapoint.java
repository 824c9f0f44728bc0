/*
 * Holds one scan reading: the map position x,y, a timestamp, and the access point's SSID, BSSID,
 * frequency, signal level and capabilities; toString shows only the position, as "(x,y)".
 */
package com.fentavia.fentavia;

public class WifiScanDatapoint {
	int x;
	int y;
	int timestamp;
	String ssid;
	String bssid;
	int freq;
	int level;
	String capabilities;
	
	public WifiScanDatapoint(int x,int y, int timestamp, String ssid,String bssid,int freq,int level,String capabilities)
	{
		this.x = x;
		this.y = y;
		this.timestamp = timestamp;
		this.ssid = ssid;
		this.bssid = bssid;
		this.freq = freq;
		this.level = level;
		this.capabilities = capabilities;
	}
	
	public String toString()
	{
		return "(" + this.x + "," + this.y + ")";
	}
}
