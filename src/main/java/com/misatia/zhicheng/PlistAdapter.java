/*
 * Adapter for list rows showing two text fields and a thumbnail, recycling row views through a
 * ViewHolder and loading thumbnails with a shared ImageFetcher. The row count is set apart from
 * the data arrays, which start with one placeholder entry each. executeDown starts a PlistTask
 * with this adapter, the data URL and the context.
 */
package com.misatia.zhicheng;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.misatia.zhicheng.util.ImageFetcher;

public class PlistAdapter extends BaseAdapter {

	/**
	 * Row count reported to the list, independent of the array lengths.
	 */
	private int mCount;
	private boolean mBusy = false;
	private Context mContext;

	public String[] imgurls = {"http://www.shop.example/public_html/images/nophoto.gif"};
	public String[] anames = {"老师名"};
	public String[] pnames = {"壶名"};
	public String[] urls = {"http://www.shop.example/?module=android_meihu_detail&pid=2323"};
	
	
	String dataUrl = ""; 
	ImageFetcher  imageFetcher;
	
	public PlistAdapter(int count, Context context,String dataUrl ,ImageFetcher mImageFetcher) {
		this.mCount = count;
		this.mContext = context;
		this.dataUrl = dataUrl;
		this.imageFetcher = mImageFetcher;
	}
	
	//设置是否有滑动
	public void setFlagBusy(boolean busy) {
		this.mBusy = busy;
	}
	
	//开始加载列表数据
	public void executeDown(){
		PlistTask plistTask = new PlistTask();
	    plistTask.execute(this,dataUrl,mContext);
	}

	public void setCount(int count){
		this.mCount = count;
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

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// A row is inflated only when no recycled view is offered; the holder stored in the
			// tag saves repeated child lookups.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.plist_item, null);
			holder = new ViewHolder();
			holder.aname = (TextView) convertView.findViewById(R.id.plist_item_aname);
			holder.pname = (TextView) convertView.findViewById(R.id.plist_item_pname);
			holder.imgurl = (ImageView) convertView.findViewById(R.id.plist_item_imgurl);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Modulo wraps positions over shorter arrays: with 5 rows and 2 URLs, position 3 uses
		// index 1, and the single default entries repeat on every row.
		String imgurl = imgurls[position % imgurls.length];
		String aname = anames[position % anames.length];
		holder.aname.setText(aname);
		
		String pname = pnames[position % pnames.length];
		holder.pname.setText(pname);
		
		//加载前先显示占位图片
		holder.imgurl.setImageResource(R.drawable.empty_photo);
		
		// The placeholder set just above clears a recycled row's old image before the fetcher
		// loads the new one.
		this.imageFetcher.loadImage(imgurl, holder.imgurl);
		
		return convertView;
	}

	static class ViewHolder {
		TextView aname;
		ImageView imgurl;
		TextView pname;
	}
}
