/*
 * Holds product values as a plain object with no Gson annotations, so a Gson limited to exposed
 * fields reads and writes none of its fields. It carries ProductBean's names minus validEnd,
 * isdelete, remark, state, timeoutRate, createdate and updatedate. It also keeps both validity
 * dates as strings instead of DateBean. Every accessor just stores or returns its field.
 */
package abe.imodel;

public class ProductInfo  extends BaseBean {
    /**
     * The wrapper fields start null, so getId() and the other Long getters return null until set,
     * and unboxing one without a check throws NullPointerException.
     */
    private Long id ;
    private String productname ;
    private String productprice ;
    private Long producttype ;
    private String averagerental ;
    private String chargeunit ;
    private String minimumtime ;
    private Long operatorid ;
    private Long peoplenumb ;
    private String useperiod ;
    private String sharingtime ;
    private String rate1 ;
    private String rate2 ;
    private String rate3 ;
    private String earliestgetcar ;
    private String latestgetcar ;
    /**
     * The dates are strings here, while ProductBean holds the same two values as DateBean, and no
     * method here formats or parses between them.
     */
    private String validityperiodstart ;
    private String validityperiodend ;

    public String getValidityperiodstart() {
        return validityperiodstart;
    }

    /**
     * Stores the text as given with no date parsing, so any string is accepted.
     */
    public void setValidityperiodstart(String validityperiodstart) {
        this.validityperiodstart = validityperiodstart;
    }

    public String getValidityperiodend() {
        return validityperiodend;
    }

    public void setValidityperiodend(String validityperiodend) {
        this.validityperiodend = validityperiodend;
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
     * producttype is a Long, matching ProductBean but not ContractDetailBeanList, whose
     * producttype is an Integer.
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

    /**
     * Like setEarliestgetcar, this setter does not compare its value with the other pickup time,
     * so the order of the two is never checked.
     */
    public void setLatestgetcar(String latestgetcar) {
        this.latestgetcar = latestgetcar;
    }
    public String getLatestgetcar() {
        return latestgetcar;
    }


}
