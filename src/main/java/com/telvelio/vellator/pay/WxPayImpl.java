package com.telvelio.vellator.pay;

import abe.http.Coolie;

import com.talvedex.paydemo.NewPayUtils;
import com.talvedex.paydemo.TaskInter;
import com.tencent.mm.sdk.modelpay.PayReq;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 账单的微信支付：在后台线程向服务器取账单的预支付参数，填入 PayReq。
 * 返回 "ok" 表示可以调起微信，其他字符串是给用户看的提示。
 */
public class WxPayImpl implements TaskInter {

	private String billNumber;

	public void setBillNumber(String billNumber) {
		this.billNumber = billNumber;
	}

	@Override
	public String execute(PayReq req) {
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("billNumber", billNumber));
		return prepay(req, "bill!getBilling.action", list);
	}

	/**
	 * Posts to the given endpoint and fills req from the prepay parameters in its data; returns
	 * "ok", or the text to show the user.
	 */
	static String prepay(PayReq req, String api, List<NameValuePair> list) {
		String s;
		try {
			// Runs on a background thread; a null reply is reported to the user as a data failure.
			String result = Coolie.request(api, list);
			if (result != null) {
				JSONObject jo = new JSONObject(result);
				// Only returnFlag 200 fills req; any other flag returns the server's returnMsg for
				// display.
				if (jo.getInt("returnFlag") == 200) {
					NewPayUtils.parseJSONObject(req, jo.getJSONObject("data"));
					s = "ok";
				} else {
					s = jo.getString("returnMsg");
				}
			} else {
				s = "获取数据失败";
			}
		} catch (JSONException e) {
			// A missing returnFlag, data or returnMsg key, or a body that is not JSON, ends here.
			e.printStackTrace();
			s = "数据解析异常!";
		}
		// Callers compare against "ok" exactly; every other value is shown to the user.
		return s;
	}
}
