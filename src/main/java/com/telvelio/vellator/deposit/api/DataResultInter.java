/*
 * Callback with one success method that takes a result object and four error methods, each given
 * an error type or a message.
 */
package com.telvelio.vellator.deposit.api;

public interface DataResultInter {

    void     onSuccess(Object obj);
    void     onErr(DepositErrType errType);
    void     onErrError(String errError);
    void     onErrMsg(String msg);
    void     onErrPay(String msg);
}
