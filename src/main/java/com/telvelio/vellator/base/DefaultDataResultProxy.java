package com.telvelio.vellator.base;

import abe.qicow.GLog;

/**
 * No-op fallback that only logs; MBaseAct delegates to it before its own handling.
 */
public class DefaultDataResultProxy implements IDataResult {
    @Override
    public void onHandlerSuc(int type, Object obj, boolean isStringData) {
        GLog.bi("|||onHandlerSuc");
    }

    @Override
    public void needLoginAgain(Object obj) {

    }

    @Override
    public void onNetWorkErr() {
        GLog.bi("|||onNetWorkErr");
    }

    @Override
    public void onDataErr() {
        GLog.bi("|||onDataErr");
    }

    @Override
    public void onHandlerFail(Object obj) {

    }

    @Override
    public void loginTokenErr() {
        GLog.bi("|||loginTokenErr");
    }
}
