/*
 * One hold record holding amount, record time, status code and order id, all set by the
 * four-argument constructor. Display helpers reformat recordTime into a day and a weekday and map
 * the status code to its text. Waiting-to-pay records also expose two OverEvent actions, built on
 * demand with this record and a title, which the adapter shows as swipe buttons.
 */
package com.telvelio.vellator.deposit.ui.datasource;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class HoldItem {
    //金额
    private String amount;
    //记录时间
    private String recordTime;
    //事务id
    private String orderId;

    public String getOrderId() {
        return orderId;
    }

    //记录状态
    private int recordStatus;
    /**
     * Shared by every instance; SimpleDateFormat keeps state during a call, so these must be used
     * from one thread at a time.
     */
    private static SimpleDateFormat weekdayFormat = new SimpleDateFormat("EEEE");
    private static SimpleDateFormat dayFormat = new SimpleDateFormat("MM-dd");

    private static SimpleDateFormat recordTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");


    /**
     * Parses recordTime as year-month-day hour:minute and prints the full weekday name in the
     * default locale; a value in any other layout gives the empty string.
     */
    public String fmt2WeekDay(){


        String dateString="";
        try {
            dateString = weekdayFormat.format(recordTimeFormat.parse(recordTime));

        } catch (ParseException e) {
            e.printStackTrace();
        }


        return dateString;
    }

    /**
     * Uses the same parse as fmt2WeekDay but prints the zero-padded month and day joined by a
     * dash.
     */
    public String fmt2Day(){


        String dateString="";
        try {
            dateString = dayFormat.format(recordTimeFormat.parse(recordTime));

        } catch (ParseException e) {
            e.printStackTrace();
        }


        return dateString;
    }


    /**
     * Returns the empty string for a code outside the enum; for a waiting record it also rebuilds
     * list as a side effect.
     */
    public String getStatusText(){

        String msg="";

        if(recordStatus== EnityOperationStatus.WAITING_PAY.getStatus()){

            msg=EnityOperationStatus.WAITING_PAY.getMsg();
            slideLeftItem(EnityOperationStatus.WAITING_PAY);

        }else if(recordStatus==EnityOperationStatus.CANCELED.getStatus()){
            msg=EnityOperationStatus.CANCELED.getMsg();

        }else if(recordStatus==EnityOperationStatus.PAYED.getStatus()){
            msg=EnityOperationStatus.PAYED.getMsg();

        }else if(recordStatus==EnityOperationStatus.PAY_BILL.getStatus()){
            msg=EnityOperationStatus.PAY_BILL.getMsg();

        }else if(recordStatus==EnityOperationStatus.REQ_MONEY_BACK.getStatus()){
            msg=EnityOperationStatus.REQ_MONEY_BACK.getMsg();

        }else if(recordStatus==EnityOperationStatus.MONEY_BACK_OK.getStatus()){
            msg=EnityOperationStatus.MONEY_BACK_OK.getMsg();

        }
        return  msg;
    }

    private void slideLeftItem(EnityOperationStatus operationStatus){
        if(operationStatus==EnityOperationStatus.WAITING_PAY){

            // Replaces list on each call, so repeated calls hand out new OverEvent objects; index
            // 0 is the first action and index 1 the second.
            list=new ArrayList<OverEvent>();
            OverEvent temp=new OverEvent(this,"支付");
            list.add(temp);
            temp=new OverEvent(this,"撤单");
            list.add(temp);
        }

    }

    List<OverEvent>  list;
    /**
     * recordStatus is set only by the constructor, so for any status other than waiting this stays
     * null, including the no-argument constructor's default of 0 (PAYED).
     */
    public List<OverEvent> getOverEventList(){
        if(recordStatus==EnityOperationStatus.WAITING_PAY.getStatus()) {
            slideLeftItem(EnityOperationStatus.WAITING_PAY);
        }else if(recordStatus==EnityOperationStatus.PAYED.getStatus()) {    }

        return list;
    }


    public HoldItem(){

    }
    public HoldItem(String amount,String recordTime, int recordStatus,String orderId ){
        this.amount=amount;
        this.recordTime=recordTime;
        this.recordStatus=recordStatus;
        this.orderId=orderId;
    }
    public String getAmount() {
        return amount;
    }


}
