/*
 * Adapts travel orders for a swiping list with sticky month headers. setData appends order beans.
 * getHeaderId and getHeaderView group rows by the month parsed from each createDate, generateView
 * inflates a swipe row, and fillValues binds it and wires the action buttons revealed by swiping.
 * Those buttons either open a payment popup, whose first option reads selectedEvent and
 * selectedItem from the last click, or call cancelOrder. cancelOrder posts to the server on a
 * worker thread and reports through handler, which drops the row on success. setData must run
 * before any popup or cancel, since both rely on the fragment and inflater it sets.
 */
package com.telvelio.vellator.travel;

import abe.http.HttpManager;
import abe.imodel.TravelListBean;
import abe.qicow.GLog;
import abe.util.ShareUtils;
import abe.vrice.GlobalApp;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telvelio.vellator.R;
import com.telvelio.vellator.travel.traveldatasource.TravelOverEvent;
import com.daimajia.swipe.SimpleSwipeListener;
import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.BaseSwipeAdapter;
import com.torretro.carrental.activitys.adapters.StickyListHeadersAdapter;

import info.dorletra.utils.ThreadManager;
import info.dorletra.utils.Validator;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class TravelListAdapter extends BaseSwipeAdapter implements
        StickyListHeadersAdapter {

    private LayoutInflater inflater;// 布局填充器
    /**
     * Only setData adds rows, by appending, and only a successful cancel removes them.
     */
    private List<TravelListBean> data = new ArrayList<TravelListBean>();
    private List<String> list;
    private Context mcontext;// 上下文
    /**
     * Chooses which status mapping fillValues applies: the history branch knows fewer status codes
     * than the current-order branch.
     */
    private boolean ishistory = false;// 标志是否是历史订单
    /**
     * False while a row has been swiped open and true again after a row closes; only the swipe
     * listener writes it.
     */
    private boolean istouch = true;

    private int index = 0;
    private PopupWindow popWindow;
    private TextView wx_pay, alipay;
    private LinearLayout cancel;

    /**
     * Supplies the activity for toasts, worker threads and the payment action; it is assigned only
     * in setData, so it stays null until then.
     */
    private TravelCompletedFragment fragment;

    private Context context;

    private GetData getData;
    TextView credit_detail_hold_1 ;
    /**
     * Row whose first action button was clicked last; the wx_pay popup handler reads it at click
     * time.
     */
    TravelListBean selectedItem ;
    /**
     * While null, clicks on a row's Rel_button do nothing.
     */
    private onTouchClickListener mListener = null;

    /**
     * Stores the list and mcontext; setData later copies mcontext into context.
     */
    private void init(Context context, List<String> list) {
        this.list = list;
        this.mcontext = context;
    }

    public TravelListAdapter() {
        super();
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
    public int getSwipeLayoutResourceId(int position) {
        // Every row uses the same id, so the swipe library finds each row's SwipeLayout under the
        // same view id.
        return R.id.swipes;
    }

    /**
     * A null travels leaves every field untouched. Otherwise the beans are appended, so passing
     * the same list twice shows each order twice.
     */
    public void setData(TravelCompletedFragment fragment,
                        List<TravelListBean> travels) {
        if (travels != null) {
            this.fragment = fragment;
            this.context = mcontext;
            inflater = LayoutInflater.from(fragment.getActivity());
            this.data.addAll(travels);
        }
    }

    public List<TravelListBean> getData() {
        return data;
    }

    /**
     * 带入一个标志，是否是历史订单；
     *
     * @param ishistory
     */
    public void setIshistory(boolean ishistory) {
        this.ishistory = ishistory;
    }

    @Override
    public int getCount() {
        return data != null ? data.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // With no data this returns a new empty Object instead of throwing.
        return data != null ? data.get(position) : new Object();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {

        // A new header view is inflated on each call because convertView is never reused.
        View view = LayoutInflater.from(GlobalApp.getInstance()).inflate(
                R.layout.travle_itme_layout_header, null);
        TextView tv_travel_month = (TextView) view
                .findViewById(R.id.tv_travel_month);

        // The month is the second dash-separated field of the part before the first space, so a
        // date part shaped year-07-day shows "07月".
        tv_travel_month
                .setText(data.get(position)
                        .getCreateDate().split(" ")[0].split("-")[1]
                        + "月");
        return view;
    }

    @Override
    public long getHeaderId(int position) {
        // Rows in the same month share an id: a month text of "07" parses to 7, plus 0x1234 gives
        // 0x123B. The year is ignored. A createDate without a dash and a numeric month makes this
        // throw.
        return Integer
                .parseInt(data.get(position).getCreateDate().split(" ")[0]
                        .split("-")[1]) + 0x1234;
    }

    @Override
    public View generateView(int position, ViewGroup parent) {
        // itemView is overwritten for each new row, so the payment popup is anchored on the most
        // recently generated row.
        itemView = LayoutInflater.from(GlobalApp.getInstance()).inflate(
                R.layout.travle_itme_layout22, null);
        // Added once per row view here, not in fillValues, which runs again each time the row is
        // recycled.
        ((SwipeLayout) itemView).addSwipeListener(new SimpleSwipeListener() {
            @Override
            public void onOpen(SwipeLayout layout) {
                // Opening a row refreshes the whole list before istouch is cleared.
                notifyDataSetChanged();
                istouch = false;
            }

            @Override
            public void onClose(SwipeLayout layout) {
                istouch = true;
            }
        });
        return itemView;
    }

    // ListView Item设置
    @Override
    public void fillValues(final int position, View convertView) {

        // 时间
        TextView tv_start_time = (TextView) convertView
                .findViewById(R.id.tv_start_time);
        // 起点
        TextView tv_start_station_travel_act = (TextView) convertView
                .findViewById(R.id.tv_start_station_travel_act);
        // 目的地
        TextView tv_end_station_travel_act = (TextView) convertView
                .findViewById(R.id.tv_end_station_travel_act);
        // 支付状态
        TextView tv_payment_status = (TextView) convertView
                .findViewById(R.id.tv_payment_status);

        // 金额
        TextView tv_payment_money = (TextView) convertView
                .findViewById(R.id.tv_payment_money);
        // 右边部分的数据
        LinearLayout Lin_right = (LinearLayout) convertView
                .findViewById(R.id.Lin_right);

        // 按钮布局
        RelativeLayout Rel_button = (RelativeLayout) convertView
                .findViewById(R.id.Rel_button);

        // Shown unless the order is cancelled below, as a recycled row may come from a cancelled one.
        Lin_right.setVisibility(View.VISIBLE);
        if (ishistory) {
            // Only 0 and 300 get their own handling here. Any other code gets the generic label
            // and leaves the money text as it was.
            int orderStatus = data.get(position).getOrderStatus();
            if (orderStatus == 0) {
                tv_payment_status.setText("已支付");
                tv_payment_money.setText(data.get(position).getMoney() + "");
                tv_payment_money.setTextColor(GlobalApp.getInstance()
                        .getColors(R.color.common_color_bg));
                Lin_right.setVisibility(View.VISIBLE);
            } else if (orderStatus == 300) {
                tv_payment_status.setText("取消订单");
                tv_payment_money.setText("");
                Lin_right.setVisibility(View.GONE);

            } else {
                tv_payment_status.setText("其他");
            }
            tv_payment_status.setTextColor(GlobalApp.getInstance().getColors(
                    R.color.common_color_bg));

            tv_start_time.setText(String.valueOf(data.get(
                    position).getCreateDate()));// 订单时间
            tv_start_station_travel_act.setText(String.valueOf(data
                    .get(position).getStartStation()));// 订单起点
            tv_end_station_travel_act.setText(String.valueOf(data
                    .get(position).getEndStation()));// 订单终点

        } else {
            // Whatever this chain sets, the money text and colour assigned after it override it,
            // so every status ends with the unpaid-station colour and the bean's money.
            int orderStatus = data.get(position).getOrderStatus();
            if (orderStatus == 0) {
                tv_payment_status.setText("已支付");
                tv_payment_money.setText(data.get(position).getMoney() + "");
                tv_payment_money.setTextColor(GlobalApp.getInstance()
                        .getColors(R.color.common_color_bg));
            } else if (orderStatus == 1) {
                tv_payment_status.setText("未支付");
                tv_payment_money.setText(data.get(position).getMoney() + "");
                tv_payment_money.setTextColor(GlobalApp.getInstance()
                        .getColors(R.color.common_color_bg));
            } else if (orderStatus == 200) {
                tv_payment_status.setText("活动中");
            } else if (orderStatus == 201) {
                tv_payment_status.setText("开门");
            } else if (orderStatus == 202) {
                tv_payment_status.setText("点火");
            } else if (orderStatus == 300) {
                tv_payment_status.setText("取消订单");
                Lin_right.setVisibility(View.GONE);
            } else if (orderStatus == 301) {
                tv_payment_status.setText("系统取消");
                Lin_right.setVisibility(View.GONE);
            }
            tv_payment_status.setTextColor(GlobalApp.getInstance().getColors(
                    R.color.travel_unpay_station_color));
            tv_payment_money.setText(data.get(position).getMoney() + "");
            tv_payment_money.setTextColor(GlobalApp.getInstance().getColors(
                    R.color.travel_unpay_station_color));
            tv_start_time.setText(String.valueOf(data.get(
                    position).getCreateDate()));// 订单时间
            tv_start_station_travel_act.setText(String.valueOf(data
                    .get(position).getStartStation()));// 订单起点
            tv_end_station_travel_act.setText(String.valueOf(data
                    .get(position).getEndStation()));// 订单终点
        }
        // The view passed in is the root SwipeLayout that generateView inflated.
        swipelayout = (SwipeLayout) convertView;
        swipelayout.setClickToClose(true);

        // The listener is replaced on each bind, so the position it passes always matches the
        // row's current data.
        Rel_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onTouchClick(v, position);
                }
            }
        });
        swipelayout.setShowMode(SwipeLayout.ShowMode.PullOut);
        // Swiping is allowed only for orders that carry an event list. The list must have at least
        // one entry, because its first title is read at once.
        if (data.get(position).getOverEventList() != null) {
            swipelayout.setSwipeEnabled(true);
            List<TravelOverEvent> list = data.get(position).getOverEventList();
            credit_detail_hold_1 = (TextView) convertView
                    .findViewById(R.id.credit_detail_hold_1);
            credit_detail_hold_1.setText(list.get(0).getTitle());
            // The tag holds the bound position, so the click handler reads the row the view
            // currently shows.
            credit_detail_hold_1.setTag(position);
            credit_detail_hold_1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    GLog.e("view id="+view.getTag());
                    TravelListBean holdItem = data.get((Integer) view.getTag());
                    selectedEvent = holdItem.getOverEventList().get(0);
                    selectedItem = data.get(position);
                    // A first event titled "取消订单" cancels directly. Any other title opens the
                    // payment popup, whose handlers then use selectedEvent and selectedItem.
                    if (!selectedEvent.getTitle().equals("取消订单")){
                        showPopupWindow(itemView);
                    }else {
                        cancelOrder(position, selectedItem.getOrderId());
                    }

                }
            });
            TextView credit_detail_hold_2 = (TextView) convertView
                    .findViewById(R.id.credit_detail_hold_2);
            // With one event the second button is hidden. Otherwise it shows the second title, and
            // events past the second are not shown.
            if (list.size() == 1) {
                credit_detail_hold_2.setVisibility(View.GONE);
            } else {
                credit_detail_hold_2.setVisibility(View.VISIBLE);
                credit_detail_hold_2.setText(list.get(1).getTitle());
                credit_detail_hold_2.setTag(position);
                credit_detail_hold_2
                        .setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View view) {
                                GLog.e("view id=" + view.getTag());
                                TravelListBean item = data
                                        .get(position);
                                // The second button always cancels the order, whatever its title
                                // says.
                                cancelOrder(position, item.getOrderId());
                            }

                        });
            }
        } else {
            swipelayout.setSwipeEnabled(false);
        }

    }

     /**
      * Set by the first button's click and read by the popup's wx_pay handler to run bizAction.
      */
     TravelOverEvent selectedEvent;

    public interface onTouchClickListener {
        void onTouchClick(View v, int position);
    }

    public void setOnTouchClickListener(onTouchClickListener listener) {

        mListener = listener;

    }

    /**
     * 取消订单
     *
     * @param position
     */
    private void cancelOrder(final int position, final String orderId) {
         // On a worker thread it first sends message 0, which the handler ignores, then posts the
         // user and order ids. A returnFlag of 200 reports success with the position, and 400
         // reports failure with the server's text. Any other flag, an empty result or an exception
         // sends nothing, so no toast is shown.
         ThreadManager.doWork(fragment.getActivity(), new Runnable() {

          @Override
          public void run() {
          handler.sendEmptyMessage(0);
          List<NameValuePair> params = new ArrayList<NameValuePair>();
          params.add(new BasicNameValuePair("advanceOrder.userId",
          ShareUtils.getUserId(fragment.getActivity())));
          params.add(new BasicNameValuePair("advanceOrder.orderId",
                  orderId));
          String result =
          HttpManager.getInstance().sendPostRequestReturnStr(
          "https://www.carrental.example/demand!cancelOrder.action",
          params);
          Log.e("chg", "cancel order>>>result=" + result);
          try {
          if (Validator.isStrNotEmpty(result)) {
          JSONObject jo = new JSONObject(result);
          int returnFlag = jo.getInt("returnFlag");
          if (returnFlag == 200) {
              Message msg = new Message();
              msg.what = ORDER_CANCEL_SUCCESS;
              // The position travels as a boxed Integer; the handler turns it back into an int
              // through toString.
              msg.obj = position;
              handler.sendMessage(msg);
          } else if (returnFlag == 400) {
          String returnMsg = jo.getString("returnMsg");
          Message msg = new Message();
          msg.what = ORDER_CANCEL_FAILURE;
          msg.obj = returnMsg;
          handler.sendMessage(msg);
          }
          }
          } catch (JSONException e) {
          e.printStackTrace();
          } catch (Exception e) {
          e.printStackTrace();
          }
          }
         });
    }

    protected static final int ORDER_CANCEL_SUCCESS = 1;

    protected static final int ORDER_CANCEL_FAILURE = -2;

    protected static final int QUERY_FAILURE = 5;

    /**
     * A Handler built without a Looper runs handleMessage on the thread that created the adapter.
     * Codes 0 and 3 are ignored, 100 only refreshes, and any unlisted code shows the generic
     * cancel-failed toast.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 100:
                    notifyDataSetChanged();

                    break;
                case 0:
                    break;
                case ORDER_CANCEL_SUCCESS:
                    Toast.makeText(fragment.getActivity(), "订单已取消", Toast.LENGTH_LONG).show();
                    // parseInt yields a primitive int, so List.remove(int) drops the row at that
                    // index instead of searching for an equal object.
                    data.remove(Integer.parseInt(msg.obj.toString()));
                    // Besides dropping the row here, the travel screen is told to reload its data.
                    TravelFrag.getInstance().reloadData();
                    notifyDataSetChanged();
                    break;
                case ORDER_CANCEL_FAILURE:
                    Toast.makeText(fragment.getActivity(), msg.obj.toString(), Toast.LENGTH_LONG)
                            .show();
                    break;
                case QUERY_FAILURE:
                    Toast.makeText(fragment.getActivity(), "查询失败", Toast.LENGTH_LONG).show();
                    break;
                case 3:
                    break;
                default:
                    Toast.makeText(fragment.getActivity(), "订单取消失败", Toast.LENGTH_LONG).show();
                    break;
            }
        }
    };

    public interface GetData {
        void datads();
    }

    public void setCallBack(GetData callback) {
        this.getData = callback;
    }

    public void call() {
        // getData stays null until setCallBack has been called.
        getData.datads();
    }

    private void getTravel() {
        TravelListAdapter adapter = new TravelListAdapter();

        adapter.call();
    }

    class HolderView {
        TextView tv_start_time;
        TextView tv_start_station_travel_act;
        TextView tv_end_station_travel_act;
        TextView tv_payment_status;
        TextView tv_payment_money;
    }

    SwipeLayout swipelayout;
    View itemView;

    private void showPopupWindow(View parent) {
        // The popup is built and its handlers wired only once. Later calls re-show the same window
        // centred over the given view.
        if (popWindow == null) {
            View view = inflater.inflate(R.layout.pop_select_payment, null);
            popWindow = new PopupWindow(view, WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT, true);
            initPop(view);
        }

        popWindow.setFocusable(true);
        popWindow.setOutsideTouchable(true);
        // Gives the window a background, which older Android releases need before outside touches
        // will dismiss it.
        popWindow.setBackgroundDrawable(new BitmapDrawable());
        popWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
    }

    public void initPop(View view) {
        wx_pay =(TextView) view.findViewById(R.id.wx_pay);
        alipay =(TextView) view.findViewById(R.id.alipay);
        cancel =(LinearLayout) view.findViewById(R.id.cancel_pic);
        wx_pay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                popWindow.dismiss();

                // The event acts on the selected row's bill serial and money, both read at click
                // time, so the choice from the last button click applies.
                selectedEvent.bizAction(fragment, selectedItem.getBillSn(),
                selectedItem.getMoney());
            }
        });
        alipay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Toast.makeText(fragment.getActivity(), "该支付方式开发中,敬请期待！", Toast.LENGTH_LONG).show();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                popWindow.dismiss();
            }
        });
    }

}
