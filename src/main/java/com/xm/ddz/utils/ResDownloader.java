package com.xm.ddz.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.xm.ddz.load.DownloadAction;

import org.cocos2dx.lib.Cocos2dxMessages;

import java.io.File;

/**
 * The engine's own download (XMDdz codes 8 to 11), put to use like the loading screen's
 * (DownloadAction.apply). The engine hears the progress as code 8 with the percent, and the end
 * as code 9 with 1 (applied) or 0 (failed).
 */
public class ResDownloader {

	public static final int MSG_PROGRESS = 8;
	public static final int MSG_END = 9;

	private static Context mContext;
	private static int mType = DownloadAction.DOWNLOAD_RES;
	private static int mVersion = 0;
	private static PkgDownloader mDownloader;

	public static void init(Context context) {
		mContext = context;
	}

	public static void setDownloadType(int type) {
		mType = type;
	}

	public static void setDownloadVersion(int version) {
		mVersion = version;
	}

	public static void startDownload(String url) {
		endDownload();
		final int type = mType;
		final int version = mVersion;
		final PkgDownloader downloader = new PkgDownloader(
				new File(mContext.getCacheDir(), "res_download.tmp").getAbsolutePath(), url);
		downloader.setMessageHandler(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (downloader != mDownloader) {
					return; // a stopped download
				}
				if (msg.what == 1 && downloader.getTotalBytes() > 0) {
					Cocos2dxMessages.SendMessgesI(MSG_PROGRESS,
							(int) (downloader.getLoadedBytes() * 100 / downloader.getTotalBytes()));
				} else if (msg.what == 2) {
					boolean done = msg.arg1 == 1
							&& DownloadAction.apply(mContext, type, version, downloader.getLocalFile());
					Cocos2dxMessages.SendMessgesI(MSG_END, done ? 1 : 0);
				}
			}
		});
		mDownloader = downloader;
		downloader.tryToLoad();
	}

	public static void endDownload() {
		if (mDownloader != null) {
			mDownloader.trash();
			mDownloader = null;
		}
	}
}
