/*
 * Callbacks for payment and cancellation outcomes, success or failure each.
 */
package com.talvedex.paydemo.wxapi;

public interface OverEventResult {
	
	public void paySuc();
	
	public void payFail();
	
	public void cancelSuc();
	
	public void cancelFail();

}
