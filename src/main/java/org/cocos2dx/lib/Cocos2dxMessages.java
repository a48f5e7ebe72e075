/*
 * Bridges messages between native game code and the XMDdz activity. The static Get* methods take a
 * type code and dispatch to login, payment, share and video actions or to analytics counters. The
 * Send* methods go the other way: they store their arguments in XMDdz's shared sParam fields and
 * post the native call onto the GL thread. SendMessagePay and SendMessageJsJumpScene instead call
 * native code directly on the caller's thread. pauseCocos2dx and resumeCocos2dx switch the surface
 * render mode around payment, sharing and login.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.Log;

import com.xm.ddz.UmengCount;
import com.xm.ddz.xiaomi.mi.XMDdz;

public class Cocos2dxMessages {

	/**
	 * Set by the constructor, so each new instance replaces the context held here.
	 */
	public static Context mContext;
	// ///////////////////////////////////////////////////////////////////
	// / native method
	// ///////////////////////////////////////////////////////////////////
	// ///////String s//////////////////////
	private static native void SendMessageToNativeS(int iType, String sStr);

	private static native void SendMessageToNativeAliyunPUrl(String sStr);

	private static native void SendMessageToNativeLogin(String sStr, String sSession, int accoutType);

	private static native void SendMessageToNativePay(int accoutType, String idx, String sSession, String fee, String unicomProductNum);

	// ///////Int I/////////////////////
	private static native void SendMessageToNativeI(int iType, int iInx);

	private static native void SendMessageToNativeShare(int iType, int iTpye, int iResult);

	private static native void SendMessageToNativeLianTongPay();

	private static native void SendMessageToNativeJs(int idx);

	public Cocos2dxMessages(Context context) {
		mContext = context;
	}

	/**
	 * Type 0 returns at once, and types with no branch go to XMDdz.sendMessageFromJni. For
	 * example, type 12 with content "3" sets shareChannelId to 3.
	 */
	public static void GetMessageFromNativeHandle(int type, String content) {
		Log.i("", "type = " + type);
		Log.i("XMDdzActivity", "content = "	+ content);
		if (type == 0) {
			return;
		}
		if (type == 1) {
			// Actively calling the logon interface
			XMDdz.bIsPay = false;
			
			XMDdz.login();
		} else if (type == 5) { // Pay item
			XMDdz.bIsPay = true;
			// Frames are drawn only on request during payment; of the calls shown, only
			// SendMessageLogin's runnable sets continuous rendering back.
			pauseCocos2dx();//支付时停止游戏
			XMDdz.payFee(content);
		} else if (type == 12) {
			// Integer.parseInt throws NumberFormatException on non-numeric content, and nothing
			// here catches it.
			XMDdz.shareChannelId = Integer.parseInt(content);
		} else if (type == 13) {
			XMDdz.isShared = Integer.parseInt(content);
		} else if (type == 14) {
			XMDdz.shareContent = content;
		} else if (type == 15) {
			XMDdz.shareUrlImg = content;
		} else if (type == 16) {
			// Type 16 ends the 12–16 sequence: it stores the URL and then starts the share with
			// the fields the earlier types set.
			XMDdz.shareUrl = content;
			XMDdz.shareChannelId();
		} else if (type == XMDdz.START_MP4_LOGO) {
			XMDdz.playVideo("image/mp4/mi.mp4");
		} else if (type == 25 || type == 26 || type == 27 || type == 28) {
			// These types are ignored
		} else if (type == XMDdz.KeyJniMsgTypeShareData) {
			XMDdz.Share(content);
		} else {
			XMDdz.sendMessageFromJni(type, content);
		}
	}

	// ///////////////////////////////////////////////////////////////////
	// / send message
	// ///////////////////////////////////////////////////////////////////

	public static void GetMessageOneStr(String sId) {
		UmengCount.SC_CountData(XMDdz.mContext, sId);
	}

	public static void GetMessageTwoStr(String sKey, String sText) {
		UmengCount.SC_Count(XMDdz.mContext, sKey, sText);

	}

	/**
	 * Sets the same four share fields as types 12, 14, 15 and 16 in a single call, then starts the
	 * share.
	 */
	public static void GetMessageFromNativeHandleShare(int type, int shareId,
			String content, String contentId, String url) {
		pauseCocos2dx();//分享时暂停游戏
		Log.i("XMDdzActivity", "content = " + content + "  urlImg = "
				+ contentId + "  url = " + url);

		XMDdz.shareChannelId = shareId;
		XMDdz.shareContent = content;
		XMDdz.shareUrlImg = contentId;
		XMDdz.shareUrl = url;
		XMDdz.shareChannelId();
	}

	// / 获取字符串
	public static String getStringByKey3(String sKey, String sStr1, String sStr2) {
		// Only the key "IsAppExist" is handled. It returns "1" when the package named by sStr1 is
		// installed and "" otherwise; any other key returns "".
		String sRet = "";
		if (sKey.equals("IsAppExist")) {
			boolean bRet = XMDdz.mXMDdz.appIsInstalled(sStr1);
			if (bRet) {
				sRet = "1";
			}
		}
		return sRet;
	}

	// / send message to natice string
	public static void SendMessgesS(final int iType, final String sToNative) {
		// The runnable sends its own values: a later call changes these shared fields before it runs.
		XMDdz.sParamInt1 = iType;
		XMDdz.sParamString1 = sToNative;

		// With no XMDdz instance the message is dropped, but the sParam fields are still updated.
		if (XMDdz.mXMDdz != null) {
			XMDdz.mXMDdz.runOnGLThread(new Runnable() {

				@Override
				public void run() {
					Cocos2dxMessages.SendMessageToNativeS(iType, sToNative);
				}
			});
		}
	}

	// / send message to natice string
	public static void SendMessgesAliyunPUrl(final String sToNative) {
		XMDdz.sParamString1 = sToNative;

		if (XMDdz.mXMDdz != null) {
			XMDdz.mXMDdz.runOnGLThread(new Runnable() {

				@Override
				public void run() {
					Cocos2dxMessages
							.SendMessageToNativeAliyunPUrl(sToNative);
				}
			});
		}
	}

	
		
	public static void SendMessageLogin(final String uid, final String session, final int iAccountType) {
		
		XMDdz.sParamInt1 = iAccountType;	
        XMDdz.sParamString1 = uid;
        XMDdz.sParamString2 = session;

        if (XMDdz.mXMDdz != null) {
            XMDdz.mXMDdz.runOnGLThread(new Runnable() {

                @Override
                public void run() {
                	// Restores continuous rendering after a payment or share pause, on the GL
                	// thread, just before native code receives the login.
                	Cocos2dxMessages.resumeCocos2dx();//登录时让游戏继续
                    Cocos2dxMessages
                            .SendMessageToNativeLogin(uid, session, iAccountType);
                }
            });
        }
	}

	public static void SendMessgesI(final int iType, final int iInx) {

		XMDdz.sParamInt1 = iType;
		XMDdz.sParamInt2 = iInx;

		if (XMDdz.mXMDdz != null) {
			XMDdz.mXMDdz.runOnGLThread(new Runnable() {

				@Override
				public void run() {
					Cocos2dxMessages.SendMessageToNativeI(iType, iInx);
				}
			});
		}
	}

	public static void SendMessageShareS(final int shareChannelId, final int iType, final int iLevel) {

		XMDdz.sParamInt1 = shareChannelId;
		XMDdz.sParamInt2 = iType;
		XMDdz.sParamInt3 = iLevel;

		if (XMDdz.mXMDdz != null) {
			XMDdz.mXMDdz.runOnGLThread(new Runnable() {

				@Override
				public void run() {
					Cocos2dxMessages.SendMessageToNativeShare(shareChannelId, iType, iLevel);
				}
			});
		}
	}

	/**
	 * Runs native code on the calling thread, with no GL-thread posting and no sParam update.
	 */
	public static void SendMessagePay(int accoutType, String sIdx, String sUid, String fee, String unicomProductNum) {
		SendMessageToNativePay(accoutType, sIdx, sUid, fee, unicomProductNum);
	}

	public static void SendMessageJsJumpScene(int idx) {
		SendMessageToNativeJs(idx);
	}


	/**
	 * Does nothing when no surface instance exists.
	 */
	public static void pauseCocos2dx() {
		if (Cocos2dxGLSurfaceView.getInstance() != null) {
			Cocos2dxGLSurfaceView.getInstance().setRenderMode(
					GLSurfaceView.RENDERMODE_WHEN_DIRTY);
		}
	}

	public static void resumeCocos2dx() {		
		if (Cocos2dxGLSurfaceView.getInstance() != null) {
			Cocos2dxGLSurfaceView.getInstance().setRenderMode(
					GLSurfaceView.RENDERMODE_CONTINUOUSLY);
		}
	}	

}
