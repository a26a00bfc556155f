/*
 * Checks that the app opens on the login form, using the application that AppTest's setup
 * registered.
 */
package com.telvelio.vellator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.telvelio.vellator.index.LoginAct1;

import org.junit.Test;

import abe.vrice.GlobalApp;

public class StartTest extends AppTest {

	@Test
	public void appStartsOnTheLoginForm() throws Exception {
		// Confirms the base setup made this test's application the global instance.
		assertSame(app, GlobalApp.getInstance());
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// The manifest's launcher entry must be the login activity itself.
		assertEquals(LoginAct1.class.getName(), launch.getComponent().getClassName());
		Activity act = launch(LoginAct1.class, launch);
		assertEquals(View.VISIBLE, act.findViewById(R.id.edt_num_login_act1).getVisibility());
		assertEquals(View.VISIBLE, act.findViewById(R.id.edt_pw_login_act1).getVisibility());
		assertNotNull(act.findViewById(R.id.btn_confirm_login_act1));
		// The form stays open rather than redirecting at once.
		assertTrue(!act.isFinishing());
	}
}
