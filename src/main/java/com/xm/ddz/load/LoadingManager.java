package com.xm.ddz.load;

import android.app.Activity;
import android.content.Intent;

import com.xm.ddz.xiaomi.mi.DDZApplication;
import com.xm.ddz.xiaomi.mi.XMDdz;

import java.io.File;
import java.io.IOException;

/**
 * The order of the launch screens: Logo3rdActivity (the launcher), VideoViewActivity when the
 * clip is there, LogoXMActivity when it has its image, then the game (XMDdz).
 */
public class LoadingManager {

	private static final String VIDEO_FILE_NAME = "image/mp4/mi.mp4";

	// the current screen: VideoView 1, Logo3rd 2, LogoXM 4, Maintain 5
	private static int mSequence = 0;

	public static void setSequence(int sequence) {
		mSequence = sequence;
	}

	/** 2: under the download root, 1: in the assets, 0: neither. */
	public static int getFilePlace(String name) {
		if (new File(UpgradeUtils.getDownloadResRoot(), name).exists()) {
			return 2;
		}
		try {
			DDZApplication.getInstance().getAssets().open(name).close();
			return 1;
		} catch (IOException e) {
			return 0;
		}
	}

	public static void startNext(Activity activity) {
		Class<?> next = XMDdz.class;
		if (mSequence == 2 && getFilePlace(VIDEO_FILE_NAME) != 0) {
			next = VideoViewActivity.class;
		} else if (mSequence < 4 && LogoXMActivity.isNeedShow()) {
			next = LogoXMActivity.class;
		}
		activity.startActivity(new Intent(activity, next));
	}

	public static void showMaintain(Activity activity) {
		activity.startActivity(new Intent(activity, MaintainActivity.class));
	}
}
