package com.telvelio.vellator.msg;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.TextView;

import com.telvelio.vellator.R;
import com.telvelio.vellator.base.MBaseAct;
import com.shizhefei.mvc.MVCSwipeRefreshHelper;

import java.util.List;

/**
 * Variant of the message list without a pull-to-refresh view. The helper gets a null layout and
 * loads the list through source, whose act stays null (the source never reads it).
 */
public class NoRefreshMsgListAct extends MBaseAct {
	private MsgCenterDataSource source;
	private MsgCenterAdapter adapter;
	private MVCSwipeRefreshHelper<List<MsgInfo>> listViewHelper;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.msg_list);
		findViewById(R.id.linear_back_title_bar).setOnClickListener(this);
		((TextView) findViewById(R.id.tv_title_bar)).setText("消息中心");
		listViewHelper = new MVCSwipeRefreshHelper<List<MsgInfo>>((SwipeRefreshLayout) null);
		source = new MsgCenterDataSource(null);
		listViewHelper.setDataSource(source);
		listViewHelper.setAutoLoadMore(false);
		listViewHelper.setNeedCheckNetwork(true);
		listViewHelper.refresh();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.linear_back_title_bar:
			finish();
			break;
		}

	}

	/**
	 * Body is empty; taps that reach this screen do nothing.
	 */
	public void loadDetail(MsgInfo mi) {
	}
}
