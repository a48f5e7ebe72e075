package com.xm.ddz.utils;

import android.os.Handler;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one file on a worker thread. Messages to the handler: 0 start, 1 progress, 2 end with
 * arg1 1 when the whole file came (all of a known length, or a stream that ended normally).
 */
public class PkgDownloader {

	private static final String TAG = "PkgDownloader";

	private final String mLocalFile;
	private final String mUrl;
	private Handler mHandler;
	private volatile long mLoadedBytes = 0;
	private volatile long mTotalBytes = 0;
	private volatile boolean mTrashed = false;

	public PkgDownloader(String localFile, String url) {
		mLocalFile = localFile;
		mUrl = url;
	}

	public void setMessageHandler(Handler handler) {
		mHandler = handler;
	}

	public String getRemoteAddress() {
		return mUrl;
	}

	public String getLocalFile() {
		return mLocalFile;
	}

	public long getLoadedBytes() {
		return mLoadedBytes;
	}

	/** 0 while unknown. */
	public long getTotalBytes() {
		return mTotalBytes;
	}

	public void tryToLoad() {
		new Thread(new Runnable() {
			public void run() {
				load();
			}
		}).start();
	}

	/** Stops the download and deletes what came; the handler hears no more. */
	public void trash() {
		mTrashed = true;
		new File(mLocalFile).delete();
	}

	private void send(int what, int arg1) {
		if (!mTrashed && mHandler != null) {
			mHandler.obtainMessage(what, arg1, 0).sendToTarget();
		}
	}

	private void load() {
		boolean whole = false;
		send(0, 0);
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(mUrl).openConnection();
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(10000);
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				mTotalBytes = Math.max(conn.getContentLengthLong(), 0);
				InputStream in = conn.getInputStream();
				OutputStream out = new FileOutputStream(mLocalFile);
				try {
					byte[] buffer = new byte[8192];
					int n;
					while (!mTrashed && (n = in.read(buffer)) > 0) {
						out.write(buffer, 0, n);
						mLoadedBytes += n;
						send(1, 0);
					}
				} finally {
					out.close();
					in.close();
				}
				whole = mTotalBytes == 0 || mLoadedBytes == mTotalBytes;
			}
			conn.disconnect();
		} catch (IOException e) {
			Log.d(TAG, e.toString());
		}
		send(2, whole ? 1 : 0);
	}
}
