/*
 * Lets the user pick a pickup time for a trip between a pickup site and a return site, then passes
 * the choice to a confirmation screen. onCreate reads both sites from the launching intent.
 * searchAvailableResource then loads a week of station data into the ruler, and getCalculateTime
 * asks the backend for the earliest and latest pickup and return times, which size and place
 * marker images over the ruler. Ruler callbacks rerun getCalculateTime with the new start, and the
 * confirm button merges the sites and chosen time into the map from the last calculation before
 * starting BookConfirmActivity. Backend replies arrive on Handlers keyed by msg.what: 1 is
 * success, 2 carries an error text to toast, and 404 opens a lost-session dialog.
 */
package com.telvelio.vellator.car_reserve;

import abe.http.Coolie;
import abe.imodel.Site;
import abe.imodel.StationForDrawInfo;
import abe.util.AnotherPlaceLogin;
import abe.util.ShareUtils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telvelio.vellator.R;
import com.telvelio.vellator.base.BaseActivity;
import com.torretro.carrental.views.ruler.RulerView2;

import info.dorletra.utils.DateUtils;
import info.dorletra.utils.Utils;
import info.dorletra.utils.Validator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BookCarActivity extends BaseActivity implements RulerView2.TimeSelectedListener  {
	
	private TextView alsoCarAddress;
	private TextView takeCarAddress;
	
	/**
	 * Request codes matched in onActivityResult: ALSO_CAR_RESULT returns a new return site,
	 * TAKE_CAR_RESULT returns a new pickup site, and MAP_SELECT returns both.
	 */
	public static final int ALSO_CAR_RESULT = 1;
	public static final int TAKE_CAR_RESULT = 2;
	public static final int MAP_SELECT = 3;
	
	/**
	 * Static, so every instance shares it, and it is sent with each getCalculateTime request.
	 * Nothing in this class assigns it, so it stays 0 unless set from outside.
	 */
	public static int useTime;
	private RulerView2 ruler;
	
	private TextView cashTime, cashTime2, end_time;
	private TextView alsoCarTime, takeCarTime;	
    public static final String ORDER_ACTIVITY_CHANGE_FRAGEMENT ="com.torretro.carrental.activitys.OrderActivity_change_fragement";
    private ListView lv_lines;
	private Site takeCarSite;
	private Site alsoCarSite;
	/**
	 * Reply map from the last successful getCalculateTime. The confirm click adds the order fields
	 * to this same map, so the exp* times travel with them.
	 */
	private HashMap<String, Object> map;
	
	private String time;
	private String takeCarTimeRange;
	private String alsoCarTimeRange;
	
	/**
	 * Earliest and latest pickup (Get) and return (Off) times, as "yyyy-MM-dd HH:mm" strings from
	 * the getCalculateTime reply.
	 */
	private String expEarGetCarTimes;
	private String expEarOffCarTimes;
	private String expLastGetCarTimes;
	private String expLastOffCarTimes;
	private ArrayList<View> list;// 页面集合
	private ViewGroup group;// 容器
	private ViewPager viewPager;// 分页布局
	private ImageView imageView;
	private ImageView hint;
	private ImageView[] imageViews;// 点
	
	
	/**
	 * Moves the start_line image to a left margin of marginLeft + width/3 + 17 px, minus 35dp
	 * converted to pixels with rounding. Example at density 2 with marginLeft 100 and width 300:
	 * 100 + 100 + 17 = 217, minus 70 (35 × 2 + 0.5, truncated), gives 147.
	 */
	private void setGreenMargin(int marginLeft,int width) {
		final float scale = context.getResources().getDisplayMetrics().density;
		double layout_right = marginLeft+ width / 3.0+17;
		double margin_left = layout_right  - (int) (35* scale + 0.5f);

		ImageView pic_start_line = (ImageView) findViewById(R.id.start_line);
		RelativeLayout.LayoutParams lps1 = (RelativeLayout.LayoutParams) pic_start_line.getLayoutParams();
		lps1.leftMargin = (int)margin_left;
		pic_start_line.setLayoutParams(lps1);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragement_list_select_point);
		alsoCarAddress = (TextView) findViewById(R.id.alsocar_address);
		takeCarAddress = (TextView) findViewById(R.id.takecar_address);
		ruler = (RulerView2) findViewById(R.id.ruler);
		
		cashTime = (TextView) findViewById(R.id.cash_time);
		cashTime2 = (TextView) findViewById(R.id.cash_time2);
		end_time = (TextView) findViewById(R.id.end_time);
		alsoCarTime = (TextView) findViewById(R.id.alsocar_time);
		takeCarTime = (TextView) findViewById(R.id.takecar_time);
		findViewById(R.id.btn_timeconfirm).setOnClickListener(this);

		// Must run after the view lookups above, since it writes the site names into them.
		this.search_station();
		// 标尺变动时的回调函数
		ruler.setTimeSelectedListener(this);
		findViewById(R.id.hint).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		
		try {
			findViewById(R.id.book_car_back_id).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					BookCarActivity.this.finish();
				}
			});
		} catch (Exception e2) {
			e2.printStackTrace();
		}

	}
	
	/**
	 * Reads the pickup ("start") and return ("end") sites from the launch extras. Both must be
	 * present, because getName and getId are called on them without checks. The first calculation
	 * starts at now plus 10 minutes, so 14:05 becomes 14:15.
	 */
	public void search_station(){
		Intent intent = this.getIntent();
		Bundle bundle = intent.getExtras();
		takeCarSite = (Site) bundle.get("start");
		alsoCarSite = (Site) bundle.get("end");
		takeCarAddress.setText(takeCarSite.getName());
		alsoCarAddress.setText(alsoCarSite.getName());
		// 标尺下放车起始时间和标尺标时间
		searchAvailableResource();
		String systimestring=DateUtils.long2String(System.currentTimeMillis()+10*60*1000,"yyyy-MM-dd HH:mm");
		getCalculateTime(systimestring);
	}

	private void getUsuallyLine() {
	}

	/**
	 * Fills both sites from the backend reply (keys starSite and endSite). It reloads the ruler
	 * data but, unlike search_station, does not rerun getCalculateTime.
	 */
	public void search_recently_station() {
		Coolie.search_recently_station(context, "1,2", new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 1:// 请求后台成功
					HashMap<String, Site> map = (HashMap) msg.obj;
					takeCarSite = map.get("starSite");
					alsoCarSite = map.get("endSite");
					takeCarAddress.setText(takeCarSite.getName());
					alsoCarAddress.setText(alsoCarSite.getName());
					// 标尺下放车起始时间和标尺标时间
					searchAvailableResource();
					break;
				case 2:
					Toast.makeText(context, msg.obj.toString(), Toast.LENGTH_SHORT).show();
					break;
				case 404:
					AnotherPlaceLogin.sessionLostDialog(BookCarActivity.this, msg.obj.toString());// 异地登录跳转登录界面
					break;
				}
			}
		});
	}

	/**
	 * Asks the backend for the pickup and return windows starting at userGetCarTimes ("yyyy-MM-dd
	 * HH:mm"). It then passes the window lengths to the ruler and positions the marker images over
	 * it. Both sites must be set.
	 */
	public void getCalculateTime(String userGetCarTimes) {
		Coolie.getCalculateTime(context, takeCarSite.getId(), alsoCarSite.getId(), userGetCarTimes, useTime,
				new Handler() {
					@Override
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						long length = 0;
						switch (msg.what) {
						case 1:// 请求后台成功
							map = (HashMap<String, Object>) msg.obj;
							
							expEarGetCarTimes = (String) map.get("expEarGetCarTimes");
							expLastGetCarTimes = (String) map.get("expLastGetCarTimes");
							expLastOffCarTimes = (String) map.get("expLastOffCarTimes");
							expEarOffCarTimes = (String) map.get("expEarOffCarTimes");
							String t1,t2;
							// split(" ")[1] keeps the HH:mm part, so a range shows as 08:00-09:30.
							// A missing bound leaves the previous label in place.
							if(Validator.isStrNotEmpty(expEarGetCarTimes)&&Validator.isStrNotEmpty(expLastGetCarTimes)){
								String dst=expEarGetCarTimes.split(" ")[0];
								t1=expEarGetCarTimes.split(" ")[1];
								t2=expLastGetCarTimes.split(" ")[1];
								takeCarTimeRange = t1+"-"+t2;
								takeCarTime.setText(t1+"-"+t2);
							}
							if(Validator.isStrNotEmpty(expEarOffCarTimes)&&Validator.isStrNotEmpty(expLastOffCarTimes)){
								String dst=expEarGetCarTimes.split(" ")[0];
								t1=expEarOffCarTimes.split(" ")[1];
								t2=expLastOffCarTimes.split(" ")[1];
								alsoCarTimeRange = t1+"-"+t2;
								alsoCarTime.setText(t1+"-"+t2);
							}
							
							
							// Span in ms from earliest pickup to latest return; it fixes where the
							// end markers sit.
							length = DateUtils.string2Long(expLastOffCarTimes, "yyyy-MM-dd HH:mm") - DateUtils.string2Long(expEarGetCarTimes, "yyyy-MM-dd HH:mm");

							// Return window (huanche) and pickup window (quche) in ms; the ruler
							// receives them in seconds.
							long huanche=DateUtils.string2Long(expLastOffCarTimes, "yyyy-MM-dd HH:mm")-DateUtils.string2Long(expEarOffCarTimes, "yyyy-MM-dd HH:mm");
							long quche=DateUtils.string2Long(expLastGetCarTimes, "yyyy-MM-dd HH:mm")-DateUtils.string2Long(expEarGetCarTimes, "yyyy-MM-dd HH:mm");
							Log.i("chg", "框的大小:"+length);
							ruler.setHuanche(huanche/1000);
							ruler.setQuche(quche/1000);
							ruler.refresh();
							int recHeight=ruler.getMeasuredHeight();
							
							// For any measured height of 100 px or more, the first value is 0 and
							// the second is the height (one less when the height is odd), e.g. 400
							// gives 0 and 400. An unmeasured ruler with height 0 gives 0 for both.
							int pic_eargettoearoff_y = recHeight / 2- ((recHeight - 100) / 2)-50;
							int pic_lastgettoearoff_y = recHeight / 2+ ((recHeight - 100) / 2)+50;
							
							// width_by_second and every width and margin derived from it below
							// scale with the screen's width in pixels.
							int	screenWidth=Utils.getScreenWidth();

							// 每秒对应的像素宽度（标尺一格为 900 秒）
							float width_by_second = screenWidth / 900.0f;
							float margin_left = length * width_by_second / 1000;
							float rangetime_width = 1800 * width_by_second;
							float lastgettolastoff_width = quche * width_by_second / 1000;
							
							ImageView pic_end_line = (ImageView) findViewById(R.id.end_line);
							// The copy constructor keeps the current width and height, so the
							// margin is the only position set.
							RelativeLayout.LayoutParams len = new RelativeLayout.LayoutParams(pic_end_line.getLayoutParams());
							len.setMargins((int) margin_left , 70, 0, 0);
							pic_end_line.setLayoutParams(len);
							//得到右边的time控

							TextView pic_end_time = (TextView) findViewById(R.id.end_time);
							RelativeLayout.LayoutParams len_tv = new RelativeLayout.LayoutParams(pic_end_time.getLayoutParams());
							len_tv.setMargins((int) margin_left,  0, 0, 0);
							pic_end_time.setLayoutParams(len_tv);
							
							ImageView pic_eargettoearoff = (ImageView) findViewById(R.id.eargettoearoff);
							android.view.ViewGroup.LayoutParams ll1=pic_eargettoearoff.getLayoutParams();
							// This is 30 × 60 seconds, so the width equals rangetime_width and the
							// block covers the 30 minutes ending at the end line. It is set on the
							// current params before they are copied, so the copy carries it.
							ll1.width=(int) (30*width_by_second*60);
							RelativeLayout.LayoutParams len1 = new RelativeLayout.LayoutParams(pic_eargettoearoff.getLayoutParams());
							len1.setMargins((int) (margin_left-rangetime_width), pic_eargettoearoff_y+80, 0, 0);
							pic_eargettoearoff.setLayoutParams(len1);

							// Places the start line a third of the way across that 30-minute
							// block, shifted by the fixed offsets in setGreenMargin.
							setGreenMargin((int) (margin_left-rangetime_width),ll1.width);
							

							ImageView pic_lastgettolastoff = (ImageView) findViewById(R.id.lastgettolastoff);
							android.view.ViewGroup.LayoutParams l2=pic_lastgettolastoff.getLayoutParams();
							// Width is the full pickup window, starting at the end line.
							l2.width=(int) (lastgettolastoff_width);
							RelativeLayout.LayoutParams len2 = new RelativeLayout.LayoutParams(pic_lastgettolastoff.getLayoutParams());
							len2.setMargins((int) (margin_left), pic_lastgettoearoff_y+60, 0, 0);
							pic_lastgettolastoff.setLayoutParams(len2);

							// Shows the latest return time as HH:mm under the end line.
							end_time.setText(expLastOffCarTimes.split(" ")[1]);
							
							break;
						case 2:
							Toast.makeText(context, msg.obj.toString(), Toast.LENGTH_LONG).show();
							break;
						case 404:
							AnotherPlaceLogin.sessionLostDialog(BookCarActivity.this, msg.obj.toString());// 异地登录跳转登录界面
							break;
						}

					}

				});

	}
	
	
	/**
	 * Expects a "yyyy-MM-dd HH:mm" string, the format every caller here passes.
	 */
	public void updateRulerWithTime(String time){
				
		ruler.move2Time(time);
	}

	
	@Override
	public void onClick(View v) {
		int i = v.getId();
		if (i == R.id.book_car_back_id) {
			BookCarActivity.this.finish();
		} else if (i == R.id.btn_timeconfirm) {
			// Guards the getId calls below.
			if (takeCarSite == null || alsoCarSite == null){
				Toast.makeText(context, "请先选择你要取车和换车的站点", Toast.LENGTH_LONG).show();
				return;
			}
			
			if (ruler != null) {
				// No station data means searchAvailableResource has not yet succeeded with a
				// non-empty list, so the click is ignored without a message.
				if (ruler.getStationInfos() == null)
					return;
			}
			boolean netWork = Utils.checkNetWork();
			if (!netWork) {
				Toast.makeText(context, "网络已断开，请连接后再试", Toast.LENGTH_LONG).show();
			} else {
				int beginStationId = takeCarSite.getId();
				int  endStationId = alsoCarSite.getId();
				// The start currently selected on the ruler, which may differ from the time last
				// sent to getCalculateTime.
				String  userGetCarTimes = ruler.getStartTime();
				int   userId = new Integer(ShareUtils.getUserId(context));
				Intent intent = new Intent();
				// Reuses the getCalculateTime reply so its keys go along with the order fields. A
				// fresh map is made only when no calculation has succeeded.
				if(map == null){
					map = new HashMap<String, Object>();
				}
				map.put("beginStationId",beginStationId);
				map.put("beginStationName",takeCarSite.getName());

				map.put("endStationId",endStationId);
				map.put("endStationName",alsoCarSite.getName());
				map.put("userGetCarTimes",userGetCarTimes);
				map.put("serviceId","serviceId");
				map.put("serviceName","serviceName");
					
				intent.putExtra("orderInfo", map);
				intent.setClass(context, BookConfirmActivity.class);
				startActivity(intent);
			}
		}
	}

	/**
	 * Alternative confirm path: asks the backend whether an order can be placed and, on success,
	 * opens the confirmation screen with the backend's own map instead of one built here.
	 */
	private void btn_timeconfirm(View v) {
		if (takeCarSite == null || alsoCarSite == null){
			Toast.makeText(context, "请先选择你要取车和换车的站点", Toast.LENGTH_LONG).show();
			return;
		}
		
		int beginStationId = takeCarSite.getId();
		int  endStationId = alsoCarSite.getId();
		String  userGetCarTimes = ruler.getStartTime();
		
		int   userId = new Integer(ShareUtils.getUserId(context));
		
		Coolie.searchIsPlaceOrder(context, beginStationId, endStationId, userGetCarTimes, userId, "1", new Handler() {
					@SuppressWarnings("unchecked")
					@Override
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						switch (msg.what) {
						case 1:// 请求后台成功
							Intent intent = new Intent();
							HashMap<String, Object> map = (HashMap<String, Object>) msg.obj;
							intent.putExtra("orderInfo", map);
							intent.setClass(context, BookConfirmActivity.class);
							startActivity(intent);
							break;
						case 2:
							Toast.makeText(context, msg.obj.toString(), Toast.LENGTH_LONG).show();
							break;
						case 404:
							AnotherPlaceLogin.sessionLostDialog(BookCarActivity.this, msg.obj.toString());// 异地登录跳转登录界面
							break;
						}

					}
				});		
	}
		
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or data-less results change nothing. Each branch replaces only the sites it
		// returns and reloads the ruler data; the pickup and return windows are not recalculated
		// here.
		if (data != null && resultCode == Activity.RESULT_OK) {
			if (requestCode == ALSO_CAR_RESULT) {
				alsoCarSite = (Site) data.getSerializableExtra("site");
				alsoCarAddress.setText(alsoCarSite.getName());
				// 标尺下放车起始时间和标尺标时间
				searchAvailableResource();

			} else if (requestCode == TAKE_CAR_RESULT) {
				takeCarSite = (Site) data.getSerializableExtra("site");
				takeCarAddress.setText(takeCarSite.getName());
				searchAvailableResource();
			}else if(requestCode == MAP_SELECT){
				takeCarSite = (Site) data.getSerializableExtra("start");
				alsoCarSite = (Site) data.getSerializableExtra("end");
				alsoCarAddress.setText(alsoCarSite.getName());
				takeCarAddress.setText(takeCarSite.getName());
				// 标尺下放车起始时间和标尺标时间 
				searchAvailableResource();
			}
		}
	}

	/**
	 * 智能调配查询可用
	 */
	public void searchAvailableResource() {
		// The request needs both sites; until then the ruler keeps its old data.
		if (takeCarSite == null || alsoCarSite == null)
			return;
		String userGetCarTime; 
		String expLastOffCarTime;
		int beginSiteId;
		int endSiteId;
		
		userGetCarTime=DateUtils.long2String(System.currentTimeMillis(), "yyyy-MM-dd HH:mm");
		// "yyyy-MM-dd HH:mm" has one colon, so tss[0] ends at the hour and the window starts at
		// the top of the current hour, e.g. 14:37 becomes 14:00.
		String[] tss=userGetCarTime.split(":");
		userGetCarTime=tss[0]+":00";
		
		// 604800000 ms is 7 × 24 × 3600 × 1000, so the query covers a week ahead.
		expLastOffCarTime=DateUtils.long2String(System.currentTimeMillis()+604800000, "yyyy-MM-dd HH:mm");
		beginSiteId=takeCarSite.getId();
		endSiteId=alsoCarSite.getId();
		Coolie.searchAvailableResource(context, userGetCarTime, expLastOffCarTime,""+beginSiteId, ""+endSiteId, new Handler(){
			@SuppressWarnings("unchecked")
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 1:// 请求后台成功
					List<StationForDrawInfo> stationInfos = (List<StationForDrawInfo>) msg.obj;
					// An empty list leaves the ruler untouched, so confirm clicks keep being
					// ignored if it had no data before.
					if(stationInfos.size() != 0){
						ruler.setStationInfos(stationInfos);
						// The ruler and both labels move to now plus 10 minutes, matching the
						// start of the first getCalculateTime request.
						String time = DateUtils.long2String(System.currentTimeMillis()+ 10 * 60 * 1000, "yyyy-MM-dd HH:mm");
						cashTime.setText(time.split(" ")[1]);
						cashTime2.setText(time.split(" ")[1]);
						updateRulerWithTime(time);
					}
					break;
				case 2:
					Toast.makeText(context, msg.obj.toString(), Toast.LENGTH_LONG).show();
					break;
				case 404:
					AnotherPlaceLogin.sessionLostDialog(BookCarActivity.this, msg.obj.toString());// 异地登录跳转登录界面
					break;
				}
			}
		});
	}
	
	@Override
	public void selected(String startTime, String endTime) {
		// Only updates the labels; this callback triggers no recalculation.
		if (startTime != null && endTime != null) {
			cashTime.setText(startTime.split(" ")[1]);
			cashTime2.setText(startTime.split(" ")[1]);
		}
	}
	
	@Override
	public void selected(String startTime, String endTime, String orderId) {
		// Labels come from ruler.getStartTime, while the recalculation uses the startTime
		// argument. A time without a space throws on tmp[1]; the exception is only logged, and
		// getCalculateTime is skipped.
		try {
			String time = ruler.getStartTime();
			String[] tmp = time.split(" ");
			cashTime.setText(tmp[1]);
			cashTime2.setText(tmp[1]);
			getCalculateTime(startTime);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
}
