/*
 * Response wrapper for a user's identity-verification status: a returnFlag code and a list of
 * status entries, null until set.
 */
package abe.imodel;

import com.google.gson.annotations.Expose;

import java.util.List;

/**
 * 	用户真号认证的状态信息
 */
public class UserStatusJson extends BaseBean {
	/**
	 * Primitive int, so it defaults to 0 when absent from the JSON.
	 */
	@Expose
	int returnFlag;
	@Expose
	List<UserStatusBean> data=null;
	
	public int getReturnFlag() {
		return returnFlag;
	}
	public void setReturnFlag(int returnFlag) {
		this.returnFlag = returnFlag;
	}
	
	public List<UserStatusBean> getData() {
		return data;
	}
	public void setData(List<UserStatusBean> data) {
		this.data = data;
	}
	
	
}
