/*
 * Holds one order for Gson. Its exposed fields carry the order id, a numeric status, several time
 * strings, start and end StationBean values, and nested UserBean, PaymentBean and CarInfoBean
 * objects. OrderStatusEnum lists the status codes with Chinese descriptions, but nothing here
 * links the int field to the enum. Callers therefore compare getOrderstatus() against a constant's
 * LITERAL themselves. The accessors only store and return values.
 */
package abe.imodel;

import com.google.gson.annotations.Expose;

public class OrderBean extends BaseBean {

    @Expose
    private String orderid ;
    /**
     * orderstatus is a primitive int, so an order parsed without this key reads as 0, which
     * matches no OrderStatusEnum code.
     */
    @Expose
    private int orderstatus ;
    @Expose
    private String createdateBo ;
    @Expose
    private StationBean startStation ;
    @Expose
    private StationBean endStation ;
    @Expose
    private String actualGetcarTimesBo ;
    @Expose
    private String actualOffcarTimesBo ;
    @Expose
    private String expectedEarliestGetcarTimesBo ;
    @Expose
    private String expectedEarliestOffcarTimesBo ;
    @Expose
    private String expectedLatestGetcarTimesBo ;
    @Expose
    private String expectedLatestOffcarTimesBo ;
    @Expose
    private String userGetcarTimesBo ;
    /**
     * The three nested objects start null and stay null when the JSON omits them, so callers must
     * null-check them before reading through them.
     */
    @Expose
    private UserBean userBo = null ;
    @Expose
    private PaymentBean signingBo = null ;
    @Expose
    private CarInfoBean carBo = null ;
    /**
     * notPayMoney has a getter but no setter, so only Gson's field reflection or code inside this
     * class can move it from its default of 0.0.
     */
    @Expose
    private double notPayMoney ;


    /**
     * The codes group by hundreds: 100 and 101 are booking results, 200 to 202 are states during
     * use, 300 and 301 are cancellations by the user or the system, 400 is completion and 500 is
     * an overdue return. For example, an order whose getOrderstatus() is 301 matches
     * SYSCANCEL.LITERAL.
     */
    public enum OrderStatusEnum {
        ADVANCESUCCESS(100,"预定成功") ,
        ADVANCEERROR(101,"预定失败") ,
        ACTIVITY(200,"活动中") ,
        OPENDOOR(201,"开车门") ,
        FIRE(202,"点火") ,
        CANCEL(300,"用户取消") ,
        SYSCANCEL(301,"系统取消") ,
        OVER(400,"完成") ,
        ARREARS(500,"逾期未还车") ;

        /**
         * LITERAL holds the numeric status code and DES the display text. The enum's ordinal
         * differs: OVER has ordinal 7 but LITERAL 400, so ordinal() must not stand in for the
         * code.
         */
        public int LITERAL ;
        public String DES ;

        OrderStatusEnum(int value, String des) {
            LITERAL = value ;
            DES = des ;
        }
    }

    public void setOrderid(String orderid) {
        this.orderid = orderid;
    }
    public String getOrderid() {
        return orderid;
    }

    /**
     * Takes an Integer but stores into an int, so passing null throws NullPointerException on
     * unboxing. The getter boxes the int back and never returns null.
     */
    public void setOrderstatus(Integer orderstatus) {
        this.orderstatus = orderstatus;
    }
    public Integer getOrderstatus() {
        return orderstatus;
    }

    /**
     * The parameter is named createdate, but the value is stored in createdateBo.
     */
    public void setCreatedateBo(String createdate) {
        this.createdateBo = createdate;
    }
    public String getCreatedateBo() {
        return createdateBo;
    }

    public void setStartStation(StationBean startStation) {
        this.startStation = startStation;
    }
    public StationBean getStartStation() {
        return startStation;
    }

    public void setEndStation(StationBean endStation) {
        this.endStation = endStation;
    }
    public StationBean getEndStation() {
        return endStation;
    }

    public void setActualGetcarTimesBo(String actualGetcarTimesBo) {
        this.actualGetcarTimesBo = actualGetcarTimesBo;
    }
    public String getActualGetcarTimesBo() {
        return actualGetcarTimesBo;
    }

    public void setActualOffcarTimesBo(String actualOffcarTimesBo) {
        this.actualOffcarTimesBo = actualOffcarTimesBo;
    }
    public String getActualOffcarTimesBo() {
        return actualOffcarTimesBo;
    }

    public void setExpectedEarliestGetcarTimesBo(String expectedEarliestGetcarTimesBo) {
        this.expectedEarliestGetcarTimesBo = expectedEarliestGetcarTimesBo;
    }
    public String getExpectedEarliestGetcarTimesBo() {
        return expectedEarliestGetcarTimesBo;
    }

    public void setExpectedEarliestOffcarTimesBo(String expectedEarliestOffcarTimesBo) {
        this.expectedEarliestOffcarTimesBo = expectedEarliestOffcarTimesBo;
    }
    public String getExpectedEarliestOffcarTimesBo() {
        return expectedEarliestOffcarTimesBo;
    }

    public void setExpectedLatestGetcarTimesBo(String expectedLatestGetcarTimesBo) {
        this.expectedLatestGetcarTimesBo = expectedLatestGetcarTimesBo;
    }
    public String getExpectedLatestGetcarTimesBo() {
        return expectedLatestGetcarTimesBo;
    }

    public void setExpectedLatestOffcarTimesBo(String expectedLatestOffcarTimesBo) {
        this.expectedLatestOffcarTimesBo = expectedLatestOffcarTimesBo;
    }
    public String getExpectedLatestOffcarTimesBo() {
        return expectedLatestOffcarTimesBo;
    }

    public void setUserGetcarTimesBo(String userGetcarTimesBo) {
        this.userGetcarTimesBo = userGetcarTimesBo;
    }
    public String getUserGetcarTimesBo() {
        return userGetcarTimesBo;
    }

    public void setUserBo(UserBean userBo) {
        this.userBo = userBo;
    }
    public UserBean getUserBo() {
        return userBo;
    }

    public void setSigningBo(PaymentBean signingBo) {
        this.signingBo = signingBo;
    }
    public PaymentBean getSigningBo() {
        return signingBo;
    }

    public void setCarBo(CarInfoBean carBo) {
        this.carBo = carBo;
    }
    public CarInfoBean getCarBo() {
        return carBo;
    }

    public double getNotPayMoney() {
        return notPayMoney;
    }
}
