/*
 * Tests the use-car flow, where the car is reached over Bluetooth LE. openUseCar logs in as seeded
 * user 1, picks start and end stations on the map fragment, submits the booking and opens
 * TakeCarAct2. pair then builds a Car that appears in the LE scan, connects, and answers the app
 * until the app reports that authentication passed. Car records each command frame, keeps the door
 * and ignition state, and answers on the shared characteristic. Its answerUntil alternates idling
 * the main looper with answering any new frame until the test's condition holds. The fields act
 * and car are set by openUseCar and pair, so most tests call one of them first. Two tests open
 * older use-car screens with a hand-made order. orderStatus and billCost query the stub server
 * through Coolie.
 */
package com.telvelio.vellator.using.Comment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.talvedex.paydemo.wxapi.WXPayEntryActivity;
import com.telvelio.vellator.AppTest;
import com.telvelio.vellator.R;
import com.telvelio.vellator.index.reside.BaiDuMapActivity;
import com.telvelio.vellator.index.reside.BaiDuMapFragment;
import com.telvelio.vellator.index.v2.OvlayItem;
import com.telvelio.vellator.index.v2.StationSwitcher.StationType;
import com.telvelio.vellator.pay.TaskOrderDetailsAct;
import com.telvelio.vellator.using.Comment.CustomBlueooth.CRBluetoothClass;
import com.telvelio.vellator.using.Comment.CustomBlueooth.CRMTEventType;
import com.telvelio.vellator.using.Comment.CustomBlueooth.CRTMEvent;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.UUID;

import abe.http.Coolie;
import abe.imodel.ActiveOrderBean;
import abe.imodel.Site;
import abe.imodel.SiteNumber;
import stubserver.StubServer;

/**
 * Using the car booked from the map: the car is played over Robolectric's Bluetooth shadows,
 * answering each command frame of CRBluetoothClass the way the car's box does.
 */
public class UseCarTest extends AppTest {
	/**
	 * The end station's position; the car also reports it in its answer to AVA, so the return
	 * happens at that station.
	 */
	private static final String END_GPS = "120.1680,30.2810";
	private TakeCarAct2 act;
	/**
	 * Created by pair or by a test itself, and used after openUseCar has set act.
	 */
	private Car car;

	/** Books the default car from 武林广场站 to 西湖文化广场站 and opens the use-car screen from the map. */
	private void openUseCar() throws Exception {
		Intent next = logIn("13800000001", "123456");
		BaiDuMapActivity map = launch(BaiDuMapActivity.class, next);
		BaiDuMapFragment bdf = BaiDuMapFragment.selfInstance;
		// The start station is set and the main looper idled before the end station is set, so the
		// two switches are not handled together.
		bdf.switcher.switchStationStatus(StationType.start, station(bdf, 101, "武林广场站", "120.1640,30.2743"));
		shadowOf(Looper.getMainLooper()).idle();
		bdf.switcher.switchStationStatus(StationType.end, station(bdf, 102, "西湖文化广场站", END_GPS));
		// Submitting waits until the button is enabled and the rule text no longer begins with
		// 派车中.
		waitUntil(() -> map.findViewById(R.id.car_rule_submit).isEnabled()
				&& !((TextView) map.findViewById(R.id.car_rule_type)).getText().toString().startsWith("派车中"));
		click(map, R.id.car_rule_submit);
		waitUntil(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));
		// BLE support and an enabled adapter are set before the use-car tap, so TakeCarAct2 finds
		// Bluetooth ready when it opens.
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		shadowOf(adapter()).setEnabled(true);
		// A new process: the Bluetooth helper (a singleton) holds no adapter of an earlier test.
		Field single = CRBluetoothClass.class.getDeclaredField("bluetoothClass");
		// The field is private and static; setAccessible lets the reflective write reach it, and
		// null is written on the class, not on an instance.
		single.setAccessible(true);
		single.set(null, null);
		click(map, R.id.useCarBtn);
		waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
		act = (TakeCarAct2) launchNext(TakeCarAct2.class);
	}

	private BluetoothAdapter adapter() {
		return ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
	}

	/**
	 * Builds a station the map fragment accepts: a Site with id, name, position, useAtp 1 and area
	 * group 11 (西湖运营区), wrapped in an OvlayItem with two cars and the bus-station icon. A marker
	 * added to the map at the site's position is linked to the item and returned for
	 * switchStationStatus.
	 */
	private static com.baidu.mapapi.map.Marker station(BaiDuMapFragment bdf, int id, String name, String gps) {
		Site site = new Site();
		site.setId(id);
		site.setName(name);
		site.setGps(gps);
		site.setUseAtp(1);
		site.setOperationAreaGroupID("11");
		site.setOperationAreaGroupName("西湖运营区");
		OvlayItem item = new OvlayItem(site.getLatLng());
		item.setSite(site);
		SiteNumber number = new SiteNumber();
		number.setCarNumb("2");
		item.setSiteNumber(number);
		item.setIconRes(R.drawable.icon_bus_station);
		com.baidu.mapapi.map.Marker marker = (com.baidu.mapapi.map.Marker) bdf.mapview.getMap()
				.addOverlay(new MarkerOptions().position(site.getLatLng()));
		item.setMarker(marker);
		return marker;
	}

	/** Opens the screen, and the car, named by the order id, is found, connects and pairs. */
	private void pair() throws Exception {
		openUseCar();
		// The order TakeCarAct2 was opened with; its id names the car, and its Bluetooth code is
		// what the AUT frame must carry.
		ActiveOrderBean order = (ActiveOrderBean) act.getIntent().getSerializableExtra("order");
		car = new Car(order);
		car.answerUntil(() -> "认证通过".equals(ShadowToast.getTextOfLatestToast()));
	}

	private void start(String pin) throws Exception {
		// dianhuoBtn opens a dialog whose view is an EditText for the PIN; the positive button
		// sends it.
		act.findViewById(R.id.dianhuoBtn).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(d).getView()).setText(pin);
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	private int level(int id) {
		// The tests read level 1 on dianhuoBtn or give_back as the sign that a step finished;
		// level 0 means it did not.
		return ((ImageView) act.findViewById(id)).getDrawable().getLevel();
	}

	private String text(int id) {
		return ((TextView) act.findViewById(id)).getText().toString();
	}

	@Test
	public void theUseCarScreenShowsTheActiveOrder() throws Exception {
		openUseCar();
		assertEquals("浙A12345", text(R.id.car_detail));
		assertEquals("北汽EV160", text(R.id.using_car_model));
		assertEquals("武林广场站杭州市下城区武林广场1号", text(R.id.take_car_address));
		assertTrue(text(R.id.take_car_time).startsWith("取车时间： "));
	}

	@Test
	public void theCarIsFoundAndPaired() throws Exception {
		pair();
		// commands holds frames in the order the car answered them; the second one must be the
		// authentication frame, and its first 18 characters carry the plate.
		assertEquals("[MT09AUTCR-浙A12345", car.commands.get(1).substring(0, 18));
	}

	@Test
	public void theAppSubscribesToTheCarsReplies() throws Exception {
		pair();
		// The app must have written the enable-notification value into the 2902 descriptor;
		// answer() notifies only after that.
		assertArrayEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, car.config.getValue());
	}

	@Test
	public void aReplySplitOverNotificationsIsJoined() throws Exception {
		openUseCar();
		car = new Car((ActiveOrderBean) act.getIntent().getSerializableExtra("order"));
		// split is set before any answer, so every reply arrives in two notifications that the app
		// has to join to reach 认证通过.
		car.split = true;
		car.answerUntil(() -> "认证通过".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void theReturnCheckReplyIsKnown() {
		// The bracketed frame goes through conversionString first, as the car's own replies do in
		// answer(), and event must map it to return_car_check_success.
		assertEquals(CRTMEvent.return_car_check_success, CRTMEvent.event(CRMTEventType.conversionString("[TM06GPSFF]")));
	}

	@Test
	public void theDoorOpensAndLocks() throws Exception {
		pair();
		// textView2 opens the door. The first OPN gets the long reply carrying the order record;
		// the door lock box is then checked.
		click(act, R.id.textView2);
		car.answerUntil(() -> "开门成功".equals(ShadowToast.getTextOfLatestToast()) && level(R.id.dianhuoBtn) == 1);
		assertTrue(((CheckBox) act.findViewById(R.id.car_lock)).isChecked());
		// textView1 locks; the LCK reply must clear the lock box.
		click(act, R.id.textView1);
		car.answerUntil(() -> "锁门成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(!((CheckBox) act.findViewById(R.id.car_lock)).isChecked());
	}

	@Test
	public void aWrongPinDoesNotStartTheCar() throws Exception {
		pair();
		// 000000 differs from the PIN the server loaded, so the car answers ERR302 and give_back
		// must stay at level 0.
		start("000000");
		car.answerUntil(() -> "PIN码错误，请重新输入".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, level(R.id.give_back));
	}

	@Test
	public void theCarStartsWithThePin() throws Exception {
		pair();
		start("123456");
		car.answerUntil(() -> "点火成功".equals(ShadowToast.getTextOfLatestToast()) && level(R.id.give_back) == 1);
		// After ignition the address label switches to the return address, and take_car_address
		// starts with the end station's seven-character name.
		assertEquals("还车地址 : ", text(R.id.txt_startstation_name));
		assertEquals("西湖文化广场站", text(R.id.take_car_address).substring(0, 7));
	}

	@Test
	public void anIgnitionAfterAWrongPinIsReported() throws Exception {
		pair();
		click(act, R.id.textView2);
		// The server's order status must read 201 after the door opens and 202 only after a
		// correct PIN, even when a wrong one came first.
		car.answerUntil(() -> level(R.id.dianhuoBtn) == 1 && orderStatus() == 201);
		start("000000");
		car.answerUntil(() -> "PIN码错误，请重新输入".equals(ShadowToast.getTextOfLatestToast()));
		start("123456");
		car.answerUntil(() -> "点火成功".equals(ShadowToast.getTextOfLatestToast()) && orderStatus() == 202);
	}

	@Test
	public void theCarsPositionAndARouteToItShow() throws Exception {
		openUseCar();
		MapView map = (MapView) act.findViewById(R.id.use_car_map);
		// Overlays are counted before the tap so the wait can see the car marker or route being
		// added.
		int before = map.getMap().getOverlays().size();
		click(act, R.id.use_car_find_car_help);
		waitUntil(() -> map.getMap().getOverlays().size() > before);
		assertEquals(View.VISIBLE, act.findViewById(R.id.use_car_baidu_map).getVisibility());
	}

	@Test
	public void theCarIsReturnedAndItsOrderDetailShows() throws Exception {
		pair();
		click(act, R.id.textView2);
		car.answerUntil(() -> level(R.id.dianhuoBtn) == 1);
		start("123456");
		car.answerUntil(() -> level(R.id.give_back) == 1);
		// Returning is confirmed in a dialog; the car answers RTC, and the screen finishing marks
		// the end of the trip.
		act.findViewById(R.id.give_back).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		car.answerUntil(() -> act.isFinishing());
		Activity detail = launchNext(TaskOrderDetailsAct.class);
		waitUntil(() -> shows(detail, "订单状态:完成"));
		assertTrue(shows(detail, "还车站点:西湖文化广场站"));
		assertTrue(!shows(detail, "取车时间:暂无信息") && !shows(detail, "还车时间:暂无信息"));
		// The amount due must equal the bill cost the server lists for this order, formatted by
		// string concatenation of the double.
		assertTrue(shows(detail, "应付金额:￥" + billCost(car.order.getOrderid()) + "元"));
		// With a paid answer from WeChat, the detail screen's amount due falls to 0.0.
		WXAPIFactory.setTestAnswerPaid(true);
		click(detail, R.id.btn_pay_task_order);
		waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
		launchNext(WXPayEntryActivity.class);
		waitUntil(() -> shows(detail, "应付金额:￥0.0元"));
	}

	/** An order for the older use-car screens (v2, v3), opened straight with it. */
	private static Intent older(Class<?> screen) {
		// A fixed order id, Bluetooth code and status 200, put into an intent that names the
		// screen inside the app's package.
		ActiveOrderBean order = new ActiveOrderBean();
		order.setOrderid("201601220001");
		order.setBlueTooths("6cc416");
		order.setOrderstatus(200);
		return new Intent().setClassName("com.telvelio.vellator", screen.getName()).putExtra("order", order);
	}

	/** v3's screen, with the car's refusals coming on a Bluetooth thread: twice the version opens the map, thrice the identity closes it. */
	@Test
	public void theOlderScreenTakesRefusalsOffTheMainThread() throws Exception {
		// Only the BLE feature is set here; the adapter is not enabled.
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		Intent open = older(com.telvelio.vellator.using.v3.TakeCarAct.class);
		Activity v3 = launch(com.telvelio.vellator.using.v3.TakeCarAct.class, open);
		ActiveOrderBean order = (ActiveOrderBean) open.getSerializableExtra("order");
		// Lets the v3 screen start its scan before the Car is created.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		car = new Car(order);
		// Each reply is wrapped as a TM06 frame and delivered from a new thread, which is joined
		// before the next reply. The screen therefore has to move the handling onto the main
		// looper itself. 600 ms pass between replies.
		for (String reply : new String[] {"ERR999", "ERR999", "SUC600", "ERR002", "ERR002", "ERR002"}) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
			car.ch.setValue(("[TM06" + reply + "FF]").getBytes("UTF-8"));
			Thread bt = new Thread(() -> shadowOf(car.gatt).getGattCallback().onCharacteristicChanged(car.gatt, car.ch));
			bt.start();
			bt.join();
		}
		// Runs everything the Bluetooth threads posted; the map must have been started and v3 must
		// be finishing.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(BaiDuMapActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertTrue(v3.isFinishing());
	}

	/** v2's screen, left and come back to within ten seconds: the new scan runs its own ten seconds. */
	@Test
	public void aScanOnComingBackIsNotCutShort() {
		// Five seconds after setup the screen goes through a full stop and restart. Six more
		// seconds make eleven from the first scan but only six from the new one, so discovery must
		// still be running.
		ActivityController<?> c = Robolectric.buildActivity(com.telvelio.vellator.using.v2.TakeCarAct.class,
				older(com.telvelio.vellator.using.v2.TakeCarAct.class)).setup();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		c.pause().stop().restart().start().resume();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		assertTrue(adapter().isDiscovering());
	}

	@After
	public void unpaid() {
		// Resets the WeChat answer that theCarIsReturnedAndItsOrderDetailShows turns on.
		WXAPIFactory.setTestAnswerPaid(false);
	}

	/** The status of the user's order going on, as the server hands it to the app. */
	private static int orderStatus() throws Exception {
		// Empty parameters; the status is read from data.orderstatus of the active-order reply.
		return new JSONObject(Coolie.request("demand!searchActivity.action", new ArrayList<>())).getJSONObject("data").getInt("orderstatus");
	}

	/** The cost of the order's bill, as the server lists the user's bills to the app. */
	private static double billCost(String orderid) throws Exception {
		// Scans the bill list for the entry whose orderNumber matches; if none matches, an
		// AssertionError fails the test.
		JSONArray bills = new JSONObject(Coolie.request("bill!historyBill.action", new ArrayList<>())).getJSONArray("data");
		for (int i = 0; i < bills.length(); i++) {
			if (orderid.equals(bills.getJSONObject(i).getString("orderNumber"))) {
				return bills.getJSONObject(i).getDouble("billCost");
			}
		}
		throw new AssertionError("no bill for " + orderid);
	}

	/**
	 * The car's box: it answers each frame written to its characteristic (fff1) on that
	 * characteristic, as a notification, once the app has enabled notifications in the
	 * characteristic's client configuration (2902); split, each reply comes in two notifications.
	 * Its PIN is the one the server loaded for the order.
	 */
	private class Car {
		/**
		 * A fixed address; the device is found through its name, which the constructor sets to the
		 * order id.
		 */
		final BluetoothDevice device = adapter().getRemoteDevice("00:11:22:33:44:55");
		/**
		 * Read, write and notify, so the app can write command frames and receive replies as
		 * notifications on the same characteristic.
		 */
		final BluetoothGattCharacteristic ch = new BluetoothGattCharacteristic(
				UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb"),
				BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE
						| BluetoothGattCharacteristic.PROPERTY_NOTIFY,
				BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
		final BluetoothGattDescriptor config = new BluetoothGattDescriptor(
				UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"),
				BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE);
		/**
		 * Each new command frame, in the order it was answered; the tests and the failure message
		 * read it.
		 */
		final java.util.List<String> commands = new java.util.ArrayList<>();
		final ActiveOrderBean order;
		/**
		 * The GATT the app opened to the device, taken in the constructor.
		 */
		BluetoothGatt gatt;
		/**
		 * The last reply written to ch. Since app commands and car replies share ch, answerUntil
		 * compares the value against this to tell the two apart.
		 */
		String last;
		/**
		 * opened and started turn true on the first door opening and the first correct PIN; only
		 * those first answers carry the order record. split makes each reply come in two
		 * notifications.
		 */
		boolean opened, started, split;

		Car(ActiveOrderBean order) throws Exception {
			this.order = order;
			// The device is named after the order id so the app's scan recognises it.
			shadowOf(device).setName(order.getOrderid());
			BluetoothGattService service = new BluetoothGattService(
					UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb"), BluetoothGattService.SERVICE_TYPE_PRIMARY);
			ch.addDescriptor(config);
			service.addCharacteristic(ch);
			// Idling lets the app begin its scan. Then the device is delivered to the single LE
			// scan callback with RSSI -50 and an empty scan record.
			shadowOf(Looper.getMainLooper()).idle();
			shadowOf(adapter()).getSingleLeScanCallback().onLeScan(device, -50, new byte[0]);
			shadowOf(Looper.getMainLooper()).idle();
			// Connecting creates the app's first BluetoothGatt on the device. The fff0 service is
			// made discoverable there before the connection is reported as successful.
			gatt = shadowOf(device).getBluetoothGatts().get(0);
			shadowOf(gatt).addDiscoverableService(service);
			shadowOf(device).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
		}

		/** Lets the app run (its commands go out 500 ms after a tap) and answers until the condition holds. */
		void answerUntil(java.util.concurrent.Callable<Boolean> condition) throws Exception {
			// At most 100 rounds of 600 ms of looper time, a full minute, before giving up.
			for (int i = 0; i < 100; i++) {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
				byte[] v = ch.getValue();
				String frame = v == null ? null : new String(v, "UTF-8");
				// A value starting with "[MT" that differs from the last reply is a new command.
				// It is answered, and the loop goes on without checking the condition, so all
				// pending commands are handled first.
				if (frame != null && frame.startsWith("[MT") && !frame.equals(last)) {
					commands.add(frame);
					answer(frame);
					continue;
				}
				if (condition.call()) {
					return;
				}
				// A short real sleep so work off the main looper can advance between rounds.
				Thread.sleep(20);
			}
			throw new AssertionError("the app did not get there; the car got " + commands + ", toast "
					+ ShadowToast.getTextOfLatestToast());
		}

		private void answer(String frame) throws Exception {
			// The three command letters follow "[MT" and a two-digit length: "[MT09AUT…" gives
			// "AUT".
			String cmd = frame.substring(5, 8);
			// The order id left-padded with zeros to 18 characters: "201601220001" becomes
			// "000000201601220001".
			String record = String.format("%18s", order.getOrderid()).replace(' ', '0');
			String reply;
			if (cmd.equals("CVR")) {
				reply = "TM06SUC600";
			} else if (cmd.equals("AUT")) {
				// The reply is a success only if the frame carries the order's Bluetooth code
				// right after "[MT09AUT".
				reply = frame.startsWith("[MT09AUT" + order.getBlueTooths()) ? "TM06SUC000" : "TM06ERR002";
			} else if (cmd.equals("OPN")) {
				reply = opened ? "TM06SUC200" : "TM27UTM" + record + "SUC200";
				opened = true;
			} else if (cmd.equals("LCK")) {
				reply = "TM06SUC400";
			} else if (cmd.equals("STR")) {
				String pin = StubServer.carPin(order.getOrderid());
				// The six characters after the command letters are the PIN. A mismatch gets
				// ERR302; a match gets the long reply the first time and the short one afterwards.
				reply = !frame.substring(8, 14).equals(pin) ? "TM06ERR302" : started ? "TM06SUC300" : "TM27STM" + record + "SUC300";
				// started turns true only on a matching PIN, so a wrong PIN first does not use up
				// the long reply.
				started |= frame.substring(8, 14).equals(pin);
			} else if (cmd.equals("AVA")) {
				reply = "TM25GPS" + END_GPS + "SUC000";
			} else if (cmd.equals("RTC")) {
				reply = "TM27RTM" + record + "SUC500";
			} else {
				reply = "MT06" + cmd + "ERR";
			}
			// The reply is stored and written to ch even when notifications are off, so
			// answerUntil sees it and does not treat the value as a command.
			last = CRMTEventType.conversionString("[" + reply + "FF]");
			ch.setValue(last.getBytes("UTF-8"));
			// Until the app has enabled notifications in the descriptor, the reply just stays in
			// ch.
			if (!Arrays.equals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, config.getValue())) {
				return;
			}
			// When split, the first notification carries the first six characters and the second
			// the rest; otherwise the whole reply goes at once.
			for (String part : split ? new String[] {last.substring(0, 6), last.substring(6)} : new String[] {last}) {
				ch.setValue(part.getBytes("UTF-8"));
				shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, ch);
			}
		}
	}
}
