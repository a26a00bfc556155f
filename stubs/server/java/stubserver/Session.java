package stubserver;

import java.util.HashSet;
import java.util.Set;

/** A client's session, named by its JSESSIONID cookie. */
public class Session {
	public final String id;
	/** The logged-in user's id, 0 when none. */
	public int userId;
	/** Set when another session logged the same user in by force. */
	public boolean kicked;
	/** The loginname whose identity this session proved (userphone!authentication), or null. */
	public String authenticated;
	/** Phones this session had an SMS code sent to. */
	public final Set<String> smsPhones = new HashSet<>();

	public Session(String id) {
		this.id = id;
	}

	/** Whether an endpoint stored anything here (else the session is not kept). */
	public boolean used() {
		return userId != 0 || kicked || authenticated != null || !smsPhones.isEmpty();
	}
}
