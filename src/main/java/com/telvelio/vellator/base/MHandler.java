/*
 * Dispatcher on the thread that created it. It maps the what code of each message posted by
 * MRunnable to the matching IDataResult callback and passes the request type given at construction
 * on success. Code 3 (HANDLER_TYPE_FAIL) and any code not listed here are ignored.
 */
package com.telvelio.vellator.base;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

public class MHandler extends Handler {


    public static final String GET_DATA_FAILED = "获取数据失败，请稍候重试";

    public static final int HANDLER_FAIL = 2;
    public static final int HANDLER_DATA_ERR = 5;
    public static final int HANDLER_OK = 4;
    public static final int HANDLER_NETWORK_ERR = 6;
    public static final int HANDLER_TYPE_FAIL = 3;
    public static final int HANDLER_OK_NOT_OBJ = 7;
    public static final int HANDLER_TYPE_RECOMMIT_FAIL = 8;


    private IDataResult dataResult;
    public static final String GET_DATA_ERR = "网络已断开，请连接后再试";

    private int type;
    private Context context;

    public MHandler(int type, IDataResult dataResult) {
        super();
        this.type = type;
        this.dataResult = dataResult;
    }

    /**
     * Leaves type at 0, so success callbacks from this handler report type 0.
     */
    public MHandler(IDataResult dataResult) {
        this.dataResult = dataResult;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        if (msg.what == HANDLER_NETWORK_ERR) {//断网

            dataResult.onNetWorkErr();

        } else if (msg.what == HANDLER_DATA_ERR) {//返回值异常

            dataResult.onDataErr();

        } else if (msg.what == HANDLER_FAIL) {// 失败

            dataResult.onHandlerFail(msg.obj);

        } else if (msg.what == HANDLER_OK) {// 返回值为对象

            dataResult.onHandlerSuc(type, msg.obj, false);
        } else if (msg.what == HANDLER_OK_NOT_OBJ) {
            // A plain-string result first calls onHandlerFail with the string and then
            // onHandlerSuc with isStringData true, both with the same obj. In MBaseAct that means
            // a reply whose data is "ok" toasts "ok" and then reports success.
            dataResult.onHandlerFail(msg.obj);
            dataResult.onHandlerSuc(type, msg.obj,true);
        } else if (msg.what == HANDLER_TYPE_RECOMMIT_FAIL){
            //重新登陆
            dataResult.needLoginAgain(msg.obj);

        }


    }

}
