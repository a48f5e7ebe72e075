/*
 * Serves the game's channel settings and channel SDK entry points as static calls. Each getter
 * takes a resource name, looks up its id through PackageNameChange and returns that string from
 * the global DDZApplication instance. initThirdSdk reads the app id, key and secret key the same
 * way and passes them to ThirdSdkCode. Login and pay go straight to ThirdSdkCode. Every
 * resource-backed method needs DDZApplication.gDDZApplication to be set before it is called.
 */
package com.xm.ddz.third;

import com.xm.ddz.utils.PackageNameChange;
import com.xm.ddz.utils.Utils;
import com.xm.ddz.xiaomi.mi.DDZApplication;

/**
 * 在这里进行第三方SDK的功能调用，只要调用本地的类就可以了
 *
 */
public class ThirdSdk{
	/**
	 * 获取渠道的ID
	 */
	public static String getChannelId()
	{
		// The channel id comes from device info, not from a string resource.
		return Utils.getDeviceInfo(Utils.DIT_CHANNELID);
	}
	
	
	/**
	 * 获取渠道的帐号状态
	 */
	public static String getChannelHaveAccount()
	{		
		// The resource name is turned into an id at run time, so the string must exist under this
		// exact name in the packaged resources.
		return DDZApplication.gDDZApplication.getString(PackageNameChange.getString("channel_have_account"));
	}
	
	/**
	 * 获取渠道的充值状态
	 */
	public static String getChannelHavePay()
	{		
		return DDZApplication.gDDZApplication.getString(PackageNameChange.getString("channel_have_pay"));
	}
	
	/**
	 * 获取渠道的名称
	 */
	public static String getChannelName()
	{
		return DDZApplication.gDDZApplication.getString(PackageNameChange.getString("channel_name"));
	}
	
	
	/**
	 * 获取渠道的APPID
	 */
	private static String getChannelAppId()
	{
		// Private, because initThirdSdk is the only reader of the app id, key and secret key in
		// this class.
		return DDZApplication.gDDZApplication.getString(PackageNameChange.getString("channel_appid"));
	}
	/**
	 * 获取渠道的APPKEY
	 */
	private static String getChannelAppKey()
	{
		return DDZApplication.gDDZApplication.getString(PackageNameChange.getString("channel_appkey"));
	}
	/**
	 * 获取渠道的SECRETKEY
	 */
	private static String getChannelSecretKey()
	{
		return DDZApplication.gDDZApplication.getString(PackageNameChange.getString("channel_secretkey"));
	}
	
	
	
	/**
	 * Version, minimum version and model are resource strings too, read the same way as the
	 * channel values.
	 */
	public static String getVersion()
	{
		return DDZApplication.gDDZApplication.getString(PackageNameChange.getString("version"));
	}
	
	public static String getMinVersion()
	{
		return DDZApplication.gDDZApplication.getString(PackageNameChange.getString("minversion"));
	}
	
	public static String getModel()
	{
		return DDZApplication.gDDZApplication.getString(PackageNameChange.getString("ximihudongmodel"));
	}
	
	//###################################################################################//
	/**
	 * 初始化渠道SDK
	 */
	public static void initThirdSdk()
	{
		// The three credential strings are read from resources on each call and passed in the
		// order id, key, secret key.
		ThirdSdkCode.initThirdSdk(getChannelAppId(), getChannelAppKey(), getChannelSecretKey());
	}	
	
	/**
	 * 初始化渠道数据
	 */
	public static void initThirdData(){
	}
	
	//###################################################################################//
	
	/**
	 * 渠道帐号登录
	 */
	public static void thirdSdkLogin()
	{
		// The caller gets the result back through ThirdSdkCode's messages to the Cocos2d-x side,
		// not as a return value.
		ThirdSdkCode.thirdSdkLogin();
	}
	
	/**
	 * 渠道登出
	 */
	public static void thirdSdkLogout()
	{
	}
	
	/**
	 * 渠道充值
	 */
	public static void thirdSdkPay()
	{
		// Pay takes no arguments here; ThirdSdkCode reads the price and order from
		// XMDdz.sUserInfo.
		ThirdSdkCode.thirdSdkPay();
	}
	
	/**
	 * 渠道游戏中心
	 */
	public static void thirdSdkGameCenter()
	{
	}
	
	public static void thirdSdkShare()
	{
	}
}
