/*
 * A FrameLayout that stacks an empty-state TextView under a list and shows one of the two,
 * depending on whether the adapter has items. The constructors build nothing, so setNoDataStr must
 * be called first. It creates the text view and the list, either a plain ListView or a
 * StickyListHeadersListView chosen by typeList. setAdapter, notifyDataSetChanged and the listener
 * setters all rely on these views. The header and loading-more setters cast the list to
 * StickyListHeadersListView and so need type_header_listview.
 */
package com.telvelio.vellator.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvelio.vellator.R;
import com.torretro.carrental.activitys.adapters.StickyListHeadersListView;

public class IListView extends FrameLayout {
    /**
     * The two typeList values that generateListView recognises; any other value leaves lv
     * unassigned.
     */
    public static final int type_listview = 1;
    public static final int type_header_listview = 2;
    Context context;
    private BaseAdapter adapter;
    private ListView lv;
    private String nodata = "没有消费纪录";
    private TextView tv;
    private int typeList = type_listview;

    public IListView(Context context) {
        super(context);
        init(context);
    }

    public IListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public IListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @SuppressLint("NewApi")
    public IListView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    /**
     * Each call adds a new text view and list to this layout, so call it once, before any other
     * method.
     */
    public void setNoDataStr(String nodata, int typeList) {
        this.nodata = nodata;
        this.typeList = typeList;
        generateNoDataView();
        generateListView();
    }

    private void init(Context context) {
        this.context = context;
    }

    private void generateNoDataView() {
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        tv = new TextView(context);
        tv.setLayoutParams(params);
        tv.setText(nodata);
        tv.setGravity(Gravity.CENTER);

        // Added before the list, so the list lies on top of it in the frame; visibility decides
        // which one shows.
        addView(tv);
    }

    private void generateListView() {
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        if (typeList == type_listview) {
            lv = new ListView(context);
        }
        if (typeList == type_header_listview) {
            lv = new StickyListHeadersListView(context);
        }
        lv.setDivider(context.getResources().getDrawable(R.drawable.credit_divider_line));
        // One-pixel divider drawn from the credit_divider_line drawable.
        lv.setDividerHeight(1);
        // A transparent selector removes the pressed highlight on rows.
        lv.setSelector(context.getResources().getDrawable(android.R.color.transparent));
        lv.setLayoutParams(params);

        addView(lv);
    }

    public void setAdapter(BaseAdapter adapter) {
        this.adapter = adapter;
        // A null adapter is not passed on; the list keeps any earlier adapter but is hidden below.
        if (adapter != null) {
            lv.setAdapter(adapter);
        }
        // For example, an adapter with 0 items shows the text and hides the list.
        if (adapter == null || adapter.getCount() == 0) {
            tv.setVisibility(View.VISIBLE);
            lv.setVisibility(View.GONE);
        } else {
            tv.setVisibility(View.GONE);
            lv.setVisibility(View.VISIBLE);
        }
    }

    public void notifyDataSetChanged() {

        // Requires a non-null adapter from setAdapter; the count is checked again after the notify
        // so the empty view follows the data.
        adapter.notifyDataSetChanged();
        if (adapter.getCount() == 0) {
            tv.setVisibility(View.VISIBLE);
            lv.setVisibility(View.GONE);
        } else {
            tv.setVisibility(View.GONE);
            lv.setVisibility(View.VISIBLE);
        }
    }

    public void addFooterView(RelativeLayout moredata) {
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        // Delegates to the inner list, so setNoDataStr must already have been called.
        lv.setOnItemClickListener(onItemClickListener);

    }

    /**
     * The cast works only when the list was built with type_header_listview.
     */
    public void setOnHeaderClickListener(StickyListHeadersListView.OnHeaderClickListener onHeaderClickListener) {
        ((StickyListHeadersListView) lv).setOnHeaderClickListener(onHeaderClickListener);
    }

    public void setLoadingMoreListener(StickyListHeadersListView.OnLoadingMoreListener loadingMoreListener) {
        ((StickyListHeadersListView) lv).setLoadingMoreListener(loadingMoreListener);
    }

}
