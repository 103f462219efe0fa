/*
 * Shows one item's details, fetched as JSON from the URL in the launching intent's dataUrl extra.
 * Text fields, an HTML description as the list header, a fixed footer and a list of images make up
 * the screen. loadData shows placeholders, then starts a MeihuDetailTask, which reads a file cache
 * or the network off the main thread and calls setData with the parsed object. The call and
 * message buttons use the contact name and phone from the latest data, which are also saved to
 * preferences. The refresh button reloads while bypassing the file cache.
 */
package com.misatia.zhicheng;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.misatia.zhicheng.util.ImageCache;
import com.misatia.zhicheng.util.ImageFetcher;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MeihuDetail extends FragmentActivity   {
	
	TextView meihu_detail_pcontentView;
	TextView meihu_detail_footerView;
	
	MeihuDetailTask meihuDetailTask;  //获取美壶详细数据
	
	ImageButton refresh_btn,btn_prv;
	Button btn_tel,btn_msg;
	
	ListView imglistView;
	ImageListAdapter adapter;
	
	/**
	 * Never null after onCreate; an empty string makes MeihuDetailTask fall back to its default
	 * URL.
	 */
	String dataUrl = "";
	
	//自定义的异步加载图片类
	private ImageFetcher mImageFetcher;
    private int mImageThumbSize;
    private static final String IMAGE_CACHE_DIR = "thumbs";
	
    /**
     * Defaults used by the call and message dialogs until setData replaces them with the
     * response's link_name and link_tel.
     */
    String link_name = "小丽";
    String link_tel = "13000000000";
    /**
     * Item id inserted into the SMS body; setData copies it from the pid field.
     */
    String msg_pid = "0";
    /**
     * Read by MeihuDetailTask. The code here only ever sets it to true, so after one refresh every
     * later load in this activity also goes to the network.
     */
    boolean skipCache = false; //刷新时不读缓存
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		//设置显示标题栏
		super.onCreate(savedInstanceState);
		// A custom title must be requested before setContentView, and its layout set after it.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.meihu_detail);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.topmenu_meihudetail);
		
		setListener();
		
		dataUrl = getIntent().getStringExtra("dataUrl");
		if(dataUrl==null)dataUrl = "";
		
		// This runs before the header and footer views and the image fetcher below are built. That
		// works because the task's result reaches setData on the main thread only after onCreate
		// returns, and setData(null) touches only the layout's text views.
		loadData();
		
		meihu_detail_pcontentView = new TextView(this);
		meihu_detail_pcontentView.setPadding(5, 5, 5, 5);
		
		meihu_detail_footerView = new TextView(this);
		meihu_detail_footerView.setPadding(5, 5, 5, 5);

		//加载异步加载图片类
		  mImageThumbSize = getResources().getDimensionPixelSize(R.dimen.image_display_size);
		  DisplayMetrics dm = new DisplayMetrics();  
	      getWindowManager().getDefaultDisplay().getMetrics(dm);  
	      // The screen width in pixels replaces the dimension read above, so the fetcher sizes
	      // images to the full display width.
	      mImageThumbSize = dm.widthPixels;
	      ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(this, IMAGE_CACHE_DIR);
          // The memory-cache share is set to 0.10 before the params are handed to the fetcher.
          cacheParams.setMemCacheSizePercent(0.10f); 
	      mImageFetcher = new ImageFetcher(this, mImageThumbSize);
	      mImageFetcher.setLoadingImage(R.drawable.empty_photo);
	      mImageFetcher.addImageCache(getSupportFragmentManager(), cacheParams);
	}
	
    public void setListener(){//设置小控件的动作
        refresh_btn=(ImageButton)findViewById(R.id.meihu_detail_btn_refresh);
        btn_prv = (ImageButton)findViewById(R.id.meihu_detail_btn_prv);
       
        btn_tel = (Button)findViewById(R.id.meihu_detail_btn_tel);
        btn_msg = (Button)findViewById(R.id.meihu_detail_btn_msg);
        // Refresh skips the file cache, so the fresh network response is parsed and written back
        // over the cached file.
        refresh_btn.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View view) {
                	skipCache = true;
                	loadData();
                }
        });
        
        btn_prv.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				finish();
			}
		});

        btn_tel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				AlertDialog.Builder builder = new AlertDialog.Builder(MeihuDetail.this);
				  builder.setMessage("我是雅陶居"+link_name+",很高兴为您服务")
				         .setCancelable(false)
				         .setPositiveButton("确定", new DialogInterface.OnClickListener() {
				             public void onClick(DialogInterface dialog, int id) {
				            	 // ACTION_CALL places the call directly rather than opening the
				            	 // dialer, using the current link_tel.
				            	 Intent phoneIntent = new Intent("android.intent.action.CALL",Uri.parse("tel:"+link_tel));
				  	    		MeihuDetail.this.startActivity(phoneIntent);
				             }
				         })
				         .setNegativeButton("取消",new DialogInterface.OnClickListener() {
				             public void onClick(DialogInterface dialog, int id) {
				                  dialog.cancel();
				             }
				         });
				   builder.create().show();
			}
		});

        btn_msg.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				AlertDialog.Builder builder = new AlertDialog.Builder(MeihuDetail.this);
				  builder.setMessage("我是雅陶居"+link_name+",很高兴为您服务，点击确定编辑短信内容")
				         .setCancelable(false)
				         .setPositiveButton("确定", new DialogInterface.OnClickListener() {
				             public void onClick(DialogInterface dialog, int id) {
			 	    				// ACTION_SENDTO with an smsto URI opens a messaging app with
			 	    				// the recipient filled in and the sms_body extra, which
			 	    				// includes msg_pid, as the draft text.
			 	    				Uri uri = Uri.parse("smsto://"+link_tel);
			 	    				Intent it = new Intent(Intent.ACTION_SENDTO, uri);
			 	    				it.putExtra("sms_body", link_name+"你好，请问编号"+msg_pid+"多少银子？");
			 	    				MeihuDetail.this.startActivity(it);
				             }
				         })
				         .setNegativeButton("取消",new DialogInterface.OnClickListener() {
				             public void onClick(DialogInterface dialog, int id) {
				                  dialog.cancel();
				             }
				         });
				   builder.create().show();
				
			}
		});

    }
	
    public void loadData(){
    	 // Resets the text fields to placeholders while the request runs; the header, footer and
    	 // image list keep their previous content until results arrive.
    	 setData(null);
    	 
    	 meihuDetailTask = new MeihuDetailTask();
		 // The task expects (activity, url) in this order, matching the casts in
		 // MeihuDetailTask.doInBackground.
		 meihuDetailTask.execute(this,dataUrl);
    }
	
	//设置显示
    public void setData(JSONObject jsonObj){
    
    	String aname="暂无数据";
    	String pname="暂无数据";
    	String pid="暂无数据";
    	String volume="暂无数据";
    	String muds="暂无数据";
    	String pcontent="暂无数据";
    	
    	TextView meihu_detail_anameView = (TextView)findViewById(R.id.meihu_detail_aname);
        TextView meihu_detail_pnameView = (TextView)findViewById(R.id.meihu_detail_pname);
        TextView meihu_detail_pidView = (TextView)findViewById(R.id.meihu_detail_pid);
        TextView meihu_detail_volumeView = (TextView)findViewById(R.id.meihu_detail_volume);
        TextView meihu_detail_mudsView = (TextView)findViewById(R.id.meihu_detail_muds);
        
        // A null object only shows placeholders; the description and the image list are left as
        // they are.
        if(jsonObj == null){
        	meihu_detail_anameView.setText(aname);
	        meihu_detail_pnameView.setText(pname);
	        meihu_detail_pidView.setText(pid);
	        meihu_detail_volumeView.setText(volume);
	        meihu_detail_mudsView.setText(muds);
        }
        else{
        
        	
            try {
    			// getString throws JSONException for any missing key, and that jumps to the catch
    			// before any view is set. A response lacking any of these eight keys therefore
    			// updates nothing and only shows the exception in a toast.
    			aname = jsonObj.getString("aname");
    			pname = jsonObj.getString("pname");
    			pid = jsonObj.getString("pid");
    			volume = jsonObj.getString("volume");
    			muds = jsonObj.getString("muds");
    			pcontent = jsonObj.getString("pcontent");
    			link_name = jsonObj.getString("link_name");
    			link_tel = jsonObj.getString("link_tel");
    			
    			// Saves the contact details under the link_info preferences, committing each edit
    			// separately.
    			SharedPreferences info = getSharedPreferences("link_info",MODE_PRIVATE);
			    info.edit().putString("link_name", link_name).commit();
			    info.edit().putString("link_tel", link_tel).commit();
    			
    			msg_pid = pid;
    			
    			meihu_detail_anameView.setText(aname);
    	        meihu_detail_pnameView.setText(pname);
    	        meihu_detail_pidView.setText(pid);
    	        // A volume of "200" is shown as "200cc".
    	        meihu_detail_volumeView.setText(volume+"cc");
    	        meihu_detail_mudsView.setText(muds);

                JSONArray imglist = null;
                try{
                 // The image array is optional: if it is missing, imglist stays null, the loop
                 // adds nothing and the adapter gets an empty URL array.
                 imglist = jsonObj.getJSONArray("imglist");
                }catch(JSONException ex){}
                 //如果不存在imglist的话会抛出JSONException异常
                
                List<String> strs = new ArrayList<String>();
                for(int i=0;imglist!=null && i<imglist.length();i++){
                   strs.add(imglist.getString(i));
                }
                String[] imgurls = strs.toArray(new String[0]);
                
                imglistView = (ListView)findViewById(R.id.meihu_detail_imglist);
                
                meihu_detail_pcontentView.setText(Html.fromHtml(pcontent));
                //旧版本系统只允许在没有adapter时添加header和footer
                imglistView.removeHeaderView(meihu_detail_pcontentView);
                imglistView.removeFooterView(meihu_detail_footerView);
                imglistView.setAdapter(null);
               
                // The header is added only when the description is not blank; Html.fromHtml
                // renders its markup in the text view.
                if(!pcontent.trim().equals("")){
                	imglistView.addHeaderView(meihu_detail_pcontentView);
                }
                
                meihu_detail_footerView.setText("雅陶居是一家专业性较强的宜兴紫砂壶网站，主要经营中高端紫砂作品，不求大，只求专，精，乐~ 我们一直在追寻美壶，追摸紫砂的魅力，愿在这充满绚丽色彩的紫砂世界中和您一起分享这些快乐和成果 WWW.SHOP.EXAMPLE");
                imglistView.addFooterView(meihu_detail_footerView);
                
                // The adapter gets the activity's fetcher, so list images load asynchronously
                // through its caches.
                adapter = new ImageListAdapter(imgurls,this,mImageFetcher);
    			imglistView.setAdapter(adapter);
            } catch (JSONException ex) {
                Toast.makeText(this, ex.toString(), Toast.LENGTH_SHORT).show();
            }
        }
    }
    
   
}
