/*
 * Holds one order's state as a plain data carrier. It keeps a status code, ids for the order, its
 * start and end sites and its service, Bluetooth text, and three families of get-car and off-car
 * time strings: actual, user, and expected earliest and latest. It also holds nested station, car
 * and signing objects. Every field carries Gson's @Expose, so a Gson built to exclude unannotated
 * fields still reads and writes all of them. Nothing is computed or checked; each getter and
 * setter only reads or writes its own field.
 */
package abe.imodel;

import com.google.gson.annotations.Expose;

public class ActiveOrderBean extends BaseBean  {
	/**
	 * Boxed Integer rather than int, so a status missing from the JSON stays null; code that
	 * unboxes it into an int comparison throws NullPointerException in that case.
	 */
	@Expose
	private Integer orderstatus;
	
	@Expose
	private String blueTooths;
	
	/**
	 * All time values here are kept as strings exactly as received; no parsing or ordering check
	 * is made, so nothing enforces that an earliest time precedes a latest one or that off-car
	 * follows get-car.
	 */
	@Expose
	private String actualGetcarTimesBo;
	@Expose
	private String actualOffcarTimesBo;

	@Expose
	private String userGetcarTimesBo;
	@Expose
	private String userOffcarTimesBo;

	@Expose
	private String expectedEarliestGetcarTimesBo;
	
	@Expose
	private String expectedLatestGetcarTimesBo;
		
	@Expose
	private String expectedEarliestOffcarTimesBo;
	
	@Expose
	private String expectedLatestOffcarTimesBo;
	
	/**
	 * id (Integer) and orderid (String) are two separate identifiers; setting one never updates
	 * the other.
	 */
	@Expose
	private Integer id;
	
	@Expose
	private String orderid;
	
	@Expose
	private Integer startsite;
	
	@Expose
	private Integer endsite;
		
	@Expose
	private Integer serviceid;
	
	/**
	 * The explicit null initializers match Java's default; these nested objects stay null until
	 * set or deserialized, so callers must check before reading their fields.
	 */
	@Expose
	private StationBo startStation=null;
	
	@Expose
	private StationBo endStation=null;
	
	@Expose
	private CarInfoBean carBo=null;
	
	@Expose
	private SigningPo signingPo=null;
	
	public Integer getOrderstatus() {
		return orderstatus;
	}

	

	public String getBlueTooths() {
		return blueTooths;
	}



	public void setBlueTooths(String blueTooths) {
		this.blueTooths = blueTooths;
	}



	public String getActualGetcarTimesBo() {
		return actualGetcarTimesBo;
	}

	public void setActualGetcarTimesBo(String actualGetcarTimesBo) {
		this.actualGetcarTimesBo = actualGetcarTimesBo;
	}

	public String getActualOffcarTimesBo() {
		return actualOffcarTimesBo;
	}

	public void setActualOffcarTimesBo(String actualOffcarTimesBo) {
		this.actualOffcarTimesBo = actualOffcarTimesBo;
	}

	

	/**
	 * Returns the stored reference itself, so changes made to that signing object are seen through
	 * this bean.
	 */
	public SigningPo getSigningPo() {
		return signingPo;
	}



	public void setSigningPo(SigningPo signingPo) {
		this.signingPo = signingPo;
	}



	public String getUserGetcarTimesBo() {
		return userGetcarTimesBo;
	}



	public void setUserGetcarTimesBo(String userGetcarTimesBo) {
		this.userGetcarTimesBo = userGetcarTimesBo;
	}



	public String getUserOffcarTimesBo() {
		return userOffcarTimesBo;
	}



	public void setUserOffcarTimesBo(String userOffcarTimesBo) {
		this.userOffcarTimesBo = userOffcarTimesBo;
	}



	public void setOrderstatus(Integer orderstatus) {
		this.orderstatus = orderstatus;
	}

	public String getExpectedEarliestGetcarTimesBo() {
		return expectedEarliestGetcarTimesBo;
	}

	public void setExpectedEarliestGetcarTimesBo(String expectedEarliestGetcarTimesBo) {
		this.expectedEarliestGetcarTimesBo = expectedEarliestGetcarTimesBo;
	}

	public String getExpectedLatestGetcarTimesBo() {
		return expectedLatestGetcarTimesBo;
	}

	public void setExpectedLatestGetcarTimesBo(String expectedLatestGetcarTimesBo) {
		this.expectedLatestGetcarTimesBo = expectedLatestGetcarTimesBo;
	}

	public String getExpectedEarliestOffcarTimesBo() {
		return expectedEarliestOffcarTimesBo;
	}

	public void setExpectedEarliestOffcarTimesBo(String expectedEarliestOffcarTimesBo) {
		this.expectedEarliestOffcarTimesBo = expectedEarliestOffcarTimesBo;
	}

	public String getExpectedLatestOffcarTimesBo() {
		return expectedLatestOffcarTimesBo;
	}

	public void setExpectedLatestOffcarTimesBo(String expectedLatestOffcarTimesBo) {
		this.expectedLatestOffcarTimesBo = expectedLatestOffcarTimesBo;
	}

	

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	

	public String getOrderid() {
		return orderid;
	}

	public void setOrderid(String orderid) {
		this.orderid = orderid;
	}

	public Integer getStartsite() {
		return startsite;
	}

	public void setStartsite(Integer startsite) {
		this.startsite = startsite;
	}

	public Integer getEndsite() {
		return endsite;
	}

	public void setEndsite(Integer endsite) {
		this.endsite = endsite;
	}

	public Integer getServiceid() {
		return serviceid;
	}

	public void setServiceid(Integer serviceid) {
		this.serviceid = serviceid;
	}

	public StationBo getStartStation() {
		return startStation;
	}

	public void setStartStation(StationBo startStation) {
		this.startStation = startStation;
	}

	public StationBo getEndStation() {
		return endStation;
	}

	public void setEndStation(StationBo endStation) {
		this.endStation = endStation;
	}

	public CarInfoBean getCarBo() {
		return carBo;
	}

	public void setCarBo(CarInfoBean carBo) {
		this.carBo = carBo;
	}
	
	
}
