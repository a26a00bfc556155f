package com.telvelio.vellator.car_rule.v3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Marker;
import com.talvedex.paydemo.wxapi.WXPayEntryActivity;
import com.telvelio.vellator.AppTest;
import com.telvelio.vellator.R;
import com.telvelio.vellator.car_reserve.BookCarActivity;
import com.telvelio.vellator.car_reserve.BookConfirmActivity;
import com.telvelio.vellator.deposit.ui.CreditOveDetailAct;
import com.telvelio.vellator.index.reside.BaiDuMapActivity;
import com.telvelio.vellator.index.reside.BaiDuMapFragment;
import com.telvelio.vellator.index.v2.OvlayItem;
import com.telvelio.vellator.view.DrawerView;
import com.torretro.carrental.views.ruler.RulerView2;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import abe.imodel.Site;
import abe.imodel.StationForDrawInfo;
import abe.util.JXConstants;
import stubserver.StubServer;

/** Booking from the map: the user taps the start station's marker, then the end station's. */
public class BookingTest extends AppTest {
	/**
	 * Set by book or by a test directly; pickStations, text and pick read it.
	 */
	private BaiDuMapActivity map;

	/** Logs in, opens the map and taps 武林广场站 as start and 西湖文化广场站 as end. */
	private void book(String phone) throws Exception {
		book(phone, "武林广场站", "西湖文化广场站");
	}

	private void book(String phone, String start, String end) throws Exception {
		// logIn returns the intent of the map screen, which is launched here.
		map = launch(BaiDuMapActivity.class, logIn(phone, "123456"));
		pickStations(start, end);
	}

	/**
	 * Taps the start's marker, then the end's, and waits for the booking panel: a station that
	 * lends its car now shows it, one that books ahead (useAtp 0) hides it for the ruler.
	 */
	private void pickStations(String start, String end) throws Exception {
		BaiduMap m = BaiDuMapFragment.selfInstance.mapview.getMap();
		// Markers arrive asynchronously; both must be up before tapping.
		waitUntil(() -> station(m, start) != null && station(m, end) != null);
		m.performMarkerClick(station(m, start));
		// Idled between taps so the start's selection is in place before the end is tapped.
		shadowOf(Looper.getMainLooper()).idle();
		m.performMarkerClick(station(m, end));
		// Besides an enabled submit and a fee, a shown car line must no longer start with "派车中".
		waitUntil(() -> map.findViewById(R.id.car_rule_submit).isEnabled() && !text(R.id.car_rule_fee).isEmpty()
				&& (map.findViewById(R.id.car_rule_type).getVisibility() == View.GONE || !text(R.id.car_rule_type).startsWith("派车中")));
	}

	/** The map's marker of the station with that name, or null. */
	private static Marker station(BaiduMap m, String name) {
		for (Marker marker : m.getMarkers()) {
			// Markers without extra info are not stations; the site comes from the "data2" extra.
			OvlayItem item = marker.getExtraInfo() == null ? null : (OvlayItem) marker.getExtraInfo().getSerializable("data2");
			if (item != null && item.getSite().getName().equals(name)) {
				return marker;
			}
		}
		return null;
	}

	private String text(int id) {
		return ((TextView) map.findViewById(id)).getText().toString();
	}

	@Test
	public void stationsShowTheDefaultCarAndTheEstimate() throws Exception {
		book("13800000001");
		assertEquals("北汽EV160 160km 浙A12345", text(R.id.car_rule_type));
		assertEquals("基本型按分钟计费（0.5元/分钟）", text(R.id.car_rule_pay_way_on).trim());
		assertTrue(text(R.id.car_rule_fee).startsWith("￥"));
	}

	/** The end moves to 湖滨银泰站 (2 minutes away at 0.5元/分钟): the fee is that pair's. */
	@Test
	public void theEstimateIsForTheStationsShown() throws Exception {
		book("13800000001");
		BaiduMap m = BaiDuMapFragment.selfInstance.mapview.getMap();
		m.performMarkerClick(station(m, "湖滨银泰站"));
		shadowOf(Looper.getMainLooper()).idle();
		// The travel time changes at once; the fee comes back from the server later, so it is
		// waited for.
		assertTrue(text(R.id.car_rule_travel).contains(" 2分钟 "));
		waitUntil(() -> "￥1.0".equals(text(R.id.car_rule_fee)));
	}

	/** 钱江新城运营区 books ahead: its stations show the pickup time ruler. */
	@Test
	public void aPickupTimeShowsTheRulerAndTheEstimate() throws Exception {
		book("13800000003", "市民中心站", "城站广场站");
		assertEquals("取车时间", text(R.id.car_rule_name));
		assertTrue(text(R.id.car_rule_ruler_time).matches(".*\\d\\d:\\d\\d.*\\d\\d-\\d\\d.*"));
		assertTrue(text(R.id.car_rule_fee).startsWith("￥"));
	}

	@Test
	public void anotherCarIsPicked() throws Exception {
		book("13800000001");
		click(map, R.id.car_rule_type);
		Activity cars = pick(AutoSelectedCar.class);
		final ListView list = (ListView) cars.findViewById(R.id.auto_selected_list_view);
		// The server lists two cars; the second row is chosen.
		waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		// The row is drawn by the adapter and its button clicked directly.
		list.getAdapter().getView(1, null, list).findViewById(R.id.auto_selected_car_button).performClick();
		returnResult(cars);
		assertEquals("知豆D2 120km 浙A67890", text(R.id.car_rule_type));
	}

	@Test
	public void aPackageIsPicked() throws Exception {
		book("13800000001");
		click(map, R.id.car_rule_pay_way_on);
		final Activity travel = pick(AutoSelectedTravel.class);
		final ListView list = (ListView) travel.findViewById(R.id.list_content_Auto_list_fragment);
		waitUntil(() -> list.getAdapter().getCount() == 2);
		list.getAdapter().getView(1, null, list).findViewById(R.id.item).performClick();
		// The picker finishes itself after the choice; returnResult needs that.
		waitUntil(() -> travel.isFinishing());
		returnResult(travel);
		assertEquals("300分钟时长包", text(R.id.car_rule_pay_way_on));
		// useTime is read when the assertion runs, since the static may hold a value another test
		// set; 120 would show as "120.0分钟".
		assertEquals((double) JXConstants.useTime + "分钟", text(R.id.car_rule_fee));
	}

	@Test
	public void anOrderIsAcceptedAndASecondOneRefused() throws Exception {
		book("13800000001");
		click(map, R.id.car_rule_submit);
		waitUntil(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));
		// After a successful submit the panel no longer holds a submit view.
		assertEquals(null, map.findViewById(R.id.car_rule_submit));
		// Picking the same stations again rebuilds the panel for the second order.
		pickStations("武林广场站", "西湖文化广场站");
		click(map, R.id.car_rule_submit);
		waitUntil(() -> "您有未完成的订单，不能重复下单".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void aUserShortOfCreditIsSentToTheRecharge() throws Exception {
		book("13800000003");
		click(map, R.id.car_rule_submit);
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& "信用保证金不足".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("信用保证金不足，请充值", ShadowToast.getTextOfLatestToast());
		// The dialog's message names the shortfall, 300.0.
		assertTrue(shadowOf(d).getMessage().toString().contains("尚缺300.0"));
		assertEquals(null, map.findViewById(R.id.car_rule_submit));
	}

	/** WeChat answers unpaid: the recharge order waits in the credit detail ("我的信用"). */
	@Test
	public void aRechargeLeftUnpaidWaitsInTheCreditDetail() throws Exception {
		book("13800000003");
		click(map, R.id.car_rule_submit);
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& "信用保证金不足".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The positive button opens a popup whose WeChat entry starts the payment.
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.wx_pay).performClick();
		// The payment screen starts asynchronously.
		waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
		launchNext(WXPayEntryActivity.class);
		assertEquals("支付未完成", ShadowToast.getTextOfLatestToast());
		final CreditOveDetailAct credit = launch(CreditOveDetailAct.class, new Intent(app, CreditOveDetailAct.class));
		waitUntil(() -> shows(credit, "待缴费"));
		assertTrue(shows(credit, "￥300.0"));
	}

	@Test
	public void aPackageWithTooFewMinutesIsRefused() throws Exception {
		book("13800000001");
		// Raised before the pick, so the package in the second row falls short of it.
		JXConstants.useTime = 300;
		click(map, R.id.car_rule_pay_way_on);
		final Activity travel = pick(AutoSelectedTravel.class);
		final ListView list = (ListView) travel.findViewById(R.id.list_content_Auto_list_fragment);
		waitUntil(() -> list.getAdapter().getCount() == 2);
		list.getAdapter().getView(1, null, list).findViewById(R.id.item).performClick();
		waitUntil(() -> "该合约剩余时长不足".equals(ShadowToast.getTextOfLatestToast()));
		// The refusal closes the loading dialog and keeps the picker open.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(travel.isFinishing());
	}

	/** 钱江新城运营区 has no package of 13800000001: the contract list's refusal is shown and its wait ends. */
	@Test
	public void aRefusedContractListShowsTheServerMessage() throws Exception {
		map = launch(BaiDuMapActivity.class, logIn("13800000001", "123456"));
		BaiduMap m = BaiDuMapFragment.selfInstance.mapview.getMap();
		waitUntil(() -> station(m, "市民中心站") != null && station(m, "城站广场站") != null);
		m.performMarkerClick(station(m, "市民中心站"));
		shadowOf(Looper.getMainLooper()).idle();
		m.performMarkerClick(station(m, "城站广场站"));
		waitUntil(() -> text(R.id.car_rule_pay_way_on).contains("没有可用的合约"));
		click(map, R.id.car_rule_pay_way_on);
		pick(AutoSelectedTravel.class);
		waitUntil(() -> "您在该运营区没有可用的合约".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	/** The estimate's request failing while online is shown, not waited on. */
	@Test
	public void aFailedEstimateIsShown() throws Exception {
		map = launch(BaiDuMapActivity.class, logIn("13800000003", "123456"));
		// Set before the taps, so the estimate's next answer is an empty body.
		StubServer.answerNext("demand!calculateTime.action", "");
		BaiduMap m = BaiDuMapFragment.selfInstance.mapview.getMap();
		waitUntil(() -> station(m, "市民中心站") != null && station(m, "城站广场站") != null);
		m.performMarkerClick(station(m, "市民中心站"));
		shadowOf(Looper.getMainLooper()).idle();
		m.performMarkerClick(station(m, "城站广场站"));
		// showedToast matches any toast shown so far, not only the latest.
		waitUntil(() -> ShadowToast.showedToast("获取数据失败，请稍候重试"));
	}

	/** The pickup ruler: dragged far left, it stops at its last tick, inside the bookable range. */
	@Test
	public void thePickupRulerStopsAtItsLastTick() throws Exception {
		DrawerView ruler = pickupRuler();
		String last = ruler.getStationInfos().get(ruler.getStationInfos().size() - 1).getTimes();
		// Each stroke moves the finger 300 px left; 60 strokes push the ruler to its end.
		for (int i = 0; i < 60; i++) {
			drag(ruler, 300, 0);
		}
		// The times are zero-padded "yyyy-MM-dd HH:mm", so string order is time order.
		assertTrue(ruler.getStartTime() + " after " + last, ruler.getStartTime().compareTo(last) < 0);
	}

	/** Dragged past its first tick and on, the ruler follows as soon as the finger turns back. */
	@Test
	public void thePickupRulerFollowsBackFromItsLimit() throws Exception {
		DrawerView ruler = pickupRuler();
		String shown = ruler.getStartTime();
		ruler.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 50, 0));
		// The finger goes right past the first tick (300, 310, 320), then back to 90.
		for (int x : new int[] { 300, 310, 320, 90 }) {
			ruler.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x, 50, 0));
			drawn(ruler);
		}
		assertTrue(ruler.getStartTime() + " not after " + shown, ruler.getStartTime().compareTo(shown) > 0);
	}

	/**
	 * Moved to 12:00 before its first draw (as the panel does), the ruler stops one tick before its
	 * first slot (10:00); slots from 11:00 and another move land on the time asked for.
	 */
	@Test
	public void thePickupRulerShowsTheTimeItWasMovedTo() throws Exception {
		DrawerView ruler = new DrawerView(app);
		ruler.setStationInfos(slots(10));
		ruler.move2Time("2026-03-15 12:00");
		// Laid out so drawn gets a non-zero size.
		ruler.layout(0, 0, 320, 100);
		drawn(ruler);
		drawn(ruler);
		for (int i = 0; i < 30; i++) {
			// Small rightward strokes of 5 px each.
			drag(ruler, 0, 5);
		}
		assertTrue(ruler.getStartTime(), ruler.getStartTime().compareTo("2026-03-15 10:00") < 0);
		// With slots from 11:00, 12:00 is one of the slots and is shown exactly.
		ruler.setStationInfos(slots(11));
		ruler.move2Time("2026-03-15 12:00");
		assertEquals("2026-03-15 12:00", ruler.getStartTime());
	}

	/** Four hours of quarter-hour slots from the hour given, on 2026-03-15. */
	private static List<StationForDrawInfo> slots(int hour) {
		List<StationForDrawInfo> slots = new ArrayList<>();
		// 0 to 240 in steps of 15 gives 17 slots; for hour 10, m = 240 gives "14:00".
		for (int m = 0; m <= 240; m += 15) {
			StationForDrawInfo slot = new StationForDrawInfo();
			slot.setTimes(String.format("2026-03-15 %02d:%02d", hour + m / 60, m % 60));
			slots.add(slot);
		}
		return slots;
	}

	/** The booking-ahead panel's pickup ruler, once its free slots are in. */
	private DrawerView pickupRuler() throws Exception {
		book("13800000003", "市民中心站", "城站广场站");
		DrawerView ruler = (DrawerView) map.findViewById(R.id.ruler);
		// The slots arrive after the panel is shown.
		waitUntil(() -> ruler.getStationInfos() != null);
		return ruler;
	}

	/** The old confirm screen (car_reserve) for 13800000001's trip, as the time ruler's confirm opens it. */
	private Activity confirm(int begin, int end, String get, String off) throws Exception {
		logIn("13800000001", "123456");
		HashMap<String, Object> order = new HashMap<>();
		order.put("beginStationId", begin);
		order.put("beginStationName", "起点");
		order.put("endStationId", end);
		order.put("endStationName", "终点");
		// The one get time fills the earliest and latest pickup; off fills both drop-off times.
		order.put("userGetCarTimes", get);
		order.put("expEarGetCarTimes", get);
		order.put("expLastGetCarTimes", get);
		order.put("expEarOffCarTimes", off);
		order.put("expLastOffCarTimes", off);
		return launch(BookConfirmActivity.class, new Intent(app, BookConfirmActivity.class).putExtra("orderInfo", order));
	}

	/** No package in 滨江运营区: the order can't go out without one. */
	@Test
	public void theOldConfirmNeedsAPackageToSubmit() throws Exception {
		Activity act = confirm(201, 101, "2026-03-15 10:00", "2026-03-15 10:30");
		waitUntil(() -> "您在该运营区没有可用的合约".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(act.findViewById(R.id.submitOrder).isEnabled());
	}

	/** A trip past midnight: 30 minutes at 0.5元/分钟. */
	@Test
	public void theOldConfirmPricesATripPastMidnight() throws Exception {
		Activity act = confirm(101, 102, "2026-03-15 23:50", "2026-03-16 00:20");
		waitUntil(() -> act.findViewById(R.id.submitOrder).isEnabled());
		// The drop-off is on the next date: 30 minutes × 0.5 = 15.0.
		assertEquals("15.0", text(act, R.id.rate));
	}

	/** The old time ruler (car_reserve) from 武林广场站 to 西湖文化广场站, once its slots and estimate are in. */
	private BookCarActivity bookCar() throws Exception {
		logIn("13800000001", "123456");
		Intent intent = new Intent(app, BookCarActivity.class).putExtra("start", site(101, "武林广场站"))
				.putExtra("end", site(102, "西湖文化广场站"));
		final BookCarActivity act = launch(BookCarActivity.class, intent);
		// The two labels are waited for before the test reads the ruler.
		waitUntil(() -> !text(act, R.id.cash_time).isEmpty() && !text(act, R.id.end_time).isEmpty());
		return act;
	}

	private static Site site(int id, String name) {
		Site s = new Site();
		s.setId(id);
		s.setName(name);
		return s;
	}

	@Test
	public void theOldRulerPlacesTheReturnLine() throws Exception {
		BookCarActivity act = bookCar();
		assertTrue(((RelativeLayout.LayoutParams) act.findViewById(R.id.end_line).getLayoutParams()).leftMargin > 0);
	}

	/** Another end station loads the slots again: the ruler still shows the time of the labels. */
	@Test
	public void theOldRulerKeepsItsTimeWhenMovedAgain() throws Exception {
		final BookCarActivity act = bookCar();
		final RulerView2 ruler = (RulerView2) act.findViewById(R.id.ruler);
		final Object slots = ruler.getStationInfos();
		// Called directly, as the station picker's result would arrive.
		act.onActivityResult(BookCarActivity.ALSO_CAR_RESULT, Activity.RESULT_OK, new Intent().putExtra("site", site(103, "湖滨银泰站")));
		// Compared by identity: a new list object means the slots were loaded again.
		waitUntil(() -> ruler.getStationInfos() != slots);
		// The ruler's time is "yyyy-MM-dd HH:mm"; its HH:mm part must equal the label.
		assertEquals(text(act, R.id.cash_time), ruler.getStartTime().split(" ")[1]);
	}

	/** Dragged far left, the old ruler stops with the view still full of ruler, before its last slot. */
	@Test
	public void theOldRulerStopsInsideItsSlots() throws Exception {
		RulerView2 ruler = (RulerView2) bookCar().findViewById(R.id.ruler);
		String last = ruler.getStationInfos().get(ruler.getStationInfos().size() - 1).getTimes();
		for (int i = 0; i < 40; i++) {
			drag(ruler, 300, 0);
		}
		assertTrue(ruler.getStartTime() + " after " + last, ruler.getStartTime().compareTo(last) < 0);
	}

	/** One stroke of a finger over the view, each step followed by the frame the system draws. */
	private static void drag(View v, int from, int to) {
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, from, 50, 0));
		drawn(v);
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, to, 50, 0));
		drawn(v);
	}

	private static void drawn(View v) {
		// The view must be laid out first; createBitmap throws on a zero width or height.
		v.draw(new Canvas(Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888)));
	}

	/** The picker the booking panel started for a result, launched the way the system would. */
	private Activity pick(Class<? extends Activity> cls) {
		// peek leaves the intent queued for launchNext; the request is kept for returnResult.
		request = shadowOf(map).peekNextStartedActivityForResult().intent;
		return launchNext(cls);
	}

	/**
	 * Set by pick and read by returnResult, so pick must come first.
	 */
	private Intent request;

	/** Hands the picker's result back to the map screen, as the system does when it finishes. */
	private void returnResult(Activity picker) {
		// Only a finishing picker has a result to deliver.
		assertTrue(picker.isFinishing());
		shadowOf(map).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
	}
}
