/*
 * Plain holder for one travel record, filled through setters and read through getters. Money
 * amounts are doubles and times are strings as received. billId is a nullable Integer, so a record
 * with no bill gives null rather than 0.
 */
package com.telvelio.vellator.deposit.ui.datasource;

/**
 * 出行记录（demand!getTravel.action 的 data）：车辆、取车时间、已付/未付金额和账单
 */
public class TravelItemsData {

	private int id;
	private String orderId;
	private int memberId;
	private String plateNumber;
	private String vehicleModel;
	private String logoURL;
	private String actualGetcarTime;
	/**
	 * paidMoney and notPayMoney are set separately, and nothing in this class keeps them
	 * consistent with each other or with dealStatus.
	 */
	private double paidMoney;
	private double notPayMoney;
	/** 1 表示还有未支付的金额 */
	private int dealStatus;
	/**
	 * Boxed so a missing bill stays null. Unboxing getBillId() to int for a record without a bill
	 * throws NullPointerException.
	 */
	private Integer billId;

	public void setId(int id) {
		this.id = id;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public void setMemberId(int memberId) {
		this.memberId = memberId;
	}

	public String getPlateNumber() {
		return plateNumber;
	}

	public void setPlateNumber(String plateNumber) {
		this.plateNumber = plateNumber;
	}

	public String getVehicleModel() {
		return vehicleModel;
	}

	public void setVehicleModel(String vehicleModel) {
		this.vehicleModel = vehicleModel;
	}

	public String getLogoURL() {
		return logoURL;
	}

	public void setLogoURL(String logoURL) {
		this.logoURL = logoURL;
	}

	public String getActualGetcarTime() {
		return actualGetcarTime;
	}

	public void setActualGetcarTime(String actualGetcarTime) {
		this.actualGetcarTime = actualGetcarTime;
	}

	public double getPaidMoney() {
		return paidMoney;
	}

	public void setPaidMoney(double paidMoney) {
		this.paidMoney = paidMoney;
	}

	public double getNotPayMoney() {
		return notPayMoney;
	}

	public void setNotPayMoney(double notPayMoney) {
		this.notPayMoney = notPayMoney;
	}

	public int getDealStatus() {
		return dealStatus;
	}

	public void setDealStatus(int dealStatus) {
		this.dealStatus = dealStatus;
	}

	public Integer getBillId() {
		return billId;
	}

	public void setBillId(Integer billId) {
		this.billId = billId;
	}
}
