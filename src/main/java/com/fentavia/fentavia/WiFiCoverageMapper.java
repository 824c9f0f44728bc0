/*
 * Lets the user open or create a survey map image, pan and pinch-zoom it, and tap spots to record
 * wifi readings there. It stores surveys in the SQLite tables wifisurveys and wifisurveydata, and
 * can shade a heat map for one chosen SSID and BSSID. On startup a dialog lists the saved maps:
 * picking one loads its image into a mutable bitmap, sets mapid and draws an X for each stored
 * point, while "New Map..." starts an image picker whose result asks for a name and inserts a
 * survey row. A tap is mapped through the inverse view matrix into bitmap coordinates and kept in
 * lastX/lastY. Then either a fake reading is written at once (wifi off) or the scan receiver is
 * registered and a scan started. The static inst and the static ssid, bssid and map-name arrays
 * let the dialog callbacks reach the activity state they were built from.
 */
package com.fentavia.fentavia;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.provider.MediaStore.MediaColumns;
import android.util.FloatMath;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.admob.android.ads.AdManager;
import com.admob.android.ads.AdView;
import com.greystripe.android.sdk.BannerView;
import com.greystripe.android.sdk.GSSDK;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Random;

/**
 * Acts as its own touch listener for the map ImageView, so all pan, zoom and tap handling goes
 * through onTouch.
 */
public class WiFiCoverageMapper extends Activity implements View.OnTouchListener {
        static final String TAG = "WiFiCoverageMapper";
        /**
         * Mutable RGB_565 copy of the map image; X marks and heat shading are written straight
         * into its pixels, so erasing them means reloading the image from filename.
         */
        Bitmap thebitmap;
        WebSettings websettings;
        ImageView theimage;
        /**
         * Set in onCreate before any dialog is built, so dialog callbacks can reach this
         * activity's fields and methods through it.
         */
        static WiFiCoverageMapper inst;       
        String filename;
        WifiManager wifi;
        BroadcastReceiver receiver;
        /**
         * Request code that onActivityResult checks to recognise the image picker's answer.
         */
        private static final int SELECT_PICTURE = 1;
        /**
         * matrix maps bitmap coordinates to screen coordinates; savedMatrix is a snapshot taken
         * when a gesture starts, so each move is applied to the snapshot rather than piling up on
         * the last frame.
         */
        Matrix matrix = new Matrix();
        Matrix savedMatrix = new Matrix();
        
        
        // We can be in one of these 3 states
        static final int NONE = 0;
        /**
         * mode starts as NONE, becomes DRAG on the first finger and ZOOM on a second finger, and
         * goes back to NONE on every release.
         */
        static final int DRAG = 1;
        static final int ZOOM = 2;
        int mode = NONE;
        
        // Remember some things for zooming
        PointF start = new PointF();
        /**
         * Pivot for pinch scaling, fixed when the second finger goes down.
         */
        PointF mid = new PointF();
        /**
         * Finger spacing when the pinch began; each move's scale is the new spacing divided by
         * this.
         */
        float oldDist = 1f;
        
        GSSDK sdk;
        private BannerView myBanner;
        
        /**
         * Bitmap coordinates of the most recent tap, -1 until a tap happens; insertFakeData writes
         * its row at this spot.
         */
        int lastX = -1;
        int lastY = -1;
        int mapid = -1;    // the id of the current survey in the wifisurveys table
        static String[] ssids;				// store the SSIDs we find 
        static String thessid;
        static String[] bssids;				// store the BSSIDs we find
        /**
         * Set in onCreate when wifi is disabled; taps then store fake readings instead of starting
         * a scan.
         */
        boolean nowifi = false;
        /**
         * The last entry is always "New Map...", appended after the saved survey names.
         */
        static String[] mapNames;          // store the names of the maps we find
        
        int maxtriangles = 1;
        
        // @+id/ codes for menus:                
        // 		R.id.generatemap
        //		R.id.newmap
        //		R.id.clearpoints
        
        // SQLite db:
        /* wifisurveys
         *   wifi_survey_id 
         *   wifi_survey_name 
         *   wifi_survey_map_file (a URL)
         *   
         * wifisurveydata
         *   wifi_survey_id
         *   wifi_survey_data_location_x
         *   wifi_survey_data_location_y
         *   wifi_survey_data_timestamp
         *   wifi_survey_data_ssid
         *   wifi_survey_data_bssid
         *   wifi_survey_data_freq
         *   wifi_survey_data_level
         *   wifi_survey_data_capabilities
         */
        
    public boolean onTouch(View v, MotionEvent event) {
        // Logs every event's action and pointers before handling it.
        dumpEvent(event);
        // Handle touch events here...
        float[] xy;
        // Masking drops the pointer-index bits, so multi-touch actions compare equal to the plain
        // action constants.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
        case MotionEvent.ACTION_DOWN:
            savedMatrix.set(matrix);
            start.set(event.getX(), event.getY());
            Log.d(TAG, "mode=DRAG");
            mode = DRAG;
            break;
        // A second finger starts a zoom only if the fingers are more than 10 pixels apart, because
        // a near-zero starting spacing would turn small moves into huge scale ratios.
        case MotionEvent.ACTION_POINTER_DOWN:
            oldDist = spacing(event);
            Log.d(TAG, "oldDist=" + oldDist);
            if (oldDist > 10f) {
                savedMatrix.set(matrix);
                midPoint(mid, event);
                mode = ZOOM;
                Log.d(TAG, "mode=ZOOM" );
            }
            else 
            {
            	mode = DRAG;
            }
            break;
        // Only a release from DRAG or NONE can be a tap, so lifting a finger after a pinch never
        // records a reading.
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_POINTER_UP:
        	if (mode == DRAG || mode == NONE) 
        	{
        		// Until I figure out how to detect taps on my own, just treat the DRAG as a tap if it didn't go anywhere
        		PointF endxy = new PointF(event.getX(),event.getY());
        		// A press that is released within 10 pixels of where it started counts as a tap,
        		// not a drag.
        		// With no map image open there is nothing to mark, so such a tap records nothing.
        		if (distance(start,endxy) < 10 && thebitmap != null) 
        		{
        			// Screen coordinates are mapped back through the inverse matrix; with a scale
        			// of 2 followed by a translate of (10,20), a tap at (110,220) maps to bitmap
        			// point (50,100).
        			xy = new float[] {event.getX(),event.getY()};
                    Log.d(TAG,"TAP BEFORE! " + xy[0] + "," + xy[1]);
                    Matrix inversem = new Matrix();
                    matrix.invert(inversem);
                    inversem.mapPoints(xy);
                    Log.d(TAG,"TAP AFTER ! " + xy[0] + "," + xy[1]);
                    drawx(xy[0],xy[1]);
                    // Hands the bitmap to the view again after drawx changed its pixels.
                    theimage.setImageBitmap(thebitmap);
                    // The cast truncates toward zero, so the stored location is a whole pixel of
                    // the bitmap.
                    lastX = (int) xy[0];
                    lastY = (int) xy[1];
                    // A tap whose mapped point truncates to -1 on either axis is treated as having
                    // no location and records nothing.
                    if (lastX == -1 || lastY == -1)
                    {
                    	return true;
                    }
                    // Without wifi a fake row is inserted at once. Otherwise the receiver is
                    // registered again before the scan starts, so the results are delivered to it
                    // later and asynchronously.
                    if (nowifi)
                    {
                    	insertFakeData();
                    }
                    else
                    {
                    	registerReceiver(receiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
                    	wifi.startScan();
                    }
        		}
        	}
        	mode = NONE;
            Log.d(TAG, "mode=NONE");
            break;
        case MotionEvent.ACTION_MOVE:
            // Both branches restart from savedMatrix, so the transform is absolute relative to the
            // gesture start. A pinch that began 100 pixels apart and is now 150 apart scales by
            // 1.5 about mid.
            if (mode == DRAG) {
                Log.d(TAG,"MOVING! " + (event.getX()-start.x) + "," + (event.getY()-start.y));
                matrix.set(savedMatrix);
                matrix.postTranslate(event.getX() - start.x, event.getY() - start.y);
            } else if (mode == ZOOM) {
                float newDist = spacing(event);
                Log.d(TAG, "newDist=" + newDist);
                if (newDist > 10f) {
                    matrix.set(savedMatrix);
                    float scale = newDist / oldDist;
                    matrix.postScale(scale, scale, mid.x, mid.y);
                }
            }
            break;
        }
        // The view's matrix is refreshed after every event, whichever case ran.
        theimage.setImageMatrix(matrix);
        Log.d(TAG,"matrix=" + theimage.getImageMatrix().toShortString());
        return true; // indicate event was handled
    }
	
	/**
	 * Straight-line distance between two points, used for the 10-pixel tap test.
	 */
	private float distance(PointF start, PointF endxy) {
		float x = start.x - endxy.x;
		float y = start.y - endxy.y;
		return FloatMath.sqrt(x * x + y * y);
	}

	/**
	 * Distance between pointer 0 and pointer 1, so it is only meaningful while at least two
	 * fingers are down.
	 */
	private float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return FloatMath.sqrt(x * x + y * y);
    }
    
    /**
     * Writes the average of the first two pointers into the given PointF instead of allocating a
     * new one.
     */
    private void midPoint(PointF point, MotionEvent event) {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }
        
	
	/**
	 * Paints two red diagonals crossing at (x,y). Because z runs from -6 to 5, a mark at (10,10)
	 * covers (4,4) to (15,15) and (16,4) to (5,15). Pixels outside the bitmap are skipped, and
	 * since the tests are strictly greater than 0, row 0 and column 0 are never painted.
	 */
	private void drawx(float x, float y)
	{
		
		int ix = (int) x;
        int iy = (int) y; 
		for (int z = -6; z < 6; z++)
		{
	        if (ix + z > 0 && ix + z < thebitmap.getWidth() && iy + z > 0 && iy + z < thebitmap.getHeight())
	        {
	        	thebitmap.setPixel(ix + z, iy + z, Color.RED);
	        }
		}
		for (int z = -6; z < 6; z++)
		{
	        if (ix - z > 0 && ix - z < thebitmap.getWidth() && iy + z > 0 && iy + z < thebitmap.getHeight())
	        {
	        	thebitmap.setPixel(ix - z, iy + z, Color.RED);
	        }
		}
	}
	
	/**
	 * Fetches only the points for one SSID and BSSID on the current map and passes them to a new
	 * WifiScanHeatMapGenerator through execute; no pixels are drawn in this method.
	 */
	private void drawTriangles(String ssid, String bssid)
	{
		Log.d(TAG,"drawTriangles Start");

		ArrayList<WifiScanDatapoint> thePoints = getDatapoints(mapid,ssid,bssid);
		
		WifiScanHeatMapGenerator heater = new WifiScanHeatMapGenerator();
		heater.execute(thePoints);
	}


	/**
	 * The minimums start at the view's width and height and the maximums at 0, so any vertex
	 * inside the view replaces them. The loops then leave out the box's own edges: vertices
	 * (10,10), (50,10) and (30,40) test x from 11 to 49 and y from 11 to 39, and each point is
	 * checked with isPointInside.
	 */
	void fillTriangle(WifiScanDatapointTriangle t)
	{
		int maxx=0;
	    int maxy=0;
	    int minx=theimage.getWidth();
	    int miny=theimage.getHeight();
	    // find the bounding box of the triangle, then shade every pixel inside the triangle
	    ArrayList<WifiScanDatapoint> points = t.getPoints();
	    for (int i = 0; i < points.size(); i++)
	    {
	    	int x = points.get(i).x;
	    	int y = points.get(i).y;
	    	if (x > maxx) maxx = x;
	    	if (x < minx) minx = x;
	    	if (y > maxy) maxy = y;
	    	if (y < miny) miny = y;
	    }
	    for (int x = minx+1; x < maxx; x++)
		{
			for (int y = miny+1; y < maxy; y++)
			{
				if (t.isPointInside(x,y))
				{
					drawShadedPoint(x,y,t);
				}
			}
		}
	}
	
	/**
	 * Needs the triangle's points and levels, and shades only pixels whose current green is above
	 * the new shade's value.
	 */
	private void drawShadedPoint(int x, int y, WifiScanDatapointTriangle t)
	{
		// Use inverse distance weighting to determine the signal strength at any point inside the triangle.
		
		double distance1 = Math.sqrt((x - t.p1.x) * (x - t.p1.x) + (y - t.p1.y) * (y - t.p1.y));
	    double distance2 = Math.sqrt((x - t.p2.x) * (x - t.p2.x) + (y - t.p2.y) * (y - t.p2.y));
	    double distance3 = Math.sqrt((x - t.p3.x) * (x - t.p3.x) + (y - t.p3.y) * (y - t.p3.y));
	    
	    // Dividing every inverse distance by the same tdistance cancels out when dividing by tf,
	    // so p1 to p3 are the inverse distances scaled to sum to 1. With distances 1, 2 and 2 the
	    // weights are 0.5, 0.25 and 0.25, and levels -40, -70 and -80 give totals = -57.5.
	    double tdistance = distance1 + distance2 + distance3;
	    double f1 = 1/distance1 / tdistance;
	    double f2 = 1/distance2 / tdistance;
	    double f3 = 1/distance3 / tdistance;
	    double tf = f1+f2+f3;
	    
	    double p1 = f1/tf;
	    double p2 = f2/tf;
	    double p3 = f3/tf;
	    
	    double totals = t.p1.level*p1+t.p2.level*p2+t.p3.level*p3;
	    // Weaker signal gives a paler blue: -57.5 truncates to -57, so adjust = (-50+57)*3 = 21
	    // and the colour is rgb(121,121,255). Levels of -50 or stronger clamp to 0, giving
	    // (100,100,255), and -100 or weaker clamp to 150, giving (250,250,255).
	    int adjust = Math.max(0, (-50-(int)totals)*3);
	    adjust = Math.min(adjust, 150);
	    
	    // need to fade properly between edge? or maybe even antialias the edges..
	    // right now the algorithm colors everything up to the edge
	    int oldcolor = thebitmap.getPixel(x, y);
	    
	    
	    // A pixel is only overwritten by a darker shade. Where triangles overlap, the stronger
	    // signal stays, and map pixels already darker than the shade are left alone.
	    if (Color.green(oldcolor) > 100+adjust)
	    {
	    	int color = Color.rgb(100+adjust, 100+adjust, 255);

	    	thebitmap.setPixel(x, y, color);
	    }
	}
	
	/**
	 * Draws a magenta line between the pair's two points with a float error term. Both endpoints
	 * must lie inside the bitmap, since setPixel is called without bounds checks.
	 */
	private void drawLine(WifiScanDatapointPair pair) {
	    // Get x0,x1,y0,y1 out of the pair
	    int x0 = pair.p1.x;
	    int x1 = pair.p2.x;
	    int y0 = pair.p1.y;
	    int y1 = pair.p2.y;
	    
	    // For a steep line, x and y are swapped so the loop always steps along the longer axis;
	    // the plot calls swap them back.
	    boolean steep = Math.abs(y1 - y0) > Math.abs(x1 - x0);
	    
	    if (steep)
	    {
	    	// swap (x0, y0)
	    	int t;
	    	t = x0; // t stores x0
	    	x0 = y0;
	    	y0 = t;
	    	// swap (x1, y1);
	    	t = x1;
	    	x1 = y1;
	    	y1 = t;
	    }
	    
	    // If needed, swap so that (x0, y0) is the lefter pt.
	    if (x0 > x1)
	    {
	    	int t;
	    	// swap x0 and x1
	    	t = x0;
	    	x0 = x1;
	    	x1 = t;
	    	// swap y0 and y1
	    	t = y0;
	    	y0 = y1;
	    	y1 = t;
	    }
	    
	    int deltax = x1-x0; // The distance between the x values of the left and right point.
	    int deltay = Math.abs(y1-y0); // The absolute value of the vertical rise
	    float error = 0;
	    
	    // After the steep swap, |deltay| can never exceed deltax, so deltax is 0 only when both
	    // points are the same pixel, and then nothing is drawn.
	    if (deltax == 0)
	    {
	    	// Keep it simple, avoid division by zero
	    	Log.d(TAG,"delta x is 0");

	    }
	    else
	    {
		    // From (0,0) to (4,2), deltaerr is 0.5 and the pixels plotted are (0,0), (1,1), (2,1),
		    // (3,2) and (4,2), with y stepping each time the error reaches 0.5.
		    float deltaerr = (float)deltay / (float)deltax;    // The error that we accumulate per x step.
		    int y = y0;
		    int ystep = -1;
		    if (y0 < y1)
		    {
		    	ystep = 1;
		    }
		    for (int x = x0; x <= x1; x++)
		    {
		    	if (steep)
		    	{
		    		
		    		thebitmap.setPixel(y, x, Color.MAGENTA);
		    	}
		    	else
		    	{
		    		thebitmap.setPixel(x, y, Color.MAGENTA);
		    	}
		    	error = error + deltaerr;
		    	if (error >= .5)
		    	{
		    		y = y + ystep;
		    		error = error - 1.0f;
		    	}
		    	
		    }
	    }
	}

		/**
		 * Builds one log line with the action name and, for each pointer, its index, id and
		 * truncated coordinates.
		 */
		private void dumpEvent(MotionEvent event) {
		   String names[] = { "DOWN" , "UP" , "MOVE" , "CANCEL" , "OUTSIDE" ,
		      "POINTER_DOWN" , "POINTER_UP" , "7?" , "8?" , "9?" };
		   StringBuilder sb = new StringBuilder();
		   int action = event.getAction();
		   int actionCode = action & MotionEvent.ACTION_MASK;
		   sb.append("event ACTION_" ).append(names[actionCode]);
		   if (actionCode == MotionEvent.ACTION_POINTER_DOWN
		         || actionCode == MotionEvent.ACTION_POINTER_UP) {
		      // Shifting by ACTION_POINTER_ID_SHIFT pulls the index of the pointer that went down
		      // or up out of the action bits.
		      sb.append("(pid " ).append(action >> MotionEvent.ACTION_POINTER_ID_SHIFT);
		      sb.append(")" );
		   }
		   sb.append("[" );
		   for (int i = 0; i < event.getPointerCount(); i++) {
		      sb.append("#" ).append(i);
		      sb.append("(pid " ).append(event.getPointerId(i));
		      sb.append(")=" ).append((int) event.getX(i));
		      sb.append("," ).append((int) event.getY(i));
		      if (i + 1 < event.getPointerCount())
		         sb.append(";" );
		   }
		   sb.append("]" );
		  Log.d(TAG, sb.toString());
		}

		/**
		 * Each call builds a new open helper and returns a new handle, which the caller must
		 * close; every query method here closes its own handle.
		 */
		SQLiteDatabase getWriteDB()
		{
			return new WifiDatabaseOpenHelper(this).getWritableDatabase();
		}
		
		private SQLiteDatabase getReadDB()
		{
			return new WifiDatabaseOpenHelper(this).getReadableDatabase();
		}
		private void closeDB(SQLiteDatabase db)
		{
			db.close();
		}

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            
            // check whether wifi is enabled, otherwise fall back to fake data
            wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
            // Wifi is checked before the layout is set, so nowifi is fixed before any tap can
            // arrive.
            if (wifi.isWifiEnabled() == false)
            {
            	// Without wifi, every tap stores a fake reading instead of scanning.
            	Toast.makeText(getApplicationContext(), "Wifi is disabled, using fake data", Toast.LENGTH_SHORT).show();
            	nowifi = true;
         	}
            
            inst = this;
            setContentView(R.layout.main);
            
            // The ad view stays hidden until a saved map has been opened and showAd runs.
            mAd = (AdView) findViewById(R.id.ad);
            mAd.setVisibility(View.GONE);
            
            SQLiteDatabase thedb = getReadDB();
    		String q = "SELECT wifi_survey_id,wifi_survey_name FROM wifisurveys";

    		Cursor c = thedb.rawQuery(q,null);
    		int count = c.getCount();
    		int nameColumn = c.getColumnIndex("wifi_survey_name");
    		// The array has one extra slot for the "New Map..." entry, so two saved surveys give
    		// three choices.
    		mapNames = new String[count+1];
    		mapNames[count] = "New Map...";
    		int x = 0;
    		while (c.moveToNext()) {
    			mapNames[x] = c.getString(nameColumn);
    			x++;
    		}
    		c.close();
    		thedb.close();

            // Display map names
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Open or Create a Map");
            builder.setItems(mapNames, new DialogInterface.OnClickListener() {

                // The choice is decided by the entry text, so any entry equal to "New Map..."
                // opens the image picker instead of a saved survey. This callback runs only after
                // onCreate has finished, so theimage is already assigned.
                public void onClick(DialogInterface dialog, int item) {
                	Toast.makeText(getApplicationContext(), mapNames[item], Toast.LENGTH_SHORT).show();
                    if (!mapNames[item].equals("New Map..."))
                    {
	                    SQLiteDatabase thedb = getReadDB();
	            		String q = "SELECT wifi_survey_map_file,wifi_survey_name,wifi_survey_id FROM wifisurveys WHERE wifi_survey_name=?";
	
	            		// Surveys are looked up by name. If several share a name, the loop leaves
	            		// mapid, filename and the image set from the last matching row.
	            		Cursor c = thedb.rawQuery(q,new String[] { mapNames[item] });
	            		int count = c.getCount();
	            		int fileNameColumn = c.getColumnIndex("wifi_survey_map_file");
	            		int idColumn = c.getColumnIndex("wifi_survey_id");
	            	    if (count > 0)
                  		{
	            	    	while (c.moveToNext()) {
	            				String filename = c.getString(fileNameColumn);
	            				mapid = c.getInt(idColumn);
	            				
	            				// we've got the file, load it
	            				inst.filename = filename;
	                	        Bitmap loaded = getImageBitmap(filename);
	                	        // setPixel needs a mutable bitmap, so the decoded image is copied
	                	        // as mutable RGB_565; a failed load leaves thebitmap null.
	                	        thebitmap = loaded == null ? null : loaded.copy(Bitmap.Config.RGB_565, true);
	                	        
	                	        theimage.setImageBitmap(thebitmap);
	
	                	    }
	            	    }
	            		c.close();
	            		thedb.close();
	            		            		
	            		// Redraws an X for every stored reading on this map. If no survey row
	            		// matched, mapid keeps its old value, and the loop guard stops when there
	            		// is no bitmap.
	            		ArrayList<WifiScanDatapoint> points = getDatapoints(mapid);
	            		for (int ix=0; thebitmap != null && ix<points.size(); ix++)
	            		{
	            			WifiScanDatapoint p = points.get(ix);

	            			Log.d(TAG,"Drawing " + p.x + "," + p.y);
	            			drawx(p.x,p.y);
	            		}
	        		    showAd();

            		}
                    else
                    {
                    	// START NEW MAP CODE
                    	// let the user select an image for the new map
                    	Intent intent = new Intent();
                    	intent.setType("image/*");
                    	intent.setAction(Intent.ACTION_GET_CONTENT);
                    	startActivityForResult(Intent.createChooser(intent,
                    	"Select Picture"), SELECT_PICTURE);
                    }
                }
            });
            AlertDialog alert = builder.create();

            alert.show();

    		

            // Register with GreyStripe
        	String apiKey = "YOUR_GSSDK_APP_ID";
        	// Starts the banner ad SDK with the application context.
        	sdk = GSSDK.initialize( this.getApplicationContext(),apiKey );
            // The receiver is created once and registered for scan results from startup, not only
            // after the first tap.
            if (receiver==null)
            	receiver = new WifiScanReceiver(this);
            
            registerReceiver(receiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
            
            theimage = (ImageView) findViewById(R.id.theimage);
            
    	    // set up the Matrix
    	    matrix.setTranslate(1f, 1f);
    	    theimage.setImageMatrix(matrix);
    	    theimage.setOnTouchListener(this);
    	    
    	    

        }
        
        public void destroy() {
        }
        
        /**
         * The try covers the case where the receiver is not registered when the activity is
         * destroyed, since unregisterReceiver then throws IllegalArgumentException.
         */
        @Override
        protected void onDestroy() {
            super.onDestroy();
            // A scan result unregisters the receiver; one still waiting is released here.
            try {
            	unregisterReceiver(receiver);
            } catch (IllegalArgumentException e) {
            }
        }
        
        private AdView mAd;
        /**
         * Allows location use for ads, marks the emulator as a test device, then shows the ad view
         * above the map image.
         */
        private void showAd() {
			Log.d(TAG,"showAd()");
			AdManager.setAllowUseOfLocation(true);
			AdManager.setTestDevices(new String[] {
	                "emulator",
	        });
			mAd.setVisibility(View.VISIBLE);
			mAd.bringToFront();
	        
	        
		}
	

		

		/**
		 * Returns each distinct SSID recorded for the survey, in cursor order, or an empty array
		 * when there are none; the array is sized from the cursor count.
		 */
		String[] getSSIDs(int mapid)
		{
			SQLiteDatabase thedb = getReadDB();
    		String q = "SELECT DISTINCT wifi_survey_data_ssid FROM wifisurveydata WHERE wifi_survey_id=" + mapid;

    		Cursor c = thedb.rawQuery(q,null);
    		int count = c.getCount();
    		Log.d(TAG,"got " + count + " results from query: " + q);
    		String[] retval = new String[count];
    		int ssidColumn = c.getColumnIndex("wifi_survey_data_ssid");

            if (count > 0)
	    	{
            	int x = 0;
		    	while (c.moveToNext()) {
					String ssid = c.getString(ssidColumn);
					retval[x] = ssid;
					x++;
		        }
	    	}
			c.close();
			thedb.close();
			return retval;
		}
		/**
		 * Same as getSSIDs but limited to one SSID, which is bound as a parameter; String.valueOf
		 * turns a null ssid into the text "null".
		 */
		String[] getBSSIDs(int mapid, String ssid)
		{
			SQLiteDatabase thedb = getReadDB();
    		String q = "SELECT DISTINCT wifi_survey_data_bssid FROM wifisurveydata WHERE wifi_survey_id=" + mapid + " AND wifi_survey_data_ssid=?";

    		Cursor c = thedb.rawQuery(q,new String[] { String.valueOf(ssid) });
    		int count = c.getCount();

    		String[] retval = new String[count];
    		int bssidColumn = c.getColumnIndex("wifi_survey_data_bssid");
    		int x = 0;
            if (count > 0)
	    	{
		    	while (c.moveToNext()) {
					String bssid = c.getString(bssidColumn);
					retval[x] = bssid;
					x++;
		        }
	    	}
			c.close();
			thedb.close();
			return retval;
		}

			
		/**
		 * "%" matches anything under LIKE, so this returns every reading for the survey, whatever
		 * its network.
		 */
		ArrayList<WifiScanDatapoint> getDatapoints(int mapid)
		{
			return getDatapoints(mapid,"%","%");
		}
		
		/**
		 * The SSID and BSSID are matched with LIKE, so a "%" or "_" inside them acts as a
		 * wildcard. Rows at x or y of 0 or less are dropped, so a reading stored at (0,5) is never
		 * returned.
		 */
		ArrayList<WifiScanDatapoint> getDatapoints(int mapid, String ssid, String bssid)
		{
			ArrayList<WifiScanDatapoint> retval = new ArrayList<WifiScanDatapoint>();
			SQLiteDatabase thedb = getReadDB();
    		String q = "SELECT * FROM wifisurveydata WHERE wifi_survey_id=" + mapid + 
    				" AND " + WifiDatabaseOpenHelper.WIFI_SURVEY_DATA_SSID + " LIKE ? AND " +
    				WifiDatabaseOpenHelper.WIFI_SURVEY_DATA_BSSID + " LIKE ?";
    		Cursor c = thedb.rawQuery(q,new String[] { String.valueOf(ssid), String.valueOf(bssid) });
    		int count = c.getCount();
    		int xColumn = c.getColumnIndex("wifi_survey_data_location_x");
    		int yColumn = c.getColumnIndex("wifi_survey_data_location_y");
    		int timestampColumn = c.getColumnIndex("wifi_survey_data_timestamp");
    		int ssidColumn = c.getColumnIndex("wifi_survey_data_ssid");
    		int bssidColumn = c.getColumnIndex("wifi_survey_data_bssid");
    		int freqColumn = c.getColumnIndex("wifi_survey_data_freq");
    		int levelColumn = c.getColumnIndex("wifi_survey_data_level");
    		int capColumn = c.getColumnIndex("wifi_survey_data_capabilities");

            if (count > 0)
	    	{
		    	while (c.moveToNext()) {
					int x = c.getInt(xColumn);
					int y = c.getInt(yColumn);
					if (x > 0 && y > 0)
					{
						WifiScanDatapoint p = new WifiScanDatapoint(c.getInt(xColumn), c.getInt(yColumn), c.getInt(timestampColumn), c.getString(ssidColumn), c.getString(bssidColumn), c.getInt(freqColumn), c.getInt(levelColumn), c.getString(capColumn));
						retval.add(p);
					}
		        }
	    	}
			c.close();
			thedb.close();
			return retval;
		}
		
        
        /**
         * Builds the options menu from the menu resource, which gives the item ids handled in
         * onOptionsItemSelected.
         */
        @Override
        public boolean onCreateOptionsMenu(Menu menu) {
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.menu, menu);
            return true;
        }
        
        private Bitmap getImageBitmap(String url) {
        	// Returns null when opening or reading throws IOException, which is shown in a toast, or
        	// when the data cannot be decoded as an image.
        	Bitmap bm = null;
        	try {
        		URL aURL = new URL(url);
        		URLConnection conn = aURL.openConnection();
        		conn.connect();
        		InputStream is = conn.getInputStream();
        		BufferedInputStream bis = new BufferedInputStream(is);
        		bm = BitmapFactory.decodeStream(bis);
        		bis.close();
        		is.close();
        	} catch (IOException e) {
        		Toast.makeText(this, e.toString(), Toast.LENGTH_LONG).show();
        	}
        	return bm;
        }
        
        /**
         * These handlers share their names and signatures with the gesture-listener callbacks;
         * onDown only logs, and every one that returns a value returns false.
         */
        public boolean onDown(MotionEvent e) {
        	Log.d(TAG,e.toString());
        	return false;
        	
        	}
        	public boolean onFling(MotionEvent e1, MotionEvent e2,
        	float velocityX, float velocityY) {
        	return false;
        	}
        	
        	public void onLongPress(MotionEvent e) {}
        	
        	public boolean onScroll(MotionEvent e1, MotionEvent e2,
        	float distanceX, float distanceY) {
        	return false;
        	}
        	public void onShowPress(MotionEvent e) {}
        	
        	public boolean onSingleTapUp(MotionEvent e) {
        	return false;
        	}
        	
        	/**
        	 * Turns a content Uri into a file path by reading the DATA column of the first row
        	 * that the managed query returns.
        	 */
        	public String getPath(Uri uri) {
                String[] projection = { MediaColumns.DATA };
                Cursor cursor = managedQuery(uri, projection, null, null, null);
                int column_index = cursor
                        .getColumnIndexOrThrow(MediaColumns.DATA);
                cursor.moveToFirst();
                return cursor.getString(column_index);
            }
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
            	// Only a successful answer to the image picker is handled; other results are
            	// ignored.
            	if (resultCode == RESULT_OK) {
                    if (requestCode == SELECT_PICTURE) {
                    	try{
                    		Uri _uri = data.getData();
                    		Toast.makeText(this, getPath(_uri), Toast.LENGTH_LONG).show();
                            // The image is shown before it is named, and any exception while
                            // loading or building the dialog is shown as a toast instead of
                            // escaping.
                            thebitmap = getImageBitmap("file://"+getPath(_uri)).copy(Bitmap.Config.RGB_565, true);
                        	inst.filename = "file://"+getPath(_uri);
                            theimage.setImageBitmap(thebitmap);
                            
                            Log.d(TAG,getPath(_uri));
                            // ask the user for a name for the new map
                             
                             AlertDialog.Builder alert = new AlertDialog.Builder(this);
                             alert.setTitle("Map Name");
                             alert.setMessage("Map Name");
                             //Set an EditText view to get user input 
                             final EditText input = new EditText(this);
                             alert.setView(input);
                             alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                           
                         public void onClick(DialogInterface dialog, int whichButton) {
                             //displays message with input value
                         String value = input.getText().toString();
                         Toast.makeText(inst, value, Toast.LENGTH_LONG).show();
                         // Stores the typed name and the image URL, then reads the row back by
                         // name so mapid points at the new survey's id.
                         String q = "INSERT INTO wifisurveys (" + WifiDatabaseOpenHelper.WIFI_SURVEY_NAME_KEY + ", " + WifiDatabaseOpenHelper.WIFI_SURVEY_MAP_FILE_KEY + ") " + " values (?,?)"; 

             			Log.d(TAG,q);
                        SQLiteDatabase thedb = getWriteDB();
             			thedb.execSQL(q, new Object[] { value, inst.filename });
                        // now read it back out in order to get its id
             			q = "SELECT wifi_survey_map_file,wifi_survey_name,wifi_survey_id FROM wifisurveys WHERE wifi_survey_name=?";

                		Cursor c = thedb.rawQuery(q,new String[] { value });
                		int count = c.getCount();
                		int fileNameColumn = c.getColumnIndex("wifi_survey_map_file");
                		int idColumn = c.getColumnIndex("wifi_survey_id");
                	    if (count > 0)
              		{
                	    	while (c.moveToNext()) {
                				String filename = c.getString(fileNameColumn);
                				mapid = c.getInt(idColumn);
                				
                				// we've got the file, load it
                				inst.filename = filename;
                    	        // Reloads the image from the stored URL, replacing the copy shown
                    	        // when the picture was chosen.
                    	        thebitmap = getImageBitmap(filename).copy(Bitmap.Config.RGB_565, true);
                    	        
                    	        theimage.setImageBitmap(thebitmap);

                	    	}

                	    }
                		c.close();
                		thedb.close();
        
                       }
                         });
                         alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                         // Cancelling stores nothing: the picked image stays on screen, but mapid
                         // keeps its previous value.
                         public void onClick(DialogInterface dialog, int whichButton) {
                    // Canceled.
                         }
                         });
                     
                         alert.show();
                         
                            
                    	} catch (Exception e){
                    		Toast.makeText(this, e.toString(), Toast.LENGTH_LONG).show();
                        }
                    	
                    }
                }
            }
            
            /**
             * Writes one row at lastX, lastY with the current time in seconds and fixed network
             * fields. nextInt(50) gives 0 to 49, so the level falls between -50 and -99; for
             * example, 12 gives -62.
             */
            private void insertFakeData() {
	    		Random generator = new Random();
	    		String sql = "INSERT INTO wifisurveydata (wifi_survey_id," +
	    				"wifi_survey_data_location_x," +
	    				"wifi_survey_data_location_y," +
	    				"wifi_survey_data_timestamp," +
	    				"wifi_survey_data_ssid," +
	    				"wifi_survey_data_bssid," +
	    				"wifi_survey_data_freq," +
	    				"wifi_survey_data_level," +
	    				"wifi_survey_data_capabilities) VALUES (" 
	    				+ mapid + "," + lastX + "," + lastY + "," + System.currentTimeMillis() / 1000L + "," + 
	    				"'GACwireless','00:24:6c:c2:b9:d1',2400," + (0-generator.nextInt(50)-50) + ",'802.11n')";
				Log.d(TAG,sql);
                SQLiteDatabase thedb = getWriteDB();
        		thedb.execSQL(sql);
        		thedb.close();
			}
        
        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            // Handle item selection
            switch (item.getItemId()) {
            // Same picker flow as the "New Map..." entry in the startup dialog.
            case R.id.newmap:
            	// START NEW MAP CODE
            	// let the user select an image for the new map
            	Intent intent = new Intent();
            	intent.setType("image/*");
            	intent.setAction(Intent.ACTION_GET_CONTENT);
            	startActivityForResult(Intent.createChooser(intent,
            	"Select Picture"), SELECT_PICTURE);
                return true;                
            case R.id.clearpoints:
	            // Only acts once a survey is open: it deletes that survey's readings and reloads
	            // the image to wipe the drawn marks.
	            if (mapid >= 0)
	            {
	            	String sql = "DELETE FROM wifisurveydata WHERE wifi_survey_id=" + mapid;
	        		Log.d(TAG,sql);
	        		SQLiteDatabase thedb = getWriteDB();
	        		thedb.execSQL(sql);
	        		thedb.close();
	        		// set the bitmap to the original state 
	        		// TODO: make this reset to the map original, not any overlays
	        		Bitmap loaded = getImageBitmap(filename);
	        		thebitmap = loaded == null ? null : loaded.copy(Bitmap.Config.RGB_565, true);
		        	theimage.setImageBitmap(thebitmap);
	            }
                return true;
            case R.id.generatemap:
            	// need to pop-up a dialog with an option of the possible SSIDs to draw on
            	// Nothing is drawn until a map image is chosen and loads.
            	Bitmap loaded = filename != null ? getImageBitmap(filename) : null;
            	if (loaded == null)
            		return true;
            	thebitmap = loaded.copy(Bitmap.Config.RGB_565, true);
	        	theimage.setImageBitmap(thebitmap);
            	ssids = getSSIDs(mapid);
            	for (int x = 0; x < ssids.length; x++)
            	{
            		Log.d(TAG, "found ssid " + ssids[x]);
            	}
                // Display ssids
                AlertDialog.Builder ssidbuilder = new AlertDialog.Builder(this);
                ssidbuilder.setTitle("Select an SSID");
                // ssids, thessid and bssids are static fields, so each nested listener reads the
                // array that was shown. Picking an SSID opens its BSSID list, and picking a BSSID
                // draws the heat map.
                ssidbuilder.setItems(ssids, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {
                        Log.d(TAG,"picked SSID #" + item);
                        
                        thessid = ssids[item];
                        Toast.makeText(getApplicationContext(), thessid, Toast.LENGTH_SHORT).show();
                     
                        // Now display bssids
                        bssids = inst.getBSSIDs(inst.mapid,thessid);
                    	for (int x = 0; x < bssids.length; x++)
                    	{
                    		Log.d(TAG, "found bssid " + bssids[x]);
                    	}
                        AlertDialog.Builder bssidbuilder = new AlertDialog.Builder(inst);
                        bssidbuilder.setTitle("Select a BSSID (home version only)");
                        bssidbuilder.setItems(bssids, new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int item) {
                                Log.d(TAG,"picked BSSID #" + item);
                                String bssid = bssids[item];
                                inst.drawTriangles(thessid, bssid);
                            }
                        });
                        AlertDialog alert = bssidbuilder.create();

                        alert.show();
                    }
                });

                AlertDialog alert = ssidbuilder.create();
                alert.show();
                
                return true;
                
            
            case R.id.emailsupport:
            	// Fire off an email to the support address
                Intent supEmailIntent = new Intent(android.content.Intent.ACTION_SEND);
                supEmailIntent.setType("plain/text");
                supEmailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { "support@mapper.example" });
                
                startActivity(Intent.createChooser(supEmailIntent, "Send mail..."));
                return true;
            // Writes every row of both tables as an INSERT statement with each value in single
            // quotes; a null column appears as 'null'.
            case R.id.senddebug:
            	// dump both tables as SQL insert statements and mail them with the map
            	final SQLiteDatabase thedb = getReadDB();
            	
            	Cursor c = thedb.rawQuery("SELECT * FROM wifisurveys",null);

            	StringBuilder message = new StringBuilder();
            	
        	    while(c.moveToNext()) {
        	        message.append("INSERT INTO wifisurveys VALUES (");
        	        for(int x=0; x<c.getColumnCount(); x++){
        	        	message.append("'");
        	            message.append(c.getString(x));
        	            message.append("',");
        	        }
                    // Each value is followed by a comma, so the last one is removed before the
                    // closing parenthesis.
                    message.deleteCharAt(message.length()-1);  // delete last comma
        	        message.append(");\n");
        	    }
        	    message.append("\n\n");
            	c.close();
            	c = thedb.rawQuery("SELECT * FROM wifisurveydata",null);
            	while (c.moveToNext()) {
        	        message.append("INSERT INTO wifisurveydata VALUES ");
    	        	message.append("(");
    	        	for(int x=0; x<c.getColumnCount(); x++){
    	        		message.append("'");
    	                message.append(c.getString(x));
    	                message.append("',");
    	            }
    	        	message.deleteCharAt(message.length()-1);  // delete last comma

    	        	message.append(");\n");
        	    }
            	c.close();
            	thedb.close();

            	// attach a copy of the map, once one is open
            	Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                emailIntent.setType("plain/text");
                emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { "support@mapper.example" });
                emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "debug info");
                emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, message.toString());
                
                // The map image is attached only when one has been opened.
                if (filename != null)
                	emailIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(filename));
                startActivity(Intent.createChooser(emailIntent, "Send mail..."));

                return true;
            default:
                return super.onOptionsItemSelected(item);
            }
        }
        
}
