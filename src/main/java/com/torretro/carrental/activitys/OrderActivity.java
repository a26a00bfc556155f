/*
 * Builds a two-tab order screen on the mybills_act layout. The first page is
 * OrderListFragment(false) and the second is OrderListFragment(true). The tab strip is bound to
 * the pager after the pager's adapter is set.
 */
package com.torretro.carrental.activitys;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.astuetz.PagerSlidingTabStrip;
import com.telvelio.vellator.R;
import com.telvelio.vellator.base.BaseCompatActivity;
import com.telvelio.vellator.base.MyPageAdatper;
import com.telvelio.vellator.home_order.OrderListFragment;

import java.util.ArrayList;

/**
 * 我的订单：当前订单和历史订单两页，和我的账单一样的标题栏、标签和翻页
 */
public class OrderActivity extends BaseCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mybills_act);
		ArrayList<Fragment> data = new ArrayList<Fragment>();
		data.add(new OrderListFragment(false));
		data.add(new OrderListFragment(true));
		MyPageAdatper adapter = new MyPageAdatper(getSupportFragmentManager());
		adapter.setData(data);
		// Titles pair with pages by index, so this array must follow the order of the fragment
		// list.
		adapter.setTitle(new String[] { "当前订单", "历史订单" });
		ViewPager pager = (ViewPager) findViewById(R.id.pager_mybills);
		pager.setAdapter(adapter);
		((PagerSlidingTabStrip) findViewById(R.id.tabs)).setViewPager(pager);
		initSupportActionBar("我的订单");
	}
}
