/*
 * Treats two datapoints as a segment and computes their Euclidean distance lazily, caching it
 * after the first call.
 */
package com.fentavia.fentavia;

import android.util.FloatMath;

public class WifiScanDatapointPair {
	WifiScanDatapoint p1;
	WifiScanDatapoint p2;
	/**
	 * -1 marks the distance as not yet computed, and a square root is never negative. Example:
	 * (0,0)-(3,4) computes 5 on the first call and returns the cached 5 afterwards.
	 */
	float distance = -1;
	
	public WifiScanDatapointPair(WifiScanDatapoint p1,WifiScanDatapoint p2)
	{
		this.p1 = p1;
		this.p2 = p2;
	}
	
	float getDistance()
	{
		if(this.distance == -1)
		{
			float dx = p1.x-p2.x;
			float dy = p1.y-p2.y;
			this.distance = FloatMath.sqrt(dx*dx+dy*dy);
		}
		
		return this.distance;
	}
	
    public String toString()
    {
    	return p1.toString()+"-"+p2.toString();
    }
}
