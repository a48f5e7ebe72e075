package com.xm.version;

import android.util.Log;

import com.xm.ddz.load.UpgradeUtils;
import com.xm.ddz.log.XMLog;
import com.xm.ddz.utils.Utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The version check's messages, each a frame of [int length][body].
 * Request body: UTF channel id, int apk version code, int library version, int resource version.
 * Reply body: int notice (-1: maintenance notice), then for the apk, the engine library and the
 * resources: short result (89 recommended, 90 must update, else none), int target version, UTF
 * download address.
 */
public class CheckVersion {

	private static final String TAG = "CheckVersion";

	public static class UpGradeInfo {
		public short m_shVersionCheckRes = 0;
		public int m_uiTargetVersion = 0;
		public String m_szDownloadURL = "";
	}

	public static Nets nets;
	public static UpGradeInfo m_ApkUpGrade = new UpGradeInfo();
	public static UpGradeInfo m_SoUpGrade = new UpGradeInfo();
	public static UpGradeInfo m_ResUpGrade = new UpGradeInfo();

	private int mIsUpGrade = 0;

	/** Encodes the request into nets. */
	public boolean DecodeCheckVersionJNI() {
		try {
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(body);
			out.writeUTF(Utils.getDeviceInfo(Utils.DIT_CHANNELID));
			out.writeInt(Integer.parseInt(Utils.getDeviceInfo(Utils.DIT_APP_VERSION)));
			out.writeInt(UpgradeUtils.getLibVersion());
			out.writeInt(UpgradeUtils.getResVer());
			ByteArrayOutputStream frame = new ByteArrayOutputStream();
			new DataOutputStream(frame).writeInt(body.size());
			body.writeTo(frame);
			nets = new Nets(frame.toByteArray(), frame.size());
			return true;
		} catch (IOException | NumberFormatException e) {
			XMLog.Add("CheckVersion encode: " + e);
			return false;
		}
	}

	/** Decodes a reply frame into GetIsUpGrade() and the three UpGradeInfo. */
	public void SetDecodeNotifyCheckVerJNI(byte[] data, int length) {
		mIsUpGrade = 0;
		m_ApkUpGrade = new UpGradeInfo();
		m_SoUpGrade = new UpGradeInfo();
		m_ResUpGrade = new UpGradeInfo();
		try {
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(data, 0, length));
			in.readInt();
			mIsUpGrade = in.readInt();
			read(in, m_ApkUpGrade);
			read(in, m_SoUpGrade);
			read(in, m_ResUpGrade);
		} catch (IOException e) {
			XMLog.Add("CheckVersion decode: " + e);
		}
		Log.d(TAG, "isUpGrade=" + mIsUpGrade);
	}

	private static void read(DataInputStream in, UpGradeInfo info) throws IOException {
		info.m_shVersionCheckRes = in.readShort();
		info.m_uiTargetVersion = in.readInt();
		info.m_szDownloadURL = in.readUTF();
	}

	public int GetIsUpGrade() {
		return mIsUpGrade;
	}
}
