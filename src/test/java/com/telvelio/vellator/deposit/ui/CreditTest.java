/*
 * Drives the credit detail screen for seeded users through Robolectric. Each test logs in, opens
 * the screen with open and lets it load, then acts through clicks, the withdraw dialog or the
 * WeChat pay stub, and checks texts, toasts and visibility. User 13800000001 has a pending 200.0
 * recharge, and user 13800000003 shows ￥200.0 and can withdraw. WXAPIFactory's test answer is
 * static, so the @After method sets it back to unpaid for the next test.
 */
package com.telvelio.vellator.deposit.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;
import com.talvedex.paydemo.wxapi.WXPayEntryActivity;
import com.telvelio.vellator.AppTest;
import com.telvelio.vellator.R;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Side menu "我的信用": the credit detail, withdrawing, a pending recharge paid or cancelled. */
public class CreditTest extends AppTest {

	/**
	 * Runs after every test, so a test that makes the WeChat stub answer paid does not carry that
	 * into the next test.
	 */
	@After
	public void answerUnpaid() {
		WXAPIFactory.setTestAnswerPaid(false);
	}

	private CreditOveDetailAct open(String phone) throws Exception {
		logIn(phone, "123456");
		final CreditOveDetailAct act = launch(CreditOveDetailAct.class, new Intent(app, CreditOveDetailAct.class));
		// The caller gets the screen only after the amount text is no longer empty, so assertions
		// run after the load has filled it.
		waitUntil(() -> !text(act, R.id.deposit_detail_amount).isEmpty());
		return act;
	}

	@Test
	public void showsTheCreditLineAndTheRecords() throws Exception {
		CreditOveDetailAct act = open("13800000001");
		assertEquals("￥985.0", text(act, R.id.deposit_detail_amount));
		// The second amount shows how 985.0 is made: 1000.0 minus 15.0.
		assertEquals("985.0=1000.0-15.0", text(act, R.id.deposit_detail_amount2));
		assertTrue(shows(act, "￥200.0") && shows(act, "待缴费") && shows(act, "12-05"));
		assertTrue(shows(act, "已支付") && shows(act, "12-01"));
	}

	@Test
	public void detailShowsAndHidesHowTheAvailableCreditIsMade() throws Exception {
		CreditOveDetailAct act = open("13800000001");
		// The same back button toggles the second header: the first click shows it and the second
		// hides it.
		click(act, R.id.deposit_detail_back);
		assertEquals(View.VISIBLE, act.findViewById(R.id.credit_detail_header2).getVisibility());
		assertTrue(text(act, R.id.deposit_detail_amount2).matches("[\\d.]+=[\\d.]+-[\\d.]+"));
		click(act, R.id.deposit_detail_back);
		// Idling the main looper for one second lets delayed main-thread work finish before the
		// GONE check.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(View.GONE, act.findViewById(R.id.credit_detail_header2).getVisibility());
	}

	@Test
	public void withdrawsPartOfTheCredit() throws Exception {
		final CreditOveDetailAct act = open("13800000003");
		// User 3 has ￥200.0 and no open bill, so 200.0 less 100 leaves ￥100.0.
		withdraw(act, "100", "123456");
		waitUntil(() -> "￥100.0".equals(text(act, R.id.deposit_detail_amount)));
		assertEquals("提现申请已提交，金额将退回您的微信账户", ShadowToast.getTextOfLatestToast());
		assertTrue(shows(act, "申请提现"));
	}

	@Test
	public void noWithdrawalWhileABillIsOpen() throws Exception {
		CreditOveDetailAct act = open("13800000001");
		// User 1 still has the pending 200.0 bill, so the same request is refused with a toast.
		withdraw(act, "100", "123456");
		waitUntil(() -> "您有未支付的账单，暂不能提现".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void aWrongPinIsRefused() throws Exception {
		CreditOveDetailAct act = open("13800000003");
		withdraw(act, "100", "654321");
		waitUntil(() -> "安全码错误".equals(ShadowToast.getTextOfLatestToast()));
		// The refused request changes nothing, so user 3's amount stays at ￥200.0.
		assertEquals("￥200.0", text(act, R.id.deposit_detail_amount));
	}

	@Test
	public void aShortPinIsNotSent() throws Exception {
		CreditOveDetailAct act = open("13800000001");
		withdraw(act, "100", "1234");
		// Idling the main looper is enough and no answer is awaited, because a four-digit pin
		// fails the length check.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("安全码长度不对", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aPendingRechargeIsPaidAndJoinsTheCreditLine() throws Exception {
		CreditOveDetailAct act = open("13800000001");
		// Set before paying, so the stub's answer to this payment is paid.
		WXAPIFactory.setTestAnswerPaid(true);
		// find matches both id and text, which picks the 支付 view among views that may share the
		// id.
		find(act.getWindow().getDecorView(), R.id.credit_detail_hold_1, "支付").performClick();
		waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
		final Activity entry = launchNext(WXPayEntryActivity.class);
		waitUntil(() -> entry.isFinishing());
		assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
		// A fresh screen loads again: 985.0 plus the paid 200.0 gives ￥1185.0.
		final CreditOveDetailAct again = launch(CreditOveDetailAct.class, new Intent(app, CreditOveDetailAct.class));
		waitUntil(() -> "￥1185.0".equals(text(again, R.id.deposit_detail_amount)));
		assertTrue(!shows(again, "待缴费"));
	}

	@Test
	public void aPendingRechargeIsCancelled() throws Exception {
		final CreditOveDetailAct act = open("13800000001");
		find(act.getWindow().getDecorView(), R.id.credit_detail_hold_2, "撤单").performClick();
		waitUntil(() -> shows(act, "已取消"));
		assertTrue(!shows(act, "待缴费"));
	}

	/** A record row bound again while the list scrolls refreshes the list once when swiped open. */
	@Test
	public void aRowSwipedOpenRefreshesTheListOnce() throws Exception {
		CreditOveDetailAct act = open("13800000001");
		// Positions 0 and 1 both exist only when the two seeded records are loaded.
		waitUntil(() -> act.adapter != null && act.adapter.getCount() == 2);
		FrameLayout parent = new FrameLayout(act);
		// One row view is bound to 0, then rebound to 1 and back to 0, as a ListView reuses a
		// convertView while scrolling.
		View row = act.adapter.getView(0, null, parent);
		act.adapter.getView(1, row, parent);
		act.adapter.getView(0, row, parent);
		// A one-element array lets the anonymous observer count, because inner classes cannot
		// assign captured locals.
		final int[] changes = { 0 };
		act.adapter.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				changes[0]++;
			}
		});
		((SwipeLayout) row).open();
		// Even though the view was bound three times, opening the swipe must notify exactly once.
		assertEquals(1, changes[0]);
	}

	private static void withdraw(Activity act, String amount, String pin) {
		// Clicking money_no shows the withdraw dialog, which is then the latest AlertDialog.
		click(act, R.id.money_no);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) d.findViewById(R.id.credit_detial_money)).setText(amount);
		((EditText) d.findViewById(R.id.credit_detial_pin)).setText(pin);
		// Here the negative button is the one that sends the amount and pin.
		d.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
	}

	/** The first view with that id (and text, unless null) under v, or null. */
	private static View find(View v, int id, String text) {
		// When text is given, any view carrying that id must be a TextView or the cast throws.
		if (v.getId() == id && (text == null || text.equals(((TextView) v).getText().toString()))) {
			return v;
		}
		// Children are searched depth-first in order, so the first match in layout order wins.
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = find(((ViewGroup) v).getChildAt(i), id, text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
