/*
 * Shows the app's about screen: a logo chosen by package name, the installed version name, and
 * entries that open sub-screens, a feedback screen, a phone dialog, a web page or the service
 * agreement. onCreate binds the views and registers this activity as their click listener, and
 * onClick dispatches on the view id. The agreement is fetched by queryAgreement, whose handler
 * stores contentUrl and then calls showAgreement to load it into the in-page WebView overlay. isGw
 * is set from the package name in onCreate, and onClick reads it to choose between two phone
 * numbers and two websites.
 */
package com.telvelio.vellator.index.v2;

import abe.http.Coolie;
import abe.util.AnotherPlaceLogin;
import abe.util.DatabaseUtil;
import abe.util.ShareUtils;
import abe.vrice.GlobalApp;
import abe.vrice.ToastUtil;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telvelio.vellator.R;
import com.telvelio.vellator.base.BaseActivity;

import java.util.HashMap;

public class AboutAct extends BaseActivity {

	private TextView user_suggess;
	private TextView about_update_act;
	private TextView app_about_act;

	private ImageView bima_logo;
	private TextView serves_agreement;
	private ImageView serves_line2;

	private TextView web_view_text;
	private WebView webView;
	private LinearLayout act_web_view;

	private TextView tv_home_about_act;
	private TextView tv_home_call_act;
	RelativeLayout about_act_bottom_nocal,about_act_bottom_cal;
	private int logoTaps = 0;
	/**
	 * Host and path of the agreement page, without a scheme. queryAgreement's success case fills
	 * it in and showAgreement reads it.
	 */
	String contentUrl;
	/**
	 * Set to 1 only for the com.vellator.bima.zhyl package; it picks the phone number and website
	 * in onClick.
	 */
	private int isGw=0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_act);
		

		findViewById(R.id.linear_back_title_bar).setOnClickListener(this);

		act_web_view = (LinearLayout) findViewById(R.id.act_web_view);
		serves_line2=(ImageView) findViewById(R.id.serves_line2);
		webView = (WebView) findViewById(R.id.web_view);
		web_view_text = (TextView) findViewById(R.id.web_view_text);
		tv_home_call_act = (TextView) findViewById(R.id.tv_home_call_act);
		tv_home_about_act = (TextView) findViewById(R.id.tv_home_about_act);
		tv_home_about_act.setOnClickListener(this);
		web_view_text.setOnClickListener(this);
		tv_home_call_act.setOnClickListener(this);
		TextView title = (TextView) findViewById(R.id.tv_title_bar);
		title.setText("关于应用");

		String versionName = "V1.1.1";
		bima_logo = (ImageView) findViewById(R.id.bima_logo);
		bima_logo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// the third tap clears the cached station data
				if (logoTaps == 2) {
					// Taps one and two raise logoTaps to 1 and 2 and toast that number. From the
					// third tap on, this branch empties the station table and writes "0" under the
					// stationVersion key.
					DatabaseUtil db = new DatabaseUtil(AboutAct.this);
					db.open();
					db.deleteAllStation();
					db.close();
					ShareUtils.saveCarNumber(context, "stationVersion", "0");
					ToastUtil.display(context, "站点缓存数据已清除");
				} else {
					logoTaps++;
					ToastUtil.display(context, logoTaps + "");
				}

			}
		});
		
		getBaseContext().getResources();
		// Only three package names are matched. Any other package keeps the layout's default logo,
		// keeps the phone entry visible and leaves isGw at 0.
		if (GlobalApp.getInstance().getPackageName()
				.equals("com.telvelio.vellator")) {
			bima_logo.setImageResource(R.drawable.ic_launcher2);
			// The com.telvelio.vellator build hides the phone entry and its divider, so the
			// tv_home_call_act branch in onClick cannot fire there.
			tv_home_call_act.setVisibility(View.GONE);
			serves_line2.setVisibility(View.GONE);
		} else if (GlobalApp.getInstance().getPackageName()
				.equals("com.vellator.bima.uj")) {
			bima_logo.setImageResource(R.drawable.lian_cheng_logo);
		} else if (GlobalApp.getInstance().getPackageName()
				.equals("com.vellator.bima.zhyl")) {
			isGw=1;
			bima_logo.setImageResource(R.drawable.zhyl_about_logo);
		}
		// If the package lookup throws, the label keeps the default "V1.1.1" set above.
		try {
			versionName = getPackageManager().getPackageInfo(getPackageName(),
					0).versionName;

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		TextView version = (TextView) findViewById(R.id.tv_version_about_act);
		version.setText(versionName);

		app_about_act = (TextView) findViewById(R.id.app_about_act);
		app_about_act.setOnClickListener(this);
		about_update_act = (TextView) findViewById(R.id.about_update_act);
		about_update_act.setOnClickListener(this);

		serves_agreement = (TextView) findViewById(R.id.serves_agreement);
		serves_agreement.setOnClickListener(this);

		user_suggess = (TextView) findViewById(R.id.user_suggess);
		user_suggess.setOnClickListener(this);
	}

	/**
	 * 服务协议
	 */
	private void queryAgreement() {
		// Result codes from Coolie.queryAgreement: 1 success with a map, 2 failed request, 404
		// handed to AnotherPlaceLogin.sessionLostDialog with msg.obj as text.
		Coolie.queryAgreement(this, new Handler() {
			// new Handler() binds to the looper of the thread that calls queryAgreement, which is
			// the UI thread when called from onClick, so this code can update views directly.
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 1:
					HashMap<String, Object> map = (HashMap<String, Object>) msg.obj;
					// The map needs a contentUrl entry, since toString is called on its value
					// directly.
					contentUrl = map.get("contentUrl").toString();
					showAgreement();
					break;
				case 2:
					Toast.makeText(AboutAct.this, "网络不正常", Toast.LENGTH_SHORT)
							.show();
					break;
				case 404:
					AnotherPlaceLogin.sessionLostDialog(AboutAct.this, msg.obj.toString());
				}
			};
		});
	}

	/**
	 * 显示服务协议内容
	 */
	private void showAgreement() {
		webView.loadUrl("https://" + contentUrl);
		act_web_view.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		// Every registered view routes here; an id that matches no branch does nothing.
		int id = v.getId();
		if (id == R.id.linear_back_title_bar) {
			finish();
		} 
		else if (id == R.id.about_update_act) {
			// Both sub-screens are the same activity. The ABOUT_MARK extra, about_update or
			// app_about, picks which panel it shows.
			Intent intent = new Intent(this, AboutActJump.class);
			intent.putExtra("ABOUT_MARK", "about_update");
			startActivity(intent);
		} else if (id == R.id.app_about_act) {
			Intent intents = new Intent(this, AboutActJump.class);
			intents.putExtra("ABOUT_MARK", "app_about");
			startActivity(intents);
		} else if (id == R.id.serves_agreement) {
			// Each tap sends a new request, and the overlay appears only when a success reply
			// arrives.
			queryAgreement();
		} else if (id == R.id.web_view_text) {
			// Closes the agreement overlay opened by showAgreement().
			act_web_view.setVisibility(View.GONE);
		} else if (id == R.id.tv_home_call_act) {
			// Both arguments of callDialog get the same number, picked by isGw.
			if (isGw == 1) {
				AnotherPlaceLogin.callDialog(context, "4000000001", "4000000001");
			}else{
			AnotherPlaceLogin.callDialog(context, "4000000002", "4000000002");
			}
		} else if (id == R.id.tv_home_about_act) {
			// Opens the chosen site in whichever app handles ACTION_VIEW for an https URI.
			if (isGw == 1) {
				Uri uri = Uri.parse("https://portal-a.example");
				Intent it = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(it);
			} else {
				Uri uri = Uri.parse("https://portal-b.example");
				Intent it = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(it);
			}
		}else if (id == R.id.user_suggess) {
			Intent intents = new Intent(this, UserSuggessAct.class);
			startActivity(intents);
		}
	}

}
