/*
 * Lists authors with their titles and opens AuthorDetail for a tapped row. onCreate takes an
 * optional data URL from the Intent, builds an AuthorListAdapter with one placeholder row, wires
 * the buttons and calls loadData. loadData hides the list behind a progress bar and starts the
 * adapter's download; the adapter's task later sets the row count and swaps the progress bar back
 * for the list. Refresh sets the adapter's skipCache flag before reloading, and nothing in this
 * code clears it again.
 */
package com.misatia.zhicheng;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;

public class AuthorList extends Activity {
    ListView authorlist;
    AuthorListAdapter adapter;
    
    ImageButton refresh_btn;
	ImageButton btn_prv;
    
    String[] items = { "回访", "下单", "编辑", "新增客户"};
    int pos;
    ProgressBar list_progress;
    String dataUrl = "";
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.authorlist);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.topmenu_authorlist);
        
        authorlist=(ListView)this.findViewById(R.id.authorlist);
        list_progress = (ProgressBar)this.findViewById(R.id.authorlist_progress);
        refresh_btn = (ImageButton)findViewById(R.id.btn_refresh);
        btn_prv = (ImageButton)findViewById(R.id.btn_prv);
        
        dataUrl = getIntent().getStringExtra("dataUrl");
        if(dataUrl == null){
        	dataUrl = ""; 
        }
        
        // Count 1 matches the one-entry placeholder arrays so a single loading row shows; the
        // activity is passed as context because the adapter casts it back to AuthorList to toggle
        // these views.
        adapter=new AuthorListAdapter(1, AuthorList.this, dataUrl);
        
        this.setListener();
        this.loadData();
    }
    
    //设置事件处理
	public void setListener(){
		refresh_btn.setOnClickListener(new View.OnClickListener() {
	    	public void onClick(View view){
	    		adapter.skipCache = true;
	    		loadData();
	    	}
	    });	
		
		btn_prv.setOnClickListener(new View.OnClickListener() {
	    	public void onClick(View view){
	    		finish();
	    	}
	    });	
	}
	
	//加载数据，开启数据加载线程
    public void loadData(){
		list_progress.setVisibility(ProgressBar.VISIBLE);
		authorlist.setVisibility(ListView.INVISIBLE);
		adapter.executeDown();
        authorlist.setAdapter(adapter);
        authorlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
            	Intent intent = new Intent();
            	// The row index goes straight into the adapter's urls array, so the detail screen
            	// loads the URL at the same position as the tapped name.
            	intent.putExtra("dataUrl", adapter.urls[position]);
            	intent.setClass(AuthorList.this, AuthorDetail.class);
				startActivity(intent);
            }
        });
    }
    
    AbsListView.OnScrollListener mScrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {

			// Flinging marks the adapter busy, while idle or touch scrolling clears the flag;
			// after any state change the rows are redrawn.
			switch (scrollState) {
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
				adapter.setFlagBusy(false);
				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
				adapter.setFlagBusy(false);
				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
				adapter.setFlagBusy(true);
				break;
			}

			adapter.notifyDataSetChanged();
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			
		}
	};

}
