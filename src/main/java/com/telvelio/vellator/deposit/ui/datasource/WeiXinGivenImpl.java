/*
 * Holds a withdrawal amount and PIN, and doGiven sends them through the activity's sendRequest to
 * userCredit!withdrawCredit.action, tagged with the TRANSFER_CMD type.
 */
package com.telvelio.vellator.deposit.ui.datasource;

import com.telvelio.vellator.car_rule.v2.CmdType;
import com.telvelio.vellator.deposit.ui.CreditOveDetailAct;
import com.talvedex.paydemo.wxapi.OverEventResult;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class WeiXinGivenImpl {

	private double borrowAmount;
	private String pin;
	private OverEventResult resultListener;
	private CreditOveDetailAct context;

	public WeiXinGivenImpl(CreditOveDetailAct context, double borrowAmount,
			String pin, OverEventResult resultListener) {
		this.borrowAmount = borrowAmount;
		this.pin = pin;
		this.resultListener = resultListener;
		this.context = context;
	}

	public void doGiven() {
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		// The double is turned into text by string concatenation, so a value of 100 is sent as
		// "100.0".
		list.add(new BasicNameValuePair("withdrawAmount", borrowAmount + ""));
		list.add(new BasicNameValuePair("pin", pin));
		// Sending and handling the reply are left to the activity's sendRequest.
		context.sendRequest(CmdType.TRANSFER_CMD.getType(),
				"userCredit!withdrawCredit.action", list);
	}

	public void parserData() {

	}

}
