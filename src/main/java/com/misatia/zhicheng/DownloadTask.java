/*
 * Downloads a url to a local file on a background thread and reports byte counts to a
 * ProgressDialog. Back on the UI thread, it either shows a failure toast or asks the system to
 * open the file as an APK install. execute must get its arguments in the order url, path, dialog,
 * context. doInBackground stores the dialog and context in fields that the UI-thread callbacks
 * read later.
 */
package com.misatia.zhicheng;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

//下载新版本apk并显示进度，完成后请求系统安装
class DownloadTask extends AsyncTask<Object,Integer,File> {
	ProgressDialog pd;
	Context context;

	@Override
	protected File doInBackground(Object... params) {
		// The params are positional and cast without checks; a wrong order or type throws
		// ClassCastException before the try and fails the task.
		String url = (String) params[0];
		File file = new File((String) params[1]);
		pd = (ProgressDialog) params[2];
		context = (Context) params[3];
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(5 * 1000);
			// This is -1 when the server sends no length, and that value is passed to setMax as
			// is.
			int total = conn.getContentLength();
			InputStream is = conn.getInputStream();
			FileOutputStream fos = new FileOutputStream(file);
			byte[] buffer = new byte[4096];
			int done = 0;
			int n;
			// Publishing (total, 0) before the first read shows the dialog even while the first
			// chunk is still arriving.
			publishProgress(total, done);
			while ((n = is.read(buffer)) != -1) {
				fos.write(buffer, 0, n);
				done += n;
				// For a 10000-byte file the updates run (10000, 0), (10000, 4096), (10000, 8192),
				// (10000, 10000), assuming full reads.
				publishProgress(total, done);
			}
			fos.close();
			is.close();
			return file;
		} catch (Exception e) {
			// Any failure returns null, which onPostExecute turns into the failure toast.
			return null;
		}
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		// The dialog is shown on the first progress update, not when the task starts.
		if (!pd.isShowing()) {
			pd.show();
		}
		pd.setMax(values[0]);
		pd.setProgress(values[1]);
	}

	@Override
	protected void onPostExecute(File file) {
		// The dialog is dismissed before branching, so it closes on both success and failure.
		pd.dismiss();
		if (file == null) {
			Toast.makeText(context, "下载失败，请稍后再试", Toast.LENGTH_SHORT).show();
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		// NEW_TASK lets startActivity work when the stored context is not an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
