/*
 * Holds one rental product record for Gson. Most fields carry @Expose, while the four date fields
 * validityperiodstart, validityperiodend, createdate and updatedate are DateBean objects without
 * it. Numbers such as id, state and operatorid are Long wrappers, and prices, rates and times are
 * strings; plain accessors store and return all of them unchanged. ProductInfo holds a subset of
 * the same names with the dates as strings, and no method here converts between the two.
 */
package abe.imodel;

import com.google.gson.annotations.Expose;

public class ProductBean extends BaseBean {
    /**
     * validEnd is an exposed string, separate from the DateBean validityperiodend, and no code
     * keeps the two in step.
     */
    @Expose
    private String validEnd;
    /**
     * The Long wrappers start null, so an absent key stays distinguishable from 0, but unboxing a
     * null to long throws NullPointerException.
     */
    @Expose
    private Long isdelete;
    @Expose
    private Long operatorid;
    private DateBean validityperiodend ;
    @Expose
    private String remark;
    private DateBean updatedate;
    private DateBean createdate;
    @Expose
    private Long state ;
    @Expose
    private Long id;
    @Expose
    private String useperiod;
    /**
     * Price and rate fields are strings, so a value like "30.00" keeps its exact text and must be
     * parsed before any arithmetic.
     */
    @Expose
    private String productprice;
    @Expose
    private String chargeunit;
    @Expose
    private String rate1;
    @Expose
    private String rate2;
    @Expose
    private String rate3;
    @Expose
    private String timeoutRate;
    private DateBean validityperiodstart;
    @Expose
    private String earliestgetcar;
    @Expose
    private String latestgetcar;
    @Expose
    private Long peoplenumb;
    @Expose
    private String productname;
    @Expose
    private String averagerental;
    @Expose
    private Long producttype;
    @Expose
    private String minimumtime;
    @Expose
    private String sharingtime;

    /**
     * 结束时间
     */
    public DateBean getValidityperiodend() {
        return validityperiodend;
    }

    /**
     * Stores the reference itself, so later changes to the same DateBean object also show through
     * this product.
     */
    public void setValidityperiodend(DateBean validityperiodend) {
        this.validityperiodend = validityperiodend;
    }

    /**
     * 起始时间
     */
    public DateBean getValidityperiodstart() {
        return validityperiodstart;
    }

    public void setValidityperiodstart(DateBean validityperiodstart) {
        this.validityperiodstart = validityperiodstart;
    }


    public void setId(Long id) {
        this.id = id;
    }

    public Long getId() {
        return id;
    }

    public void setProductname(String productname) {
        this.productname = productname;
    }

    public String getProductname() {
        return productname;
    }

    public void setProductprice(String productprice) {
        this.productprice = productprice;
    }

    public String getProductprice() {
        return productprice;
    }

    /**
     * producttype is a Long here but an Integer in ContractDetailBeanList, so copying between the
     * two needs a conversion such as intValue(), guarded by its own null check.
     */
    public void setProducttype(Long producttype) {
        this.producttype = producttype;
    }

    public Long getProducttype() {
        return producttype;
    }

    public void setAveragerental(String averagerental) {
        this.averagerental = averagerental;
    }

    public String getAveragerental() {
        return averagerental;
    }

    public void setChargeunit(String chargeunit) {
        this.chargeunit = chargeunit;
    }

    public String getChargeunit() {
        return chargeunit;
    }

    public void setMinimumtime(String minimumtime) {
        this.minimumtime = minimumtime;
    }

    public String getMinimumtime() {
        return minimumtime;
    }

    public void setOperatorid(Long operatorid) {
        this.operatorid = operatorid;
    }

    public Long getOperatorid() {
        return operatorid;
    }

    public void setPeoplenumb(Long peoplenumb) {
        this.peoplenumb = peoplenumb;
    }

    public Long getPeoplenumb() {
        return peoplenumb;
    }

    public void setUseperiod(String useperiod) {
        this.useperiod = useperiod;
    }

    public String getUseperiod() {
        return useperiod;
    }

    public void setSharingtime(String sharingtime) {
        this.sharingtime = sharingtime;
    }

    public String getSharingtime() {
        return sharingtime;
    }

    public void setRate1(String rate1) {
        this.rate1 = rate1;
    }

    public String getRate1() {
        return rate1;
    }

    public void setRate2(String rate2) {
        this.rate2 = rate2;
    }

    public String getRate2() {
        return rate2;
    }

    public void setRate3(String rate3) {
        this.rate3 = rate3;
    }

    public String getRate3() {
        return rate3;
    }

    public void setEarliestgetcar(String earliestgetcar) {
        this.earliestgetcar = earliestgetcar;
    }

    public String getEarliestgetcar() {
        return earliestgetcar;
    }

    public void setLatestgetcar(String latestgetcar) {
        this.latestgetcar = latestgetcar;
    }

    public String getLatestgetcar() {
        return latestgetcar;
    }

    /**
     * 创建时间
     */
    public DateBean getCreatedate() {
        return createdate;
    }

    public void setCreatedate(DateBean createdate) {
        this.createdate = createdate;
    }

    /**
     * 更新时间
     */
    public DateBean getUpdatedate() {
        return updatedate;
    }

    public void setUpdatedate(DateBean updatedate) {
        this.updatedate = updatedate;
    }

    /**
     * 状态
     */
    public Long getState() {
        return state;
    }

    /**
     * No check is made on the value; any Long, including null, is accepted.
     */
    public void setState(Long state) {
        this.state = state;
    }

    /**
     * 是否删除
     */
    public Long getIsdelete() {
        return isdelete;
    }

    public void setIsdelete(Long isdelete) {
        this.isdelete = isdelete;
    }

    /**
     * 逾期费率
     */
    public String getTimeoutRate() {
        return timeoutRate;
    }

    public void setTimeoutRate(String timeoutRate) {
        this.timeoutRate = timeoutRate;
    }

    public String getValidEnd() {
        return validEnd;
    }

    /**
     * Accepts any string without parsing it as a date.
     */
    public void setValidEnd(String validEnd) {
        this.validEnd = validEnd;
    }
}
