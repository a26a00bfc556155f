/*
 * Loads the contract products the current member can buy and shows them in a sticky-header list
 * through ContractsDetailAdapter. Each resume starts a ThreadManager job that posts the member id
 * and flattens the grouped JSON reply into ContractDetailBean objects. The job reports to the
 * handler with codes: 0 shows the wait dialog and 200 delivers the list. 101 and 201 mean an empty
 * reply or empty data, 400 means the session was lost and -2 means failure. Every handler branch
 * except 0 dismisses the wait dialog.
 */
package com.telvelio.vellator.paper_contract;

import abe.http.HttpManager;
import abe.imodel.ContractDetailBean;
import abe.util.AnotherPlaceLogin;
import abe.util.Constant;
import abe.util.ShareUtils;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.telvelio.vellator.R;
import com.telvelio.vellator.base.BaseCompatActivity;
import com.torretro.carrental.activitys.adapters.ContractsDetailAdapter;
import com.torretro.carrental.activitys.adapters.StickyListHeadersListView;

import info.dorletra.utils.ThreadManager;
import info.dorletra.utils.Utils;
import info.dorletra.utils.Validator;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class ContractBuyProductAct extends BaseCompatActivity{
    
    /**
     * Replaced as a whole by each 200 message, not appended to.
     */
    private List<ContractDetailBean>data = new ArrayList<ContractDetailBean>();
    private ContractsDetailAdapter adapter;
    private StickyListHeadersListView listLV;
    
    /**
     * Created while the activity is built on the main thread, so its messages are handled there,
     * where the dialog and adapter can be touched.
     */
    Handler handler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            if(msg.what == 0){
                mWaitDialog.show(null);
            }else if(msg.what == 200){
                // msg.obj is the list built in init, so the adapter gets the newest reply.
                data = (List<ContractDetailBean>) msg.obj;
                adapter.setData(data,ContractBuyProductAct.this,mWaitDialog);
                adapter.notifyDataSetChanged();
                mWaitDialog.dismiss();
            }else if(msg.what == 400){
            	// Reached only when Constant.isDalog was true; the worker clears that flag before
            	// sending.
            	AnotherPlaceLogin.sessionLostDialog(ContractBuyProductAct.this,msg.obj.toString());
            	mWaitDialog.dismiss();
            }else if(msg.what == 101){
                Utils.showToast("数据获取为空");
                mWaitDialog.dismiss();
            }else if(msg.what == 201){
                Utils.showToast("暂无数据内容");
                mWaitDialog.dismiss();
            }else if(msg.what == -2){
                Utils.showToast(msg.obj.toString());
                mWaitDialog.dismiss();
            }
        }
        
    };
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contract_buy_product);
		((TextView) findViewById(R.id.tv_title_bar)).setText("购买合约");
		findViewById(R.id.linear_back_title_bar).setOnClickListener(this);
        // The title is set twice, both on the title bar view and through the support action bar
        // helper.
        initSupportActionBar("购买合约");
        
        listLV = (StickyListHeadersListView) findViewById(R.id.list_mycontract_fragment);
        adapter = new ContractsDetailAdapter();
        listLV.setAdapter(adapter);
        adapter.setOnTouchClickListener(new ContractsDetailAdapter.onTouchClickListener() {
			
			@Override
			public void onTouchClick(View v, int position) {
			}
		});
    }

    /**
     * Runs after onCreate and on every later return to the foreground, so each resume reloads the
     * list from the server.
     */
    @Override
    protected void onResume() {
        super.onResume();
        init();
    }

    private void init() {
       ThreadManager.doWork(this, new Runnable() {
        
        @Override
        public void run() {
            // Code 0 is sent first so the wait dialog is shown before the request blocks.
            handler.sendEmptyMessage(0);
            
            List<NameValuePair>pairs = new ArrayList<NameValuePair>();
            pairs.add(new BasicNameValuePair("memberId", ShareUtils.getUserId(ContractBuyProductAct.this)));
            String url = "https://api.rental.example/productPhone!getCanBuyProduct.action";
            String result = HttpManager.getInstance().sendPostRequestReturnStr(url,pairs);
            Log.e("resultresult", String.valueOf(result));
                try {
                    // A reply that Validator.isStrNotEmpty rejects is reported as 101 without any
                    // parsing.
                    if (!Validator.isStrNotEmpty(result)) {
                        handler.sendEmptyMessage(101);
                    } else {
                        JSONObject jo = new JSONObject(result);
                        // A missing or non-integer returnFlag throws, and the catch reports it as
                        // -2.
                        int flag = jo.getInt("returnFlag");
                        if (flag == 200) {//// 获取成功
                            // The data field is read as a string, so an empty one gives 201
                            // instead of an empty list.
                            if (!Validator.isStrNotEmpty(jo.getString("data"))) {
                                handler.sendEmptyMessage(201);
                            } else {
                                List<ContractDetailBean> data = new ArrayList<ContractDetailBean>();
                                // data is an array of groups, each with a productOutputList. Each
                                // product becomes one bean that also carries its group's groupId
                                // and groupName. For example, groups with 3 and 1 products give 4
                                // beans, and the first three share the first group's id and name.
                                JSONArray json = new JSONArray(jo.getString("data"));
                                for (int i = 0; i < json.length(); i++) {
                                    JSONObject groupJson = json.getJSONObject(i);
                                    JSONArray productsJson = groupJson.getJSONArray("productOutputList");
                                    for (int j = 0; j < productsJson.length(); j++) {
                                        ContractDetailBean bean = new ContractDetailBean();
                                        JSONObject productJson = productsJson.getJSONObject(j);
                                        bean.setGroupId(groupJson.getString("groupId"));
                                        bean.setGroupName(groupJson.getString("groupName"));
                                        // Every key here is read with a strict getter. One missing
                                        // or mistyped field throws, and the whole load ends as -2
                                        // with no partial list.
                                        bean.setId(productJson.getLong("id"));
                                        bean.setProductname(productJson.getString("productname"));
                                        bean.setProductprice(productJson.getString("productprice"));
                                        bean.setProducttype(productJson.getLong("producttype"));
                                        bean.setSharingtime(productJson.getString("sharingtime"));
                                        bean.setDiscount(productJson.getDouble("discount"));
                                        bean.setAveragerental(productJson.getString("averagerental"));
                                        bean.setValidityperiodend(productJson.getString("validityperiodend"));
                                        bean.setOperationAreaGroupID(productJson.getString("operationAreaGroupID"));
                                        bean.setIsBuy(productJson.getInt("isBuy"));
                                        data.add(bean);
                                    }
                                }
                                // The local list, not the data field, travels in the message; the
                                // field is replaced on the main thread.
                                handler.sendMessage(handler.obtainMessage(200, data));
                            }
                        } else {
                            // On a non-200 flag the data string is parsed as an object. mesgCode
                            // values 401 to 404 are handled as a lost session.
                            JSONObject dataObject = new JSONObject(jo.optString("data"));
                            String mesgCode = dataObject.optString("mesgCode");
                            if (mesgCode.equals("404")||mesgCode.equals("403")||mesgCode.equals("402")||mesgCode.equals("401")) {
                                String mesg = dataObject.optString("mesg");
                                // Constant.isDalog is shared static state. Only the first
                                // lost-session reply while it is true sends code 400 and clears
                                // it; later ones only dismiss the wait dialog.
                                if(Constant.isDalog){
                                    Message msg = new Message();
                                    msg.what = 400;
                                    msg.obj = mesg;
                                    handler.sendMessage(msg);
                                    Constant.isDalog =false;
                                }else{
                                    mWaitDialog.dismiss();
                                }
                            } else {
                                // Any other mesgCode gets the same default failure text as the
                                // catch block.
                                Message msg = new Message();
                                msg.what = -2;
                                msg.obj = "查询失败";// 默认提示为查询失败
                                handler.sendMessage(msg);
                            }

                        }
                    }
                } catch (Exception e) {
                    // Any exception, including JSON errors in a reply that is not a JSON object,
                    // ends as code -2 with the default failure text.
                    handler.sendMessage(handler.obtainMessage(-2, "查询失败"));
                }

        }
    });
    }
}
