/*
 * Error kinds, each pairing a numeric code with a display message. GET_DATA_FAILED and UN_KNOW
 * share code 3, so the code alone does not identify the constant.
 */
package com.telvelio.vellator.deposit.api;

public enum DepositErrType {


    DESPOSIT_AMOUNT_NOT_MUCH(4,"信用保证金不足，请充值")
    ,GET_DATA_ERR(2,"网络已断开，请连接后再试"),
    GET_DATA_FAILED(3,"获取数据失败，请稍候重试")
    ,UN_KNOW(3,"网络已断开，请连接后再试")

    ;
    private DepositErrType(int errType,String errMsg){
        this.errType=errType;
        this.errMsg=errMsg;
    }
    private int errType;

    public String getErrMsg() {
        return errMsg;
    }

    /**
     * Enum constants are single shared instances, so this changes the message that every later
     * getErrMsg caller sees for that constant.
     */
    public void setErrMsg(String errMsg) {
        this.errMsg = errMsg;
    }

    private String errMsg;
}
