package stubserver;

/** An account; the seed's "users" entries have these fields. */
public class User {
	public int id;
	public String loginname;
	public String password;
	public String nikename;
	public String imageUrl = "";
	public int isapprove;
	public boolean invitationCode;
	/** Identity data asked by userphone!authentication (ID card, real name, ignition PIN). */
	public String realname;
	public String idcard;
	public String pin;
	/** An account that must be authorised (userphone!accreditUserMaterial) before use. */
	public boolean needAccredit;
	/** The session the user is logged in on, or null. */
	public transient String sessionId;
	public transient String token;
}
