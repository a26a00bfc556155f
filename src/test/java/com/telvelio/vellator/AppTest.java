package com.telvelio.vellator;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.Marker;
import com.telvelio.vellator.index.LoginAct1;
import com.telvelio.vellator.index.reside.BaiDuMapActivity;
import com.telvelio.vellator.index.reside.BaiDuMapFragment;
import com.telvelio.vellator.personal.UserInfoActivity;

import abe.vrice.GlobalApp;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import java.util.concurrent.Callable;

import stubserver.StubServer;

/** Base of the app's tests: the stand-in server is up and reset, the app is Robolectric's. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected Application app;

	@Before
	public void startServer() throws Exception {
		// Started once, then reset for every test so nothing a previous test set is seen.
		StubServer.startOnce();
		StubServer.reset();
		app = RuntimeEnvironment.getApplication();
		// GlobalApp sets up only the JVM's first Application (one process); each test's app is a
		// new one, set up here the same way.
		Field instance = GlobalApp.class.getDeclaredField("instance");
		instance.setAccessible(true);
		// Only when the instance is not already this test's app, so initApp runs once per
		// application.
		if (instance.get(null) != app) {
			instance.set(null, app);
			Method initApp = GlobalApp.class.getDeclaredMethod("initApp");
			initApp.setAccessible(true);
			initApp.invoke(app);
		}
	}

	/** Runs the main looper until the condition holds, letting worker threads answer. */
	protected static void waitUntil(Callable<Boolean> condition) throws Exception {
		// Up to 15 seconds, idling the main looper every 20 ms; the condition is checked after
		// each idle, so answers posted back by workers are seen.
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(20);
		}
		fail("timed out waiting");
	}

	protected static <T extends Activity> T launch(Class<T> cls, Intent intent) {
		// setup takes the activity through create, start, resume and visible.
		ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
		shadowOf(Looper.getMainLooper()).idle();
		return c.get();
	}

	/** The next activity the app started, launched the way the system would. */
	protected Activity launchNext(Class<? extends Activity> expected) {
		Intent next = shadowOf(app).getNextStartedActivity();
		// A null intent fails here as well, reported as "got null".
		if (next == null || !next.getComponent().getClassName().equals(expected.getName())) {
			fail("expected " + expected.getName() + " to start, got " + next);
		}
		return launch(expected, next);
	}

	/**
	 * Logs in through the login screen as a user would; returns the intent of the screen the app
	 * went on to (the map), taken off the queue of started activities.
	 */
	protected Intent logIn(String phone, String password) throws Exception {
		final Activity login = launch(LoginAct1.class, new Intent(app, LoginAct1.class));
		type(login, R.id.edt_num_login_act1, phone);
		type(login, R.id.edt_pw_login_act1, password);
		click(login, R.id.btn_confirm_login_act1);
		// Waits for the login screen to finish; if it never does, waitUntil fails after 15 s.
		waitUntil(() -> login.isFinishing());
		// Taking the intent off the queue here leaves it clear for later launchNext calls.
		return shadowOf(app).getNextStartedActivity();
	}

	/**
	 * The map the intent opens, once its station markers are up: the stations' load, whose
	 * progress dialog would otherwise come over the dialogs a test answers, is done.
	 */
	protected static BaiDuMapActivity mapWithStations(Intent next) throws Exception {
		BaiDuMapActivity map = launch(BaiDuMapActivity.class, next);
		waitUntil(() -> {
			// Markers with extra info are the stations'; the first one means the load is done.
			for (Marker m : BaiDuMapFragment.selfInstance.mapview.getMap().getMarkers()) {
				if (m.getExtraInfo() != null) {
					return true;
				}
			}
			return false;
		});
		return map;
	}

	/** The personal screen, opened from the side menu's header on the map that logIn returned. */
	protected Activity userInfo(Intent map) throws Exception {
		Activity act = mapWithStations(map);
		click(act, R.id.residemenu_open);
		click(act, R.id.Lin_persion_click);
		return launchNext(UserInfoActivity.class);
	}

	protected static void type(Activity act, int id, String text) {
		((EditText) act.findViewById(id)).setText(text);
	}

	protected static void click(Activity act, int id) {
		act.findViewById(id).performClick();
		// Idled after the click so the work the click posted has run before the test looks.
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static String text(Activity act, int id) {
		return ((TextView) act.findViewById(id)).getText().toString();
	}

	/** The texts of the list's row as its adapter draws it, each followed by "|". */
	protected static String row(ListView lv, int i) {
		return texts(lv.getAdapter().getView(i, null, lv));
	}

	private static String texts(View v) {
		if (v instanceof TextView) {
			// A TextView, and so a Button or EditText, ends the walk with its text; other views
			// that are not groups add nothing.
			return ((TextView) v).getText() + "|";
		}
		StringBuilder s = new StringBuilder();
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				s.append(texts(((ViewGroup) v).getChildAt(i)));
			}
		}
		return s.toString();
	}

	/** Whether some visible text on the activity's window contains the given text. */
	protected static boolean shows(Activity act, String text) {
		return contains(act.getWindow().getDecorView(), text);
	}

	private static boolean contains(View v, String text) {
		if (v instanceof TextView && String.valueOf(((TextView) v).getText()).contains(text)) {
			return true;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				if (contains(((ViewGroup) v).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	/** Another device logs the account in (a client without this app's session cookie), taking it over if force. */
	protected static void logInElsewhere(String phone, String password, boolean force) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1/userphone!login.action")
				.openConnection(Proxy.NO_PROXY);
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			// forceLogin=1 is sent only when force is set.
			out.write(("loginname=" + phone + "&passWord=" + password + (force ? "&forceLogin=1" : "")).getBytes(StandardCharsets.UTF_8));
		}
		try (Scanner in = new Scanner(c.getInputStream(), "UTF-8")) {
			// With \A as the delimiter the whole body is read as one token.
			assertTrue(in.useDelimiter("\\A").next().contains("\"returnFlag\":200"));
		}
	}
}
