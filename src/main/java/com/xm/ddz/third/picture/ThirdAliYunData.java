package com.xm.ddz.third.picture;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The engine's photo-upload JSON: the crop size (PFileWidth, PFileHeight), CompressQuality,
 * CompressFormat ("1" PNG, else JPEG), where the photo is saved (UploadFilePath, OssFlieName)
 * and the address it is uploaded under (UploadUrl, to which the file name is added).
 */
public class ThirdAliYunData {

	public static ThirdAliYunData mThirdAliYunData = new ThirdAliYunData();

	private JSONObject mData = new JSONObject();

	public void setAliYunData(String json) {
		try {
			mData = new JSONObject(json);
		} catch (JSONException e) {
			Log.d("ThirdAliYunData", e.toString());
			mData = new JSONObject();
		}
	}

	public int getPFileWidth() {
		return mData.optInt("PFileWidth");
	}

	public int getPFileHeight() {
		return mData.optInt("PFileHeight");
	}

	public int getCompressQuality() {
		return mData.optInt("CompressQuality", 100);
	}

	public String getCompressFormat() {
		return mData.optString("CompressFormat");
	}

	public String getUploadFilePath() {
		return mData.optString("UploadFilePath");
	}

	public String getOssFileName() {
		return mData.optString("OssFlieName");
	}

	public String getUploadUrl() {
		return mData.optString("UploadUrl");
	}
}
