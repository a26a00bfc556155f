/*
 * Tests of the about screen, run without logging in. One test clicks the update-notes and app-page
 * entries and checks that each opens AboutActJump with just its own section visible. The other
 * queues two bad replies to the agreement request and counts the toasts they produce.
 */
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

import stubserver.StubServer;

/** Side menu "关于应用": the version, the update notes and the app's page. */
public class AboutActTest extends AppTest {

	@Test
	public void aboutShowsTheVersionAndOpensItsPages() throws Exception {
		Activity about = launch(AboutAct.class, new Intent(app, AboutAct.class));
		assertTrue(shows(about, "关于应用"));
		assertTrue(shows(about, "1.0"));
		click(about, R.id.about_update_act);
		// launchNext is given the class the click is expected to have started.
		Activity update = launchNext(AboutActJump.class);
		assertEquals(View.VISIBLE, update.findViewById(R.id.about_update_jump).getVisibility());
		assertEquals(View.GONE, update.findViewById(R.id.about_app_jump).getVisibility());
		click(about, R.id.app_about_act);
		Activity page = launchNext(AboutActJump.class);
		assertEquals(View.VISIBLE, page.findViewById(R.id.about_app_jump).getVisibility());
	}

	/** The agreement's request failing, then its reply without the page, each says so. */
	@Test
	public void aFailedAgreementRequestIsShown() throws Exception {
		Activity about = launch(AboutAct.class, new Intent(app, AboutAct.class));
		StubServer.answerNext("agreement!queryAgreement.action", "");
		click(about, R.id.serves_agreement);
		// The request is asynchronous, so the test waits on the toast count. It waits for 1 after
		// the empty reply and 2 after the reply whose data is empty.
		waitUntil(() -> ShadowToast.shownToastCount() == 1);
		StubServer.answerNext("agreement!queryAgreement.action", "{\"returnFlag\":200,\"data\":{}}");
		click(about, R.id.serves_agreement);
		waitUntil(() -> ShadowToast.shownToastCount() == 2);
		// Only the second toast's text is checked.
		assertEquals("网络不正常", ShadowToast.getTextOfLatestToast());
	}
}
