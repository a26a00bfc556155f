/*
 * Serializable record of one signing review entry: who signs and in what role, the product, the
 * review status, the agreement terms and pricing, and creation and update stamps. Only getters and
 * setters, with no logic, so values pass through exactly as set; codes are held as Long and
 * amounts, ratios and dates as String, unparsed. Its fields carry Gson's @Expose, which filters
 * them only when Gson is built with excludeFieldsWithoutExposeAnnotation.
 */
package abe.imodel;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * 	 签约审核po
 */
public class SigningPo implements Serializable{
	/**
	 * Fixed so that serialized copies stay readable while the field layout is unchanged; bump it
	 * if fields are changed incompatibly.
	 */
	private static final long serialVersionUID = 1L;
	
	@Expose
	private Long id;						//编号
	
	/**
	 *	 签约duixiang 
	 */
	@Expose
	private Long userid;					//userid
	@Expose
	private Long signingrole;				//角色类别
	@Expose
	private Long productid;					//productid
	@Expose
	private Long producttype;				//产品类型
	@Expose
	private String signingname;				//签约人名称
	/**
	 * Integer where every other code field is Long, so values set from a Long need conversion.
	 */
	@Expose
	private Integer operatorid;				//运营状态
	/**
	 * 	签约状态0	签约未提交	1	已提交	2	审核通过	3	审核未通过
	 */
	@Expose
	private Long contractstatus;			//签约状态 
	/**
	 * Kept as a raw Long code with no check on its range.
	 */
	@Expose
	private Long signingdefault;			//自动和手动
	/**
	 * 	协议期限 1 2
	 */
	@Expose
	private Long time1;						//月，年
	/**
	 * Stored with no link to time1; the two are set independently.
	 */
	@Expose
	private Long time2;						//天付款，月付款

    /**
     * 		协议期限 详细描述
     */
	@Expose
	private Long contracttype;				//协议类型（0收益共享，1固定租金）
	/**
	 * The amount fields are strings, so any arithmetic needs the caller to parse them and handle
	 * empty or non-numeric text.
	 */
	@Expose
	private String totalTime;				//总租期	--0
	@Expose
	private String averagerental;			//平均租金 --0
	@Expose
	private String productprice;			//车位销售价格	--0
	@Expose
	private String enddate;					//结束时间
	@Expose
	private String rate;					//停车分成比例
	@Expose
	private String timeoutRate;				//超时占比
	
	/**
	 * 		系统参数
	 */
	@Expose
	private String createdate;				//创建时间	
	@Expose
	private String updatedate;				//更新时间	
	@Expose
	private Long isdelete;					//是否删除	    无用


	public Long getSigningdefault() {
		return signingdefault;
	}

	public void setSigningdefault(Long signingdefault) {
		this.signingdefault = signingdefault;
	}

	public String getTimeoutRate() {
		return timeoutRate;
	}

	public void setTimeoutRate(String timeoutRate) {
		this.timeoutRate = timeoutRate;
	}

	public String getTotalTime() {
		return totalTime;
	}

	public void setTotalTime(String totalTime) {
		this.totalTime = totalTime;
	}

	public Integer getOperatorid() {
		return operatorid;
	}

	public void setOperatorid(Integer operatorid) {
		this.operatorid = operatorid;
	}

	public String getAveragerental() {
		return averagerental;
	}

	public void setAveragerental(String averagerental) {
		this.averagerental = averagerental;
	}

	public String getProductprice() {
		return productprice;
	}

	public void setProductprice(String productprice) {
		this.productprice = productprice;
	}

	public String getRate() {
		return rate;
	}
	/**
	 * Primitive overload: a long argument binds here and is boxed, so time1 is never null after
	 * it; a Long or null argument binds to the Long setter further down.
	 */
	public void setTime1(long time1) {
		this.time1 = time1;
	}
	public void setRate(String rate) {
		this.rate = rate;
	}

	public Long getContracttype() {
		return contracttype;
	}

	public void setContracttype(Long contracttype) {
		this.contracttype = contracttype;
	}

	public Long getId() {
		return id;
	}
	public void setId(Long id) {
		this.id = id;
	}
	public Long getUserid() {
		return userid;
	}
	public void setUserid(Long userid) {
		this.userid = userid;
	}
	public Long getSigningrole() {
		return signingrole;
	}
	public void setSigningrole(Long signingrole) {
		this.signingrole = signingrole;
	}
	public Long getProductid() {
		return productid;
	}
	public void setProductid(Long productid) {
		this.productid = productid;
	}
	public Long getProducttype() {
		return producttype;
	}
	public void setProducttype(Long producttype) {
		this.producttype = producttype;
	}
	public Long getTime1() {
		return time1;
	}
	public void setTime1(Long time1) {
		// Accepts null, unlike the primitive overload above.
		this.time1 = time1;
	}
	public Long getTime2() {
		return time2;
	}
	public void setTime2(Long time2) {
		this.time2 = time2;
	}
	public String getEnddate() {
		return enddate;
	}
	public void setEnddate(String enddate) {
		this.enddate = enddate;
	}
	public Long getContractstatus() {
		return contractstatus;
	}
	public void setContractstatus(Long contractstatus) {
		this.contractstatus = contractstatus;
	}
	public String getCreatedate() {
		return createdate;
	}
	public void setCreatedate(String createdate) {
		this.createdate = createdate;
	}
	public String getUpdatedate() {
		return updatedate;
	}
	public void setUpdatedate(String updatedate) {
		this.updatedate = updatedate;
	}
	public Long getIsdelete() {
		return isdelete;
	}
	public void setIsdelete(Long isdelete) {
		this.isdelete = isdelete;
	}
	public String getSigningname() {
		return signingname;
	}
	public void setSigningname(String signingname) {
		this.signingname = signingname;
	}
	
}
