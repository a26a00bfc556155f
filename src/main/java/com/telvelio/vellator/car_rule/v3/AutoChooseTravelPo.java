/*
 * Plain data holder for one chosen contract, filled through setters. Money, product id, product
 * type and signing id can be read back through getters. Implementing Serializable lets the whole
 * object be put into an Intent extra.
 */
package com.telvelio.vellator.car_rule.v3;

import java.io.Serializable;

/**
 * 选定的合约（demand!chooseSigning.action 的 data），经 Intent 传回下单界面
 */
public class AutoChooseTravelPo implements Serializable {

	/**
	 * A fixed serialVersionUID keeps a serialized instance readable while the class shape stays
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;

	private String averagerental;

	/**
	 * Held as a double, so amounts such as 0.1 are binary approximations.
	 */
	private double money;

	private int productId;

	private String productName;

	private String productprice;

	private int productType;

	private String rate;

	/**
	 * Boxed Integer, so getSigningId returns null when no signing id was set.
	 */
	private Integer signingId;

	public void setAveragerental(String averagerental) {
		this.averagerental = averagerental;
	}

	public double getMoney() {
		return money;
	}

	public void setMoney(double money) {
		this.money = money;
	}

	public int getProductId() {
		return productId;
	}

	public void setProductId(int productId) {
		this.productId = productId;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public void setProductprice(String productprice) {
		this.productprice = productprice;
	}

	public int getProductType() {
		return productType;
	}

	public void setProductType(int productType) {
		this.productType = productType;
	}

	public void setRate(String rate) {
		this.rate = rate;
	}

	public Integer getSigningId() {
		return signingId;
	}

	public void setSigningId(Integer signingId) {
		this.signingId = signingId;
	}
}
