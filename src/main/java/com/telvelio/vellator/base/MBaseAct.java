/*
 * Activity base that sends HTTP POST requests and receives their outcomes as IDataResult callbacks
 * on itself. sendRequest shows the wait dialog, wraps the call in an MRunnable whose MHandler
 * points back at this activity with the given type, and hands the runnable to ThreadManager. Each
 * callback first forwards to a logging DefaultDataResultProxy and dismisses the dialog. Failures
 * also toast the server message, and session loss opens AnotherPlaceLogin's dialog. Window, theme,
 * GlobalApp registration and analytics setup follow BaseActivity.
 */
package com.telvelio.vellator.base;

import abe.conversational_warn.WaitDialog;
import abe.http.Coolie;
import abe.util.AnotherPlaceLogin;
import abe.vrice.GlobalApp;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import info.dorletra.utils.ThreadManager;

import java.util.List;

import org.apache.http.NameValuePair;

public abstract class MBaseAct extends FragmentActivity implements View.OnClickListener, IDataResult {
    public WaitDialog mWaitDialog = null;
    public Activity context;
    /**
     * Anonymous subclass of the logging proxy. Every result callback below forwards to it before
     * doing its own work.
     */
    private DefaultDataResultProxy dataResult = new DefaultDataResultProxy() {};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 去掉Activity上面的标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setTheme(android.R.style.Theme_Holo_Light_NoActionBar);
        super.onCreate(savedInstanceState);
        context = this;
        GlobalApp.getInstance().add(this);
        mWaitDialog = WaitDialog.init(this);
        mWaitDialog.setCancelable(true);
    }



    /**
     * A subclass that overrides this should call super, or the wait dialog shown by sendRequest
     * stays open.
     */
    @Override
    public void onHandlerSuc(int type, Object obj,boolean isStringData) {
        mWaitDialog.dismiss();
        dataResult.onHandlerSuc(type, obj,isStringData);
    }

    @Override
    public void onNetWorkErr() {
        dataResult.onNetWorkErr();
        mWaitDialog.dismiss();
    }

    @Override
    public void onDataErr() {
        dataResult.onDataErr();
        mWaitDialog.dismiss();
    }

    @Override
    public void loginTokenErr() {
        dataResult.loginTokenErr();
        mWaitDialog.dismiss();
    }

    public void sendRequest(String url, List<NameValuePair> params) {
        // Uses type 0, so onHandlerSuc receives 0 for every request sent this way.
        sendRequest(0, url, params);
    }

    public void sendRequest(int type, String url, List<NameValuePair> params) {
        // MHandler uses the no-argument Handler constructor, so it binds to the calling thread's
        // looper and the callbacks run there. The type comes back unchanged: sendRequest(3, ...)
        // ends in onHandlerSuc(3, ...).
        MHandler mHandler = new MHandler(type, this);
        MRunnable mRunnable = new MRunnable(url, params, mHandler);
        mWaitDialog.show(null);
        ThreadManager.sendReq(this, mRunnable);
    }

    @Override
    public void onHandlerFail(Object obj) {
        dataResult.onHandlerFail(obj);
        mWaitDialog.dismiss();
        // For HANDLER_FAIL, MRunnable sends the reply's returnMsg string, which this cast and the
        // toast rely on.
        String errMsg = (String) obj;
        Toast.makeText(this, errMsg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void needLoginAgain(Object obj) {
        dataResult.onHandlerFail(obj);
        mWaitDialog.dismiss();
        // Here obj is the data.mesg text that MRunnable sends for message codes 401 to 404, and it
        // is shown in the session-lost dialog.
        AnotherPlaceLogin.sessionLostDialog(this,(String)obj);
    }

    @Override
    protected void onDestroy() {
        GlobalApp.getInstance().remove(this);
        Coolie.sendHandlerMessage(null, null, 0);
        mWaitDialog.dismiss();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // 一般直接使用MobclickAgent.onResume(this)统计时长
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
