package stubserver;

import static stubserver.StubServer.fail;
import static stubserver.StubServer.integer;
import static stubserver.StubServer.ok;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * My trips: the trip list, a trip's detail, the bill lines of a trip and the service phone of an
 * operating group. Read from travel/TravelCompletedFragment, TravelListAdapter, TravelItemsDataDetailSource,
 * TravelRecordDetailActivity and TravelPayorNoPayActivity (the trip record is BillApi.getTravel,
 * cancelling BookingApi.cancelOrder).
 *
 * A trip is one of the user's orders (State.orders) with a trip status: an order that is over
 * (400) is 1 (未支付) while a bill of it is unpaid, else 0 (已支付); a booked order (100) is an
 * active trip, 200 (活动中); the others keep the order's status (201 开门, 202 点火, 300 取消,
 * 301 系统取消, 101 预定失败). Finished trips (ishistory true) are 0, 101, 300 and 301.
 */
class TravelApi {
	private static final String[] BILL_TYPES = { "用车", "事故", "月租", "套餐费", "时长卡" };

	static void register(Map<String, StubServer.Endpoint> routes) {
		routes.put("demand!getTravelList.action", TravelApi::getTravelList);
		routes.put("demand!getTravelDetail.action", TravelApi::getTravelDetail);
		routes.put("demand!getBillDetailList.action", TravelApi::getBillDetailList);
		routes.put("demand!getServicePhone.action", TravelApi::getServicePhone);
	}

	/** The user's finished or unfinished trips, newest first; billSn is the bill to pay (the unpaid one). */
	static Map<String, Object> getTravelList(Request r) {
		User u = r.user();
		boolean history = "true".equals(r.param("ishistory"));
		List<Map<String, Object>> list = new ArrayList<>();
		for (Map<String, Object> o : r.state.orders) {
			int status = status(r.state, o);
			boolean over = status == 0 || status == 101 || status == 300 || status == 301;
			if (integer(o.get("userId")) != u.id || over != history) {
				continue;
			}
			double money = 0;
			String billSn = "";
			for (Map<String, Object> b : bills(r.state, o)) {
				money += ((Number) b.get("billCost")).doubleValue();
				if (billSn.isEmpty() || integer(b.get("isClosingAccount")) == 1) {
					billSn = String.valueOf(b.get("billNumber"));
				}
			}
			Map<String, Object> trip = new LinkedHashMap<>();
			trip.put("id", integer(o.get("id")));
			trip.put("orderId", o.get("orderid"));
			trip.put("orderStatus", status);
			trip.put("createDate", o.get("createdateBo"));
			trip.put("startStation", name(o.get("startStation")));
			trip.put("endStation", name(o.get("endStation")));
			trip.put("money", money);
			trip.put("billSn", billSn);
			list.add(trip);
		}
		list.sort((a, b) -> String.valueOf(b.get("createDate")).compareTo(String.valueOf(a.get("createDate"))));
		return ok(list);
	}

	/** A trip of the user: its times, stations, car, how it is charged (the product) and its operating group. */
	@SuppressWarnings("unchecked")
	static Map<String, Object> getTravelDetail(Request r) {
		User u = r.user();
		for (Map<String, Object> o : r.state.orders) {
			if (String.valueOf(o.get("orderid")).equals(r.param("orderId")) && integer(o.get("userId")) == u.id) {
				Map<String, Object> car = (Map<String, Object>) o.get("carBo");
				Map<String, Object> data = new LinkedHashMap<>();
				data.put("orderId", o.get("orderid"));
				data.put("createDate", o.get("createdateBo"));
				data.put("actualGetcarTime", o.get("actualGetcarTimesBo") == null ? "" : o.get("actualGetcarTimesBo"));
				data.put("startStation", name(o.get("startStation")));
				data.put("endStation", name(o.get("endStation")));
				data.put("vehicleModel", car == null ? "" : car.get("vehicleModel"));
				data.put("plateNumber", car == null ? "" : car.get("plate_number"));
				for (Map<String, Object> p : r.state.products) {
					if (integer(p.get("id")) == integer(o.get("productId"))) {
						data.put("payment", p.get("productName"));
					}
				}
				for (Map<String, Object> g : r.state.areaGroups) {
					for (Map<String, Object> s : (List<Map<String, Object>>) g.get("stationList")) {
						if (integer(s.get("id")) == integer(o.get("startsite"))) {
							data.put("groupId", g.get("operationAreaGroupID"));
							data.put("groupName", g.get("operationAreaGroupName"));
						}
					}
				}
				return ok(data);
			}
		}
		return fail("订单不存在", null);
	}

	/**
	 * The lines of the trip whose bill is billId: the bills of its order that are paid (dealStatus
	 * 0) or unpaid (1), each {billType (its name), money}.
	 */
	static Map<String, Object> getBillDetailList(Request r) {
		User u = r.user();
		for (Map<String, Object> b : r.state.bills) {
			if (String.valueOf(integer(b.get("id"))).equals(r.param("billId")) && integer(b.get("userId")) == u.id) {
				List<Map<String, Object>> lines = new ArrayList<>();
				for (Map<String, Object> line : r.state.bills) {
					if (String.valueOf(line.get("orderNumber")).equals(String.valueOf(b.get("orderNumber")))
							&& integer(line.get("userId")) == u.id
							&& String.valueOf(integer(line.get("isClosingAccount"))).equals(r.param("dealStatus"))) {
						Map<String, Object> data = new LinkedHashMap<>();
						data.put("billType", BILL_TYPES[integer(line.get("billType"))]);
						data.put("money", line.get("billCost"));
						lines.add(data);
					}
				}
				return ok(lines);
			}
		}
		return fail("账单不存在", null);
	}

	/** The service phone of the operating group, or null when the group has none. */
	static Map<String, Object> getServicePhone(Request r) {
		for (Map<String, Object> p : r.state.servicePhones) {
			if (String.valueOf(p.get("groupId")).equals(r.param("groupId"))) {
				return ok(p.get("phone"));
			}
		}
		return ok(null);
	}

	private static int status(State state, Map<String, Object> o) {
		int status = integer(o.get("orderstatus"));
		if (status == 100) {
			return 200;
		}
		if (status != 400) {
			return status;
		}
		for (Map<String, Object> b : bills(state, o)) {
			if (integer(b.get("isClosingAccount")) == 1) {
				return 1;
			}
		}
		return 0;
	}

	private static List<Map<String, Object>> bills(State state, Map<String, Object> o) {
		List<Map<String, Object>> list = new ArrayList<>();
		for (Map<String, Object> b : state.bills) {
			if (String.valueOf(b.get("orderNumber")).equals(String.valueOf(o.get("orderid")))) {
				list.add(b);
			}
		}
		return list;
	}

	@SuppressWarnings("unchecked")
	private static Object name(Object station) {
		return station == null ? "" : ((Map<String, Object>) station).get("name");
	}
}
