/*
 * Passes login and payment events between the Java side and native game code. sendThirdMessgae
 * parses the payment JSON through ThirdPayData, records its class name in ThirdXmPay.sClassname,
 * then runs one action on the activity's UI thread: type 0 logs in, type 4 pays and type 8 fetches
 * a pay parameter for native code. The SendThirdMessage* methods instead post one native call each
 * onto the game's GL thread through XMDdz.mXMDdz.runOnGLThread. Every sender also stores its
 * arguments in the static fields. When the activity or XMDdz.mXMDdz is null, the action is dropped
 * and never queued.
 */
package elsavio;

import android.util.Log;

import com.xm.ddz.UmengCount;
import com.xm.ddz.third.talkdata.TalkDataSdk;
import com.xm.ddz.xiaomi.mi.XMDdz;

/**
 * The posted runnables send their own arguments: a later call changes the static fields before
 * they run.
 */
public class ThirdXmPayMessage {
	
	/**
	 * These hold the last values passed to the sender methods, and each call overwrites only the
	 * fields it takes.
	 */
	private static int mType = 0;
	private static String mContent = "";
	private static int mPayType = 0;
	private static String mUid = "";
	private static String mSession = "";
	private static String mPic = "";
	private static String mOrderid = "";
	private static String mFee = "";
	private static String mProductNum = "";
	
	//////////////////////////////////////////////////////////////////////////////////////////
	// native method
	//////////////////////////////////////////////////////////////////////////////////////////
	private native static void SendMessageToNativeThirdLogin(int accountType, String uid, String session);
    private native static void SendMessageToNativeThirdPay(int iServerIdx, String fee);
	private native static void SendMessageToNativeThirdPayNew(final int idx, final String orderId, final int appid);
	private native static void SendMessageToNativePhoneUnicomPay(int idx, String ret);
	private native static void SendMessageToNativeThirdAliPay(final int idx, final String pic, final String orderId, final String fee, final String productNum);
	private native static void SendMessageToNativeThirdPayFail(int idx, String orderId);
	private native static void SendMessageToNativeThirdMiCanLogin(int idx);

    
	//////////////////////////////////////////////////////////////////////////////////////////
	// function
	//////////////////////////////////////////////////////////////////////////////////////////
	public static void sendThirdMessgae(final int i, final String sjson)
	{
		// Parsing comes before the activity check, so sClassname reflects this JSON even when the
		// method returns early.
		ThirdPayData.mThirdPayData.getPayInfo(sjson);
		ThirdXmPay.sClassname = ThirdPayData.mThirdPayData.getClassName();
		
		mType = i;
		mContent = sjson;
		
		// With no activity the message is dropped, but the parse and the static fields above are
		// already updated.
		if (ThirdXmSdk.mThirdXmSdk.getActivity() == null)
		{
			return;
		}
		ThirdXmSdk.mThirdXmSdk.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				
				switch (i) {
				case 0:
				{
					// Login replaces the class name read from the JSON with a fixed SDK class, so
					// later lookups by sClassname resolve to that class.
					ThirdXmPay.sClassname = "elsavio.phone.ThirdSdkXiaoMi";
					
					UmengCount.SC_CountData(ThirdXmSdk.mThirdXmSdk.getContext(), "2040ClientLogin");
					TalkDataSdk.sendTalkdataMessgae(0, "2030小米账号登录");
					ThirdXmPay.mThirdXmPay.thirdLogin();
				}
				    break;
				case 4:
				{
					UmengCount.SC_CountData(ThirdXmSdk.mThirdXmSdk.getContext(), "2030ClientPay");
					TalkDataSdk.sendTalkdataMessgae(0, "2000发起支付");
					ThirdXmPay.mThirdXmPay.thirdPay(sjson);
				}
				    break;
				case 8:
				{
					 // sClassname is read when the runnable runs, so it holds whatever the latest
					 // call had set by then.
					 ThirdXmSdk thirdsdk = ThirdXmPay.mThirdXmPay.getCurThirdXmSdk(ThirdXmPay.sClassname);
					 UmengCount.SC_CountData(ThirdXmSdk.mThirdXmSdk.getContext(), "2030ClientPayUnicomGetParam");
					 // A failed lookup is only logged, and nothing reaches native code.
					 if (thirdsdk == null)
					 {
						 Log.i("", "thirdUnicomPay thirdsdk == null");
					 }
					 else
					 {
						 SendMessageToNativePhoneUnicomPay(0, thirdsdk.getUnicomPayParam());
					 }
				}
				    break;
				// Other type codes only update the parsed pay data and the static fields.
				default:
					break;
				}
			}
		});
		
	}
	
	/**
	 * Reads the channel type held by the shared ThirdXmPay instance at the moment of the call.
	 */
	public static int getPayChannelType(){
		return  ThirdXmPay.mThirdXmPay.payChannelType;
	}
	
    public static void SendThirdMessageLogin(final int iType, final String uid, final String session)
    {	
    	mType = iType;
    	mUid = uid;
    	mSession = session;
    	
		// With no game activity the login result is not delivered at all.
		if (XMDdz.mXMDdz != null)
		{   
			 XMDdz.mXMDdz.runOnGLThread(new Runnable() {

				 @Override
				 public void run() {
					 SendMessageToNativeThirdLogin(iType, uid, session);
				 }});
		}
    }
	
	public static void SendThirdMessagePay(final int iType, final String content, final int iApp)
    {	
		mType = iType;
		mContent = content;
		mPayType = iApp;

		
		if (XMDdz.mXMDdz != null)
		{   
			 XMDdz.mXMDdz.runOnGLThread(new Runnable() {

				 @Override
				 public void run() {
					 // iApp reaches native code as its appid argument.
					 SendMessageToNativeThirdPayNew(iType, content, iApp);
				 }});
		}
    }
	
	public static void SendThirdMessageAliPay(final int iType, final String sPic, final String sOrder, final String fee, final String productNum)
	{
		mType = iType;
		mPic = sPic;
		mOrderid = sOrder;
		mFee = fee;
		mProductNum = productNum;
		
		
		if (XMDdz.mXMDdz != null)
		{   
			 XMDdz.mXMDdz.runOnGLThread(new Runnable() {

				 @Override
				 public void run() {
					 SendMessageToNativeThirdAliPay(iType, sPic, sOrder, fee, productNum);
				 }});
		}
	}
	
	public static void SendThirdMessageThirdPayFail(final int iType, final String tradecode)
    {
		mType = iType;
		mContent = tradecode;
		
		if (XMDdz.mXMDdz != null) {
			XMDdz.mXMDdz.runOnGLThread(new Runnable() {

				@Override
				public void run() {
					// The trade code is delivered to native code as the orderId argument.
					SendMessageToNativeThirdPayFail(iType, tradecode);
				}
			});
		}
    }
	
	public static void SendThirdMessageThirdMiCanLogin(final int iType)
	{
		mType = iType;
		
		if (XMDdz.mXMDdz != null) {
			XMDdz.mXMDdz.runOnGLThread(new Runnable() {

				@Override
				public void run() {
					SendMessageToNativeThirdMiCanLogin(iType);
				}
			});
		}
	}
}
