/*
 * Holds one trip list item with an action title and carries out that action when bizAction is
 * called. bizAction stores the fragment, bill number and amount, then starts WeChat payment for
 * the title 支付 and only shows a toast for the other three titles. doPays checks that WeChat is
 * installed and passes its support check before handing a WxPayImpl for the bill to NewPayUtils;
 * otherwise it shows a dialog. doPay is a separate path that uses this object as the payment task
 * and passes it to WXPayEntryActivity. frg must be set, by bizAction or setFrg, before either
 * payment method runs, since both read frg.getActivity().
 */
package com.telvelio.vellator.travel.traveldatasource;

import abe.imodel.TravelListBean;
import abe.qicow.GLog;
import abe.util.AnotherPlaceLogin;
import abe.vrice.GlobalApp;
import abe.vrice.ToastUtil;

import android.content.Context;

import com.telvelio.vellator.pay.WxPayImpl;
import com.telvelio.vellator.travel.TraveRecordActivity;
import com.telvelio.vellator.travel.TravelCompletedFragment;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.talvedex.paydemo.NewPayUtils;
import com.talvedex.paydemo.TaskInter;
import com.talvedex.paydemo.wxapi.OverEventResult;
import com.talvedex.paydemo.wxapi.WXPayEntryActivity;

/**
 * 完结事件模型
 */
public class TravelOverEvent implements TaskInter,OverEventResult {

    private TravelListBean item;
    private String title;
    private TravelCompletedFragment frg;
    private  TraveRecordActivity act;
    private String billSn;
    private Double money;
    private Context context;

    /**
     * Titles are matched exactly; any other title does nothing, and a null title throws.
     */
    public void bizAction(TravelCompletedFragment frg,String billSn,Double money){
        this.frg = frg;
        this.billSn = billSn;
        this.money = money;
        if(title.equals("支付")){
            doPays();
        }else if(title.equals("取消")){
            ToastUtil.display(GlobalApp.getInstance().getApplicationContext(), "取消");
        }else if(title.equals("撤单")){
            ToastUtil.display(GlobalApp.getInstance().getApplicationContext(), "撤单");
        }else if(title.equals("取消订单")){
            ToastUtil.display(frg.getActivity(), "取消订单");
        }
    }

    public TravelOverEvent(TravelListBean item,String title) {
        this.item = item;
        this.title = title;
    }

    public void doPay(){
        GLog.i("::doPay::");
        WXPayEntryActivity.setOverEventResult(this);
        NewPayUtils payUtils = new NewPayUtils(frg.getActivity());
        payUtils.setTaskInter(this);
        payUtils.doPay();
    }

    private void doPays(){
        if (isWXAppInstalledAndSupported()) {
            WxPayImpl wxPay = new WxPayImpl();
            wxPay.setBillNumber(billSn);
            NewPayUtils payUtils = new NewPayUtils(frg.getActivity(),money,billSn);
            // wxPay, not this object, is the task here, so this class's execute is not used on
            // this path.
            payUtils.setTaskInter(wxPay);
            payUtils.doPay();
        }else {
        	AnotherPlaceLogin.WXAppInstalledDialog(frg.getActivity(),"支付操作失败，请确认您的设备是否安装微信客户端");
        }
    }

    private boolean isWXAppInstalledAndSupported() {
        IWXAPI msgApi = WXAPIFactory.createWXAPI(frg.getActivity(), null);
        msgApi.registerApp("YOUR_WX_APP_ID");
        // Both checks must pass; an installed client that fails the support check also gets the
        // dialog.
        return msgApi.isWXAppInstalled()
                && msgApi.isWXAppSupportAPI();
    }

    public TravelListBean getItem() {
        return item;
    }

    public void setItem(TravelListBean item) {
        this.item = item;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public TravelCompletedFragment getFrg() {
        return frg;
    }

    public void setFrg(TravelCompletedFragment frg) {
        this.frg = frg;
    }

	/**
	 * The payment and cancel callbacks are empty, so results reaching this object change nothing.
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

	@Override
	public String execute(PayReq req) {
		return null;
	}

}
