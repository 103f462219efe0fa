package com.misatia.zhicheng;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import site.SiteStandIn;

/** Shared set-up: the site stand-in as the JVM's proxy, AsyncTasks run inline, fresh site data. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppCase {
	/**
	 * Static, so a single server is started once and serves every later test in the JVM.
	 */
	static HttpServer site;

	@Before
	public void startSite() throws IOException {
		if (site == null) {
			site = SiteStandIn.startAsProxy();
		}
		// Set before every test because a test may point the port elsewhere, as ShopListTest does
		// with port 1.
		System.setProperty("http.proxyPort", String.valueOf(site.getAddress().getPort()));
		// Reloads the site data so changes a test makes to SiteStandIn lists do not reach the next
		// test.
		SiteStandIn.load();
		// AsyncTasks run on the calling thread; their onPostExecute still waits for the main
		// looper to idle.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	@After
	public void restoreExecutor() {
		// Restores the default executor so the override does not carry into other tests.
		ShadowPausedAsyncTask.reset();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static <T extends Activity> T start(Class<T> type, String dataUrl) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), type).putExtra("dataUrl", dataUrl);
		// setup drives create, start and resume; idle then runs the work they posted.
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		idle();
		return activity;
	}

	static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		idle();
	}

	/** The intent the activity started last. */
	static Intent started(Activity activity) {
		// Removes the intent it returns, so a second call gives the next started intent or null.
		return shadowOf(activity).getNextStartedActivity();
	}

	/** Presses a button of the dialog shown last (its click reaches the listener through the looper). */
	static void press(int which) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
		idle();
	}

	/** Saves the settings' auto-load choice, "yes" or "no". */
	static void autoload(String value) {
		RuntimeEnvironment.getApplication().getSharedPreferences("setting_info", Context.MODE_PRIVATE).edit()
				.putString("autoload_img", value).commit();
	}

	static boolean shown(Activity activity, int id) {
		return activity.findViewById(id).getVisibility() == View.VISIBLE;
	}
}
