package com.telvelio.vellator.index.reside;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Marker;
import com.telvelio.vellator.AppTest;
import com.telvelio.vellator.R;
import com.telvelio.vellator.index.v2.OvlayItem;

import org.junit.Test;

import java.util.HashMap;
import java.util.Map;

public class MapTest extends AppTest {
	private BaiDuMapActivity act;
	private BaiduMap map;

	/** Logs in as the seed's verified user and waits for the stations on the map. */
	private void openMap() throws Exception {
		act = (BaiDuMapActivity) launch(BaiDuMapActivity.class, logIn("13800000001", "123456"));
		map = ((BaiDuMapFragment) act.getSupportFragmentManager().findFragmentByTag("baidu_map")).mapview.getMap();
		waitUntil(() -> stations().size() == 4);
	}

	/** The station markers by name, with the item each carries. */
	private Map<String, Marker> stations() {
		Map<String, Marker> byName = new HashMap<>();
		for (Marker m : map.getMarkers()) {
			if (m.getExtraInfo() != null) {
				byName.put(((OvlayItem) m.getExtraInfo().getSerializable("data2")).getSite().getName(), m);
			}
		}
		return byName;
	}

	private static String cars(Marker m) {
		return ((OvlayItem) m.getExtraInfo().getSerializable("data2")).getSiteNumber().getCarNumb();
	}

	@Test
	public void mapShowsTheStationsWithTheirCarCounts() throws Exception {
		openMap();
		Map<String, Marker> s = stations();
		assertEquals("2", cars(s.get("武林广场站")));
		assertEquals("1", cars(s.get("西湖文化广场站")));
		assertEquals("0", cars(s.get("湖滨银泰站")));
		assertEquals(30.2743, s.get("武林广场站").getPosition().latitude, 1e-6);
	}
}
