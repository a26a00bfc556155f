/*
 * Holds one rule record for a rental time band: who signed it, which product, vehicle group and
 * operation area it covers, how many minutes before service a booking may be made, its rates and
 * prices, and its active, paid, given and deleted flags. Every field is public and also has a
 * getter and setter that read and write that same field, so both access paths always see the same
 * value. No field is checked, converted or defaulted here. Numbers, money and dates keep whatever
 * type and text the caller stores.
 */
package com.telvelio.vellator.car_rule.v3;

/**
 * 这是关于时间段的信息
 */
public class AutoSelectedTravelPo {
    /**
     * All fields use wrapper types, so any of them may be null. Unboxing a null Long or Integer
     * into a primitive throws NullPointerException.
     */
    public Long id;

    public Long userid;

    public Long signingrole;

    public Long productid;

    public Long producttype;

    /**
     * Together with time2 this forms a window of minutes before service. Nothing here enforces
     * time1 <= time2 or rejects negative values.
     */
    public Long time1;//服务前最小提前分钟数

    public Long time2;//服务前最大提前分钟数

    /**
     * This is kept as text with no unit or format fixed by this class, so callers must parse it
     * before doing any arithmetic.
     */
    public String totalTime;//租车时长

    public Long contracttype;

    public Long contractstatus;

    /**
     * This flag is stored as a Long rather than a boolean, and this class does not restrict its
     * values.
     */
    public Long isdelete;

    public String signingname;

    public Long signingdefault;

    public String belongToGroup;//所属的车辆类型

    public String operationAreaGroupID;//所属的运营区域ID

    public String agreementUrl;

    /**
     * From here on, identifiers and flags are Integer, while those above are Long.
     * Long.equals(Integer) is false even for equal numbers, so compare values rather than boxed
     * objects across the two groups.
     */
    public Integer ruleid;

    public Integer isactive;

    public Integer isgiven;

    public Integer giventype;

    public Integer givenid;

    public Integer ispay;

    public Integer operatorid;

    /**
     * Rates and prices are strings. Parse them, for example with BigDecimal, before calculating,
     * because a null or non-numeric value passes through unchanged.
     */
    public String timeoutRate;//时间段内的超时费率

    public String rate;//时间段内的基础费率

    public String averagerental;   //时间段2个小时以内的租车价格，租金

    public String productprice;	//时间段内的日均价格，日均租金

    /**
     * Dates are plain strings with no format fixed by this class, so expiry or ordering checks
     * must parse them first.
     */
    public String enddate;//规则到期时间

    public String createdate;//创建时间

    public String updatedate;//更新时间

    /**
     * The giver is kept as free text, separately from the numeric givenid and giventype.
     */
    public String givener;//赠予人

    /**
     * The accessors below return or replace the field itself, with no validation on the way in or
     * out.
     */
    public String getBelongToGroup() {
        return belongToGroup;
    }

    public void setBelongToGroup(String belongToGroup) {
        this.belongToGroup = belongToGroup;
    }

    public String getOperationAreaGroupID() {
        return operationAreaGroupID;
    }

    public void setOperationAreaGroupID(String operationAreaGroupID) {
        this.operationAreaGroupID = operationAreaGroupID;
    }

    public String getEnddate() {
        return enddate;
    }

    public void setEnddate(String enddate) {
        this.enddate = enddate;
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
        this.time1 = time1;
    }

    public Long getTime2() {
        return time2;
    }

    public void setTime2(Long time2) {
        this.time2 = time2;
    }

    public Long getContracttype() {
        return contracttype;
    }

    public void setContracttype(Long contracttype) {
        this.contracttype = contracttype;
    }

    public Long getContractstatus() {
        return contractstatus;
    }

    public void setContractstatus(Long contractstatus) {
        this.contractstatus = contractstatus;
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

    public String getAgreementUrl() {
        return agreementUrl;
    }

    public void setAgreementUrl(String agreementUrl) {
        this.agreementUrl = agreementUrl;
    }

    public Integer getRuleid() {
        return ruleid;
    }

    public void setRuleid(Integer ruleid) {
        this.ruleid = ruleid;
    }

    public Integer getIsactive() {
        return isactive;
    }

    public void setIsactive(Integer isactive) {
        this.isactive = isactive;
    }

    public Integer getIsgiven() {
        return isgiven;
    }

    public void setIsgiven(Integer isgiven) {
        this.isgiven = isgiven;
    }

    public Integer getGiventype() {
        return giventype;
    }

    public void setGiventype(Integer giventype) {
        this.giventype = giventype;
    }

    public Integer getGivenid() {
        return givenid;
    }

    public void setGivenid(Integer givenid) {
        this.givenid = givenid;
    }

    public Integer getIspay() {
        return ispay;
    }

    public void setIspay(Integer ispay) {
        this.ispay = ispay;
    }

    public String getRate() {
        return rate;
    }

    public void setRate(String rate) {
        this.rate = rate;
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

    public String getGivener() {
        return givener;
    }

    public void setGivener(String givener) {
        this.givener = givener;
    }
}
