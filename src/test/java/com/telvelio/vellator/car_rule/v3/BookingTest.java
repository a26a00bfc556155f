package com.telvelio.vellator.car_rule.v3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.talvedex.paydemo.wxapi.WXPayEntryActivity;
import com.telvelio.vellator.AppTest;
import com.telvelio.vellator.R;
import com.telvelio.vellator.deposit.ui.CreditOveDetailAct;
import com.telvelio.vellator.index.reside.BaiDuMapActivity;
import com.telvelio.vellator.index.reside.BaiDuMapFragment;
import com.telvelio.vellator.index.v2.OvlayItem;
import com.telvelio.vellator.index.v2.StationSwitcher.StationType;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import abe.imodel.Site;
import abe.imodel.SiteNumber;
import abe.util.JXConstants;
import abe.util.ShareUtils;
import abe.vrice.CheckAuthInfoCompletedUtil.AuthParams;

/**
 * Booking from the map: the stations are picked on the map's switcher the way a tap on a
 * station's marker does (the map's own station endpoints are another issue's).
 */
public class BookingTest extends AppTest {
	private BaiDuMapActivity map;

	/** Logs in, opens the map and picks 武林广场站 (101) as start and 西湖文化广场站 (102) as end. */
	private void book(String phone) throws Exception {
		book(phone, 1);
	}

	/** useAtp 1: the station lends its default car now; 0: a pickup time is chosen on the ruler. */
	private void book(String phone, int useAtp) throws Exception {
		Intent next = logIn(phone, "123456");
		// The PIN and verification state the app keeps once the user has set them (issue 5's screens).
		ShareUtils.saveDianhuoPinExit(app, true);
		ShareUtils.saveCheckAuthRole(app, AuthParams.DOCUMENT_SUCCESS.getStatus());
		map = launch(BaiDuMapActivity.class, next);
		pickStations(useAtp);
	}

	private void pickStations(int useAtp) throws Exception {
		BaiDuMapFragment bdf = BaiDuMapFragment.selfInstance;
		bdf.switcher.switchStationStatus(StationType.start, station(bdf, 101, "武林广场站", "120.1640,30.2743", useAtp));
		shadowOf(Looper.getMainLooper()).idle();
		bdf.switcher.switchStationStatus(StationType.end, station(bdf, 102, "西湖文化广场站", "120.1680,30.2810", useAtp));
		waitUntil(() -> map.findViewById(R.id.car_rule_submit).isEnabled() && !text(R.id.car_rule_fee).isEmpty()
				&& (useAtp == 0 || !text(R.id.car_rule_type).startsWith("派车中")));
	}

	private static Marker station(BaiDuMapFragment bdf, int id, String name, String gps, int useAtp) {
		Site site = new Site();
		site.setId(id);
		site.setName(name);
		site.setGps(gps);
		site.setUseAtp(useAtp);
		site.setOperationAreaGroupID("11");
		site.setOperationAreaGroupName("西湖运营区");
		OvlayItem item = new OvlayItem(site.getLatLng());
		item.setSite(site);
		SiteNumber number = new SiteNumber();
		number.setCarNumb("2");
		item.setSiteNumber(number);
		item.setIconRes(R.drawable.icon_bus_station);
		Marker marker = (Marker) bdf.mapview.getMap().addOverlay(new MarkerOptions().position(site.getLatLng()));
		item.setMarker(marker);
		return marker;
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

	@Test
	public void aPickupTimeShowsTheRulerAndTheEstimate() throws Exception {
		book("13800000001", 0);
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
		pickStations(1);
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
		assertTrue(shadowOf(d).getMessage().toString().contains("尚缺350.0"));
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
		assertTrue(shows(credit, "￥350.0"));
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
