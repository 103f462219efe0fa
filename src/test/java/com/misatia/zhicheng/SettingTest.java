/*
 * Tests of the Setting screen: the auto-load checkbox reads and writes the "setting_info"
 * preferences, the version button shows the version name, and clear-cache removes only the cache
 * folder under the app's external-storage folder.
 */
package com.misatia.zhicheng;

import static org.junit.Assert.*;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.widget.CheckBox;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class SettingTest extends AppCase {
	/**
	 * This is the same preferences file that AppCase.autoload writes.
	 */
	static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("setting_info", Context.MODE_PRIVATE);
	}

	static CheckBox autoload() {
		// Each call starts a new Setting activity, so the box's state comes from saved preferences
		// and not from an earlier view.
		return start(Setting.class, null).findViewById(R.id.setting_autoload_img);
	}

	@Test
	public void autoLoadCheckboxShowsAndSavesThePreference() {
		CheckBox box = autoload();
		assertTrue(box.isChecked()); // nothing saved: yes
		// A click toggles the box, and the test expects the choice saved at once.
		box.performClick();
		assertEquals("no", prefs().getString("autoload_img", null));
		box = autoload();
		assertFalse(box.isChecked());
		box.performClick();
		assertEquals("yes", prefs().getString("autoload_img", null));
	}

	@Test
	public void versionButtonShowsVersionName() {
		TextView button = start(Setting.class, null).findViewById(R.id.setting_btn_checkversion);
		// "V1.0" has to match the version name the app is built with.
		assertEquals("检测新版本(当前版本V1.0)", button.getText().toString());
	}

	@Test
	public void clearCacheDeletesTheCacheFolderOnly() throws IOException {
		File root = new File(Environment.getExternalStorageDirectory(), "www51potcom");
		File cache = new File(root, "cache");
		new File(cache, "thumbs").mkdirs();
		Files.write(new File(cache, "thumbs/a.dat").toPath(), new byte[] {1});
		// Files both in a subfolder and directly in cache check that the delete is recursive.
		Files.write(new File(cache, "zhichenglist.dat").toPath(), new byte[] {1});
		// A sibling folder under the same root has to survive the clear.
		new File(root, "zhicheng").mkdirs();
		click(start(Setting.class, null), R.id.setting_btn_clear);
		assertFalse(cache.exists());
		assertTrue(new File(root, "zhicheng").exists());
	}
}
