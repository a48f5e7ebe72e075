/*
 * Photo upload for the engine: startShowPhotoAlbum opens PhotoActivity. initAliYunSdk reads the
 * saved path, file name and upload address from ThirdAliYunData and PUTs the file on a new thread.
 * It reports the address to the engine only on success, and it closes PhotoActivity on the main
 * thread either way.
 */
package com.xm.ddz.third.picture;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.xm.ddz.utils.XZip;
import com.xm.ddz.xiaomi.mi.XMDdz;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The photo upload: PhotoActivity chooses and saves the photo, initAliYunSdk puts it to the
 * upload address and hands that address to the engine.
 */
public class ThirdAliYunSdk {

	private static final String TAG = "ThirdAliYunSdk";

	public static void startShowPhotoAlbum(Context context) {
		Intent intent = new Intent(context, PhotoActivity.class);
		// Needed because the context may not be an activity, and starting an activity from any
		// other context requires a new task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/** Uploads the saved photo by HTTP PUT on a worker thread, then lets PhotoActivity finish. */
	public static void initAliYunSdk(Context context) {
		final ThirdAliYunData data = ThirdAliYunData.mThirdAliYunData;
		final File file = new File(data.getUploadFilePath(), data.getOssFileName());
		// Plain concatenation, e.g. an address ending "/pics/" and the name "p1.jpg" give
		// "/pics/p1.jpg", so the address must carry its own trailing separator.
		final String address = data.getUploadUrl() + data.getOssFileName();
		new Thread(new Runnable() {
			public void run() {
				if (upload(file, address)) {
					XMDdz.sendMessageFromJni(XMDdz.SDK_UPLOADFILE_ALIYUN_Url, address);
				}
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					public void run() {
						PhotoActivity.finishPhotoActivityMe();
					}
				});
			}
		}).start();
	}

	private static boolean upload(File file, String address) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(address).openConnection();
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(10000);
			conn.setRequestMethod("PUT");
			conn.setDoOutput(true);
			conn.setFixedLengthStreamingMode(file.length());
			OutputStream out = conn.getOutputStream();
			InputStream in = new FileInputStream(file);
			XZip.copyStream(in, out);
			in.close();
			out.close();
			int code = conn.getResponseCode();
			conn.disconnect();
			// Any 2xx counts, e.g. 200 or 201 both divide to 2; any other code or an IOException
			// returns false.
			return code / 100 == 2;
		} catch (IOException e) {
			Log.d(TAG, e.toString());
			return false;
		}
	}
}
