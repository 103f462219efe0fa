/*
 * Shows the list of titles: loadDataView hides the list behind a progress bar and lets the
 * adapter's task fill it. Tapping a row opens AuthorList with a query URL built for that row.
 */
package com.misatia.zhicheng;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import java.net.URLEncoder;

public class ZhichengList extends Activity{
	ListView zhichenglist;
	ProgressBar list_progress;
	ZhichengListAdapter adapter;
	String dataUrl="";
    @Override
	protected void onCreate(Bundle savedInstanceState)
    {
    	super.onCreate(savedInstanceState);
        setContentView(R.layout.zhichenglist);
        list_progress=(ProgressBar)findViewById(R.id.zhichenglist_progress);
        zhichenglist=(ListView)findViewById(R.id.zhichenglist);
        
        Intent intent = getIntent();
        dataUrl=intent.getStringExtra("dataUrl");
        	
        this.loadDataView();
    }
    
    public void loadDataView() {
    	zhichenglist.setVisibility(View.INVISIBLE);
    	list_progress.setVisibility(View.VISIBLE);
    	// The adapter starts with count 1 and its built-in one-entry arrays; the task later sets
    	// the real count and swaps the list and progress bar back.
    	adapter=new ZhichengListAdapter(1,this,"");
		//执行异步任务
    	adapter.executeDown();
		//设置LiewView的适配器
    	zhichenglist.setAdapter(adapter);	    
		//设置监听器
    	zhichenglist.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				// Reads the adapter arrays at tap time, so it sees whatever the task stored;
				// position must fall within zigenames and zhichengtypes as well as within the
				// displayed count.
				String zigename=adapter.zigenames[position];
				String zhichengtype=adapter.zhichengtypes[position];
				
				try {
					zigename=URLEncoder.encode(zigename,"utf-8");
					// If encoding throws, the raw unencoded value stays in the URL.
					zhichengtype=URLEncoder.encode(zhichengtype,"utf-8");	
				} catch (Exception e) {
				}
				String dataUrl="http://www.craft-portal.example/?module=android_zhicheng_authorlist&zigename="+zigename+"&zhichengtype="+zhichengtype;
				intent.putExtra("dataUrl", dataUrl);
				intent.setClass(ZhichengList.this, AuthorList.class);
				ZhichengList.this.startActivity(intent);
			}
    		
    	});
    }
    
}
