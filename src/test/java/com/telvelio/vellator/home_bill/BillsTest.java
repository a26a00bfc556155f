/*
 * Checks the bill list screen through Robolectric. open logs user 1 in, taps the bills row on the
 * personal screen, builds MyAccountBillAct from the started intent, and waits until page 0 lists 2
 * bills and page 1 lists 1. The helpers page, shown and count read the ListView inside a pager
 * page and its row count without footers. pay taps the first row's pay button and launches
 * WXPayEntryActivity against the static WeChat stub. Tests drive paging, the options menu, row
 * expansion, payment answers and lifecycle changes through the kept controller.
 */
package com.telvelio.vellator.home_bill;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.talvedex.paydemo.wxapi.WXPayEntryActivity;
import com.telvelio.vellator.AppTest;
import com.telvelio.vellator.R;
import com.telvelio.vellator.base.MyPageAdatper;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

/**
 * My bills, from the personal screen's 我的账单 row: seed user 1 has an unpaid car-use bill of 15
 * yuan (武林广场站 to 西湖文化广场站) and a paid 时长卡 bill.
 */
public class BillsTest extends AppTest {
	/**
	 * Kept so tests can pause, resume or recreate the same activity.
	 */
	private ActivityController<MyAccountBillAct> screen;
	private MyAccountBillAct act;

	@Before
	public void open() throws Exception {
		click(userInfo(logIn("13800000001", "123456")), R.id.user_info_bills);
		Intent next = shadowOf(app).getNextStartedActivity();
		// Fails early if the bills row starts any screen other than MyAccountBillAct.
		assertEquals(MyAccountBillAct.class.getName(), next.getComponent().getClassName());
		screen = Robolectric.buildActivity(MyAccountBillAct.class, next).setup();
		act = screen.get();
		// Page 0 has both seeded bills and page 1 only the unpaid one; count gives -1 while a page
		// has no view, so the wait continues until both exist.
		waitUntil(() -> count(page(0)) == 2 && count(page(1)) == 1);
	}

	/**
	 * Resets the static stub answer that weChatAnsweringPaidSettlesTheBill sets to paid.
	 */
	@After
	public void unpaid() {
		WXAPIFactory.setTestAnswerPaid(false);
	}

	@Test
	public void pagesShowAllUnpaidAndByCategory() throws Exception {
		assertTrue(row(page(0), 0).contains("用车") && row(page(0), 0).contains("未支付") && row(page(0), 0).contains("￥15.0元"));
		assertTrue(row(page(0), 1).contains("时长卡") && row(page(0), 1).contains("已支付"));
		assertTrue(row(page(1), 0).contains("￥15.0元"));
		((ViewPager) act.findViewById(R.id.pager_mybills)).setCurrentItem(2);
		// page(2) can still be null right after selecting it, and count(null) is -1, so the wait
		// continues until the page has one row.
		waitUntil(() -> page(2) != null && count(page(2)) == 1);
		assertTrue(row(page(2), 0).contains("用车"));
		RoboMenu menu = new RoboMenu(act);
		// The menu has to be built through onCreateOptionsMenu before findItem can return the
		// time-card item.
		act.onCreateOptionsMenu(menu);
		act.onOptionsItemSelected(menu.findItem(R.id.action_category_time_card));
		assertEquals(1, count(page(2)));
		assertTrue(row(page(2), 0).contains("时长卡"));
		// The tab strip's first child holds the tab views, and the third tab's title must follow
		// the chosen category.
		ViewGroup tabs = (ViewGroup) ((ViewGroup) act.findViewById(R.id.tabs)).getChildAt(0);
		assertEquals("时长卡", ((TextView) tabs.getChildAt(2)).getText().toString().trim());
	}

	/** The category page's first load: the list is laid out while the load's answer waits for the main thread. */
	@Test
	public void aLoadChangesTheListOnTheMainThreadOnly() throws Exception {
		ViewPager pager = (ViewPager) act.findViewById(R.id.pager_mybills);
		Bill_ListFragment category = (Bill_ListFragment) ((MyPageAdatper) pager.getAdapter()).getItem(2);
		pager.setCurrentItem(2);
		// Polls up to 500 times at 20 ms, about 10 s, until the fragment's handler holds message
		// 100, which means the load's answer is queued but not yet handled.
		for (int i = 0; i < 500 && !category.handler.hasMessages(100); i++) {
			Thread.sleep(20);
		}
		assertTrue(category.handler.hasMessages(100));
		// Laying the list out while that message is still pending is the case under test; the list
		// reaches 1 row only after it runs.
		page(2).layout(0, 0, 320, 400);
		waitUntil(() -> count(page(2)) == 1);
	}

	@Test
	public void expandingABillLoadsItsDetail() throws Exception {
		View row = page(0).getAdapter().getView(0, null, page(0));
		// Clicking layout1 on a freshly made row starts the detail load, which later shows up in
		// the row bound by row(page(0), 0).
		row.findViewById(R.id.layout1).performClick();
		waitUntil(() -> row(page(0), 0).contains("武林广场站-西湖文化广场站"));
		// Once the detail has loaded, the row also shows the rate and the duration.
		assertTrue(row(page(0), 0).contains("0.5元/分钟") && row(page(0), 0).contains("30min"));
	}

	@Test
	public void weChatAnsweringUnpaidLeavesTheBillUnpaid() throws Exception {
		Activity entry = pay();
		assertEquals("支付未完成", ShadowToast.getTextOfLatestToast());
		assertTrue(entry.isFinishing());
		PayReq req = WXAPIFactory.getLastPayReq();
		// The pay request the app sent carries the configured app id and a sign of 32 characters.
		assertEquals("YOUR_WECHAT_APP_ID", req.appId);
		assertEquals(32, req.sign.length());
		// After a pause and resume, the unpaid page still counts 1.
		screen.pause().resume();
		waitUntil(() -> count(page(1)) == 1);
	}

	@Test
	public void weChatAnsweringPaidSettlesTheBill() throws Exception {
		WXAPIFactory.setTestAnswerPaid(true);
		Activity entry = pay();
		waitUntil(() -> entry.isFinishing());
		assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
		screen.pause().resume();
		// After a paid answer, the unpaid page is empty and the first bill on page 0 reads 已支付.
		waitUntil(() -> count(page(1)) == 0 && row(page(0), 0).contains("已支付"));
	}

	@Test
	public void resumingAgainKeepsTheThreePages() throws Exception {
		// Two rounds of pause and resume must leave the adapter with 3 pages, not more.
		screen.pause().resume();
		screen.pause().resume();
		assertEquals(3, ((ViewPager) act.findViewById(R.id.pager_mybills)).getAdapter().getCount());
		waitUntil(() -> count(page(0)) == 2 && count(page(1)) == 1);
	}

	/** Turning the device makes the screen anew: the pages the system brings back show their own bills. */
	@Test
	public void aScreenMadeAnewShowsItsPagesAgain() throws Exception {
		screen.recreate();
		act = screen.get();
		// shown looks pages up in the fragment manager, because after a recreate the adapter's
		// getItem may give fragments the system did not restore.
		waitUntil(() -> count(shown(0)) == 2 && count(shown(1)) == 1);
		assertTrue(row(shown(1), 0).contains("未支付"));
	}

	/** The list of the page the pager shows (after the screen is made anew, the one the system brought back). */
	private ListView shown(int i) {
		// android:switcher:<pager id>:<position> is the tag FragmentPagerAdapter gives its
		// fragments, so this finds the restored one.
		Fragment f = act.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager_mybills + ":" + i);
		// Null while the fragment or its view does not yet exist, which count turns into -1.
		return f == null || f.getView() == null ? null : (ListView) f.getView().findViewById(R.id.list_mybills_fragment);
	}

	/** Taps 支付 on the unpaid bill and opens what WeChat answers with. */
	private Activity pay() throws Exception {
		page(0).getAdapter().getView(0, null, page(0)).findViewById(R.id.btn_pay).performClick();
		waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
		return launchNext(WXPayEntryActivity.class);
	}

	private ListView page(int i) {
		// Reads the adapter's fragment at position i; its view stays null until the pager has
		// created it.
		View v = ((MyPageAdatper) ((ViewPager) act.findViewById(R.id.pager_mybills)).getAdapter()).getItem(i).getView();
		return v == null ? null : (ListView) v.findViewById(R.id.list_mybills_fragment);
	}

	private static int count(ListView lv) {
		// Footers are not bills: 3 adapter items with one footer count as 2. A missing list gives
		// -1, so a wait for any real count keeps going.
		return lv == null ? -1 : lv.getAdapter().getCount() - lv.getFooterViewsCount();
	}
}
