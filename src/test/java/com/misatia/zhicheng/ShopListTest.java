/*
 * Tests of the Meihu shop pages against SiteStandIn data. They cover grid and list counts, the
 * five-at-a-time new list with its footer, keeping the nav buttons and pager in step, which detail
 * url a tap opens, lists of five or fewer, and the single placeholder row when the site cannot be
 * reached.
 */
package com.misatia.zhicheng;

import static org.junit.Assert.*;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioGroup;

import org.junit.Test;

import site.SiteStandIn;

/** The shop lists (Meihu) and the rules they rest on. */
public class ShopListTest extends AppCase {
	static final String POT = "http://www.shop.example/?module=android_meihu_detail&pid=";

	@Test
	public void listsAllAndFiveNewThenMore() {
		Meihu m = start(Meihu.class, null);
		// The grid shows every product, 8 in the site data.
		assertEquals(8, ((AdapterView<?>) m.findViewById(R.id.meihu_home_zhongqi)).getCount());
		ListView list = (ListView) m.findViewById(R.id.meihu_new_plist);
		// The new list starts with 5 rows out of 6.
		assertEquals(5, m.plistNewAdapter.getCount());
		assertEquals(6, m.plistNewAdapter.totalnum);
		assertFalse(shown(m, R.id.meihu_new_plist_progress));
		assertTrue(shown(m, R.id.meihu_new_plist));
		assertEquals(1, list.getFooterViewsCount());
		// In the wrapped adapter the footer follows the 5 rows, so position 5 is the "load more"
		// view; pressing it shows the 6th row and removes the footer.
		list.getAdapter().getView(5, null, list).findViewById(R.id.bt_load).performClick();
		idle();
		assertEquals(6, m.plistNewAdapter.getCount());
		assertEquals(0, list.getFooterViewsCount());
	}

	@Test
	public void navAndPagerStayInStep() {
		Meihu m = start(Meihu.class, null);
		RadioGroup nav = (RadioGroup) m.findViewById(R.id.rg_nav_content);
		ViewPager pager = (ViewPager) m.findViewById(R.id.mViewPager);
		assertEquals(0, pager.getCurrentItem());
		// Checking a nav button moves the pager, and the next asserts check the reverse direction.
		nav.check(1);
		idle();
		assertEquals(1, pager.getCurrentItem());
		pager.setCurrentItem(0);
		idle();
		assertEquals(0, nav.getCheckedRadioButtonId());
	}

	@Test
	public void tapOpensThatRowsDetail() {
		Meihu m = start(Meihu.class, null);
		AdapterView<?> grid = (AdapterView<?>) m.findViewById(R.id.meihu_home_zhongqi);
		// Grid position 7 must open product 108's detail url.
		grid.performItemClick(null, 7, 7);
		Intent i = started(m);
		assertEquals(MeihuDetail.class.getName(), i.getComponent().getClassName());
		assertEquals(POT + "108", i.getStringExtra("dataUrl"));
		((ListView) m.findViewById(R.id.meihu_new_plist)).performItemClick(null, 1, 1);
		// In the new list, position 1 maps to product 102.
		assertEquals(POT + "102", started(m).getStringExtra("dataUrl"));
	}

	@Test
	public void fiveOrFewerNewShowsAll() {
		// Two fewer products leave 4 new ones, all shown at once.
		SiteStandIn.pots.removeIf(p -> p.get("pid").equals("101") || p.get("pid").equals("102"));
		Meihu m = start(Meihu.class, null);
		assertEquals(4, m.plistNewAdapter.getCount());
		assertEquals(4, m.plistNewAdapter.totalnum);
	}

	@Test
	public void siteDownGivesOnePlaceholderRow() {
		// Pointing the proxy at port 1 makes site requests fail; AppCase's @Before sets the real
		// port again for the next test.
		System.setProperty("http.proxyPort", "1");
		Meihu m = start(Meihu.class, null);
		assertEquals(1, m.plistAdapter.getCount());
		// When loading fails, each adapter keeps one row with placeholder text, and the progress
		// bar is still hidden.
		assertEquals("壶名", m.plistAdapter.pnames[0]);
		assertEquals(1, m.plistNewAdapter.getCount());
		assertFalse(shown(m, R.id.meihu_new_plist_progress));
	}
}
