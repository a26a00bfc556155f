/*
 * Plain holder for one free car, with every field kept as the received string. imgUrl is set apart
 * from the car's own fields because it comes from the car's group.
 */
package com.telvelio.vellator.car_rule.v3;

/**
 * 自主选车：一辆空闲车辆（demand!getFreeCar.action 的 carList 项，加上所在分组的 imgUrl）
 */
public class AutoSelectedPo {

	private String imgUrl;

	private String id;

	/**
	 * Kept as text, so no unit, number format or range is checked here.
	 */
	private String mile;

	private String plateNumber;

	private String power;

	private String vehicleModel;

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getMile() {
		return mile;
	}

	public void setMile(String mile) {
		this.mile = mile;
	}

	public String getPlateNumber() {
		return plateNumber;
	}

	public void setPlateNumber(String plateNumber) {
		this.plateNumber = plateNumber;
	}

	public void setPower(String power) {
		this.power = power;
	}

	public String getVehicleModel() {
		return vehicleModel;
	}

	public void setVehicleModel(String vehicleModel) {
		this.vehicleModel = vehicleModel;
	}
}
