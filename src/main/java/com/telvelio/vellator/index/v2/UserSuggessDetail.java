/*
 * Shows one feedback thread. onResume starts a background request keyed by the "feedBackId" intent
 * extra. The worker parses each entry into a DetailPo in the shared po list and posts a code to
 * the handler, which updates the views on the main thread. Type 0 entries fill the question fields
 * and its two images, type 1 entries fill the answer fields, and a later entry of the same type
 * overwrites an earlier one. Tapping an image opens a full-screen popup that reuses one inflated
 * view and dims the activity window until it closes.
 */
package com.telvelio.vellator.index.v2;

import abe.http.Coolie;
import abe.util.AnotherPlaceLogin;
import abe.vrice.CheckAuthInfoCompletedUtil;
import abe.vrice.DirectoryHelp;
import abe.vrice.ToastUtil;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.telvelio.vellator.R;
import com.telvelio.vellator.base.BaseActivity;

import info.dorletra.utils.ThreadManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class UserSuggessDetail extends BaseActivity {
	private TextView txt_question;// 问题
	private TextView txt_question_time;// 问题时间
	private TextView txt_answer;// 答案
	private TextView txt_answer_time;// 答案时间
	private String feedBackId;
	private LinearLayout img_img;
	private ImageView img_1;
	private ImageView img_2;
	private ListView list_record;
	private Button money_contract;
	private PopupWindow pWindow;
	private View show_thepic;
	private String img_1url;
	private String img_2url;

	/**
	 * Filled on the worker thread in getSuggessDetail and read on the main thread when message 200
	 * arrives. It is never cleared, so every onResume appends the thread again.
	 */
	private List<DetailPo> po = new ArrayList<DetailPo>();

	/**
	 * Created while the activity is constructed on the main thread, so the default constructor
	 * binds it to the main looper and handleMessage may touch views. Code 0 shows the wait dialog
	 * and every other code closes it. For codes other than 0, 200 and 4, the text carried in
	 * msg.obj is ignored and a fixed toast is shown.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				mWaitDialog.show(null);
			} else if (msg.what == 200) {
				int size = po.size();
				for (int i = 0; i < size; i++) {
					DetailPo details = po.get(i);
					// getType returns an Integer and is unboxed here. An entry whose type is
					// neither 0 nor 1 is skipped.
					if (details.getType().intValue() == 0) {
						txt_question.setText(details.getMesg() + "");
						txt_question_time.setText(details.getCreatedTime() + "");
						// The image row appears only when img1 is non-empty. img2 is then loaded
						// from whatever string it holds.
						if(!details.getImg1().equals("")){
							img_img.setVisibility(View.VISIBLE);
							// The URLs are kept in fields so the image click listeners can pass
							// them to showImagePopup later.
							img_1url=details.getImg1()+"";
							img_2url=details.getImg2()+"";
							DirectoryHelp.loadBlackEarsAvartar(UserSuggessDetail.this,img_1url, img_1);
							DirectoryHelp.loadBlackEarsAvartar(UserSuggessDetail.this,img_2url, img_2);
						}
					} else if (details.getType().intValue() == 1) {
						txt_answer.setText(details.getMesg() + "");
						txt_answer_time.setText(details.getCreatedTime() + "");
					}
				}
				// When the request throws or returns null, message -2 closes the dialog instead.
				mWaitDialog.dismiss();
			} else if (msg.what == 4) {
				// obj holds the server's "mesg" text, sent only for mesgCode 401 to 404.
				AnotherPlaceLogin.sessionLostDialog(context, msg.obj.toString());
				mWaitDialog.dismiss();
			} else {
				mWaitDialog.dismiss();
				ToastUtil.display(context, "无法获取到信息内容");
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_suggess_detail);
		money_contract=(Button) findViewById(R.id.money_contract);
		money_contract.setVisibility(View.GONE);
		((TextView)findViewById(R.id.tv_title_bar)).setText("反馈回复");
		CheckAuthInfoCompletedUtil.getInstance(this).checkMustInfo(this);
		initView();
	}
	@Override
	protected void onResume() {
		super.onResume();
        // The fetch runs in onResume rather than onCreate, so the thread reloads each time the
        // activity returns to the foreground. initView has already run in onCreate, so feedBackId
        // and the views are set by then.
        getSuggessDetail();
	}
	private void initView() {
		// UserSuggessRecord passes this extra as a String built from an int id.
		feedBackId = getIntent().getStringExtra("feedBackId");
		txt_question = (TextView) findViewById(R.id.txt_question);
		txt_question_time = (TextView) findViewById(R.id.txt_question_time);
		txt_answer = (TextView) findViewById(R.id.txt_answer);
		txt_answer_time = (TextView) findViewById(R.id.txt_answer_time);
		img_img = (LinearLayout) findViewById(R.id.img_img);
		// The image row stays hidden until the handler finds a non-empty img1.
		img_img.setVisibility(View.GONE);
		img_1 = (ImageView) findViewById(R.id.img_1);
		img_2 = (ImageView) findViewById(R.id.img_2);
		
		img_1.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// showImagePopup dismisses this dialog at its end, once the popup is shown.
				mWaitDialog.show(null);
				showImagePopup(img_1, img_1url);
			}
		});
		img_2.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mWaitDialog.show(null);
				showImagePopup(img_2, img_2url);
			}
		});
		findViewById(R.id.linear_back_title_bar).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// One inflated view is shared by every popup. showImagePopup builds a new PopupWindow around
		// it on each tap, so it must not be showing twice at once.
		show_thepic = getLayoutInflater().inflate(R.layout.show_thepic2,
				null);
	}

	/**
	 * 查询反馈详情
	 */
	private void getSuggessDetail() {
		// The network call runs off the main thread. All view work goes back through the handler.
		ThreadManager.doWork(context, new Runnable() {
			@Override
			public void run() {
				// The dialog is shown through the handler because this runnable does not run on
				// the main thread.
				handler.sendEmptyMessage(0);
				List<NameValuePair> list = new ArrayList<NameValuePair>();
				list.add(new BasicNameValuePair("feedBackId", feedBackId));
				try {
					String result = Coolie.request(
							"feedback!queryFeedBackSessionList.action", list);
					if (result != null) {
						JSONObject jsonObj = new JSONObject(result);
						// getInt throws if "returnFlag" is missing. The catch below then logs it
						// and sends message -2.
						int returnFlag = jsonObj.getInt("returnFlag");
						// Only flag 200 counts as success. Any other flag reads "data" as a JSON
						// string holding mesgCode and mesg.
						if (returnFlag == 200) {
							JSONArray entries = jsonObj
									.getJSONArray("data");
							int arraySize = entries.length();
							for (int i = 0; i < arraySize; i++) {
								JSONObject json = entries.getJSONObject(i);
								// This local po shadows the field of the same name, so the field
								// is reached through UserSuggessDetail.this.po.
								DetailPo po = new DetailPo();
								po.setCreatedTime(json.getString("createdTime")
										.toString() + "");
								po.setMesg(json.getString("mesg") + "");
								// getString and getInt throw on a missing key. One incomplete
								// entry then ends the parse with code -2, but the entries added
								// before it stay in the list.
								po.setType(json.getInt("type"));
								po.setImg1(json.getString("img1"));
								po.setImg2(json.getString("img2"));
								UserSuggessDetail.this.po.add(po);
							}
							handler.sendEmptyMessage(200);
						} else {
							String dataText = jsonObj.optString("data");
							// If "data" is absent, optString returns "" and new JSONObject("")
							// throws, so the catch sends -2.
							JSONObject dataJson = new JSONObject(dataText);
							String mesgCode = dataJson.optString("mesgCode");
							// Codes 401 to 404 go to the session-lost dialog through code 4. Any
							// other code shows the failure toast.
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
	/**
	 * Builds a new PopupWindow around the shared show_thepic view on each call. imgView only
	 * supplies the window token, since Gravity.CENTER with zero offsets centres the popup on the
	 * screen.
	 */
	private void showImagePopup(ImageView imgView,String url) {
		img_1.setDrawingCacheEnabled(true);
		pWindow = new PopupWindow(show_thepic,
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		pWindow.setOutsideTouchable(true);
		// With focus, the popup takes key events such as back, which dismisses it and runs the
		// listener below.
		pWindow.setFocusable(true);
		// 0x000000 has an alpha of zero, so the background is fully transparent.
		ColorDrawable cd = new ColorDrawable(0x000000);
		pWindow.setBackgroundDrawable(cd);
		LayoutParams lp = this.getWindow().getAttributes();
		// Dims the whole activity window behind the popup. The dismiss listener puts alpha back to
		// 1.
		lp.alpha = 0.5f;
		this.getWindow().setAttributes(lp);
		// 添加pop窗口关闭事件
		pWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				LayoutParams lp = getWindow().getAttributes();
				lp.alpha = 1f;
				getWindow().setAttributes(lp);
			}
		});

		// Any touch that reaches the popup dismisses it and is consumed, so a tap anywhere closes
		// the image.
		pWindow.setTouchInterceptor(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean isTouch = false;
				if (pWindow != null && pWindow.isShowing()) {
					pWindow.dismiss();
					isTouch = true;
					Log.e("关闭动画", "关闭动画关闭动画关闭动画");
				}
				return isTouch;
			}
		});
		// 设置动画效果
		pWindow.setAnimationStyle(R.style.PopupAnimation);
		ColorDrawable dw = new ColorDrawable(0x000000);
		pWindow.setBackgroundDrawable(dw);
		// The popup is shown before the image is loaded into it, so the picture appears once
		// loading finishes.
		pWindow.showAtLocation(imgView, Gravity.CENTER, 0, 0);
		ImageView image = (ImageView) show_thepic
				.findViewById(R.id.iv_show_thepic);
		DirectoryHelp.loadBlackEarsAvartar(UserSuggessDetail.this, url, image);
		// Closes the dialog the click listener opened before calling this method.
		mWaitDialog.dismiss();
	}
}
