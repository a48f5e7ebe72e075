/*
 * Carries out the channel login and pay calls for ThirdSdk. Login reports back to the Cocos2d-x
 * layer through Cocos2dxMessages and then resumes it. Pay resumes Cocos2d-x, picks a product code
 * from the price string in XMDdz.sUserInfo[3] and starts the payment activity for a result. The
 * order string comes from XMDdz.sUserInfo[2].
 */
package com.xm.ddz.third;

import android.content.Intent;
import android.os.Bundle;

import com.dangbei.dangbeipaysdknew.DangBeiPayActivity;
import com.xm.ddz.xiaomi.mi.XMDdz;

import org.cocos2dx.lib.Cocos2dxMessages;

public class ThirdSdkCode{
	
	/**
	 * 初始化渠道SDK
	 */
	public static void initThirdSdk(String appid, String appkey, String secretkey)
	{
		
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
		// Message 3 is sent with the text "error", followed by a resume of the Cocos2d-x side.
		Cocos2dxMessages.SendMessgesS(3, "error");
		Cocos2dxMessages.resumeCocos2dx();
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
	public static void thirdSdkPay() {
		Cocos2dxMessages.resumeCocos2dx();
		
		// sUserInfo[3] must not be null, since equals is called on it below.
		String ximiprice = XMDdz.sUserInfo[3];
		
		Intent intent = new Intent();
		intent.setClass(XMDdz.mContext, DangBeiPayActivity.class);

		//资费信息Bundle
		Bundle bundle = new Bundle();
		
		//按价格选择计费点
		String username = "1164";
		// Matching is exact string equality. For example, "30" selects "1161". A price with no
		// match, such as "20", keeps the default "1164", which is the same code as "500".
		if(ximiprice.equals("1"))
		{
			username = "1157";			//1
		}
		else if(ximiprice.equals("2"))
		{
			username = "1158";			//2
		}
		else if(ximiprice.equals("5"))
		{
			username = "1159";			//5
		}
		else if(ximiprice.equals("10"))
		{
			username = "1160";			//10
		}
		else if(ximiprice.equals("30"))
		{
			username = "1161";			//30
		}
		else if(ximiprice.equals("50"))
		{
			username = "1162";			//50
		}
		else if(ximiprice.equals("100"))
		{
			username = "1163";			//100
		}
		else if(ximiprice.equals("500"))
		{
			username = "1164";			//500
		}
		
		intent.putExtra("PID", username);
		
		// The same order string goes into both the "order" and "extra" keys.
		intent.putExtra("order", XMDdz.sUserInfo[2]);
		intent.putExtra("extra", XMDdz.sUserInfo[2]);
		intent.putExtras(bundle);
		// Request code 0, so the payment result arrives in the onActivityResult of XMDdz.mXMDdz.
		XMDdz.mXMDdz.startActivityForResult(intent, 0);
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
