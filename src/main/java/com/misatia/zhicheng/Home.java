/*
 * Hosts the app's main screen as an activity group. A TabHost embeds four child activities: title
 * search, title categories, new teapots and more. A bottom radio group switches between them by
 * tag and updates the custom title text and a shared refresh button. Creating the group also
 * starts the update check. The back key is intercepted, so only a second press within two seconds
 * finishes the group and ends the process.
 */
package com.misatia.zhicheng;

import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;

public class Home extends ActivityGroup {
	/**
	 * Time in milliseconds of the last back press that showed the hint. Starting at 0 means the
	 * first press always shows it, because the current clock is far past 2000.
	 */
	long exitTime=0;
	ImageButton refresh_btn;
	TabHost tabs;
	
	@Override
    public boolean dispatchKeyEvent(KeyEvent event){
        //按两次返回键退出；如果不是返回键就正常处理
        boolean flag = false ;
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            // Example: a first press at t sets exitTime to t. A second press at t+1500 gives 1500,
            // which is not above 2000, so the app exits. A press at t+2500 only shows the hint
            // again and restarts the window.
            if ((System.currentTimeMillis() - exitTime) > 2000) // 如果两次按键时间间隔大于2秒，则不退出
            {
                Toast.makeText(getApplicationContext(),
                        "再按一次后退键退出应用程序^_^", Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();// 将当前时间赋值给exitTime
            } else {
                finish();// 否则退出程序
                System.exit(0);
            }
            // The back press is consumed in both branches, so the default back handling never runs
            // for it.
            flag =  true;
        }else
            flag = super.dispatchKeyEvent(event);  //其他按键交给系统默认处理
        return flag ;     
    }
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // The custom title feature must be requested before setContentView, and its layout can
        // only be installed after the content view is set.
        this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE); 
        setContentView(R.layout.home);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,R.layout.topmenu_home);
        
        UpdateInfoTask updateinfoTask = new UpdateInfoTask();        
		updateinfoTask.execute(this,0);//检查更新
        
		refresh_btn = (ImageButton) findViewById(R.id.home_btn_refresh);
		
		tabs = (TabHost) findViewById(R.id.tabhost);
        tabs.setup();
        // Passing the local activity manager is what lets tabs use Intents as their content.
        // TabHost rejects intent tabs when it is set up without one.
        tabs.setup(this.getLocalActivityManager());

        //zhicheng tab
        Intent intent;
        // Each tag given here is the key the radio listener below switches by, so the tag strings
        // in both places must match.
        TabHost.TabSpec spec = tabs.newTabSpec("zhichengquery");
        intent = new Intent().setClass(this, ZhichengSearch.class);
        spec.setIndicator("职称查询");
        spec.setContent(intent);
        tabs.addTab(spec);

        
        //zhicheng list tab
        spec = tabs.newTabSpec("zhichenglist");
        intent = new Intent().setClass(this, ZhichengList.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        spec.setIndicator("职称分类");
        spec.setContent(intent);
        tabs.addTab(spec);

        //meihu shang cheng tab
        spec = tabs.newTabSpec("meihu");
        intent = new Intent().setClass(this, Meihu.class);
        spec.setIndicator("美壶新品");
        spec.setContent(intent);
        tabs.addTab(spec);

        
        //tab 4 更多
        spec = tabs.newTabSpec("settings");
        intent = new Intent().setClass(this, Setting.class);
        spec.setIndicator("更多");
        spec.setContent(intent);
        tabs.addTab(spec);
        
        
		// The app starts on the search tab with the refresh button hidden, the same state the
		// search radio case sets.
		tabs.setCurrentTab(0);
		
		refresh_btn.setVisibility(View.INVISIBLE);

		
		/**
		 * 底部标签切换开始 
		 */
        RadioGroup radioGroup = ((RadioGroup) findViewById(R.id.home_tab_group));
        RadioGroup.OnCheckedChangeListener listener = new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// The title view belongs to the custom title layout installed in onCreate, and it
				// is looked up again on every change.
				TextView t=(TextView) findViewById(R.id.topmenu_home_title);
		        switch (checkedId) {
				//第一页
                case R.id.home_tab_zhichengquery:
                	tabs.setCurrentTabByTag("zhichengquery");
                	t.setText("");
                	refresh_btn.setVisibility(View.INVISIBLE);
                    break;

                    
                //职称分类
                case R.id.home_tab_zhichenglist:                	
                	tabs.setCurrentTabByTag("zhichenglist");
                	t.setText("紫砂职称分类");
                	refresh_btn.setVisibility(View.VISIBLE);
                	
                	// One refresh button is shared by all tabs, so each case that uses it installs
                	// its own click listener, replacing the previous one. Cases that only hide the
                	// button leave the earlier listener attached.
                	refresh_btn.setOnClickListener(new View.OnClickListener() {
                		@Override
                		public void onClick(View v) {
                			// Switching to another tag and straight back is how the current tab is
                			// reloaded; without its cached list it asks the site again.
                			CommonLibs.deleteFile(new File(Environment.getExternalStorageDirectory(), "/www51potcom/cache/zhichenglist.dat"));
                			tabs.setCurrentTabByTag("zhichengquery");
                			tabs.setCurrentTabByTag("zhichenglist");
                		}
                	});
                    break;                    
                    
                //美壶商城
                case R.id.home_tab_meihu:                	
                	tabs.setCurrentTabByTag("meihu");
                	t.setText("美壶商城");
                	refresh_btn.setVisibility(View.INVISIBLE);
                	
                	refresh_btn.setOnClickListener(new View.OnClickListener() {
                		@Override
                		public void onClick(View v) {
                			// This reloads the tab the same way, by switching away and straight
                			// back, but without clearing any cached file first.
                			tabs.setCurrentTabByTag("zhichengquery");
                			tabs.setCurrentTabByTag("meihu");
                		}
                	});
                    break;                    

                //tab更多页面
                case R.id.home_tab_settings:
                	tabs.setCurrentTabByTag("settings");
                	t.setText("更多");
                	refresh_btn.setVisibility(View.INVISIBLE);
                    break;                                        
                    
		        }
			}
        };

        radioGroup.setOnCheckedChangeListener(listener);        
        /**
		 * 底部标签切换结束
		 */
        
    }

}
