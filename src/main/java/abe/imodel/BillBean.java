/*
 * Describes one bill. It holds number, start, end and creation times as strings, cost and
 * deduction amounts, status, type and flag integers, the related order number, area group and
 * signing names, and nested signing, order and product objects. Fields are package-private, so
 * code in the same package can read or write them without the accessors. Every field except
 * isChecked carries @Expose.
 */
package abe.imodel;

import com.google.gson.annotations.Expose;

public class BillBean extends BaseBean {
	
	/**
	 * id is a primitive long, so an unset id reads as 0.
	 */
	@Expose
	long id;
	/**
	 * String fields start as an empty string, so their getters return "" rather than null until a
	 * setter or deserialization stores something else.
	 */
	@Expose
	String billNumber="";
	@Expose
	String sbillStartTimes="";
	@Expose
	String sbillEndTimes="";
	@Expose
	String operationAreaGroupName;
	public String getOperationAreaGroupName() {
		return operationAreaGroupName;
	}

	public void setOperationAreaGroupName(String operationAreaGroupName) {
		this.operationAreaGroupName = operationAreaGroupName;
	}

	public String getSigningname() {
		return signingname;
	}

	public void setSigningname(String signingname) {
		this.signingname = signingname;
	}

	@Expose
	String signingname;
	
	
	
	
	@Expose
	String screatedate="";
	/**
	 * Primitive int and double fields default to 0, so an absent value cannot be told apart from a
	 * real zero.
	 */
	@Expose
	int dealStatus;
	
	public int getDealStatus() {
		return dealStatus;
	}

	public void setDealStatus(int dealStatus) {
		this.dealStatus = dealStatus;
	}

	@Expose
	double billCost;
	@Expose
	int billStatus;
	@Expose
	int billType;
	@Expose
	int billtimes;
	@Expose
	double deductionCost;
	
	@Expose
	int isClosingAccount;
	@Expose
	int isDeductionTimes;
	
	@Expose
	String orderNumber;
	/**
	 * Nested objects default to null and are only stored and returned by reference, never copied.
	 */
	@Expose
	SigningPo signingBo=null;
	@Expose
	OrderBean orderBo=null;
	@Expose
	ProductBean productBo=null;
	
	/**
	 * Not exposed, so a Gson that drops unannotated fields leaves this selection flag out of JSON;
	 * its accessor pair is getIsChecked and setChecked.
	 */
	boolean isChecked=false;
	
	public void setId(long id) {
		this.id=id;
	}
	public long getId() {
		return this.id;
	}
	
	
	public void setBillCost(double billCost) {
		this.billCost=billCost;
	}
	public double getBillCost() {
		return this.billCost;
	}
	
	public void setBillNumber(String billNumber) {
		this.billNumber=billNumber;
	}
	public String getBillNumber() {
		return this.billNumber;
	}
	
	public void setBillStatus(int billStatus) {
		this.billStatus=billStatus;
	}
	public int getBillStatus() {
		return this.billStatus;
	}
	
	public void setBillType(int billType) {
		this.billType=billType;
	}
	public int getBillType() {
		return billType;
	}
	
	public void setBilltimes(int billtimes) {
		this.billtimes=billtimes;
	}
	public int getBilltimes() {
		return this.billtimes;
	}
	
	public void setDeductionCost(double deductionCost) {
		this.deductionCost=deductionCost;
	}
	public double getDeductionCost() {
		return this.deductionCost;
	}
	
	public void setIsClosingAccount(int isClosingAccount) {
		this.isClosingAccount=isClosingAccount;
	}
	public int getIsClosingAccount() {
		return this.isClosingAccount;
	}
	
	public void setIsDeductionTimes(int isDeductionTimes) {
		this.isDeductionTimes=isDeductionTimes;
	}
	public int getIsDeductionTimes() {
		return isDeductionTimes;
	}
	
	public void setOrderNumber(String orderNumber) {
		this.orderNumber=orderNumber;
	}
	public String getOrderNumber() {
		return this.orderNumber;
	}
	
	public void setSbillStartTimes(String sbillStartTimes) {
		this.sbillStartTimes=sbillStartTimes;
	}
	public String getSbillStartTimes() {
		return this.sbillStartTimes;
	}
	
	public void setOrderBo(OrderBean orderBo) {
		this.orderBo=orderBo;
	}
	public OrderBean getOrderBo() {
		return this.orderBo;
	}
	
	public void setProductBo(ProductBean productBo) {
		this.productBo=productBo;
	}
	public ProductBean getProductBo() {
		return this.productBo;
	}
	public void setSigningBo(SigningPo signingBo) {
		this.signingBo=signingBo;
	}
	public SigningPo getSigningBo() {
		return this.signingBo;
	}
	
	
	
	public void setScreatedate(String screatedate) {
		this.screatedate=screatedate;
	}
	public String getScreatedate() {
		return this.screatedate;
	}
	
	
	
	public boolean getIsChecked() {
		return this.isChecked;
	}
	
	public void setChecked(boolean isChecked) {
		 this.isChecked=isChecked;
	}
	
	public void setSbillEndTimes(String sbillEndTimes) {
		this.sbillEndTimes=sbillEndTimes;
	}
	public String getSbillEndTimes() {
		return this.sbillEndTimes;
	}
}
