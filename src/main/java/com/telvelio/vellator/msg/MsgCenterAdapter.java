/*
 * Builds one row per message and keeps the expand and collapse state of the bodies across rows.
 * getView binds a message's title, date, unread dot and body text, and puts two click listeners on
 * each row. Tapping the body toggles that row and collapses every other row. Tapping the see view
 * expands that row and collapses the others. If the message has no detail text yet, it asks the
 * activity to load it, and the activity later fills contentDesc and calls notifyDataChanged.
 */
package com.telvelio.vellator.msg;

import abe.qicow.GLog;

import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvelio.vellator.R;
import com.ms.square.android.expandabletextview.ExpandableTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for the message list. Each row shows title, date, an unread dot and an expandable body;
 * collapsedStatus holds per-position collapsed flags shared by all rows.
 */
public class MsgCenterAdapter extends BaseAdapter {
	private List<MsgInfo> msgs = new ArrayList<MsgInfo>();
	private MsgListAct context;
	private LayoutInflater inflater;
	private ViewHolder vh;
	/**
	 * Keyed by list position; every read uses true as the default, so a position never written
	 * counts as collapsed.
	 */
	private SparseBooleanArray collapsedStatus = new SparseBooleanArray();
	MsgInfo currentMi;
	public MsgCenterAdapter(MsgListAct context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
	}
	@Override
	public int getCount() {
		return msgs.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Inflates a new row on each call and ignores the recycled convertView, so the holder set
		// as the tag is never read back.
		convertView = inflater.inflate(R.layout.msg_item, parent, false);

		MsgCenterAdapter.ViewHolder vh = new MsgCenterAdapter.ViewHolder();
		vh.tv_title = (TextView) convertView.findViewById(R.id.msg_item_title);
		vh.tv_content = (ExpandableTextView) convertView .findViewById(R.id.msg_item_text);
		vh.tv_date = (TextView) convertView.findViewById(R.id.msg_item_date);
		vh.tv_see = convertView.findViewById(R.id.msg_item_see);
		vh.dot_view = (ImageView) convertView.findViewById(R.id.msg_item_dot);
		convertView.setTag(vh);
		final MsgInfo mi = msgs.get(position);
		vh.tv_title.setText(mi.getTitle());
		// The position is kept as the view's tag so the shared listener can read its row index;
		// the (int) cast unboxes the Integer.
		vh.tv_content.setTag(position);
		vh.tv_content.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GLog.i("click " + (int)v.getTag());
				int len = msgs.size();
				for(int i = 0;i< len;i++){
					if(i == (int)v.getTag()){
						// Example: the first tap on row 2 reads get(2, true) = true and stores
						// false (expanded), and a second tap stores true again; every other row is
						// forced to true.
						collapsedStatus.put(i,!collapsedStatus.get(i, true));
					} else {
						collapsedStatus.put(i, true);
					}
				}
				// The redraw calls getView again, which passes collapsedStatus to setText so the
				// new flags take effect.
				notifyDataSetChanged();
			}
		});
		// Without a detail text, the unread dot shows only while the id is absent from the
		// activity's read set.
		if (mi.getContentDesc() == null) {
			if ( !context.isReadMsg(mi.getMsgId())) {
				vh.dot_view.setVisibility(View.VISIBLE);
				// An unread row takes its collapsed flags from the message itself instead of the
				// shared collapsedStatus.
				vh.tv_content.setText(mi.getContent(), mi.getCollapsedStatus(), position);
			} else {
				vh.dot_view.setVisibility(View.GONE);
				vh.tv_content.setText(mi.getContent(), collapsedStatus, position);
			}
		} else {
			vh.dot_view.setVisibility(View.GONE);
			// Once detail text has arrived it replaces the synopsis and the dot stays hidden.
			vh.tv_content.setText(mi.getContentDesc(), collapsedStatus, position);
		}
		
		vh.tv_date.setText(mi.getDate());
		vh.tv_see.setTag(position);
		vh.tv_see.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MsgInfo mi = msgs.get((int) v.getTag());
				currentMi = mi;
				int len = msgs.size();
				for(int i = 0;i< len;i++){
					if(i == (int)v.getTag()){
						// Unlike a body tap, this always expands the tapped row (false), even if
						// it was already open.
						collapsedStatus.put(i,false);
					} else {
						collapsedStatus.put(i, true);
					}
				}
				// If detail is already loaded, a redraw is enough. Otherwise the activity fetches
				// it, and the position lets the reply be matched to this row.
				if (mi.getContentDesc() != null) {
					notifyDataChanged();
				} else {
					context.loadDetail(mi,(int)v.getTag());
				}
			}
		});
		return convertView;
	}

	public void addItem(MsgInfo msgInfo) {
		msgs.add(msgInfo);
	}

	public void notifyDataChanged(List<MsgInfo> data, boolean isRefresh) {
		// Swaps in the caller's list by reference; isRefresh is not read.
		this.msgs = data;
		notifyDataSetChanged();
	}
	public List<MsgInfo> getData(){
		// Returns the live list, so callers that change its items change what the rows show.
		return msgs;
	}
	public void notifyDataChanged() {
		super.notifyDataSetChanged();
	}

	private static class ViewHolder {
		public static TextView tv_title;
		public static ExpandableTextView tv_content;
		public static TextView tv_date;
		public static ImageView dot_view;
		public static View tv_see;

	}

}
