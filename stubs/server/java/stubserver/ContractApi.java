package stubserver;

import static stubserver.StubServer.fail;
import static stubserver.StubServer.number;
import static stubserver.StubServer.ok;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Contract endpoints: the user's signings, the products on sale, a signing's detail, buying a
 * product through WeChat pay and choosing the default signing. Read from abe/http/Coolie
 * (getAlreadyBySigningProduct, getContractProducts, contractDetail, buy_signing),
 * paper_contract/ContractBuyProductAct, pay/WxPayContractImpl and the adapters
 * ContractProductInfoAdapter and ContractsAdapter.
 *
 * Products and signings are BookingApi's (State.products, State.signings). A product is on sale
 * while its validityperiodend has not passed. Buying answers WeChat prepay parameters and keeps a
 * purchase in State.purchases; only the app's report that it was paid (bill!phonePay.action) turns
 * it into a signing: time1 = sharingtime minutes for a time package, ending useperiod days later.
 */
class ContractApi {
	private static final String NOTIFY = "bill!phonePay.action";

	static void register(Map<String, StubServer.Endpoint> routes) {
		routes.put("SigningUrl!queryMySigningListToReturnJSON.action", ContractApi::mySignings);
		routes.put("SigningUrl!queryProductListByUsableToReturnJSON.action", ContractApi::productsOnSale);
		routes.put("productPhone!getCanBuyProduct.action", ContractApi::canBuyProducts);
		routes.put("SigningUrl!getSigningDetail.action", ContractApi::signingDetail);
		routes.put("SigningUrl!buySigningToReturnJSON.action", ContractApi::buySigning);
		routes.put("SigningUrl!setDefaultSigning.action", ContractApi::setDefaultSigning);
		// One pay report serves every WeChat payment: the ones that are not a contract's go on to
		// the areas registered before (the credit recharges, the bills).
		StubServer.Endpoint other = routes.get(NOTIFY);
		routes.put(NOTIFY, r -> paid(r, other));
	}

	/** The user's signings, in the rows of abe.imodel.SigningPo. */
	static Map<String, Object> mySignings(Request r) {
		User u = r.user();
		List<Map<String, Object>> list = new ArrayList<>();
		for (Map<String, Object> s : r.state.signings) {
			if (number(s.get("userId")) == u.id) {
				list.add(signingRow(r.state, s));
			}
		}
		return ok(list);
	}

	/** The products on sale, in the rows of abe.imodel.ProductInfo. */
	static Map<String, Object> productsOnSale(Request r) {
		List<Map<String, Object>> list = new ArrayList<>();
		for (Map<String, Object> p : onSale(r.state)) {
			list.add(productRow(p));
		}
		return ok(list);
	}

	/** The products on sale by operating area; isBuy 1 when the member already holds one. */
	@SuppressWarnings("unchecked")
	static Map<String, Object> canBuyProducts(Request r) {
		int member = (int) number(r.param("memberId"));
		List<Map<String, Object>> groups = new ArrayList<>();
		for (Map<String, Object> g : r.state.areaGroups) {
			List<Map<String, Object>> products = new ArrayList<>();
			for (Map<String, Object> p : onSale(r.state)) {
				if (String.valueOf(p.get("groupId")).equals(g.get("operationAreaGroupID"))) {
					Map<String, Object> row = productRow(p);
					row.put("operationAreaGroupID", p.get("groupId"));
					row.put("isBuy", holds(r.state, member, p) ? 1 : 0);
					products.add(row);
				}
			}
			if (!products.isEmpty()) {
				Map<String, Object> group = new LinkedHashMap<>();
				group.put("groupId", g.get("operationAreaGroupID"));
				group.put("groupName", g.get("operationAreaGroupName"));
				group.put("productOutputList", products);
				groups.add(group);
			}
		}
		return ok(groups);
	}

	/** One of the user's signings with its product's terms. */
	static Map<String, Object> signingDetail(Request r) {
		User u = r.user();
		Map<String, Object> s = BookingApi.signing(r.state, r.param("signingId"));
		if (s == null || number(s.get("userId")) != u.id) {
			return fail("合约不存在", null);
		}
		Map<String, Object> data = productRow(BookingApi.product(r.state, s.get("productId")));
		data.putAll(signingRow(r.state, s));
		return ok(data);
	}

	/** A purchase waiting for pay, answered with its WeChat prepay parameters. */
	static Map<String, Object> buySigning(Request r) {
		User u = r.user();
		Map<String, Object> p = null;
		for (Map<String, Object> q : onSale(r.state)) {
			if (String.valueOf((int) number(q.get("id"))).equals(r.param("productBo.id"))) {
				p = q;
			}
		}
		if (p == null) {
			return fail("该合约已停售", null);
		}
		Map<String, Object> purchase = new LinkedHashMap<>();
		purchase.put("prepayId", "wxht" + System.currentTimeMillis() + (r.state.purchases.size() + 1));
		purchase.put("userId", u.id);
		purchase.put("productId", p.get("id"));
		purchase.put("paid", false);
		r.state.purchases.add(purchase);
		return ok(BillApi.prepay(String.valueOf(purchase.get("prepayId"))));
	}

	/** The signing becomes the user's default in its area; the others of that area stop being it. */
	static Map<String, Object> setDefaultSigning(Request r) {
		User u = r.user();
		Map<String, Object> s = BookingApi.signing(r.state, r.param("signingBo.id"));
		if (s == null || number(s.get("userId")) != u.id) {
			return fail("合约不存在", null);
		}
		for (Map<String, Object> o : r.state.signings) {
			if (number(o.get("userId")) == u.id && String.valueOf(o.get("groupId")).equals(String.valueOf(s.get("groupId")))) {
				o.put("signingdefault", 0);
			}
		}
		s.put("signingdefault", 1);
		return ok("设置成功");
	}

	/** The app's report that a prepay was paid: the purchase becomes the user's signing. */
	private static Map<String, Object> paid(Request r, StubServer.Endpoint other) {
		for (Map<String, Object> purchase : r.state.purchases) {
			if (purchase.get("prepayId").equals(r.param("prepayId")) && !(Boolean) purchase.get("paid")) {
				purchase.put("paid", true);
				sign(r.state, (int) number(purchase.get("userId")), BookingApi.product(r.state, purchase.get("productId")));
				return ok("SUCCESS");
			}
		}
		return other != null ? other.handle(r) : fail("no such prepay", null);
	}

	private static void sign(State state, int userId, Map<String, Object> p) {
		Calendar end = Calendar.getInstance();
		end.add(Calendar.DAY_OF_MONTH, (int) number(p.get("useperiod")));
		boolean first = true;
		int id = 0;
		for (Map<String, Object> s : state.signings) {
			id = Math.max(id, (int) number(s.get("id")));
			first &= number(s.get("userId")) != userId || !String.valueOf(s.get("groupId")).equals(p.get("groupId"));
		}
		int minutes = number(p.get("productType")) == 0 ? (int) number(p.get("sharingtime")) : 0;
		Map<String, Object> s = new LinkedHashMap<>();
		s.put("id", id + 1);
		s.put("userId", userId);
		s.put("groupId", p.get("groupId"));
		s.put("productId", p.get("id"));
		s.put("signingname", p.get("productName"));
		s.put("signingdefault", first ? 1 : 0);
		s.put("time1", minutes);
		s.put("time2", 0);
		s.put("totalTime", String.valueOf(minutes));
		s.put("enddate", new SimpleDateFormat("yyyy-MM-dd").format(end.getTime()));
		state.signings.add(s);
	}

	private static Map<String, Object> signingRow(State state, Map<String, Object> s) {
		Map<String, Object> p = BookingApi.product(state, s.get("productId"));
		Map<String, Object> row = new LinkedHashMap<>();
		row.put("id", (int) number(s.get("id")));
		row.put("userid", (int) number(s.get("userId")));
		row.put("productid", (int) number(p.get("id")));
		row.put("producttype", (int) number(p.get("productType")));
		row.put("time1", (int) number(s.get("time1")));
		row.put("time2", (int) number(s.get("time2")));
		row.put("enddate", s.get("enddate"));
		row.put("rate", String.valueOf(p.get("rate")));
		row.put("signingname", s.get("signingname"));
		row.put("signingdefault", (int) number(s.get("signingdefault")));
		return row;
	}

	/** A product with the field names of ProductInfo and ContractDetailBean. */
	private static Map<String, Object> productRow(Map<String, Object> p) {
		Map<String, Object> row = new LinkedHashMap<>(p);
		row.remove("productName");
		row.remove("productType");
		row.remove("groupId");
		row.put("id", (int) number(p.get("id")));
		row.put("productname", p.get("productName"));
		row.put("producttype", (int) number(p.get("productType")));
		return row;
	}

	private static List<Map<String, Object>> onSale(State state) {
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
		List<Map<String, Object>> list = new ArrayList<>();
		for (Map<String, Object> p : state.products) {
			if (p.get("validityperiodend") != null && String.valueOf(p.get("validityperiodend")).compareTo(today) >= 0) {
				list.add(p);
			}
		}
		return list;
	}

	private static boolean holds(State state, int userId, Map<String, Object> p) {
		for (Map<String, Object> s : state.signings) {
			if (number(s.get("userId")) == userId && number(s.get("productId")) == number(p.get("id"))) {
				return true;
			}
		}
		return false;
	}
}
