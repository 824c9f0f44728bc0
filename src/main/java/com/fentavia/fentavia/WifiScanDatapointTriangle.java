/*
 * Represents a triangle of three scan datapoints and supplies the geometry for building a mesh of
 * triangles that do not cross: its three edges as pairs, a point-in-triangle test by area sums,
 * and a check whether any edge crosses an edge of another triangle. Crossings are found by solving
 * both segments' line equations with Cramer's rule and then requiring the point to lie inside both
 * segments' bounding boxes.
 */
package com.fentavia.fentavia;

import java.util.ArrayList;

public class WifiScanDatapointTriangle {
	WifiScanDatapoint p1;
	WifiScanDatapoint p2;
	WifiScanDatapoint p3;
	public WifiScanDatapointTriangle(WifiScanDatapoint p1,WifiScanDatapoint p2,WifiScanDatapoint p3)
	{
		this.p1 = p1;
		this.p2 = p2;
		this.p3 = p3;
	}
	
	/**
	 * Edges come back in the order p1-p2, p1-p3, p2-p3, each as a new pair whose distance is not
	 * yet computed.
	 */
	public ArrayList<WifiScanDatapointPair> getPairs()
	{
		ArrayList<WifiScanDatapointPair> theval = new ArrayList<WifiScanDatapointPair>();
		theval.add(new WifiScanDatapointPair(this.p1,this.p2));
		theval.add(new WifiScanDatapointPair(this.p1,this.p3));
		theval.add(new WifiScanDatapointPair(this.p2,this.p3));

		return theval;
	}
	
	public ArrayList<WifiScanDatapoint> getPoints()
	{
		ArrayList<WifiScanDatapoint> theval = new ArrayList<WifiScanDatapoint>();
		theval.add(this.p1);
		theval.add(this.p2);
		theval.add(this.p3);
		return theval;
	}
	
	public boolean isPointInside(WifiScanDatapoint p)
	{
		return isPointInside(p.x,p.y);
	}
	
    /**
     * The point is inside when its three sub-triangles add up to the full area, within 5 square
     * units. Example: for (0,0),(10,0),(0,10), with area 50, the point (2,2) gives 10+30+10 = 50,
     * so it is inside.
     */
    public boolean isPointInside(int x,int y)
    {
        double  A = area (p1, p2, x,y) + 
                    area (p2, p3, x,y) + 
                    area (p1, p3, x,y);

        return Math.abs(A - area(p1,p2,p3)) < 5;
    }

    /**
     * Tries all 3×3 edge combinations and stops at the first crossing. Edges that only meet at a
     * shared endpoint do not count.
     */
    public boolean doLinesIntersect(WifiScanDatapointTriangle t)
    {
    	boolean theval = false;
    	
    	ArrayList<WifiScanDatapointPair> thispairs = this.getPairs();
    	ArrayList<WifiScanDatapointPair> tpairs = t.getPairs();
    	for(int x=0;x<thispairs.size();x++)
    	{
			for(int y=0;y<tpairs.size();y++)
			{
				theval = linesintersect(thispairs.get(x),tpairs.get(y));
				if(theval)
				{
					break;
				}
    		}
			if(theval)
			{
				break;
			}
    	}
    	
    	return theval;
    }
    
    private double area(WifiScanDatapoint a, WifiScanDatapoint b, WifiScanDatapoint c) {
        return area (a, b, c.x,c.y);
    }

    /**
     * Half the absolute determinant, so the area is unsigned whatever the vertex order, and it is
     * 0 for collinear points.
     */
    private double area(WifiScanDatapoint a, WifiScanDatapoint b, int x,int y) {
        double x1 = a.x;
        double y1 = a.y;
        double x2 = b.x;
        double y2 = b.y;
        double x3 = x;
        double y3 = y;
        return Math.abs(((y2 - y3) * x1 + (y3 - y1) * x2 + (y1 - y2) * x3) / 2.0);
    }
    
    private boolean linesintersect(WifiScanDatapointPair dp1,WifiScanDatapointPair dp2)
    {
    	boolean theval = true;
    	
    	// segments sharing an endpoint are not counted as intersecting
    	if((dp1.p1.x == dp2.p1.x) && (dp1.p1.y==dp2.p1.y))
    		theval = false;
    	else if((dp1.p2.x == dp2.p1.x) && (dp1.p2.y==dp2.p1.y))
    		theval = false;
    	else if((dp1.p1.x == dp2.p2.x) && (dp1.p1.y==dp2.p2.y))
    		theval = false;
    	else if((dp1.p2.x== dp2.p2.x) && (dp1.p2.y==dp2.p2.y))
    		theval = false;
    	else
    	{
	    	// Each segment becomes the line a*x + b*y = c through its two endpoints.
	    	float a1 = dp1.p2.y - dp1.p1.y;
	        float b1 = dp1.p1.x - dp1.p2.x;
	        float c1 = a1*(dp1.p1.x) + b1*(dp1.p1.y);
	 
	        float a2 = dp2.p2.y - dp2.p1.y;
	        float b2 = dp2.p1.x - dp2.p2.x;
	        float c2 = a2*(dp2.p1.x)+ b2*(dp2.p1.y);
	 
	        // A zero determinant means the lines are parallel, which includes collinear
	        // overlapping segments, and these are reported as not crossing.
	        float determinant = a1*b2 - a2*b1;
	 
	        if (determinant == 0)
	        {
	            theval = false;
	        }
	        else
	        {
		        // Example: (0,0)-(2,2) gives a1=2, b1=-2, c1=0, and (0,2)-(2,0) gives a2=-2,
		        // b2=-2, c2=-4. The determinant is -8, so x=1 and y=1.
		        float x = (b2*c1 - b1*c2)/determinant;
		        float y = (a1*c2 - a2*c1)/determinant;
		        
		        int maxx1 = Math.max(dp1.p1.x,dp1.p2.x);
		        int maxx2 = Math.max(dp2.p1.x,dp2.p2.x);
		        int maxy1 = Math.max(dp1.p1.y,dp1.p2.y);
		        int maxy2 = Math.max(dp2.p1.y,dp2.p2.y);
		        int minx1 = Math.min(dp1.p1.x,dp1.p2.x);
		        int minx2 = Math.min(dp2.p1.x,dp2.p2.x);
		        int miny1 = Math.min(dp1.p1.y,dp1.p2.y);
		        int miny2 = Math.min(dp2.p1.y,dp2.p2.y);
		        
		        // The lines do meet, so the crossing counts only when it lies within both bounding
		        // boxes, with the box edges included. For the example, (1,1) lies within 0..2 on
		        // both axes, so the result stays true.
		        if(maxx1 < x)
		        	theval = false;
		        else if(maxx2 < x)
		        	theval = false;
		        else if(maxy1 < y)
		        	theval = false;
		        else if(maxy2 < y)
		        	theval = false;
		        else if(minx1 > x)
		        	theval = false;
		        else if(minx2 > x)
		        	theval = false;
		        else if(miny1 > y)
		        	theval = false;
		        else if(miny2 > y)
		        	theval = false;
	        }
    	}
    	
    	return theval;
    }

}
