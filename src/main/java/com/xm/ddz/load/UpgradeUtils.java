package com.xm.ddz.load;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.xm.ddz.log.XMLog;
import com.xm.ddz.xiaomi.mi.DDZApplication;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * What the updates brought down: the resource root, the engine library, their versions and the
 * library's load status (kept in DDZApplication.saveManager), and the resource init that the
 * application starts.
 */
public class UpgradeUtils {

	private static final String TAG = "UpgradeUtils";

	private static final String KEY_LIB_VERSION = "dl_lib_version";
	private static final String KEY_RES_VERSION = "dl_res_version";
	private static final String KEY_LIB_LOAD_STATUS = "dl_lib_load_status";

	private static final int LIB_LOAD_START = 0;
	private static final int LIB_LOAD_SUCC = 1;
	private static final int LIB_LOAD_FAIL = 2;

	private static boolean bResInitFinish = false;
	private static ResourceInitCallBack mResInitFinishCb;

	/** Where the downloaded resource pack is unzipped; files there win over the assets. */
	public static String getDownloadResRoot() {
		return DDZApplication.getInstance().getFilesDir().getAbsolutePath() + File.separator + "ximi_res";
	}

	/** The downloaded engine library. */
	public static String getDdzLibPath() {
		return DDZApplication.getInstance().getFilesDir().getAbsolutePath() + File.separator + "libximiddz.so";
	}

	/** Version of the downloaded engine library, 0 when none. */
	public static int getLibVersion() {
		return DDZApplication.saveManager.getData(KEY_LIB_VERSION, 0);
	}

	public static void setLibVersion(int version) {
		DDZApplication.saveManager.updateData(KEY_LIB_VERSION, version);
		// a new library gets its own first try
		DDZApplication.saveManager.updateData(KEY_LIB_LOAD_STATUS, LIB_LOAD_START);
		DDZApplication.saveManager.writeDataToFile();
	}

	/** Version of the downloaded resources, 0 when none. */
	public static int getResVer() {
		return DDZApplication.saveManager.getData(KEY_RES_VERSION, 0);
	}

	public static void setResVer(int version) {
		DDZApplication.saveManager.updateData(KEY_RES_VERSION, version);
		DDZApplication.saveManager.writeDataToFile();
	}

	/** True unless a downloaded library is recorded and its last load did not fail. */
	public static boolean isLoadLibInAssets() {
		return getLibVersion() == 0
				|| DDZApplication.saveManager.getData(KEY_LIB_LOAD_STATUS, 0) == LIB_LOAD_FAIL;
	}

	private static void setDlLibFileLoadStatus(int status) {
		DDZApplication.saveManager.updateData(KEY_LIB_LOAD_STATUS, status);
		DDZApplication.saveManager.writeDataToFile();
	}

	public static void setDlLibFileLoadStatus_Start() {
		setDlLibFileLoadStatus(LIB_LOAD_START);
	}

	public static void setDlLibFileLoadStatus_Succ() {
		setDlLibFileLoadStatus(LIB_LOAD_SUCC);
	}

	public static void setDlLibFileLoadStatus_Fail() {
		setDlLibFileLoadStatus(LIB_LOAD_FAIL);
	}

	/** The image from the download root (place 2) or the assets (place 1), else null. */
	public static Bitmap LoadRes(String name) {
		int place = LoadingManager.getFilePlace(name);
		if (place == 2) {
			return BitmapFactory.decodeFile(getDownloadResRoot() + File.separator + name);
		} else if (place == 1) {
			try {
				InputStream is = DDZApplication.getInstance().getAssets().open(name);
				Bitmap bm = BitmapFactory.decodeStream(is);
				is.close();
				return bm;
			} catch (IOException e) {
				Log.d(TAG, e.toString());
			}
		}
		return null;
	}

	/** Fetches the connect config on a worker thread, then tells the callback. */
	public static void startResInit() {
		synchronized (UpgradeUtils.class) {
			bResInitFinish = false;
			mResInitFinishCb = null;
		}
		new Thread(new Runnable() {
			public void run() {
				try {
					ConnectCfg.initCfg();
				} catch (RuntimeException e) {
					// a reply that is no JSON object: the config stays unfetched
					XMLog.Add(e.toString());
				}
				ResourceInitCallBack cb;
				synchronized (UpgradeUtils.class) {
					bResInitFinish = true;
					cb = mResInitFinishCb;
				}
				if (cb != null) {
					cb.initFinish();
				}
			}
		}).start();
	}

	public static synchronized boolean isResInitFinish() {
		return bResInitFinish;
	}

	public static void setResInitFinishCb(ResourceInitCallBack cb) {
		synchronized (UpgradeUtils.class) {
			if (!bResInitFinish) {
				mResInitFinishCb = cb;
				return;
			}
		}
		cb.initFinish();
	}
}
