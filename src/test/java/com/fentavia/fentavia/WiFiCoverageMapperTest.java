package com.fentavia.fentavia;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WiFiCoverageMapperTest {

	private WiFiCoverageMapper launch(boolean wifiOn) {
		WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
		wifi.setWifiEnabled(wifiOn);
		return Robolectric.buildActivity(WiFiCoverageMapper.class).setup().get();
	}

	@Test
	public void startListsStoredMapsThenNewMap() {
		new WifiDatabaseOpenHelper(RuntimeEnvironment.getApplication()).getWritableDatabase().execSQL("INSERT INTO wifisurveys (wifi_survey_name, wifi_survey_map_file) VALUES ('office', 'file:///x.png')");
		WiFiCoverageMapper activity = launch(true);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("Open or Create a Map", shadowOf(dialog).getTitle().toString());
		ListView list = dialog.getListView();
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("office", list.getAdapter().getItem(0));
		assertEquals("New Map...", list.getAdapter().getItem(1));
		assertFalse(activity.nowifi);
		assertNull(ShadowToast.getTextOfLatestToast());

		launch(false);
		assertEquals("Wifi is disabled, using fake data", ShadowToast.getTextOfLatestToast());
	}
}
