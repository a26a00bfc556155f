/*
 * Shows an amount header and a swipeable list of hold records taken from a CreditDetail, and lets
 * the user request a withdrawal. HoldItemsDataSource is refreshed on every resume and again after
 * two command results in onHandlerSuc, while refreshHeaderView fills the header and rebuilds the
 * adapter on the main thread. The withdraw button opens a dialog that checks amount and pin before
 * CreditGivenMethod starts the request. The dialog is held open by clearing its mShowing flag and
 * is closed when onHandlerSuc sees the transfer command, and the header toggle slides a second
 * header in or out.
 */
package com.telvelio.vellator.deposit.ui;

import abe.qicow.GLog;
import abe.vrice.CheckAuthInfoCompletedUtil;
import abe.vrice.ToastUtil;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.TextView;

import com.telvelio.vellator.R;
import com.telvelio.vellator.base.MBaseAct;
import com.telvelio.vellator.car_rule.v2.CmdType;
import com.telvelio.vellator.deposit.ui.datasource.CreditDetail;
import com.telvelio.vellator.deposit.ui.datasource.CreditDetailAdapter;
import com.telvelio.vellator.deposit.ui.datasource.CreditGivenMethod;
import com.telvelio.vellator.deposit.ui.datasource.HoldItemsDataSource;
import com.telvelio.vellator.view.IListView;
import com.talvedex.paydemo.wxapi.OverEventResult;

import java.lang.reflect.Field;

public class CreditOveDetailAct extends MBaseAct implements
         SwipeRefreshLayout.OnRefreshListener,
        OverEventResult{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.credit_detail_list);

        // activity is a field set to this during construction, so it already holds the screen when
        // onCreate runs.
        CheckAuthInfoCompletedUtil.getInstance(this).checkMustInfo(activity);

        findViewById(R.id.linear_back_title_bar).setOnClickListener(this);
        findViewById(R.id.money_no).setOnClickListener(this);
        findViewById(R.id.deposit_detail_back).setOnClickListener(this);
        ((TextView)findViewById(R.id.tv_title_bar)).setText("信用保证金");

        // The layout's list must use the platform list id and be an IListView, or this cast fails.
        lv = (IListView) findViewById(android.R.id.list);

        // The second header that loadAnim slides in and out; its starting visibility comes from
        // the layout.
        headerView = findViewById(R.id.credit_detail_header2);
        lv.setNoDataStr("没有消费纪录",1);


        deposit_detail_amount = (TextView) findViewById(R.id.deposit_detail_amount);
        deposit_detail_amount2 = (TextView) findViewById(R.id.deposit_detail_amount2);


        // Created last in onCreate; onResume always follows onCreate, so source is set by the time
        // it is refreshed there.
        source = new HoldItemsDataSource(this);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every return to the screen, including the first display, so data appears
        // without a pull gesture.
        source.refresh();
    }
    @Override
    public void onRefresh() {

        source.refresh();

    }
    private AlertDialog withdrawDialog;
    /**
     * Builds a new withdrawal dialog on every call and keeps only the latest in withdrawDialog, which
     * onHandlerSuc later closes.
     */
    public void showWithdrawDialog(){
        View view= LayoutInflater.from(this).inflate(R.layout.credit_detail_money_back_view,null);
        final EditText moneyInput=(EditText)view.findViewById(R.id.credit_detial_money);
        final EditText pinInput=(EditText)view.findViewById(R.id.credit_detial_pin);
        withdrawDialog=new AlertDialog.Builder(this).setNegativeButton("提现",new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                String pin=pinInput.getText().toString().trim();
                String money=moneyInput.getText().toString().trim();

                // 让对话框在点击按钮后保持显示
                try {
                    // The field is looked up on the direct superclass of the dialog's runtime
                    // class; any failure here is swallowed and the input checks below still run.
                    Field field = dialog.getClass().getSuperclass().getDeclaredField(
                            "mShowing");
                    field.setAccessible(true);
                    // 将mShowing变量设为false，表示对话框已关闭
                    field.set(dialog, false);
                    // Runs after the flag is cleared, so the dialog is not closed here; it closes
                    // only once onCancel or onHandlerSuc sets the flag back to true.
                    dialog.dismiss();



                } catch (Exception e) {

                }



                // Checks run in order and stop at the first failure: an empty field, a leading or
                // trailing dot, a value under 1, then a pin length other than 6. For example "0.5"
                // fails the third check, while "12" with pin "123456" reaches backAmount.
                if(pin.isEmpty() || money.isEmpty()){
                    ToastUtil.display(CreditOveDetailAct.this,"提取金额或者安全码不为空");


                    return;
                }
                if(money.endsWith(".") || money.startsWith(".") ){
                    ToastUtil.display(CreditOveDetailAct.this,"提取金额格式不合法");
                    return ;
                }
                // A value of exactly 1 passes; only values below 1 are rejected.
                if(Double.parseDouble(money)<1){
                    ToastUtil.display(CreditOveDetailAct.this,"提取金额必须大于一元");

                    return ;
                }
                if(pin.length()!=6){
                    ToastUtil.display(CreditOveDetailAct.this,"安全码长度不对");
                    return ;
                }else {
                    // The amount is parsed again here, and the dialog stays open until
                    // onHandlerSuc handles the transfer command.
                    CreditGivenMethod.getInstance().backAmount(CreditOveDetailAct.this,
                            Double.parseDouble(money),pin);


                }



            }
        })
                .setTitle("提现详情").setView(view).create();


        // A cancel must set the flag back to true before dismiss; otherwise the cleared flag from
        // a button press would keep the dialog on screen.
        withdrawDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                try {
                    Field field = dialog.getClass().getSuperclass().getDeclaredField(
                            "mShowing");
                    field.setAccessible(true);
                    // 将mShowing变量设为true，表示对话框可以关闭
                    field.set(dialog, true);
                    dialog.dismiss();


                } catch (Exception e) {

                }
            }
        });
        withdrawDialog. setCancelable(true);
        withdrawDialog.show();
    }
    private void voidPa(SwipeRefreshLayout swipeRefreshLayout) {
    }


    /**
     * Created while the activity is constructed on the main thread, so runnables posted to it run
     * on the UI thread.
     */
    private Handler handler=new Handler();
    SwipeRefreshLayout swipeRefreshLayout;
    HoldItemsDataSource source;
    IListView lv;

    private Activity activity=this;
    TextView deposit_detail_amount;
    TextView deposit_detail_amount2;
    CreditDetailAdapter adapter;
    /**
     * Kept so that a toggle can cancel the slide that is still running before it starts the
     * opposite one.
     */
    Animation headerAnim;

    View headerView;

    /**
     * False at start, so the first toggle shows the header.
     */
    boolean isShow=false;

    /**
     * Flips isShow first, then plays the matching slide. Showing makes the header visible before
     * the in-animation starts, while hiding sets GONE only when the out-animation ends, so the
     * slide stays visible.
     */
    private void loadAnim(){


        isShow=!isShow;
        if(headerAnim!=null) {
            // cancel notifies the old listener's onAnimationEnd, so an interrupted hide sets GONE
            // here; the show branch sets VISIBLE after this point, so the header still appears.
            headerAnim.cancel();
        }

        GLog.e("loadAnim");
        if(isShow) {
            headerAnim = AnimationUtils.loadAnimation(this, R.anim.push_top_in);
            // Fill-after keeps the final frame instead of snapping back to the start position.
            headerAnim.setFillAfter(true);
            headerView.setVisibility(View.VISIBLE);
            headerAnim.setFillEnabled(true);
            headerAnim.setAnimationListener(new Animation.AnimationListener() {


                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {

                }


                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            headerView.startAnimation(headerAnim);
        }else {

            headerAnim = AnimationUtils.loadAnimation(this, R.anim.push_top_out);
            headerAnim.setFillAfter(true);
            headerAnim.setFillEnabled(true);
            headerAnim.setAnimationListener(new Animation.AnimationListener() {


                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {

                  headerView.setVisibility(View.GONE);

                }


                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            headerView.startAnimation(headerAnim);
        }


    }

    /**
     * The back title closes the screen, the header toggle slides the breakdown, and the money
     * button opens the withdraw dialog.
     */
    @Override
    public void onClick(View v) {
        if(v.getId()==R.id.linear_back_title_bar){
            finish();
        }

        if(v.getId()==R.id.deposit_detail_back){
            loadAnim();
        }

        if(v.getId()==R.id.money_no){
            showWithdrawDialog();
        }
    }

    /**
     * Can be called off the main thread because all view work is posted to handler. For example,
     * available "80", credit line "100" and unpaid "20" give "￥80" and "80=100-20". A new adapter
     * wraps creditDetail's own list on each call.
     */
    public void refreshHeaderView(final CreditDetail creditDetail){
        handler.post(new Runnable() {
            @Override
            public void run() {
                deposit_detail_amount.setText("￥"+creditDetail.getAvailableCreditLine());
                deposit_detail_amount2.setText(creditDetail.getAvailableCreditLine()+"="+creditDetail.getCreditLine()+"-"+creditDetail.getUnpaidBill());

                adapter=new CreditDetailAdapter(CreditOveDetailAct.this,creditDetail.getList());
                    lv.setAdapter(adapter);
            }
        });

    }

    @Override
    public void onHandlerFail(Object object) {
        super.onHandlerFail(object);

    }

    /**
     * OTHER_CMD reloads the list, and TRANSFER_CMD closes the withdraw dialog by restoring
     * mShowing and then reloads; any other what reaches only the base class. The outer catch keeps
     * exceptions from the base handler or from refresh from escaping.
     */
    @Override
    public void onHandlerSuc(int what, Object object, boolean isObj) {
        try{
            super.onHandlerSuc(what, object, isObj);
            if(what==CmdType.OTHER_CMD.getType()) {
                source.refresh();
            }
            else if(what==CmdType.TRANSFER_CMD.getType()) {
                try {
                    // If withdrawDialog is null, getClass throws here, before the null check below is reached;
                    // the catch logs it and the refresh still runs.
                    Field field = withdrawDialog.getClass().getSuperclass().getDeclaredField(
                            "mShowing");
                    field.setAccessible(true);
                    // 将mShowing变量设为true，表示对话框可以关闭
                    field.set(withdrawDialog, true);

                   if(withdrawDialog!=null){
                       withdrawDialog.dismiss();
                   }


                } catch (Exception e) {
                e.printStackTrace();
                }
                // Runs even when closing the dialog failed, since the inner catch covers only the
                // reflection and the dismiss.
                source.refresh();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Payment and cancel outcomes do nothing here; the list reloads through onResume or
     * onHandlerSuc instead.
     */
    @Override
    public void paySuc() {

    }

    @Override
    public void payFail() {

    }

    @Override
    public void cancelSuc() {

    }

    @Override
    public void cancelFail() {

    }
}
