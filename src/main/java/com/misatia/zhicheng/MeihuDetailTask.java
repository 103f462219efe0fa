/*
 * Fetches the detail JSON for MeihuDetail on a background thread and hands the parsed object back
 * to the activity on the main thread. It prefers a file cache keyed by the MD5 of the URL and
 * falls back to an HTTP GET. Network responses are written to the cache only after they parse as
 * JSON, and any failure yields null, which onPostExecute ignores.
 */
package com.misatia.zhicheng;

import android.os.AsyncTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

class MeihuDetailTask extends AsyncTask<Object,Void,JSONObject> {
       String dataUrl = "";

       MeihuDetail meihuDetail;
       
       @Override
       protected JSONObject doInBackground(Object... p) {
              // Expects (MeihuDetail, String) in that order; the URL must be non-null, which
              // MeihuDetail ensures.
              meihuDetail = (MeihuDetail)p[0];
              dataUrl = (String)p[1];
              
              if(dataUrl.equals("")){
            	  dataUrl = "http://www.shop.example/?module=android_meihu_detail";
              }

              return getData();
       }

       @Override
       protected void onPostExecute(JSONObject jsonobj) {
              // Null means failure, so the activity keeps its placeholder text.
              if(jsonobj != null) {
            	  meihuDetail.setData(jsonobj);
              }
       }
   
       public JSONObject getData() {
           try{
        	   boolean from_cache = false;
        	   
        	   if(dataUrl == ""){
        		   dataUrl = "http://www.shop.example/?module=android_meihu_detail";
        	   }
        	   
        	   File cDir = new File(meihuDetail.getCacheDir(),"www51potcom");
        	   // The cache file is "pot" + MD5 of the URL + ".dat" in a subdirectory of the app
        	   // cache dir, so each URL gets its own file.
        	   String cachePath = new File(cDir, "pot" + CommonLibs.getMD5Str(dataUrl) + ".dat").getPath();
        	   
	           URL url = null;
		       InputStream is = null;
		       //优先尝试从缓存获取数据
		       if(!cDir.exists()){
		    	   cDir.mkdirs();
		       }
		       try {
		    	   // The activity's skipCache flag forces the network path even when a cached file
		    	   // exists.
		    	   if(!meihuDetail.skipCache){
		    		   is = new FileInputStream(cachePath);//抛出 FileNotFoundException
		    		   from_cache = true;
		    	   }
		       }catch (FileNotFoundException e) {
		    	   is = null;
		       }
	           
	          //如果没有成功则从网络读取
	          if(is == null){
	              if(dataUrl != ""){
	            	  url = new URL(dataUrl);
	              }else{
	            	  url = new URL("http://www.shop.example/?module=android_meihu_detail");
	              }
	     		  HttpURLConnection conn = (HttpURLConnection) url.openConnection();
	              conn.setDoInput(true);
	              conn.connect();
	              is = conn.getInputStream();
	          }
	          
	          if(is == null){
	        	  return null;
	          }
	          
	          String meihujson = CommonLibs.inputStream2String(is);
	          try {
        		  is.close();
			  } catch (Exception e1) {
			  }
	          
              try {
				JSONObject jsonobj = new JSONObject(meihujson);
				// Only network data is written, so a cached read never rewrites its own file and
				// unparseable responses are never cached.
				if(!from_cache){
					//写入缓存
					CommonLibs.WriteFile(cachePath, meihujson);
				}
				return jsonobj;
              } catch (JSONException e) {
				return null;
              }
              
           } catch (Exception ex) {
               
        	   return null;
           } 
       }
}
