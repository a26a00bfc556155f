/*
 * Binds RecordPo rows to usersuggess_record_item views and caches a ViewHolder in each row's tag,
 * so recycled rows skip the findViewById lookups. Each row shows the title and created time as the
 * question, and the answer and process time as the answer. Data arrives only through setData,
 * which replaces the internal list with a copy of the given items.
 */
package com.telvelio.vellator.index.v2;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telvelio.vellator.R;

import java.util.ArrayList;
import java.util.List;

public class UserSuggessRecordAdapter extends BaseAdapter {
	private UserSuggessRecord context;
	private LayoutInflater inflater;
	/**
	 * The adapter's own list, filled only by setData. The caller's list is copied in, not kept.
	 */
	private List<RecordPo> recordpo = new ArrayList<RecordPo>();

	public UserSuggessRecordAdapter(UserSuggessRecord context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		Log.e("getCount", recordpo.size() + "");
		return recordpo != null ? recordpo.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {

		return 0;
	}

	/**
	 * A null argument leaves the current rows unchanged. The caller must call notifyDataSetChanged
	 * afterwards, as UserSuggessRecord does at message 200.
	 */
	public void setData(List<RecordPo> listrecord) {
		if (listrecord != null) {
			if (recordpo != null || recordpo.size() != 0) {
				recordpo.clear();
			}
			recordpo.addAll(listrecord);
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Inflates a new row only when no recycled view is offered. Otherwise the holder stored in
		// the tag is reused.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.usersuggess_record_item,
					null);
			holder.txt_question = (TextView) convertView
					.findViewById(R.id.txt_question);
			holder.txt_question_time = (TextView) convertView
					.findViewById(R.id.txt_question_time);
			holder.txt_answer = (TextView) convertView
					.findViewById(R.id.txt_answer);
			holder.txt_answer_time = (TextView) convertView
					.findViewById(R.id.txt_answer_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// position comes from the ListView and stays below getCount, so it is within recordpo.
		RecordPo po = recordpo.get(position);
		Log.e("position", position + "");
		// Appending "" turns a null field into the text "null" rather than throwing.
		holder.txt_question.setText(po.getTitle() + "");
		holder.txt_question_time.setText(po.getCreatedTime() + "");
		holder.txt_answer.setText(po.getAnswer() + "");
		holder.txt_answer_time.setText(po.getProcessTime() + "");
		return convertView;
	}

	private class ViewHolder {
		public TextView txt_question;// 问题
		public TextView txt_question_time;// 问题时间
		public TextView txt_answer;// 答案
		public TextView txt_answer_time;// 答案时间
	}
}
