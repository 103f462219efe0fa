package com.misatia.zhicheng;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import site.SiteStandIn;

/**
 * The start: plays the host's part. Starts the site stand-in, launches the manifest's launcher
 * activity as Android would, and prints what the screen then shows. Run it with the README's
 * start command.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	@SuppressWarnings("unchecked")
	public void start() throws Exception {
		SiteStandIn.startAsProxy();
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
		Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		String shown = launcher.getSimpleName();
		if (activity instanceof ActivityGroup) {
			shown += ", tab " + ((ActivityGroup) activity).getLocalActivityManager().getCurrentActivity().getClass().getSimpleName();
		}
		System.out.println("== " + shown + " ==");
		print(activity.getWindow().getDecorView());
	}

	//打印可见的文字和控件
	static void print(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			TextView t = (TextView) view;
			System.out.println(view.getClass().getSimpleName() + ": " + t.getText() + (t.getHint() == null ? "" : " (" + t.getHint() + ")"));
		} else if (!(view instanceof ViewGroup)) {
			System.out.println(view.getClass().getSimpleName());
		} else {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
