/*
 * Backs a list of rows, each showing a teacher name, a pot name and a thumbnail, from four
 * parallel string arrays that start with one placeholder entry. executeDown starts a PlistNewTask,
 * which swaps the arrays on a worker thread and then calls setCount, notifyDataSetChanged and the
 * visibility helpers on the main thread. getView reads the arrays by modulo and asks the
 * ImageFetcher for a thumbnail only when autoload_img is "yes", which the constructor decides from
 * the connection type and the saved setting.
 */
package com.misatia.zhicheng;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.misatia.zhicheng.util.ImageFetcher;

public class PlistNewAdapter extends BaseAdapter{  
	private int mCount;  
	private boolean mBusy = false;
	private Context mContext; 
	/**
	 * Holds how many entries the last fetch returned; the task stores it here while the row count
	 * may be capped lower.
	 */
	public int totalnum=1;
	ImageFetcher imageFetcher;	
	ProgressBar pb ;
	ListView lv;
	/**
	 * Stays "yes" on wifi; otherwise it comes from the setting_info preference, reduced to "yes"
	 * or "no".
	 */
	String autoload_img="yes";
	SharedPreferences settingInfo;	
	public  String[] imgurls={"http://catalog.example/public_html/images/empty_photo.png"};//头像
	public  String[] anames={"老师名"};//老师姓名
	public  String[] pnames={"壶名"};//壶名
	public  String[] urls={"http://catalog.example/?module=android_meihu_detail&pid=2323"};//美壶详细
	String dataUrl="";
	public PlistNewAdapter( int count, Context context,String dataUrl,ImageFetcher imageFetcher,ListView lv,ProgressBar pb) {  
		mCount = count; 
		mContext = context;  
		this.dataUrl = dataUrl;
		this.imageFetcher = imageFetcher;
		this.lv =lv;
		this.pb=pb;
		//判断是否wifi连接,如果没有则读取默认配置
		if(!CommonLibs.isWifiConnected(context)){
			settingInfo =context.getSharedPreferences("setting_info",Context.MODE_PRIVATE); 	
			autoload_img		= settingInfo.getString("autoload_img", "yes");
			if(autoload_img.equals("yes")){
				autoload_img = "yes";
			}else{
				autoload_img = "no";
			}
		}
		
	}
	public void setFlagBusy(boolean busy) {  
		   this.mBusy = busy;  
	 }  
	 
	 public void executeDown() {
		 	PlistNewTask plistTask= new PlistNewTask();
			// The task reads this adapter and dataUrl from the parameters; an empty dataUrl makes
			// it use the default newest-list address.
			plistTask.execute(this,dataUrl,mContext);
		}
	 
	 public void setCount(int count) {  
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
	    public void setProgressInvisible(){
	    	 pb.setVisibility(View.INVISIBLE);
	    }
	    public void setProgressVisible(){
	    	 pb.setVisibility(View.VISIBLE);
	    }
	    public void setListViewInvisible(){
	    	 lv.setVisibility(View.INVISIBLE);
	    }
	    public void setListViewVisible(){
	    	 lv.setVisibility(View.VISIBLE);
	    }	    
	@Override  
	 public View getView(int position, View convertView, ViewGroup parent) {  
	       ViewHolder viewHolder = null;  
	        if (convertView == null) {  
	            convertView = LayoutInflater.from(mContext).inflate(R.layout.plist_onerow_item, null);  
	            viewHolder = new ViewHolder();  
	            viewHolder.aname = (TextView) convertView.findViewById(R.id.plist_onerow_item_aname);  
	            viewHolder.pname = (TextView)convertView.findViewById(R.id.plist_onerow_item_pname);
	            viewHolder.imgurl = (ImageView) convertView.findViewById(R.id.plist_onerow_item_imgurl);
	            convertView.setTag(viewHolder);  
	        } else {  
	            viewHolder = (ViewHolder) convertView.getTag();  
	        }  
	        
	        // Each array is indexed modulo its own length, so arrays of different sizes still give
	        // a value: with three names and two images, position 2 shows name 2 and image 0. Every
	        // array needs at least one entry for the modulo.
	        String imgurl = imgurls[ position % (imgurls.length) ];
			String aname = anames[ position % (anames.length) ];
			viewHolder.aname.setText(aname);
			String pname = pnames[ position % (pnames.length) ];
			viewHolder.pname.setText(pname);
			// The placeholder is set first so a recycled row does not keep the previous row's
			// picture while loading is off or pending.
			viewHolder.imgurl.setImageResource(R.drawable.empty_photo);
			if(autoload_img.equals("yes")){
				imageFetcher.loadImage(imgurl, viewHolder.imgurl);
			}
	
	        return convertView;  
	 }  
	    static class ViewHolder {  
	        TextView aname;  
	        TextView pname; 
	        ImageView imgurl;
	    }  
}
