/*
 * Contract for checking a booking's deposit, reporting the outcome through a DataResultInter, and
 * starting deposit top-up dialogs or payments.
 */
package com.telvelio.vellator.deposit.api;

import android.content.Context;

/**
 * 所有订单处理的请使用CreditResourcerInter借口，这个用于押金的获取，判断等
 */
public interface CreditResourcerInter {
	
	/**
	 * 是否账户超过了保证金额度，false是没有超过，true是超过了
	 */
	public boolean isHolerDepositLimited();
	
	/**
	 * In the implementation shown, this starts the order request and fills the amounts the other
	 * methods read, so it should be called first.
	 */
	public void initData(DataResultInter dri);
	/**
	 * 充值押金
	 */
	public void depositReq();
	/**
	 * 查看押金中心的样式
	 */
	public void depositUi(Context mContext,int borrowAmount);
	/**
	 * 查看押金明细
	 * @param mContext
	 */
	public void depositDetailMaster(Context mContext);
	
	/**
	 * 需要充值的金额
	 */
	public double borrowAmount();
	
	/**
	 * 查看退款明细
	 * @param mContext
	 */
	public void backAccountUi(Context mContext);
	
	/**
	 * This shows the credit-shortfall dialog; the implementation shown ignores msg.
	 */
	public void depositReq2(String msg);
}
