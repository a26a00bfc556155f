/*
 * Shows a booking confirmation screen built from the serialized orderInfo map in the launching
 * Intent, fetches a default service product, and on submit starts a credit check. onCreate wires
 * the views and then calls initData, which fills in the stations, the pick-up window and the usage
 * time before calling defaultService. The Handler reply from defaultService stores serviceId and
 * productId, fills the spinner with one label, shows local_usetime times the per-minute rate, and
 * enables submit. Submit builds a CreditResourcerImpl from orderInfo and those ids. The
 * DataResultInter callbacks decide whether to request a deposit or call
 * EnterMgr.fixStationStartMain.
 */
package com.telvelio.vellator.car_reserve.v2;

import abe.http.Coolie;
import abe.qicow.SDLog;
import abe.util.AnotherPlaceLogin;
import abe.util.JXConstants;
import abe.util.ShareUtils;
import abe.vrice.EnterMgr;
import abe.vrice.FontUtils;
import abe.vrice.NoDoubleClickListener;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.telvelio.vellator.R;
import com.telvelio.vellator.base.BaseActivity;
import com.telvelio.vellator.deposit.api.CreditResourcerImpl;
import com.telvelio.vellator.deposit.api.DataResultInter;
import com.telvelio.vellator.deposit.api.DepositErrType;

import info.dorletra.utils.Validator;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;

public class BookConfirmActivity extends BaseActivity implements DataResultInter{

	 public static final int SELECT_PACKAGE_REQ = 1;
	 public static final int MY_CONTRACT_ACTIVITY = 2;
	 private TextView alsoCarSiteName;

	 private TextView getCarSiteName;

	 private TextView getCarDate;
	 private String getCarDateText;
	 private String offCarDate;
	 private String getCartimeRate;
	 private String offCartimeRate;
	 private Spinner packageName;
	 private String expLastOffCarTimes;
	 private TextView rate;
	 private View submitBtn;
	 /**
	  * Output pattern for the pick-up start shown in getCarDate: month and day with Chinese
	  * markers, 24-hour time, then the weekday name in the China locale.
	  */
	 private SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日 HH:mm(EE)", Locale.CHINA);
	 
	 private HashMap<String,Object> orderInfo;
	 /**
	  * Expected usage in minutes, read from orderInfo. It feeds the intro text, the time and
	  * distance line, the price (minutes times rate) and the credit request.
	  */
	 private int local_usetime;
 	private int serviceId;
 	private int productId;
 	private String productName;
 	private int productType;
 	Integer carId;
 	private CreditResourcerImpl impl;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.confirm_order_v2);
		TextView tv_titleBar = (TextView) findViewById(R.id.tv_title_bar);
		tv_titleBar.setText(getString(R.string.confirm_order));
		View linear_back_titleBar = findViewById(R.id.linear_back_title_bar);
		linear_back_titleBar.setOnClickListener(this);
		packageName = (Spinner) findViewById(R.id.packageName);
		getCarSiteName = (TextView) findViewById(R.id.getCarSiteName);
		alsoCarSiteName = (TextView) findViewById(R.id.alsoCarSiteName);
		
		getCarDate = (TextView) findViewById(R.id.getCarDate);
		submitBtn = findViewById(R.id.submitOrder); 
		submitBtn.setEnabled(false);//直到得不到ProductList必须不能点击此button
		// Sends the submit tap through the activity's own onClick switch, where R.id.submitOrder
		// leads to submitNormalOrder.
		submitBtn.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
            	BookConfirmActivity.this.onClick(v);
            }
        });
		rate = (TextView) findViewById(R.id.rate);
		// Runs last because it writes into the views looked up above. If orderInfo is missing, it
		// finishes the activity instead.
		initData();
	}

	/**
	 * Fills packageName with the given labels and selects the first one. A null or empty array
	 * leaves the spinner as it was. Both calls in defaultService pass a single label.
	 */
	public void setSpinner(final String[] list) {
		if(list !=null && list.length!= 0){
		// 将可选内容与ArrayAdapter连接起来
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				R.layout.myspinner_tmall, list);

		// 设置下拉列表的风格
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// 将adapter 添加到spinner中
		packageName.setAdapter(adapter);

		// 设置默认值
		packageName.setSelection(0);

		// 添加Spinner事件监听
		packageName.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
		packageName.setAdapter(adapter);
	}
	}
	private void initData() {
		// orderInfo must carry userGetCarTimes, local_usetime, the station names and ids, and the
		// four expected pick-up and drop-off time strings, because the steps below read them
		// directly.
		orderInfo = (HashMap<String, Object>) getIntent().getSerializableExtra("orderInfo");
		if(orderInfo==null){
			Log.e("tag","order info is null");
			this.finish();
			return;
		}else{
			String text = getResources().getString(R.string.rulecar_placetime_intro);
			TextView tvintro = (TextView) findViewById(R.id.confirm_html);
			String time = (String) orderInfo.get("userGetCarTimes");
			// Keeps the text after the first space, e.g. a value shaped "yyyy-MM-dd HH:mm" yields
			// just the HH:mm part.
			time = time.split(" ")[1].toString();
			local_usetime = (Integer)orderInfo.get("local_usetime");
			// The intro resource is formatted with two arguments, the pick-up time and then the
			// usage minutes, and the result is rendered as HTML.
			tvintro.setText(Html.fromHtml(String.format(text, time,local_usetime)));
			FontUtils.setFont(1, tvintro);
			TextView amount = (TextView) findViewById(R.id.takecar_amount);
			amount.setText("大约耗时"+local_usetime+"分钟｜里程"+JXConstants.distanceKm+"公里");
			getCarSiteName.setText("起点："+orderInfo.get("beginStationName").toString());
			alsoCarSiteName.setText("终点："+orderInfo.get("endStationName").toString());
			String getCarA = orderInfo.get("expEarGetCarTimes").toString();
			String getCarB = orderInfo.get("expLastGetCarTimes").toString();
			// Both ends of the pick-up window must be non-empty. Otherwise getCarDateText and
			// getCartimeRate stay null.
			if(Validator.isStrNotEmpty(getCarA)&&Validator.isStrNotEmpty(getCarB)){
				String day = getCarA.split(" ")[0];
				Log.e("tag","getCarA="+getCarA);
				String timea = getCarA.split(" ")[1];
				Log.e("tag","timea="+timea);
				String timeb = getCarB.split(" ")[1];
				getCarDateText = day+" "+Validator.dayForWeek(getCarA);
				try {
					// Reformats the earliest pick-up with sdf. If it does not parse as yyyy-MM-dd
					// HH:mm, the text falls back to the raw day and time plus
					// Validator.dayForWeek.
					getCarDate.setText(sdf.format(new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(getCarA)));
				} catch (ParseException e) {
					e.printStackTrace();
					getCarDate.setText(day+" "+timea +" " +Validator.dayForWeek(getCarA));
				}
				// E.g. an earliest time of 09:00 and a latest of 09:30 give "09:00-09:30".
				getCartimeRate = timea+"-"+timeb;
			}
			String offCarA = orderInfo.get("expEarOffCarTimes").toString();
			String offCarB = orderInfo.get("expLastOffCarTimes").toString();
			// Uses the same split as the pick-up window for the drop-off window, without the sdf
			// formatting.
			if(Validator.isStrNotEmpty(offCarA)&&Validator.isStrNotEmpty(offCarB)){
				String day = offCarA.split(" ")[0];
				String timea = offCarA.split(" ")[1];
				String timeb = offCarB.split(" ")[1];
				offCarDate = day+" "+Validator.dayForWeek(offCarA);
				offCartimeRate = timea+"-"+timeb;
			}
			// Called only on the branch where orderInfo exists, since the request reads the
			// station ids from it.
			defaultService();
		}
	}

	@Override
	public void onClick(View v) {
		
	
		switch (v.getId()) {
		case R.id.submitOrder://下订单提交,预约页面
			submitNormalOrder(v);
			break;
		case R.id.linear_back_title_bar:
			finish();
			break;
		}
	}

	/**
	 * This is true from the moment a credit check starts until any DataResultInter callback clears
	 * it. While it is true, submit does nothing.
	 */
	private boolean running = false;
	/**
	 * 下单过程
	 * 
	 * @param v
	 */
	private void submitNormalOrder(View v) {
	  Log.e("tag","running="+running);
		if(!running){
			continueCreditSupport();	
		}
	
	}

	private void continueCreditSupport() {
		running = true;
		// Every id is passed as a string. If carId was never assigned, it goes through as the text
		// "null". currSelectPackageId holds serviceId once defaultService has succeeded, and 1
		// before that.
		impl = new CreditResourcerImpl((String) orderInfo.get("userGetCarTimes"), orderInfo.get("beginStationId").toString(),orderInfo.get("endStationId").toString(), String.valueOf(currSelectPackageId),
				String.valueOf(productId), local_usetime,String.valueOf(carId),String.valueOf(JXConstants.distanceKm));
		// Passes this activity as the DataResultInter, so the outcome comes back through onSuccess
		// or one of the onErr methods below.
		impl.initData(this);
	}

	/**
	 * -1 means no package chosen yet. defaultService turns it into 1, and a successful reply
	 * replaces it with serviceId.
	 */
	long currSelectPackageId = -1;
	private void defaultService() {
		// The stored user id is a string converted with new Integer, which throws
		// NumberFormatException if it is not numeric.
		int userId = new Integer(ShareUtils.getUserId(context));
		if(currSelectPackageId ==-1){
			currSelectPackageId = 1;
		}
		// The request always asks for package "1", whatever currSelectPackageId holds.
		String currPackageId ="1";
		// The Handler is created on the thread running onCreate, so handleMessage runs on that
		// thread's looper and can update the views directly.
		Coolie.defaultService(context, userId, JXConstants.useTime, currPackageId, (Integer)orderInfo.get("beginStationId"),(Integer)orderInfo.get("endStationId"), new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				// Success copies the fields out of the reply map. Only the parsed rate drives the
				// displayed total, and submit becomes enabled.
				case 1:
					HashMap<String, Object> map = (HashMap<String, Object>) msg.obj;
					serviceId = Integer.parseInt(map.get("serviceId").toString());
					productId = Integer.parseInt(map.get("productId").toString());
					productName = map.get("productName").toString();
					productType = Integer.parseInt(map.get("productType").toString());
					String price = map.get("productPrice").toString();
					String productRate = map.get("rate").toString();
					double d_productPrice = 0;
					double d_productRate = 0;
					// An empty string leaves the value at 0, so an empty rate shows as ￥0.0.
					if (price != null && !"".equals(price)) {
						d_productPrice = Double.parseDouble(price);
					}
					if (productRate != null && !"".equals(productRate)) {
						d_productRate = Double.parseDouble(productRate);
					}
					submitBtn.setEnabled(true);//可以开始预约
					try {
						// E.g. product "X" at rate "0.5" gives the label "X（0.5元/分钟）".
						setSpinner(new String[]{productName+"（"+productRate+ "元/分钟）"});
					} catch (Exception e) {
						e.printStackTrace();
					}
					getRatebyTime(d_productRate);
					// Stored after the display update, so the next credit request sends the
					// server's serviceId instead of 1.
					currSelectPackageId = serviceId;
					break;
				// Failure shows a placeholder spinner label, disables submit again and toasts the
				// message text.
				case 2:
					setSpinner(new String[]{"当前系统没有服务产品"});
					submitBtn.setEnabled(false);
					Toast.makeText(context, msg.obj.toString(), Toast.LENGTH_LONG).show();
					break;
				// 404 is treated as a lost session and opens AnotherPlaceLogin's dialog with the
				// message text.
				case 404:
					AnotherPlaceLogin.sessionLostDialog(BookConfirmActivity.this, msg.obj.toString());
					break;
				}

			}
		});
	}

	// 按用车时长计算总价
	public void getRatebyTime(double rate) {
		double totalPrice = 0;
		// E.g. 30 minutes at rate 0.5 gives 15.0, which %.1f shows as ￥15.0.
		totalPrice = local_usetime * rate;
		SDLog.writeToFile(":totalPrice:"+totalPrice);
		this.rate.setText("￥"+String.format("%.1f", totalPrice));
	}

	@Override
	public void onSuccess(Object result) {
		running = false;
		// Only when impl reports the holder deposit as limited does it toast success and call
		// EnterMgr.fixStationStartMain. Otherwise success has no further effect.
		boolean holderIsLimited =impl.isHolerDepositLimited();
		if(holderIsLimited){
			Toast.makeText(context, "提交成功", Toast.LENGTH_SHORT).show();
			EnterMgr.fixStationStartMain(this);
		}
	}

	@Override
	public void onErr(DepositErrType errType) {
		running = false;
		 // Only DESPOSIT_AMOUNT_NOT_MUCH leads to a follow-up impl.depositReq(). Other error types
		 // only clear running.
		 if(errType==DepositErrType.DESPOSIT_AMOUNT_NOT_MUCH){
			impl.depositReq();

		 }
	}

	
	@Override
	public void onErrMsg(String errStr) {
		running = false;
		impl.depositReq2(errStr);
	}

	/**
	 * onErrError and onErrPay only clear running, which lets the user submit again.
	 */
	@Override
	public void onErrError(String errStr) {
		running = false;
	}

	@Override
	public void onErrPay(String errStr) {
		running = false;
		
	}
	
}
