/*
 * User model for a driver or an agent, with an id, an approval flag and an agent name; nikename
 * starts as an empty string, not null.
 */
package abe.imodel;

import com.google.gson.annotations.Expose;

/**
 * 	user 模型   司机  或者    代理人
 */
public class UserBean extends BaseBean{
	/** 主键ID */
	@Expose
	private int id;
	/** 司机是否 批准    0-未批准    1-批准 */
	@Expose
	private int isapprove;
	/** 代理人名称  */
	@Expose
	private String nikename="";
	

	public void setId(int id) {
		this.id = id;
	}
	public int getId() {
		return id;
	}
	public void setIsapprove(int isapprove) {
		this.isapprove = isapprove;
	}
	public int getIsapprove() {
		return isapprove;
	}
	/**
	 * Accepts null, which replaces the empty-string default.
	 */
	public void setNikename(String nikename) {
		this.nikename = nikename;
	}
	public String getNikename() {
		return nikename;
	}
	
}
