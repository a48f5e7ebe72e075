/*
 * Runs one download for the loading screen: call init, then set the address and version, then
 * startDownload. A PkgDownloader fetches into a per-type temp file in the cache dir. Its messages
 * reach the screen's handler through a main-looper relay, which turns the end message into apply's
 * result. endDownload discards the file and silences the relay.
 */
package com.xm.ddz.load;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.xm.ddz.log.XMLog;
import com.xm.ddz.utils.PkgDownloader;
import com.xm.ddz.utils.Utils;
import com.xm.ddz.utils.XZip;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * One update of the loading screen. It tells the screen's handler 0 started, 1 progress,
 * 3 done (applied) and 4 failed.
 */
public class DownloadAction {

	public static final int DOWNLOAD_APK = 0;
	public static final int DOWNLOAD_COCOS2DX_SO = 1;
	public static final int DOWNLOAD_RES = 2;
	public static final int DOWNLOAD_MAX = 3;

	private Activity mActivity;
	private Handler mHandler;
	private int mType;
	private String mUrl;
	private int mVersion;
	private PkgDownloader mDownloader;

	public void init(Activity activity, Handler handler, int type) {
		mActivity = activity;
		mHandler = handler;
		mType = type;
	}

	public void setDownloadUrl(String url) {
		mUrl = url;
	}

	public String getDownloadUrl() {
		return mUrl;
	}

	public void setDownloadVersion(int version) {
		mVersion = version;
	}

	public int getCurrentDownloadType() {
		return mType;
	}

	public long getLoadedBytes() {
		return mDownloader == null ? 0 : mDownloader.getLoadedBytes();
	}

	public long getTotalBytes() {
		return mDownloader == null ? 0 : mDownloader.getTotalBytes();
	}

	public void startDownload() {
		// One temp name per type, e.g. type 2 gives download2.tmp, so actions of different types
		// never share a file.
		String local = new File(mActivity.getCacheDir(), "download" + mType + ".tmp").getAbsolutePath();
		mDownloader = new PkgDownloader(local, mUrl);
		mDownloader.setMessageHandler(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 2) {
					// Short-circuit: apply runs only when arg1 says the whole file came, so a
					// cut-off download is never installed or unzipped.
					boolean done = msg.arg1 == 1 && apply(mActivity, mType, mVersion, mDownloader.getLocalFile());
					mHandler.sendEmptyMessage(done ? 3 : 4);
				} else {
					// Start and progress are passed on bare; the screen reads the byte counts
					// itself through getLoadedBytes and getTotalBytes.
					mHandler.sendEmptyMessage(msg.what);
				}
			}
		});
		mDownloader.tryToLoad();
	}

	public void endDownload() {
		if (mDownloader != null) {
			mDownloader.trash();
		}
	}

	/**
	 * Puts a whole download to use: the apk goes to the installer; the engine library is saved at
	 * UpgradeUtils.getDdzLibPath() and the resources unzipped into the download root, each with
	 * its version recorded.
	 */
	public static boolean apply(Context context, int type, int version, String file) {
		try {
			if (type == DOWNLOAD_APK) {
				return Utils.installApk(file, context);
			} else if (type == DOWNLOAD_COCOS2DX_SO) {
				InputStream in = new FileInputStream(file);
				OutputStream out = new FileOutputStream(UpgradeUtils.getDdzLibPath());
				XZip.copyStream(in, out);
				out.close();
				in.close();
				// Recorded only after the copy has finished, so a failed copy throws first and
				// keeps the old version; setLibVersion also resets the load status.
				UpgradeUtils.setLibVersion(version);
				return true;
			} else if (type == DOWNLOAD_RES) {
				XZip.UnZipFolder(file, UpgradeUtils.getDownloadResRoot());
				UpgradeUtils.setResVer(version);
				return true;
			}
		} catch (Exception e) {
			XMLog.Add(e.toString());
		}
		return false;
	}
}
