/*
 * Plain holder for one trip's details. It has ten String fields, each with an unchecked getter and
 * setter, so any field stays null until it is set.
 */
package com.telvelio.vellator.travel.traveldatasource;

/**
 * 出行明细（demand!getTravelDetail.action 的 data）
 */
public class TravelItemsDataDetails {

	/**
	 * Times and the payment amount are kept as the raw strings that were set. Callers parse them
	 * themselves, for example with DateUtils.string2Long and a matching pattern.
	 */
	private String actualGetcarTime;
	private String createDate;
	private String endStation;
	private String groupName;
	private String orderId;
	private String payment;
	private String plateNumber;
	private String startStation;
	private String vehicleModel;
	private String groupId;

	public String getActualGetcarTime() {
		return actualGetcarTime;
	}

	public void setActualGetcarTime(String actualGetcarTime) {
		this.actualGetcarTime = actualGetcarTime;
	}

	public String getCreateDate() {
		return createDate;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

	public String getEndStation() {
		return endStation;
	}

	public void setEndStation(String endStation) {
		this.endStation = endStation;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getPayment() {
		return payment;
	}

	public void setPayment(String payment) {
		this.payment = payment;
	}

	public String getPlateNumber() {
		return plateNumber;
	}

	public void setPlateNumber(String plateNumber) {
		this.plateNumber = plateNumber;
	}

	public String getStartStation() {
		return startStation;
	}

	public void setStartStation(String startStation) {
		this.startStation = startStation;
	}

	public String getVehicleModel() {
		return vehicleModel;
	}

	public void setVehicleModel(String vehicleModel) {
		this.vehicleModel = vehicleModel;
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}
}
