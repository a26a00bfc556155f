/*
 * Pairs three order states with their numeric status codes and display texts. Only the code is
 * exposed, through getStatus.
 */
package com.telvelio.vellator.travel.traveldatasource;

/**
 * 行程（订单）状态：status 是服务端 orderStatus 的数值，用来决定行程列表的左滑操作
 */
public enum TravelEnityOperationStatus {

    WAITING_PAYS(1,"未支付"),
    ACTIVITY(200,"活动中"),
    OPEN_DOOR(201,"开门");

    private TravelEnityOperationStatus(int status, String msg) {
        this.status = status;
        this.msg = msg;
    }

    public int getStatus() {
        return status;
    }

    private int status;
    private String msg;
}
