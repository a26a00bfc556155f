/*
 * A lazily created single instance; each withdrawal builds a new WeiXinGivenImpl from the
 * activity, amount and pin, then calls doGiven on it.
 */
package com.telvelio.vellator.deposit.ui.datasource;

import com.telvelio.vellator.deposit.ui.CreditOveDetailAct;

public class CreditGivenMethod {

    private static CreditGivenMethod instance;
    public static CreditGivenMethod getInstance(){
        if(instance==null){
            instance=new CreditGivenMethod();
        }
        return instance;    }
    public void backAmount(CreditOveDetailAct context, double borrowAmount,String pin){
        WeiXinGivenImpl impl=new WeiXinGivenImpl(context, borrowAmount,pin,context );
        impl.doGiven();
    }

}
