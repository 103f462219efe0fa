/*
 * Static helpers shared across the app: reading a whole stream as bytes or UTF-8 text, writing a
 * string to a file with errors ignored, a lowercase hex MD5, a WIFI check, and a recursive delete.
 * readBytes closes the stream it is given, so its callers (inputStream2String here and
 * ImageFetcher.download) must not use the stream afterwards.
 */
package com.misatia.zhicheng;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;

public class CommonLibs {
	//读取输入流的全部文本(UTF-8)
	public static String inputStream2String(InputStream in) throws IOException {
		// readBytes has already closed the stream by the time the bytes are decoded as UTF-8.
		return new String(readBytes(in), "UTF-8");
	}

	//读取输入流的全部字节，读完或出错都关闭它
	public static byte[] readBytes(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Each read returns up to 4096 bytes, and the loop ends only on -1; for example, a
		// 10000-byte stream may arrive as reads of 4096, 4096 and 1808.
		byte[] buffer = new byte[4096];
		int n;
		try {
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
		} finally {
			// The finally block closes the stream even when a read throws; the exception then
			// propagates and any bytes read so far are dropped.
			in.close();
		}
		return out.toByteArray();
	}

	//写入缓存文件，失败时不影响已读取的数据
	public static void WriteFile(String path, String data) {
		try {
			// The file is created or truncated. Every IOException, including a missing parent
			// folder, is swallowed, so the caller gets no sign of failure.
			FileOutputStream out = new FileOutputStream(path);
			out.write(data.getBytes("UTF-8"));
			out.close();
		} catch (IOException e) {
		}
	}

	//32位小写MD5
	public static String getMD5Str(String str) {
		try {
			// MD5 always yields 16 bytes, which become 32 hex characters. A null str throws
			// NullPointerException inside the try, so it comes out wrapped in RuntimeException.
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// The mask turns the signed byte into 0..255, so -1 prints as "ff" rather than a
				// sign-extended value, and %02x pads 0x0a to "0a".
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	//当前网络是否为已连接的WIFI
	public static boolean isWifiConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo returns null when no network is active, so that check comes first.
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.getType() == ConnectivityManager.TYPE_WIFI && info.isConnected();
	}

	//删除文件夹及其全部内容
	public static void delete(File file) {
		// listFiles returns null for a plain file or an unreadable folder, which ends the
		// recursion. Children are deleted first because File.delete fails on a non-empty folder.
		File[] files = file.listFiles();
		if (files != null) {
			for (File f : files) {
				delete(f);
			}
		}
		deleteFile(file);
	}

	public static void deleteFile(File file) {
		// The boolean result of delete is ignored, so a file that cannot be removed stays without
		// notice.
		file.delete();
	}
}
