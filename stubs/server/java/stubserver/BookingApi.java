package stubserver;

import static stubserver.StubServer.fail;
import static stubserver.StubServer.integer;
import static stubserver.StubServer.number;
import static stubserver.StubServer.ok;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Booking endpoints: the ruler's free slots, time estimate, default and free cars of a station,
 * default and usable packages (signings), placing and cancelling an order. Read from
 * car_rule/v3 (RuleCarPlaceConfirmTimeFrag, AutoSelectedCar, AutoSelectedTravel),
 * deposit/api/CreditResourcerImpl, car_reserve and abe/http/Coolie.
 *
 * An order placed is kept in State.orders with the fields of abe.imodel.ActiveOrderBean
 * (carBo, blueTooths, startStation ...) and orderstatus 100 (booked, see OrderBean); while a
 * user has an order that is not cancelled (300, 301), failed (101) or over (400), a new one is
 * refused. An order needs State.orderCredit of available credit (CreditApi.available: the credit
 * line less the user's unpaid bills); short of it, saveOrder answers 400 with a CreditAmount.
 */
class BookingApi {
	private static final String TIME = "yyyy-MM-dd HH:mm";
	private static final long MINUTE = 60 * 1000L;

	static void register(Map<String, StubServer.Endpoint> routes) {
		routes.put("demand!searchAvailableResource.action", BookingApi::searchAvailableResource);
		routes.put("demand!calculateTime.action", BookingApi::calculateTime);
		routes.put("demand!getDefaultCar.action", BookingApi::getDefaultCar);
		routes.put("demand!getFreeCar.action", BookingApi::getFreeCar);
		routes.put("demand!searchDefaultContract.action", BookingApi::searchDefaultContract);
		routes.put("SigningUrl!getCanUseSigning.action", BookingApi::getCanUseSigning);
		routes.put("demand!chooseSigning.action", BookingApi::chooseSigning);
		routes.put("demand!searchIsPlaceOrder.action", BookingApi::searchIsPlaceOrder);
		routes.put("demand!saveOrder.action", BookingApi::saveOrder);
		routes.put("demand!cancelOrder.action", BookingApi::cancelOrder);
	}

	/** One 15-minute slot per entry from startTimes to endTimes: a free car at the start, room at the end. */
	static Map<String, Object> searchAvailableResource(Request r) {
		Map<String, Object> start = station(r, r.param("resInput.startSite"));
		Map<String, Object> end = station(r, r.param("resInput.endSite"));
		long from = time(r.param("resInput.startTimes"));
		long to = time(r.param("resInput.endTimes"));
		boolean car = !freeCars(r.state, start, 0).isEmpty();
		List<Map<String, Object>> slots = new ArrayList<>();
		for (long t = from; t <= to; t += 15 * MINUTE) {
			Map<String, Object> slot = new LinkedHashMap<>();
			slot.put("car", car);
			slot.put("locus", end != null);
			slot.put("times", format(t));
			slots.add(slot);
		}
		return ok(slots);
	}

	/** The pickup window is the chosen time and 15 minutes after; the return is useTime later. */
	static Map<String, Object> calculateTime(Request r) {
		Map<String, Object> begin = station(r, r.param("advanceOrder.beginStationId"));
		Map<String, Object> end = station(r, r.param("advanceOrder.endStationId"));
		return ok(estimate(begin, end, r.param("advanceOrder.userGetCarTimes"), number(r.param("advanceOrder.useTime"))));
	}

	/** The free car at the station with the longest range that covers the distance. */
	static Map<String, Object> getDefaultCar(Request r) {
		List<Map<String, Object>> cars = freeCars(r.state, station(r, r.param("startStationId")), number(r.param("distance")));
		if (cars.isEmpty()) {
			return fail("该站点暂无可用车辆", null);
		}
		Map<String, Object> best = cars.get(0);
		for (Map<String, Object> c : cars) {
			if (number(c.get("mile")) > number(best.get("mile"))) {
				best = c;
			}
		}
		return ok(carData(best));
	}

	/** The free cars that cover the distance, grouped by model: [{imgUrl, carList}]. */
	static Map<String, Object> getFreeCar(Request r) {
		Map<String, List<Map<String, Object>>> byModel = new LinkedHashMap<>();
		for (Map<String, Object> c : freeCars(r.state, station(r, r.param("startStationId")), number(r.param("distance")))) {
			byModel.computeIfAbsent(String.valueOf(c.get("vehicleModel")), k -> new ArrayList<>()).add(carData(c));
		}
		List<Map<String, Object>> groups = new ArrayList<>();
		for (List<Map<String, Object>> list : byModel.values()) {
			Map<String, Object> g = new LinkedHashMap<>();
			g.put("imgUrl", "");
			g.put("carList", list);
			groups.add(g);
		}
		return ok(groups);
	}

	/** The user's default signing in the start station's area, priced for useTime. */
	static Map<String, Object> searchDefaultContract(Request r) {
		User u = r.user();
		Map<String, Object> start = station(r, r.param("startStationId"));
		station(r, r.param("endStationId"));
		Map<String, Object> chosen = null;
		for (Map<String, Object> s : usableSignings(r.state, u.id, String.valueOf(start.get("groupId")))) {
			if (chosen == null || number(s.get("signingdefault")) == 1) {
				chosen = s;
			}
		}
		if (chosen == null) {
			return fail("您在该运营区没有可用的合约", null);
		}
		return ok(priced(r.state, chosen, number(r.param("useTime"))));
	}

	static Map<String, Object> getCanUseSigning(Request r) {
		User u = r.user();
		List<Map<String, Object>> list = new ArrayList<>();
		for (Map<String, Object> s : usableSignings(r.state, u.id, r.param("groupId"))) {
			Map<String, Object> product = product(r.state, s.get("productId"));
			Map<String, Object> row = new LinkedHashMap<>();
			row.put("id", integer(s.get("id")));
			row.put("productid", integer(product.get("id")));
			row.put("producttype", integer(product.get("productType")));
			row.put("time1", integer(s.get("time1")));
			row.put("time2", integer(s.get("time2")));
			row.put("enddate", s.get("enddate"));
			row.put("signingname", s.get("signingname"));
			row.put("totalTime", String.valueOf(s.get("totalTime")));
			row.put("rate", String.valueOf(product.get("rate")));
			row.put("signingdefault", integer(s.get("signingdefault")));
			list.add(row);
		}
		if (list.isEmpty()) {
			return fail("您在该运营区没有可用的合约", null);
		}
		return ok(list);
	}

	/** A time package (type 0) must have useTime minutes left. */
	static Map<String, Object> chooseSigning(Request r) {
		User u = r.user();
		Map<String, Object> s = signing(r.state, r.param("signingId"));
		if (s == null || number(s.get("userId")) != u.id || number(s.get("productId")) != number(r.param("productId"))) {
			return fail("合约不存在", null);
		}
		int useTime = (int) number(r.param("useTime"));
		if (number(product(r.state, s.get("productId")).get("productType")) == 0 && number(s.get("time1")) < useTime) {
			return fail("该合约剩余时长不足", null);
		}
		return ok(priced(r.state, s, useTime));
	}

	/** Whether the user may book: the order's stations and times, or a refusal. */
	static Map<String, Object> searchIsPlaceOrder(Request r) {
		User u = r.user();
		if (activeOrder(r.state, u.id) != null) {
			return fail("您有未完成的订单，不能重复下单", null);
		}
		Map<String, Object> begin = station(r, r.param("advanceOrder.beginStationId"));
		Map<String, Object> end = station(r, r.param("advanceOrder.endStationId"));
		Map<String, Object> s = signing(r.state, r.param("advanceOrder.serviceId"));
		Map<String, Object> est = estimate(begin, end, r.param("advanceOrder.userGetCarTimes"), 0);
		Map<String, Object> data = new LinkedHashMap<>();
		data.put("beginStationId", begin.get("id"));
		data.put("beginStationName", begin.get("name"));
		data.put("endStationId", end.get("id"));
		data.put("endStationName", end.get("name"));
		for (String k : new String[] { "expEarGetCarTimes", "expEarOffCarTimes", "expLastGetCarTimes", "expLastOffCarTimes" }) {
			data.put(k, est.get(k));
		}
		data.put("userGetCarTimes", est.get("userInputGetCarTimes"));
		data.put("serviceId", s == null ? 0 : integer(s.get("id")));
		data.put("serviceName", s == null ? "" : s.get("signingname"));
		return ok(data);
	}

	static Map<String, Object> saveOrder(Request r) {
		User u = r.user();
		if (activeOrder(r.state, u.id) != null) {
			return fail("您有未完成的订单，不能重复下单", null);
		}
		double available = CreditApi.available(r.state, u.id);
		if (available < r.state.orderCredit) {
			Map<String, Object> credit = new LinkedHashMap<>();
			credit.put("creditLine", available);
			credit.put("isNeedRecharge", true);
			credit.put("rechargeAmount", r.state.orderCredit - available);
			credit.put("userId", u.id);
			return fail("信用保证金不足", credit);
		}
		Map<String, Object> begin = station(r, r.param("advanceOrder.beginStationId"));
		Map<String, Object> end = station(r, r.param("advanceOrder.endStationId"));
		Map<String, Object> s = signing(r.state, r.param("advanceOrder.serviceId"));
		if (s == null || number(s.get("userId")) != u.id) {
			return fail("请选择合约", null);
		}
		Map<String, Object> car = null;
		String carId = r.param("advanceOrder.carId");
		if (carId != null && !carId.isEmpty()) {
			for (Map<String, Object> c : freeCars(r.state, begin, 0)) {
				if (String.valueOf(c.get("id")).equals(carId)) {
					car = c;
				}
			}
			if (car == null) {
				return fail("该车辆已被预订，请重新选车", null);
			}
		}
		int useTime = (int) number(r.param("advanceOrder.useTime"));
		String getTime = r.param("advanceOrder.userGetCarTimes");
		long now = System.currentTimeMillis();
		Map<String, Object> est = estimate(begin, end, "null".equals(getTime) || getTime == null ? format(now) : getTime, useTime);
		Map<String, Object> order = new LinkedHashMap<>();
		order.put("id", r.state.orders.size() + 1);
		order.put("orderid", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(now)) + (r.state.orders.size() + 1));
		order.put("userId", u.id);
		order.put("orderstatus", 100);
		order.put("createdateBo", format(now));
		order.put("startsite", begin.get("id"));
		order.put("endsite", end.get("id"));
		order.put("serviceid", integer(s.get("id")));
		order.put("productId", integer(s.get("productId")));
		order.put("useTime", useTime);
		order.put("distance", r.param("advanceOrder.distance"));
		order.put("userGetcarTimesBo", est.get("userInputGetCarTimes"));
		order.put("expectedEarliestGetcarTimesBo", est.get("expEarGetCarTimes"));
		order.put("expectedLatestGetcarTimesBo", est.get("expLastGetCarTimes"));
		order.put("expectedEarliestOffcarTimesBo", est.get("expEarOffCarTimes"));
		order.put("expectedLatestOffcarTimesBo", est.get("expLastOffCarTimes"));
		order.put("startStation", stationBo(begin));
		order.put("endStation", stationBo(end));
		order.put("carBo", car);
		order.put("blueTooths", car == null ? null : car.get("blueTooth"));
		order.put("signingBo", s);
		r.state.orders.add(order);
		// The order itself, with its user, as the old booking screen (Coolie.submitOrder) reads it.
		Map<String, Object> data = new LinkedHashMap<>(order);
		Map<String, Object> userBo = new LinkedHashMap<>();
		userBo.put("nikename", u.nikename);
		data.put("userBo", userBo);
		return ok(data);
	}

	/** Only a booked order (100) of the user can be cancelled; it becomes 300. */
	static Map<String, Object> cancelOrder(Request r) {
		User u = r.user();
		for (Map<String, Object> o : r.state.orders) {
			if (String.valueOf(o.get("orderid")).equals(r.param("advanceOrder.orderId")) && number(o.get("userId")) == u.id) {
				if (number(o.get("orderstatus")) != 100) {
					return fail("该订单不能取消", null);
				}
				o.put("orderstatus", 300);
				return ok("取消成功");
			}
		}
		return fail("订单不存在", null);
	}

	/** The user's order that is neither failed, cancelled nor over, or null. */
	static Map<String, Object> activeOrder(State state, int userId) {
		for (Map<String, Object> o : state.orders) {
			int status = (int) number(o.get("orderstatus"));
			if (number(o.get("userId")) == userId && status != 101 && status != 300 && status != 301 && status != 400) {
				return o;
			}
		}
		return null;
	}

	private static Map<String, Object> estimate(Map<String, Object> begin, Map<String, Object> end, String getTime, double useTime) {
		long t = time(getTime);
		Map<String, Object> data = new LinkedHashMap<>();
		data.put("beginStation", begin.get("id"));
		data.put("endStation", end.get("id"));
		data.put("expEarGetCarTimes", format(t));
		data.put("expLastGetCarTimes", format(t + 15 * MINUTE));
		data.put("expEarOffCarTimes", format(t + (long) useTime * MINUTE));
		data.put("expLastOffCarTimes", format(t + (15 + (long) useTime) * MINUTE));
		data.put("userInputGetCarTimes", format(t));
		data.put("useTime", String.valueOf((int) useTime));
		return data;
	}

	/** A signing priced for useTime: type 0 counts minutes, the others rate times minutes in yuan. */
	private static Map<String, Object> priced(State state, Map<String, Object> s, double useTime) {
		Map<String, Object> p = product(state, s.get("productId"));
		double rate = number(p.get("rate"));
		Map<String, Object> data = new LinkedHashMap<>();
		data.put("signingId", integer(s.get("id")));
		data.put("productId", integer(p.get("id")));
		data.put("productName", p.get("productName"));
		data.put("productType", integer(p.get("productType")));
		data.put("productprice", String.valueOf(p.get("productprice")));
		data.put("rate", String.valueOf(p.get("rate")));
		data.put("averagerental", String.valueOf(p.get("rate")));
		data.put("money", number(p.get("productType")) == 0 ? (double) (int) useTime : Math.round(rate * useTime * 100) / 100.0);
		return data;
	}

	/** Signings of the user in the area whose end date has not passed; a time package needs minutes left. */
	private static List<Map<String, Object>> usableSignings(State state, int userId, String groupId) {
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		List<Map<String, Object>> list = new ArrayList<>();
		for (Map<String, Object> s : state.signings) {
			boolean timeLeft = number(product(state, s.get("productId")).get("productType")) != 0 || number(s.get("time1")) > 0;
			if (number(s.get("userId")) == userId && String.valueOf(s.get("groupId")).equals(groupId)
					&& String.valueOf(s.get("enddate")).compareTo(today) >= 0 && timeLeft) {
				list.add(s);
			}
		}
		return list;
	}

	/** Cars at the station, not in an order that is still going on, whose range covers distance km. */
	private static List<Map<String, Object>> freeCars(State state, Map<String, Object> station, double distance) {
		List<Map<String, Object>> list = new ArrayList<>();
		for (Map<String, Object> c : state.cars) {
			boolean taken = false;
			for (Map<String, Object> o : state.orders) {
				Object car = o.get("carBo");
				taken |= car != null && activeOrder(state, (int) number(o.get("userId"))) == o
						&& String.valueOf(((Map<?, ?>) car).get("id")).equals(String.valueOf(c.get("id")));
			}
			if (!taken && number(c.get("stationId")) == number(station.get("id")) && number(c.get("mile")) >= distance) {
				list.add(c);
			}
		}
		return list;
	}

	private static Map<String, Object> carData(Map<String, Object> c) {
		Map<String, Object> car = new LinkedHashMap<>();
		car.put("id", c.get("id"));
		car.put("plateNumber", c.get("plate_number"));
		car.put("vehicleModel", c.get("vehicleModel"));
		car.put("mile", (int) number(c.get("mile")));
		car.put("power", (int) number(c.get("current_power")));
		return car;
	}

	/** The station with that id and its area's groupId, or a refusal. */
	@SuppressWarnings("unchecked")
	private static Map<String, Object> station(Request r, String id) {
		for (Map<String, Object> g : r.state.areaGroups) {
			for (Map<String, Object> s : (List<Map<String, Object>>) g.get("stationList")) {
				if (String.valueOf((int) number(s.get("id"))).equals(id)) {
					Map<String, Object> station = new LinkedHashMap<>(s);
					station.put("id", (int) number(s.get("id")));
					station.put("groupId", g.get("operationAreaGroupID"));
					return station;
				}
			}
		}
		throw new StubServer.Fail(fail("站点不存在", null));
	}

	private static Map<String, Object> stationBo(Map<String, Object> s) {
		Map<String, Object> bo = new LinkedHashMap<>();
		bo.put("id", s.get("id"));
		bo.put("name", s.get("name"));
		bo.put("detailedAddre", s.get("detailedAddre"));
		return bo;
	}

	static Map<String, Object> product(State state, Object id) {
		for (Map<String, Object> p : state.products) {
			if (number(p.get("id")) == number(id)) {
				return p;
			}
		}
		throw new StubServer.Fail(fail("产品不存在", null));
	}

	static Map<String, Object> signing(State state, String id) {
		for (Map<String, Object> s : state.signings) {
			if (String.valueOf((int) number(s.get("id"))).equals(id)) {
				return s;
			}
		}
		return null;
	}

	private static long time(String text) {
		try {
			return new SimpleDateFormat(TIME).parse(text).getTime();
		} catch (ParseException | NullPointerException e) {
			throw new StubServer.Fail(fail("时间格式不正确", null));
		}
	}

	private static String format(long t) {
		return new SimpleDateFormat(TIME).format(new Date(t));
	}
}
