/*
 * Holds one contract's values. These are an id, two long time values, an end date, total time, a
 * signing name and default, product price, type, discount and id, an average rental, a rate, and
 * group id, group name and operation area group id. Every field carries @Expose and is
 * package-private; no accessor converts or validates anything.
 */
package abe.imodel;

import com.google.gson.annotations.Expose;

public class ContractBean extends BaseBean{
	@Expose
	long id;
	@Expose
	long time1;
	@Expose
	long time2;
	@Expose
	String enddate;
	@Expose
	long signingdefault;
	@Expose
	String totalTime;
	@Expose
	String signingname;
	/**
	 * Price, average rental and rate are kept as strings, so any arithmetic on them requires
	 * parsing first; none happens in this class.
	 */
	@Expose
	String productprice;
	/**
	 * Boxed Long and Double, so these may be null and unboxing an unset value throws
	 * NullPointerException; productid is a Double, not an integer type.
	 */
	@Expose
	Long producttype;
	@Expose
	Double discount;
	@Expose
	Double productid;
	@Expose
	String averagerental;
	@Expose
	String rate;
	/**
	 * groupId and operationAreaGroupID are separate fields; setting one does not update the other.
	 */
	@Expose
	String groupId;
	
	

	@Expose
	String groupName;
	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getRate() {
		return rate;
	}

	public void setRate(String rate) {
		this.rate = rate;
	}

	@Expose
	String operationAreaGroupID;
	
	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getTime1() {
		return time1;
	}

	public void setTime1(long time1) {
		this.time1 = time1;
	}

	public long getTime2() {
		return time2;
	}

	public void setTime2(long time2) {
		this.time2 = time2;
	}

	public String getEnddate() {
		return enddate;
	}

	public void setEnddate(String enddate) {
		this.enddate = enddate;
	}

	public long getSigningdefault() {
		return signingdefault;
	}

	public void setSigningdefault(long signingdefault) {
		this.signingdefault = signingdefault;
	}

	public String getTotalTime() {
		return totalTime;
	}

	public void setTotalTime(String totalTime) {
		this.totalTime = totalTime;
	}

	public String getOperationAreaGroupID() {
		return operationAreaGroupID;
	}

	public void setOperationAreaGroupID(String operationAreaGroupID) {
		this.operationAreaGroupID = operationAreaGroupID;
	}

	public String getSigningname() {
		return signingname;
	}

	public void setSigningname(String signingname) {
		this.signingname = signingname;
	}

	public String getProductprice() {
		return productprice;
	}

	public void setProductprice(String productprice) {
		this.productprice = productprice;
	}

	public Long getProducttype() {
		return producttype;
	}

	public void setProducttype(Long producttype) {
		this.producttype = producttype;
	}

	public Double getDiscount() {
		return discount;
	}

	public void setDiscount(Double discount) {
		this.discount = discount;
	}

	public String getAveragerental() {
		return averagerental;
	}

	public void setAveragerental(String averagerental) {
		this.averagerental = averagerental;
	}

	public Double getProductid() {
		return productid;
	}

	public void setProductid(Double productid) {
		this.productid = productid;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	
	
	
	
}
