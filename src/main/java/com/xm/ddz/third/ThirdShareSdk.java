/*
 * Holds the share entry points. Sina Weibo setup is delegated to SDKSinaShare. Share only writes
 * its six arguments to the log under the tag "ThirdShareSdk". shareScreenImgSdkTwo builds a
 * two-button dialog on XMDdz.mContext and shows it.
 */
package com.xm.ddz.third;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.util.Log;

import com.xm.ddz.third.sina.SDKSinaShare;
import com.xm.ddz.utils.PackageNameChange;
import com.xm.ddz.xiaomi.mi.XMDdz;

/**
 * 在这里进行第三方的分享SDK的功能
 *
 */
public class ThirdShareSdk {

	/**
	 * Log tag used by Share.
	 */
	private static final String Tag = "ThirdShareSdk";
	
	
	/**
	 * 初始化微信渠道
	 */
	public  static void initWeiXin() {
	
	}
	
	/**
	 * 初始化腾讯微博
	 */
	public  static void initTenxunWeibo() {

	}
	
	/**
	 * 初始化新浪微博
	 */
	public  static void initSinaWeiBo() {
		SDKSinaShare.initSinaSdk();
	}
	
	
	/**
	 * 第三方的分享功能
	 */
	public static void shareSdk(int uShareChannelId, String content, String urlImg, String url) {

		
	} 
	
	/**
	 * 联运分享功能
	 */
	public static void Share(int iChannelId, int iShareWay, String sContent, String sIconUrl, String sUrl, String sTitle) {
		
		// All six arguments are written in one log line, so it can be checked what the caller
		// passed.
		Log.i(Tag, "iChannelId: " + iChannelId + ", iShareWay: " + iShareWay + ", sContent: " + sContent + ", sIconUrl: " + sIconUrl + ", sUrl: " + sUrl + ", sTitle" + sTitle);
		
	}
	
	/**
	 * 第三方截屏后分享
	 */
	public static void shareScreenImgSdk(String screenImg){


	} 
	/**
	 * 第三方分享图片
	 */
	public static void shareScreenImgSdkTwo(String screenImg) {
	   
		// The dialog is built on XMDdz.mContext, so that context must be able to host a window
		// when this runs.
		Dialog alertDialog = new AlertDialog.Builder(XMDdz.mContext).
				setTitle("微信分享").
				setIcon(PackageNameChange.getDrawable("xmddzicon")).
				setPositiveButton("朋友", new DialogInterface.OnClickListener() {
					
					// The listener body is empty, so pressing "朋友" only closes the dialog, which
					// AlertDialog does by default on a button press.
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
					}
				}).
				setNegativeButton("朋友圈", new DialogInterface.OnClickListener() {
					
					// The same applies to "朋友圈": pressing it only closes the dialog.
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
					}
				}).
				create();     
		                          
		alertDialog.show();
		
	}
}
