package stubserver;

import static stubserver.StubServer.fail;
import static stubserver.StubServer.number;
import static stubserver.StubServer.ok;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Credit and deposit endpoints: the credit detail with its records, withdrawing, and the WeChat
 * recharge orders (new, continued, cancelled, paid). Read from deposit/ui (HoldItemsDataSource,
 * HoldItem, OverEvent, WeiXinGivenImpl) and deposit/api/CreditResourcerImpl.
 *
 * A user's credit is the entry of State.credits ({userId, creditLine}); the unpaid bill is the sum
 * of the user's unpaid bills (BillApi.unpaid), and what is available is the credit line less it
 * ({@link #available}, which BookingApi reads too). Each change leaves a record in
 * State.creditRecords with the recordStatus codes of EnityOperationStatus: 1 recharge waiting for
 * pay, 0 recharge paid, 2 recharge cancelled, 4 withdrawal asked.
 */
class CreditApi {
	static final int WAITING_PAY = 1, PAYED = 0, CANCELED = 2, REQ_MONEY_BACK = 4;

	static void register(Map<String, StubServer.Endpoint> routes) {
		routes.put("userCredit!queryCreditLineDetail.action", CreditApi::queryCreditLineDetail);
		routes.put("userCredit!withdrawCredit.action", CreditApi::withdrawCredit);
		routes.put("recharge!payRechageOrder.action", CreditApi::payRechageOrder);
		routes.put("recharge!continueRecharge.action", CreditApi::continueRecharge);
		routes.put("recharge!cancelRechargeOrder.action", CreditApi::cancelRechargeOrder);
		StubServer.Endpoint other = routes.get("bill!phonePay.action");
		routes.put("bill!phonePay.action", r -> notifyPaid(r, other));
	}

	/** The credit line, the unpaid bill, what is left of it, and the user's records, newest first. */
	static Map<String, Object> queryCreditLineDetail(Request r) {
		User u = r.user();
		Map<String, Object> c = credit(r.state, u.id);
		List<Map<String, Object>> records = new ArrayList<>();
		String pending = "";
		for (Map<String, Object> rec : r.state.creditRecords) {
			if (number(rec.get("userId")) == u.id) {
				Map<String, Object> row = new LinkedHashMap<>();
				row.put("amount", number(rec.get("amount")));
				row.put("recordTime", rec.get("recordTime"));
				row.put("recordStatus", (int) number(rec.get("recordStatus")));
				row.put("orderId", rec.get("orderId"));
				records.add(0, row);
				if (number(rec.get("recordStatus")) == WAITING_PAY) {
					pending = String.valueOf(rec.get("orderId"));
				}
			}
		}
		Map<String, Object> data = new LinkedHashMap<>();
		data.put("availableCreditLine", available(r.state, u.id));
		data.put("creditLine", number(c.get("creditLine")));
		data.put("unpaidBill", BillApi.unpaid(r.state, u.id));
		data.put("orderId", pending);
		data.put("userCreditLineRecord", records);
		return ok(data);
	}

	/** Refused while a trip or a bill is open, with a wrong PIN, or beyond what is available. */
	static Map<String, Object> withdrawCredit(Request r) {
		User u = r.user();
		Map<String, Object> c = credit(r.state, u.id);
		double amount = number(r.param("withdrawAmount"));
		if (BookingApi.activeOrder(r.state, u.id) != null) {
			return fail("您有未完成的行程，暂不能提现", null);
		}
		if (BillApi.unpaid(r.state, u.id) > 0) {
			return fail("您有未支付的账单，暂不能提现", null);
		}
		if (u.pin == null || !u.pin.equals(r.param("pin"))) {
			return fail("安全码错误", null);
		}
		if (amount <= 0 || amount > available(r.state, u.id)) {
			return fail("提现金额超出可用额度", null);
		}
		c.put("creditLine", number(c.get("creditLine")) - amount);
		record(r.state, u.id, amount, REQ_MONEY_BACK);
		return ok("提现申请已提交，金额将退回您的微信账户");
	}

	/** A new recharge order waiting for pay, and its WeChat prepay parameters. */
	static Map<String, Object> payRechageOrder(Request r) {
		User u = r.user();
		double amount = number(r.param("rechargeAmount"));
		if (amount <= 0) {
			return fail("充值金额不正确", null);
		}
		return ok(prepay(record(r.state, u.id, amount, WAITING_PAY)));
	}

	/** The prepay parameters of the user's recharge order that still waits for pay. */
	static Map<String, Object> continueRecharge(Request r) {
		return ok(prepay(waiting(r)));
	}

	static Map<String, Object> cancelRechargeOrder(Request r) {
		waiting(r).put("recordStatus", CANCELED);
		return ok("撤单成功");
	}

	/**
	 * The app's report that a prepay was paid (WXPayEntryActivity): a recharge order is paid and
	 * its amount joins the credit line; another prepay goes on to the bills (BillApi).
	 */
	static Map<String, Object> notifyPaid(Request r, StubServer.Endpoint other) {
		for (Map<String, Object> rec : r.state.creditRecords) {
			if (String.valueOf(rec.get("prepayId")).equals(r.param("prepayId")) && number(rec.get("recordStatus")) == WAITING_PAY) {
				rec.put("recordStatus", PAYED);
				Map<String, Object> c = credit(r.state, (int) number(rec.get("userId")));
				c.put("creditLine", number(c.get("creditLine")) + number(rec.get("amount")));
				return ok("SUCCESS");
			}
		}
		return other.handle(r);
	}

	private static Map<String, Object> waiting(Request r) {
		User u = r.user();
		for (Map<String, Object> rec : r.state.creditRecords) {
			if (number(rec.get("userId")) == u.id && String.valueOf(rec.get("orderId")).equals(r.param("orderId"))) {
				if (number(rec.get("recordStatus")) != WAITING_PAY) {
					throw new StubServer.Fail(fail("该充值单已处理", null));
				}
				return rec;
			}
		}
		throw new StubServer.Fail(fail("充值单不存在", null));
	}

	private static Map<String, Object> prepay(Map<String, Object> rec) {
		return BillApi.prepay(String.valueOf(rec.get("prepayId")));
	}

	private static Map<String, Object> record(State state, int userId, double amount, int status) {
		Date now = new Date();
		Map<String, Object> rec = new LinkedHashMap<>();
		rec.put("userId", userId);
		rec.put("orderId", "CZ" + new SimpleDateFormat("yyyyMMddHHmmss").format(now) + (state.creditRecords.size() + 1));
		rec.put("amount", amount);
		rec.put("recordTime", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(now));
		rec.put("recordStatus", status);
		rec.put("prepayId", "wx" + rec.get("orderId"));
		state.creditRecords.add(rec);
		return rec;
	}

	/** The user's entry of State.credits; a user without one gets an empty credit line. */
	private static Map<String, Object> credit(State state, int userId) {
		for (Map<String, Object> c : state.credits) {
			if (number(c.get("userId")) == userId) {
				return c;
			}
		}
		Map<String, Object> c = new LinkedHashMap<>();
		c.put("userId", userId);
		c.put("creditLine", 0.0);
		state.credits.add(c);
		return c;
	}

	/** The user's credit line less the user's unpaid bills. */
	static double available(State state, int userId) {
		return number(credit(state, userId).get("creditLine")) - BillApi.unpaid(state, userId);
	}
}
