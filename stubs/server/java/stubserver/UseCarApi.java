package stubserver;

import static stubserver.StubServer.fail;
import static stubserver.StubServer.number;
import static stubserver.StubServer.ok;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Using the car: the active order, the car's position, the frames the car hands over on the
 * way (first door open, first ignition, return), and the older screens' door, start and return
 * calls. Read from using/Comment/TakeCarAct2, pay/TaskOrderDetailsAct and abe/http/Coolie.
 *
 * The car checks the ignition PIN itself: the server loads the user's PIN into it (see admin
 * "carPin"). A first open makes the order 201 (OPENDOOR) with its pickup time, a first ignition
 * 202 (FIRE); a return authorised at the end station ends it: 400 (OVER) with its return time,
 * the car parked there, and the amount due (rate per started minute of use) in the order's
 * "amount", and its bill (BillApi.billFor). The order detail (getTravel) is BillApi's.
 */
class UseCarApi {
	private static final String TIME = "yyyy-MM-dd HH:mm";

	static void register(Map<String, StubServer.Endpoint> routes) {
		routes.put("demand!searchActivity.action", UseCarApi::searchActivity);
		routes.put("demand!getCarGps.action", UseCarApi::getCarGps);
		routes.put("useCar!operateCar.action", UseCarApi::operateCar);
		routes.put("useCar!accreditGPS.action", UseCarApi::accreditGPS);
		routes.put("demand!openCarDoor.action", UseCarApi::openCarDoor);
		routes.put("demand!startCar.action", UseCarApi::startCar);
		routes.put("demand!gobackCar.action", UseCarApi::gobackCar);
	}

	/**
	 * With clientType=0 (Coolie.getIndentByOrder, after a return): the id of the user's latest
	 * order that was not cancelled or failed. Without it: the order going on, as ActiveOrderBean.
	 */
	static Map<String, Object> searchActivity(Request r) {
		User u = r.user();
		if ("0".equals(r.param("clientType"))) {
			String id = null;
			for (Map<String, Object> o : r.state.orders) {
				int status = status(o);
				if (number(o.get("userId")) == u.id && status != 101 && status != 300 && status != 301) {
					id = String.valueOf(o.get("orderid"));
				}
			}
			return id == null ? fail("没有找到订单", null) : ok(id);
		}
		Map<String, Object> order = BookingApi.activeOrder(r.state, u.id);
		return order == null ? fail("您当前没有进行中的订单", null) : ok(order);
	}

	/** The car's position "lng,lat": that of the station it is parked at. */
	static Map<String, Object> getCarGps(Request r) {
		Map<String, Object> car = car(r.state, r.param("carId"));
		if (car == null) {
			return fail("车辆不存在", null);
		}
		return ok(String.valueOf(station(r.state, car.get("stationId")).get("gps")));
	}

	/**
	 * A frame body the car handed over (its record, then the start of its status: SUC2 first
	 * open, SUC3 first ignition): the user's order moves on.
	 */
	static Map<String, Object> operateCar(Request r) {
		Map<String, Object> o = going(r);
		String command = String.valueOf(r.param("command"));
		if (command.contains("SUC2")) {
			return opened(o);
		} else if (command.contains("SUC3")) {
			return started(o);
		}
		return fail("无效的车辆报文", null);
	}

	/**
	 * The car's position at the return check (body "lng,lat" then its status): at the order's
	 * end station the return is authorised with the command the car takes it with, and the order
	 * ends; elsewhere it is refused.
	 */
	static Map<String, Object> accreditGPS(Request r) {
		Map<String, Object> o = order(r.state, r.param("orderNumber"));
		if (o == null || number(o.get("userId")) != r.user().id || status(o) == 400) {
			return fail("订单不存在", null);
		}
		String gps = String.valueOf(r.param("command")).split("SUC")[0];
		Map<String, Object> end = station(r.state, o.get("endsite"));
		Map<String, Object> data = new LinkedHashMap<>();
		if (gps.equals(end.get("gps"))) {
			returned(r.state, o);
			data.put("accreditStatus", "true");
			data.put("command", returnCommand(o));
			data.put("mesg", "可以还车");
		} else {
			data.put("accreditStatus", "false");
			data.put("command", "");
			data.put("mesg", "车辆未在指定还车地点");
		}
		return ok(data);
	}

	/** The command that lets the car close the trip: the order id, as the car knows it. */
	static String returnCommand(Map<String, Object> o) {
		return String.valueOf(o.get("orderid"));
	}

	static Map<String, Object> openCarDoor(Request r) {
		return opened(oldOrder(r));
	}

	static Map<String, Object> startCar(Request r) {
		return started(oldOrder(r));
	}

	static Map<String, Object> gobackCar(Request r) {
		Map<String, Object> o = oldOrder(r);
		if (status(o) != 202) {
			return fail("车辆尚未点火，不能还车", null);
		}
		returned(r.state, o);
		return ok("还车成功");
	}

	private static Map<String, Object> opened(Map<String, Object> o) {
		if (status(o) == 100 || status(o) == 200) {
			o.put("orderstatus", 201);
			o.put("actualGetcarTimesBo", format(System.currentTimeMillis()));
		}
		return ok("开门成功");
	}

	private static Map<String, Object> started(Map<String, Object> o) {
		if (status(o) != 201 && status(o) != 202) {
			return fail("请先开门", null);
		}
		o.put("orderstatus", 202);
		return ok("点火成功");
	}

	/** Ends the order: return time, the car at the end station, the amount due and its bill. */
	@SuppressWarnings("unchecked")
	private static void returned(State state, Map<String, Object> o) {
		long now = System.currentTimeMillis();
		Object got = o.get("actualGetcarTimesBo");
		long from = got == null ? now : time(String.valueOf(got));
		long minutes = Math.max(1, (now - from + 59999) / 60000);
		double rate = 0;
		for (Map<String, Object> p : state.products) {
			if (number(p.get("id")) == number(o.get("productId"))) {
				rate = number(p.get("rate"));
			}
		}
		o.put("orderstatus", 400);
		o.put("actualOffcarTimesBo", format(now));
		o.put("useMinutes", minutes);
		o.put("amount", Math.round(rate * minutes * 100) / 100.0);
		BillApi.billFor(state, o, number(o.get("amount")));
		Object car = o.get("carBo");
		if (car != null) {
			((Map<String, Object>) car).put("stationId", o.get("endsite"));
			car(state, String.valueOf(((Map<String, Object>) car).get("id"))).put("stationId", o.get("endsite"));
		}
	}

	/** The user's order that is going on, or a refusal. */
	private static Map<String, Object> going(Request r) {
		Map<String, Object> o = BookingApi.activeOrder(r.state, r.user().id);
		if (o == null) {
			throw new StubServer.Fail(fail("您当前没有进行中的订单", null));
		}
		return o;
	}

	/** The order and car the older screens name (orderBo.orderid, orderBo.carId), or a refusal. */
	@SuppressWarnings("unchecked")
	private static Map<String, Object> oldOrder(Request r) {
		Map<String, Object> o = going(r);
		Object car = o.get("carBo");
		if (!String.valueOf(o.get("orderid")).equals(r.param("orderBo.orderid")) || car == null
				|| !String.valueOf(((Map<String, Object>) car).get("id")).equals(r.param("orderBo.carId"))) {
			throw new StubServer.Fail(fail("订单不存在", null));
		}
		return o;
	}

	/** The back office's side, for the car and its tester: the ignition PIN loaded into the car of an order (orderid). */
	static String admin(String name, Request r, State state) {
		Map<String, Object> o = order(state, r.param("orderid"));
		return o == null ? "" : state.userById((int) number(o.get("userId"))).pin;
	}

	private static Map<String, Object> order(State state, String orderid) {
		for (Map<String, Object> o : state.orders) {
			if (String.valueOf(o.get("orderid")).equals(orderid)) {
				return o;
			}
		}
		return null;
	}

	private static Map<String, Object> car(State state, String id) {
		for (Map<String, Object> c : state.cars) {
			if (String.valueOf(c.get("id")).equals(id)) {
				return c;
			}
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> station(State state, Object id) {
		for (Map<String, Object> g : state.areaGroups) {
			for (Map<String, Object> s : (List<Map<String, Object>>) g.get("stationList")) {
				if (number(s.get("id")) == number(id)) {
					return s;
				}
			}
		}
		throw new StubServer.Fail(fail("站点不存在", null));
	}

	private static int status(Map<String, Object> o) {
		return (int) number(o.get("orderstatus"));
	}

	private static String format(long t) {
		return new SimpleDateFormat(TIME).format(new Date(t));
	}

	private static long time(String s) {
		try {
			return new SimpleDateFormat(TIME).parse(s).getTime();
		} catch (ParseException e) {
			return System.currentTimeMillis();
		}
	}
}
