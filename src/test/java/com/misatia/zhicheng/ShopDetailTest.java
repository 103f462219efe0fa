/*
 * Tests of MeihuDetail against the site data in SiteStandIn. They cover the fields, description
 * header, image list and saved contact info; image loading depending on the auto-load setting and
 * WIFI; the call and message dialogs; that unreadable answers are not cached; that refresh shows
 * placeholders first; and the empty-description and unknown-product cases.
 */
package com.misatia.zhicheng;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import site.SiteStandIn;

/** The product detail (MeihuDetail) and the rules it rests on. */
public class ShopDetailTest extends AppCase {
	/**
	 * The product id is appended to this base url.
	 */
	static final String POT = "http://www.shop.example/?module=android_meihu_detail&pid=";

	static String text(MeihuDetail d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	/** The first product image row, rendered, with its image task run. */
	static ImageView firstImage(MeihuDetail d) {
		// Position 0 of the image adapter itself, not the list, because the list's header would
		// take position 0 there.
		ImageView row = (ImageView) d.adapter.getView(0, null, (ListView) d.findViewById(R.id.meihu_detail_imglist));
		// The image task runs inline, and idle delivers its result posted to the main looper.
		idle();
		return row;
	}

	static boolean placeholder(ImageView v) {
		// The placeholder is recognised by the resource its drawable came from.
		return shadowOf(v.getDrawable()).getCreatedFromResId() == R.drawable.empty_photo;
	}

	/** Shows the stand-in's 64 px PNG (the placeholder is 48 px). */
	static boolean fromSite(ImageView v) {
		return ((BitmapDrawable) v.getDrawable()).getBitmap().getWidth() == 64 && !placeholder(v);
	}

	@Test
	public void showsProduct() {
		MeihuDetail d = start(MeihuDetail.class, POT + "101");
		assertEquals("石瓢壶", text(d, R.id.meihu_detail_pname));
		assertEquals("周素琴", text(d, R.id.meihu_detail_aname));
		assertEquals("101", text(d, R.id.meihu_detail_pid));
		assertEquals("200cc", text(d, R.id.meihu_detail_volume));
		assertEquals("底槽青", text(d, R.id.meihu_detail_muds));
		ListView list = (ListView) d.findViewById(R.id.meihu_detail_imglist);
		assertEquals(1, list.getHeaderViewsCount());
		// The description view is the list's header, so it is position 0 of the list's wrapped
		// adapter.
		assertSame(d.meihu_detail_pcontentView, list.getAdapter().getView(0, null, list));
		assertEquals("石瓢壶，壶身刻山水。", d.meihu_detail_pcontentView.getText().toString().trim());
		assertTrue(d.meihu_detail_footerView.getText().toString().contains("雅陶居"));
		// Index 2 is the third image url built from the site's answer.
		assertEquals("http://www.shop.example/images/pot101_3.jpg", d.adapter.imgurls[2]);
		assertEquals(3, d.adapter.getCount());
		assertTrue(fromSite(firstImage(d)));
		// Opening a detail saves that product's contact name and phone in "link_info" for the call
		// and message buttons.
		SharedPreferences link = d.getSharedPreferences("link_info", Context.MODE_PRIVATE);
		assertEquals("小丽", link.getString("link_name", null));
		assertEquals("13000000001", link.getString("link_tel", null));
	}

	@Test
	public void noAutoLoadOffWifiKeepsPlaceholder() {
		// This checks the precondition: Robolectric's default network is not WIFI, so only the
		// setting decides.
		assertFalse(CommonLibs.isWifiConnected(RuntimeEnvironment.getApplication()));
		autoload("no");
		assertTrue(placeholder(firstImage(start(MeihuDetail.class, POT + "101"))));
	}

	@Test
	public void onWifiImagesLoadWhateverTheSetting() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// An active, connected WIFI network makes CommonLibs.isWifiConnected return true.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		autoload("no");
		assertTrue(fromSite(firstImage(start(MeihuDetail.class, POT + "101"))));
	}

	@Test
	public void callAndMessageThroughDialogs() {
		MeihuDetail d = start(MeihuDetail.class, POT + "101");
		click(d, R.id.meihu_detail_btn_tel);
		// Cancelling the dialog must start nothing.
		press(AlertDialog.BUTTON_NEGATIVE);
		assertNull(started(d));
		click(d, R.id.meihu_detail_btn_tel);
		press(AlertDialog.BUTTON_POSITIVE);
		Intent call = started(d);
		// This string is Intent.ACTION_CALL.
		assertEquals("android.intent.action.CALL", call.getAction());
		assertEquals("tel:13000000001", call.getDataString());
		click(d, R.id.meihu_detail_btn_msg);
		press(AlertDialog.BUTTON_POSITIVE);
		Intent sms = started(d);
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto://13000000001", sms.getDataString());
		// The message body has to name the product id.
		assertTrue(sms.getStringExtra("sms_body").contains("101"));
	}

	@Test
	public void cachesOnlyReadableAnswersAndRefreshShowsPlaceholdersThenTheSitesData() {
		SiteStandIn.errorPage = "<html>502 Bad Gateway</html>";
		// An error page as the answer gives the placeholder text; the next start fetching real
		// data shows the error page was not cached.
		assertEquals("暂无数据", text(start(MeihuDetail.class, POT + "101"), R.id.meihu_detail_pname));
		SiteStandIn.errorPage = null;
		MeihuDetail d = start(MeihuDetail.class, POT + "101");
		assertEquals("石瓢壶", text(d, R.id.meihu_detail_pname));
		SiteStandIn.pots.get(0).put("pname", "大石瓢");
		d.findViewById(R.id.meihu_detail_btn_refresh).performClick();
		// Refresh puts the placeholders up synchronously, before the reload has been delivered by
		// idle.
		assertEquals("暂无数据", text(d, R.id.meihu_detail_pname));
		idle();
		assertEquals("大石瓢", text(d, R.id.meihu_detail_pname));
		// Refresh must not add the description header a second time.
		assertEquals(1, ((ListView) d.findViewById(R.id.meihu_detail_imglist)).getHeaderViewsCount());
	}

	@Test
	public void emptyDescriptionAddsNoHeader() {
		SiteStandIn.pots.get(1).put("pcontent", "");
		MeihuDetail d = start(MeihuDetail.class, POT + "102");
		// An empty description adds no header.
		assertEquals(0, ((ListView) d.findViewById(R.id.meihu_detail_imglist)).getHeaderViewsCount());
	}

	@Test
	public void unknownProductKeepsPlaceholders() {
		MeihuDetail d = start(MeihuDetail.class, POT + "999");
		assertEquals("暂无数据", text(d, R.id.meihu_detail_pname));
		// An unknown id builds no image adapter and leaves the stored contact untouched.
		assertNull(d.adapter);
		assertFalse(d.getSharedPreferences("link_info", Context.MODE_PRIVATE).contains("link_tel"));
	}
}
