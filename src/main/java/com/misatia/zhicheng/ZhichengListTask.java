/*
 * Loads the title list JSON, from a cache file on external storage if one exists or from the
 * network otherwise. It writes three parallel arrays straight into the adapter it receives as its
 * only parameter. The JSON object must hold arrays under "zhichengs", "zigenames" and
 * "zhichengtypes", and on any failure the adapter gets the one-entry defaults instead.
 * onPostExecute then sets the adapter count to the length of the returned titles array and reveals
 * the list.
 */
package com.misatia.zhicheng;

import android.os.AsyncTask;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//异步任务类
class ZhichengListTask extends AsyncTask<Object,Void,String[]> {  //返回值应该与doInBackground一致
	/*以下为异步事务*/
	ZhichengListAdapter adapter;
	@Override
	protected String[] doInBackground(Object... params) {
		this.adapter=(ZhichengListAdapter)params[0];
		return this.getData();
	}
	@Override
	protected void onPostExecute(String[] result) {
		if (result != null) {
			// A failed load returns the one-entry default array, so the list shows the single
			// default row; an empty parsed array gives count 0.
			this.adapter.setCount(result.length);
			this.adapter.notifyDataSetChanged();
			this.adapter.setProgressInvisible();
			this.adapter.setListViewVisible();
		}
	}	
	
    public String[] getData(){
    	String[] zhicheng={"国家级工艺美术师"};
    	String[] zhichengtype={"国家"};
    	String[] zigename={"工艺美术师"};
    	try {
        	//缓存列表
        	String zhichengListPath=Environment.getExternalStorageDirectory() + "/www51potcom/cache/zhichenglist.dat";
			File dir=new File(Environment.getExternalStorageDirectory(),"/www51potcom/cache");
			if (!dir.exists()) {
				dir.mkdirs();
			}
			boolean cached=false;
			InputStream inStream=null;
			try {
				// An existing cache file is used as is, so the network is only asked when the file
				// is missing, for example after Setting clears the cache directory.
				inStream=new FileInputStream(zhichengListPath);
				cached=true;
			} catch (FileNotFoundException e) {
				inStream=null;
			}			
			if (inStream == null) {
				URL urlme=new URL("http://www.craft-portal.example/?module=android_zhichenglist_xml");
				HttpURLConnection urlConnection = (HttpURLConnection) urlme.openConnection();  
				urlConnection.setDoInput(true);  
				urlConnection.connect();   
				inStream = urlConnection.getInputStream(); 

			}
            if (inStream != null) {  
            	String data=CommonLibs.inputStream2String(inStream);
                try {
                	inStream.close();
                } catch (Exception e) {
                } 
                /*解析json格式*/
                try {
    				JSONArray zhichenglist;
    				JSONArray zigenamelist;
    				JSONArray zhichengtypelist;
                    JSONObject jsonObj = new JSONObject(data);
                    zhichenglist = jsonObj.getJSONArray("zhichengs");
                    zigenamelist = jsonObj.getJSONArray("zigenames");
                    zhichengtypelist = jsonObj.getJSONArray("zhichengtypes");
                    
                    List<String> zhichengs=new ArrayList<String>();
        	    	for(int i=0;i<zhichenglist.length();i++){
        	    		zhichengs.add(zhichenglist.getString(i));
        	    	}
        	    	adapter.zhichengs=zhichengs.toArray(new String[0]);
                    List<String> zigenames=new ArrayList<String>();
        	    	for(int i=0;i<zigenamelist.length();i++){
        	    		zigenames.add(zigenamelist.getString(i));
        	    	}
        	    	adapter.zigenames=zigenames.toArray(new String[0]);                
                    List<String> zhichengtypes=new ArrayList<String>();
        	    	for(int i=0;i<zhichengtypelist.length();i++){
        	    		zhichengtypes.add(zhichengtypelist.getString(i));
        	    	}
        	    	adapter.zhichengtypes=zhichengtypes.toArray(new String[0]);
                    // The cache is written only after all three arrays have parsed, so data that
                    // fails to parse is not cached; data read from the cache is not rewritten.
                    if (!cached) {//如果不是从缓存读取，则写入缓存
                    	CommonLibs.WriteFile(zhichengListPath, data);
                    }
            		// The returned array is the one just stored in the adapter, so the count
            		// matches zhichengs.
            		zhicheng=adapter.zhichengs;
                } catch (JSONException e) {
                	// Resets all three arrays, because a getString failure in a later loop can
                	// come after zhichengs was already replaced.
                	adapter.zhichengs=zhicheng;
                	adapter.zigenames=zigename;
                	adapter.zhichengtypes=zhichengtype;                	
                }     

            }else{
            	adapter.zhichengs=zhicheng;
        		adapter.zigenames=zigename;
        		adapter.zhichengtypes=zhichengtype;	        	
            }  
		} catch (Exception e) {
    		// IO and network failures fall back to the same defaults; zhicheng is only reassigned
    		// as the last step of a successful parse, so here the returned count is 1.
    		adapter.zhichengs=zhicheng;
    		adapter.zigenames=zigename;
    		adapter.zhichengtypes=zhichengtype;
		}
   
        return zhicheng; 
    }    	   
}
