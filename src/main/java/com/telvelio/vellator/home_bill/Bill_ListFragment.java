/*
 * A fragment that lists the user's bills and loads them on a background thread. getDataByDate
 * posts the user id and payFlag, as searchBill.ispay, to the history endpoint. It reports each
 * outcome to the handler, which updates the adapter, the wait dialog and the load-more footer on
 * the handler's thread. Replies replace data as a whole. The filter methods rebuild current_data
 * from data and give it to the adapter. setData starts the first load, and the footer's
 * onLoadingMore starts later ones, guarded by isLoading.
 */
package com.telvelio.vellator.home_bill;

import abe.http.HttpManager;
import abe.imodel.BillBean;
import abe.imodel.BillListJson;
import abe.util.ShareUtils;

import android.annotation.SuppressLint;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvelio.vellator.R;
import com.telvelio.vellator.base.BaseFragment;
import com.torretro.carrental.activitys.adapters.StickyListHeadersListView;
import com.torretro.carrental.dialog.BillDetailWindow;

import info.dorletra.utils.GsonUtils;
import info.dorletra.utils.ThreadManager;
import info.dorletra.utils.Utils;
import info.dorletra.utils.Validator;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class Bill_ListFragment extends BaseFragment implements
		StickyListHeadersListView.OnHeaderClickListener,
		AdapterView.OnItemClickListener,StickyListHeadersListView.OnLoadingMoreListener{
	private BillsListAdapter adapter;
	private boolean ispay;
	ArrayList<String> list;
	
	private AnimationDrawable loadingAnimation;// 加载中动画
	private ListView lv_content;
	private RelativeLayout moredata;
	private TextView no_data;
	private TextView progressBarTextView;
	private View progressBarView;
	StickyListHeadersListView stickyLV;
	private String date="2014-01-01";
	private String enddate="";
	private boolean isLoading = false;
	private int selected = 0;
	/**
	 * data holds the most recently parsed bills and is replaced by the worker thread. current_data
	 * is the filtered list that the filter methods give to the adapter.
	 */
	private List<BillBean> data=new ArrayList<BillBean>();
	private List<BillBean> current_data=new ArrayList<BillBean>();
	/**
	 * Set by onLoadingMore. The handler then finishes the footer and clears the flag on messages
	 * 1, -2, 100 and 4.
	 */
	private boolean refresh = false;
	private int billType;
	private int payFlag;
	/** The system recreates the fragment through this one; payFlag and selected come back from the arguments. */
	public Bill_ListFragment(){
	}
	/**
	 * The values are also written to the arguments under "isFlag" and "selected", so initUI can
	 * read them back when the system recreates the fragment.
	 */
	public Bill_ListFragment(int payFlag,int selected){
		this.payFlag=payFlag;
		this.selected=selected;
		Bundle args=new Bundle();
		args.putInt("isFlag", payFlag);
		args.putInt("selected", selected);
		setArguments(args);
	}
	/**
	 * This constructor leaves payFlag at 0, so setData loads the unpaid-style query with selected
	 * 0.
	 */
	public Bill_ListFragment(String date){
		this.date=date;
	}
	
	@Override
	public View initUI(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The arguments win over the fields, because after recreation only the empty constructor
		// has run.
		if (getArguments() != null) {
			payFlag = getArguments().getInt("isFlag");
			selected = getArguments().getInt("selected");
		}
		// Today's date in yyyy-MM-dd form.
		enddate =new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		contentView = inflater.inflate(R.layout.mybills_fragment_layout, null);
		list =new ArrayList<String>();
		adapter = new BillsListAdapter();
		adapter.init(getActivity(), list);
		moredata=(RelativeLayout) LayoutInflater.from(getActivity()).inflate(R.layout.moredata, null);
		stickyLV = (StickyListHeadersListView) contentView.findViewById(R.id.list_mybills_fragment);
		no_data=(TextView) contentView.findViewById(R.id.no_data);
		progressBarView = moredata.findViewById(R.id.loadmore_foot_progressbar);
		progressBarTextView = (TextView) moredata.findViewById(R.id.loadmore_foot_text);
		// The footer progress view's background must be an AnimationDrawable, or this cast throws.
		loadingAnimation = (AnimationDrawable) progressBarView.getBackground();
		// The footer is added before setAdapter. Older ListView versions accept a footer only in
		// that order.
		stickyLV.addFooterView(moredata);
		stickyLV.setAdapter(adapter);
		stickyLV.setOnItemClickListener(this);
		stickyLV.setOnHeaderClickListener(this);
		stickyLV.setLoadingMoreListener(this);
		return contentView;
	}

	@Override
	public void setData() {
		Log.e("tag", "setData====>");
		// The flag is sent as searchBill.ispay; the category page (2) loads every bill and shows
		// those of its category (setBillType).
		getDataByDate(date, payFlag, selected);
	}

	/**
	 * Message 0 opens the wait dialog before any network work starts. A 200 reply ends with
	 * message 100, a 400 reply with message 4, and an empty or non-JSON body with -2. Any other
	 * flag posts nothing more.
	 */
	private void getDataByDate(final String param, final int payFlag, int selected) {
		ThreadManager.doWork(getActivity(),new Runnable() {
			public void run() {
				handler.sendEmptyMessage(0);
				List<NameValuePair> pairs = new ArrayList<NameValuePair>();
				pairs.add(new BasicNameValuePair("searchBill.userId",ShareUtils.getUserId(parrentAct)));
				pairs.add(new BasicNameValuePair("searchBill.ispay",String.valueOf(payFlag)));
				String result=HttpManager.getInstance().sendPostRequestReturnStr("https://www.rental.example/bill!historyBill.action", pairs);
				Log.e("tag", "searchBill result=>\n" + result);
				if (Validator.isStrNotEmpty(result)){
					// Stays 0 when the body is not JSON; the wait dialog opened by message 0 is then
					// closed by message -2, as for an empty reply.
					int returnFlag = 0;
					try {
						returnFlag = Integer.parseInt(new JSONObject(result).optString("returnFlag"));
					} catch (JSONException e1) {
						e1.printStackTrace();
						Message msg = new Message();
						msg.what = -2;
						msg.obj = "数据获取失败";
						handler.sendMessage(msg);
					}
					if (returnFlag == 200) {
						// The adapter is given the list on the UI thread only, in message 100.
						if (Validator.isStrNotEmpty(result)) {
							// The result is parsed a second time; data is replaced on every load,
							// so the setBillType filters always work on the latest page.
							data = GsonUtils.parse(result, BillListJson.class).getData();
							Message msg = new Message();
							msg.what = 100;
							msg.obj = ispay;
							handler.sendMessage(msg);
						}
					} else if (returnFlag == 400) {
						try {
							String mesg =new JSONObject(result).optString("returnMsg");
							Message msg = new Message();
							msg.what = 4;
							msg.obj = mesg;
							handler.sendMessage(msg);
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
					}
				}else{
					Message msg = new Message();
					msg.what = -2;
					msg.obj = "数据获取失败";
					handler.sendMessage(msg);
				}
			}
		});
	}
	
	/**
	 * Runs on the thread whose looper created the handler. Every message except 0 closes the wait
	 * dialog. Messages 1, -2, 100 and 4 also finish the load-more footer when refresh is set.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0) {
				 mWaitDialog.show(null);//开启等待框
			}else  if(msg.what == 1){
				adapter.notifyDataSetChanged();
				mWaitDialog.dismiss();//关闭等待框
				if (refresh) {//判断是否需要刷新
					loadingFinished();
					refresh = false;
				}
			} else if (msg.what == -2){
				adapter.notifyDataSetChanged();
				mWaitDialog.dismiss();//关闭等待框
				if (refresh){
					loadingFinished();
					refresh = false;
				}
			}else if (msg.what == 100) {
				adapter.setData(data);
				// For payFlag 2, the stored billType filter replaces the full list just set. For
				// example, bills of types 1, 2 and 1 with billType 1 leave two rows.
				if (payFlag == 2) {
					setBillType(billType);
				}
				adapter.notifyDataSetChanged();
				mWaitDialog.dismiss();
				if (refresh) {
					loadingFinished();
					refresh = false;
				}
			}else if (msg.what == 4) {
				mWaitDialog.dismiss();//关闭等待框
				if (refresh) {
					loadingFinished();
					refresh = false;
				}
				// The text is the returnMsg of a 400 reply.
				Utils.showToast(msg.obj.toString()+"");
			}
		};
	};
	
	@Override
	public void onClear() {
		
	}
	@Override
	public void destroy() {
	}
	/**
	 * 加载完成
	 */
	public void loadingFinished() {
		// The animation is stopped only while it is running. Resetting isLoading lets the next
		// onLoadingMore send a request.
		if (loadingAnimation != null && loadingAnimation.isRunning())
			loadingAnimation.stop();
		progressBarView.setVisibility(View.INVISIBLE);
		progressBarTextView.setVisibility(View.INVISIBLE);
		isLoading = false;
		adapter.notifyDataSetChanged();
	}
//监听加载更多账单
	@Override
	public void onLoadingMore() {
		// refresh is set even when a load is already running, so that load's reply also hides the
		// footer.
		refresh = true;// 加载更多
		progressBarView.setVisibility(View.VISIBLE);
		progressBarTextView.setVisibility(View.VISIBLE);
		loadingAnimation.start();
		// A scroll while a request is pending sends no new request. The footer stays visible until
		// the pending reply arrives.
		if (!isLoading) {
			isLoading = true;
			// The request starts after a delay of 1200 ms.
			new  Handler().postDelayed(new Runnable() {
				@SuppressLint("HandlerLeak") 
				public void run() {
					// The same payFlag and selected as in setData are used, and the reply replaces
					// data instead of extending it.
					getDataByDate(date,payFlag,selected);
					for (int i = 0; i < 5; i++) {
						list.add(Math.random() * 40 + "");
					}
				}
			}, 1200);
		}else{
			no_data.setVisibility(View.GONE);
		}
	}
	@Override
	public void onHeaderClick(StickyListHeadersListView l, View header,
			int itemPosition, long headerId, boolean currentlySticky) {
		
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
	}
	
	public int getBillType() {
		return billType;
	}
	
	/**
	 * Shows only bills of the given billType; it does nothing until initUI has created
	 * the adapter.
	 */
	public void setBillType(int billType) {
		// billType is stored even before the adapter exists, so message 100 can apply it later
		// when payFlag is 2.
		this.billType = billType;
		if(adapter!=null){
			// The same current_data object is cleared and refilled, then handed to the adapter
			// each time.
			current_data.clear();
			for (int i = 0; i < data.size(); i++) {
				if (data.get(i).getBillType() == billType) {
					current_data.add(data.get(i));
				}
			}
			Log.e("————————currentdata——————》", current_data.size() + "");
			if (adapter!=null)
			{
				adapter.setData(current_data);
				adapter.notifyDataSetChanged();
			}
		}
	}
	
	/**
	 * Same as setBillType but also requires isClosingAccount to be 1.
	 */
	public void setUnsettledBillType(int billType) {
		this.billType = billType;
		if(adapter!=null){
			current_data.clear();
			for (int i = 0; i < data.size(); i++) {
				// For example, a bill of type 3 with isClosingAccount 0 is skipped when billType
				// is 3.
				if (data.get(i).getBillType() == billType&&data.get(i).getIsClosingAccount()==1) {
					current_data.add(data.get(i));
				}
			}
			Log.e("————————currentdata——————》", current_data.size() + "");
			if (adapter!=null)
			{
				adapter.setData(current_data);
				adapter.notifyDataSetChanged();
			}
		}
	}
	
	/**
	 * Shows every bill; billType is only stored.
	 */
	public void showAllBills(int billType) {
		// current_data is a copy of data, so later clears leave data intact.
		this.billType = billType;
		if(adapter!=null){
			current_data.clear();
			for (int i = 0; i < data.size(); i++) {
				current_data.add(data.get(i));
			}
			Log.e("————————currentdata——————》", current_data.size() + "");
			if (adapter!=null)
			{
				adapter.setData(current_data);
				adapter.notifyDataSetChanged();
			}
		}
	}
	/**
	 * billType is stored, but the filter keeps every bill whose isClosingAccount is 1, whatever
	 * its type.
	 */
	public void showUnsettledBills(int billType) {
		this.billType = billType;
		if(adapter!=null){
			current_data.clear();
			for (int i = 0; i < data.size(); i++) {
				if (data.get(i).getIsClosingAccount()==1) {
					current_data.add(data.get(i));
				}
			}
			Log.e("————————currentdata——————》", current_data.size() + "");
			if (adapter!=null)
			{
				adapter.setData(current_data);
				adapter.notifyDataSetChanged();
			}
		}
	}
	BillDetailWindow window;
	//显示账单详情
	AdapterView.OnItemClickListener itemClicklistener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View view, int position,
				long arg3) {
			// position indexes the adapter's current list, which is the filtered current_data
			// after any filter call.
			BillBean  billBean= (BillBean) adapter.getData().get(position);
			if(Validator.isNotNull(billBean))
			{
				window.setBillInfo(billBean);
				window.show(view);
			}
		}
	};

}
