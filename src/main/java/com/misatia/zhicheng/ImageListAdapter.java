/*
 * Supplies a list view with one image row per position, taken from an array of image URLs. Each
 * row reuses a cached holder, shows a placeholder, then asks the shared ImageFetcher to load its
 * URL. Loading is skipped when the device is off Wi-Fi and the stored autoload_img setting is
 * anything but "yes". The row count is set separately from the array, and positions wrap around
 * it.
 */
package com.misatia.zhicheng;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.misatia.zhicheng.util.ImageFetcher;

public class ImageListAdapter extends BaseAdapter {
	public String[] imgurls;  //传递的imgurls数组
	private Context mContext; // 定义Context对象
	private boolean mBusy = false;
	private int mCount;
	ImageFetcher imageFetcher; //异步获取图片
	String dataUrl = "";
	SharedPreferences settingInfo;
	String autoload_img = "yes";
	
	public ImageListAdapter(String[] imgurls, Context context, ImageFetcher imageFetcher) {
		// 按照构造方法中传递的参数设置要使用的Context对象
		this.imgurls = imgurls;		
		// The array must be non-null. If rows are ever requested it must also be non-empty, since
		// getView takes the position modulo its length.
		setCount(imgurls.length);		
		this.mContext = context;				
		this.imageFetcher = imageFetcher;
		
		
		// On Wi-Fi the preference is not read and images always load. Off Wi-Fi, any stored value
		// other than "yes" turns loading off; for example, "off" becomes "no".
		if(!CommonLibs.isWifiConnected(context)){
			//得到SharedPreferences
			settingInfo = context.getSharedPreferences("setting_info", Context.MODE_PRIVATE);
			autoload_img = settingInfo.getString("autoload_img", "yes");
			
			if (autoload_img.equals("yes")) {
				autoload_img = "yes";
			}else{
				autoload_img = "no";
			} 
		}
	}

	public void setFlagBusy(boolean flagBusy) {
		this.mBusy = flagBusy;
	}
	
	/**
	 * The count may exceed the array length. With 3 URLs and a count of 7, row 5 shows URL index
	 * 2.
	 */
	public void setCount(int count) {
		mCount = count;
	}

	// 返回要显示的项数
	@Override
	public int getCount() {
		return mCount;
	}

	// 返回索引为position的项
	@Override
	public Object getItem(int position) {
		// The item is the position itself, not its URL.
		return position;
	}

	// 返回索引为position的项的ID
	@Override
	public long getItemId(int position) {
		return position;
	}

	

	/**
	 * Stored as the row view's tag, so recycled rows skip findViewById.
	 */
	static class ViewHolder { // 自定义控件集合
		ImageView imgurl; // 声明类型为 ImageView的控件对象
	}

	// 获得某一位置的数据视图
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder; // 声明自定义控件实例
		if (convertView == null) { // 当前视图为空，重新加载
			// 声明布局文件
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.imagelist_item, null);
			viewHolder = new ViewHolder(); // 创建对象
			// 获得资源文件中id为imagelist_item_imgurl的控件
			// findViewById在LayoutInflater中，所以要使用convertView来转换
			viewHolder.imgurl = (ImageView) convertView
					.findViewById(R.id.imagelist_item_imgurl);
			// 保存控件集合到视图中
			convertView.setTag(viewHolder);
		} else { // 当前视图已经加载，直接获取
			viewHolder = (ViewHolder) convertView.getTag(); // 从视图中直接获取继续来的控件集合
		}

		/*
		 * 先显示占位图，允许自动加载时再异步加载imgurls中的图片
		 */
		String imgurl = imgurls[position%imgurls.length];
		// Resetting to the placeholder first keeps a recycled row from showing its previous image
		// while the new one loads, or when loading is off.
		viewHolder.imgurl.setImageResource(R.drawable.empty_photo);
		
		if(autoload_img.equals("yes")){
			imageFetcher.loadImage(imgurl, viewHolder.imgurl);
		}		

		return convertView; // 返回视图对象
	}
}
