/*
 * Tests the side-menu trips screen for seeded user 1, who is logged in before each test. Trips are
 * added through book and cancel, which post to the order actions the booking screen uses. MyTravel
 * is then built with Robolectric and its two tabs are read: unfinished() through TravelFrag's
 * child fragment tagged "ONE", and finished() through the ViewPager's fragment for page 1. Both
 * return null until the list exists, and count treats null as zero, so waitUntil can poll from the
 * start. Payment tests pick WeChat in the popup and open WXPayEntryActivity, whose outcome follows
 * WXAPIFactory.setTestAnswerPaid. close() resets that flag and destroys the screen myTravel
 * created.
 */
package com.telvelio.vellator.travel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.talvedex.paydemo.wxapi.WXPayEntryActivity;
import com.telvelio.vellator.AppTest;
import com.telvelio.vellator.R;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import abe.http.HttpManager;

/**
 * Side menu "我的出行": seed user 1 has a finished trip (order 202611200900001, 武林广场站 to
 * 西湖文化广场站 in 浙A12345) whose 15-yuan bill is unpaid; tests book more through the app's
 * booking call.
 */
public class MyTravelTest extends AppTest {
	/**
	 * Set only by myTravel; it stays null in tests that never open MyTravel, which close() checks.
	 */
	private ActivityController<MyTravel> screen;

	@Before
	public void open() throws Exception {
		logIn("13800000001", "123456");
	}

	/** MyTravel's unfinished tab is a static fragment: the screen is destroyed so the next test can host it. */
	@After
	public void close() {
		// Resets the paid answer so a test that pays cannot leak it into the next one.
		WXAPIFactory.setTestAnswerPaid(false);
		if (screen != null) {
			// Takes the screen through pause, stop and destroy so the static unfinished fragment
			// is released.
			screen.pause().stop().destroy();
		}
	}

	@Test
	public void showsUnfinishedAndFinishedTrips() throws Exception {
		// One booking is cancelled and one stays open. The unfinished tab should then hold the
		// open booking plus the seeded unpaid trip (2), and the finished tab the cancelled booking
		// (1).
		cancel(book("101"));
		book("101");
		myTravel();
		waitUntil(() -> count(unfinished()) == 2 && count(finished()) == 1);
		// Row 0 is the new open booking; row 1 is the seeded trip with its 15.0 bill.
		assertTrue(row(unfinished(), 0).contains("活动中") && row(unfinished(), 0).contains("武林广场站"));
		assertTrue(row(unfinished(), 1).contains("11月") && row(unfinished(), 1).contains("未支付")
				&& row(unfinished(), 1).contains("西湖文化广场站") && row(unfinished(), 1).contains("15.0"));
		assertTrue(row(finished(), 0).contains("取消订单"));
	}

	/** Turning the device makes the screen anew: the finished tab the system brings back still lists finished trips. */
	@Test
	public void aScreenMadeAnewStillShowsTheFinishedTrips() throws Exception {
		cancel(book("101"));
		myTravel();
		waitUntil(() -> count(finished()) == 1);
		// recreate destroys and rebuilds the activity; the finished fragment comes back under the
		// same pager tag, so finished() finds it again.
		screen.recreate();
		waitUntil(() -> count(finished()) == 1);
		assertTrue(row(finished(), 0).contains("取消订单"));
	}

	/** The account taken over on another device: the finished tab's wait dialog closes under the session-lost prompt. */
	@Test
	public void aSessionTakenElsewhereClosesTheWaitDialog() throws Exception {
		// The same account is logged in on another device with true before the screen opens. The
		// wait then needs an alert dialog to exist and no other kind of dialog, such as a wait
		// dialog, to still be showing.
		logInElsewhere("13800000001", "123456", true);
		myTravel();
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowDialog.getShownDialogs().stream().noneMatch(d -> d.isShowing() && !(d instanceof AlertDialog)));
	}

	@Test
	public void cancellingAnUnfinishedTripRemovesIt() throws Exception {
		book("101");
		myTravel();
		waitUntil(() -> count(unfinished()) == 2);
		// The list is kept so the wait below can tell a reloaded tab (a different ListView) from
		// the old one.
		ListView before = unfinished();
		// getView with a null convertView builds row 0 fresh, so its button can be clicked outside
		// any layout pass.
		View row = before.getAdapter().getView(0, null, before);
		assertEquals("取消订单", ((TextView) row.findViewById(R.id.credit_detail_hold_1)).getText().toString());
		row.findViewById(R.id.credit_detail_hold_1).performClick();
		waitUntil(() -> unfinished() != before && count(unfinished()) == 1);
		assertEquals("订单已取消", ShadowToast.getTextOfLatestToast());
		// Only the seeded unpaid trip remains.
		assertTrue(row(unfinished(), 0).contains("未支付"));
	}

	@Test
	public void aTripRecordShowsItsAmountsAndUnpaidLines() throws Exception {
		TraveRecordActivity record = record();
		assertTrue(shows(record, "北汽EV160") && shows(record, "浙A12345") && shows(record, "2026-11-20 09:05"));
		// The seeded bill is 15 yuan with nothing paid, so the pay button must be visible.
		assertEquals("15.0", text(record, R.id.Txv_notPayMoney));
		assertEquals("0.0", text(record, R.id.Txv_paidMoney));
		assertEquals(View.VISIBLE, record.findViewById(R.id.Btn_pay).getVisibility());
		// Rel_notPay opens the unpaid line items; the seeded trip has exactly one, for car use.
		click(record, R.id.Rel_notPay);
		Activity lines = launchNext(TravelPayorNoPayActivity.class);
		waitUntil(() -> count((ListView) lines.findViewById(R.id.Liv_orderList)) == 1);
		assertTrue(shows(lines, "未支付明细") && shows(lines, "用车") && shows(lines, "￥15.0"));
	}

	@Test
	public void weChatAnsweringUnpaidLeavesTheTripUnpaid() throws Exception {
		myTravel();
		waitUntil(() -> count(unfinished()) == 1);
		ListView list = unfinished();
		View row = list.getAdapter().getView(0, null, list);
		// The seeded trip's row button reads 支付, while an open booking's reads 取消订单.
		assertEquals("支付", ((TextView) row.findViewById(R.id.credit_detail_hold_1)).getText().toString());
		row.findViewById(R.id.credit_detail_hold_1).performClick();
		Activity entry = payInPopup();
		assertEquals("支付未完成", ShadowToast.getTextOfLatestToast());
		assertTrue(entry.isFinishing());
		// pause then resume makes the screen reload its lists; the wait needs a new ListView with
		// the same single trip.
		screen.pause().resume();
		waitUntil(() -> unfinished() != list && count(unfinished()) == 1);
		assertTrue(row(unfinished(), 0).contains("未支付"));
		// After the reload, TravelFrag's root view must hold exactly one child.
		assertEquals(1, ((ViewGroup) TravelFrag.getInstance().getView()).getChildCount());
	}

	@Test
	public void weChatAnsweringPaidSettlesTheTrip() throws Exception {
		WXAPIFactory.setTestAnswerPaid(true);
		// Built on its own controller from the intent recordIntent captures, so the test can pause
		// and resume the record screen itself.
		ActivityController<TraveRecordActivity> c = Robolectric.buildActivity(TraveRecordActivity.class, recordIntent()).setup();
		TraveRecordActivity record = c.get();
		waitUntil(() -> "15.0".equals(text(record, R.id.Txv_notPayMoney)));
		click(record, R.id.Btn_pay);
		Activity entry = payInPopup();
		waitUntil(() -> entry.isFinishing());
		assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
		// The amounts reload on resume: 15.0 moves from unpaid to paid, and the pay button goes
		// when nothing is due.
		c.pause().resume();
		waitUntil(() -> "15.0".equals(text(record, R.id.Txv_paidMoney)) && "0.0".equals(text(record, R.id.Txv_notPayMoney)));
		assertEquals(View.GONE, record.findViewById(R.id.Btn_pay).getVisibility());
		// Rel_Pay opens the paid line items, which now list the 15-yuan car use.
		click(record, R.id.Rel_Pay);
		Activity lines = launchNext(TravelPayorNoPayActivity.class);
		waitUntil(() -> count((ListView) lines.findViewById(R.id.Liv_orderList)) == 1);
		assertTrue(shows(lines, "已支付明细") && shows(lines, "用车") && shows(lines, "￥15.0"));
	}

	@Test
	public void anActiveTripShowsItsDetailAndCallsTheServiceLine() throws Exception {
		String booked = book("101");
		Activity detail = openActiveTrip();
		// The detail screen shows the booked order id once its data has loaded.
		waitUntil(() -> shows(detail, booked));
		assertTrue(shows(detail, "出行明细") && shows(detail, "西湖运营区") && shows(detail, "武林广场站")
				&& shows(detail, "基本型按分钟计费"));
		click(detail, R.id.money_contract);
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("拨打电话：0571-88886666", shadowOf(dialog).getMessage().toString());
		// Accepting the prompt must start a dial intent whose data is the same number as a tel:
		// URI.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent dial = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:0571-88886666", dial.getDataString());
	}

	@Test
	public void aGroupWithoutServiceLineSaysSo() throws Exception {
		// A booking from station 201 belongs to a different area group, one with no service line.
		String booked = book("201");
		Activity detail = openActiveTrip();
		waitUntil(() -> shows(detail, booked) && shows(detail, "滨江运营区"));
		click(detail, R.id.money_contract);
		waitUntil(() -> "该电话未进行维护".equals(ShadowToast.getTextOfLatestToast()));
		// A null latest dialog means no alert dialog was created at all in this test, only the
		// toast.
		assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
	}

	/** MyTravel as the side menu opens it. */
	private void myTravel() {
		screen = Robolectric.buildActivity(MyTravel.class, new Intent(app, MyTravel.class)).setup();
	}

	/** The seeded trip's record, opened from its row in the unfinished list. */
	private TraveRecordActivity record() throws Exception {
		myTravel();
		waitUntil(() -> count(unfinished()) == 1);
		ListView list = unfinished();
		// Position 0 with id 0 clicks the seeded trip's row, which opens its record screen.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		TraveRecordActivity record = (TraveRecordActivity) launchNext(TraveRecordActivity.class);
		waitUntil(() -> "15.0".equals(text(record, R.id.Txv_notPayMoney)));
		return record;
	}

	private Intent recordIntent() throws Exception {
		myTravel();
		waitUntil(() -> count(unfinished()) == 1);
		ListView list = unfinished();
		// Rel_button inside the row starts the record screen; the intent is popped and returned
		// unstarted, so the caller builds the activity itself.
		list.getAdapter().getView(0, null, list).findViewById(R.id.Rel_button).performClick();
		return shadowOf(app).getNextStartedActivity();
	}

	private Activity openActiveTrip() throws Exception {
		myTravel();
		// Two rows are expected, the booked trip at row 0 above the seeded one; the item click
		// opens its detail screen.
		waitUntil(() -> count(unfinished()) == 2);
		ListView list = unfinished();
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		return launchNext(TravelRecordDetailActivity.class);
	}

	/** Chooses WeChat in the payment popup and opens what WeChat answers with. */
	private Activity payInPopup() throws Exception {
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.wx_pay).performClick();
		// The WeChat choice starts an activity once the payment request returns, so the test waits
		// before launching it.
		waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
		return launchNext(WXPayEntryActivity.class);
	}

	/** Books an order from the station to 西湖文化广场站 the way the booking screen does; its id. */
	private static String book(String station) throws Exception {
		// Start station, end station 102, service 1 and a use time of 30, sent as form pairs.
		List<NameValuePair> p = new ArrayList<NameValuePair>();
		p.add(new BasicNameValuePair("advanceOrder.beginStationId", station));
		p.add(new BasicNameValuePair("advanceOrder.endStationId", "102"));
		p.add(new BasicNameValuePair("advanceOrder.serviceId", "1"));
		p.add(new BasicNameValuePair("advanceOrder.useTime", "30"));
		String reply = HttpManager.getInstance().sendPostRequestReturnStr("https://www.carshare.example/demand!saveOrder.action", p);
		// The new order's id is read from data.orderid; a reply without it throws JSONException
		// and fails the test.
		return new JSONObject(reply).getJSONObject("data").getString("orderid");
	}

	private static void cancel(String orderId) {
		List<NameValuePair> p = new ArrayList<NameValuePair>();
		p.add(new BasicNameValuePair("advanceOrder.orderId", orderId));
		// The reply is ignored; later assertions show whether the cancel took effect.
		HttpManager.getInstance().sendPostRequestReturnStr("http://www.carrental.example/demand!cancelOrder.action", p);
	}

	/** The unfinished tab's list: the list fragment TravelFrag hosts. */
	private ListView unfinished() {
		// TravelFrag is reached through its static getInstance; a fragment that is missing or has
		// no view yet gives null.
		Fragment f = TravelFrag.getInstance().getChildFragmentManager().findFragmentByTag("ONE");
		return f == null || f.getView() == null ? null : (ListView) f.getView().findViewById(R.id.list_mytravel_fragment);
	}

	private ListView finished() {
		// FragmentPagerAdapter tags its page fragments "android:switcher:" plus the pager id plus
		// the position; position 1 is the finished tab.
		Fragment f = screen.get().getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager_mytravel_act + ":1");
		return f == null || f.getView() == null ? null : (ListView) f.getView().findViewById(R.id.list_mytravel_fragment);
	}

	private static int count(ListView lv) {
		// A list that is missing or has no adapter counts as empty, so waits keep polling instead
		// of throwing.
		return lv == null || lv.getAdapter() == null ? 0 : lv.getAdapter().getCount();
	}
}
