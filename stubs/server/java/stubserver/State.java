package stubserver;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.Gson;

/**
 * The server's data. The fields that are not transient are read from seed.json, one list per
 * key of that file.
 */
public class State {
	public List<User> users = new ArrayList<>();

	/** Operating spaces the user may book in: {id, name}. */
	public List<Map<String, Object>> operatingSpaces = new ArrayList<>();

	/** The station data's version, and the stations by operating area: see Coolie.getSiteUpdates. */
	public String stationVersion;
	public List<Map<String, Object>> areaGroups = new ArrayList<>();

	/** Cars, each at a station (stationId), with the fields of abe.imodel.CarInfoBean. */
	public List<Map<String, Object>> cars = new ArrayList<>();

	/* Map. */
	/** Parking spaces per station id; the spaces not taken by a car are its free "locus". */
	public Map<String, Integer> stationSpaces = new HashMap<>();

	/* Booking: products, signings, orders. */
	/** Products: {id, productName, productType (0 time package, 1 monthly, 5 basic), productprice, rate}. */
	public List<Map<String, Object>> products = new ArrayList<>();
	/** Users' contracts: {id, userId, groupId, productId, signingname, signingdefault, time1 (minutes left), time2 (used), totalTime, enddate}. */
	public List<Map<String, Object>> signings = new ArrayList<>();
	/** Credit per user: {userId, creditLine}; an order needs orderCredit of it available (CreditApi.available). */
	public List<Map<String, Object>> credits = new ArrayList<>();
	public double orderCredit;
	/** Orders placed (see BookingApi.saveOrder), in the shape of abe.imodel.ActiveOrderBean. */
	public List<Map<String, Object>> orders = new ArrayList<>();

	/* Contracts. */
	/** Contracts bought and waiting for WeChat's pay notice: {prepayId, userId, productId, paid}. */
	public List<Map<String, Object>> purchases = new ArrayList<>();

	/* Bills and payments. */
	/** Bills, in the shape of abe.imodel.BillBean plus userId, productId, signingId, prepayid: see BillApi. */
	public List<Map<String, Object>> bills = new ArrayList<>();

	/* Credit and deposit. */
	/** Credit records: {userId, orderId, amount, recordTime, recordStatus (see CreditApi), prepayId}. */
	public List<Map<String, Object>> creditRecords = new ArrayList<>();

	/* Trips. */
	/** The service phone of an operating group: {groupId, phone}; see TravelApi.getServicePhone. */
	public List<Map<String, Object>> servicePhones = new ArrayList<>();

	/* Messages, feedback, version. */
	/** Messages per user, feedback with its replies, and the app's published releases. */
	public List<MsgApi.Message> messages = new ArrayList<>();
	public List<MsgApi.Feedback> feedbacks = new ArrayList<>();
	public List<MsgApi.Release> versions = new ArrayList<>();

	/* ID verification: the uploaded documents and their review. */
	public List<AuthApi.Upload> uploads = new ArrayList<>();

	public transient Map<String, Session> sessions = new HashMap<>();
	/** The last code sent to each phone. */
	public transient Map<String, String> smsCodes = new HashMap<>();

	static State load(File seed) {
		try (Reader in = new InputStreamReader(Files.newInputStream(seed.toPath()), StandardCharsets.UTF_8)) {
			return new Gson().fromJson(in, State.class);
		} catch (IOException e) {
			throw new IllegalStateException("can't read " + seed, e);
		}
	}

	public User userById(int id) {
		for (User u : users) {
			if (u.id == id) {
				return u;
			}
		}
		return null;
	}

	public User userByLoginname(String loginname) {
		for (User u : users) {
			if (u.loginname.equals(loginname)) {
				return u;
			}
		}
		return null;
	}

	public int nextUserId() {
		int max = 0;
		for (User u : users) {
			max = Math.max(max, u.id);
		}
		return max + 1;
	}
}
