package com.telvelio.vellator.index.v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.telvelio.vellator.AppTest;
import com.telvelio.vellator.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;


/** 意见反馈 from the about screen: send, the history, the conversation with the reply. */
public class FeedbackTest extends AppTest {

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
