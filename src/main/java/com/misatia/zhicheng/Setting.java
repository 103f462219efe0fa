/*
 * Settings screen that keeps an image auto-load flag in the private "setting_info" preferences,
 * starts an update check that reports every outcome, and clears the on-disk cache. The flag is
 * stored as the string "yes" or "no", and the check box reflects it on open and writes it back on
 * each toggle.
 */
package com.misatia.zhicheng;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Toast;

import java.io.File;

public class Setting extends Activity{
	CheckBox autoload_img_chkbox;
	SharedPreferences settingInfo;
    @Override
	protected void onCreate(Bundle savedInstanceState)
     {
     	super.onCreate(savedInstanceState);
     	setContentView(R.layout.setting);
     	autoload_img_chkbox=(CheckBox)findViewById(R.id.setting_autoload_img);

     	settingInfo=getSharedPreferences("setting_info",Context.MODE_PRIVATE);
     	// A missing key counts as "yes", so a fresh install shows the box checked; any stored
     	// value other than "yes" unchecks it.
     	if (settingInfo.getString("autoload_img", "yes").equals("yes")){
     		autoload_img_chkbox.setChecked(true);
 		}else{
 			autoload_img_chkbox.setChecked(false);
 		}
     	autoload_img_chkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

 			@Override
 			public void onCheckedChanged(CompoundButton buttonView,
 					boolean isChecked) {
 				if (isChecked){
 			        // commit writes synchronously, so the new value is saved before the listener
 			        // returns.
 			        settingInfo.edit().putString("autoload_img", "yes").commit();	
 				}else{
 					settingInfo.edit().putString("autoload_img", "no").commit();	
 				}
 			}
     		
     	});
     	
     	Button btn_checkversion=(Button)findViewById(R.id.setting_btn_checkversion);
     	btn_checkversion.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Toast.makeText(Setting.this, "检测中，请稍后", Toast.LENGTH_SHORT).show();
				UpdateInfoTask updateinfoTask=new UpdateInfoTask();
				// The second argument 1 makes the task also toast failures and the
				// already-up-to-date case, not only offer the update dialog.
				updateinfoTask.execute(Setting.this,1);
			}
     		
     	});
		try {
			PackageManager packageManager = getPackageManager();
			// getPackageName()是当前应用的包名
			PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(),0);
			String version = packInfo.versionName;
			// If the package lookup fails, the exception is swallowed and the button keeps its
			// layout text.
			btn_checkversion.setText("检测新版本(当前版本V"+version+")");
		} catch (PackageManager.NameNotFoundException e) {
		}    
     	Button btn_clear=(Button)findViewById(R.id.setting_btn_clear);
     	btn_clear.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Toast.makeText(Setting.this, "正在清理缓存，请稍后", Toast.LENGTH_SHORT).show();
				// ZhichengListTask caches its downloaded JSON in this directory, so after clearing
				// it the next list load fetches from the network again.
				File dir=new File(Environment.getExternalStorageDirectory(),"/www51potcom/cache");
				CommonLibs.delete(dir);
				Toast.makeText(Setting.this, "已完成清理", Toast.LENGTH_SHORT).show();
			}
     		
     	});
     }
}
