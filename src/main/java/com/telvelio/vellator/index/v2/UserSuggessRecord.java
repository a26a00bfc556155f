/*
 * Lists the current user's feedback threads. onCreate queries them on a worker thread using the
 * user id from ShareUtils, and the worker fills listRecord with RecordPo entries. It then posts a
 * code to the handler, which pushes the list into UserSuggessRecordAdapter on the main thread.
 * Tapping a row opens UserSuggessDetail with that row's feedBackId. The list is fetched once per
 * onCreate, and onResume only logs, so returning from the detail screen does not refresh it.
 */
package com.telvelio.vellator.index.v2;

import abe.http.Coolie;
import abe.util.AnotherPlaceLogin;
import abe.util.ShareUtils;
import abe.vrice.CheckAuthInfoCompletedUtil;
import abe.vrice.ToastUtil;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.telvelio.vellator.R;
import com.telvelio.vellator.base.BaseActivity;

import info.dorletra.utils.ThreadManager;
import info.dorletra.utils.Validator;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class UserSuggessRecord extends BaseActivity implements OnClickListener{
	private ListView list_record;
	private TextView no_message;
	private UserSuggessRecordAdapter adapter;
	/**
	 * Filled on the worker thread and copied into the adapter on the main thread at message 200.
	 * The adapter keeps its own copy, so later changes here show only after another setData.
	 */
	private List<RecordPo> listRecord = new ArrayList<RecordPo>();
	private Button money_contract;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_suggess_record);
		findViewById(R.id.linear_back_title_bar).setOnClickListener(this);
		money_contract=(Button) findViewById(R.id.money_contract);
		money_contract.setVisibility(View.GONE);
		((TextView)findViewById(R.id.tv_title_bar)).setText("反馈历史");
		CheckAuthInfoCompletedUtil.getInstance(this).checkMustInfo(this);
		initView();
		getSuggessRecord();
		Log.e("onCreate", "onCreate");
	}
	private void initView() {
		list_record = (ListView) findViewById(R.id.list_record);
		no_message=(TextView) findViewById(R.id.no_message);
		adapter = new UserSuggessRecordAdapter(this);
		list_record.setAdapter(adapter);
		list_record.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position indexes listRecord directly. This relies on the adapter holding a copy
				// of the same list in the same order.
				Intent intent = new Intent();
				intent.setClass(UserSuggessRecord.this, UserSuggessDetail.class);
				// feedBackId is an int. Appending "" turns it into the String that
				// UserSuggessDetail reads with getStringExtra.
				intent.putExtra("feedBackId", listRecord.get(position)
						.getFeedBackId() + "");

				startActivity(intent);
			}
		});
	}

	/**
	 * Message codes: 0 shows the dialog, 200 pushes the list to the adapter, 1
	 * shows the empty state, 4 shows the server message, and -2 shows that the query failed.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				mWaitDialog.show(null);
			} else if (msg.what == 200) {
				Log.e("listRecord", listRecord.size() + "");
				adapter.setData(listRecord);
				adapter.notifyDataSetChanged();
				mWaitDialog.dismiss();
			} else if (msg.what == 4) {
				AnotherPlaceLogin.sessionLostDialog(context, msg.obj
						.toString());
				mWaitDialog.dismiss();
			} else if (msg.what == 1) {
				// Empty state: the list is hidden and the "no message" text is shown instead.
				list_record.setVisibility(View.GONE);
				no_message.setVisibility(View.VISIBLE);
				ToastUtil.display(context, "暂无数据");
				mWaitDialog.dismiss();
			} else if (msg.what == -2) {
				ToastUtil.display(context, "查询失败");
				mWaitDialog.dismiss();
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		Log.e("onResume", "onResume");
	}

	/**
	 * 查询反馈列表
	 */
	private void getSuggessRecord() {
		// Cleared before the worker starts, so a second call does not append duplicate rows.
		listRecord.clear();
		ThreadManager.doWork(context, new Runnable() {
			@Override
			public void run() {
				handler.sendEmptyMessage(0);
				List<NameValuePair> list = new ArrayList<NameValuePair>();
				// The user id comes from stored preferences through ShareUtils.
				list.add(new BasicNameValuePair("userId", ShareUtils
						.getUserId(context)));
				try {
					String result = Coolie.request(
							"feedback!queryFeedBackList.action", list);
					if (result != null) {
						JSONObject jo = new JSONObject(result);
						int returnFlag = jo.getInt("returnFlag");
						if (returnFlag == 200) {
							String strData = jo.getString("data");
							// When this check fails on the "data" text, code 1 shows the empty
							// state instead of a list.
							if (Validator.isStrNotEmpty(strData)) {
								JSONArray record = new JSONArray(strData);
								int recordSize = record.length();
								for (int i = 0; i < recordSize; i++) {
									JSONObject jsonObj = record
											.getJSONObject(i);
									RecordPo po = new RecordPo();
									// optInt falls back to 0 when "feedBackId" is missing.
									po.setFeedBackId(jsonObj.optInt("feedBackId"));
									po.setTitle(jsonObj.optString("title"));
									// getString throws if "answer" or "createdTime" is missing,
									// which aborts the whole list (message -2). optString fields
									// fall back to "".
									po.setAnswer(jsonObj.getString("answer"));
									po.setCreatedTime(jsonObj.getString("createdTime").toString()
											+ "");
									po.setProcessTime(jsonObj.optString(
											"processTime").toString()
											+ "");
									// getInt throws when "status" is missing, which also aborts
									// the whole list.
									po.setStatus(jsonObj.getInt("status"));
									listRecord.add(po);
								}
								handler.sendEmptyMessage(200);
							} else {
								handler.sendEmptyMessage(1);
							}
						} else {
							// If "data" is absent, new JSONObject("") throws and the catch sends
							// -2. Codes 401 to 404 lead to the session-lost dialog.
							String dataText = jo.optString("data");
							JSONObject dataJson = new JSONObject(dataText);
							String mesgCode = dataJson.optString("mesgCode");
							if (mesgCode.equals("404")
									|| mesgCode.equals("403")
									|| mesgCode.equals("402")
									|| mesgCode.equals("401")) {
								String mesg = dataJson.optString("mesg");
								Message msg = new Message();
								msg.what = 4;
								msg.obj = mesg;
								handler.sendMessage(msg);
							} else {
								Message msg = new Message();
								msg.what = -2;
								msg.obj = "查询失败";
								handler.sendMessage(msg);
							}
						}
					} else {
						handler.sendEmptyMessage(-2);
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(-2);
				}
			}
		});
	}
	@Override
	public void onClick(View v) {
		// BaseActivity handles the click first, then the back bar closes this screen.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.linear_back_title_bar:
			finish();
			break;

		default:
			break;
		}
	}
	
}
