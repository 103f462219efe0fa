/*
 * Fetches one author's detail JSON off the UI thread, preferring a cached copy on external
 * storage. execute must be given the AuthorDetail activity and a URL string; an empty URL is
 * swapped for the default detail endpoint. getData reads the cache file unless the activity's
 * skipCache is set, otherwise it downloads, parses the text and writes it to the cache only when
 * it came from the network and parsed. onPostExecute hands a non-null result back to setData, so
 * any failure leaves the placeholders showing.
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

import org.json.JSONException;
import org.json.JSONObject;

class AuthorDetailTask extends AsyncTask<Object, Void, JSONObject>{
	AuthorDetail authorDetail;
	String dataUrl = "";
	
	@Override
    protected JSONObject doInBackground(Object... params) {
		authorDetail = (AuthorDetail)params[0];
		this.dataUrl = (String)params[1];
		
		if(this.dataUrl.equals("")){
			this.dataUrl = "http://www.teaware.example/?module=android_author_detail";
		}
		
    	return getData();
    }
	
	@Override
    protected void onPostExecute(JSONObject result) {
		if(result!=null){
			authorDetail.setData(result);
		}
    }
	
	public JSONObject getData() {
		try {			
			String authorDetailPath;
			boolean cached = false;
			
			if(dataUrl == ""){
				dataUrl = "http://www.teaware.example/?module=android_author_detail";
			}
			
			//获取网络文件数据
			authorDetailPath = Environment.getExternalStorageDirectory()+"/www51potcom/cache/";
			// Each URL gets its own file named author, then the MD5 hex of the URL, then .dat; the
			// author prefix keeps it apart from the list cache made for the same URL.
			authorDetailPath += "author"+CommonLibs.getMD5Str(dataUrl)+".dat";
			
			File oDir = new File(Environment.getExternalStorageDirectory(),"/www51potcom/cache");
			if(!oDir.exists()){   
				oDir.mkdirs();   
			}
			
			InputStream is = null;
			try {
				if(!authorDetail.skipCache){
					is = new FileInputStream(authorDetailPath);
					// Set only once the file has opened, so a missing file falls through to the
					// network and that download is then cached.
					cached = true;
				}
			} catch (FileNotFoundException e) {
				
			}
			
			if(is == null){
				URL urlme;
				if(dataUrl != ""){
					urlme = new URL(dataUrl);
				}else{
					urlme = new URL("http://www.teaware.example/?module=android_author_detail");
				}
				
				HttpURLConnection connection = (HttpURLConnection)urlme
				.openConnection();
				connection.setDoInput(true);
				connection.connect();
					
				is = connection.getInputStream();
			}
				
			if(is != null){
				String authorjson = CommonLibs.inputStream2String(is);
				try {
					is.close();
				} catch (Exception e) {
					
				}
				
				try {
					JSONObject jsonObj = new JSONObject(authorjson);
					
					if (!cached) {
						CommonLibs.WriteFile(authorDetailPath, authorjson);
			        }
					return jsonObj;					
				} catch (JSONException e) {
				}				
				
			}else{
				return null;
			}
			
		} catch (Exception e) {
			return null;
		}
		return null;
	}
}
