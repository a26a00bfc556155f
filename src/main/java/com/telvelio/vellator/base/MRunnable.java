/*
 * Background task that POSTs the parameters to a fixed host plus the given path, parses the JSON
 * reply and posts one classified message to its MHandler. A null reply or any parse failure
 * becomes HANDLER_DATA_ERR. A returnFlag equal to Constant.REQ_SUCC becomes HANDLER_OK carrying
 * the data object or array, or HANDLER_OK_NOT_OBJ carrying data as a string. Any other flag
 * becomes either a re-login message or a plain failure carrying returnMsg. Every call to
 * sendHandlerMessage also signals the wait dialog through Notificationcenter, even when there is
 * no handler.
 */
package com.telvelio.vellator.base;

import abe.http.HttpManager;
import abe.qicow.GLog;
import abe.util.Constant;

import android.os.Handler;
import android.os.Message;

import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import reside.badzc.wait.Notificationcenter;

public class MRunnable implements Runnable {

    private List<NameValuePair> list;
    private MHandler handler;
    private String api;

    public MRunnable(String api,List<NameValuePair> list, MHandler handler) {
        super();
        this.list = list;
        this.handler = handler;
        this.api = api;
    }

    @Override
    public void run() {
        // request() prefixes the host itself
        String result = request(api, list);
        GLog.e("runnable -- 返回结果.：");
        // A missing reply is reported as a data error whose obj is the code 5 itself, not a
        // message text.
        if (result == null) {

            sendHandlerMessage(handler, MHandler.HANDLER_DATA_ERR, MHandler.HANDLER_DATA_ERR);
        } else {

            try {
                JSONObject jo = new JSONObject(result);
                if (jo.getInt("returnFlag") == Constant.REQ_SUCC) {
                    // optJSONObject returns null when data is absent or not an object, so the
                    // array case and then the string case are tried next.
                    JSONObject dataObject = jo.optJSONObject("data");
                    if (dataObject != null) {
                        sendHandlerMessage(handler, dataObject, MHandler.HANDLER_OK);
                    } else {
                        JSONArray dataArray = jo.optJSONArray("data");
                        if (dataArray != null) {
                            sendHandlerMessage(handler, dataArray, MHandler.HANDLER_OK);
                        } else {
                            // optString yields an empty string when data is absent, so a
                            // successful reply without data still arrives as HANDLER_OK_NOT_OBJ.
                            sendHandlerMessage(handler, jo.optString("data"), MHandler.HANDLER_OK_NOT_OBJ);
                        }
                    }
                } else {
                    String returnMsg = jo.getString("returnMsg");
                    // mesgCode defaults to "0" when data is not an object, which never matches the
                    // re-login codes.
                    String mesgCode;
                    if(jo.optJSONObject("data") != null) {
                        mesgCode = jo.optJSONObject("data").optString("mesgCode");
                    } else {
                        mesgCode = "0";
                    }

                    // Codes 401, 402, 403 and 404 go to needLoginAgain through
                    // HANDLER_TYPE_RECOMMIT_FAIL, carrying data.mesg instead of returnMsg. If mesg
                    // is missing, getString throws and the catch below reports a data error.
                    if (mesgCode.equals("404") || mesgCode.equals("403")|| mesgCode.equals("402") || mesgCode.equals("401")){
                        String mesg = jo.getJSONObject("data").getString("mesg");
                        sendHandlerMessage(handler, mesg, MHandler.HANDLER_TYPE_RECOMMIT_FAIL);
                    } else {
                        sendHandlerMessage(handler,returnMsg,MHandler.HANDLER_FAIL);
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
                // Every JSON error ends here as HANDLER_DATA_ERR with an empty-string obj,
                // including a missing returnFlag or, on failure, a missing returnMsg.
                sendHandlerMessage(handler, "", MHandler.HANDLER_DATA_ERR);

            }
        }
    }

    /**
     * Prepends the fixed host, so callers pass only the relative API path.
     */
    public static String request(String url, List<NameValuePair> list) {
        return HttpManager.getInstance().sendPostRequestReturnStr("https://www.rental.example/" + url, list);
    }

    /**
     * 发送Handler数据
     *
     * @param handler Handler对象
     * @param obj     封装数据
     * @param type    数据类型
     */
    public static void sendHandlerMessage(Handler handler, Object obj, int type) {
        // This notice is posted before the null check, so even a call with a null handler signals
        // "wait_dialog_key".
        Notificationcenter.getNotificationcenter().sendMsg("wait_dialog_key",null);

        if (null == handler) {
            return;
        }
        Message msg = new Message();
        msg.obj = obj;
        msg.what = type;
        handler.sendMessage(msg);
    }

}
