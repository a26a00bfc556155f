package stubserver;

import static stubserver.StubServer.fail;
import static stubserver.StubServer.mesg;
import static stubserver.StubServer.ok;

import java.security.SecureRandom;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Account endpoints: SMS code, agreement, register, login (force login, authorisation), identity
 * check and password reset, user detail, logout. Read from index/LoginAct1, RegisterActivity1,
 * AuthNextAct, ResetPasswordAct1, ForgotPwAct1 and abe/http/Coolie.
 */
class AccountApi {
	private static final SecureRandom RANDOM = new SecureRandom();

	static void register(Map<String, StubServer.Endpoint> routes) {
		routes.put("sendsms!sendsms.action", AccountApi::sendSms);
		routes.put("agreement!queryAgreement.action", AccountApi::queryAgreement);
		routes.put("userphone!register.action", AccountApi::register);
		routes.put("userphone!login.action", AccountApi::login);
		routes.put("userphone!accreditUserMaterial.action", AccountApi::accreditUserMaterial);
		routes.put("userphone!authentication.action", AccountApi::authentication);
		routes.put("userphone!resetPwd.action", AccountApi::resetPwd);
		routes.put("userphone!getUserDetail.action", AccountApi::getUserDetail);
		routes.put("userphone!logout.action", AccountApi::logout);
	}

	/**
	 * "Sends" a 6-digit code by printing it to the log; the app sends the typed code back as
	 * checknum with the request that completes the step (register, authentication, resetPwd),
	 * where it is checked against the last code sent to the phone.
	 */
	static Map<String, Object> sendSms(Request r) {
		String phone = r.param("phoneNumber");
		if (!isPhone(phone)) {
			return fail("手机号码格式不正确", null);
		}
		String code = String.format("%06d", RANDOM.nextInt(1000000));
		r.state.smsCodes.put(phone, code);
		r.session.smsPhones.add(phone);
		System.out.println("[stubserver] SMS to " + phone + ": your verification code is " + code);
		return ok("短信验证码已发送");
	}

	/** The service agreement, a page this server serves (the app prefixes "https://"). */
	static Map<String, Object> queryAgreement(Request r) {
		Map<String, Object> data = new LinkedHashMap<>();
		data.put("contentUrl", "www.carshare.example/agreement.html");
		return ok(data);
	}

	static Map<String, Object> register(Request r) {
		String loginname = r.param("userBo.loginname");
		String password = r.param("userBo.password");
		if (!isPhone(loginname)) {
			return fail("手机号码格式不正确", null);
		}
		if (!codeOk(r, loginname)) {
			return fail("输入的验证码错误", null);
		}
		User existing = r.state.userByLoginname(loginname);
		if (existing != null && existing.needAccredit) {
			return fail("该手机号已开户", mesg("407", "该手机号已由运营商开户，是否授权使用已有资料？"));
		}
		if (existing != null) {
			return fail("该手机号已注册", null);
		}
		if (password == null || password.length() < 6) {
			return fail("密码的长度至少六位", null);
		}
		User u = new User();
		u.id = r.state.nextUserId();
		u.loginname = loginname;
		u.password = password;
		u.nikename = loginname;
		r.state.users.add(u);
		return ok("注册成功");
	}

	/**
	 * A wrong password is refused; an account flagged needAccredit gets mesgCode 407; an account
	 * logged in on another live session gets mesgCode 404 unless forceLogin=1, which takes the
	 * login over (the other session's later calls get mesgCode 403).
	 */
	static Map<String, Object> login(Request r) {
		User u = r.state.userByLoginname(String.valueOf(r.param("loginname")));
		if (u == null || !u.password.equals(r.param("passWord"))) {
			return fail("用户名或密码错误", null);
		}
		if (u.needAccredit) {
			return fail("账号需要授权", mesg("407", "您的账号由运营商开户，请授权使用您的资料后登录"));
		}
		Session other = u.sessionId == null ? null : r.state.sessions.get(u.sessionId);
		if (other != null && other != r.session && other.userId == u.id) {
			if (!"1".equals(r.param("forceLogin"))) {
				return fail("账号已在其他设备登录", mesg("404", "您的账号已在其他设备登录，继续登录将使其下线"));
			}
			other.userId = 0;
			other.kicked = true;
		}
		r.session.userId = u.id;
		r.session.kicked = false;
		u.sessionId = r.session.id;
		u.token = Long.toHexString(RANDOM.nextLong());
		Map<String, Object> data = userData(u);
		data.put("token", u.token);
		data.put("invitationCode", u.invitationCode);
		return ok(data);
	}

	static Map<String, Object> accreditUserMaterial(Request r) {
		User u = r.state.userByLoginname(String.valueOf(r.param("loginname")));
		if (u == null) {
			return fail("该用户不存在", null);
		}
		u.needAccredit = false;
		return ok("授权成功");
	}

	/**
	 * Identity check before a reset: AuthNextAct sends loginname, type and one parameter per
	 * field shown, named by the inputs' tags in layout auth_next: idcardnumber (ID card number
	 * or rental number, i.e. the user id), username (real name), pin, passWord, phone. Each one
	 * sent must match the account. Types 2 and 4 (forgotten password or PIN), whose form asks for
	 * the phone's SMS code, must send it as checknum.
	 */
	static Map<String, Object> authentication(Request r) {
		String loginname = r.param("loginname");
		User u = r.state.userByLoginname(String.valueOf(loginname));
		if (u == null) {
			return fail("该手机号未注册", null);
		}
		String idcard = r.param("idcardnumber");
		boolean match = (idcard == null || idcard.equalsIgnoreCase(u.idcard) || idcard.equals(String.valueOf(u.id)))
				&& same(r.param("username"), u.realname) && same(r.param("pin"), u.pin)
				&& same(r.param("passWord"), u.password) && same(r.param("phone"), u.loginname);
		if (!match) {
			return fail("身份信息验证失败，请核对后重试", null);
		}
		if (("2".equals(r.param("type")) || "4".equals(r.param("type"))) && !codeOk(r, loginname)) {
			return fail("输入的验证码错误", null);
		}
		r.session.authenticated = loginname;
		return ok("验证通过");
	}

	/** Allowed for the account this session proved (authentication) or with its SMS code (checknum). */
	static Map<String, Object> resetPwd(Request r) {
		String loginname = r.param("loginname");
		String password = r.param("newPassWord");
		User u = r.state.userByLoginname(String.valueOf(loginname));
		if (u == null) {
			return fail("该用户不存在", null);
		}
		if (!loginname.equals(r.session.authenticated) && !codeOk(r, loginname)) {
			return fail(r.param("checknum") == null || r.param("checknum").isEmpty() ? "请先完成身份验证" : "输入的验证码错误", null);
		}
		if (password == null || password.length() < 6) {
			return fail("密码的长度至少六位", null);
		}
		u.password = password;
		r.session.authenticated = null;
		return ok("重设密码成功");
	}

	static Map<String, Object> getUserDetail(Request r) {
		return ok(userData(r.user()));
	}

	/** Ends the session's login; 400 (with data, which the app reads too) when there is none. */
	static Map<String, Object> logout(Request r) {
		User u = r.state.userById(r.session.userId);
		if (u == null) {
			return fail("未登录", "未登录");
		}
		u.sessionId = null;
		r.session.userId = 0;
		return ok("退出成功");
	}

	private static Map<String, Object> userData(User u) {
		Map<String, Object> data = new LinkedHashMap<>();
		data.put("id", u.id);
		data.put("loginname", u.loginname);
		data.put("nikename", u.nikename);
		data.put("imageUrl", u.imageUrl);
		data.put("isapprove", u.isapprove);
		return data;
	}

	/** Whether the request's checknum is the last SMS code sent to phone. */
	private static boolean codeOk(Request r, String phone) {
		String code = r.state.smsCodes.get(phone);
		return code != null && code.equals(r.param("checknum"));
	}

	private static boolean same(String sent, String stored) {
		return sent == null || sent.equals(stored);
	}

	private static boolean isPhone(String s) {
		return s != null && s.matches("1\\d{10}");
	}
}
