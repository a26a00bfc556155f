/*
 * Holds the data for the credit screen: three amounts kept as strings for display, order and user
 * ids, and a list of hold records. refreshHeaderView puts the amounts into the header and passes
 * the list by reference to a new CreditDetailAdapter.
 */
package com.telvelio.vellator.deposit.ui.datasource;

import java.util.ArrayList;
import java.util.List;

public class CreditDetail {
    //信用保障金
    private String creditLine;
    //待还金额
    private String unpaidBill;
    //可用金额
    private String availableCreditLine;
    private String orderId;



    public   String getCreditLine() {
        return creditLine;
    }

    public   void setCreditLine(String creditLine) {
        this.creditLine = creditLine;
    }

    public   String getUnpaidBill() {
        return unpaidBill;
    }

    public   void setUnpaidBill(String unpaidBill) {
        this.unpaidBill = unpaidBill;
    }

    public   String getAvailableCreditLine() {
        return availableCreditLine;
    }

    public   void setAvailableCreditLine(String availableCreditLine) {
        this.availableCreditLine = availableCreditLine;
    }

    public   String getOrderId() {
        return orderId;
    }

    public   void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    private String userId;


    /**
     * Starts empty and only grows through addHoldItem; getList returns this same list, not a copy,
     * so the adapter sees later additions.
     */
    private List<HoldItem> list=new ArrayList<HoldItem>();

    public   void addHoldItem(HoldItem hi){
        this.list.add(hi);
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public   List<HoldItem> getList(){
        return this.list;

    }
}
