/*
 * Holds one contract detail. It keeps an id, sharing time, product name, price, type, discount and
 * average rental, a group id and name, a validity end date, an operation area group id and an
 * isBuy value. Fields are declared between the accessors; each carries @Expose, and each accessor
 * only reads or writes its field.
 */
package abe.imodel;

import com.google.gson.annotations.Expose;

public class ContractDetailBean extends BaseBean{

	@Expose
	long id;
	@Expose
	String sharingtime;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}






	@Expose
	String productname;
	
	
	public String getSharingtime() {
		return sharingtime;
	}

	public void setSharingtime(String sharingtime) {
		this.sharingtime = sharingtime;
	}

	public String getProductname() {
		return productname;
	}

	public void setProductname(String productname) {
		this.productname = productname;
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

	public String getValidityperiodend() {
		return validityperiodend;
	}

	public void setValidityperiodend(String validityperiodend) {
		this.validityperiodend = validityperiodend;
	}

	public String getOperationAreaGroupID() {
		return operationAreaGroupID;
	}

	public void setOperationAreaGroupID(String operationAreaGroupID) {
		this.operationAreaGroupID = operationAreaGroupID;
	}

	/**
	 * These are the same price, type, discount and rental fields as ContractBean, with the same
	 * types. The two classes share no parent beyond BaseBean, so a change to one is not reflected
	 * in the other.
	 */
	@Expose
	String productprice;
	@Expose
	Long producttype;
	@Expose
	Double discount;
	@Expose
	String averagerental;
	@Expose
	String groupId;
	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	@Expose
	String groupName;
	
	
	
	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	@Expose
	String validityperiodend;
	@Expose
	String operationAreaGroupID;
	
	/**
	 * Boxed Integer, so isBuy is null when the JSON omits it, which differs from any explicit
	 * value; unboxing it while unset throws NullPointerException.
	 */
	@Expose
	Integer isBuy;

	public Integer getIsBuy() {
		return isBuy;
	}

	public void setIsBuy(Integer isBuy) {
		this.isBuy = isBuy;
	}
	
}
