package stubserver;

import static stubserver.StubServer.fail;
import static stubserver.StubServer.integer;
import static stubserver.StubServer.ok;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Bills, WeChat payment of a bill and the order lists. Read from home_bill (Bill_ListFragment,
 * BillsListAdapter), home_order (OrderListFragment, OrdersAdapter), OrderDetailsAct, pay/WxPayImpl,
 * com.talvedex.paydemo.wxapi.WXPayEntryActivity and abe/http/Coolie (cancelWeiXinPay).
 *
 * A bill is kept in State.bills with the fields of abe.imodel.BillBean (id, billNumber,
 * orderNumber, billType 0 用车 / 4 时长卡 ..., billCost, billtimes, sbillStartTimes,
 * sbillEndTimes, screatedate, isClosingAccount 1 unpaid / 0 paid, billStatus 0 unpaid / 1 paid)
 * plus userId, productId, signingId and, once a prepay was asked for, its prepayid. The bill of
 * an order is made by {@link #billFor}. Paying: getBilling hands out a WeChat prepay for the
 * bill; once WeChat answers paid, the app reports the prepay id to phonePay, which settles the
 * bill; closeOrder drops a prepay that was not paid.
 *
 * Orders are BookingApi's (State.orders; its cancelOrder cancels): getOrderList lists a user's
 * current (ishistory false) or past (true: failed 101, cancelled 300/301, over 400) orders,
 * getTravel gives one order as abe.imodel.OrderBean.
 */
class BillApi {
	private static final String TIME = "yyyy-MM-dd HH:mm";
	/** The WeChat app id the app registers, the stand-in merchant and its signing key. */
	private static final String APP_ID = "YOUR_WECHAT_APP_ID";
	private static final String PARTNER_ID = "1900000109";
	private static final String PARTNER_KEY = "stubserver-wechat-partner-key-00";
	private static final SecureRandom RANDOM = new SecureRandom();

	static void register(Map<String, StubServer.Endpoint> routes) {
		routes.put("bill!historyBill.action", BillApi::historyBill);
		routes.put("bill!billDeDetails.action", BillApi::billDeDetails);
		routes.put("bill!getBilling.action", BillApi::getBilling);
		routes.put("bill!phonePay.action", BillApi::phonePay);
		routes.put("bill!closeOrder.action", BillApi::closeOrder);
		routes.put("demand!getOrderList.action", BillApi::getOrderList);
		routes.put("demand!getTravel.action", BillApi::getTravel);
	}

	/**
	 * Makes the unpaid bill of a finished order (its car use, billType 0) for amount yuan, from
	 * the order's actual get and off times (or now), and keeps it in state.bills. For the return
	 * of a car: call it once the order is over (orderstatus 400, actualOffcarTimesBo set).
	 */
	static Map<String, Object> billFor(State state, Map<String, Object> order, double amount) {
		String now = new SimpleDateFormat(TIME).format(new Date());
		String start = order.get("actualGetcarTimesBo") == null ? now : String.valueOf(order.get("actualGetcarTimesBo"));
		String end = order.get("actualOffcarTimesBo") == null ? now : String.valueOf(order.get("actualOffcarTimesBo"));
		int id = 0;
		for (Map<String, Object> b : state.bills) {
			id = Math.max(id, integer(b.get("id")));
		}
		Map<String, Object> bill = new LinkedHashMap<>();
		bill.put("id", id + 1);
		bill.put("billNumber", "B" + order.get("orderid"));
		bill.put("orderNumber", order.get("orderid"));
		bill.put("userId", integer(order.get("userId")));
		bill.put("billType", 0);
		bill.put("billCost", amount);
		bill.put("billtimes", (int) ((time(end) - time(start)) / 60000));
		bill.put("sbillStartTimes", start);
		bill.put("sbillEndTimes", end);
		bill.put("screatedate", end);
		bill.put("isClosingAccount", 1);
		bill.put("billStatus", 0);
		bill.put("productId", integer(order.get("productId")));
		bill.put("signingId", integer(order.get("serviceid")));
		state.bills.add(bill);
		return bill;
	}

	/** What the user owes: the sum of the user's unpaid bills (isClosingAccount 1). */
	static double unpaid(State state, int userId) {
		double sum = 0;
		for (Map<String, Object> b : state.bills) {
			if (integer(b.get("userId")) == userId && integer(b.get("isClosingAccount")) == 1) {
				sum += StubServer.number(b.get("billCost"));
			}
		}
		return sum;
	}

	/** The user's bills, newest first; searchBill.ispay 1 keeps the unpaid ones only. */
	static Map<String, Object> historyBill(Request r) {
		User u = r.user();
		boolean unpaid = "1".equals(r.param("searchBill.ispay"));
		List<Map<String, Object>> list = new ArrayList<>();
		for (Map<String, Object> b : r.state.bills) {
			if (integer(b.get("userId")) == u.id && (!unpaid || integer(b.get("isClosingAccount")) == 1)) {
				list.add(billData(r.state, b, false));
			}
		}
		list.sort((a, b) -> String.valueOf(b.get("screatedate")).compareTo(String.valueOf(a.get("screatedate"))));
		return ok(list);
	}

	static Map<String, Object> billDeDetails(Request r) {
		User u = r.user();
		for (Map<String, Object> b : r.state.bills) {
			if (String.valueOf(integer(b.get("id"))).equals(r.param("searchBill.billId")) && integer(b.get("userId")) == u.id) {
				return ok(billData(r.state, b, true));
			}
		}
		return fail("账单不存在", null);
	}

	/** A new WeChat prepay for the user's unpaid bill, named by its billNumber or its order's orderid. */
	static Map<String, Object> getBilling(Request r) {
		Map<String, Object> bill = bill(r, r.param("billNumber"));
		Map<String, Object> pay = prepay("wx" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + hex(8));
		bill.put("prepayid", pay.get("prepayid"));
		return ok(pay);
	}

	/** The WeChat pay parameters for a prepay id, signed as WeChat signs them. */
	static Map<String, Object> prepay(String prepayId) {
		Map<String, Object> pay = new TreeMap<>();
		pay.put("appid", APP_ID);
		pay.put("partnerid", PARTNER_ID);
		pay.put("prepayid", prepayId);
		pay.put("package", "Sign=WXPay");
		pay.put("noncestr", hex(16));
		pay.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
		pay.put("sign", sign(pay));
		return pay;
	}

	/** WeChat answered paid: the bill whose prepay it was is settled. */
	static Map<String, Object> phonePay(Request r) {
		User u = r.user();
		for (Map<String, Object> b : r.state.bills) {
			if (integer(b.get("userId")) == u.id && b.get("prepayid") != null && b.get("prepayid").equals(r.param("prepayId"))) {
				b.remove("prepayid");
				b.put("isClosingAccount", 0);
				b.put("billStatus", 1);
				return ok("支付成功");
			}
		}
		return fail("支付订单不存在", null);
	}

	/** Drops the bill's prepay, so that it can no longer be paid. */
	static Map<String, Object> closeOrder(Request r) {
		bill(r, r.param("billNumber")).remove("prepayid");
		return ok("订单已关闭");
	}

	static Map<String, Object> getOrderList(Request r) {
		User u = r.user();
		boolean history = "true".equals(r.param("ishistory"));
		List<Map<String, Object>> list = new ArrayList<>();
		for (Map<String, Object> o : r.state.orders) {
			int status = integer(o.get("orderstatus"));
			boolean over = status == 101 || status == 300 || status == 301 || status == 400;
			if (integer(o.get("userId")) == u.id && over == history) {
				list.add(orderData(r.state, o));
			}
		}
		list.sort((a, b) -> String.valueOf(b.get("createdateBo")).compareTo(String.valueOf(a.get("createdateBo"))));
		return ok(list);
	}

	/**
	 * The order as an OrderBean; the travel record's fields (TravelItemsDataSource) come along:
	 * the car, and the paid and unpaid amounts of its bill.
	 */
	@SuppressWarnings("unchecked")
	static Map<String, Object> getTravel(Request r) {
		User u = r.user();
		for (Map<String, Object> o : r.state.orders) {
			if (String.valueOf(o.get("orderid")).equals(r.param("orderId")) && integer(o.get("userId")) == u.id) {
				Map<String, Object> data = orderData(r.state, o);
				Map<String, Object> car = (Map<String, Object>) o.get("carBo");
				data.put("orderId", o.get("orderid"));
				data.put("plateNumber", car == null ? "" : car.get("plate_number"));
				data.put("vehicleModel", car == null ? "" : car.get("vehicleModel"));
				data.put("actualGetcarTime", o.get("actualGetcarTimesBo"));
				for (Map<String, Object> b : r.state.bills) {
					if (String.valueOf(b.get("orderNumber")).equals(o.get("orderid"))) {
						boolean paid = integer(b.get("isClosingAccount")) == 0;
						data.put("billId", integer(b.get("id")));
						data.put("paidMoney", paid ? b.get("billCost") : 0);
						data.put("notPayMoney", paid ? 0 : b.get("billCost"));
						data.put("dealStatus", paid ? 0 : 1);
					}
				}
				return ok(data);
			}
		}
		return fail("订单不存在", null);
	}

	/** The user's unpaid bill with that billNumber, or that of the order with that orderid; else a refusal. */
	private static Map<String, Object> bill(Request r, String number) {
		User u = r.user();
		for (Map<String, Object> b : r.state.bills) {
			if (integer(b.get("userId")) == u.id && (String.valueOf(b.get("billNumber")).equals(number)
					|| String.valueOf(b.get("orderNumber")).equals(number))) {
				if (integer(b.get("isClosingAccount")) == 0) {
					throw new StubServer.Fail(fail("该账单已支付", null));
				}
				return b;
			}
		}
		throw new StubServer.Fail(fail("账单不存在", null));
	}

	/**
	 * A bill as BillBean; its detail also carries its order (orderBo), product (productBo, rate1)
	 * and signing (signingBo), which the list leaves to the detail.
	 */
	private static Map<String, Object> billData(State state, Map<String, Object> b, boolean detail) {
		Map<String, Object> data = new LinkedHashMap<>(b);
		data.remove("prepayid");
		for (String k : new String[] { "id", "billType", "billtimes", "isClosingAccount", "billStatus" }) {
			data.put(k, integer(b.get(k)));
		}
		if (!detail) {
			return data;
		}
		for (Map<String, Object> o : state.orders) {
			if (String.valueOf(o.get("orderid")).equals(String.valueOf(b.get("orderNumber")))) {
				data.put("orderBo", orderData(state, o));
			}
		}
		for (Map<String, Object> p : state.products) {
			if (integer(p.get("id")) == integer(b.get("productId"))) {
				Map<String, Object> product = new LinkedHashMap<>();
				product.put("id", integer(p.get("id")));
				product.put("productname", p.get("productName"));
				product.put("producttype", integer(p.get("productType")));
				product.put("rate1", String.valueOf(p.get("rate")));
				data.put("productBo", product);
			}
		}
		for (Map<String, Object> s : state.signings) {
			if (integer(s.get("id")) == integer(b.get("signingId"))) {
				Map<String, Object> signing = new LinkedHashMap<>();
				signing.put("id", integer(s.get("id")));
				signing.put("signingname", s.get("signingname"));
				data.put("signingBo", signing);
				data.put("signingname", s.get("signingname"));
			}
		}
		return data;
	}

	/** An order as OrderBean, with its user (userBo). */
	private static Map<String, Object> orderData(State state, Map<String, Object> o) {
		Map<String, Object> data = new LinkedHashMap<>(o);
		data.put("id", integer(o.get("id")));
		data.put("orderstatus", integer(o.get("orderstatus")));
		User user = state.userById(integer(o.get("userId")));
		Map<String, Object> userBo = new LinkedHashMap<>();
		userBo.put("id", user.id);
		userBo.put("nikename", user.nikename);
		data.put("userBo", userBo);
		return data;
	}

	/** WeChat's sign: MD5 of the sorted key=value pairs and the partner key, upper case. */
	private static String sign(Map<String, Object> pay) {
		StringBuilder s = new StringBuilder();
		for (Map.Entry<String, Object> e : pay.entrySet()) {
			s.append(e.getKey()).append('=').append(e.getValue()).append('&');
		}
		s.append("key=").append(PARTNER_KEY);
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(s.toString().getBytes(StandardCharsets.UTF_8))) {
				hex.append(String.format("%02X", b));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String hex(int bytes) {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < bytes; i++) {
			s.append(String.format("%02x", RANDOM.nextInt(256)));
		}
		return s.toString();
	}

	private static long time(String text) {
		try {
			return new SimpleDateFormat(TIME).parse(text).getTime();
		} catch (java.text.ParseException e) {
			return 0;
		}
	}
}
