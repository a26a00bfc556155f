/*
 * Popup that holds one ListView; the caller supplies its adapter and its item click listener.
 * Height wraps the content. showPopupWindow sets the width from the anchor before dropping the
 * list below it.
 */
package com.torretro.carrental.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

/**
 * 账单分类选择：在锚点控件下方弹出的列表，点外部或返回键关闭
 */
public class OrderCategoryWindow extends PopupWindow {

	private ListView listView;

	public OrderCategoryWindow(Context context) {
		super(context);
		listView = new ListView(context);
		setContentView(listView);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// Focus, outside touches and a non-null background together let taps outside and the back
		// key close the popup.
		setFocusable(true);
		setOutsideTouchable(true);
		setBackgroundDrawable(new ColorDrawable(Color.WHITE));
	}

	public void setAdapter(ListAdapter adapter) {
		listView.setAdapter(adapter);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		listView.setOnItemClickListener(listener);
	}

	/** 锚点宽度作为弹窗宽度，显示在锚点下方 */
	public void showPopupWindow(View anchor) {
		// The width is read when the popup is shown, so an anchor that has not been laid out yet
		// (width 0) gives a zero-width popup.
		setWidth(anchor.getWidth());
		showAsDropDown(anchor);
	}
}
