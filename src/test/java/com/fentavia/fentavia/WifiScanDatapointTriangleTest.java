/*
 * Plain JUnit tests, with no Android runner, of WifiScanDatapointTriangle's geometry: whether a
 * point lies in a triangle, edge included, and whether the edges of two triangles cross.
 */
package com.fentavia.fentavia;

import static org.junit.Assert.*;

import org.junit.Test;

public class WifiScanDatapointTriangleTest {
	/**
	 * Six ints give the x and y of the three corners in turn.
	 */
	private static WifiScanDatapointTriangle triangle(int... xy) {
		return new WifiScanDatapointTriangle(point(xy[0], xy[1]), point(xy[2], xy[3]), point(xy[4], xy[5]));
	}

	private static WifiScanDatapoint point(int x, int y) {
		// Only the coordinates vary; all other fields stay fixed.
		return new WifiScanDatapoint(x, y, 0, "net", "b1", 2412, -60, "");
	}

	@Test
	public void insideCountsTheEdgeButNotBeyond() {
		// The long edge runs along x + y = 40, so (20, 20) lies on it and counts, while (30, 30)
		// is beyond it.
		WifiScanDatapointTriangle t = triangle(0, 0, 40, 0, 0, 40);
		assertTrue(t.isPointInside(10, 10));
		assertTrue(t.isPointInside(20, 20));
		assertTrue(t.isPointInside(point(0, 0)));
		assertFalse(t.isPointInside(30, 30));
		assertFalse(t.isPointInside(-5, 10));
	}

	@Test
	public void edgesCrossOnlyWhereTheyMeetInsideBothSegments() {
		WifiScanDatapointTriangle t = triangle(0, 0, 10, 0, 0, 10);
		// a crossing edge
		assertTrue(t.doLinesIntersect(triangle(5, -5, 5, 5, 20, 20)));
		// one edge ending on another one's middle counts too
		assertTrue(t.doLinesIntersect(triangle(5, 0, 5, -10, 15, -10)));
		// sharing only a corner
		assertFalse(t.doLinesIntersect(triangle(10, 0, 20, 0, 20, 10)));
		// collinear and parallel edges that lie apart
		assertFalse(t.doLinesIntersect(triangle(20, 0, 30, 0, 30, -10)));
		// lines that would meet beyond the segments
		assertFalse(t.doLinesIntersect(triangle(20, 5, 30, 10, 30, 20)));
	}
}
