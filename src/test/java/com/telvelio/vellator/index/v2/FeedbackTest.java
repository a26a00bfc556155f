package com.telvelio.vellator.index.v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.telvelio.vellator.AppTest;
import com.telvelio.vellator.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import stubserver.MsgApi;


/** 意见反馈 from the about screen: send, the history, the conversation with the reply. */
public class FeedbackTest extends AppTest {

	@Test
	public void sentFeedbackShowsInTheHistoryWithItsReply() throws Exception {
		logIn("13800000001", "123456");
		Activity about = launch(AboutAct.class, new Intent(app, AboutAct.class));
		click(about, R.id.user_suggess);
		final Activity form = launchNext(UserSuggessAct.class);
		type(form, R.id.edt_feedBackInput, "还车时找不到停车位");
		click(form, R.id.btn_savefeedback);
		waitUntil(() -> form.isFinishing());
		assertEquals("反馈成功，感谢您的宝贵意见", ShadowToast.getTextOfLatestToast());

		MsgApi.replyFeedback("已安排增加车位，谢谢反馈");
		Activity again = launch(UserSuggessAct.class, new Intent(app, UserSuggessAct.class));
		click(again, R.id.money_contract);
		final Activity history = launchNext(UserSuggessRecord.class);
		waitUntil(() -> shows(history, "还车时找不到停车位") && shows(history, "已安排增加车位，谢谢反馈"));
		ListView list = (ListView) history.findViewById(R.id.list_record);
		list.performItemClick(list.getChildAt(0), 0, 0);
		final Activity detail = launchNext(UserSuggessDetail.class);
		waitUntil(() -> shows(detail, "已安排增加车位，谢谢反馈"));
		assertTrue(shows(detail, "还车时找不到停车位"));
	}

	@Test
	public void emptyFeedbackIsRefused() throws Exception {
		logIn("13800000001", "123456");
		Activity form = launch(UserSuggessAct.class, new Intent(app, UserSuggessAct.class));
		type(form, R.id.edt_feedBackInput, "   ");
		click(form, R.id.btn_savefeedback);
		assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
		assertTrue(!form.isFinishing());
	}

	@Test
	public void noFeedbackYetShowsTheEmptyHistory() throws Exception {
		logIn("13800000001", "123456");
		final Activity history = launch(UserSuggessRecord.class, new Intent(app, UserSuggessRecord.class));
		waitUntil(() -> "暂无数据".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.VISIBLE, history.findViewById(R.id.no_message).getVisibility());
	}
}
