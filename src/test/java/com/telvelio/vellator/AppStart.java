/*
 * Boots the app through its real launcher entry and dumps the first screen. Starting the server in
 * the runner's constructor puts it up before Robolectric builds the application, so the version
 * check in onCreate finds it. start() resolves the launch intent, builds the activity, idles the
 * main looper, prints visible texts through printTexts and renders the window into a bitmap.
 */
package com.telvelio.vellator;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

import stubserver.StubServer;

/**
 * The app's start, as the README's start command runs it: the stand-in server comes up, Robolectric
 * creates GlobalApp and launches the launcher activity; the texts on screen are printed and a
 * screenshot is saved to target/screens/start.png.
 */
@RunWith(AppStart.ServerFirst.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	/** Robolectric's runner, with the stand-in server up before it creates GlobalApp, whose onCreate checks the version. */
	public static class ServerFirst extends RobolectricTestRunner {
		public ServerFirst(Class<?> test) throws InitializationError {
			super(test);
			// Here rather than in a @Before method, which would run only after the application
			// already exists; startOnce keeps repeated runner construction from starting a second
			// server.
			StubServer.startOnce();
		}
	}

	@Test
	public void start() throws Exception {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		// The class comes from the manifest's launch intent, so the test follows whatever activity
		// is declared as launcher.
		Class<?> cls = Class.forName(launch.getComponent().getClassName());
		Activity act = (Activity) Robolectric.buildActivity((Class) cls, launch).setup().get();
		// Work posted during setup runs now, so texts filled in asynchronously are on screen
		// before printing.
		ShadowLooper.idleMainLooper();
		View root = act.getWindow().getDecorView();
		System.out.println("Started " + cls.getName());
		printTexts(root);
		// Measuring and laying out at exactly 480 by 800 gives the view the same size as the
		// bitmap it is drawn into.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap shot = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(shot));
		File dir = new File("target/screens");
		dir.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(dir, "start.png"))) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: " + new File(dir, "start.png").getAbsolutePath());
	}

	private static void printTexts(View v) {
		// A view that is not VISIBLE is skipped with its whole subtree.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView) {
			CharSequence t = ((TextView) v).getText();
			CharSequence h = ((TextView) v).getHint();
			// Text wins; an empty field falls back to its hint, shown in brackets to tell the two
			// apart.
			if (t != null && t.length() > 0) {
				System.out.println("  " + t);
			} else if (h != null && h.length() > 0) {
				System.out.println("  [" + h + "]");
			}
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			// Children are visited depth-first in order, so output follows layout order.
			for (int i = 0; i < g.getChildCount(); i++) {
				printTexts(g.getChildAt(i));
			}
		}
	}
}
