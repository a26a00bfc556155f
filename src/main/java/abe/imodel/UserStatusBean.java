package abe.imodel;

import com.google.gson.annotations.Expose;

/**
 * One record of upload!getUPList: an uploaded-document code and its review status (0 = passed).
 */
public class UserStatusBean extends BaseBean {
	@Expose
	private int code;
	/**
	 * These are int fields, so a missing status parses as 0, which reads as passed.
	 */
	@Expose
	private int status;

	public int getCode() {
		return code;
	}
	public void setCode(int code) {
		this.code = code;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
}
