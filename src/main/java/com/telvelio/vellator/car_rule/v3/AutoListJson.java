/*
 * Holds a reply with a flag, a message and a list of AutoSelectedTravelPo, marked @Expose for
 * Gson. Before it is filled, returnMsg is empty and data is null.
 */
package com.telvelio.vellator.car_rule.v3;

import abe.imodel.BaseBean;

import com.google.gson.annotations.Expose;

import java.util.List;

public class AutoListJson extends BaseBean {

	@Expose
	int returnFlag;
	@Expose
	String returnMsg = "";
	@Expose
	List<AutoSelectedTravelPo> data = null;
	
	public int getReturnFlag() { return returnFlag; }

	public List<AutoSelectedTravelPo> getData() { return data; }

	public String getReturnMsg() { return returnMsg; }
	
	
}
