package stubserver;

import static stubserver.StubServer.fail;
import static stubserver.StubServer.ok;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Map screen endpoints: the user's operating spaces, the stations changed since the app's
 * station version, car and parking-space counts per station, and the stations nearest a point
 * (the status calls the map makes at start are AuthApi's). Read from index/reside/CarriUtils and
 * abe/http/Coolie (getSiteUpdates, getCarNumber, getOneCarNumber, search_recently_station).
 */
class MapApi {
	static void register(Map<String, StubServer.Endpoint> routes) {
		routes.put("rbacGroup!toObtainOperatingSpace.action", MapApi::operatingSpaces);
		routes.put("demand!searchNewestStationDate.action", MapApi::newestStations);
		routes.put("demand!queryAvailableCarAndLocusById.action", MapApi::carAndLocus);
		routes.put("demand!searchRecentlyStation.action", MapApi::recentlyStation);
	}

	/** [{id, name}] of the operating spaces; the app keeps the ids as its whitelist. */
	static Map<String, Object> operatingSpaces(Request r) {
		r.user();
		return ok(r.state.operatingSpaces);
	}

	/**
	 * The current stationVersion and, when the app's differs, the delta: every station newer
	 * than the app's version (a station's own "version", else 1) is added, grouped by area.
	 * Nothing is ever updated or deleted here, so those lists are empty.
	 */
	static Map<String, Object> newestStations(Request r) {
		int known = number(r.param("stationVersion"));
		Map<String, Object> data = new LinkedHashMap<>();
		data.put("stationVersion", r.state.stationVersion);
		if (String.valueOf(known).equals(r.state.stationVersion)) {
			return ok(data);
		}
		List<Map<String, Object>> added = new ArrayList<>();
		for (Map<String, Object> group : r.state.areaGroups) {
			List<Map<String, Object>> stations = new ArrayList<>();
			for (Map<String, Object> station : stations(group)) {
				Object version = station.get("version");
				if ((version == null ? 1 : number(String.valueOf(version))) > known) {
					stations.add(station);
				}
			}
			if (!stations.isEmpty()) {
				Map<String, Object> g = new LinkedHashMap<>(group);
				g.put("stationList", stations);
				added.add(g);
			}
		}
		data.put("stationOptTypeAdd", optList(added));
		data.put("stationOptTypeUpdate", optList(new ArrayList<Map<String, Object>>()));
		data.put("stationOptTypeDel", optList(new ArrayList<Map<String, Object>>()));
		return ok(data);
	}

	/** carNumb: the cars standing at the station; locusNumb: its free parking spaces. */
	static Map<String, Object> carAndLocus(Request r) {
		Map<String, Object> station = station(r.state, number(r.param("stationId")));
		if (station == null) {
			return fail("站点不存在", null);
		}
		int id = number(String.valueOf(station.get("id")));
		int cars = carsAt(r.state, id);
		Integer spaces = r.state.stationSpaces.get(String.valueOf(id));
		Map<String, Object> data = new LinkedHashMap<>();
		data.put("carNumb", String.valueOf(cars));
		data.put("locusNumb", String.valueOf(Math.max(0, (spaces == null ? cars : spaces) - cars)));
		return ok(data);
	}

	/** The station nearest the point GPS ("lng,lat") as start, the next nearest as end. */
	static Map<String, Object> recentlyStation(Request r) {
		final double[] at = gps(r.param("GPS"));
		if (at == null) {
			return fail("定位信息不正确", null);
		}
		List<Map<String, Object>> all = new ArrayList<>();
		for (Map<String, Object> group : r.state.areaGroups) {
			all.addAll(stations(group));
		}
		if (all.isEmpty()) {
			return fail("附近没有站点", null);
		}
		Collections.sort(all, Comparator.comparingDouble(s -> distance(at, gps(String.valueOf(s.get("gps"))))));
		Map<String, Object> data = new LinkedHashMap<>();
		data.put("startStation", brief(all.get(0)));
		data.put("endStation", brief(all.get(Math.min(1, all.size() - 1))));
		return ok(data);
	}

	private static int carsAt(State state, int stationId) {
		int n = 0;
		for (Map<String, Object> car : state.cars) {
			Object at = car.get("stationId");
			if (at != null && number(String.valueOf(at)) == stationId) {
				n++;
			}
		}
		return n;
	}

	private static Map<String, Object> station(State state, int id) {
		for (Map<String, Object> group : state.areaGroups) {
			for (Map<String, Object> station : stations(group)) {
				if (number(String.valueOf(station.get("id"))) == id) {
					return station;
				}
			}
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	private static List<Map<String, Object>> stations(Map<String, Object> group) {
		return (List<Map<String, Object>>) group.get("stationList");
	}

	private static Map<String, Object> optList(List<Map<String, Object>> groups) {
		Map<String, Object> opt = new LinkedHashMap<>();
		opt.put("stationOptList", groups);
		return opt;
	}

	private static Map<String, Object> brief(Map<String, Object> station) {
		Map<String, Object> s = new LinkedHashMap<>();
		s.put("id", number(String.valueOf(station.get("id"))));
		s.put("name", station.get("name"));
		return s;
	}

	/** {lng, lat} of "lng,lat", or null. */
	private static double[] gps(String text) {
		try {
			String[] parts = text.split(",");
			return new double[] { Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim()) };
		} catch (RuntimeException e) {
			return null;
		}
	}

	/** Great-circle distance in metres. */
	private static double distance(double[] a, double[] b) {
		double lat1 = Math.toRadians(a[1]), lat2 = Math.toRadians(b[1]);
		double dLat = lat2 - lat1, dLng = Math.toRadians(b[0] - a[0]);
		double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 2 * 6371000 * Math.asin(Math.sqrt(h));
	}

	/** The integer a parameter or seed value holds (Gson reads seed numbers as doubles), else 0. */
	private static int number(String s) {
		try {
			return (int) Double.parseDouble(s);
		} catch (RuntimeException e) {
			return 0;
		}
	}
}
