package com.misatia.zhicheng;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

import site.SiteStandIn;

/** Title search, title categories, author list, author detail. */
public class TitleAndAuthorTest extends AppCase {
	static final String SITE = "http://www.craft-portal.example/?module=";
	static final String DETAIL1 = SITE + "android_author_detail&aid=1";
	static final List<String> CATEGORIES = Arrays.asList("国家级工艺美术师", "省级高级工艺美术师", "市级工艺美术师", "省级工艺美术大师");

	/** Each row as the adapter draws it: a category, or "name title". */
	static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<>();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, list);
			rows.add(row instanceof TextView ? ((TextView) row).getText().toString()
					: text(row, R.id.authorlist_item_aname) + " " + text(row, R.id.authorlist_item_zhicheng));
		}
		return rows;
	}

	static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	static ListView list(Activity a) {
		return a.findViewById(a instanceof AuthorList ? R.id.authorlist : R.id.zhichenglist);
	}

	/** Starts what the activity started last (an AuthorList) and gives its rows. */
	static List<String> rowsOfStarted(Activity from) {
		AuthorList list = Robolectric.buildActivity(AuthorList.class, started(from)).setup().get();
		idle();
		return rows(list(list));
	}

	static String enc(String s) throws Exception {
		return URLEncoder.encode(s, "utf-8");
	}

	static int photoWidth(AuthorDetail a) {
		return ((BitmapDrawable) ((ImageView) a.findViewById(R.id.author_detail_imgurl)).getDrawable()).getBitmap().getWidth();
	}

	// --- title search ---

	@Test
	public void searchListsMatchingCraftsmenOnly() {
		ZhichengSearch search = start(ZhichengSearch.class, null);
		((EditText) search.findViewById(R.id.zhicheng_search_name)).setText("汉林");
		click(search, R.id.zhicheng_search_button);
		Intent intent = shadowOf(search).peekNextStartedActivity();
		assertEquals(AuthorList.class.getName(), intent.getComponent().getClassName());
		assertEquals(SITE + "android_author_zhicheng_xml&aname=%E6%B1%89%E6%9E%97", intent.getStringExtra("dataUrl"));
		assertEquals(Arrays.asList("陆汉林 国家级工艺美术师"), rowsOfStarted(search));
	}

	@Test
	public void emptySearchListsAllCraftsmen() {
		ZhichengSearch search = start(ZhichengSearch.class, null);
		click(search, R.id.zhicheng_search_button);
		assertEquals(SITE + "android_author_zhicheng_xml&aname=",
				shadowOf(search).peekNextStartedActivity().getStringExtra("dataUrl"));
		assertEquals(5, rowsOfStarted(search).size());
	}

	@Test
	public void clearButtonShowsWithTextAndEmptiesTheField() {
		ZhichengSearch search = start(ZhichengSearch.class, null);
		EditText name = search.findViewById(R.id.zhicheng_search_name);
		assertFalse(shown(search, R.id.zhicheng_button_name_clear));
		name.setText("周");
		assertTrue(shown(search, R.id.zhicheng_button_name_clear));
		click(search, R.id.zhicheng_button_name_clear);
		assertEquals("", name.getText().toString());
		assertFalse(shown(search, R.id.zhicheng_button_name_clear));
	}

	// --- title categories ---

	@Test
	public void categoryTapListsItsCraftsmen() throws Exception {
		ZhichengList categories = start(ZhichengList.class, null);
		ListView list = list(categories);
		assertEquals(CATEGORIES, rows(list));
		assertTrue(shown(categories, R.id.zhichenglist));
		assertFalse(shown(categories, R.id.zhichenglist_progress));
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		assertEquals(SITE + "android_zhicheng_authorlist&zigename=" + enc("高级工艺美术师") + "&zhichengtype=" + enc("省"),
				shadowOf(categories).peekNextStartedActivity().getStringExtra("dataUrl"));
		assertEquals(Arrays.asList("许振华 省级高级工艺美术师"), rowsOfStarted(categories));
	}

	@Test
	public void categoriesAreCachedAndReadNextTime() {
		start(ZhichengList.class, null);
		assertTrue(new File(Environment.getExternalStorageDirectory(), "www51potcom/cache/zhichenglist.dat").isFile());
		SiteStandIn.authors.clear(); // the site would now answer no categories
		assertEquals(CATEGORIES, rows(list(start(ZhichengList.class, null))));
	}

	@Test
	public void categoriesWithoutSiteOrCacheShowTheBuiltInRow() {
		String port = System.getProperty("http.proxyPort");
		System.setProperty("http.proxyPort", "1"); // nothing answers there
		try {
			ZhichengList categories = start(ZhichengList.class, null);
			assertEquals(Arrays.asList("国家级工艺美术师"), rows(list(categories)));
			assertTrue(shown(categories, R.id.zhichenglist));
			assertFalse(new File(Environment.getExternalStorageDirectory(), "www51potcom/cache/zhichenglist.dat").exists());
		} finally {
			System.setProperty("http.proxyPort", port);
		}
	}

	@Test
	public void listsCacheOnlyAnswersTheyCouldRead() {
		String all = SITE + "android_author_zhicheng_xml&aname=";
		SiteStandIn.errorPage = "<html>502 Bad Gateway</html>";
		assertEquals(Arrays.asList("国家级工艺美术师"), rows(list(start(ZhichengList.class, null))));
		assertEquals(1, rows(list(start(AuthorList.class, all))).size());
		SiteStandIn.errorPage = null;
		assertEquals(CATEGORIES, rows(list(start(ZhichengList.class, null))));
		assertEquals(5, rows(list(start(AuthorList.class, all))).size());
	}

	// --- author list ---

	@Test
	public void authorListRefreshesBacksAndOpensTheRowsDetail() {
		AuthorList authors = start(AuthorList.class, SITE + "android_author_zhicheng_xml&aname=");
		List<String> all = rows(list(authors));
		assertEquals("许振华 省级高级工艺美术师", all.get(2));
		SiteStandIn.authors.remove(0); // refresh asks the site again, not the list cached for this url
		authors.findViewById(R.id.btn_refresh).performClick();
		assertTrue(shown(authors, R.id.authorlist_progress));
		assertFalse(shown(authors, R.id.authorlist));
		idle();
		assertFalse(shown(authors, R.id.authorlist_progress));
		assertTrue(shown(authors, R.id.authorlist));
		assertEquals(all.subList(1, 5), rows(list(authors)));
		ListView list = list(authors);
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		Intent detail = started(authors);
		assertEquals(AuthorDetail.class.getName(), detail.getComponent().getClassName());
		assertEquals(SITE + "android_author_detail&aid=3", detail.getStringExtra("dataUrl"));
		click(authors, R.id.btn_prv);
		assertTrue(authors.isFinishing());
	}

	// --- author detail ---

	@Test
	public void authorDetailShowsFieldsPhotoAndDials() {
		AuthorDetail detail = start(AuthorDetail.class, DETAIL1);
		View v = detail.getWindow().getDecorView();
		assertEquals("周素琴", text(v, R.id.author_detail_aname));
		assertEquals("女", text(v, R.id.author_detail_sex));
		assertEquals("宜兴紫砂工艺厂", text(v, R.id.author_detail_workplace));
		assertEquals("紫砂陶刻", text(v, R.id.author_detail_zhuanye));
		assertEquals("国家", text(v, R.id.author_detail_zhichengtype));
		assertEquals("工艺美术师", text(v, R.id.author_detail_zigename));
		assertEquals("2006-09", text(v, R.id.author_detail_passtime));
		assertEquals("周素琴，擅长紫砂陶刻，刀法细腻，人称\"周一刀\"。", text(v, R.id.author_detail_adesc));
		assertEquals(64, photoWidth(detail)); // the site's picture, not empty_photo (48)
		click(detail, R.id.author_detail_btn_tel);
		press(DialogInterface.BUTTON_POSITIVE);
		Intent dial = started(detail);
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:13800000001", dial.getDataString());
	}

	@Test
	public void messageDialogCancelsOrOpensSmsToTheSitesContact() {
		AuthorDetail detail = start(AuthorDetail.class, DETAIL1);
		click(detail, R.id.author_detail_btn_msg);
		press(DialogInterface.BUTTON_NEGATIVE);
		assertNull(started(detail));
		click(detail, R.id.author_detail_btn_msg);
		press(DialogInterface.BUTTON_POSITIVE);
		Intent sms = started(detail);
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto", sms.getData().getScheme());
		assertTrue(sms.getDataString(), sms.getDataString().endsWith("13800000001"));
		assertEquals("小红你好，请问", sms.getStringExtra("sms_body"));
	}

	@Test
	public void authorDetailCachesOnlyReadableAnswersAndRefreshAsksTheSite() {
		SiteStandIn.errorPage = "<html>502 Bad Gateway</html>";
		assertEquals("暂无数据", text(start(AuthorDetail.class, DETAIL1).getWindow().getDecorView(), R.id.author_detail_aname));
		SiteStandIn.errorPage = null;
		AuthorDetail detail = start(AuthorDetail.class, DETAIL1);
		assertEquals("周素琴", text(detail.getWindow().getDecorView(), R.id.author_detail_aname));
		SiteStandIn.authors.get(0).put("aname", "周素琴大师");
		click(detail, R.id.author_detail_btn_refresh);
		assertEquals("周素琴大师", text(detail.getWindow().getDecorView(), R.id.author_detail_aname));
	}

	@Test
	public void unknownAuthorKeepsThePlaceholders() {
		AuthorDetail detail = start(AuthorDetail.class, SITE + "android_author_detail&aid=999");
		View v = detail.getWindow().getDecorView();
		for (int id : new int[] {R.id.author_detail_aname, R.id.author_detail_idcard, R.id.author_detail_sex,
				R.id.author_detail_workplace, R.id.author_detail_zhuanye, R.id.author_detail_zhichengtype,
				R.id.author_detail_zigename, R.id.author_detail_passtime, R.id.author_detail_adesc}) {
			assertEquals("暂无数据", text(v, id));
		}
		assertEquals(48, photoWidth(detail));
	}

	@Test
	public void noPhotoOffWifiWhenAutoLoadIsOff() {
		autoload("no");
		AuthorDetail detail = start(AuthorDetail.class, DETAIL1);
		assertFalse(CommonLibs.isWifiConnected(detail)); // Robolectric's default network is mobile
		assertEquals("周素琴", text(detail.getWindow().getDecorView(), R.id.author_detail_aname));
		assertEquals(48, photoWidth(detail));
	}
}
