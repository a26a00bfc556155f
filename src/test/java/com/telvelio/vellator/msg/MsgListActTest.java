/*
 * Tests of the message list, run as the logged-in user. row() finds a list row by its title, and
 * polling on it waits for the asynchronous load. Tapping a row's "see" view puts the message text
 * into the same activity. A second launch checks that a message read earlier keeps its synopsis
 * and no longer shows the unread dot.
 */
package com.telvelio.vellator.msg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.telvelio.vellator.AppTest;
import com.telvelio.vellator.R;

import org.junit.Test;

/** Side menu "我的消息": the message list, a message's detail. */
public class MsgListActTest extends AppTest {

	@Test
	public void readsTheListAndOpensAMessage() throws Exception {
		logIn("13800000001", "123456");
		final MsgListAct act = launch(MsgListAct.class, new Intent(app, MsgListAct.class));
		waitUntil(() -> row(act, "春节期间运营安排") != null);
		assertTrue(shows(act, "欢迎使用共享汽车"));
		assertTrue(shows(act, "春节期间部分站点调整运营时间。"));
		row(act, "春节期间运营安排").findViewById(R.id.msg_item_see).performClick();
		// The full text appears in the list activity itself, not in a new screen.
		waitUntil(() -> shows(act, "武林广场站营业时间调整为8:00-20:00"));
	}

	/** A message opened before shows its synopsis without the unread dot the next time. */
	@Test
	public void aMessageReadEarlierKeepsItsText() throws Exception {
		logIn("13800000001", "123456");
		final MsgListAct first = launch(MsgListAct.class, new Intent(app, MsgListAct.class));
		waitUntil(() -> row(first, "欢迎使用共享汽车") != null);
		row(first, "欢迎使用共享汽车").findViewById(R.id.msg_item_see).performClick();
		waitUntil(() -> shows(first, "取车时请核对车牌号"));
		// A fresh launch, so the read state it shows must have been kept from the first one.
		final MsgListAct again = launch(MsgListAct.class, new Intent(app, MsgListAct.class));
		waitUntil(() -> row(again, "欢迎使用共享汽车") != null);
		View read = row(again, "欢迎使用共享汽车");
		assertEquals("您的账号已开通，可以预约用车了。",
				((TextView) read.findViewById(R.id.expandable_text)).getText().toString());
		assertEquals(View.GONE, read.findViewById(R.id.msg_item_dot).getVisibility());
	}

	/** The list row whose title is the given one, or null. */
	private static View row(MsgListAct act, String title) {
		ListView lv = (ListView) act.findViewById(R.id.rotate_header_list_view);
		// Only the rows currently laid out are searched, not every adapter item, so a row off
		// screen gives null.
		for (int i = 0; i < lv.getChildCount(); i++) {
			ViewGroup row = (ViewGroup) lv.getChildAt(i);
			if (title.equals(((TextView) row.findViewById(R.id.msg_item_title)).getText().toString())) {
				return row;
			}
		}
		return null;
	}
}
