/*
 * Shows one author's profile and offers call and text shortcuts to a contact. onCreate reads the
 * stored contact name and phone, wires the buttons, takes the data URL from the launching Intent
 * (empty if absent) and calls loadData. loadData starts an AuthorDetailTask and at once fills
 * every field with the placeholder text, so the screen is not blank while loading. When the task
 * finishes with a parsed object it calls setData again, which replaces the text, may load the
 * photo and overwrites link_name and link_tel. The call and message dialogs read those two fields
 * only when clicked, so they use the contact from the last load that supplied them.
 */
package com.misatia.zhicheng;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthorDetail extends Activity {
    AuthorDetailTask authorDetailTask;
    AuthorListAdapter adapter;
	ImageButton refresh_btn;
	ImageButton btn_prv;
	SharedPreferences settingInfo;
	String dataUrl = "";
	String autoload_img = "yes";
	/**
	 * Contact name and phone used by both dialogs; these literals are only fallbacks, replaced in
	 * onCreate from the link_info preferences and later by the loaded JSON.
	 */
	String link_name="小红";
	String link_tel="13800000000";
	/**
	 * Read by AuthorDetailTask on its worker thread; it is only ever set to true, by the refresh
	 * button, so once refreshed every later load in this activity goes to the network.
	 */
	boolean skipCache = false; //刷新时不读缓存
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The custom title feature has to be requested before setContentView, and the title layout
		// set after it, for the window to show the custom bar.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.author_detail);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.topmenu_authordetail);
        
        refresh_btn = (ImageButton)findViewById(R.id.author_detail_btn_refresh);
        btn_prv = (ImageButton)findViewById(R.id.author_detail_btn_prv);
        
        SharedPreferences linkInfo = getSharedPreferences("link_info", MODE_PRIVATE);
		link_name = linkInfo.getString("link_name", "小红");
		link_tel = linkInfo.getString("link_tel", "13800000000");
        
        // Must run after setContentView, since setListener looks up the buttons with findViewById.
        this.setListener();
        
        dataUrl = getIntent().getStringExtra("dataUrl");
     	// A missing extra becomes empty so AuthorDetailTask can call equals on it and fall back to
     	// its default URL.
     	if(dataUrl == null){
     		dataUrl = ""; 
     	}
        
     	this.loadData();
	}
	
	//设置事件处理
	public void setListener(){
		refresh_btn.setOnClickListener(new View.OnClickListener() {
	    	public void onClick(View view){
	    		skipCache = true;
	    		loadData();
	    	}
	    });	
		
		btn_prv.setOnClickListener(new View.OnClickListener() {
	    	public void onClick(View view){
	    		finish();
	    	}
	    });	
		
		Button btn_tel = (Button)findViewById(R.id.author_detail_btn_tel);
		Button btn_msg = (Button)findViewById(R.id.author_detail_btn_msg);
		
		btn_tel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(AuthorDetail.this);
				builder.setMessage("我是陶器坊"+link_name+",很高兴为您服务")
				       .setCancelable(false)
				       .setPositiveButton("确定", new DialogInterface.OnClickListener() {
				           public void onClick(DialogInterface dialog, int id) {
				        	   // ACTION_DIAL only opens the dialer with the number filled in; the
				        	   // user still places the call.
				        	   Intent phoneIntent = new Intent(
										Intent.ACTION_DIAL, Uri.fromParts("tel", link_tel, null));
				        	   startActivity(phoneIntent);
				           }
				       })
				       .setNegativeButton("取消", new DialogInterface.OnClickListener() {
				           public void onClick(DialogInterface dialog, int id) {
				                dialog.cancel();
				           }
				       });
				builder.create().show();
			}
		});
		
		btn_msg.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(AuthorDetail.this);
				builder.setMessage("我是陶器坊"+link_name+",很高兴为您服务，点击确定编辑短信内容")
				       .setCancelable(false)
				       .setPositiveButton("确定", new DialogInterface.OnClickListener() {
				           public void onClick(DialogInterface dialog, int id) {
				        	   // The smsto scheme with ACTION_SENDTO opens a messaging app
				        	   // addressed to link_tel, and sms_body pre-fills the draft with the
				        	   // contact name and a greeting.
				        	   Uri uri = Uri.parse("smsto://"+link_tel);  
				        	   Intent it = new Intent(Intent.ACTION_SENDTO, uri);  
				        	   it.putExtra("sms_body", link_name+"你好，请问");  
				        	   startActivity(it);
				           }
				       })
				       .setNegativeButton("取消", new DialogInterface.OnClickListener() {
				           public void onClick(DialogInterface dialog, int id) {
				                dialog.cancel();
				           }
				       });
				builder.create().show();
			}
		});
	}
	
	//加载数据，开启数据加载线程
    public void loadData(){		
		authorDetailTask = new AuthorDetailTask();
		authorDetailTask.execute(this, dataUrl);
		// Runs on the UI thread before the task can return, so placeholders show while loading; if
		// the task yields null, onPostExecute skips setData and they stay.
		this.setData(null);
    }
    
    public void setData(JSONObject jsonObj){
    	// The autoload setting is only read off Wi-Fi; on Wi-Fi the field keeps whatever it last
    	// held, which starts as yes. Any stored value other than yes counts as no.
    	if(!CommonLibs.isWifiConnected(this)){
			settingInfo = getSharedPreferences("setting_info", MODE_PRIVATE); 
			autoload_img = settingInfo.getString("autoload_img", "yes");
			if(autoload_img.equals("yes")){
				autoload_img = "yes";
			}else{
				autoload_img = "no";
			}
		}
    	
    	TextView author_detail_anameView = (TextView)findViewById(R.id.author_detail_aname);
    	TextView author_detail_idcardView = (TextView)findViewById(R.id.author_detail_idcard);
    	TextView author_detail_sexView = (TextView)findViewById(R.id.author_detail_sex);
    	TextView author_detail_workplaceView = (TextView)findViewById(R.id.author_detail_workplace);
    	TextView author_detail_zhuanyeView = (TextView)findViewById(R.id.author_detail_zhuanye);
    	TextView author_detail_zhichengtypeView = (TextView)findViewById(R.id.author_detail_zhichengtype);
    	TextView author_detail_zigenameView = (TextView)findViewById(R.id.author_detail_zigename);
    	TextView author_detail_passtimeView = (TextView)findViewById(R.id.author_detail_passtime);
    	TextView author_detail_adescView = (TextView)findViewById(R.id.author_detail_adesc);
    	ImageView author_detail_imgurlView = (ImageView)findViewById(R.id.author_detail_imgurl);
    	
    	String aname="暂无数据";
    	String idcard="暂无数据";
    	String sex="暂无数据";
    	String workplace="暂无数据";
    	String zhuanye="暂无数据";
    	String zhichengtype="暂无数据";
    	String zigename="暂无数据";
    	String passtime="暂无数据";
    	String adesc="暂无数据";
    	
    	if(jsonObj==null){
    		author_detail_anameView.setText(aname);
        	author_detail_idcardView.setText(idcard);
        	author_detail_sexView.setText(sex);
        	author_detail_workplaceView.setText(workplace);
        	author_detail_zhuanyeView.setText(zhuanye);
        	author_detail_zhichengtypeView.setText(zhichengtype);
        	author_detail_zigenameView.setText(zigename);
        	author_detail_passtimeView.setText(passtime);
        	author_detail_adescView.setText(adesc);
        	author_detail_imgurlView.setImageResource(R.drawable.empty_photo);
    	}else{
    		// getString throws when a key is absent, and the views are set only after all twelve
    		// keys are read, so one missing key leaves the earlier placeholders on screen; if only
    		// link_tel is missing, link_name has already been updated.
    		try {
	    		aname = jsonObj.getString("aname");
	    		idcard = jsonObj.getString("idcard");
	    		sex = jsonObj.getString("sex");
	    		workplace = jsonObj.getString("workplace");
	    		zhuanye = jsonObj.getString("zhuanye");
	    		zhichengtype = jsonObj.getString("zhichengtype");
	    		zigename = jsonObj.getString("zigename");
	    		passtime = jsonObj.getString("passtime");
	    		adesc = jsonObj.getString("adesc");
	    		final String imgurl = jsonObj.getString("imgurl");
	    		link_name = jsonObj.getString("link_name");
	    		link_tel = jsonObj.getString("link_tel");
	    		
	    		author_detail_anameView.setText(aname);
	        	author_detail_idcardView.setText(idcard);
	        	author_detail_sexView.setText(sex);
	        	author_detail_workplaceView.setText(workplace);
	        	author_detail_zhuanyeView.setText(zhuanye);
	        	author_detail_zhichengtypeView.setText(zhichengtype);
	        	author_detail_zigenameView.setText(zigename);
	        	author_detail_passtimeView.setText(passtime);
	        	// Only the description is rendered as HTML; the other fields are shown as literal
	        	// text.
	        	author_detail_adescView.setText(Html.fromHtml(adesc));
	        	
	        	// With autoload off, the image view keeps its current picture, which is the empty
	        	// photo set by the preceding null call.
	        	if(autoload_img.equals("yes")){
					ImageLoaderOne mImageLoader = new ImageLoaderOne();
					mImageLoader.loadImage(imgurl, author_detail_imgurlView);
				}
    		} catch (JSONException e) {
			}
    	}	
    }
}
