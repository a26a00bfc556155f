/*
 * Default IDataResult that only writes success, network-error, data-error and token-error events
 * to GLog. needLoginAgain and onHandlerFail do nothing. MBaseAct forwards its callbacks here
 * before adding its own handling.
 */
package com.telvelio.vellator.base;

import abe.qicow.GLog;

public class DefaultDataResultProxy implements IDataResult {
    @Override
    public void onHandlerSuc(int type, Object obj, boolean isStringData) {
        GLog.i("|||onHandlerSuc");
    }

    @Override
    public void needLoginAgain(Object obj) {

    }

    @Override
    public void onNetWorkErr() {
        GLog.i("|||onNetWorkErr");
    }

    @Override
    public void onDataErr() {
        GLog.i("|||onDataErr");
    }

    @Override
    public void onHandlerFail(Object obj) {

    }

    @Override
    public void loginTokenErr() {
        GLog.i("|||loginTokenErr");
    }
}
