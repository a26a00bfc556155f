/*
 * Binds hold records to swipeable rows. Rows are created in generateView and bound in fillValues,
 * so anything that depends on the record, such as texts, tags and button listeners, is set during
 * binding. Rows whose record offers actions can be swiped open to show buttons, each running the
 * matching OverEvent's bizAction with the activity; swiping is turned off on every other row.
 */
package com.telvelio.vellator.deposit.ui.datasource;

import abe.qicow.GLog;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telvelio.vellator.R;
import com.telvelio.vellator.deposit.ui.CreditOveDetailAct;
import com.daimajia.swipe.SimpleSwipeListener;
import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.BaseSwipeAdapter;

import java.util.ArrayList;
import java.util.List;

public class CreditDetailAdapter extends BaseSwipeAdapter    {
    int currentPos;
    private List<HoldItem> holdItems=new ArrayList<HoldItem>();
    private LayoutInflater inflater;
    private CreditOveDetailAct mContext;
    /**
     * Keeps the caller's list itself rather than a copy, so records added to it later appear after
     * notifyDataSetChanged.
     */
    public CreditDetailAdapter( CreditOveDetailAct context ,List<HoldItem> holdItems){
        this.inflater = LayoutInflater.from(context);
        mContext=context;
        this.holdItems=holdItems;
    }
    @Override
    public int getSwipeLayoutResourceId(int position) {
        return R.id.swipe;
    }

    @Override
    public List<Integer> getOpenItems() {
        return super.getOpenItems();
    }

    @Override
    public List<SwipeLayout> getOpenLayouts() {
        return super.getOpenLayouts();
    }

    @Override
    public View generateView(int position, ViewGroup viewGroup) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.credit_detail_item, null);
        // Added once per row view here, not in fillValues, which runs again each time the row is
        // recycled; each open calls notifyDataSetChanged once.
        ((SwipeLayout) v).addSwipeListener(new SimpleSwipeListener() {
            @Override
            public void onOpen(SwipeLayout layout) {

                notifyDataSetChanged();
            }

            @Override
            public void onClose(SwipeLayout layout) {
            }
        });

        return v;
    }

    @Override
    public void fillValues(int position, View convertView) {
        final HoldItem holdItem = holdItems.get(position);
        GLog.e("//generateView//"+position);
        final SwipeLayout swipeLayout = (SwipeLayout)convertView;
        swipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);


        // getOverEventList is non-null only for waiting-to-pay records, where it holds two
        // entries, so those rows get both buttons.
        if(holdItem.getOverEventList()!=null){//可以使用多事件
            swipeLayout.setSwipeEnabled(true);
          List<OverEvent> list= holdItem.getOverEventList();
            TextView credit_detail_hold_1 =  (TextView)convertView.findViewById(R.id.credit_detail_hold_1);
            credit_detail_hold_1.setText(list.get(0).getTitle());
            // The tag stores the position at bind time and is rewritten on each bind, so a
            // recycled row's button points at its current record.
            credit_detail_hold_1.setTag(position);

             credit_detail_hold_1.setOnClickListener(new View.OnClickListener() {

                 @Override
                 public void onClick(View view) {



                     GLog.e("view id="+view.getTag());

                     // A click fetches a newly built event list rather than the one bound above;
                     // both hold the same titles in the same order.
                     HoldItem clickedItem=holdItems.get(((Integer)view.getTag()).intValue());
                     OverEvent event=clickedItem.getOverEventList().get(0);
                     event.bizAction( mContext);


                 }
             });
            if(list.size()==1){
                ((TextView) convertView.findViewById(R.id.credit_detail_hold_2)).setVisibility(View.GONE);
            }else {

                TextView credit_detail_hold_2 =  (TextView)convertView.findViewById(R.id.credit_detail_hold_2);
                credit_detail_hold_2.setVisibility(View.VISIBLE);

                credit_detail_hold_2.setText(list.get(1).getTitle());
                credit_detail_hold_2.setTag(position);

                credit_detail_hold_2.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        GLog.e("view id="+view.getTag());

                        HoldItem clickedItem=holdItems.get(((Integer)view.getTag()).intValue());
                        // Index 1 matches the second button, just as index 0 matches the first.
                        OverEvent event=clickedItem.getOverEventList().get(1);
                        event.bizAction( mContext);


                    }
                });

            }
        }else {

            // A recycled row that turns non-swipeable keeps its old button text and listeners, but
            // they stay hidden because the row cannot be swiped open.
            swipeLayout.setSwipeEnabled(false);
        }
        TextView credit_detail_hold_amount =  (TextView)convertView.findViewById(R.id.credit_detail_hold_amount);
        TextView credit_detail_hold_status_text =  (TextView)convertView.findViewById(R.id.credit_detail_hold_status_text);
        TextView credit_detail_hold_weekday =  (TextView)convertView.findViewById(R.id.credit_detail_hold_weekday);
        TextView credit_detail_hold_day =  (TextView)convertView.findViewById(R.id.credit_detail_hold_day);


        // The amount is shown as stored after the yuan sign; day and weekday come out empty when
        // recordTime does not parse.
        credit_detail_hold_amount.setText("￥"+holdItem.getAmount());
        credit_detail_hold_day.setText(holdItem.fmt2Day());
        credit_detail_hold_status_text.setText(holdItem.getStatusText());
        credit_detail_hold_weekday.setText(holdItem.fmt2WeekDay());
    }
    @Override
    public int getCount() {
        return holdItems.size();
    }

    @Override
    public Object getItem(int i) {
        return holdItems.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }
    int measureWidth;


}
