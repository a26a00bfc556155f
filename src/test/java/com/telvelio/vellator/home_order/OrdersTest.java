/*
 * Checks the orders screen. book logs user 1 in, posts a booking from station 101 to 102 directly
 * through HttpManager, and keeps the returned order id in booked and the personal screen in info.
 * Each call to list taps the orders row on that personal screen, launches a new OrderActivity and
 * returns its current list (page 0) or history list (page 1). Tests expect the booked order in the
 * current list and the seeded finished order in history, and follow cancelling from the detail
 * screen or from the list.
 */
package com.telvelio.vellator.home_order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.telvelio.vellator.AppTest;
import com.telvelio.vellator.R;
import com.telvelio.vellator.base.MyPageAdatper;
import com.torretro.carrental.activitys.OrderActivity;
import com.torretro.carrental.activitys.OrderDetailsAct;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import abe.http.HttpManager;

/**
 * My orders, from the personal screen's 我的订单 row: seed user 1 has a finished order; the test
 * books one more through the app's booking call.
 */
public class OrdersTest extends AppTest {
	/**
	 * The order id from the booking reply, checked in list rows and on the detail screen.
	 */
	private String booked;
	private Activity info;

	@Before
	public void book() throws Exception {
		Intent map = logIn("13800000001", "123456");
		List<NameValuePair> p = new ArrayList<NameValuePair>();
		p.add(new BasicNameValuePair("advanceOrder.beginStationId", "101"));
		p.add(new BasicNameValuePair("advanceOrder.endStationId", "102"));
		p.add(new BasicNameValuePair("advanceOrder.serviceId", "1"));
		p.add(new BasicNameValuePair("advanceOrder.useTime", "30"));
		// Booking straight through the HTTP call, without the UI, gives each test one current
		// order to work on.
		String reply = HttpManager.getInstance().sendPostRequestReturnStr("https://www.carshare.example/demand!saveOrder.action", p);
		// The reply JSON carries the id at data.orderid; a reply without it throws and fails the
		// setup.
		booked = new org.json.JSONObject(reply).getJSONObject("data").getString("orderid");
		info = userInfo(map);
	}

	@Test
	public void listsShowCurrentAndPastOrders() throws Exception {
		ListView current = list(false);
		ListView history = list(true);
		waitUntil(() -> count(current) == 1 && count(history) == 1);
		assertTrue(row(current, 0).contains("预定成功") && row(current, 0).contains("武林广场站") && row(current, 0).contains(booked));
		assertTrue(row(history, 0).contains("完成") && row(history, 0).contains("202611200900001"));
	}

	@Test
	public void anOrderOpensItsDetailWhereItCanBeCancelled() throws Exception {
		ListView current = list(false);
		waitUntil(() -> count(current) == 1);
		// performItemClick needs a view for the row, and a freshly made one is enough to open
		// OrderDetailsAct.
		current.performItemClick(current.getAdapter().getView(0, null, current), 0, 0);
		Activity detail = launchNext(OrderDetailsAct.class);
		waitUntil(() -> shows(detail, "订单号码:" + booked));
		assertTrue(shows(detail, "订单详情") && shows(detail, "订单状态:预定成功") && shows(detail, "下单人:小王") && shows(detail, "取车站点:武林广场站"));
		click(detail, R.id.btn_cancel_orderdetails_act);
		waitUntil(() -> shows(detail, "订单状态:用户取消"));
		// Once cancelled, the cancel button is hidden.
		assertEquals(View.GONE, detail.findViewById(R.id.btn_cancel_orderdetails_act).getVisibility());
		ListView history = list(true);
		// A newly opened history list counts 2: the seeded order and the cancelled booking.
		waitUntil(() -> count(history) == 2);
	}

	@Test
	public void cancellingFromTheListRemovesTheOrder() throws Exception {
		ListView current = list(false);
		waitUntil(() -> count(current) == 1);
		current.getAdapter().getView(0, null, current).findViewById(R.id.btn_cancel).performClick();
		// Cancelling from a row removes the booking from the current list, leaving 0.
		waitUntil(() -> count(current) == 0);
		assertEquals("订单已取消", ShadowToast.getTextOfLatestToast());
	}

	/** Turning the device makes the screen anew: the history page the system brings back still lists the past order. */
	@Test
	public void aScreenMadeAnewStillListsThePastOrders() throws Exception {
		// setup and then recreate rebuild the activity as turning the device would, so the
		// fragment manager holds the restored pages.
		OrderActivity act = Robolectric.buildActivity(OrderActivity.class, new Intent(app, OrderActivity.class)).setup().recreate().get();
		// Restored pages are found by FragmentPagerAdapter's tag, with position 1 being history.
		Fragment f = act.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager_mybills + ":1");
		ListView history = (ListView) f.getView().findViewById(R.id.list_content_orders_list_fragment);
		waitUntil(() -> count(history) == 1 && row(history, 0).contains("完成"));
	}

	/** The account taken over on another device: the lists' wait dialog closes under the session-lost prompt. */
	@Test
	public void aSessionTakenElsewhereClosesTheWaitDialog() throws Exception {
		// The account is taken over by a forced log-in elsewhere before the lists load.
		logInElsewhere("13800000001", "123456", true);
		list(false);
		// Passes once an AlertDialog exists and no other kind of dialog is still showing.
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowDialog.getShownDialogs().stream().noneMatch(d -> d.isShowing() && !(d instanceof AlertDialog)));
	}

	/** The order list (current or history) on the 我的订单 screen, opened from the personal screen. */
	private ListView list(boolean history) {
		// Each call opens a new orders screen, so two calls return lists from different
		// activities.
		click(info, R.id.user_info_orders);
		ViewPager pager = (ViewPager) launchNext(OrderActivity.class).findViewById(R.id.pager_mybills);
		View page = ((MyPageAdatper) pager.getAdapter()).getItem(history ? 1 : 0).getView();
		return (ListView) page.findViewById(R.id.list_content_orders_list_fragment);
	}

	private static int count(ListView lv) {
		// Leaves footer views out of the count; unlike BillsTest, lv must not be null here.
		return lv.getAdapter().getCount() - lv.getFooterViewsCount();
	}
}
