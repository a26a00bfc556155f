/*
 * Robolectric tests of the station map screen, driven through the AppTest helpers. Each test logs
 * in and launches BaiDuMapActivity, then takes the BaiduMap from the fragment tagged "baidu_map".
 * It polls until six station markers are up, and only then taps markers, opens the side drawer,
 * goes through the station search or presses the location button. Station markers are told apart
 * from the user's own marker by carrying extra info, and stations() and cars() read the OvlayItem
 * stored under "data2". Some tests change shared static state first: Coolie.sqSite, system
 * properties, or the stub server's next reply.
 */
package com.telvelio.vellator.index.reside;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import abe.http.Coolie;
import abe.imodel.Site;
import abe.util.JXConstants;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Marker;
import com.telvelio.vellator.AppTest;
import com.telvelio.vellator.R;
import com.telvelio.vellator.deposit.ui.CreditOveDetailAct;
import com.telvelio.vellator.index.SearchStationListAct;
import com.telvelio.vellator.index.v2.AboutAct;
import com.telvelio.vellator.index.v2.OvlayItem;
import com.telvelio.vellator.msg.MsgListAct;
import com.telvelio.vellator.paper_contract.MyContractActivity1;
import com.telvelio.vellator.personal.UserInfoActivity;
import com.telvelio.vellator.travel.MyTravel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubserver.StubServer;

public class MapTest extends AppTest {
	/**
	 * The activity under test, set by openMap and replaced whenever a test launches the map again.
	 */
	private BaiDuMapActivity act;
	/**
	 * Read by stations(), so it has to be taken again from the new fragment after every relaunch,
	 * as the later tests do; otherwise the polling would watch the old map.
	 */
	private BaiduMap map;

	/** Logs in as the seed's verified user and waits for the stations on the map. */
	private void openMap() throws Exception {
		// The intent logIn returns is the one the map is launched with, so the map opens for that
		// logged-in user.
		act = (BaiDuMapActivity) launch(BaiDuMapActivity.class, logIn("13800000001", "123456"));
		map = ((BaiDuMapFragment) act.getSupportFragmentManager().findFragmentByTag("baidu_map")).mapview.getMap();
		// Stations arrive asynchronously, so the test polls; six is the full set every test below
		// expects.
		waitUntil(() -> stations().size() == 6);
	}

	/** The station markers by name, with the item each carries. */
	private Map<String, Marker> stations() {
		Map<String, Marker> byName = new HashMap<>();
		for (Marker m : map.getMarkers()) {
			// Markers without extra info, such as the user's location marker, are skipped. Keying
			// by site name means two markers with one name would leave only the last.
			if (m.getExtraInfo() != null) {
				byName.put(((OvlayItem) m.getExtraInfo().getSerializable("data2")).getSite().getName(), m);
			}
		}
		return byName;
	}

	/**
	 * Only station markers may be passed; a marker without extra info has nothing to read.
	 */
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
		// Positions are doubles, so they are compared within 1e-6 rather than exactly.
		assertEquals(30.2743, s.get("武林广场站").getPosition().latitude, 1e-6);
	}

	/** The count is drawn in #dedbde on the marker's art, its baseline at y=54. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void stationMarkersShowTheirWholeCarCount() throws Exception {
		openMap();
		Bitmap icon = stations().get("武林广场站").getIcon().getBitmap();
		// After the scan, lowest holds the largest row that has any pixel of exactly that colour,
		// or -1 if none has. For example, glyph pixels on rows 40 to 53 give 53 and pass. A count
		// cut off above row 50, or not drawn at all, fails.
		int lowest = -1;
		for (int y = 0; y < icon.getHeight(); y++) {
			for (int x = 0; x < icon.getWidth(); x++) {
				lowest = icon.getPixel(x, y) == Color.parseColor("#dedbde") ? y : lowest;
			}
		}
		assertTrue("the count's lowest row is " + lowest, lowest >= 50);
	}

	/**
	 * One refresh got fewer car counts than stations (a count request that failed, here the last
	 * station's); the next refresh on resume puts up the stations with their counts again.
	 */
	@Test
	public void aRefreshShortOfCarCountsLeavesTheNextRefreshWorking() throws Exception {
		// Built through an ActivityController instead of launch, so the same activity can be
		// paused and resumed below.
		ActivityController<BaiDuMapActivity> c = Robolectric.buildActivity(BaiDuMapActivity.class,
				logIn("13800000001", "123456")).setup();
		map = ((BaiDuMapFragment) c.get().getSupportFragmentManager().findFragmentByTag("baidu_map")).mapview.getMap();
		waitUntil(() -> stations().size() == 6);
		// Kept so the last wait can require a different marker object, proving the markers were
		// put up again rather than left from the first load.
		final Marker shown = stations().get("武林广场站");
		List<Site> all = Coolie.sqSite;
		// A copy without the last site, so the next refresh gets one count fewer than there are
		// stations; all stays whole for restoring.
		Coolie.sqSite = new ArrayList<Site>(all.subList(0, all.size() - 1));
		c.pause().resume();
		// The short refresh has landed once JXConstants.site_number holds one entry fewer. Idling
		// the main looper then lets its UI work run before the full list comes back.
		waitUntil(() -> JXConstants.site_number.size() == all.size() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		Coolie.sqSite = all;
		// The second resume runs with the full list restored, which is the refresh that must work.
		c.pause().resume();
		waitUntil(() -> stations().size() == 6 && stations().get("武林广场站") != shown);
		assertEquals("2", cars(stations().get("武林广场站")));
		assertEquals("0", cars(stations().get("湖滨银泰站")));
	}

	@Test
	public void tappingAStationShowsItAndMakesItTheStart() throws Exception {
		openMap();
		assertTrue(map.performMarkerClick(stations().get("武林广场站")));
		// Runs the work posted on the main looper within the next 300 ms of simulated time, so the
		// info window and the map move are in place before the checks.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		TextView name = (TextView) map.getInfoWindow().getView().findViewById(R.id.tv_fullname_station_select);
		assertEquals("武林广场站", name.getText().toString());
		assertEquals("武林广场站", ((TextView) act.findViewById(R.id.car_rule_travel_start)).getText().toString());
		// Besides the start field, the tap fills in the station's operating group.
		assertEquals("西湖运营区", ((TextView) act.findViewById(R.id.mapview_baidumap_group)).getText().toString());
		assertEquals(30.2743, map.getMapStatus().target.latitude, 1e-6);
	}

	@Test
	public void sideMenuOpensAndEachItemOpensItsScreen() throws Exception {
		openMap();
		click(act, R.id.residemenu_open);
		DrawerLayout drawer = (DrawerLayout) act.findViewById(R.id.baidu_drawer_layout);
		// No frames are drawn here, so the drawer's slide is stepped by hand, one frame at a time.
		for (int i = 0; i < 60 && !drawer.isDrawerOpen(GravityCompat.START); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			drawer.computeScroll();
		}
		assertTrue(drawer.isDrawerOpen(GravityCompat.START));
		assertTrue(shows(act, "小王"));
		assertTrue(shows(act, "138****0001"));
		ViewGroup items = (ViewGroup) act.findViewById(R.id.layout_left_menu);
		// Indexed by child position in layout_left_menu. A null entry is an item that opens no
		// screen here and is skipped. Each check consumes the next started activity, so it sees
		// only the start caused by its own click.
		Class<?>[] screens = { null, MyContractActivity1.class, MyTravel.class, CreditOveDetailAct.class,
				MsgListAct.class, null, AboutAct.class };
		for (int i = 0; i < screens.length; i++) {
			if (screens[i] != null) {
				items.getChildAt(i).performClick();
				assertEquals(screens[i].getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
			}
		}
		click(act, R.id.Lin_persion_click);
		assertEquals(UserInfoActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		// The eighth item puts up an alert dialog instead of a screen; idling lets it show.
		items.getChildAt(7).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	@Test
	public void searchAStationByNameAndPickIt() throws Exception {
		openMap();
		click(act, R.id.car_rule_travel_start);
		// Robolectric does not start the search screen itself, so its intent is taken and launched
		// by hand below.
		Intent search = shadowOf(app).getNextStartedActivity();
		assertEquals("杭州", search.getStringExtra("CITY_NAME"));
		Activity list = launch(SearchStationListAct.class, search);
		ListView lv = (ListView) list.findViewById(R.id.search_station_lv);
		assertEquals(6, lv.getAdapter().getCount());
		// Typing filters the list: a name no station has leaves 0 rows, "湖滨" leaves 1.
		type(list, R.id.search_station_et, "没有这个站");
		assertEquals(0, lv.getAdapter().getCount());
		type(list, R.id.search_station_et, "湖滨");
		assertEquals(1, lv.getAdapter().getCount());
		lv.performItemClick(null, 0, 0);
		assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
		// The list's result is handed back with the search intent as the request, as the framework
		// would do on a device.
		shadowOf(act).receiveResult(search, Activity.RESULT_OK, shadowOf(list).getResultIntent());
		assertEquals(30.2575, map.getMapStatus().target.latitude, 1e-6);
		assertEquals(120.1620, map.getMapStatus().target.longitude, 1e-6);
		assertTrue(map.getMapStatus().zoom >= 17);
	}

	@Test
	public void theUsersOwnLocationIsMarkedAndCentred() throws Exception {
		// These set the position the map is expected to report. They are cleared in the finally
		// block even if openMap fails, so no later test sees them.
		System.setProperty("baidu.location.lat", "30.2600");
		System.setProperty("baidu.location.lng", "120.1700");
		try {
			openMap();
		} finally {
			System.clearProperty("baidu.location.lat");
			System.clearProperty("baidu.location.lng");
		}
		Marker me = null;
		// The marker without extra info is the user's; if there were several, the last one would
		// be kept.
		for (Marker m : map.getMarkers()) {
			if (m.getExtraInfo() == null) {
				me = m;
			}
		}
		assertNotNull(me);
		assertEquals(30.2600, me.getPosition().latitude, 1e-6);
		assertEquals(120.1700, me.getPosition().longitude, 1e-6);
		// Moving the centre to another station first makes the check below show that the location
		// button brought it back.
		map.performMarkerClick(stations().get("滨江星光站"));
		click(act, R.id.location_button);
		assertEquals(30.2600, map.getMapStatus().target.latitude, 1e-6);
	}

	/** A station update without its delete group is refused, and the next map asks for the same update again. */
	@Test
	public void anUnreadableStationUpdateIsAskedForAgain() throws Exception {
		// Logs in first, then queues a reply for the station version request that has add and
		// update groups but no delete group.
		Intent next = logIn("13800000001", "123456");
		StubServer.answerNext("demand!searchNewestStationDate.action", "{\"returnFlag\":200,\"data\":{\"stationVersion\":\"3\","
				+ "\"stationOptTypeAdd\":{\"stationOptList\":[]},\"stationOptTypeUpdate\":{\"stationOptList\":[]}}}");
		launch(BaiDuMapActivity.class, next);
		waitUntil(() -> ShadowToast.showedToast("数据解析异常!"));
		// The second map gets the server's usual reply; all six stations appearing shows that the
		// refused update was asked for again.
		act = launch(BaiDuMapActivity.class, new Intent(app, BaiDuMapActivity.class));
		map = ((BaiDuMapFragment) act.getSupportFragmentManager().findFragmentByTag("baidu_map")).mapview.getMap();
		waitUntil(() -> stations().size() == 6);
	}

	@Test
	public void reopenedMapShowsTheSavedStationsWhenTheVersionIsUnchanged() throws Exception {
		openMap();
		// A plain intent with no login data, so this map runs on the session and stations saved by
		// the first one.
		act = launch(BaiDuMapActivity.class, new Intent(app, BaiDuMapActivity.class));
		map = ((BaiDuMapFragment) act.getSupportFragmentManager().findFragmentByTag("baidu_map")).mapview.getMap();
		waitUntil(() -> stations().size() == 6);
		assertEquals("2", cars(stations().get("武林广场站")));
	}
}
