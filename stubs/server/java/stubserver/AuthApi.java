package stubserver;

import static stubserver.StubServer.fail;
import static stubserver.StubServer.ok;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * ID verification and ignition PIN: the ID card (infocode 1001) and driving licence (1002)
 * uploads, each kept per user with its review status, the status queries the app makes before
 * booking, and the first setting of the PIN. Read from real/v2/ShenFenActivity1, JiaZhaoActivity,
 * abe/http/Coolie (get_userstatus2, get_status), abe/vrice/CheckAuthInfoCompletedUtil and
 * personal/FirstSetDianhuoPasswordAct. A tester plays the back office's reviewer through
 * {@link StubServer#approve(String)} and {@link StubServer#reject(String)}.
 */
class AuthApi {
	static final int ID_CARD = 1001;
	static final int LICENCE = 1002;
	/** The record that sums up the whole verification (0 once every item passed). */
	static final int ALL = 2000;

	static final String PASSED = "0";
	static final String FAILED = "1";
	static final String NONE = "2";
	static final String PENDING = "3";

	/** One uploaded document; the seed's "uploads" entries have these fields. */
	static class Upload {
		int userId;
		int infocode;
		String status;
		String username;
		/** The ID card number (1001) or licence number (1002). */
		String number;
		int photoSize;
	}

	static void register(Map<String, StubServer.Endpoint> routes) {
		routes.put("upload!uploadCard.action", AuthApi::uploadCard);
		routes.put("upload!getUPList.action", AuthApi::getUPList);
		routes.put("upload!getBCodeList.action", AuthApi::getBCodeList);
		routes.put("upload!getStatus.action", AuthApi::getStatus);
		routes.put("userphone!checkPinExist.action", AuthApi::checkPinExist);
		routes.put("userphone!saveInitPin.action", AuthApi::saveInitPin);
	}

	/**
	 * A multipart upload of one document: the photo (part "upload"), infocode, username and the
	 * number (idcardnumber from the ID card screen, licensenumber from the licence screen). It
	 * waits for review; a document under review or passed can't be replaced.
	 */
	static Map<String, Object> uploadCard(Request r) {
		User u = r.user();
		byte[] photo = r.files.get("upload");
		int infocode = number(r.param("infocode"));
		String username = r.param("username");
		String number = r.param(infocode == ID_CARD ? "idcardnumber" : "licensenumber");
		if (infocode != ID_CARD && infocode != LICENCE) {
			return fail("资料类型错误", null);
		}
		if (photo == null || photo.length == 0) {
			return fail("请上传照片", null);
		}
		if (username == null || username.isEmpty() || number == null || number.isEmpty()) {
			return fail("姓名和证件号码不能为空", null);
		}
		Upload up = find(r.state, u.id, infocode);
		if (up != null && !FAILED.equals(up.status)) {
			return fail("资料已提交，无法修改", null);
		}
		if (up == null) {
			up = new Upload();
			up.userId = u.id;
			up.infocode = infocode;
			r.state.uploads.add(up);
		}
		up.status = PENDING;
		up.username = username;
		up.number = number;
		up.photoSize = photo.length;
		System.out.println("[stubserver] upload " + infocode + " of user " + u.id + " waits for review");
		return ok("上传成功");
	}

	/** [{code, status}] for each document, plus code 2000 (0 once both passed); [] when none. */
	static Map<String, Object> getUPList(Request r) {
		User u = r.user();
		List<Map<String, Object>> list = new ArrayList<>();
		boolean all = true;
		for (int code : new int[] { ID_CARD, LICENCE }) {
			Upload up = find(r.state, u.id, code);
			all &= up != null && PASSED.equals(up.status);
			if (up != null) {
				list.add(record(code, Integer.parseInt(up.status)));
			}
		}
		if (!list.isEmpty()) {
			list.add(record(ALL, all ? 0 : 1));
		}
		return ok(list);
	}

	/** The items under pcode 2000 the user still has to (re)submit: never uploaded or failed. */
	static Map<String, Object> getBCodeList(Request r) {
		User u = r.user();
		List<Integer> codes = new ArrayList<>();
		for (int code : new int[] { ID_CARD, LICENCE }) {
			Upload up = find(r.state, u.id, code);
			if (up == null || FAILED.equals(up.status)) {
				codes.add(code);
			}
		}
		return ok(codes);
	}

	/** One document's status: "0" passed, "1" failed, "2" none, "3" under review. */
	static Map<String, Object> getStatus(Request r) {
		Upload up = find(r.state, r.user().id, number(r.param("infocode")));
		return ok(up == null ? NONE : up.status);
	}

	static Map<String, Object> checkPinExist(Request r) {
		User u = r.user();
		return ok(String.valueOf(u.pin != null && !u.pin.isEmpty()));
	}

	/** The first PIN only: one already set is changed by another way (AuthNextAct). */
	static Map<String, Object> saveInitPin(Request r) {
		User u = r.user();
		String pin = r.param("pin");
		if (u.pin != null && !u.pin.isEmpty()) {
			return fail("安全码已设置", null);
		}
		if (pin == null || !pin.matches("\\d{6}")) {
			return fail("安全码须为6位数字", null);
		}
		u.pin = pin;
		return ok("安全码设置成功");
	}

	/**
	 * The reviewer's verdict on every document of the user that waits for review. A passed ID
	 * card records the real name and ID number on the account.
	 */
	static String review(State state, String phone, String status) {
		User u = state.userByLoginname(String.valueOf(phone));
		if (u == null) {
			return "no such user";
		}
		int n = 0;
		for (Upload up : state.uploads) {
			if (up.userId == u.id && PENDING.equals(up.status)) {
				up.status = status;
				n++;
				if (up.infocode == ID_CARD && PASSED.equals(status)) {
					u.realname = up.username;
					u.idcard = up.number;
				}
			}
		}
		return String.valueOf(n);
	}

	private static Upload find(State state, int userId, int infocode) {
		for (Upload up : state.uploads) {
			if (up.userId == userId && up.infocode == infocode) {
				return up;
			}
		}
		return null;
	}

	private static Map<String, Object> record(int code, int status) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("code", code);
		m.put("status", status);
		return m;
	}

	private static int number(String s) {
		return s != null && s.matches("\\d+") ? Integer.parseInt(s) : 0;
	}
}
