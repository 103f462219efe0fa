package com.misatia.zhicheng;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import java.io.File;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import site.SiteStandIn;

/** The version button's check, UpdateInfoTask(this,1). */
public class UpdateCheckTest extends AppCase {
	static final String ERROR = "检测出错，请稍后再试";

	static Setting check() {
		Setting setting = start(Setting.class, null);
		click(setting, R.id.setting_btn_checkversion);
		return setting;
	}

	@Test
	public void sameVersionSaysUpToDate() {
		check();
		assertEquals("已是最新版本，无需更新", ShadowToast.getTextOfLatestToast());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void newerVersionAsksThenDownloadsAndInstalls() {
		SiteStandIn.update.put("version", "2.0");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Setting setting = check();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(SiteStandIn.update.get("description"), shadowOf(ask).getMessage().toString());

		press(DialogInterface.BUTTON_POSITIVE);
		File apk = new File(Environment.getExternalStorageDirectory(), "www51potcom/zhicheng/new.apk");
		assertTrue(apk.length() > 0);
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertEquals(apk.length(), progress.getProgress());
		assertFalse(progress.isShowing());
		Intent install = started(setting);
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(Uri.fromFile(apk), install.getData());
		assertEquals("application/vnd.android.package-archive", install.getType());
	}

	@Test
	public void answerWithoutVersionOrNoAnswerSaysError() {
		SiteStandIn.update.remove("version"); // parsed, version ""
		Setting setting = check();
		assertEquals(ERROR, ShadowToast.getTextOfLatestToast());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		ShadowToast.reset();
		System.setProperty("http.proxyPort", "1"); // nobody answers: no result (AppCase resets the port)
		click(setting, R.id.setting_btn_checkversion);
		assertEquals(ERROR, ShadowToast.getTextOfLatestToast());
	}
}
