package com.telvelio.vellator.car_rule.v3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Marker;
import com.talvedex.paydemo.wxapi.WXPayEntryActivity;
import com.telvelio.vellator.AppTest;
import com.telvelio.vellator.R;
import com.telvelio.vellator.deposit.ui.CreditOveDetailAct;
import com.telvelio.vellator.index.reside.BaiDuMapActivity;
import com.telvelio.vellator.index.reside.BaiDuMapFragment;
import com.telvelio.vellator.index.v2.OvlayItem;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import abe.util.JXConstants;

/** Booking from the map: the user taps the start station's marker, then the end station's. */
public class BookingTest extends AppTest {
	private BaiDuMapActivity map;

	/** Logs in, opens the map and taps 武林广场站 as start and 西湖文化广场站 as end. */
	private void book(String phone) throws Exception {
		book(phone, "武林广场站", "西湖文化广场站");
	}

	private void book(String phone, String start, String end) throws Exception {
		map = launch(BaiDuMapActivity.class, logIn(phone, "123456"));
		pickStations(start, end);
	}

	/**
	 * Taps the start's marker, then the end's, and waits for the booking panel: a station that
	 * lends its car now shows it, one that books ahead (useAtp 0) hides it for the ruler.
	 */
	private void pickStations(String start, String end) throws Exception {
		BaiduMap m = BaiDuMapFragment.selfInstance.mapview.getMap();
		waitUntil(() -> station(m, start) != null && station(m, end) != null);
		m.performMarkerClick(station(m, start));
		shadowOf(Looper.getMainLooper()).idle();
		m.performMarkerClick(station(m, end));
		waitUntil(() -> map.findViewById(R.id.car_rule_submit).isEnabled() && !text(R.id.car_rule_fee).isEmpty()
				&& (map.findViewById(R.id.car_rule_type).getVisibility() == View.GONE || !text(R.id.car_rule_type).startsWith("派车中")));
	}

	/** The map's marker of the station with that name, or null. */
	private static Marker station(BaiduMap m, String name) {
		for (Marker marker : m.getMarkers()) {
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
		waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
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
		waitUntil(() -> travel.isFinishing());
		returnResult(travel);
		assertEquals("300分钟时长包", text(R.id.car_rule_pay_way_on));
		assertEquals((double) JXConstants.useTime + "分钟", text(R.id.car_rule_fee));
	}

	@Test
	public void anOrderIsAcceptedAndASecondOneRefused() throws Exception {
		book("13800000001");
		click(map, R.id.car_rule_submit);
		waitUntil(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(null, map.findViewById(R.id.car_rule_submit));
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
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.wx_pay).performClick();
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
		JXConstants.useTime = 300;
		click(map, R.id.car_rule_pay_way_on);
		final Activity travel = pick(AutoSelectedTravel.class);
		final ListView list = (ListView) travel.findViewById(R.id.list_content_Auto_list_fragment);
		waitUntil(() -> list.getAdapter().getCount() == 2);
		list.getAdapter().getView(1, null, list).findViewById(R.id.item).performClick();
		waitUntil(() -> "该合约剩余时长不足".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(travel.isFinishing());
	}

	/** The picker the booking panel started for a result, launched the way the system would. */
	private Activity pick(Class<? extends Activity> cls) {
		request = shadowOf(map).peekNextStartedActivityForResult().intent;
		return launchNext(cls);
	}

	private Intent request;

	/** Hands the picker's result back to the map screen, as the system does when it finishes. */
	private void returnResult(Activity picker) {
		assertTrue(picker.isFinishing());
		shadowOf(map).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
	}
}
