/*
 * Record statuses, each pairing a status number with display text. HoldItem matches on the number,
 * not the declaration order, so PAYED is 0 and WAITING_PAY is 1.
 */
package com.telvelio.vellator.deposit.ui.datasource;

public enum EnityOperationStatus {

    WAITING_PAY(1,"待缴费"),
    PAYED(0,"已支付"),
    CANCELED(2,"已取消"),
    PAY_BILL(3,"账单消费"),
    REQ_MONEY_BACK(4,"申请提现"),
    MONEY_BACK_OK(5,"提现完成");

    private EnityOperationStatus(int status, String msg) {
        this.status = status;
        this.msg = msg;
    }

    public String getMsg() {
        return msg;
    }



    public int getStatus() {
        return status;
    }

    private int status;
    private String msg;
}
