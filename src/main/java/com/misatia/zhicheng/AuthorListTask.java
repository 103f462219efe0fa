/*
 * Loads the author list JSON in the background and fills an AuthorListAdapter's url, name and
 * title arrays. execute takes the adapter and a URL, and an empty URL is replaced by the default
 * list endpoint. getData uses the cached file unless skipCache is set; otherwise it downloads, and
 * caches the text once its three arrays are found, then copies each array into the adapter. Its
 * return value only sets the row count: onPostExecute uses its length, notifies the adapter and
 * shows the list in place of the progress bar.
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

class AuthorListTask extends AsyncTask<Object, Void, String[]>{

	AuthorListAdapter adapter;
	String dataUrl = "";
	
	@Override
    protected String[] doInBackground(Object... params) {
		adapter = (AuthorListAdapter)params[0];
		this.dataUrl = (String)params[1];
		
		if(this.dataUrl.equals("")){
			this.dataUrl = "http://www.teaware.example/?module=android_author_zhicheng_xml";
		}
		
    	return getData();
    }
	
	@Override
    protected void onPostExecute(String[] result) {
		if(result!=null){
			adapter.setCount(result.length);
			adapter.notifyDataSetChanged();
			
			adapter.setProgressInvisible();
			adapter.setListViewVisible();
		}
    }
	
	public String[] getData() {
		//json格式
		//{urls:[''],anames:[''],zhichengs:['']}
		String[] res_url = {"http://www.teaware.example/?module=android_author_product_xml&aid=1"};
		String[] res_aname = {"王建国"};
		String[] res_zhicheng = {"国家级工艺美术师"};
		try {
			boolean cached = false;
			if(dataUrl == ""){
				dataUrl = "http://www.teaware.example/?module=android_author_zhicheng_xml";
			}
			String authorListPath;
			
			//获取网络文件数据
			authorListPath = Environment.getExternalStorageDirectory()+"/www51potcom/cache/";
			authorListPath += "authorlist"+CommonLibs.getMD5Str(dataUrl)+".dat";
			
			File oDir = new File(Environment.getExternalStorageDirectory(),"/www51potcom/cache");
			if(!oDir.exists()){   
				oDir.mkdirs();   
			}
			
			InputStream is = null;
			try {
				// As in the detail task, the cached flag is set only after the file opens; a
				// missing file leads to a download that is then written to this path.
				if(!adapter.skipCache){
					is = new FileInputStream(authorListPath);
					cached = true;
				}
			} catch (FileNotFoundException e) {
				
			}
			
			if(is == null){
				URL urlme;
				if(dataUrl != ""){
					urlme = new URL(dataUrl);
				}else{
					urlme = new URL("http://www.teaware.example/?module=android_author_zhicheng_xml");
				}
				
				HttpURLConnection connection = (HttpURLConnection)urlme
				.openConnection();
				connection.setDoInput(true);
				connection.connect();
					
				is = connection.getInputStream();
			}
				
			if(is != null){
				String urljson = CommonLibs.inputStream2String(is);
				try {
					is.close();
				} catch (Exception e) {
					
				}
				
				JSONArray urls;
				JSONArray anames;
				JSONArray zhichengs;					
				try {
					JSONObject jsonObj = new JSONObject(urljson);
					
					urls = jsonObj.getJSONArray("urls");		
					anames = jsonObj.getJSONArray("anames");
					zhichengs = jsonObj.getJSONArray("zhichengs");
				} catch (JSONException e) {
					// Unparseable text, or text lacking any of the three keys, returns the
					// one-entry fallback without touching the adapter arrays, so the count becomes
					// 1 and the first row keeps whatever name and title the adapter already held;
					// nothing is cached.
					return res_url;
				}				
				if (!cached) {
					CommonLibs.WriteFile(authorListPath, urljson);
		        }
				
				ArrayList<String> urlstrs = new ArrayList<String>();
		        for (int i = 0; i < urls.length(); i++) {
		            urlstrs.add(urls.getString(i));
		        }
		        
		        adapter.urls = urlstrs.toArray(new String[0]);  
		        
		        ArrayList<String> anamestrs = new ArrayList<String>();
		        for (int i = 0; i < anames.length(); i++) {
		            anamestrs.add(anames.getString(i));
		        }
		        
		        adapter.anames = anamestrs.toArray(new String[0]);  
		        
		        ArrayList<String> zhichengstrs = new ArrayList<String>();
		        for (int i = 0; i < zhichengs.length(); i++) {
		            zhichengstrs.add(zhichengs.getString(i));
		        }
		        
		        adapter.zhichengs = zhichengstrs.toArray(new String[0]); 
		        
				// Returns the new names, so the row count equals the number of names; the url and
				// title arrays are sized from their own JSON arrays.
				return adapter.anames;					
				
			}else{
				adapter.anames = res_aname;
				adapter.zhichengs = res_zhicheng;
			}
			
		} catch (Exception e) {
			adapter.anames = res_aname;
			adapter.zhichengs = res_zhicheng;
		}
		return res_aname;
	}
}
