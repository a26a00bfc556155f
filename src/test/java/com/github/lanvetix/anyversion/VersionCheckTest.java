package com.github.lanvetix.anyversion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.telvelio.vellator.AppTest;
import com.telvelio.vellator.index.LoginAct1;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import abe.vrice.GlobalApp;
import stubserver.MsgApi;
import stubserver.StubServer;

/** The version check the app runs at start (GlobalApp.onCreate), against the server's releases. */
public class VersionCheckTest extends AppTest {

	@Test
	public void offersTheUpdateWhenTheServerHasANewerVersion() throws Exception {
		MsgApi.publishVersion("1.1");
		((GlobalApp) app).onCreate();
		launch(LoginAct1.class, new Intent(app, LoginAct1.class));
		// The server answers on another thread, so the looper is idled repeatedly until the offer
		// dialog appears.
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		// The title must name the published version, proving the offer came from this release.
		assertTrue(shadowOf(offer).getTitle().toString().contains("1.1"));
		offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling lets the click's posted work reach DownloadManager before the request count is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
		assertEquals(1, shadowOf(dm).getRequestCount());
		assertEquals("https://www.carshare.example/download/carshare-1.1.apk",
				shadowOf(shadowOf(dm).getRequest(Downloads.id)).getUri().toString());
	}

	@Test
	public void staysQuietWhenTheAppIsCurrent() throws Exception {
		((GlobalApp) app).onCreate();
		launch(LoginAct1.class, new Intent(app, LoginAct1.class));
		// Nothing should appear, so there is no condition to wait on; a fixed two-second window of
		// idling stands in for one.
		long end = System.currentTimeMillis() + 2000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	/** The app's start check in the next test must not see this test's release. */
	@After
	public void forgetRelease() {
		// Reset runs after every test, so a release published by one test is gone before the next
		// test's check runs.
		StubServer.reset();
	}
}
