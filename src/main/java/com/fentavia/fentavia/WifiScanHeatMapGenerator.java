/*
 * Builds the heat map off the UI thread. It greedily triangulates the scan points, passes each
 * triangle to the main activity's fillTriangle, and then shows the activity's bitmap. A progress
 * dialog opens at the start; progress runs 0–50 during triangulation and 50–100 during filling.
 * All shared state is read through the static WiFiCoverageMapper.inst, which the dialog field also
 * uses when the task is constructed.
 */
package com.fentavia.fentavia;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;

import java.util.ArrayList;

public class WifiScanHeatMapGenerator extends AsyncTask<ArrayList<WifiScanDatapoint>, Integer, Boolean> {
	private String TAG = "WifiScanHeatMapGenerator";
	private final ProgressDialog dialog = new ProgressDialog(WiFiCoverageMapper.inst);
	private long starttime = 0;
	private boolean adshown = false;

	@Override
	protected void onPreExecute() {
		starttime = System.currentTimeMillis();
		dialog.setMessage("Calculating will take a little while. Please take a moment to view an ad to support further development. If you click on the ad, calculations will continue in the background.");
		dialog.show();
	}
	
	@Override
	protected Boolean doInBackground(ArrayList<WifiScanDatapoint>... args) {
		Boolean error = true;
		
		try
		{
			ArrayList<WifiScanDatapoint> thePoints = args[0];
			WiFiCoverageMapper inst = WiFiCoverageMapper.inst;
			ArrayList<WifiScanDatapointTriangle> triangles = new ArrayList<WifiScanDatapointTriangle>();
			int numtris = 0;
	        // Every unordered triple x > y > z is tried once, with x increasing. A triple is kept
	        // only if none of its edges crosses an edge of a triangle kept earlier, so earlier
	        // triples win. For example, 20 points give 1140 candidates, each checked against the
	        // whole kept list.
	        for(int x=0;x<thePoints.size();x++)
	        {
	        	// Example: with 10 points, x=5 publishes 25.
	        	this.publishProgress((int)(((double)x/(double)thePoints.size())*50));
	            for(int y=0;y<x;y++)
	            {
	                for(int z=0;z<y;z++)
	                {
	                	boolean intersectfound = false;
	                    WifiScanDatapointTriangle t = new WifiScanDatapointTriangle(thePoints.get(x),thePoints.get(y),thePoints.get(z));
	                    
	                    for(int j=0;(j < triangles.size() && !intersectfound);j++)
	                    {
	                    	intersectfound = t.doLinesIntersect(triangles.get(j));
	                    }
	                    
	                    if(!intersectfound)
	                    {
	                    	triangles.add(t);
	                    	numtris++;
	                    }
	                }
	            }
	        }
	        Log.d(TAG,"drawTriangles got " + triangles.size() + " triangles or " + numtris);
	        
	        for(int x=0;x<triangles.size();x++)
	        {
	        	// This is the second half of the bar. Example: with 40 triangles, index 20 reports
	        	// 75.
	        	this.publishProgress((int)(((double)x/(double)triangles.size())*50)+50);
	        	inst.fillTriangle(triangles.get(x));
	        }
			
			Log.d(TAG,"worker thread done");
		}
		catch(Exception ex)
		{
			Log.d(TAG,ex.toString());
			error = true;
		}
		
		return error;
	}
	
	@Override
	protected void onPostExecute(Boolean result) {
		Log.d(TAG,"in postexecute");
		WiFiCoverageMapper inst = WiFiCoverageMapper.inst;
		inst.theimage.setImageBitmap(inst.thebitmap);
        if(dialog.isShowing())
        {
            dialog.dismiss();
        }
    }

	@Override
	protected void onProgressUpdate(Integer... progress) {
		 Log.d(this.TAG,"in onProgressUpdate " + progress[0].toString());
		 // For the first 7000 ms the dialog keeps its opening message. After that, each update
		 // retries the ad until displayAd returns true, and then only the percentage text changes.
		 if(System.currentTimeMillis() > starttime+7000)
		 {
			 if(!adshown)
			 {
				 WiFiCoverageMapper inst = WiFiCoverageMapper.inst;
				 if(inst.sdk.displayAd(inst))
				 {
					 adshown = true;
				 }
			 }
			dialog.setMessage(progress[0].toString() + "% complete");
		 }
	 }

}
