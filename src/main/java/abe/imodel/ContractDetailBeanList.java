/*
 * Holds one rental contract record for JSON, and every data field carries Gson's @Expose, so a
 * Gson built with excludeFieldsWithoutExposeAnnotation still reads and writes all of them. Each
 * getter returns its field and each setter stores its argument, with no parsing, checks or links
 * between fields. Prices, rates and dates are kept as raw strings, and identifiers and counts as
 * Integer. ProductBean holds an overlapping set of names but uses Long numbers and DateBean dates.
 */
package abe.imodel;

import com.google.gson.annotations.Expose;

/**
 * 租车合同
 */
public class ContractDetailBeanList extends BaseBean {
    /**
     * The fields are package-private, so any class in abe.imodel can read or write them directly
     * without the setters. The Integer fields start null, and unboxing a null to int throws
     * NullPointerException.
     */
    @Expose
    String validEnd;
    @Expose
    Integer isdelete;
    @Expose
    Integer operatorid;
    @Expose
    String createdate;
    @Expose
    String updatedate;
    /**
     * These string forms of the validity period sit beside validityperiodstart and
     * validityperiodend. No method here fills one from the other, so each holds only what its own
     * setter or the parser wrote.
     */
    @Expose
    String validityperiodstartString;
    @Expose
    String validityperiodendString ;
    @Expose
    String remark;

    /**
     * id is an Integer, whereas ProductBean keeps its id as a Long. A value above 2147483647 fits
     * there but makes Gson fail when it parses that value into this field.
     */
    @Expose
    Integer id;
    @Expose
    String productnumb;
    @Expose
    Integer producttype;
    @Expose
    String useperiod;
    /**
     * Money values are strings, so a price like "12.50" keeps its exact text and any arithmetic
     * must parse it first.
     */
    @Expose
    String productprice;
    @Expose
    String chargeunit;
    /**
     * rate1, rate2 and rate3 are independent strings, and nothing here orders or combines them.
     */
    @Expose
    String rate1;
    @Expose
    String rate2;
    @Expose
    String rate3;
    /**
     * outdate is an Integer while timeoutRate is a String, and nothing here computes one from the
     * other.
     */
    @Expose
    Integer outdate;
    @Expose
    String timeoutRate;
    @Expose
    String validityperiodstart;
    @Expose
    String validityperiodend;
    /**
     * earliestgetcar and latestgetcar are stored as free text, so their order is not checked here.
     */
    @Expose
    String earliestgetcar;
    @Expose
    String latestgetcar;
    @Expose
    Integer peoplenumb;
    @Expose
    String productname;
    @Expose
    String category;
    @Expose
    String averagerental;
    @Expose
    Integer state ;
    @Expose
    String minimumtime;
    @Expose
    String sharingtime;
    /**
     * companyName exists in this class but not in ProductBean or ProductInfo, so a copy made from
     * those types leaves it null.
     */
    @Expose
    String companyName;

    /**
     * 平均租金
     */
    public String getAveragerental() {
        return averagerental;
    }

    /**
     * Stores the string as given; like every setter here, it neither trims nor validates.
     */
    public void setAveragerental(String averagerental) {
        this.averagerental = averagerental;
    }

    /**
     * 车辆分类
     */
    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getChargeunit() {
        return chargeunit;
    }

    public void setChargeunit(String chargeunit) {
        this.chargeunit = chargeunit;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    /**
     * 创建时间
     */
    public String getCreatedate() {
        return createdate;
    }

    public void setCreatedate(String createdate) {
        this.createdate = createdate;
    }

    /**
     * 最早取车时间
     */
    public String getEarliestgetcar() {
        return earliestgetcar;
    }

    public void setEarliestgetcar(String earliestgetcar) {
        this.earliestgetcar = earliestgetcar;
    }

    /**
     * ID
     */
    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    /**
     * 删除
     */
    public Integer getIsdelete() {
        return isdelete;
    }

    /**
     * Accepts null as well as any int value, and no range is enforced.
     */
    public void setIsdelete(Integer isdelete) {
        this.isdelete = isdelete;
    }

    /**
     * 最晚取车时间
     */
    public String getLatestgetcar() {
        return latestgetcar;
    }

    public void setLatestgetcar(String latestgetcar) {
        this.latestgetcar = latestgetcar;
    }

    /**
     * 起订时间
     */
    public String getMinimumtime() {
        return minimumtime;
    }

    public void setMinimumtime(String minimumtime) {
        this.minimumtime = minimumtime;
    }

    /**
     * 运营商ID
     */
    public Integer getOperatorid() {
        return operatorid;
    }

    public void setOperatorid(Integer operatorid) {
        this.operatorid = operatorid;
    }

    public Integer getOutdate() {
        return outdate;
    }

    public void setOutdate(Integer outdate) {
        this.outdate = outdate;
    }

    /**
     * 乘坐人数
     */
    public Integer getPeoplenumb() {
        return peoplenumb;
    }

    public void setPeoplenumb(Integer peoplenumb) {
        this.peoplenumb = peoplenumb;
    }

    /**
     * 车辆名称
     */
    public String getProductname() {
        return productname;
    }

    public void setProductname(String productname) {
        this.productname = productname;
    }

    public String getProductnumb() {
        return productnumb;
    }

    public void setProductnumb(String productnumb) {
        this.productnumb = productnumb;
    }

    /**
     * 租金
     */
    public String getProductprice() {
        return productprice;
    }

    public void setProductprice(String productprice) {
        this.productprice = productprice;
    }

    public Integer getProducttype() {
        return producttype;
    }

    public void setProducttype(Integer producttype) {
        this.producttype = producttype;
    }

    /**
     * 费率1
     */
    public String getRate1() {
        return rate1;
    }

    public void setRate1(String rate1) {
        this.rate1 = rate1;
    }

    /**
     * 费率2
     */
    public String getRate2() {
        return rate2;
    }

    public void setRate2(String rate2) {
        this.rate2 = rate2;
    }

    /**
     * 费率3
     */
    public String getRate3() {
        return rate3;
    }

    public void setRate3(String rate3) {
        this.rate3 = rate3;
    }

    /**
     * 备注
     */
    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getSharingtime() {
        return sharingtime;
    }

    public void setSharingtime(String sharingtime) {
        this.sharingtime = sharingtime;
    }

    /**
     * 状态
     */
    public Integer getState() {
        return state;
    }

    public void setState(Integer state) {
        this.state = state;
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

    /**
     * 修改时间
     */
    public String getUpdatedate() {
        return updatedate;
    }

    public void setUpdatedate(String updatedate) {
        this.updatedate = updatedate;
    }

    /**
     * 使用期限
     */
    public String getUseperiod() {
        return useperiod;
    }

    public void setUseperiod(String useperiod) {
        this.useperiod = useperiod;
    }


    /**
     * 结束时间
     */
    public String getValidityperiodend() {
        return validityperiodend;
    }

    public void setValidityperiodend(String validityperiodend) {
        this.validityperiodend = validityperiodend;
    }

    /**
     * 起始时间
     */
    public String getValidityperiodstart() {
        return validityperiodstart;
    }

    public void setValidityperiodstart(String validityperiodstart) {
        this.validityperiodstart = validityperiodstart;
    }

    /**
     * validEnd is one of three end-of-validity values, alongside validityperiodend and
     * validityperiodendString. Each getter returns only its own field, with no fallback to the
     * others.
     */
    public String getValidEnd() {
        return validEnd;
    }

    public void setValidEnd(String validEnd) {
        this.validEnd = validEnd;
    }

    public String getValidityperiodstartString() {
        return validityperiodstartString;
    }

    public void setValidityperiodstartString(String validityperiodstartString) {
        this.validityperiodstartString = validityperiodstartString;
    }

    public String getValidityperiodendString() {
        return validityperiodendString;
    }

    public void setValidityperiodendString(String validityperiodendString) {
        this.validityperiodendString = validityperiodendString;
    }
}
