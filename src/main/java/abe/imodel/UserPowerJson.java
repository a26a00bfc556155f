/*
 * Response wrapper for a user's permissions: a returnFlag code and a list of permission entries,
 * null until set.
 */
package abe.imodel;

import com.google.gson.annotations.Expose;

import java.util.List;

/**
 * user   权限信息
 */
public class UserPowerJson extends BaseBean {
	/**
	 * Primitive int, so it reads 0 when the JSON leaves it out.
	 */
	@Expose
	int returnFlag;
	@Expose
	List<UserPowerBean> data=null;
	
	public int getReturnFlag() {
		return returnFlag;
	}
	public void setReturnFlag(int returnFlag) {
		this.returnFlag = returnFlag;
	}
	
	public List<UserPowerBean> getData() {
		return data;
	}
	public void setData(List<UserPowerBean> data) {
		this.data = data;
	}
	
	
}
