/*
 * Adapter for the title list. Row text comes from public arrays that ZhichengListTask overwrites
 * after loading. The row count is set separately through setCount and does not follow the array
 * lengths, and the visibility helpers reach back into the hosting ZhichengList's views.
 */
package com.misatia.zhicheng;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

public class ZhichengListAdapter extends BaseAdapter {
	static class ViewHolder{
		TextView zhicheng;
	}
    /**
     * One-entry defaults, used until the task replaces them and put back by the task when loading
     * fails.
     */
    public String[] urls={"http://www.craft-portal.example/attachment/product/t/201307/20130721170145dsc_1952_135.jpg"};
	public String[] zhichengs={"国家级工艺美术师"};
	public String[] zhichengtypes={"国家"};
	public String[] zigenames={"工艺美术师"};


	private boolean mBusy = false;
	/**
	 * Returned by getCount, so it alone decides how many rows the list asks for.
	 */
	private int mCount;
	private Context mContext;
	public ZhichengListAdapter(int count,Context context,String dataUrl){
		mCount = count;
		mContext = context;
	}
	public void setFlagBusy(boolean busy) {
		mBusy = busy;
	}
	public void executeDown(){
		ZhichengListTask zhichengListTask=new ZhichengListTask();
		zhichengListTask.execute(this);
	}
	public void setCount(int count) {
		mCount = count;
	}

	@Override
	public int getCount() {
		return mCount;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	public void setProgressInvisible(){
    	// The context given to the constructor must be a ZhichengList, otherwise this cast throws
    	// ClassCastException.
    	ZhichengList c = (ZhichengList) mContext;
    	c.list_progress.setVisibility(View.INVISIBLE);
	}
	public void setProgressVisible(){
    	ZhichengList c = (ZhichengList) mContext;
    	c.list_progress.setVisibility(View.VISIBLE);
	}
	public void setListViewInvisible(){
    	ZhichengList c = (ZhichengList) mContext;
    	c.zhichenglist.setVisibility(View.INVISIBLE);
	}
	public void setListViewVisible(){
    	ZhichengList c = (ZhichengList) mContext;
    	c.zhichenglist.setVisibility(View.VISIBLE);
	}	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		//判断convertView是否为null
		if (convertView == null) {
			//如果为null对convertView进行实例化
			convertView = LayoutInflater.from(mContext).inflate(R.layout.zhichenglist_item,null);
			viewHolder = new ViewHolder();
			// Caching the TextView in the tag lets recycled rows skip findViewById.
			viewHolder.zhicheng = (TextView)convertView.findViewById(R.id.zhichenglist_item_zhicheng);                
			convertView.setTag(viewHolder);
		} else {
			//如果不为null将convertView缓冲的viewHolder取出，对实例进行赋值；
			viewHolder = (ViewHolder) convertView.getTag();
		}         
		// The modulo keeps the index inside the array even if the count exceeds it: count 3 with a
		// one-entry array shows entry 0 on every row.
		String zhicheng = zhichengs[position % zhichengs.length]; 
		viewHolder.zhicheng.setText(zhicheng);   
		return convertView;
	}
}
