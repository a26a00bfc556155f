/*
 * Wraps the app's server calls for stations, orders, contracts, document checks and car control.
 * Most public methods queue a Runnable with ThreadManager.doWork, post form fields through
 * request, parse the JSON reply and report back only through sendHandlerMessage. In most methods,
 * returnFlag 200 means success and sends a result with what 1 or a Constant code. Otherwise a
 * data.mesgCode of 401 to 404 sends data.mesg with what 404, and other failures send a text with
 * what 2. Station data moves through the static fields: getSiteUpdates fills the delta lists via
 * parseStationDelta, saveStation writes one kind of change to the database and reloads sqSite, and
 * getCarNumber then queries each station in sqSite.
 */
package abe.http;

import abe.imodel.ActiveOrderBean;
import abe.imodel.AreaGroup;
import abe.imodel.AreaGroup2;
import abe.imodel.OrderBean;
import abe.imodel.ProductInfo;
import abe.imodel.ProtocolBean;
import abe.imodel.SigningPo;
import abe.imodel.Site;
import abe.imodel.SiteNumber;
import abe.imodel.StationForDrawInfo;
import abe.imodel.UserPowerBean;
import abe.imodel.UserStatusBean;
import abe.util.Constant;
import abe.util.DatabaseUtil;
import abe.util.JXConstants;
import abe.util.ShareUtils;
import abe.vrice.CheckAuthInfoCompletedUtil.AuthParams;

import static abe.vrice.CheckAuthInfoCompletedUtil.AuthParams.DOCUMENT_FAILED_TO_RECOMMIT;
import static abe.vrice.CheckAuthInfoCompletedUtil.AuthParams.DOCUMENT_NOT_COMMIT;
import static abe.vrice.CheckAuthInfoCompletedUtil.AuthParams.DOCUMENT_NOT_FULLED;
import static abe.vrice.CheckAuthInfoCompletedUtil.AuthParams.DOCUMENT_ON_GOING;
import static abe.vrice.CheckAuthInfoCompletedUtil.AuthParams.DOCUMENT_SUCCESS;
import static abe.vrice.CheckAuthInfoCompletedUtil.AuthParams.UPLOAD_JIAOZHAO;
import static abe.vrice.CheckAuthInfoCompletedUtil.AuthParams.UPLOAD_SHENGFEN;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import info.dorletra.utils.GsonUtils;
import info.dorletra.utils.ThreadManager;
import info.dorletra.utils.Utils;
import info.dorletra.utils.Validator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import reside.badzc.wait.Notificationcenter;

/**
 * Has only static members. The station fields below are shared by every caller and are written
 * inside the Runnables passed to ThreadManager.doWork, so their contents depend on which task ran
 * last.
 */
public class Coolie {
  /**
   * Reassigned by parseAreaGroupStations on each call, first to a new empty list and then to the
   * caller's list once a station is appended. After getSites it is the accumulated list, unless
   * the last group had no stations, in which case it is left empty.
   */
  public static List<Site> sitelist;// 站点数据
  /**
   * Filled only by saveStation from its database read-back, and replaced by a new list each time
   * the cursor is non-null. getCarNumber reads its size, so saveStation has to have run before
   * getCarNumber is called.
   */
  public static List<Site> sqSite;// 数据库中的站点数据
  /**
   * Each flag is set by parseStationDelta when its section of the delta is non-empty, and
   * saveStation clears it after writing that kind of change. saveStation handles only one flag per
   * call.
   */
  public static boolean siteAdded = false, siteUpdated = false, siteDeleted = false;// 判断更新数据
  /**
   * Stations from the add section of the last parsed delta, each with its group's AreaGroup2
   * attached; saveStation inserts them with createStation.
   */
  public static List<Site> addedSites;// 添加站点
  /**
   * Stations from the update section of the last parsed delta; saveStation passes each one to
   * updateStation, keyed by its id as text.
   */
  public static List<Site> updatedSites;// 更新站点
  /**
   * Stations from the delete section; saveStation uses only their ids, although parseStationDelta
   * fills every field.
   */
  public static List<Site> deletedSites;// 删除站点

  /***
   * 获取合约详情
   * 
   * @param context
   * @param productId
   * @param userId
   * @param handler
   */
  public static void contractDetail(final Activity context,
      final String productId, final String userId, final Handler handler) {
    // Checked before any task is queued, so an offline device gets the message at once with what 2
    // and no request is made.
    if (!Utils.checkNetWork()) {
      sendHandlerMessage(handler, "网络已断开，请连接后再试", 2);
      return;
    }
    // The request, the parsing and the reply all happen inside this Runnable; the caller receives
    // the result only through handler messages, never as a return value.
    ThreadManager.doWork(context, new Runnable() {
      @Override
      public void run() {
        List<NameValuePair> list = new ArrayList<>();
        // productId is posted under the server key signingId. The + "" turns a null argument into
        // the text null rather than a null value.
        list.add(new BasicNameValuePair("signingId", productId + ""));
        list.add(new BasicNameValuePair("userId", userId + ""));
        list.add(new BasicNameValuePair("clientClass", "android"));
        // request returns the reply body as text; the null check below treats a missing body as a
        // lost network, even though the device passed the check above.
        String result = request("SigningUrl!getSigningDetail.action", list);
        if (result == null) {
          sendHandlerMessage(handler, "网络已断开，请连接后再试", 2);
        } else {
          try {
            JSONObject jo = new JSONObject(result);
            // On success the raw data value goes to the handler as text with what 1, and the
            // handler is left to parse it.
            if (jo.getInt("returnFlag") == 200) {
              String data = jo.getString("data");
              sendHandlerMessage(handler, data, 1);
            } else {
              String returnMsg = jo.optString("returnMsg");
              String mesgCode = "0";
              // mesgCode stays "0" unless data is a JSON object. optJSONObject returns null when
              // data is missing or is a plain string, so such replies fall through to returnMsg.
              if (jo.optJSONObject("data") != null) {
                mesgCode = jo.optJSONObject("data").optString("mesgCode");
              }
              // Worked example: data {"mesgCode":"403","mesg":"m"} sends m with what 404. Data
              // {"mesgCode":"500"}, or data as a string, sends returnMsg with what 2, and a
              // missing returnMsg becomes an empty string through optString.
              if (mesgCode.equals("404") || mesgCode.equals("403")
                  || mesgCode.equals("402") || mesgCode.equals("401")) {
                String mesg = jo.getJSONObject("data").getString("mesg");
                sendHandlerMessage(handler, mesg, 404);
              } else {
                sendHandlerMessage(handler, returnMsg, 2);
              }
            }
          } catch (Exception e) {
            // The catch takes Exception, not only JSONException, so any failure while reading the
            // reply ends in the same retry text with what 2.
            e.printStackTrace();
            sendHandlerMessage(handler, "获取数据失败，请稍候重试", 2);
          }
        }
      }
    });
  }

  /*
   * 登出接口
   */
  public static void logout(final Activity context, final Handler handler) {
    // An offline device is reported with what 3 here, while a null reply inside the task uses what
    // 2, so the handler can tell the two cases apart by code.
    if (!Utils.checkNetWork()) {
      sendHandlerMessage(handler, "网络已断开，请连接后再试", 3);
      return;
    }
    ThreadManager.doWork(context, new Runnable() {
      @Override
      public void run() {
        // The parameter list stays empty, so the logout request carries no form fields of its own.
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        String result = request("userphone!logout.action", list);
        if (result == null) {
          sendHandlerMessage(handler, "网络已断开，请连接后再试", 2);
        } else {
          try {
            JSONObject jo = new JSONObject(result);
            int returnFlag = jo.getInt("returnFlag");
            // Both 200 and 400 count as a finished logout and send data with what 1. Any other
            // flag sends returnMsg with what 2, without the mesgCode check that the other methods
            // make.
            if (returnFlag == 200 || returnFlag == 400) {
              String data = jo.getString("data");
              sendHandlerMessage(handler, data, 1);
            } else {
              String returnMsg = jo.optString("returnMsg");
              sendHandlerMessage(handler, returnMsg, 2);
            }
          } catch (Exception e) {
            e.printStackTrace();
            sendHandlerMessage(handler, "获取数据失败，请稍候重试", 2);
          }
        }
      }
    });
  }

  /***
   * 取消微信订单
   * 
   * @param context
   *          上下文
   * @param userId
   *          用户Id
   * @param billNumber
   *          订单号
   * @param handler
   */
  public static void cancelWeiXinPay(final Activity context,
      final String userId, final String billNumber, final Handler handler) {
    // There is no network pre-check here. A null reply sends 获取数据失败 with what 2 through the else
    // branch below.
    ThreadManager.doWork(context, new Runnable() {
      @Override
      public void run() {
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        list.add(new BasicNameValuePair("userId", userId));
        list.add(new BasicNameValuePair("billNumber", billNumber));
        list.add(new BasicNameValuePair("clientClass", "android"));
        // The try wraps the request as well as the parsing, but only JSONException is caught.
        try {
          String result = request("bill!closeOrder.action", list);
          if (result != null) {
            JSONObject jo = new JSONObject(result);
            if (jo.getInt("returnFlag") == 200) {
              String data = jo.getString("data");
              sendHandlerMessage(handler, data, 1);
            } else {
              // Unlike the optString used elsewhere, getString throws when returnMsg is absent;
              // that throw lands in the catch, which sends 数据解析异常! instead.
              String returnMsg = jo.getString("returnMsg");
              String mesgCode = "0";
              if (jo.optJSONObject("data") != null) {
                mesgCode = jo.optJSONObject("data").optString("mesgCode");
              }
              if (mesgCode.equals("404") || mesgCode.equals("403")
                  || mesgCode.equals("402") || mesgCode.equals("401")) {
                String mesg = jo.getJSONObject("data").getString("mesg");
                sendHandlerMessage(handler, mesg, 404);
              } else {
                sendHandlerMessage(handler, returnMsg, 2);
              }
            }
          } else {
            sendHandlerMessage(handler, "获取数据失败", 2);

          }
        } catch (JSONException e) {
          e.printStackTrace();
          sendHandlerMessage(handler, "数据解析异常!", 2);
        }
      }
    });
  }

  /***
   * 获取订单
   * 
   * @param context
   *          上下文
   * @param userId
   *          用户Id
   * @param handler
   */
  public static void getIndentByOrder(final Activity context,
      final String userId, final Handler handler) {
    ThreadManager.doWork(context, new Runnable() {
      @Override
      public void run() {
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        list.add(new BasicNameValuePair("userId", userId));
        // Uses the same searchActivity action as get_active_orderdetails_action, but sends
        // clientType instead of clientClass and forwards the data text without parsing it.
        list.add(new BasicNameValuePair("clientType", "0"));
        try {
          String result = request("demand!searchActivity.action", list);
          if (result != null) {
            JSONObject jo = new JSONObject(result);
            if (jo.getInt("returnFlag") == 200) {
              // The data text is forwarded unchanged, under a local name only; how to read it is
              // left to the handler.
              String orderId = jo.getString("data");
              sendHandlerMessage(handler, orderId, 1);
            } else {
              String returnMsg = jo.getString("returnMsg");
              String mesgCode = "0";
              if (jo.optJSONObject("data") != null) {
                mesgCode = jo.optJSONObject("data").optString("mesgCode");
              }
              if (mesgCode.equals("404") || mesgCode.equals("403")
                  || mesgCode.equals("402") || mesgCode.equals("401")) {
                String mesg = jo.getJSONObject("data").getString("mesg");
                sendHandlerMessage(handler, mesg, 404);
              } else {
                sendHandlerMessage(handler, returnMsg, 2);
              }
            }
          } else {
            sendHandlerMessage(handler, "获取数据失败", 2);

          }
        } catch (JSONException e) {
          e.printStackTrace();
          sendHandlerMessage(handler, "数据解析异常!", 2);
        }
      }
    });
  }

  /**
   * Each action string is appended to one fixed base address and posted through HttpManager. The
   * callers in this class treat a null return as a failed exchange and check for it before
   * parsing.
   */
  public static String request(String api, List<NameValuePair> list) {
    return HttpManager.getInstance().sendPostRequestReturnStr(
        "https://www.carshare.example/" + api, list);
  }

  /**
   * The wait_dialog_key notification is always posted first with a null payload, even when handler
   * is null, so it fires for every outcome, including early returns.
   */
  public static void sendHandlerMessage(Handler handler, Object obj, int what) {
    // 关闭对话框
    Notificationcenter.getNotificationcenter().sendMsg("wait_dialog_key", null);
    if (handler != null) {
      // The Message carries the result in obj and the outcome in what. Across this class, 1 means
      // success and 2 or 404 mean failure, and some station methods use Constant codes.
      Message msg = new Message();
      msg.obj = obj;
      msg.what = what;
      handler.sendMessage(msg);
    }
  }

  /***
   * 提交订单
   * 
   * @param context
   * @param beginStationId
   * @param endStationId
   * @param userGetCarTimes
   * @param userId
   * @param serviceId
   * @param productId
   * @param handler
   */
  public static void submitOrder(final Activity context,
      final int beginStationId, final int endStationId,
      final String userGetCarTimes, final int userId, final int serviceId,
      final int productId, final Handler handler) {
    // There is no offline pre-check. A null reply returns early with the retry text, so the
    // parsing below never sees null.
    ThreadManager.doWork(context, new Runnable() {

      @Override
      public void run() {
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        list.add(new BasicNameValuePair("clientType", "0"));
        list.add(new BasicNameValuePair("advanceOrder.beginStationId", beginStationId + ""));
        list.add(new BasicNameValuePair("advanceOrder.endStationId", endStationId + ""));
        list.add(new BasicNameValuePair("advanceOrder.userGetCarTimes", userGetCarTimes + ""));
        list.add(new BasicNameValuePair("advanceOrder.userId", userId + ""));
        list.add(new BasicNameValuePair("advanceOrder.serviceId", serviceId + ""));
        list.add(new BasicNameValuePair("advanceOrder.productId", productId + ""));
        // useTime is taken from the shared JXConstants field, not from the arguments, so whatever
        // value is stored there when the task runs is the one posted.
        list.add(new BasicNameValuePair("advanceOrder.useTime", JXConstants.useTime + ""));
        String result = request("demand!saveOrder.action", list);
        // 获取结果为空
        Log.i("chg", "提交订单返回结果.：" + result);
        if (result == null) {
          sendHandlerMessage(handler, "获取数据失败，请稍候重试", 2);
          return;
        }
        try {
          JSONObject jo = new JSONObject(result);
          if (jo.getInt("returnFlag") == 200) {
            JSONObject data = jo.getJSONObject("data");
            // The Intent only carries the order summary as extras and is sent as the message
            // object with what 1; this method does not start anything with it.
            Intent intent = new Intent();
            intent.putExtra("orderid", data.getString("orderid"));
            intent.putExtra("createdateBo", data.getString("createdateBo"));
            intent.putExtra("userBo", data.getJSONObject("userBo").getString("nikename"));
            String earliestGetCar =data.optString("expectedEarliestGetcarTimesBo");
            // Keeps only the token after the first space of the latest pick-up value, so "a b"
            // becomes "b" and getCarTime reads earliest~b. A value with no space makes index 1
            // throw, and the Exception catch turns that into the retry text.
            String latestGetCar = data.optString("expectedLatestGetcarTimesBo").split(" ")[1];
            String earliestOffCar = data.optString("expectedEarliestOffcarTimesBo");
            // The latest drop-off value is split the same way, and only its second token is joined
            // with the full earliest drop-off value into offCarTime.
            String latestOffCar = data.optString("expectedLatestOffcarTimesBo").split(" ")[1];
            intent.putExtra("getCarTime", earliestGetCar + "~" + latestGetCar);
            intent.putExtra("offCarTime", earliestOffCar + "~" + latestOffCar);
            // startStation and endStation are required objects, because getJSONObject throws if
            // either is missing; the reply then ends in the catch below.
            intent.putExtra("startStation", data.getJSONObject("startStation").getString("name"));
            intent.putExtra("endStation", data.getJSONObject("endStation").getString("name"));
            intent.putExtra("signingBo", data.optJSONObject("signingBo").optString("signingname"));
            sendHandlerMessage(handler, intent, 1);
          } else {
            String returnMsg = jo.getString("returnMsg");
            String mesgCode = "0";
            if (jo.optJSONObject("data") != null) {
              mesgCode = jo.optJSONObject("data").optString("mesgCode");
            }
            if (mesgCode.equals("404") || mesgCode.equals("403")
                || mesgCode.equals("402") || mesgCode.equals("401")) {
              String mesg = jo.getJSONObject("data").getString("mesg");
              sendHandlerMessage(handler, mesg, 404);
            } else {
              sendHandlerMessage(handler, returnMsg, 2);
            }
          }
        } catch (Exception e) {
          // Because Exception is caught, index and null-pointer failures in the field reads above
          // are reported the same way as bad JSON: the retry text with what 2.
          e.printStackTrace();
          sendHandlerMessage(handler, "获取数据失败，请稍候重试", 2);
        }
      }
    });
  }

  /**
   * 获取默认车辆
   * 
   * @param context
   * @param startStatioId
   * @param distance
   * @param handler
   */
  public static void fetchTravelCarType(final Activity context,
      final int startStatioId, final double distance, final Handler handler) {
    // The station id and distance are posted as their decimal text via String.valueOf, so a
    // distance of 2.0 is sent as "2.0".
    ThreadManager.doWork(context, new Runnable() {
      @Override
      public void run() {
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        list.add(new BasicNameValuePair("startStationId", String.valueOf(startStatioId)));
        list.add(new BasicNameValuePair("distance", String.valueOf(distance)));
        String result = request("demand!getDefaultCar.action", list);
        Log.i("chg", "获取默认车辆：" + result);
        // On a null reply the network is checked again to choose the message: connected gives the
        // retry text, disconnected gives the lost-network text, both with what 2.
        if (result == null) {
          String errorMessage;
          if (Utils.checkNetWork()) {
            errorMessage = "获取数据失败，请稍候重试";
          } else {
            errorMessage = "网络已断开，请连接后再试";
          }
          sendHandlerMessage(handler, errorMessage, 2);
        } else {
          try {
            JSONObject jo = new JSONObject(result);
            int returnFlag = jo.getInt("returnFlag");
            if (returnFlag == 200) {
              // The four vehicle fields are copied into a map as strings. Each one is required,
              // because getString throws on a missing key.
              Map<String, Object> map = new HashMap<String, Object>();
              String id = jo.getJSONObject("data").getString("id");
              String plateNumber = jo.getJSONObject("data").getString(
                  "plateNumber");
              String vehicleModel = jo.getJSONObject("data").getString(
                  "vehicleModel");
              String mile = jo.getJSONObject("data").getString("mile");
              map.put("id", id);
              map.put("plateNumber", plateNumber);
              map.put("vehicleModel", vehicleModel);
              map.put("mile", mile);
              sendHandlerMessage(handler, map, 1);
            } else {
              String returnMsg = jo.getString("returnMsg");
              String mesgCode = "0";
              if (jo.optJSONObject("data") != null) {
                mesgCode = jo.optJSONObject("data").optString("mesgCode");
              }
              if (mesgCode.equals("404") || mesgCode.equals("403")
                  || mesgCode.equals("402") || mesgCode.equals("401")) {
                String mesg = jo.getJSONObject("data").getString("mesg");
                sendHandlerMessage(handler, mesg, 404);
              } else {
                sendHandlerMessage(handler, returnMsg, 2);
              }
            }
          } catch (JSONException e) {
            e.printStackTrace();
          }
        }
      }
    });
  }

  /**
   * Posts type 1. On success it sends a map that holds only the agreement's contentUrl, with what
   * 1.
   */
  public static void queryAgreement(final Activity context, final Handler handler) {
    ThreadManager.doWork(context, new Runnable() {
      @Override
      public void run() {
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        list.add(new BasicNameValuePair("type", "1"));
        String result = request("agreement!queryAgreement.action", list);
        Log.i("chg", "协议返回结果：" + result);
        // The null test is inverted compared with the methods above: a missing reply reaches the
        // final else and sends 获取数据失败 with what 2.
        if (result != null) {
          try {
            JSONObject jo = new JSONObject(result);

            if (jo.getInt("returnFlag") == 200) {
              Map<String, Object> map = new HashMap<String, Object>();
              String contentUrl = jo.getJSONObject("data").getString(
                  "contentUrl");
              map.put("contentUrl", contentUrl);
              sendHandlerMessage(handler, map, 1);
            } else {
              String returnMsg = jo.getString("returnMsg");
              String mesgCode = "0";
              if (jo.optJSONObject("data") != null) {
                mesgCode = jo.optJSONObject("data").optString("mesgCode");
              }
              if (mesgCode.equals("404") || mesgCode.equals("403")
                  || mesgCode.equals("402") || mesgCode.equals("401")) {
                String mesg = jo.getJSONObject("data").getString("mesg");
                sendHandlerMessage(handler, mesg, 404);
              } else {
                sendHandlerMessage(handler, returnMsg, 2);
              }
            }
          } catch (JSONException e) {
            e.printStackTrace();
            sendHandlerMessage(handler, "数据解析异常!", 2);
          }
        } else {
          sendHandlerMessage(handler, "获取数据失败", 2);
        }
      }
    });
  }

  /***
   * 获取车辆的经纬度
   * 
   * @param context
   * @param carId
   * @param handler
   */
  public static void getCarGps(final Activity context, final String carId,
      final Handler handler) {
    // Posts the car id. On success the raw data text is wrapped in a map under the key GPS,
    // without any coordinates being parsed from it.
    ThreadManager.doWork(context, new Runnable() {
      @Override
      public void run() {
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        list.add(new BasicNameValuePair("carId", carId));
        String result = request("demand!getCarGps.action", list);
        Log.i("chg", "协议返回结果：" + result);
        if (result != null) {
          try {
            JSONObject jo = new JSONObject(result);
            if (jo.getInt("returnFlag") == 200) {
              Map<String, Object> map = new HashMap<String, Object>();
              String GPS = jo.getString("data");
              map.put("GPS", GPS);
              sendHandlerMessage(handler, map, 1);
            } else {
              String returnMsg = jo.getString("returnMsg");
              String mesgCode = "0";
              if (jo.optJSONObject("data") != null) {
                mesgCode = jo.optJSONObject("data").optString("mesgCode");
              }
              if (mesgCode.equals("404") || mesgCode.equals("403")
                  || mesgCode.equals("402") || mesgCode.equals("401")) {
                String mesg = jo.getJSONObject("data").getString("mesg");
                sendHandlerMessage(handler, mesg, 404);
              } else {
                sendHandlerMessage(handler, returnMsg, 2);
              }
            }
          } catch (JSONException e) {
            e.printStackTrace();
          }
        }
      }
    });
  }

  // 获取默认
  public static void defaultService(final Activity context, final int userId,
      final int useTime, final String carrieroperatorId,
      final int startStatioId, final int endStationId, final Handler handler) {
    // Posts the station ids, the user id and useTime as text. On success the default contract
    // fields come back as a string map with what 1.
    ThreadManager.doWork(context, new Runnable() {
      @Override
      public void run() {
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        list.add(new BasicNameValuePair("startStationId", String.valueOf(startStatioId)));
        list.add(new BasicNameValuePair("endStationId", String.valueOf(endStationId)));
        list.add(new BasicNameValuePair("userId", userId + ""));
        list.add(new BasicNameValuePair("useTime", String.valueOf(useTime)));
        String result = request("demand!searchDefaultContract.action", list);
        Log.i("chg", "获取默认合约结果：" + result);
        if (result == null) {
          String errorMessage;
          if (Utils.checkNetWork()) {
            errorMessage = "获取数据失败，请稍候重试";
          } else {
            errorMessage = "网络已断开，请连接后再试";
          }
          sendHandlerMessage(handler, errorMessage, 2);
        } else {
          try {
            JSONObject jo = new JSONObject(result);
            int returnFlag = jo.getInt("returnFlag");
            if (returnFlag == 200) {
              Map<String, Object> map = new HashMap<String, Object>();
              String productType = jo.getJSONObject("data").getString(
                  "productType");
              // The server's signingId is stored under both signingId and serviceId, so a handler
              // reading either key sees the same value.
              String serviceId = jo.getJSONObject("data").getString("signingId");
              String productId = jo.getJSONObject("data").getString("productId");
              String productName = jo.getJSONObject("data").getString(
                  "productName");
              // The server key is the lower-case productprice, but the map exposes it as
              // productPrice; handlers must use the map spelling.
              String productPrice = jo.getJSONObject("data").getString(
                  "productprice");
              String rate = jo.getJSONObject("data").getString("rate");
              String money = jo.getJSONObject("data").getString("money");
              map.put("money", money);
              map.put("signingId", serviceId);
              map.put("serviceId", serviceId);
              map.put("productId", productId);
              map.put("productName", productName);
              map.put("productPrice", productPrice);
              map.put("productType", productType);
              map.put("rate", rate);
              sendHandlerMessage(handler, map, 1);
            } else {
              String returnMsg = jo.getString("returnMsg");
              String mesgCode = "0";
              if (jo.optJSONObject("data") != null) {
                mesgCode = jo.optJSONObject("data").optString("mesgCode");
              }
              if (mesgCode.equals("404") || mesgCode.equals("403")
                  || mesgCode.equals("402") || mesgCode.equals("401")) {
                String mesg = jo.getJSONObject("data").getString("mesg");
                sendHandlerMessage(handler, mesg, 404);
              } else {
                sendHandlerMessage(handler, returnMsg, 2);
              }
            }
          } catch (JSONException e) {
            e.printStackTrace();
          }
        }
      }
    });
  }

  /**
   * 获取最近的站点
   * 
   * @param context
   * @param gpsInfo
   *          用户的经纬度
   * @param handler
   */
  public static void search_recently_station(final Activity context,
      final String gpsInfo, final Handler handler) {
    // Posts the user's position text under GPS with clientType 0. On success, data must hold both
    // an endStation and a startStation object, or getJSONObject throws.
    ThreadManager.doWork(context, new Runnable() {
      @Override
      public void run() {
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        list.add(new BasicNameValuePair("clientType", "0"));
        list.add(new BasicNameValuePair("GPS", gpsInfo));
        String result = request("demand!searchRecentlyStation.action", list);
        Log.i("chg", "获取离用户最近的站点返回结果：" + result);
        if (result != null) {
          try {
            JSONObject jo = new JSONObject(result);

            if (jo.getInt("returnFlag") == 200) {
              Map<String, Site> map = new HashMap<String, Site>();
              JSONObject endStation = jo.getJSONObject("data")
                  .getJSONObject("endStation");
              JSONObject startStation = jo.getJSONObject("data")
                  .getJSONObject("startStation");
              // Each Site carries only an id and a name. The variable st is reused for the start
              // station after the end station has been put in the map.
              Site st = new Site();
              st.setId(endStation.getInt("id"));
              st.setName(endStation.getString("name"));
              map.put("endSite", st);
              st = new Site();
              st.setId(startStation.getInt("id"));
              st.setName(startStation.getString("name"));
              // The key is spelled starSite, so handlers must use that exact key to read the start
              // station; the end station is under endSite.
              map.put("starSite", st);
              sendHandlerMessage(handler, map, 1);
            } else {
              String returnMsg = jo.getString("returnMsg");
              String mesgCode = "0";
              if (jo.optJSONObject("data") != null) {
                mesgCode = jo.optJSONObject("data").optString("mesgCode");
              }
              if (mesgCode.equals("404") || mesgCode.equals("403")
                  || mesgCode.equals("402") || mesgCode.equals("401")) {
                String mesg = jo.getJSONObject("data").getString("mesg");
                sendHandlerMessage(handler, mesg, 404);
              } else {
                sendHandlerMessage(handler, returnMsg, 2);
              }
            }
          } catch (JSONException e) {
            e.printStackTrace();
          }
        } else {
          sendHandlerMessage(handler, "获取合约失败", 2);
        }
      }
    });
  }
  
  /**
   * Appends one area group's stations to list. getSites passes the same list for every group, so
   * stations pile up in array order across all groups.
   */
  private static void parseAreaGroupStations(List<Site> list, JSONObject js)
      throws JSONException {
    sitelist = new ArrayList<Site>();
    // stationList is required, and each station needs an id, a name and a gps value. A missing one
    // throws JSONException, which getSites reports as 数据解析异常!.
    JSONArray data = js.getJSONArray("stationList");
    AreaGroup areaGroup = new AreaGroup();
    areaGroup.setIsPublic(js.optInt("isPublic"));
    areaGroup.setOperationAreaGroupID(js.optString("operationAreaGroupID"));
    areaGroup.setImarkerUrl(js.optString("markIconUrl"));
    areaGroup.setUseAtp(js.optInt("useAtp"));
    areaGroup
        .setOperationAreaGroupName(js.optString("operationAreaGroupName"));

    for (int i = 0; i < data.length(); i++) {
      JSONObject item = data.optJSONObject(i);
      Site site = new Site();
      site.setId(item.getInt("id"));
      site.setName(item.getString("name"));
      site.setGps(item.getString("gps"));
      list.add(site);
      // Runs on every iteration with the same reference, so sitelist ends up pointing at the
      // caller's list rather than at a copy.
      sitelist = list;
    }

  }

  /**
   * 解析站点的数据
   * 
   * @param list
   * @param js
   * @throws JSONException
   */
  private static void parseStationDelta(List<Site> list, JSONObject js)
      throws JSONException {
    // The flags are reset and the three lists replaced before parsing, so any earlier delta that
    // saveStation has not yet applied is dropped.
    siteAdded = false;
    siteUpdated = false;
    siteDeleted = false;
    addedSites = new ArrayList<Site>();
    updatedSites = new ArrayList<Site>();
    deletedSites = new ArrayList<Site>();
    
    // All three sections and their stationOptList arrays are required. getJSONObject and
    // getJSONArray throw if one is absent, even when that section would carry no changes.
    JSONObject jsTypeDel = js.getJSONObject("stationOptTypeDel");// 删除
    JSONObject jsTypeAdd = js.getJSONObject("stationOptTypeAdd");// 添加
    jsTypeAdd.optString("versionType");

    JSONObject jsUpdata = js.getJSONObject("stationOptTypeUpdate");// 更新
    JSONArray optListUpdata = jsUpdata.getJSONArray("stationOptList");
    JSONArray optListAdd = jsTypeAdd.getJSONArray("stationOptList");
    JSONArray optListDel = jsTypeDel.getJSONArray("stationOptList");

    // 添加
    if (optListAdd.length() > 0) {
      // The flag is set before the loop, so it is true whenever the section has entries, even if
      // every group in it has an empty stationList and addedSites stays empty.
      siteAdded = true;
      for (int i = 0; i < optListAdd.length(); i++) {
        JSONObject item = optListAdd.optJSONObject(i);
        // One AreaGroup2 is built per group and shared by all of that group's stations. The group
        // fields are required through get*, while a station's address, gps and name fall back to
        // empty strings through optString; only the station id is required.
        final AreaGroup2 ag2 = new AreaGroup2();
        ag2.setIsPublic(item.getInt("isPublic"));
        ag2.setMarkIconUrl(item.getString("markIconUrl"));
        ag2.setOperationAreaGroupID(item.getString("operationAreaGroupID"));
        ag2.setOperationAreaGroupName(item.getString("operationAreaGroupName"));
        ag2.setUseAtp(item.getInt("useAtp"));
        JSONArray json = item.getJSONArray("stationList");
        for (int j = 0; j < json.length(); j++) {
          JSONObject station = json.optJSONObject(j);
          Site site = new Site();
          site.setDetailedAddre(station.optString("detailedAddre"));
          site.setGps(station.optString("gps"));
          site.setId(station.getInt("id"));
          site.setName(station.optString("name"));
          site.setAreaGroup(ag2);
          // Each parsed station goes both to the caller's list and to the list for its kind, so
          // list holds added, updated and deleted stations in that order.
          list.add(site);
          addedSites.add(site);
        }
      }
    }
    // 更新
    if (optListUpdata.length() > 0) {
      // The update section has the same shape as the add section; its stations go to updatedSites
      // and set siteUpdated.
      siteUpdated = true;
      for (int i = 0; i < optListUpdata.length(); i++) {
        JSONObject item = optListUpdata.optJSONObject(i);
        final AreaGroup2 ag2 = new AreaGroup2();
        ag2.setIsPublic(item.getInt("isPublic"));
        ag2.setMarkIconUrl(item.getString("markIconUrl"));
        ag2.setOperationAreaGroupID(item.getString("operationAreaGroupID"));
        ag2.setOperationAreaGroupName(item.getString("operationAreaGroupName"));
        ag2.setUseAtp(item.getInt("useAtp"));
        JSONArray json = item.getJSONArray("stationList");
        for (int j = 0; j < json.length(); j++) {
          JSONObject station = json.optJSONObject(j);
          Site site = new Site();
          site.setDetailedAddre(station.optString("detailedAddre"));
          site.setGps(station.optString("gps"));
          site.setId(station.getInt("id"));
          site.setName(station.optString("name"));
          site.setAreaGroup(ag2);
          list.add(site);
          updatedSites.add(site);
        }
      }
    }
    // 删除
    if (optListDel.length() > 0) {
      // Delete entries must still carry the full group and station fields to parse, although
      // saveStation later uses only the id.
      siteDeleted = true;
      for (int i = 0; i < optListDel.length(); i++) {
        JSONObject item = optListDel.optJSONObject(i);
        final AreaGroup2 ag2 = new AreaGroup2();
        ag2.setIsPublic(item.getInt("isPublic"));
        ag2.setMarkIconUrl(item.getString("markIconUrl"));
        ag2.setOperationAreaGroupID(item.getString("operationAreaGroupID"));
        ag2.setOperationAreaGroupName(item.getString("operationAreaGroupName"));
        ag2.setUseAtp(item.getInt("useAtp"));
        JSONArray json = item.getJSONArray("stationList");
        for (int j = 0; j < json.length(); j++) {
          JSONObject station = json.optJSONObject(j);
          Site site = new Site();
          site.setDetailedAddre(station.optString("detailedAddre"));
          site.setGps(station.optString("gps"));
          site.setId(station.getInt("id"));
          site.setName(station.optString("name"));
          site.setAreaGroup(ag2);
          list.add(site);
          deletedSites.add(site);
        }
      }
    }
  }

  /***
   * 获取站点数据
   * 
   * @param context
   * @param handler
   */
  public static void getSiteUpdates(final Activity context, final Handler handler) {
    // Compares the saved station version with the server's and parses a delta only when they
    // differ. The handler gets what 1 in both cases, with different texts.
    ThreadManager.doWork(context, new Runnable() {

      @Override
      public void run() {
        // JXConstants.loading is cleared at the start of every run, before the request is sent.
        JXConstants.loading = false;
        // The last saved version is read through ShareUtils.getCarNumber under the key
        // stationVersion and posted as the request's stationVersion field.
        String oldstationVersion = ShareUtils.getCarNumber(context,
            "stationVersion");
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        list.add(new BasicNameValuePair("stationVersion", oldstationVersion));
        String result = request("demand!searchNewestStationDate.action", list);
        try {
          // 获取结果为空
          if (result != null) {
            JSONObject json = new JSONObject(result);
            // 更新返回码，更新成功
            if (json.getInt("returnFlag") == 200) {
              List<Site> sites = new ArrayList<Site>();
              // data arrives as text and is parsed again into its own JSONObject, which must hold
              // stationVersion and the three delta sections that parseStationDelta reads.
              JSONObject js = new JSONObject(json.getString("data"));
              final String nowostationVersion = js
                  .getString("stationVersion");
              Log.e("数据更新", "之前的更新版本:" + oldstationVersion + "--之前的更新版本"
                  + nowostationVersion);
              // The delta is parsed only when the server version differs from the stored one; an
              // equal version reports "暂无更新数据" with what 1 and leaves the static flags as they
              // were. The new version is stored only once the delta has parsed, so a failed parse
              // asks for the same delta again next time.
              if (!oldstationVersion.equals(nowostationVersion)) {
                parseStationDelta(sites, js);
                ShareUtils.saveCarNumber(context, "stationVersion",
                    nowostationVersion);
                // The message is the text 更新的数据： followed by the list's toString, not the list
                // itself. The parsed stations reach saveStation through the static fields.
                sendHandlerMessage(handler, "更新的数据：" + sites, 1);
              } else {
                sendHandlerMessage(handler, "暂无更新数据", 1);
              }

            } else {
              String returnMsg = json.optString("returnMsg");
              String mesgCode = "0";
              if (json.optJSONObject("data") != null) {
                mesgCode = json.optJSONObject("data").optString("mesgCode");
              }
              if (mesgCode.equals("404") || mesgCode.equals("403")
                  || mesgCode.equals("402") || mesgCode.equals("401")) {
                String mesg = json.getJSONObject("data").getString("mesg");
                sendHandlerMessage(handler, mesg, 404);
              } else {
                sendHandlerMessage(handler, returnMsg, 2);
              }
            }
          } else {
            sendHandlerMessage(handler, "获取数据失败", 2);
          }
        } catch (JSONException e) {
          e.printStackTrace();
          sendHandlerMessage(handler, "数据解析异常!", 2);
        }

      }
    });

  }

  /**
   * 保存站点
   * 
   * @param context
   * @param handler
   */
  public static void saveStation(final Activity context, final Handler handler) {
    // Applies at most one pending kind of change per call, checked in the order add, update,
    // delete. It then always reads every station back from the database into sqSite.
    ThreadManager.doWork(context, new Runnable() {
      @Override
      public void run() {
        // Worked example: a delta with both adds and deletes sets two flags. The first call
        // inserts the adds and clears siteAdded, and the deletes are written only on the next
        // call.
        if (siteAdded) {// 判断是添加来源
          DatabaseUtil util = new DatabaseUtil(context);
          util.open();
          for (Site site : addedSites) {
            // Ids and the group's isPublic and useAtp are stored as text through String.valueOf.
            // Every site from parseStationDelta has its group set, so getAreaGroup is filled here.
            util.createStation(String.valueOf(site.getId()),
                site.getName(), site.getDetailedAddre(), site.getGps(),
                String.valueOf(site.getAreaGroup().getIsPublic()),
                site.getAreaGroup().getMarkIconUrl(),
                site.getAreaGroup().getOperationAreaGroupID(),
                site.getAreaGroup().getOperationAreaGroupName(),
                String.valueOf(site.getAreaGroup().getUseAtp()));
          }
          util.close();
          Log.e("添加站点数据库", "完成");
          siteAdded = false;
        } else if (siteUpdated) {// 判断是更新来源
          DatabaseUtil util = new DatabaseUtil(context);
          util.open();
          for (Site site : updatedSites) {
            boolean b = util.updateStation(String.valueOf(site.getId()),
                site.getName(), site.getDetailedAddre(), site.getGps(),
                String.valueOf(site.getAreaGroup().getIsPublic()),
                site.getAreaGroup().getMarkIconUrl(),
                site.getAreaGroup().getOperationAreaGroupID(),
                site.getAreaGroup().getOperationAreaGroupName(),
                String.valueOf(site.getAreaGroup().getUseAtp()));
            // A false return logs and ends the task at once, skipping the read-back. siteUpdated
            // is then still true, so the next call tries the updates again.
            if (b == false) {
              Log.e("更新站点数据库", "错误");
              return;
            }
          }
          util.close();
          Log.e("更新站点数据库", "完成");
          siteUpdated = false;
        } else if (siteDeleted) {// 判断是删除
          DatabaseUtil util = new DatabaseUtil(context);
          util.open();
          for (Site site : deletedSites) {
            // Only the id is used; Integer.valueOf boxes it for deleteStation.
            util.deleteStation((Integer.valueOf(site.getId())));
          }
          util.close();
          Log.e("删除站点数据", "完成");
          siteDeleted = false;
        }

        // 取数据
        DatabaseUtil util = new DatabaseUtil(context);
        util.open();
        Cursor cursor = util.fetchAllStation();
        if (cursor != null) {
          sqSite = new ArrayList<Site>();
          while (cursor.moveToNext()) {
            Site site = new Site();
            // Column 0 is skipped. Columns 1 to 9 map to id, name, gps, address, isPublic, icon
            // url, group id, group name and useAtp; the id column is read as text, hence
            // Integer.valueOf.
            site.setId(Integer.valueOf(cursor.getString(1)));// id
            site.setName(cursor.getString(2));// 名字
            site.setGps(cursor.getString(3));// 经纬度
            site.setDetailedAddre(cursor.getString(4));// 地址
            site.setIsPublic(cursor.getInt(5));// 是否共享0:共享
            site.setMarkIconUrl(cursor.getString(6));// 图片
            site.setOperationAreaGroupID(cursor.getString(7));// 区域id
            site.setOperationAreaGroupName(cursor.getString(8));// 区域名字
            site.setUseAtp(cursor.getInt(9));// 是否ATP
            sqSite.add(site);
          }
          // The message is sent with Constant.SQLDATA_OK only when the cursor is non-null. A null
          // cursor sends nothing and leaves the previous sqSite in place.
          sendHandlerMessage(handler, sqSite, Constant.SQLDATA_OK);

        }

        util.close();
      }
    });

  }

  /***
   * 获取站点数据
   * 
   * @param context
   * @param handler
   */
  public static void getSites(final Activity context, final Handler handler) {
    // Fetches the full station list in one request with stationId 0, and flattens all area groups
    // into a single list of Site objects sent with what 1.
    ThreadManager.doWork(context, new Runnable() {

      @Override
      public void run() {
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        list.add(new BasicNameValuePair("stationId", "0"));

        try {
          String result = request("demand!searchStationList.action", list);
          // 获取结果为空
          if (result != null) {
            JSONObject jo = new JSONObject(result);
            if (jo.getInt("returnFlag") == 200) {
              JSONArray data = jo.optJSONArray("data");
              List<Site> sites = new ArrayList<Site>();
              // Each element of data is one area group; parseAreaGroupStations appends that
              // group's stations to sites and repoints sitelist at it.
              for (int i = 0; i < data.length(); i++) {
                JSONObject js = data.optJSONObject(i);
                parseAreaGroupStations(sites, js);
              }
              sendHandlerMessage(handler, sites, 1);
            } else {
              String returnMsg = jo.optString("returnMsg");
              String mesgCode = "0";
              if (jo.optJSONObject("data") != null) {
                mesgCode = jo.optJSONObject("data").optString("mesgCode");
              }
              if (mesgCode.equals("404") || mesgCode.equals("403")
                  || mesgCode.equals("402") || mesgCode.equals("401")) {
                String mesg = jo.getJSONObject("data").getString("mesg");
                sendHandlerMessage(handler, mesg, 404);
              } else {
                sendHandlerMessage(handler, returnMsg, 2);
              }
            }
          } else {
            sendHandlerMessage(handler, "获取数据失败", 2);

          }
        } catch (JSONException e) {
          e.printStackTrace();
          sendHandlerMessage(handler, "数据解析异常!", 2);
        }

      }
    });

  }

  /***
   * 获取车辆数据
   * 
   * @param context
   * @param handler
   */
  public static void getCarNumber(final Activity context, final Handler handler) {
    // Queries the car count for every station in sqSite, one after another inside a single task,
    // so the time taken grows with the number of stations.
    ThreadManager.doWork(context, new Runnable() {
      @Override
      public void run() {
        List<SiteNumber> list = new ArrayList<SiteNumber>();
        // sqSite must already have been filled by saveStation. Its size is read once before the
        // loop.
        int size = sqSite.size();

        for (int i = 0; i < size; i++) {
          List<NameValuePair> lis = new ArrayList<NameValuePair>();
          lis.add(new BasicNameValuePair("stationId", String.valueOf(sqSite
              .get(i).getId())));
          String result = request("demand!queryAvailableCarAndLocusById.action",
              lis);
          // 获取结果
          if (result != null) {
            try {
              JSONObject jo = new JSONObject(result);
              int returnFlag = jo.getInt("returnFlag");
              // Worked example: with three stations, if the second reply is null or has a flag
              // other than 200 and GETSTATISONNUM_FAIL, list holds two SiteNumbers and its
              // positions no longer match those in sqSite.
              if (returnFlag == 200) {
                SiteNumber number = new SiteNumber();
                JSONObject jsonObj = jo.getJSONObject("data");
                // locusNumb is read with get().toString(), so a number or a string is accepted,
                // while carNumb goes through getString.
                number.setLocusNumb(jsonObj.get("locusNumb").toString());
                number.setCarNumb(jsonObj.getString("carNumb"));
                list.add(number);
              } else if (returnFlag == Constant.GETSTATISONNUM_FAIL) {
                // This flag stops the whole loop. Unless Constant.Loginout is set, returnMsg is
                // sent with what 2; in either case JXConstants.site_number keeps its old value,
                // because the return skips the assignment below.
                if (!Constant.Loginout) {
                  String returnMsg = jo.getString("returnMsg");
                  sendHandlerMessage(handler, returnMsg, 2);
                }
                return;
              }

            } catch (JSONException e) {
              e.printStackTrace();
            }
          }
        }

        // The shared count list is replaced only when the loop finishes; after that the handler
        // gets Constant.UPDATA_OK with a status text.
        JXConstants.site_number = list;
        sendHandlerMessage(handler, "更新车辆数据...", Constant.UPDATA_OK);

      }
    });
  }

  /***
   * 根据站点信息，获取车辆的数量信息
   * 
   * @param context
   * @param handler
   */
  public static void getOneCarNumber(final Activity context,
      final Handler handler, final String stationId, final String flag) {
    // Fetches the car count for one station and stores it in JXConstants instead of putting it in
    // the message.
    ThreadManager.doWork(context, new Runnable() {
      @Override
      public void run() {
        List<SiteNumber> list = new ArrayList<SiteNumber>();
        List<NameValuePair> lis = new ArrayList<NameValuePair>();
        lis.add(new BasicNameValuePair("stationId", stationId));
        String result = request("demand!queryAvailableCarAndLocusById.action",
            lis);
        // 获取结果
        if (result != null) {
          if (result != null) {
            try {
              JSONObject jo = new JSONObject(result);
              int returnFlag = jo.getInt("returnFlag");
              if (returnFlag == 200) {
                String carNumber = jo.getJSONObject("data").getString(
                    "carNumb");
                // isUpdatastation is reset to 0 and carNumber is stored before the message, so a
                // handler receiving STATIONNUM_OK can read them at once. obj is only the caller's
                // flag, echoed back.
                JXConstants.isUpdatastation = 0;
                JXConstants.carNumber = carNumber;
                sendHandlerMessage(handler, flag, Constant.STATIONNUM_OK);
              } else if (returnFlag == Constant.GETSTATISONNUM_FAIL) {
                // When Constant.Loginout is set this failure sends nothing. Other flags and a null
                // reply send nothing either, so the handler may get no message at all.
                if (!Constant.Loginout) {
                  String returnMsg = jo.getString("returnMsg");
                  sendHandlerMessage(handler, returnMsg, 2);
                }
              }

            } catch (JSONException e) {
              e.printStackTrace();
            }
          }
        }
      }
    });
  }

  /***
   * 用户下单
   * 
   * @param context
   *          上下文
   * @param beginStationId
   *          上车站点
   * @param endStationId
   *          下车站点
   * @param userGetCarTimes
   *          车辆使用时间
   * @param useTime
   *          使用时长
   * @param handler
   */
  public static void getCalculateTime(final Activity context,
      final int beginStationId, final int endStationId,
      final String userGetCarTimes, final int useTime, final Handler handler) {
    // Asks the server for the pick-up and drop-off windows of a planned trip, and sends them as a
    // map with what 1.
    ThreadManager.doWork(context, new Runnable() {
      @Override
      public void run() {
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        list.add(new BasicNameValuePair("clientClass", "android"));
        list.add(new BasicNameValuePair("advanceOrder.beginStationId", beginStationId + ""));
        list.add(new BasicNameValuePair("advanceOrder.endStationId", endStationId + ""));
        list.add(new BasicNameValuePair("advanceOrder.userGetCarTimes", userGetCarTimes));
        // useTime here comes from the argument, unlike submitOrder and searchAvailableResource,
        // which read JXConstants.useTime.
        list.add(new BasicNameValuePair("advanceOrder.useTime", useTime + ""));
        String result = request("demand!calculateTime.action", list);

        // A null reply is reported as a lost network when the device is offline, else as a failure.
        if (result == null) {
          if (!Utils.checkNetWork()) {
            sendHandlerMessage(handler, "网络已断开，请连接后再试", 2);
          } else {
            sendHandlerMessage(handler, "获取数据失败，请稍候重试", 2);
          }
        } else {
          try {
            JSONObject jo = new JSONObject(result);
            if (jo.getInt("returnFlag") == 200) {
              Map<String, Object> map = new HashMap<String, Object>();
              JSONObject data = jo.getJSONObject("data");
              // beginStation and endStation go into the map as Integer, and the time fields and
              // useTime as strings. Each one is required by its get* call.
              int beginStation = data.getInt("beginStation");
              int endStation = data.getInt("endStation");
              String expEarGetCarTimes = data.getString("expEarGetCarTimes");
              String expEarOffCarTimes = data.getString("expEarOffCarTimes");
              String expLastGetCarTimes = data.getString("expLastGetCarTimes");
              String expLastOffCarTimes = data.getString("expLastOffCarTimes");
              String userInputGetCarTimes = data.getString("userInputGetCarTimes");
              String useTimeStr = data.getString("useTime");
              map.put("beginStation", beginStation);
              map.put("endStation", endStation);
              map.put("expEarGetCarTimes", expEarGetCarTimes);
              map.put("expEarOffCarTimes", expEarOffCarTimes);
              map.put("expLastGetCarTimes", expLastGetCarTimes);
              map.put("expLastOffCarTimes", expLastOffCarTimes);
              map.put("userInputGetCarTimes", userInputGetCarTimes);
              map.put("useTime", useTimeStr);
              sendHandlerMessage(handler, map, 1);
            } else {
              String returnMsg = jo.getString("returnMsg");
              String mesgCode = "0";
              if (jo.optJSONObject("data") != null) {
                mesgCode = jo.optJSONObject("data").optString("mesgCode");
              }
              if (mesgCode.equals("404") || mesgCode.equals("403")
                  || mesgCode.equals("402") || mesgCode.equals("401")) {
                String mesg = jo.getJSONObject("data").getString("mesg");
                sendHandlerMessage(handler, mesg, 404);
              } else {
                sendHandlerMessage(handler, returnMsg, 2);
              }
            }
          } catch (JSONException e) {
            e.printStackTrace();
          }
        }
      }
    });
  }

  /**
   * Posts a time window and a station pair. On success each data element becomes a
   * StationForDrawInfo holding car and locus booleans and a times string, and the list is sent
   * with what 1.
   */
  public static void searchAvailableResource(final Activity context,
      final String startTimes, final String endTimes,
      final String startSite, final String endSite, final Handler handler) {
    ThreadManager.doWork(context, new Runnable() {

      @Override
      public void run() {
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        list.add(new BasicNameValuePair("clientType", "0"));
        list.add(new BasicNameValuePair("resInput.startTimes", startTimes));
        list.add(new BasicNameValuePair("resInput.endTimes", endTimes));
        list.add(new BasicNameValuePair("resInput.startSite", startSite));
        list.add(new BasicNameValuePair("resInput.endSite", endSite));
        // times is taken from the shared JXConstants.useTime, not from a parameter.
        list.add(new BasicNameValuePair("resInput.times",
            JXConstants.useTime + ""));
        String result = request("demand!searchAvailableResource.action", list);
        Log.i("chg", "刻度的数据：" + result);
        if (result == null) {
          String errorMessage;
          if (Utils.checkNetWork()) {
            errorMessage = "获取数据失败，请稍候重试";
          } else {
            errorMessage = "网络已断开，请连接后再试";
          }
          sendHandlerMessage(handler, errorMessage, 2);
        } else {
          try {
            JSONObject jo = new JSONObject(result);
            if (jo.getInt("returnFlag") == 200) {
              List<StationForDrawInfo> stationInfos = new ArrayList<StationForDrawInfo>();
              JSONArray data = jo.getJSONArray("data");
              for (int i = 0; i < data.length(); i++) {
                StationForDrawInfo stationInfo = new StationForDrawInfo();
                JSONObject station = data.optJSONObject(i);
                // optBoolean and optString default to false and to an empty string, so an entry
                // with missing fields still yields a StationForDrawInfo.
                stationInfo.setCar(station.optBoolean("car"));
                stationInfo.setLocus(station.optBoolean("locus"));
                stationInfo.setTimes(station.optString("times"));
                stationInfos.add(stationInfo);
              }
              sendHandlerMessage(handler, stationInfos, 1);
            } else {
              String returnMsg = jo.getString("returnMsg");
              String mesgCode = "0";
              if (jo.optJSONObject("data") != null) {
                mesgCode = jo.optJSONObject("data").optString("mesgCode");
              }
              if (mesgCode.equals("404") || mesgCode.equals("403")
                  || mesgCode.equals("402") || mesgCode.equals("401")) {
                String mesg = jo.getJSONObject("data").getString("mesg");
                sendHandlerMessage(handler, mesg, 404);
              } else {
                sendHandlerMessage(handler, returnMsg, 2);
              }
            }
          } catch (JSONException e) {
            e.printStackTrace();
          }
        }
      }
    });
  }

  /**
   * Posts the same advanceOrder fields as submitOrder, without productId and useTime, and returns
   * the server's version of the order as a map.
   */
  public static void searchIsPlaceOrder(final Activity context,
      final int beginStationId, final int endStationId,
      final String userGetCarTimes, final int userId, final String serviceId,
      final Handler handler) {
    ThreadManager.doWork(context, new Runnable() {
      @Override
      public void run() {
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        list.add(new BasicNameValuePair("clientType", "0"));
        list.add(new BasicNameValuePair("advanceOrder.beginStationId", beginStationId + ""));
        list.add(new BasicNameValuePair("advanceOrder.endStationId", endStationId + ""));
        list.add(new BasicNameValuePair("advanceOrder.userGetCarTimes", userGetCarTimes + ""));
        list.add(new BasicNameValuePair("advanceOrder.userId", userId + ""));
        list.add(new BasicNameValuePair("advanceOrder.serviceId", serviceId));
        String result = request("demand!searchIsPlaceOrder.action", list);

        if (result == null) {
          sendHandlerMessage(handler, "网络已断开，请连接后再试", 2);
        } else {
          try {
            JSONObject jo = new JSONObject(result);
            if (jo.getInt("returnFlag") == 200) {
              Map<String, Object> map = new HashMap<String, Object>();
              JSONObject data = jo.getJSONObject("data");
              // Every read uses opt*, so missing ids become 0 and missing texts become empty
              // strings instead of failing; the ids are stored in the map as Integer.
              int replyBeginStationId = data.optInt("beginStationId");
              String beginStationName = data.optString("beginStationName");
              int replyEndStationId = data.optInt("endStationId");
              String endStationName = data.optString("endStationName");
              String expEarGetCarTimes = data.optString("expEarGetCarTimes");
              String expEarOffCarTimes = data.optString("expEarOffCarTimes");
              String expLastGetCarTimes = data.optString("expLastGetCarTimes");
              String expLastOffCarTimes = data.optString("expLastOffCarTimes");
              String userGetCarTimesStr = data.optString("userGetCarTimes");
              int replyServiceId = data.optInt("serviceId");
              String serviceName = data.optString("serviceName");
              map.put("beginStationId", replyBeginStationId);
              map.put("beginStationName", beginStationName);
              map.put("endStationId", replyEndStationId);
              map.put("endStationName", endStationName);
              map.put("expEarGetCarTimes", expEarGetCarTimes);
              map.put("expEarOffCarTimes", expEarOffCarTimes);
              map.put("expLastGetCarTimes", expLastGetCarTimes);
              map.put("expLastOffCarTimes", expLastOffCarTimes);
              map.put("userGetCarTimes", userGetCarTimesStr);
              map.put("serviceId", replyServiceId);
              map.put("serviceName", serviceName);
              sendHandlerMessage(handler, map, 1);
            } else {
              String returnMsg = jo.getString("returnMsg");
              String mesgCode = "0";
              if (jo.optJSONObject("data") != null) {
                mesgCode = jo.optJSONObject("data").optString("mesgCode");
              }
              if (mesgCode.equals("404") || mesgCode.equals("403")
                  || mesgCode.equals("402") || mesgCode.equals("401")) {
                String mesg = jo.getJSONObject("data").getString("mesg");
                sendHandlerMessage(handler, mesg, 404);
              } else {
                sendHandlerMessage(handler, returnMsg, 2);
              }
            }
          } catch (JSONException e) {
            e.printStackTrace();
          }
        }
      }
    });
  }

  /***
   * 获取用户的套餐信息
   * 
   * @param context
   * @param userId
   * @param handler
   */
  public static void getPackages(final Activity context, final String userId,
      final Handler handler) {
    // Behaves exactly like getAlreadyBySigningProduct called with the same arguments.
    getAlreadyBySigningProduct(context, userId, handler);
  }

  /***
   * 获取用户的合约列表
   * 
   * @param context
   * @param userId
   * @param handler
   */
  public static void getAlreadyBySigningProduct(final Activity context,
      final String userId, final Handler handler) {
    ThreadManager.doWork(context, new Runnable() {
      @Override
      public void run() {
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        // The user id is posted under userBo.id; the + "" turns a null id into the text null.
        list.add(new BasicNameValuePair("userBo.id", userId + ""));
        String result = request(
            "SigningUrl!queryMySigningListToReturnJSON.action", list);

        if (result == null) {
          sendHandlerMessage(handler, "网络已断开，请连接后再试", 2);
        } else {
          try {
            JSONObject jo = new JSONObject(result);
            if (jo.getInt("returnFlag") == 200) {
              List<SigningPo> signingPos = new ArrayList<SigningPo>();
              JSONArray data = jo.getJSONArray("data");
              for (int i = 0; i < data.length(); i++) {
                SigningPo signingPo = new SigningPo();
                JSONObject item = data.optJSONObject(i);
                // Every field uses optLong or optString, so absent numbers become 0 and absent
                // texts become empty strings. The list keeps the server's order.
                signingPo.setId(item.optLong("id"));
                signingPo.setUserid(item.optLong("userid"));
                signingPo.setSigningrole(item.optLong("signingrole"));
                signingPo.setProductid(item.optLong("productid"));
                signingPo.setProducttype(item.optLong("producttype"));
                signingPo.setTime1(item.optLong("time1"));
                signingPo.setTime2(item.optLong("time2"));
                signingPo.setEnddate(item.optString("enddate"));
                signingPo.setContracttype(item.optLong("contracttype"));
                signingPo.setContractstatus(item.optLong("contractstatus"));
                signingPo.setRate(item.optString("rate"));
                signingPo.setCreatedate(item.optString("createdate"));
                signingPo.setUpdatedate(item.optString("updatedate"));
                signingPo.setIsdelete(item.optLong("isdelete"));
                signingPo.setSigningname(item.optString("signingname"));
                signingPo.setSigningdefault(item.optLong("signingdefault"));
                signingPos.add(signingPo);
              }
              sendHandlerMessage(handler, signingPos, 1);
            } else {
              String returnMsg = jo.getString("returnMsg");
              String mesgCode = "0";
              if (jo.optJSONObject("data") != null) {
                mesgCode = jo.optJSONObject("data").optString("mesgCode");
              }
              if (mesgCode.equals("404") || mesgCode.equals("403")
                  || mesgCode.equals("402") || mesgCode.equals("401")) {
                String mesg = jo.getJSONObject("data").getString("mesg");
                sendHandlerMessage(handler, mesg, 404);
              } else {
                sendHandlerMessage(handler, returnMsg, 2);
              }
            }
          } catch (JSONException e) {
            e.printStackTrace();
            // A JSONException here is printed and also sends 获取数据失败 with what 2.
            sendHandlerMessage(handler, "获取数据失败", 2);
          }
        }
      }
    });
  }

  /***
   * 获取可以使用的合约列表
   * 
   * @param context
   * @param handler
   */
  public static void getContractProducts(final Activity context,
      final Handler handler) {
    // Posts no fields and turns each data element into a ProductInfo with opt* defaults; the list
    // is sent with what 1.
    ThreadManager.doWork(context, new Runnable() {
      @Override
      public void run() {
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        String result = request(
            "SigningUrl!queryProductListByUsableToReturnJSON.action", list);
        if (result == null) {
          sendHandlerMessage(handler, "网络已断开，请连接后再试", 2);
        } else {
          try {
            JSONObject jo = new JSONObject(result);
            if (jo.getInt("returnFlag") == 200) {
              List<ProductInfo> productInfos = new ArrayList<ProductInfo>();
              JSONArray data = jo.getJSONArray("data");
              for (int i = 0; i < data.length(); i++) {
                ProductInfo productInfo = new ProductInfo();
                JSONObject item = data.optJSONObject(i);
                productInfo.setId(item.optLong("id"));
                productInfo.setProductname(item.optString("productname"));
                productInfo.setProductprice(item.optString("productprice"));
                productInfo.setProducttype(item.optLong("producttype"));
                productInfo.setOperatorid(item.optLong("operatorid"));
                productInfo.setSharingtime(item.optString("sharingtime"));
                productInfo.setPeoplenumb(item.optLong("peoplenumb"));
                productInfo.setUseperiod(item.optString("useperiod"));
                productInfo.setAveragerental(item.optString("averagerental"));
                productInfo.setMinimumtime(item.optString("minimumtime"));
                productInfo.setChargeunit(item.optString("chargeunit"));
                productInfo.setRate1(item.optString("rate1"));
                productInfo.setRate2(item.optString("rate2"));
                productInfo.setRate3(item.optString("rate3"));
                productInfo.setEarliestgetcar(item.optString("earliestgetcar"));
                productInfo.setLatestgetcar(item.optString("latestgetcar"));
                productInfo.setValidityperiodend(item.optString("validityperiodend"));
                productInfo.setValidityperiodstart(item.optString("validityperiodstart"));
                productInfos.add(productInfo);
              }
              sendHandlerMessage(handler, productInfos, 1);
            } else {
              // returnMsg starts as null and is read only when mesgCode is not one of the four
              // auth codes.
              String returnMsg = null;
              String mesgCode = "0";
              if (jo.optJSONObject("data") != null) {
                mesgCode = jo.optJSONObject("data").optString("mesgCode");
              }
              if (mesgCode.equals("404") || mesgCode.equals("403")
                  || mesgCode.equals("402") || mesgCode.equals("401")) {
                String mesg = jo.getJSONObject("data").getString("mesg");
                sendHandlerMessage(handler, mesg, 404);
              } else {
                returnMsg = jo.getString("returnMsg");
                sendHandlerMessage(handler, returnMsg, 2);
              }
            }
          } catch (JSONException e) {
            e.printStackTrace();
          }
        }
      }
    });
  }

  /**
   * 购买合约的接口
   * 
   * @param productId
   *          合约的ID
   * @param userId
   * @param handler
   */
  public static void buy_signing(final Activity context,
      final String productId, final String userId, final Handler handler) {
    ThreadManager.doWork(context, new Runnable() {
      @Override
      public void run() {
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        // Posts the product id with a fixed payMethod value. On success the data text is passed on
        // unchanged with what 1.
        list.add(new BasicNameValuePair("productBo.id", productId));
        list.add(new BasicNameValuePair("payMethod", "wechatpay"));
        String result = request("SigningUrl!buySigningToReturnJSON.action",
            list);
        // String.valueOf logs a null reply as the text null.
        Log.i("result:", String.valueOf(result));
        if (result == null) {
          sendHandlerMessage(handler, "网络已断开，请连接后再试", 2);
        } else {
          try {
            JSONObject jo = new JSONObject(result);
            if (jo.getInt("returnFlag") == 200) {
              String data = jo.getString("data");
              sendHandlerMessage(handler, data, 1);
            } else {
              String returnMsg = jo.optString("returnMsg");
              String mesgCode = "0";
              if (jo.optJSONObject("data") != null) {
                mesgCode = jo.optJSONObject("data").optString("mesgCode");
              }
              if (mesgCode.equals("404") || mesgCode.equals("403")
                  || mesgCode.equals("402") || mesgCode.equals("401")) {
                String mesg = jo.getJSONObject("data").getString("mesg");
                sendHandlerMessage(handler, mesg, 404);
              } else {
                sendHandlerMessage(handler, returnMsg, 2);
              }
            }
          } catch (JSONException e) {
            e.printStackTrace();
            sendHandlerMessage(handler, "获取数据失败，请稍候重试", 2);
          }
        }
      }
    });
  }

  /**
   * 获取订单详情
   */
  public static void get_orderdetails_action(final Activity context,
      final String orderId, final String userId, final Handler handler) {
    ThreadManager.doWork(context, new Runnable() {

      @Override
      public void run() {
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        list.add(new BasicNameValuePair("userId", userId));
        list.add(new BasicNameValuePair("orderId", orderId));
        // Posts userId and orderId to the getTravel action. On success the data text is parsed
        // into an OrderBean and sent with what 1.
        String result = request("demand!getTravel.action", list);
        if (result == null) {
          sendHandlerMessage(handler, "网络已断开，请连接后再试", 2);
        } else {
          try {
            JSONObject jo = new JSONObject(result);
            if (jo.getInt("returnFlag") == 200) {
              String data = jo.getString("data");
              // GsonUtils.parse maps the data text onto OrderBean, so the reply's field names
              // decide which bean fields are filled.
              OrderBean orderBean = GsonUtils.parse(data, OrderBean.class);
              sendHandlerMessage(handler, orderBean, 1);
            } else {
              String returnMsg = jo.optString("returnMsg");
              String mesgCode = "0";
              if (jo.optJSONObject("data") != null) {
                mesgCode = jo.optJSONObject("data").optString("mesgCode");
              }
              if (mesgCode.equals("404") || mesgCode.equals("403")
                  || mesgCode.equals("402") || mesgCode.equals("401")) {
                String mesg = jo.getJSONObject("data").getString("mesg");
                sendHandlerMessage(handler, mesg, 404);
              } else {
                sendHandlerMessage(handler, returnMsg, 2);
              }
            }
          } catch (JSONException e) {
            e.printStackTrace();
            sendHandlerMessage(handler, "获取数据失败，请稍候重试", 2);
          }
        }
      }
    });
  }

  /**
   * 获取使用中订单详情
   */
  public static void get_active_orderdetails_action(final Activity context,
      final String userId, final Handler handler) {
    // An offline device gets what 2 here, before any task is queued.
    if (!Utils.checkNetWork()) {
      sendHandlerMessage(handler, "网络已断开，请连接后再试", 2);
      return;
    }
    ThreadManager.doWork(context, new Runnable() {

      @Override
      public void run() {
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        list.add(new BasicNameValuePair("userId", userId));
        list.add(new BasicNameValuePair("clientClass", "android "));
        String result = request("demand!searchActivity.action", list);
        if (result == null) {
          sendHandlerMessage(handler, "网络已断开，请连接后再试", 2);
        } else {
          try {
            JSONObject jo = new JSONObject(result);
            if (jo.getInt("returnFlag") == 200) {
              String data = jo.getString("data");
              //这里要做非空判断
              ActiveOrderBean activeOrderBean = 
                  GsonUtils.parse(data, ActiveOrderBean.class);
              // The checks run in order. A missing carBo gives 还没有派车, then a null or empty
              // blueTooths list gives 订单还没有下发, both with what 2; a bean that has both is sent with
              // what 1.
              if (activeOrderBean != null && activeOrderBean.getCarBo() == null) {
                sendHandlerMessage(handler, "还没有派车", 2);
                return;
              } else if (activeOrderBean != null && (activeOrderBean.getBlueTooths() == null || activeOrderBean.getBlueTooths().isEmpty())) {
                sendHandlerMessage(handler, "订单还没有下发", 2);
                return;
              } else {
                sendHandlerMessage(handler, activeOrderBean, 1);
              }
            } else {
              String returnMsg = jo.optString("returnMsg");
              String mesgCode = "0";
              if (jo.optJSONObject("data") != null) {
                mesgCode = jo.optJSONObject("data").optString("mesgCode");
              }
              if (mesgCode.equals("404") || mesgCode.equals("403")
                  || mesgCode.equals("402") || mesgCode.equals("401")) {
                String mesg = jo.getJSONObject("data").getString("mesg");
                sendHandlerMessage(handler, mesg, 404);
              } else {
                sendHandlerMessage(handler, returnMsg, 2);
              }
            }
          } catch (Exception e) {
            // Because Exception is caught, runtime failures in GsonUtils or in the checks above
            // are also reported with the retry text and what 2.
            e.printStackTrace();
            sendHandlerMessage(handler, "获取数据失败，请稍候重试", 2);
          }
        }
      }
    });
  }

  /**
   * Fetches the user's privilege list. The JSON text of each array element is parsed into a
   * UserPowerBean, and the list goes out with what 1.
   */
  public static void get_userpower(final Activity context, final Handler handler, final String userId) {
    ThreadManager.doWork(context, new Runnable() {
      @Override
      public void run() {
        List<NameValuePair> parameter = new ArrayList<NameValuePair>();
        parameter.add(new BasicNameValuePair("userId", userId));
        String result = request("upload!getPrivilegeList.action", parameter);
        // A reply that Validator.isStrNotEmpty rejects is reported as a lost network with what 2.
        if (!Validator.isStrNotEmpty(result)) {
          sendHandlerMessage(handler, "网络已断开，请连接后再试", 2);
        } else {
          try {
            JSONObject jsonObject = new JSONObject(result);
            if (jsonObject.getInt("returnFlag") == 200) {
              JSONArray jsonArray = jsonObject.getJSONArray("data");
              ArrayList<UserPowerBean> arrayList = new ArrayList<UserPowerBean>();
              for (int i = 0; i < jsonArray.length(); i++) {
                UserPowerBean bean = GsonUtils.parse(jsonArray.getString(i), UserPowerBean.class);
                arrayList.add(bean);
              }
              sendHandlerMessage(handler, arrayList, 1);
            } else {
              sendHandlerMessage(handler, "获取数据失败，请稍候重试", 2);
              String mesgCode = "0";
              if (jsonObject.optJSONObject("data") != null) {
                mesgCode = jsonObject.optJSONObject("data").optString("mesgCode");
              }
              if (mesgCode.equals("404") || mesgCode.equals("403")
                  || mesgCode.equals("402") || mesgCode.equals("401")) {
                String mesg = jsonObject.getJSONObject("data").getString("mesg");
                sendHandlerMessage(handler, mesg, 404);
              }
            }
          } catch (JSONException e) {
            e.printStackTrace();
            sendHandlerMessage(handler, "获取数据失败，请稍候重试", 2);                
          }
        }
      }
    });
  }
  
  /***
   * 获取用车检查项数据
   */
  public static void get_usercheckpts(final Activity context,
      final String operatorId, final String isAlsocar, final Handler handler) {
    // Posts operatorid and isalso, turns each data element into a ProtocolBean through GsonUtils,
    // and sends the list with what 1.
    ThreadManager.doWork(context, new Runnable() {
      @Override
      public void run() {
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        list.add(new BasicNameValuePair("operatorid", operatorId));
        list.add(new BasicNameValuePair("isalso", isAlsocar));
        String result = request("SourcedataUrl!getSourcedataByOperatorid.action", list);
        if (!Validator.isStrNotEmpty(result)) {
          sendHandlerMessage(handler, "网络已断开，请连接后再试", 2);
        } else {
          try {
            JSONObject jo = new JSONObject(result);
            if (jo.getInt("returnFlag") == 200) {
              JSONArray jsonArray = jo.getJSONArray("data");
              ArrayList<ProtocolBean> arrayList = new ArrayList<ProtocolBean>();
              for (int i = 0; i < jsonArray.length(); i++) {
                ProtocolBean bean = GsonUtils.parse(jsonArray.getString(i), ProtocolBean.class);
                arrayList.add(bean);
              }
              sendHandlerMessage(handler, arrayList, 1);
            } else {
              String returnMsg = jo.optString("returnMsg");
              String mesgCode = "0";
              if (jo.optJSONObject("data") != null) {
                mesgCode = jo.optJSONObject("data").optString("mesgCode");
              }
              if (mesgCode.equals("404") || mesgCode.equals("403")
                  || mesgCode.equals("402") || mesgCode.equals("401")) {
                String mesg = jo.getJSONObject("data").getString("mesg");
                sendHandlerMessage(handler, mesg, 404);
              } else {
                sendHandlerMessage(handler, returnMsg, 2);
              }
            }
          } catch (JSONException e) {
            e.printStackTrace();
            sendHandlerMessage(handler, "获取数据失败，请稍候重试", 2);
          }
        }
      }
    });
  }
  
  /***
   * 提交用车检查数据
   */
  public static void commit_usercheckpts(final Activity context,
      final String checkCarInfo, final String ordernum, final Handler handler) {
    // Uploads the check result text for an order. Success carries only a bare new Object(), so the
    // handler has to act on what 1 alone.
    ThreadManager.doWork(context, new Runnable() {
      @Override
      public void run() {
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        list.add(new BasicNameValuePair("checkcarinfo", checkCarInfo));
        list.add(new BasicNameValuePair("tworkorderBo.orderid", ordernum));
        String result = request("travelUrl!uploadcheck.action", list);
        if (!Validator.isStrNotEmpty(result)) {
          sendHandlerMessage(handler, "网络已断开，请连接后再试", 2);
        } else {
          try {
            JSONObject jo = new JSONObject(result);
            if (jo.getInt("returnFlag") == 200) {
              sendHandlerMessage(handler, new Object(), 1);
            } else {
              String returnMsg = jo.optString("returnMsg");
              String mesgCode = "0";
              if (jo.optJSONObject("data") != null) {
                mesgCode = jo.optJSONObject("data").optString("mesgCode");
              }
              if (mesgCode.equals("404") || mesgCode.equals("403")
                  || mesgCode.equals("402") || mesgCode.equals("401")) {
                String mesg = jo.getJSONObject("data").getString("mesg");
                sendHandlerMessage(handler, mesg, 404);
              } else {
                sendHandlerMessage(handler, returnMsg, 2);
              }
            }
          } catch (JSONException e) {
            e.printStackTrace();
            sendHandlerMessage(handler, "获取数据失败，请稍候重试", 2);
          }
        }
      }
    });
  }

  /***
   * 通过上传资料接口判断资料是否完成
   * 1.先判断/upload!getUPList.action接口返回的data是否为空
   * 2.如果为空的话返回DOCUMENT_NOT_COMMIT,并返回UPLOAD_SHENGFEN 和 UPLOAD_JIAOZHAO
   * 3.如果不为空的话先判断2000是否审核通过,审核通过的话返回DOCUMENT_SUCCESS
   * 4.未审核通过的话查询/upload!getBCodeList.action,结果为空的话返回DOCUMENT_ON_GOING
   * 5.结果多于一项的话返回DOCUMENT_FAILED_TO_RECOMMIT
   * 6.包含1001(身份证)或1002(驾照)的话返回DOCUMENT_NOT_FULLED
   * 7.其它,返回DOCUMENT_NOT_COMMIT,并返回UPLOAD_SHENGFEN 和 UPLOAD_JIAOZHAO
   * @param context           上下文
   * @param userid userId
   * @param handler 处理请求数据接口
   */
  public static void get_userstatus2(final Context context,
      final String userid, final Handler handler) {
    // Works out the document status from up to two requests. The status is reported as the message
    // what, taken from an AuthParams getStatus, and the list of AuthParams is sent as obj.
    ThreadManager.doWork(context, new Runnable() {
      @Override
      public void run() {
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        list.add(new BasicNameValuePair("userId", userid));
        String result = request("upload!getUPList.action", list);
        List<AuthParams> listAuthParams = null;
        // A reply that Validator.isStrNotEmpty rejects is treated as nothing submitted: both
        // upload items are listed with DOCUMENT_NOT_COMMIT, instead of a network message.
        if (!Validator.isStrNotEmpty(result)) {
          listAuthParams = new ArrayList<AuthParams>();
          listAuthParams.add(UPLOAD_SHENGFEN);
          listAuthParams.add(UPLOAD_JIAOZHAO);
          sendHandlerMessage(handler, listAuthParams, DOCUMENT_NOT_COMMIT.getStatus());
        } else {
          try {
            JSONObject jo = new JSONObject(result);
            int returnFlag = jo.getInt("returnFlag");
            if (returnFlag == 200) {
              JSONArray ja = jo.getJSONArray("data");
              listAuthParams = new ArrayList<AuthParams>();
              if (ja.length() == 0) { //上传资料接口返回值为空,说明资料没有提交过
                listAuthParams.add(UPLOAD_SHENGFEN);
                listAuthParams.add(UPLOAD_JIAOZHAO);
                sendHandlerMessage(handler, listAuthParams, DOCUMENT_NOT_COMMIT.getStatus());
              } else {
                boolean isSucess = false;
                // Only items with code 2000 can settle the outcome; other items are skipped. If no
                // 2000 item settles it, the block after the loop reports DOCUMENT_NOT_COMMIT.
                for (int i = 0; i < ja.length(); i++) {//上传资料接口返回值不为空,需要从返回值判断资料的完整性
                  UserStatusBean bean = GsonUtils.parse(ja.getString(i), UserStatusBean.class);
                  if (bean.getCode() == 2000) {
                    // Status 0 sends DOCUMENT_SUCCESS with the still-empty list; isSucess is then
                    // set and the loop stops.
                    if (bean.getStatus() == 0) {
                      sendHandlerMessage(handler, listAuthParams, DOCUMENT_SUCCESS.getStatus());
                    } else {
                      List<NameValuePair> bCodeParams = new ArrayList<NameValuePair>();
                      bCodeParams.add(new BasicNameValuePair("userId", userid));
                      bCodeParams.add(new BasicNameValuePair("pcode", "2000"));
                      // A second request lists which sub-items under pcode 2000 are outstanding;
                      // dataArrayOrNull turns any failure of it into null.
                      String bCodeResult = request("upload!getBCodeList.action", bCodeParams);
                      JSONArray bCodes = dataArrayOrNull(bCodeResult);
                      // No outstanding sub-codes and a failed second request are handled alike:
                      // DOCUMENT_ON_GOING is added to the list and sent as the what.
                      if (bCodes == null || bCodes.length() == 0) {
                        if (!listAuthParams.contains(DOCUMENT_ON_GOING)) {
                          listAuthParams.add(DOCUMENT_ON_GOING);
                        }
                        sendHandlerMessage(handler, listAuthParams, DOCUMENT_ON_GOING.getStatus());
                      } else {
                        Log.e("chi", "aaaaa");
                        int size = bCodes.length();
                        // Worked example: bCodes [1001, 1002] has size 2, so the list gets only
                        // UPLOAD_SHENGFEN and the what is DOCUMENT_FAILED_TO_RECOMMIT, whatever
                        // the codes are.
                        if (size > 1) {
                          if (!listAuthParams.contains(UPLOAD_SHENGFEN)) {
                            listAuthParams.add(UPLOAD_SHENGFEN);
                          }
                          sendHandlerMessage(handler, listAuthParams, DOCUMENT_FAILED_TO_RECOMMIT.getStatus());                            
                        } else {
                          // With exactly one code, 1001 adds UPLOAD_SHENGFEN and 1002 adds
                          // UPLOAD_JIAOZHAO, and each sends DOCUMENT_NOT_FULLED and ends the task.
                          // optInt gives 0 for a non-numeric entry, which matches neither code.
                          for (int m = 0; m < size; m++) {
                            if (bCodes.optInt(m) == 1001) {
                              if (!listAuthParams.contains(UPLOAD_SHENGFEN)) {
                                listAuthParams.add(UPLOAD_SHENGFEN);
                              }
                              sendHandlerMessage(handler, listAuthParams, DOCUMENT_NOT_FULLED.getStatus());
                              return;
                            } else if (bCodes.optInt(m) == 1002) { 
                              if (!listAuthParams.contains(UPLOAD_JIAOZHAO)) {
                                listAuthParams.add(UPLOAD_JIAOZHAO);
                              }
                              sendHandlerMessage(handler, listAuthParams, DOCUMENT_NOT_FULLED.getStatus());
                              return;
                            } 
                          }
                          // 不包含1001和1002时继续检查下一项
                          continue;
                        }
                      } 
                    }
                    // Reached after DOCUMENT_SUCCESS, DOCUMENT_ON_GOING or
                    // DOCUMENT_FAILED_TO_RECOMMIT. When the single code is something else,
                    // continue skips this line, so a later 2000 item can still be checked; if
                    // there is none, the block below runs.
                    isSucess = true;
                    break;
                  } 
                }
                // Worked example: data holding only an item with code 1001 never enters a 2000
                // branch, so isSucess stays false, both upload items are added, and
                // DOCUMENT_NOT_COMMIT is sent.
                if (!isSucess) {
                  listAuthParams.add(UPLOAD_SHENGFEN);
                  listAuthParams.add(UPLOAD_JIAOZHAO);
                  sendHandlerMessage(handler, listAuthParams, DOCUMENT_NOT_COMMIT.getStatus());
                }
              }
            } else {
              // Non-200 flags other than the four auth codes fall back to DOCUMENT_NOT_COMMIT with
              // both upload items, and so does a JSONException in the catch below.
              String mesgCode = "0";
              if (jo.optJSONObject("data") != null) {
                mesgCode = jo.optJSONObject("data").optString("mesgCode");
              }
              if (mesgCode.equals("404") || mesgCode.equals("403")
                  || mesgCode.equals("402") || mesgCode.equals("401")) {
                String mesg = jo.getJSONObject("data").getString("mesg");
                sendHandlerMessage(handler, mesg, 404);
              } else {
                listAuthParams = new ArrayList<AuthParams>();
                listAuthParams.add(UPLOAD_SHENGFEN);
                listAuthParams.add(UPLOAD_JIAOZHAO);
                sendHandlerMessage(handler, listAuthParams, DOCUMENT_NOT_COMMIT.getStatus());
              }
            }
          } catch (JSONException e) {
            e.printStackTrace();
            listAuthParams = new ArrayList<AuthParams>();
            listAuthParams.add(UPLOAD_SHENGFEN);
            listAuthParams.add(UPLOAD_JIAOZHAO);
            sendHandlerMessage(handler, listAuthParams, DOCUMENT_NOT_COMMIT.getStatus());
          }
        }
      }
    });
  }
  /**
   * returnFlag为200时返回data数组,否则返回null
   * @param result
   * @return
   */
  private static JSONArray dataArrayOrNull(String result) {
    // Any exception, including unparsable or missing text, is printed and turns into null, and so
    // does a flag other than 200. Callers test for null instead of catching.
    try {
      JSONObject jo = new JSONObject(result);
      if (jo.getInt("returnFlag") == 200) {
        return jo.getJSONArray("data");
      } 
    } catch (Exception e) {
      e.printStackTrace();
    }
    return null;
  }

  /***
   * 获取上传资料列表
   * data为空的话返回"资料不全"消息(what为3),否则返回UserStatusBean列表(what为4)
   * @param context           上下文
   * @param userid userId
   * @param handler 处理请求数据接口
   */
  public static void get_userstatus(final Activity context,
      final String userid, final Handler handler) {
    // Calls the same getUPList action as get_userstatus2 but returns the parsed UserStatusBean
    // list itself, leaving the judgment to the handler.
    ThreadManager.doWork(context, new Runnable() {
      @Override
      public void run() {
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        list.add(new BasicNameValuePair("userId", userid));
        String result = request("upload!getUPList.action", list);
        if (!Validator.isStrNotEmpty(result)) {
          sendHandlerMessage(handler, "网络已断开，请连接后再试", 2);
        } else {
          try {
            JSONObject jo = new JSONObject(result);
            if (jo.getInt("returnFlag") == 200) {
              JSONArray ja = jo.getJSONArray("data");
              // An empty data array sends a prompt to add documents with
              // Constant.HANDLER_TYPE_FAIL; a non-empty one is parsed item by item and sent with
              // Constant.HANDLER_TYPE_OK.
              if (ja.length() == 0) {
                sendHandlerMessage(handler, "资料不全，请补充资料", Constant.HANDLER_TYPE_FAIL);
              } else {
                final ArrayList<UserStatusBean> data = new ArrayList<UserStatusBean>();
                for (int i = 0; i < ja.length(); i++) {
                  UserStatusBean bean = GsonUtils.parse(ja.getString(i), UserStatusBean.class);
                  data.add(bean);
                }
                sendHandlerMessage(handler, data, Constant.HANDLER_TYPE_OK);
              }
            } else {
              String mesgCode = "0";
              if (jo.optJSONObject("data") != null) {
                mesgCode = jo.optJSONObject("data").optString("mesgCode");
              }
              if (mesgCode.equals("404") || mesgCode.equals("403")
                  || mesgCode.equals("402") || mesgCode.equals("401")) {
                String mesg = jo.getJSONObject("data").getString("mesg");
                sendHandlerMessage(handler, mesg, 404);
              } else {
                sendHandlerMessage(handler, "获取数据失败，请稍候重试", 2);
              }
            }
          } catch (JSONException e) {
            e.printStackTrace();
            sendHandlerMessage(handler, "获取数据失败，请稍候重试", 2);
          }
        }
      }
    });
  }

  /***
   * 查询1001(身份证)资料状态
   * @param context           上下文
   * @param userid userId
   * @param handler 处理请求数据接口
   */
  public static void get_status(final Activity context, final String userid, final Handler handler) {
    // Posts info code 1001 to getStatus and passes data through as text with what 1; failures
    // follow the usual auth check, with the retry text otherwise.
    ThreadManager.doWork(context, new Runnable() {
      @Override
      public void run() {
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        list.add(new BasicNameValuePair("userId", userid));
        list.add(new BasicNameValuePair("infocode", "1001"));
        String result = request("upload!getStatus.action", list);
        if (!Validator.isStrNotEmpty(result)) {
          sendHandlerMessage(handler, "网络已断开，请连接后再试", 2);
        } else {
          try {
            JSONObject jo = new JSONObject(result);
            if (jo.getInt("returnFlag") == 200) {
              String data = jo.getString("data");
              sendHandlerMessage(handler, data, 1);
            } else {
              String mesgCode = "0";
              if (jo.optJSONObject("data") != null) {
                mesgCode = jo.optJSONObject("data").optString("mesgCode");
              }
              if (mesgCode.equals("404") || mesgCode.equals("403")
                  || mesgCode.equals("402") || mesgCode.equals("401")) {
                String mesg = jo.getJSONObject("data").getString("mesg");
                sendHandlerMessage(handler, mesg, 404);
              } else {
                sendHandlerMessage(handler, "获取数据失败，请稍候重试", 2);
              }
            }
          } catch (JSONException e) {
            e.printStackTrace();
            sendHandlerMessage(handler, "获取数据失败，请稍候重试", 2);                
          }
        }
      }
    });
  }

  /**
   * Identical to get_status except that the info code posted is 1002.
   */
  public static void get_status1(final Activity context, final String userid, final Handler handler) {
    ThreadManager.doWork(context, new Runnable() {
      @Override
      public void run() {
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        list.add(new BasicNameValuePair("userId", userid));
        list.add(new BasicNameValuePair("infocode", "1002"));
        String result = request("upload!getStatus.action", list);
        if (!Validator.isStrNotEmpty(result)) {
          sendHandlerMessage(handler, "网络已断开，请连接后再试", 2);
        } else {
          try {
            JSONObject jo = new JSONObject(result);
            if (jo.getInt("returnFlag") == 200) {
              String data = jo.getString("data");
              sendHandlerMessage(handler, data, 1);
            } else {
              String mesgCode = "0";
              if (jo.optJSONObject("data") != null) {
                mesgCode = jo.optJSONObject("data").optString("mesgCode");
              }
              if (mesgCode.equals("404") || mesgCode.equals("403")
                  || mesgCode.equals("402") || mesgCode.equals("401")) {
                String mesg = jo.getJSONObject("data").getString("mesg");
                sendHandlerMessage(handler, mesg, 404);
              } else {
                sendHandlerMessage(handler, "获取数据失败，请稍候重试", 2);
              }
            }
          } catch (JSONException e) {
            e.printStackTrace();
            sendHandlerMessage(handler, "获取数据失败，请稍候重试", 2);                
          }
        }
      }
    });
  }

  /**
   * Identical to get_status except that the info code posted is 1003.
   */
  public static void get_status2(final Activity context, final String userid, final Handler handler) {
    ThreadManager.doWork(context, new Runnable() {
      @Override
      public void run() {
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        list.add(new BasicNameValuePair("userId", userid));
        list.add(new BasicNameValuePair("infocode", "1003"));
        String result = request("upload!getStatus.action", list);
        if (!Validator.isStrNotEmpty(result)) {
          sendHandlerMessage(handler, "网络已断开，请连接后再试", 2);
        } else {
          try {
            JSONObject jo = new JSONObject(result);
            if (jo.getInt("returnFlag") == 200) {
              String data = jo.getString("data");
              sendHandlerMessage(handler, data, 1);
            } else {
              String mesgCode = "0";
              if (jo.optJSONObject("data") != null) {
                mesgCode = jo.optJSONObject("data").optString("mesgCode");
              }
              if (mesgCode.equals("404") || mesgCode.equals("403")
                  || mesgCode.equals("402") || mesgCode.equals("401")) {
                String mesg = jo.getJSONObject("data").getString("mesg");
                sendHandlerMessage(handler, mesg, 404);
              } else {
                sendHandlerMessage(handler, "获取数据失败，请稍候重试", 2);
              }
            }
          } catch (JSONException e) {
            e.printStackTrace();
            sendHandlerMessage(handler, "获取数据失败，请稍候重试", 2);                
          }
        }
      }
    });

  }  

  /**
   * 开门
   * 
   * @param context
   *          上下文
   * @param carId
   *          车号
   * @param orderId
   *          订单号
   * @param handler
   */
  public static void openDoor(final Activity context, final String carId,
      final String orderId, final Handler handler) {
    // Posts the car id and order id to the door action; on success the data text is passed through
    // with what 1.
    ThreadManager.doWork(context, new Runnable() {
      @Override
      public void run() {
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        list.add(new BasicNameValuePair("orderBo.carId", carId));
        list.add(new BasicNameValuePair("orderBo.orderid", orderId));
        String result = request("demand!openCarDoor.action", list);

        if (result == null) {
          sendHandlerMessage(handler, "网络已断开，请连接后再试", 2);
        } else {
          try {
            JSONObject jo = new JSONObject(result);

            if (jo.getInt("returnFlag") == 200) {
              String data = jo.getString("data");
              sendHandlerMessage(handler, data, 1);
            } else {
              // data is read with getString before the auth check, so a reply without data goes to
              // the catch. For non-auth failures, the handler receives this data text, not
              // returnMsg, with what 2.
              String data = jo.getString("data");
              String mesgCode = "0";
              if (jo.optJSONObject("data") != null) {
                mesgCode = jo.optJSONObject("data").optString("mesgCode");
              }
              if (mesgCode.equals("404") || mesgCode.equals("403")
                  || mesgCode.equals("402") || mesgCode.equals("401")) {
                String mesg = jo.getJSONObject("data").getString("mesg");
                sendHandlerMessage(handler, mesg, 404);
              } else {
                sendHandlerMessage(handler, data, 2);

              }
            }
          } catch (JSONException e) {
            e.printStackTrace();
            sendHandlerMessage(handler, "获取数据失败，请稍候重试", 2);
          }
        }
      }
    });
  }

  /***
   * 启动车辆
   * 
   * @param context
   *          上下文
   * @param carId
   *          车号
   * @param orderId
   *          订单号
   * @param handler
   */
  public static void fire(final Activity context, final String carId,
      final String orderId, final Handler handler) {
    // Same request fields and reply handling as openDoor, sent to the start-car action.
    ThreadManager.doWork(context, new Runnable() {
      @Override
      public void run() {
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        list.add(new BasicNameValuePair("orderBo.carId", carId));
        list.add(new BasicNameValuePair("orderBo.orderid", orderId));
        String result = request("demand!startCar.action", list);

        if (result == null) {
          sendHandlerMessage(handler, "网络已断开，请连接后再试", 2);
        } else {
          try {
            JSONObject jo = new JSONObject(result);

            if (jo.getInt("returnFlag") == 200) {
              String data = jo.getString("data");
              sendHandlerMessage(handler, data, 1);
            } else {
              String data = jo.getString("data");
              String mesgCode = "0";
              if (jo.optJSONObject("data") != null) {
                mesgCode = jo.optJSONObject("data").optString("mesgCode");
              }
              if (mesgCode.equals("404") || mesgCode.equals("403")
                  || mesgCode.equals("402") || mesgCode.equals("401")) {
                String mesg = jo.getJSONObject("data").getString("mesg");
                sendHandlerMessage(handler, mesg, 404);
              } else {
                sendHandlerMessage(handler, data, 2);

              }
            }
          } catch (JSONException e) {
            e.printStackTrace();
            sendHandlerMessage(handler, "获取数据失败，请稍候重试", 2);
          }
        }
      }
    });
  }

  /**
   * 还车
   * 
   * @param context
   *          上下文
   * @param carId
   *          车号
   * @param orderId
   *          订单号
   * @param handler
   */
  public static void giveBack(final Activity context, final String carId,
      final String orderId, final Handler handler) {
    // Same handling as openDoor, sent to the return-car action; failures again send the data text
    // rather than returnMsg.
    ThreadManager.doWork(context, new Runnable() {
      @Override
      public void run() {
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        list.add(new BasicNameValuePair("orderBo.carId", carId));
        list.add(new BasicNameValuePair("orderBo.orderid", orderId));
        String result = request("demand!gobackCar.action", list);

        if (result == null) {
          sendHandlerMessage(handler, "网络已断开，请连接后再试", 2);
        } else {
          try {
            JSONObject jo = new JSONObject(result);

            if (jo.getInt("returnFlag") == 200) {
              String data = jo.getString("data");
              sendHandlerMessage(handler, data, 1);
            } else {
              // As in openDoor, a reply without data ends in the catch and sends the retry text.
              String data = jo.getString("data");
              String mesgCode = "0";
              if (jo.optJSONObject("data") != null) {
                mesgCode = jo.optJSONObject("data").optString("mesgCode");
              }
              if (mesgCode.equals("404") || mesgCode.equals("403")
                  || mesgCode.equals("402") || mesgCode.equals("401")) {
                String mesg = jo.getJSONObject("data").getString("mesg");
                sendHandlerMessage(handler, mesg, 404);

              } else {
                sendHandlerMessage(handler, data, 2);

              }
            }
          } catch (JSONException e) {
            e.printStackTrace();
            sendHandlerMessage(handler, "获取数据失败，请稍候重试", 2);
          }
        }
      }
    });
  }

  /**
   * 控制中控设备
   * 
   * @param context
   *          上下文
   * @param command
   *          发送指令
   * @param handler
   */
  public static void operateCar(final Activity context,
      final String command, final Handler handler) {
    // Posts a single command field to the device-control action and handles the reply the same way
    // as openDoor.
    ThreadManager.doWork(context, new Runnable() {
      @Override
      public void run() {
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        list.add(new BasicNameValuePair("command", command));
        String result = request("useCar!operateCar.action", list);
        if (result == null) {
          sendHandlerMessage(handler, "网络已断开，请连接后再试", 2);
        } else {
          try {
            JSONObject jo = new JSONObject(result);
            if (jo.getInt("returnFlag") == 200) {
              String data = jo.getString("data");
              sendHandlerMessage(handler, data, 1);
            } else {
              String data = jo.getString("data");
              String mesgCode = "0";
              if (jo.optJSONObject("data") != null) {
                mesgCode = jo.optJSONObject("data").optString("mesgCode");
              }
              if (mesgCode.equals("404") || mesgCode.equals("403")
                  || mesgCode.equals("402") || mesgCode.equals("401")) {
                String mesg = jo.getJSONObject("data").getString("mesg");
                sendHandlerMessage(handler, mesg, 404);
              } else {
                sendHandlerMessage(handler, data, 2);
              }
            }
          } catch (JSONException e) {
            e.printStackTrace();
            sendHandlerMessage(handler, "获取数据失败，请稍候重试", 2);
          }
        }
      }
    });
  }
  
  /**
   * 获取GPS授权的接口
   * 
   * @param context
   *          上下文
   * @param orderNumber
   *          订单号
   * @param command
   *          改变授权状态
   * @param handler
   */
  public static void accreditGPS(final Activity context,
      final String orderNumber, final String command, final Handler handler) {
    // Posts an order number and a command. On success it returns accreditStatus, command and mesg
    // from data as a string map with what 1.
    ThreadManager.doWork(context, new Runnable() {
      @Override
      public void run() {
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        list.add(new BasicNameValuePair("orderNumber", orderNumber));
        list.add(new BasicNameValuePair("command", command));
        String result = request("useCar!accreditGPS.action", list);
        if (result == null) {
          sendHandlerMessage(handler, "网络已断开，请连接后再试", 2);
        } else {
          try {
            JSONObject jo = new JSONObject(result);
            int returnFlag = jo.getInt("returnFlag");
            if (returnFlag == 200) {
              Map<String, Object> map = new HashMap<String, Object>();
              String accreditStatus = jo.getJSONObject("data").getString("accreditStatus");
              String accreditCommand = jo.getJSONObject("data").getString("command");
              String mesg = jo.getJSONObject("data").getString("mesg");
              map.put("accreditStatus", accreditStatus);
              map.put("command", accreditCommand);
              map.put("mesg", mesg);
              sendHandlerMessage(handler, map, 1);
            } else if (returnFlag == 400) {
              // A 400 flag is handled before the generic path: returnMsg is sent with what 2 and
              // the mesgCode check is skipped.
              String returnMsg = jo.getString("returnMsg");
              sendHandlerMessage(handler, returnMsg, 2);
            } else {
              // Other flags read data as text first, as in openDoor, and send that text with what
              // 2 when mesgCode is not an auth code.
              String data = jo.getString("data");
              String mesgCode = "0";
              if (jo.optJSONObject("data") != null) {
                mesgCode = jo.optJSONObject("data").optString("mesgCode");
              }
              if (mesgCode.equals("404") || mesgCode.equals("403")
                  || mesgCode.equals("402") || mesgCode.equals("401")) {
                String mesg = jo.getJSONObject("data").getString("mesg");
                sendHandlerMessage(handler, mesg, 404);
              } else {
                sendHandlerMessage(handler, data, 2);
              }
            }
          } catch (JSONException e) {
            e.printStackTrace();
            sendHandlerMessage(handler, "获取数据失败，请稍候重试", 2);
          }
        }
      }
    });
  }
}
