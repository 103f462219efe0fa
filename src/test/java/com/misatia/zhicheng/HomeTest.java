/*
 * Robolectric tests of Home, the tab host started by the launcher intent. They check the starting
 * tab, tab titles and refresh-button visibility, that refresh builds a new list activity with
 * fresh site data, and the two-press back exit. They depend on AppCase's inline AsyncTasks and on
 * the HostShadows pass-through shadows that let tabs start real activities.
 */
package com.misatia.zhicheng;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.ListAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import java.security.Permission;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import site.SiteStandIn;

public class HomeTest extends AppCase {
	/** Home as the launcher starts it. */
	static Home launch() {
		Context app = RuntimeEnvironment.getApplication();
		// The assert checks that the manifest's launcher entry is Home before the test builds it
		// from that intent.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(Home.class.getName(), launch.getComponent().getClassName());
		Home home = Robolectric.buildActivity(Home.class, launch).setup().get();
		idle();
		return home;
	}

	static Activity tab(Home home) {
		// The tab content is the activity the host's LocalActivityManager has current.
		return home.getLocalActivityManager().getCurrentActivity();
	}

	static void assertTab(Home home, Class<?> type, String title, boolean refresh) {
		assertEquals(type, tab(home).getClass());
		assertEquals(title, ((TextView) home.findViewById(R.id.topmenu_home_title)).getText().toString());
		assertEquals(refresh, shown(home, R.id.home_btn_refresh));
	}

	static void select(Home home, int radio) {
		((RadioButton) home.findViewById(radio)).setChecked(true);
		idle();
	}

	@Test
	public void startsOnSearchTabWithoutTitleRefreshOrUpdateNotice() {
		Home home = launch();
		assertTab(home, ZhichengSearch.class, "", false);
		assertNotNull(tab(home).findViewById(R.id.zhicheng_search_name));
		// the silent update check finds the same version and says nothing
		assertEquals(0, ShadowToast.shownToastCount());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void tabsSwitchContentTitleAndRefreshWhichReloadsTheList() {
		Home home = launch();
		select(home, R.id.home_tab_zhichenglist);
		assertTab(home, ZhichengList.class, "紫砂职称分类", true);
		Activity before = tab(home);
		SiteStandIn.authors.remove(4); // the site drops 省级工艺美术大师: refresh must ask it again
		click(home, R.id.home_btn_refresh);
		assertTab(home, ZhichengList.class, "紫砂职称分类", true);
		ZhichengList list = (ZhichengList) tab(home);
		// Refresh must build a new tab activity rather than reload the old one.
		assertNotSame(before, list);
		assertTrue(shown(list, R.id.zhichenglist));
		ListAdapter a = list.zhichenglist.getAdapter();
		assertEquals(3, a.getCount()); // the stand-in's (type, name) pairs left
		assertEquals("市级工艺美术师",
				((TextView) a.getView(2, null, list.zhichenglist).findViewById(R.id.zhichenglist_item_zhicheng)).getText().toString());

		select(home, R.id.home_tab_settings); // straight from 职称分类: the refresh button must go
		assertTab(home, Setting.class, "更多", false);
		select(home, R.id.home_tab_meihu);
		assertTab(home, Meihu.class, "美壶商城", false);
		select(home, R.id.home_tab_zhichengquery);
		assertTab(home, ZhichengSearch.class, "", false);
	}

	@Test
	public void backOnceToastsAndTwiceWithinTwoSecondsFinishesAndExits() {
		Home home = launch();
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		assertTrue(home.dispatchKeyEvent(back));
		assertEquals("再按一次后退键退出应用程序^_^", ShadowToast.getTextOfLatestToast());
		assertFalse(home.isFinishing());

		// One second stays inside the two-second window, so the second back press counts as a
		// double press.
		ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
		SecurityManager old = System.getSecurityManager();
		// The security manager allows everything except System.exit, which it turns into a
		// SecurityException carrying the status, so the test JVM survives and the status can be
		// checked.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkPermission(Permission perm, Object context) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			home.dispatchKeyEvent(back);
			// Reaching this line means the second press did not call System.exit.
			fail("System.exit was not called");
		} catch (SecurityException e) {
			assertEquals("exit 0", e.getMessage());
		} finally {
			// The old manager is restored in finally so later tests can exit normally.
			System.setSecurityManager(old);
		}
		// Home must call finish before System.exit, since the exit was stopped by the exception.
		assertTrue(home.isFinishing());
	}
}
