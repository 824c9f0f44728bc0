/*
 * Robolectric tests that drive the WiFiCoverageMapper activity end to end. Helpers write rows
 * straight into the wifisurveys and wifisurveydata tables, then launch the activity with Wi-Fi on
 * or off. The tests pick entries in its dialogs, feed it synthetic touch events, scan results and
 * menu clicks, and check bitmap pixels, table rows, toasts and started intents. Every test expects
 * an empty database at its start, so counts such as count("1=1") begin at zero and the first
 * stored reading gets row id 1. The floor plan is always a white 100x100 PNG, so any pixel that is
 * not white was drawn by the activity.
 */
package com.fentavia.fentavia;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WiFiCoverageMapperTest {
	/**
	 * Opaque pure red as an ARGB int: the colour a reading's marker is expected to have at its
	 * exact stored coordinates.
	 */
	private static final int RED = 0xffff0000;

	/**
	 * Each call opens a new helper over the application database that the activity reads, so
	 * callers close the handle with try-with-resources.
	 */
	private static SQLiteDatabase db() {
		return new WifiDatabaseOpenHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
	}

	/**
	 * The Wi-Fi state must be set before setup(), which runs the activity through onResume; a
	 * launch with Wi-Fi off is expected to toast at once. The map dialog opened by the launch is
	 * then the latest dialog.
	 */
	private static WiFiCoverageMapper launch(boolean wifiOn) {
		WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
		wifi.setWifiEnabled(wifiOn);
		return Robolectric.buildActivity(WiFiCoverageMapper.class).setup().get();
	}

	/** A white 100x100 PNG, as a floor plan. */
	private static String writePlan() throws Exception {
		// The file is removed when the JVM exits, so each call leaves no plan behind.
		File file = File.createTempFile("plan", ".png");
		file.deleteOnExit();
		// TYPE_INT_RGB has no alpha channel, so 0xffffff is stored as opaque white and reads back
		// as Color.WHITE.
		BufferedImage image = new BufferedImage(100, 100, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 100; x++)
			for (int y = 0; y < 100; y++)
				image.setRGB(x, y, 0xffffff);
		ImageIO.write(image, "png", file);
		return file.getAbsolutePath();
	}

	/**
	 * Returns the new row id, which the tests use as the map id in readings and queries.
	 */
	private static long storeMap(String name) throws Exception {
		ContentValues v = new ContentValues();
		v.put("wifi_survey_name", name);
		v.put("wifi_survey_map_file", "file://" + writePlan());
		try (SQLiteDatabase db = db()) {
			return db.insert("wifisurveys", null, v);
		}
	}

	/**
	 * Columns not put here stay null in the row, which is why the debug dump shows 'null' for
	 * them.
	 */
	private static void storeReading(long map, int x, int y, String ssid, String bssid, int level) {
		ContentValues v = new ContentValues();
		v.put("wifi_survey_id", map);
		v.put("wifi_survey_data_location_x", x);
		v.put("wifi_survey_data_location_y", y);
		v.put("wifi_survey_data_ssid", ssid);
		v.put("wifi_survey_data_bssid", bssid);
		v.put("wifi_survey_data_level", level);
		try (SQLiteDatabase db = db()) {
			db.insert("wifisurveydata", null, v);
		}
	}

	private static int count(String where) {
		// The condition is pasted into the SQL as it stands, so callers pass literal conditions
		// only; "1=1" counts every reading.
		try (SQLiteDatabase db = db(); Cursor c = db.rawQuery("SELECT * FROM wifisurveydata WHERE " + where, null)) {
			return c.getCount();
		}
	}

	private static void pick(int item) {
		shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(item);
		// Idling the main looper runs the work the click posts, so its effects can be checked
		// straight after.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Each float[] is one pointer as {x, y}; pointer ids follow the order of the arguments.
	 */
	private static MotionEvent event(int action, float[]... points) {
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[points.length];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[points.length];
		for (int i = 0; i < points.length; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = points[i][0];
			coords[i].y = points[i][1];
		}
		// Down and event times are 0, precision is 1 on both axes, and meta state, buttons,
		// device, edge flags, source and flags are all 0.
		return MotionEvent.obtain(0, 0, action, points.length, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	private static void tap(WiFiCoverageMapper activity, float x, float y) {
		// The down point lies 3 pixels left of the up point, so a tap carries a small movement and
		// must still count as a tap. In these tests a screen point maps to a bitmap point one less
		// on each axis: tap(51, 41) records at (50, 40).
		activity.onTouch(activity.theimage, event(MotionEvent.ACTION_DOWN, new float[] {x - 3, y}));
		activity.onTouch(activity.theimage, event(MotionEvent.ACTION_UP, new float[] {x, y}));
	}

	private static Intent sentMail(WiFiCoverageMapper activity, int menuItem) {
		// getNextStartedActivity consumes the intent, so each call checks the mail that its own
		// menu click started.
		shadowOf(activity).clickMenuItem(menuItem);
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		// The send intent must carry exactly one fixed recipient.
		assertArrayEquals(new String[] {"support@mapper.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		return mail;
	}

	@Test
	public void startListsStoredMapsThenNewMap() throws Exception {
		storeMap("office");
		WiFiCoverageMapper activity = launch(true);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("Open or Create a Map", shadowOf(dialog).getTitle().toString());
		ListView list = dialog.getListView();
		// One stored map plus the trailing "New Map..." entry makes two items.
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("office", list.getAdapter().getItem(0));
		assertEquals("New Map...", list.getAdapter().getItem(1));
		assertFalse(activity.nowifi);
		assertNull(ShadowToast.getTextOfLatestToast());

		// A second launch in the same test: the latest toast now comes from it.
		launch(false);
		assertEquals("Wifi is disabled, using fake data", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void openingAStoredMapDrawsItsReadings() throws Exception {
		long map = storeMap("office");
		storeReading(map, 20, 30, "net", "b1", -60);
		storeReading(map, 70, 50, "net", "b1", -70);
		WiFiCoverageMapper activity = launch(true);
		// The ad view stays hidden until a map has been opened.
		assertEquals(View.GONE, activity.findViewById(R.id.ad).getVisibility());
		pick(0);
		assertEquals(map, activity.mapid);
		// The bitmap must be mutable so that readings can be drawn onto the decoded plan.
		assertTrue(activity.thebitmap.isMutable());
		assertEquals(RED, activity.thebitmap.getPixel(20, 30));
		assertEquals(RED, activity.thebitmap.getPixel(70, 50));
		// (50, 80) is far from both readings, so it must remain the plan's white.
		assertEquals(Color.WHITE, activity.thebitmap.getPixel(50, 80));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.ad).getVisibility());

		try (SQLiteDatabase db = db()) {
			// A map row whose file does not exist; it becomes the second stored map in the list.
			db.execSQL("INSERT INTO wifisurveys (wifi_survey_name, wifi_survey_map_file) VALUES ('gone', 'file:///gone.png')");
		}
		WiFiCoverageMapper broken = launch(true);
		// Item 1 is "gone", because stored maps come before "New Map..." in insertion order.
		pick(1);
		// The failure is reported as the exception's text in a toast, and no bitmap is kept.
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("java.io.FileNotFoundException"));
		assertNull(broken.thebitmap);
	}

	/** The system's media store: answers the DATA column of a picked image. */
	public static class MediaProvider extends ContentProvider {
		/**
		 * Set by a test before the activity queries; every query answers this one path, whatever
		 * the URI or selection.
		 */
		static String path;
		@Override public boolean onCreate() { return true; }
		@Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// MatrixCursor throws when a row's length differs from the column count, so the query
			// must ask for exactly one column.
			MatrixCursor c = new MatrixCursor(projection);
			c.addRow(new Object[] {path});
			return c;
		}
		@Override public String getType(Uri uri) { return "image/png"; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String selection, String[] args) { return 0; }
		@Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	@Test
	public void newMapPicksAnImageAndStoresItUnderAName() throws Exception {
		MediaProvider.path = writePlan();
		// Registered under the authority of the content URI returned below, so the activity's
		// query reaches this provider.
		Robolectric.buildContentProvider(MediaProvider.class).create("media.test");
		WiFiCoverageMapper activity = launch(true);
		// With no stored maps, "New Map..." is the only item.
		pick(0); // "New Map..."
		Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
		Intent get = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_GET_CONTENT, get.getAction());
		assertEquals("image/*", get.getType());

		// The picked image comes back as a content URI, which the activity must resolve to a file
		// path through the provider.
		shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media.test/images/7")));
		AlertDialog name = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("Map Name", shadowOf(name).getTitle().toString());
		// The plan is already decoded before the user gives the map a name.
		assertNotNull(activity.thebitmap);
		((EditText) shadowOf(name).getView()).setText("basement");
		name.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The insert runs on the OK click, so the looper is idled before the table is read.
		shadowOf(Looper.getMainLooper()).idle();

		try (SQLiteDatabase db = db();
				Cursor c = db.rawQuery("SELECT wifi_survey_id, wifi_survey_map_file FROM wifisurveys WHERE wifi_survey_name='basement'", null)) {
			assertTrue(c.moveToFirst());
			assertEquals("file://" + MediaProvider.path, c.getString(1));
			// The activity switches to the new row as its open map.
			assertEquals(c.getInt(0), activity.mapid);
		}
		assertEquals("file://" + MediaProvider.path, activity.filename);
	}

	@Test
	public void dragMovesAndPinchZoomsWithoutRecording() throws Exception {
		storeMap("office");
		// Wi-Fi is off, where a tap records a reading at once, so zero rows at the end prove that
		// neither gesture counted as a tap.
		WiFiCoverageMapper activity = launch(false);
		pick(0);
		activity.onTouch(activity.theimage, event(MotionEvent.ACTION_DOWN, new float[] {100, 100}));
		activity.onTouch(activity.theimage, event(MotionEvent.ACTION_MOVE, new float[] {150, 130}));
		activity.onTouch(activity.theimage, event(MotionEvent.ACTION_UP, new float[] {150, 130}));
		float[] values = new float[9];
		activity.theimage.getImageMatrix().getValues(values);
		// A drag of (50, 30) gives a translation of (51, 31): the one-pixel offset that taps also
		// show.
		assertEquals(51f, values[Matrix.MTRANS_X], 0.01f);
		assertEquals(31f, values[Matrix.MTRANS_Y], 0.01f);

		activity.onTouch(activity.theimage, event(MotionEvent.ACTION_DOWN, new float[] {150, 100}));
		// The second finger goes down; its pointer index 1 is shifted into the index bits of the
		// action.
		activity.onTouch(activity.theimage, event(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
				new float[] {150, 100}, new float[] {250, 100}));
		// The distance between the fingers grows from 100 (150 to 250) to 200 (100 to 300), so the
		// expected scale is 2.
		activity.onTouch(activity.theimage, event(MotionEvent.ACTION_MOVE, new float[] {100, 100}, new float[] {300, 100}));
		activity.onTouch(activity.theimage, event(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
				new float[] {100, 100}, new float[] {300, 100}));
		activity.onTouch(activity.theimage, event(MotionEvent.ACTION_UP, new float[] {100, 100}));
		activity.theimage.getImageMatrix().getValues(values);
		assertEquals(2f, values[Matrix.MSCALE_X], 0.001f);
		assertEquals(2f, values[Matrix.MSCALE_Y], 0.001f);
		assertEquals(0, count("1=1"));
	}

	/**
	 * Fills a ScanResult's public fields; only SSID, BSSID and level are checked.
	 */
	private static ScanResult network(String ssid, String bssid, int level) {
		ScanResult r = new ScanResult();
		r.SSID = ssid;
		r.BSSID = bssid;
		r.level = level;
		r.frequency = 2412;
		r.capabilities = "[WPA2]";
		return r;
	}

	@Test
	public void tapRecordsAScanAtTheBitmapPosition() throws Exception {
		long map = storeMap("office");
		WiFiCoverageMapper activity = launch(true);
		pick(0);
		shadowOf(activity.wifi).setScanResults(Arrays.asList(
				network("weak", "b1", -70), network("best", "b2", -40), network("tie", "b3", -40)));
		// The marker is drawn at once, but no row is stored until scan results arrive.
		tap(activity, 51, 41);
		assertEquals(RED, activity.thebitmap.getPixel(50, 40));
		assertEquals(0, count("1=1"));
		deliverScan(activity);

		// One row for each network found, all at the tapped bitmap position.
		assertEquals(3, count("wifi_survey_id=" + map + " AND wifi_survey_data_location_x=50 AND wifi_survey_data_location_y=40"));
		assertEquals(1, count("wifi_survey_data_ssid='best' AND wifi_survey_data_bssid='b2' AND wifi_survey_data_level=-40"));
		// "best" and "tie" both have -40, and the first one listed is expected to be named the
		// strongest.
		assertEquals("3 networks found. best is the strongest. -40 (50,40)", ShadowToast.getTextOfLatestToast());

		shadowOf(activity.wifi).setScanResults(new ArrayList<ScanResult>());
		tap(activity, 61, 41);
		deliverScan(activity);
		// An empty scan only toasts the count and adds no rows, so the total stays at 3.
		assertEquals("0 networks found.", ShadowToast.getTextOfLatestToast());
		assertEquals(3, count("1=1"));
	}

	/** The system delivers the scan results once to each registered receiver. */
	private static void deliverScan(WiFiCoverageMapper activity) {
		Intent scanned = new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
		// Robolectric lists the receivers registered for this action, one entry for each
		// registration.
		List<BroadcastReceiver> receivers = shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(scanned);
		// However many taps came before, exactly one distinct receiver must be registered.
		assertEquals(1, new HashSet<>(receivers).size());
		// Called directly rather than broadcast, so the receiver runs synchronously and only once.
		receivers.get(0).onReceive(activity, scanned);
	}

	@Test
	public void tapWithoutWifiStoresOneFakeReading() throws Exception {
		long map = storeMap("office");
		WiFiCoverageMapper activity = launch(false);
		tap(activity, 31, 21); // the map list dismissed: no map, nothing recorded
		assertEquals(0, count("1=1"));
		pick(0);
		// Without Wi-Fi, a tap on an open map stores exactly one reading at once, with no scan
		// delivery: (31, 21) is recorded at (30, 20).
		tap(activity, 31, 21);
		assertEquals(1, count("wifi_survey_id=" + map + " AND wifi_survey_data_location_x=30 AND wifi_survey_data_location_y=20"));
		assertEquals(1, count("1=1"));
	}

	@Test
	public void clearPointsDeletesOnlyTheOpenMapsReadings() throws Exception {
		long map = storeMap("office");
		storeReading(map, 20, 30, "net", "b1", -60);
		// A reading under an id that no map row has, which must survive clearing.
		storeReading(map + 1, 20, 30, "net", "b1", -60);
		WiFiCoverageMapper activity = launch(true);
		shadowOf(activity).clickMenuItem(R.id.clearpoints);
		// With no map open, clearing deletes nothing.
		assertEquals(2, count("1=1"));

		pick(0);
		assertEquals(RED, activity.thebitmap.getPixel(20, 30));
		shadowOf(activity).clickMenuItem(R.id.clearpoints);
		assertEquals(0, count("wifi_survey_id=" + map));
		assertEquals(1, count("1=1"));
		// Clearing also redraws the plan, so the marker at (20, 30) is white again.
		assertEquals(Color.WHITE, activity.thebitmap.getPixel(20, 30));
	}

	@Test
	public void heatMapShadesTheTriangleByLevel() throws Exception {
		long map = storeMap("office");
		storeReading(map, 10, 10, "home", "b1", -50);
		storeReading(map, 90, 10, "home", "b1", -90);
		storeReading(map, 10, 90, "home", "b1", -80);
		// A reading of another network, which must not take part in b1's triangle.
		storeReading(map, 50, 50, "other", "b9", -60);
		WiFiCoverageMapper activity = launch(true);
		shadowOf(activity).clickMenuItem(R.id.generatemap); // no map open yet: nothing to draw on
		pick(0);
		// AsyncTask work runs inline, so the shading is done before the pixels are read.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		shadowOf(activity).clickMenuItem(R.id.generatemap);
		ListView ssids = ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getListView();
		assertEquals(2, ssids.getAdapter().getCount());
		// The list must hold "home" and "other", in either order.
		int home = ssids.getAdapter().getItem(0).equals("home") ? 0 : 1;
		pick(home);
		ListView bssids = ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getListView();
		assertEquals(1, bssids.getAdapter().getCount());
		assertEquals("b1", bssids.getAdapter().getItem(0));
		pick(0);

		// (15, 15) lies near the -50 corner and (80, 15) near the -90 corner; a stronger level is
		// expected to give less green.
		int nearStrong = activity.thebitmap.getPixel(15, 15);
		int nearWeak = activity.thebitmap.getPixel(80, 15);
		assertEquals(0xff, Color.blue(nearStrong));
		assertTrue(Color.green(nearStrong) < Color.green(nearWeak));
		// Even the weakest shade is visibly off white.
		assertTrue(Color.green(nearWeak) < 0xf0);
		// The triangle's long edge runs along x + y = 100, so (80, 80) with 160 lies outside and
		// stays white.
		assertEquals(Color.WHITE, activity.thebitmap.getPixel(80, 80));
	}

	@Test
	public void emailSupportOpensAMailChooser() {
		// Email support needs no open map.
		sentMail(launch(true), R.id.emailsupport);
	}

	@Test
	public void sendDebugMailsBothTablesAndTheMap() throws Exception {
		long map = storeMap("office");
		storeReading(map, 20, 30, "net", "b1", -60);
		WiFiCoverageMapper activity = launch(true);
		// Without an open map, the debug mail has no attachment.
		assertNull(sentMail(activity, R.id.senddebug).getParcelableExtra(Intent.EXTRA_STREAM));
		pick(0);
		Intent mail = sentMail(activity, R.id.senddebug);
		String text = mail.getStringExtra(Intent.EXTRA_TEXT);
		// Each row is dumped as an INSERT statement with every value quoted, in column order.
		assertTrue(text, text.contains("INSERT INTO wifisurveys VALUES ('" + map + "','office','" + activity.filename + "');\n"));
		// Row id 1 is the first reading in the empty table; the null columns are the ones
		// storeReading leaves unset.
		assertTrue(text, text.contains("INSERT INTO wifisurveydata VALUES ('1','" + map + "','20','30','null','net','b1','null','-60','null');\n"));
		// The map's own file is attached.
		assertEquals(Uri.parse(activity.filename), mail.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	// The rules the heat map and the scans rest on.

	private static void assertShade(int expectedGreen, int color) {
		assertEquals(0xff, Color.blue(color));
		assertEquals(expectedGreen, Color.green(color), 4);
		assertEquals(expectedGreen, Color.red(color), 8);
	}

	@Test
	public void shadingClampsTheLevelAndNeverLightens() throws Exception {
		storeMap("office");
		WiFiCoverageMapper activity = launch(false);
		pick(0);
		// The three fills cover the same triangle in turn: -120 gives green near 250 and -40 gives
		// 100. A later -120 leaves the green at 100, because a fill never lightens a pixel that is
		// already darker.
		int[] levels = {-120, -40, -120};
		int[] greens = {250, 100, 100};
		for (int i = 0; i < levels.length; i++) {
			// All three corners share one level, so the whole triangle gets a single shade; (30,
			// 30) lies inside it.
			activity.fillTriangle(new WifiScanDatapointTriangle(new WifiScanDatapoint(10, 10, 0, "n", "b", 0, levels[i], ""),
					new WifiScanDatapoint(90, 10, 0, "n", "b", 0, levels[i], ""), new WifiScanDatapoint(10, 90, 0, "n", "b", 0, levels[i], "")));
			assertShade(greens[i], activity.thebitmap.getPixel(30, 30));
		}
	}

	@Test
	public void datapointsAreThisMapsReadingsOfTheNetworkOffTheEdges() throws Exception {
		long map = storeMap("office");
		storeReading(map, 20, 30, "net", "b1", -60);
		storeReading(map, 40, 30, "net", "b2", -60);
		storeReading(map, 50, 30, "guest", "b1", -60);
		// Readings on the x = 0 or y = 0 edge must be left out.
		storeReading(map, 0, 30, "net", "b1", -60);
		storeReading(map, 20, 0, "net", "b1", -60);
		storeReading(map + 1, 20, 30, "net", "b1", -60);
		WiFiCoverageMapper activity = launch(false);
		// Only (20, 30) qualifies: the other rows differ in BSSID, SSID or map, or lie on an edge.
		ArrayList<WifiScanDatapoint> points = activity.getDatapoints((int) map, "net", "b1");
		assertEquals(1, points.size());
		assertEquals("(20,30)", points.get(0).toString());
		assertEquals(-60, points.get(0).level);
		// Without a network filter the edge rule still holds: (20, 30), (40, 30) and (50, 30)
		// remain.
		assertEquals(3, activity.getDatapoints((int) map).size());
	}
}
