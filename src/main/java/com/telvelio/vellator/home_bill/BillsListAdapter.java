/*
 * Shows a user's bills as list rows grouped under sticky month headers, with a detail panel under
 * each row that opens or closes on tap. Opening a panel starts a background request for that
 * bill's details, copies the reply onto the shared bean in `data`, and asks the UI-thread handler
 * to redraw. Unpaid rows get a pay button that starts a payment for that bill's number and cost.
 * Call `init` first to supply the Activity context, then call `setData`, because rendering reads
 * both `data` and the `expandedFlags` array that `setData` builds.
 */
package com.telvelio.vellator.home_bill;

import abe.http.HttpManager;
import abe.imodel.BillBean;
import abe.util.ShareUtils;
import abe.vrice.GlobalApp;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telvelio.vellator.R;
import com.telvelio.vellator.pay.WxPayImpl;
import com.torretro.carrental.activitys.adapters.StickyListHeadersAdapter;
import com.talvedex.paydemo.NewPayUtils;

import info.dorletra.utils.GsonUtils;
import info.dorletra.utils.ThreadManager;
import info.dorletra.utils.Validator;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class BillsListAdapter extends BaseAdapter implements StickyListHeadersAdapter {
    private Context                 mContext;
    /**
     * One "0" or "1" per bill, indexed like `data`. A "1" marks a row whose detail panel is open.
     * `setData` rebuilds this array, so replacing the list any other way would let `getView` index
     * past its end.
     */
    private String[]                expandedFlags;
    private boolean                 ispay   = true;
    private List<BillBean>          data;
    private ArrayList<String>       list;
    /**
     * Created on the constructing thread, so that thread needs a Looper. The worker in
     * `getBillInfo` sends codes here so that toasts and redraws run on this thread. Code 0 does
     * nothing, -2 shows the server's message, 5 shows a query-failed toast, 100 redraws, and any
     * other code shows a fixed toast.
     */
    Handler                         handler = new Handler() {

                                                @Override
                                                public void handleMessage(Message msg) {
                                                    super.handleMessage(msg);
                                                    switch (msg.what) {
                                                        case 0:
                                                            break;
                                                        case -2:
                                                            Toast.makeText(mContext,
                                                                msg.obj.toString(),
                                                                Toast.LENGTH_LONG).show();
                                                            break;
                                                        case 5:
                                                            Toast.makeText(mContext,
                                                                "查询失败",
                                                                Toast.LENGTH_LONG).show();
                                                            break;
                                                        case 100:
                                                            BillsListAdapter.this
                                                                .notifyDataSetChanged();
                                                            break;
                                                        default:
                                                            Toast.makeText(mContext,
                                                                "订单取消失败",
                                                                Toast.LENGTH_LONG).show();
                                                    }
                                                }
                                            };

    /**
     * The context is later cast to `Activity` by `getBillInfo` and by the pay button, so it must
     * be an Activity.
     */
    public void init(Context mContext, ArrayList<String> list) {
        this.list = list;
        this.mContext = mContext;
    }

    public void setData(List<BillBean> data) {
        this.data = data;
        // Every row starts collapsed. For example, three bills give ["0","0","0"].
        expandedFlags = new String[data.size()];
        for (int i = 0; i < expandedFlags.length; i++) {
            expandedFlags[i] = "0";
        }
    }

    public void setIspay(boolean ispay) {
        this.ispay = ispay;
    }

    public List<BillBean> getData() {
        return data;
    }

    /**
     * Adds `getBillCost` over all bills, so costs of 12.5 and 7.5 give 20.0. A null list gives
     * 0.0.
     */
    public double getTotalCost() {
        double total = 0;
        if (data != null) {
            for (BillBean bill : data) {
                total += bill.getBillCost();
            }
            return total;
        } else {
            return total;
        }
    }

    @Override
    public int getCount() {
        return data != null ? data.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return data != null ? data.get(position) : new Object();
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids follow list order rather than the bill.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Assumes `setData` has run; a null list would throw here.
        final BillBean bean = data.get(position);
        final HolderView holder;
        // View-holder reuse: the row is inflated and its views looked up once, then cached in the
        // tag. A recycled view keeps its old texts and listeners, which is why every field and
        // listener below is set again on each call.
        if (convertView == null) {
            holder = new HolderView();
            convertView = LayoutInflater.from(GlobalApp.getInstance()).inflate(
                R.layout.bills_item_layout,
                null);
            holder.btn_pay = (Button) convertView.findViewById(R.id.btn_pay);
            holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time_bill_item);
            holder.tv_cost = (TextView) convertView.findViewById(R.id.tv_cost_bill_item);
            holder.tv_type = (TextView) convertView.findViewById(R.id.tv_type_bill_item);
            holder.tv_status = (TextView) convertView.findViewById(R.id.tv_status_bill_item);
            holder.tv_station = (TextView) convertView
                .findViewById(R.id.tv_ordernum_orderdetails_act);
            holder.tv_date = (TextView) convertView.findViewById(R.id.tv_create_date_orderdetails_act);
            holder.tv_date_total = (TextView) convertView.findViewById(R.id.tv_date_total);
            holder.tv_getcar_orderdetails = (TextView) convertView
                .findViewById(R.id.tv_getcar_date_orderdetails_act);
            holder.layout1 = (RelativeLayout) convertView.findViewById(R.id.layout1);
            holder.layout2 = (LinearLayout) convertView.findViewById(R.id.layout2);
            holder.tv__orderdetails_num = (TextView) convertView
                .findViewById(R.id.tv_fee_start_orderdetails_act);
            holder.rel_progressbar = (RelativeLayout) convertView.findViewById(R.id.rel_progressbar);
            convertView.setTag(holder);
        } else {
            holder = (HolderView) convertView.getTag();
        }
        // Keeps the text before the first space of the start time, which is the date part when the
        // value is "date time".
        holder.tv_time.setText(bean.getSbillStartTimes().split(" ")[0]);
        holder.tv_cost.setText("￥" + bean.getBillCost() + "元");
        // Only codes 0 to 4 have labels. Any other code leaves the label from whatever row last
        // used this recycled view.
        int type = bean.getBillType();
        if (type == 0) {
            holder.tv_type.setText("用车");
        } else if (type == 1) {
            holder.tv_type.setText("事故");
        } else if (type == 2) {
            holder.tv_type.setText("月租");
        } else if (type == 3) {
            holder.tv_type.setText("套餐费");
        } else if (type == 4) {
            holder.tv_type.setText("时长卡");
        }
        init_bill(bean, holder);
        // Visibility is taken from the flags on every bind, so a recycled view doesn't show
        // another row's open panel.
        if (expandedFlags[position].equals("1")) {
            holder.layout2.setVisibility(View.VISIBLE);
        } else {
            holder.layout2.setVisibility(View.GONE);
        }
        holder.layout1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Opening fetches details and marks only this row as "1". Other rows that are on
                // screen are hidden only when they are next bound, for example by the redraw after
                // a successful fetch.
                if (expandedFlags[position].equals("0")) {
                    getBillInfo(position, bean.getId());
                    holder.layout2.setVisibility(View.VISIBLE);
                    expandedFlags[position] = "1";
                    for (int i = 0; i < expandedFlags.length; i++) {// 只能展开一个item，其他设置为0
                        if (position != i) {
                            expandedFlags[i] = "0";
                        }
                    }
                } else if (expandedFlags[position].equals("1")) {
                    holder.layout2.setVisibility(View.GONE);
                    expandedFlags[position] = "0";
                }
            }
        });
        // Tapping the open panel itself closes it.
        holder.layout2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                holder.layout2.setVisibility(View.GONE);
                expandedFlags[position] = "0";
            }
        });
        // The click handler reads the row index back from the clicked button's tag, so it uses the
        // position of the row that the recycled button was last bound to.
        holder.btn_pay.setTag(position);
        // Any value other than 0 takes the unpaid branch. Both branches set colours and status
        // text because the view may be recycled from the other state.
        int status = bean.getIsClosingAccount();// 结算状态（0表示已结算1表示未结算）
        if (status == 0) {
            holder.layout2.setBackgroundColor(Color.parseColor("#EFEFF4"));
            holder.tv_cost.setTextColor(GlobalApp.getInstance().getColors(
                R.color.myorder_moneyok_blue));
            holder.tv_status.setTextColor(GlobalApp.getInstance().getColors(
                R.color.myorder_moneyok_blue));
            holder.tv_status.setText("已支付");
            holder.btn_pay.setVisibility(View.GONE);
        } else {
            holder.layout2.setBackgroundColor(Color.parseColor("#EFEFF4"));
            holder.tv_cost.setTextColor(GlobalApp.getInstance().getColors(
                R.color.myorder_moneyno__red));
            holder.tv_status.setTextColor(GlobalApp.getInstance().getColors(
                R.color.myorder_moneyno__red));
            holder.tv_status.setText("未支付");
            holder.btn_pay.setVisibility(View.VISIBLE);
            // Builds the payment helper with the bill number, then starts the payment through
            // `NewPayUtils`, passing the Activity, the cost and the bill number as a string. The
            // paid branch only hides the button, so a recycled view can keep this listener.
            holder.btn_pay.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    int num = (Integer) v.getTag();
                    BillBean item = data.get(num);
                    WxPayImpl wpi = new WxPayImpl();
                    wpi.setBillNumber(item.getBillNumber());
                    NewPayUtils pu = new NewPayUtils((Activity) mContext, item.getBillCost(), item
                        .getBillNumber()
                        + "");
                    pu.setTaskInter(wpi);
                    pu.doPay();
                }
            });
        }
        return convertView;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        TextView tv = new TextView(mContext);
        // Takes the date before the space, splits it on "-", and shows the second field with "月".
        // For a year-month-day value whose month field is "03", the header reads "03月".
        tv.setText(data.get(position).getScreatedate().split(" ")[0].split("-")[1] + "月");
        tv.setTextSize(20);
        tv.setTextColor(Color.RED);
        return tv;
    }

    @Override
    public long getHeaderId(int position) {
        // Rows with equal month numbers get equal ids and so share one header. "03" parses to 3
        // before the fixed offset is added. A non-numeric month field throws
        // NumberFormatException.
        return (Integer.parseInt(data.get(position).getScreatedate().split(" ")[0].split("-")[1])) + 4660;
    }

    /**
     * Caches one row's views in the row's tag so that `getView` skips `findViewById` on reuse.
     */
    class HolderView {

        Button                   btn_pay;
        TextView                 tv_time;
        TextView                 tv_cost;
        TextView                 tv_type;
        TextView                 tv_status;
        LinearLayout             listbg;
        LinearLayout             layout2;
        RelativeLayout           layout1;
        TextView                 tv_station;
        TextView                 tv_date;
        TextView                 tv_date_total;
        TextView                 tv_getcar_orderdetails;
        TextView                 tv__orderdetails_num;
        RelativeLayout           rel_progressbar;
    }

    /**
     * 初始化我的账单item布局 void
     */
    private void init_bill(BillBean bean, HolderView holder) {
        // A null bean leaves the panel untouched. A null order clears the station text. An
        // exception while reading the stations is logged, and the station text keeps its previous
        // value.
        if (bean != null) {
            if (bean.getOrderBo() != null) {
                try {
                    holder.tv_station.setText(bean.getOrderBo().getStartStation().getName() + "-"
                        + bean.getOrderBo().getEndStation().getName());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                holder.tv_station.setText("");
            }
            // Joins the time parts, the text after the first space, of the start and end values. A
            // value with no space throws ArrayIndexOutOfBoundsException.
            holder.tv_date.setText(bean.getSbillStartTimes().split(" ")[1] + "-"
                + bean.getSbillEndTimes().split(" ")[1]);
            holder.tv_date_total.setText(bean.getBilltimes() + "min");
            if (bean.getProductBo() != null) {
                // Without product info only the unit is shown.
                holder.tv_getcar_orderdetails.setText(bean.getProductBo().getRate1() + "元/分钟");
            } else {
                holder.tv_getcar_orderdetails.setText("元/分钟");
            }
            holder.tv__orderdetails_num.setText(bean.getBillNumber());
        }
    }

    /**
     * 获取账单详情 void
     */
    @SuppressWarnings("deprecation")
    private void getBillInfo(final int position, final long billId) {
        // Runs on a worker through `ThreadManager`. It posts the user id and bill id and expects
        // JSON that holds `returnFlag`, plus `data` on success or `returnMsg` on failure. Results
        // reach the UI only through `handler`.
        ThreadManager.doWork((Activity) mContext, new Runnable() {

            @Override
            public void run() {
                boolean isOk = false;
                handler.sendEmptyMessage(0);
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("searchBill.userId", ShareUtils
                    .getUserId(mContext)));
                params
                    .add(new BasicNameValuePair("searchBill.billId", String.valueOf(billId)));
                String json = HttpManager.getInstance().sendPostRequestReturnStr(
                    "https://www.carclub.example/bill!billDeDetails.action", params);
                try {
                    if (Validator.isStrNotEmpty(json)) {
                        JSONObject jobj = new JSONObject(json);
                        int returnFlag = jobj.getInt("returnFlag");
                        if (returnFlag == 200) {
                            String itemdata = jobj.getString("data");
                            if (Validator.isStrNotEmpty(itemdata)) {
                                isOk = true;
                                BillBean bean = GsonUtils
                                    .parse(itemdata, BillBean.class);
                                // The fields are copied one by one onto the existing bean, so the
                                // list keeps the same object. Settlement status, id and create
                                // date are not copied, so the paid state and the month header stay
                                // as they were.
                                data.get(position).setBillCost(bean.getBillCost());
                                data.get(position).setBillStatus(bean.getBillStatus());
                                data.get(position).setBillType(bean.getBillType());
                                data.get(position).setBilltimes(bean.getBilltimes());
                                data.get(position).setBillNumber(bean.getBillNumber());
                                data.get(position).setSbillEndTimes(bean.getSbillEndTimes());
                                data.get(position).setSbillStartTimes(bean.getSbillStartTimes());
                                data.get(position).setSigningBo(bean.getSigningBo());
                                data.get(position).setOrderBo(bean.getOrderBo());
                                data.get(position).setProductBo(bean.getProductBo());
                                Message msg = new Message();
                                msg.what = 100;
                                handler.sendMessage(msg);
                            }
                        } else if (returnFlag == 400) {
                            // With flag 400 `isOk` stays false, so the `finally` block also sends
                            // code 5 and two toasts appear.
                            String reason = jobj.getString("returnMsg");
                            Message msg = new Message();
                            msg.what = -2;
                            msg.obj = reason;
                            handler.sendMessage(msg);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // An empty reply, any flag other than 200, empty data or any exception all
                    // leave `isOk` false and send code 5.
                    if (!isOk) {
                        handler.sendEmptyMessage(5);
                    }
                }
            }
        });
    }
}
