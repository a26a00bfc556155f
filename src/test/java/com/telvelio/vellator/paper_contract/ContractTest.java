/*
 * Tests of the contract screens. They cover the user's contracts, setting a default, the list on
 * sale, buying and signing with WeChat pay, and the adapters' sticky headers. myContracts logs in
 * and calls reopen, which launches the list and waits until the held "300分钟时长包" pack appears.
 * row() and shows() then search the laid-out rows for visible text. WXAPIFactory.setTestAnswerPaid
 * decides whether the pay screen reports a payment, and answerWeChat waits for that screen to
 * start and finish. The paid answer is switched off after every test, so tests that don't switch
 * it on see an unpaid payment.
 */
package com.telvelio.vellator.paper_contract;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import abe.imodel.ContractBean;
import abe.imodel.ContractDetailBean;

import com.talvedex.paydemo.wxapi.WXPayEntryActivity;
import com.telvelio.vellator.AppTest;
import com.telvelio.vellator.R;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.torretro.carrental.activitys.adapters.ContractsAdapter;
import com.torretro.carrental.activitys.adapters.ContractsDetailAdapter;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

public class ContractTest extends AppTest {

	/**
	 * Resets the pay answer so a test that turned it on can't make aContractNotPaidForIsNotSigned
	 * see a payment.
	 */
	@After
	public void unpaid() {
		WXAPIFactory.setTestAnswerPaid(false);
	}

	/** Logs in and opens "我的合约" with the intent the side menu builds; waits for the list. */
	private Activity myContracts() throws Exception {
		logIn("13800000001", "123456");
		return reopen();
	}

	private Activity reopen() throws Exception {
		final Activity act = launch(MyContractActivity1.class, new Intent(app, MyContractActivity1.class));
		// The list loads asynchronously. Waiting on the held pack means every caller needs a user
		// who holds it.
		waitUntil(() -> shows(act, "300分钟时长包"));
		return act;
	}

	/** The row of the list (a child of the laid-out list) that shows the text. */
	private static View row(Activity act, int list, String text) {
		ViewGroup lv = (ViewGroup) act.findViewById(list);
		for (int i = 0; i < lv.getChildCount(); i++) {
			View child = lv.getChildAt(i);
			if (shows(child, text)) {
				return child;
			}
		}
		// Throws rather than returning null, so a failure names the missing text.
		throw new AssertionError("no row shows " + text);
	}

	private static boolean shows(View v, String text) {
		// Only a TextView's own visibility is checked, and the match is on a substring. For
		// example, a row whose "默认合约" view is gone does not match, which is what
		// setAContractAsTheDefault's assertFalse relies on.
		if (v instanceof android.widget.TextView && v.getVisibility() == View.VISIBLE
				&& String.valueOf(((android.widget.TextView) v).getText()).contains(text)) {
			return true;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				if (shows(((ViewGroup) v).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	@Test
	public void myContractsFromTheMenuShowTheUsersSignings() throws Exception {
		Activity act = myContracts();
		assertTrue(shows(row(act, R.id.list_my_contract, "基本合约"), "默认合约"));
		View pack = row(act, R.id.list_my_contract, "300分钟时长包");
		assertTrue(shows(pack, "可用4小时40分"));
		assertTrue(shows(pack, "2099-12-31"));
		assertEquals(View.VISIBLE, pack.findViewById(R.id.btn_default_my_contract).getVisibility());
		// The user holds exactly the two contracts checked above.
		assertEquals(2, ((ListView) act.findViewById(R.id.list_my_contract)).getAdapter().getCount());
	}

	@Test
	public void setAContractAsTheDefault() throws Exception {
		Activity act = myContracts();
		row(act, R.id.list_my_contract, "300分钟时长包").findViewById(R.id.btn_default_my_contract).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shows(dialog.getWindow().getDecorView(), "是否设为默认？"));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitUntil(() -> "设置成功".equals(ShadowToast.getTextOfLatestToast()));
		// Reopened so the default shown comes from a fresh load, not from the old screen.
		act = reopen();
		assertTrue(shows(row(act, R.id.list_my_contract, "300分钟时长包"), "默认合约"));
		assertFalse(shows(row(act, R.id.list_my_contract, "基本合约"), "默认合约"));
	}

	@Test
	public void browseTheContractsOnSale() throws Exception {
		Activity mine = myContracts();
		click(mine, R.id.btn_buy_my_contract);
		final Activity buy = launchNext(ContractBuyProductAct.class);
		waitUntil(() -> shows(buy, "月租套餐"));
		assertTrue(shows(row(buy, R.id.list_mycontract_fragment, "月租套餐"), "￥800"));
		// Img_isBuy is visible on the pack the user already holds.
		assertEquals(View.VISIBLE, row(buy, R.id.list_mycontract_fragment, "300分钟时长包").findViewById(R.id.Img_isBuy).getVisibility());
		// The basic per-minute contract is not among those on sale.
		assertFalse(shows(buy, "基本型按分钟计费"));
	}

	@Test
	public void signAContractFromItsDetail() throws Exception {
		WXAPIFactory.setTestAnswerPaid(true);
		logIn("13800000001", "123456");
		final ListView list = (ListView) launch(ContractActivity.class, new Intent(app, ContractActivity.class)).findViewById(R.id.listView01);
		// The adapter is set asynchronously; both rows must be laid out before the second can be
		// tapped.
		waitUntil(() -> list.getAdapter() != null && list.getChildCount() == 2);
		list.performItemClick(list.getChildAt(1), 1, 1);
		Activity detail = launchNext(ConfirmContractActivity.class);
		assertTrue(shows(detail, "月租套餐"));
		assertTrue(shows(detail, "800元"));
		assertTrue(shows(detail, "0.4元"));
		click(detail, R.id.otherPackage);
		// The button above starts WeChat's pay screen; the pay answer was set to paid at the start
		// of the test.
		answerWeChat();
		assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
		assertTrue(shows(row(reopen(), R.id.list_my_contract, "月租套餐"), "费率:0.3元/分钟"));
	}

	/** Buys the monthly package from the list on sale and answers WeChat's pay screen. */
	private void buyMonthly() throws Exception {
		logIn("13800000001", "123456");
		final Activity buy = launch(ContractBuyProductAct.class, new Intent(app, ContractBuyProductAct.class));
		waitUntil(() -> shows(buy, "月租套餐"));
		row(buy, R.id.list_mycontract_fragment, "月租套餐").findViewById(R.id.Rel_buy).performClick();
		// The popup's WeChat option starts the payment.
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.wx_pay).performClick();
		answerWeChat();
	}

	/** Waits for WeChat's pay screen and for it to finish its pay report. */
	private void answerWeChat() throws Exception {
		// peek leaves the started activity in place, so launchNext can still take it.
		waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
		final Activity entry = launchNext(WXPayEntryActivity.class);
		waitUntil(() -> entry.isFinishing());
	}

	@Test
	public void aContractPaidForShowsInMyContracts() throws Exception {
		WXAPIFactory.setTestAnswerPaid(true);
		buyMonthly();
		assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
		Activity act = reopen();
		assertTrue(shows(row(act, R.id.list_my_contract, "月租套餐"), "费率:0.3元/分钟"));
	}

	/** Operating groups whose names end in the same character (区) each keep their own sticky header. */
	@Test
	public void groupsWhoseNamesEndAlikeKeepTheirOwnHeaders() {
		// Two groups ending in the same character, in both the on-sale list and the held list. The
		// adapters are used directly, with no login or screen.
		List<ContractDetailBean> onSale = new ArrayList<ContractDetailBean>();
		List<ContractBean> mine = new ArrayList<ContractBean>();
		for (String name : new String[] { "西湖运营区", "滨江运营区" }) {
			ContractDetailBean p = new ContractDetailBean();
			p.setGroupName(name);
			onSale.add(p);
			ContractBean c = new ContractBean();
			c.setGroupName(name);
			mine.add(c);
		}
		ContractsDetailAdapter products = new ContractsDetailAdapter();
		products.setData(onSale, app, null);
		assertNotEquals(products.getHeaderId(0), products.getHeaderId(1));
		ContractsAdapter signings = new ContractsAdapter();
		signings.setData(mine);
		assertNotEquals(signings.getHeaderId(0), signings.getHeaderId(1));
	}

	@Test
	public void aContractNotPaidForIsNotSigned() throws Exception {
		// No paid answer is set here, so the pay screen reports the payment as not done.
		buyMonthly();
		assertEquals("支付未完成", ShadowToast.getTextOfLatestToast());
		// After reopening, the monthly package is nowhere in the list.
		assertFalse(shows(reopen(), "月租套餐"));
	}
}
