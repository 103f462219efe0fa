/*
 * Runs the same fetch, cache and parse path as PlistNewTask, but for a PlistAdapter and a default
 * list address without the tag parameter. doInBackground reads the adapter and URL, getData
 * replaces the adapter's four arrays with the JSON content or with one placeholder each, and
 * onPostExecute sets the count to the full length of the returned names array and refreshes the
 * list, without a cap and without touching any progress bar or list visibility.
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class PlistTask extends AsyncTask<Object,Void,String[]> {
	PlistAdapter adapter;
	String dataUrl="";
    protected String[] doInBackground(Object... params) {
    	// params[0] must be the adapter and params[1] a non-null URL string.
    	adapter =(PlistAdapter)params[0];
        dataUrl =(String)params[1];
        if(dataUrl.equals("")){
        	dataUrl="http://catalog.example/?module=android_plist";
        }
        return getData();
    }
    protected void onPostExecute(String[] result) {
       if(result!=null){
    	   // No cap here: 12 fetched names give 12 rows, and the placeholder fallback gives one.
    	   adapter.setCount(result.length);
    	   adapter.notifyDataSetChanged(); 
       }
    }
    
    public  String[] getData() {
    	String[] imgurl={"http://catalog.example/public_html/images/nophoto.gif"};//头像
    	String[] aname={"老师名"};//老师姓名
    	String[] pname={"壶名"};//壶名
    	String[] url={"http://catalog.example/?module=android_meihu_detail&pid=2323"};//美壶详细
    	try{   

    		boolean fromcache=false;
    		if(dataUrl=="")
    			dataUrl="http://catalog.example/?module=android_plist";
    	   	String pListPath = Environment.getExternalStorageDirectory() + "/catalogapp/cache/";
    		// The file name depends only on the URL's MD5, so each distinct URL has its own file.
    		pListPath=pListPath+"plist"+CommonLibs.getMD5Str(dataUrl)+".dat";
    		InputStream is =null; 
    	   	File dir = new File(Environment.getExternalStorageDirectory(),"/catalogapp/cache");
    	   	if (!dir.exists()) {
    	    	dir.mkdirs();  
    	   	}	  	   	
			try {
				// deleteFile is called on the path before the open; only a FileNotFoundException
				// from the open sends control to the network branch, and other exceptions end in
				// the outer catch.
				CommonLibs.deleteFile(new File(pListPath));
				is = new FileInputStream( pListPath );
				fromcache=true;
			} catch(FileNotFoundException e) {
				is =null;
			}
			if(is==null){
				URL urlme;			
				if(dataUrl!=""){
					 urlme = new URL(dataUrl);
				}else{
					 urlme = new URL("http://catalog.example/?module=android_plist");
				}
			    HttpURLConnection conn   = (HttpURLConnection)   urlme.openConnection();
			    conn.setDoInput(true);
			    conn.connect();    
			    is  = conn.getInputStream();
			}   
		    if(is!=null){ 		
		    	String data =CommonLibs.inputStream2String(is);
		    	try{
		    		is.close();
		    	}catch(Exception e){}
		    	if(!fromcache){
		    		// Only network text is saved, so the next call for the same URL finds it at
		    		// this path.
		    		CommonLibs.WriteFile(pListPath,data);
		    	}
		    	 JSONArray imgurllist;
				 JSONArray anamelist;
				 JSONArray pnamelist;
				 JSONArray urllist;
				 
		    	try {
					// The object must hold imgurls, anames, pnames and urls as arrays; a missing
					// key throws JSONException and returns the placeholders at once.
					JSONObject jsonObj = new JSONObject(data);
					 imgurllist = jsonObj.getJSONArray("imgurls");             
					 anamelist = jsonObj.getJSONArray("anames");    
					 pnamelist = jsonObj.getJSONArray("pnames");    
					 urllist = jsonObj.getJSONArray("urls");    
				} catch (JSONException e) {
					adapter.anames = aname;
					adapter.pnames = pname;
					adapter.imgurls = imgurl;
					adapter.urls = url;		
					return aname;
				}
				ArrayList<String> strs = new ArrayList<String>();       
				for(int j=0;j<imgurllist.length();j++){     
					strs.add(imgurllist.getString(j));       
				}        
				adapter.imgurls = strs.toArray(new String[0]);    
		 
		   
				ArrayList<String> anamestrs = new ArrayList<String>();       
				for(int j=0;j<anamelist.length();j++){     
					anamestrs.add(anamelist.getString(j));       
				}        
				adapter.anames= anamestrs.toArray(new String[0]); 
		   
				ArrayList<String> pnamestrs = new ArrayList<String>();       
				for(int j=0;j<pnamelist.length();j++){     
					pnamestrs.add(pnamelist.getString(j));       
				}        
				adapter.pnames = pnamestrs.toArray(new String[0]);
				
				ArrayList<String> urlstrs = new ArrayList<String>();       
				for(int j=0;j<urllist.length();j++){     
					urlstrs.add(urllist.getString(j));       
				}        
				adapter.urls = urlstrs.toArray(new String[0]);
				
				// The names array's length sets the row count after the task finishes.
				return adapter.anames;
		    }
			adapter.anames = aname;
			adapter.pnames = pname;
			adapter.imgurls = imgurl;
			adapter.urls = url;
			    
    	}catch(Exception e){
    		// Any failure, including one thrown midway through copying, resets all four arrays to
    		// single placeholders.
    		adapter.anames = aname;
			adapter.pnames = pname;
			adapter.imgurls = imgurl;
			adapter.urls = url;
		}								
       	return aname;
    }       
}
