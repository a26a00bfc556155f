/*
 * Screen hosting the message list. onCreate wires a pull-to-refresh frame to the MVC helper and
 * MsgCenterDataSource, attaches MsgCenterAdapter, and loads the cached set of read ids. It then
 * refreshes only when the network is up. The adapter's rows come from sendRequest replies handled
 * in onHandlerSuc, not from the data source. The command type picks the reply branch: a list reply
 * appends rows, and a detail reply marks the row at position read, saves the set and stores the
 * detail text.
 */
package com.telvelio.vellator.msg;

import abe.qicow.CacheHelp;
import abe.qicow.GLog;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.telvelio.vellator.R;
import com.telvelio.vellator.base.MBaseAct;
import com.telvelio.vellator.car_rule.v2.CmdType;
import com.shizhefei.mvc.MVCHelper;
import com.shizhefei.mvc.MVCUltraHelper;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.header.MaterialHeader;

import info.dorletra.utils.Utils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class MsgListAct extends MBaseAct {
	private MsgCenterDataSource source;
	private ListView lv;
	private MsgCenterAdapter adapter;
	private List<MsgInfo> msgs = new ArrayList<MsgInfo>();
	private MVCHelper<List<MsgInfo>> listViewHelper;
	/**
	 * Row index of the last detail request. onHandlerSuc reads it when the reply arrives, so a
	 * second request before the first reply replaces it.
	 */
	private int position;
	/**
	 * Ids of messages whose detail has arrived, saved under "readed_text"; isReadMsg decides the
	 * unread dot from it.
	 */
	private HashSet<String> readList;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.msg_list);
		findViewById(R.id.linear_back_title_bar).setOnClickListener(this);
		((TextView) findViewById(R.id.tv_title_bar)).setText("消息中心");
		lv = (ListView) findViewById(R.id.rotate_header_list_view);
		// This cast assumes the cache gave back a HashSet. readList must be non-null before
		// isReadMsg or onHandlerSuc use it.
		readList = (HashSet<String>) CacheHelp.getStrList("readed_text");
		PtrClassicFrameLayout mPtrFrameLayout = (PtrClassicFrameLayout) findViewById(R.id.rotate_header_list_view_frame);
		MaterialHeader header = new MaterialHeader(getApplicationContext());
		// -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so the header spans the width and wraps its
		// height.
		header.setLayoutParams(new PtrFrameLayout.LayoutParams(-1, -2));
		header.setPadding(0, 15, 0, 10);
		header.setPtrFrameLayout(mPtrFrameLayout);

		// The loading header stays for at least 800 ms and closes over 800 ms.
		mPtrFrameLayout.setLoadingMinTime(800);
		mPtrFrameLayout.setDurationToCloseHeader(800);
		mPtrFrameLayout.setHeaderView(header);
		mPtrFrameLayout.addPtrUIHandler(header);
		listViewHelper = new MVCUltraHelper<List<MsgInfo>>(mPtrFrameLayout);
		source = new MsgCenterDataSource(this);
		listViewHelper.setDataSource(source);
		adapter = new MsgCenterAdapter(this);
		lv.setAdapter(adapter);
		listViewHelper.setAutoLoadMore(false);
		listViewHelper.setNeedCheckNetwork(true);
		if (!Utils.checkNetWork()) {
			Toast.makeText(context, "网络已断开，请连接后再试", Toast.LENGTH_SHORT).show();
		} else {
			refresh();
		}
	}

	protected boolean isReadMsg(String msgId) {
		return readList.contains(msgId);
	}
	public void refresh() {
		// The helper loads through MsgCenterDataSource, while this request's reply, tagged
		// THREE_CMD, is what fills the adapter.
		listViewHelper.refresh();
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		sendRequest(CmdType.THREE_CMD.getType(), "message!list.action", list);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.linear_back_title_bar:
			finish();
			break;
		}

	}

	public void loadDetail(MsgInfo mi,int position) {
		// Remembered so the OTHER_CMD reply can be applied to this row.
		this.position = position;
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		BasicNameValuePair bnv = new BasicNameValuePair("messageId",mi.getMsgId());
		list.add(bnv);
		sendRequest(CmdType.OTHER_CMD.getType(), "message!detail.action", list);
	}

	@Override
	public void onHandlerSuc(int type, Object obj,boolean refresh) {
		super.onHandlerSuc(type, obj,refresh);
		GLog.i("--type--"+type);
		try{
			if(type == CmdType.THREE_CMD.getType()){
				// List replies are expected as a JSONArray; a different type throws and is caught
				// below.
				JSONArray ja = (JSONArray) obj;
				for (int i=0,size = ja.length();i<size;i++) {
					JSONObject jo = ja.optJSONObject(i);
					MsgInfo mi = new MsgInfo();
					mi.setMsgId(jo.optString("id"));
					mi.setContent(jo.optString("synopsis"));
					mi.setTitle(jo.optString("title"));
					mi.setDate(jo.optString("sendTime"));
					// Rows are appended after any already held by the adapter.
					adapter.addItem(mi);
				}
				adapter.notifyDataChanged();
			}else{
				GLog.i("||obj||"+obj.toString());
				JSONObject jo = new JSONObject(obj.toString());
				 // The loop only acts on index position; if position is not below the list size
				 // nothing changes except the redraw.
				 for(int i = 0,size2 = adapter.getData().size(); i<size2;i++){
					 if(i == position){
						 // The HashSet ignores an id that is already present, and the whole set is
						 // saved again on each detail reply.
						 readList.add(adapter.getData().get(i).getMsgId());
						 CacheHelp.saveObjList(MsgListAct.this, readList, "readed_text");
						 // A non-null contentDesc makes getView show the detail text and hide the
						 // unread dot for this row.
						 adapter.getData().get(i).setContentDesc(jo.optString("contact"));
						 break;
					 }
				 }
				adapter.notifyDataChanged();
			}
		}catch (Exception e){
			e.printStackTrace();
		}
		
		
	}
}
