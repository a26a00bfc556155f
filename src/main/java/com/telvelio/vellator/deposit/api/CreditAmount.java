/*
 * Carries the deposit-check result that the order-saving code reads with Gson from the server
 * reply's data object: the credit line, whether a top-up is needed, and the top-up amount.
 */
package com.telvelio.vellator.deposit.api;

public class CreditAmount {

	private double creditLine;
	/**
	 * Gson matches JSON keys to field names, so the reply key must be isNeedRecharge for this to
	 * be filled.
	 */
	private boolean isNeedRecharge;
	private double rechargeAmount;//如果差距很多，则充值额度为creditLine的三倍，否则为补齐差距
	 private int userId;

	public double getCreditLine() {
		return creditLine;
	}

	public void setCreditLine(double creditLine) {
		this.creditLine = creditLine;
	}

	public boolean isNeedRecharge() {
		return isNeedRecharge;
	}

	public void setNeedRecharge(boolean isNeedRecharge) {
		this.isNeedRecharge = isNeedRecharge;
	}

	public double getRechargeAmount() {
		return rechargeAmount;
	}

	public void setRechargeAmount(double rechargeAmount) {
		this.rechargeAmount = rechargeAmount;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}
}
