/*
 * Background update check: it fetches update info from the URL in the serverUrl string resource,
 * compares its version with the installed versionName, and on a mismatch shows a non-cancelable
 * dialog whose confirm button hands the download to DownloadTask. doInBackground receives the
 * context and the message flag, and getData stores the parsed result in the info field.
 * onPostExecute then runs on the UI thread and reads that field through isNeedUpdate and
 * showUpdateDialog.
 */
package com.misatia.zhicheng;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.Toast;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

//异步任务类
class UpdateInfoTask extends AsyncTask<Object,Void,UpdateInfo> {  //返回值应该与doInBackground一致
	private Context context;
	/**
	 * 1 shows toasts for errors and the up-to-date case; any other value keeps those cases silent.
	 */
	private int showMsg=0;
	UpdateInfo info;
	/*以下为异步事务*/
	@Override
	protected UpdateInfo doInBackground(Object... params) {
		this.context=(Context)params[0];
		// Expects params[0] to be a Context and params[1] an Integer; a wrong type throws
		// ClassCastException here, outside the try.
		this.showMsg=(Integer)params[1];
		UpdateInfo info=null;
		try {
			info=this.getData();
		} catch (Exception e) {
			// Any network or parse failure becomes null, which onPostExecute reports as an error.
			info=null;
		}
		return info;
	}
	
	private String getVersion() {
		String version="";
		try {
			PackageManager packageManager = context.getPackageManager();
			// getPackageName()是当前应用的包名
			PackageInfo packInfo = packageManager.getPackageInfo(context.getPackageName(),0);
			version = packInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		// Returns the empty string if the package is not found, so any non-empty remote version
		// then counts as an update.
		return version;
	}
	private boolean isNeedUpdate(){
		boolean return_value=false;
		String version=info.getVersion();
		if (version.equals("")) {
			if (showMsg==1){
				Toast.makeText(this.context, "检测出错，请稍后再试", Toast.LENGTH_SHORT).show();
			}
		}else{
			// Plain string inequality, not an ordering: remote "1.0" against installed "1.1" still
			// returns true and offers the download.
			if (version.equals(this.getVersion())){
				if (showMsg==1){
					Toast.makeText(this.context, "已是最新版本，无需更新", Toast.LENGTH_SHORT).show();
				}
			}else{
				return_value=true;
			}
		}
		return return_value;

	}
	
	private void showUpdateDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setIcon(android.R.drawable.ic_dialog_info);
		builder.setTitle("升级提醒");
		builder.setMessage(info.getDescription());
		builder.setCancelable(false);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
					// sdcard exists
					//创建目录
					File dir=new File(Environment.getExternalStorageDirectory(),"/www51potcom/zhicheng");
					if (!dir.exists()) {
						dir.mkdirs();
					}
					final ProgressDialog pd = new ProgressDialog(context);
					pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
					pd.setMessage("正在下载...");
					// Points into the directory created just above; the ProgressDialog is only
					// built here and passed on for DownloadTask to use.
					final String localfile=Environment.getExternalStorageDirectory() + "/www51potcom/zhicheng/new.apk";
					DownloadTask downloadtask=new DownloadTask();
					downloadtask.execute(info.getUrl(),localfile,pd,context);
				}else{
					Toast.makeText(context, "SD卡不可用，请插入SD卡",Toast.LENGTH_SHORT).show();
				}
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			//取消更新
			@Override
			public void onClick(DialogInterface dialog, int which) {
				//do nothing
			}
		});
		// 显示对话框
		builder.create().show();
	}
	@Override
	protected void onPostExecute(UpdateInfo result) {
		if (result==null) {
			if (showMsg==1){
				Toast.makeText(context, "检测出错，请稍后再试", Toast.LENGTH_SHORT).show();
			}
		}else{
			if (this.isNeedUpdate()){
				this.showUpdateDialog();
			}
		}
	}	
	
    public UpdateInfo getData() throws Exception{  
    	String path = context.getResources().getString(R.string.serverUrl);
    	URL url  = new URL(path);  
        HttpURLConnection conn = (HttpURLConnection)url.openConnection();  
        // Connect timeout of 5000 ms; any exception thrown from here propagates to doInBackground,
        // which turns it into null.
        conn.setConnectTimeout(5 * 1000);  
        conn.setRequestMethod("GET");  
        InputStream inStream = conn.getInputStream(); 
        // Assigning the field, not just returning, is what lets isNeedUpdate and showUpdateDialog
        // read the result later.
        info = UpdateInfoParser.getUpdateInfo(inStream);
        try {
            inStream.close();
        } catch (Exception e) {
        }         
        return info; 
    }  	     
}
