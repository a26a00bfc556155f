/*
 * Supplies the message list to the MVC helper through IDataSource. refresh and loadMore both call
 * itemList, which posts to "message!list.action" and reads the JSON envelope. On returnFlag 200 it
 * turns each element of the data array into a MsgInfo. itemDetail posts a messageId and copies
 * data.contact into that message's content. Any failure is printed and swallowed, and the result
 * is an empty or partly filled list.
 */
package com.telvelio.vellator.msg;

import abe.http.Coolie;
import abe.qicow.SDLog;

import com.shizhefei.mvc.IDataSource;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class MsgCenterDataSource implements IDataSource<List<MsgInfo>> {
	private int page = 1;
	private int maxPage = 10;
	private MsgListAct act;
	/**
	 * Cache of the last fetch. itemList always returns a list, even an empty one, so after the
	 * first refresh this is non-null and later refresh calls return it without a request.
	 */
	public List<MsgInfo> list;
	public MsgCenterDataSource(MsgListAct act) {
		this.act = act;
	}

	@Override
	public boolean hasMore() {
		return false;
	}

	/**
	 * On returnFlag 200 this copies data.contact into mi. For other flags returnMsg is read but
	 * not passed on. A missing data object makes optJSONObject return null, and the exception this
	 * causes is caught below.
	 */
	private void itemDetail(MsgInfo mi) {
		List<MsgInfo> list = new ArrayList<MsgInfo>();
		List<NameValuePair> data = new ArrayList<NameValuePair>();
		BasicNameValuePair bnv = new BasicNameValuePair("messageId",mi.getMsgId());
		data.add(bnv);
		SDLog.writeToFile("::" + data.toString() + "::");
		try {
			String result = Coolie.request("message!detail.action", data);
			if (result != null) {
				JSONObject jo = new JSONObject(result);
				int returnFlag = jo.getInt("returnFlag");
				if (returnFlag == 400) {
					String returnMsg = jo.getString("returnMsg");
				} else if (returnFlag == 200) {
					String msg = jo.optJSONObject("data").optString("contact");
					mi.setContent(msg);
				} else {
					String error = jo.getString("returnMsg"); // 其他信息
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private List<MsgInfo> itemList(int page) {
		List<MsgInfo> list = new ArrayList<MsgInfo>();
		// The request carries no parameters, so the page argument does not affect what is fetched.
		List<NameValuePair> data = new ArrayList<NameValuePair>();
		SDLog.writeToFile("::" + data.toString() + "::");
		try {
			String result = Coolie.request("message!list.action", data);
			if (result != null) {
				JSONObject jo = new JSONObject(result);
				int returnFlag = jo.getInt("returnFlag");
				if (returnFlag == 400) {
					String returnMsg = jo.getString("returnMsg");
				} else if (returnFlag == 200) {
					JSONArray ja = jo.optJSONArray("data");
					// If data is missing, ja is null and the catch returns an empty list. An
					// exception partway through the loop ends it and keeps the messages parsed so
					// far.
					for (int i=0,size = ja.length();i<size;i++) {
						jo = ja.optJSONObject(i);
						MsgInfo mi = new MsgInfo();
						// optString gives an empty string for absent keys, so fields are never
						// null.
						mi.setMsgId(jo.optString("id"));
						mi.setContent(jo.optString("synopsis"));
						mi.setTitle(jo.optString("title"));
						mi.setDate(jo.optString("sendTime"));
						list.add(mi);
					}
				} else {
					String error = jo.getString("returnMsg"); // 其他信息
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	@Override
	public List<MsgInfo> refresh() throws Exception {
		if (list != null) {
			return list;
		}
		list = itemList(0);
		return list;
	}

	@Override
	public List<MsgInfo> loadMore() throws Exception {
		// Refetches the whole list and replaces the cache, so the next refresh returns this
		// result.
		list = itemList(0);
		return list;
	}

}
