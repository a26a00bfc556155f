/*
 * Shows the user's trips as two swipeable tabs that share one pager adapter. onCreate sets up the
 * title bar, runs the required-info check and attaches an adapter with no pages to the pager.
 * onResume then builds a fresh two-fragment list on every resume: the shared TravelFrag instance
 * for the first tab and a new history-mode TravelCompletedFragment for the second. It hands that
 * list and the titles to the adapter and binds the tab strip to the pager.
 */
package com.telvelio.vellator.travel;

import abe.vrice.CheckAuthInfoCompletedUtil;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.astuetz.PagerSlidingTabStrip;
import com.telvelio.vellator.R;
import com.telvelio.vellator.base.BaseCompatActivity;
import com.telvelio.vellator.base.MyPageAdatper;

import java.util.ArrayList;

/**
 * @Desc:    我的行程
 */
public class MyTravel extends BaseCompatActivity {
	/**
	 * The order matches the fragment order added in init: index 0 is the unfinished tab and index
	 * 1 the completed one.
	 */
	private String[] titles = {"未完成","已完成"};
	private ViewPager myPager;
	private MyPageAdatper adapter;
	private Activity activity = this;
	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_travel);
		((TextView) findViewById(R.id.tv_title_bar)).setText("我的出行");
		findViewById(R.id.linear_back_title_bar).setOnClickListener(this);
	
		CheckAuthInfoCompletedUtil.getInstance(this).checkMustInfo(activity);
		
		initSupportActionBar("我的出行");
		myPager = (ViewPager) findViewById(R.id.pager_mytravel_act);
		adapter = new MyPageAdatper(getSupportFragmentManager());
		myPager.setAdapter(adapter);
		// The pager has no pages yet; they are supplied only in onResume, which runs after
		// onCreate.
		myPager.setCurrentItem(0);
	}
	

	@Override
	protected void onResume() {
		super.onResume();
		init();
	}
	

	private void init() {
		ArrayList<Fragment> data = new ArrayList<Fragment>();
		TravelFrag travelUnfinished = TravelFrag.getInstance();
		TravelCompletedFragment travelCompleted = new TravelCompletedFragment(true);
		data.add(travelUnfinished);
		data.add(travelCompleted);
		adapter.setData(data);
		adapter.notifyDataSetChanged();
		// Titles are set after the fragments, and the tab strip is bound last, so it reads both
		// pages and both titles.
		initTabbarAdapter(adapter);
	}

	private void initTabbarAdapter(MyPageAdatper adapter) {
		adapter.setTitle(titles);
		adapter.notifyDataSetChanged();
		final PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
		tabs.setViewPager(myPager);
	}

}
