/*
 * Supplies the rows of AuthorList from three parallel arrays of detail URLs, names and titles,
 * which AuthorListTask replaces after a load. The row count is held separately in mCount, starts
 * at the constructor value and is later set from the result length, so it need not match the
 * arrays. executeDown starts the task with this adapter and its dataUrl. The visibility helpers
 * reach into the hosting AuthorList, so the context must be that activity.
 */
package com.misatia.zhicheng;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

public class AuthorListAdapter extends BaseAdapter {
    private String url="http://admin.teaware.example/attachment/product/t/201307/20130721170145dsc_1952_250.jpg";
    
    public String[] urls={"http://www.teaware.example/attachment/product/t/201307/20130721170145dsc_1952_135.jpg"};
    /**
     * Single placeholder entries shown until the first load finishes; public so AuthorListTask can
     * assign new arrays directly.
     */
    public String[] anames = {"陶器坊正努力加载中..."};
    public String[] zhichengs = {"职称信息"};
    
    private boolean mBusy = false; 
    private Context mContext;
    private int mCount;           	 	
    
    String dataUrl="";
    /**
     * Read by AuthorListTask on its worker thread and set by AuthorList's refresh button.
     */
    boolean skipCache = false; //刷新时不读缓存
    
    public AuthorListAdapter(int count, Context context, String dataUrl) {
        mCount = count;
        mContext = context;
        this.dataUrl = dataUrl;
    }
    
    public void setFlagBusy(boolean busy) {    
        mBusy = busy;    
    } 
    
    public void executeDown()
    {
        final AuthorListTask authorListTask=new AuthorListTask();
        authorListTask.execute(this, dataUrl);
    }
    
    public void setCount(int count) {
        this.mCount = count;
    }
    
    public int getCount() {
        return mCount;
    }

    public Object getItem(int position)
    {
        // Returns the position itself, boxed as an Integer, rather than a row object.
        return position;
    }

    public long getItemId(int position) {
        return position;
    }
    
    public void setProgressInvisible() {
    	
    	final AuthorList c=(AuthorList)mContext;
    	c.list_progress.setVisibility(ProgressBar.INVISIBLE);
    } 
    
    public void setProgressVisible() {
    	
    	final AuthorList c=(AuthorList)mContext;
    	c.list_progress.setVisibility(ProgressBar.VISIBLE);
    } 
    
    public void setListViewInvisible() {
    	
    	final AuthorList c=(AuthorList)mContext;
    	c.authorlist.setVisibility(ListView.INVISIBLE);
    } 
    
    public void setListViewVisible() {
    	
    	final AuthorList c=(AuthorList)mContext;
    	c.authorlist.setVisibility(ListView.VISIBLE);
    } 
    
    static class ViewHolder {
        TextView aname;
        TextView zhicheng;
    }
    
    //重载Adapter的getView方法
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder viewHolder;
    	// Recycled rows reuse the holder stored in their tag, so findViewById runs only when a row
    	// is first inflated.
    	if (convertView == null) {
    		convertView = LayoutInflater.from(mContext).inflate(R.layout.authorlist_item, null);
    		
    		viewHolder = new ViewHolder();

    		viewHolder.aname=(TextView)convertView.findViewById(R.id.authorlist_item_aname);
    		viewHolder.zhicheng=(TextView)convertView.findViewById(R.id.authorlist_item_zhicheng);

    		convertView.setTag(viewHolder);
    	} else {
    		viewHolder = (ViewHolder) convertView
    				.getTag();
    	}
    	
        // The modulo wraps the index when the count exceeds the array: with three rows and two
        // names, rows show names 0, 1, 0.
        String aname = anames[position%anames.length];
        viewHolder.aname.setText(aname);
        
        String zhicheng = zhichengs[position%zhichengs.length];
        viewHolder.zhicheng.setText(zhicheng);
        
        return convertView;
    }
}
