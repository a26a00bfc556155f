/*
 * Envelope with a return flag, message and BillBean list; having no setters, it can only be filled
 * by reflection or same-package field access.
 */
package abe.imodel;

import com.google.gson.annotations.Expose;

import java.util.List;

public class BillListJson extends BaseBean {
	@Expose
	int returnFlag;
	@Expose
	String returnMsg="";
	/**
	 * Stays null when no list is stored, so getData callers must check for null.
	 */
	@Expose
	List<BillBean> data=null;
	
	public int getReturnFlag() {
		return returnFlag;
	}
	
	public List<BillBean> getData() {
		return data;
	}
	
	public String getReturnMsg() {
		return returnMsg;
	}
}
