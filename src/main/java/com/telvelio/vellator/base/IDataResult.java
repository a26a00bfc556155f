/*
 * Callbacks through which MHandler reports the outcome of a request that MRunnable ran.
 */
package com.telvelio.vellator.base;

public interface IDataResult {
    /**
     * isStringData is true when the reply's data field was neither a JSON object nor an array; in
     * that case obj is a String.
     */
    void onHandlerSuc(int type, Object obj, boolean isStringData);

    void needLoginAgain(Object obj);

    void onHandlerFail(Object obj);

    void onNetWorkErr();

    void onDataErr();

    void loginTokenErr();

}
