/*
 * Describes one car: an id, plate number and model string, a TBoxUuid string, and current power
 * and endurance readings, each paired with a unit string. Every field carries @Expose, and each
 * accessor only reads or writes its field.
 */
package abe.imodel;

import com.google.gson.annotations.Expose;

public class CarInfoBean extends BaseBean {
	@Expose
	private String id="";
	@Expose
	private String plate_number="";
	@Expose
	private String vehicleModel="";
	

	@Expose
	private String TBoxUuid;
	/**
	 * Readings are primitive ints defaulting to 0, and no unit conversion happens here, so a value
	 * is only meaningful with its matching unit string, which defaults to null.
	 */
	@Expose
	private int current_power;
	@Expose
	private String power_unit;
	@Expose
	private String endurance_unit;
	@Expose
	private int current_endurance;
	
	
	
	public String getVehicleModel() {
		return vehicleModel;
	}

	public void setVehicleModel(String vehicleModel) {
		this.vehicleModel = vehicleModel;
	}

	public void setId(String id) {
		this.id=id;
	}
	public String getId() {
		return this.id;
	}
	
	public void setPlate_number(String plate_number) {
		this.plate_number=plate_number;
	}
	public String getPlate_number() {
		return this.plate_number;
	}
	public String getTBoxUuid() {
		return TBoxUuid;
	}
	/**
	 * The parameter name differs in case from the field, so the assignment needs no this prefix.
	 */
	public void setTBoxUuid(String tBoxUuid) {
		TBoxUuid = tBoxUuid;
	}
	public int getCurrent_power() {
		return current_power;
	}
	public void setCurrent_power(int current_power) {
		this.current_power = current_power;
	}
	public String getPower_unit() {
		return power_unit;
	}
	public void setPower_unit(String power_unit) {
		this.power_unit = power_unit;
	}
	public String getEndurance_unit() {
		return endurance_unit;
	}
	public void setEndurance_unit(String endurance_unit) {
		this.endurance_unit = endurance_unit;
	}
	public int getCurrent_endurance() {
		return current_endurance;
	}
	public void setCurrent_endurance(int current_endurance) {
		this.current_endurance = current_endurance;
	}
	

}
