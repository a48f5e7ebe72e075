/*
 * Hosts the Cocos2d-x game view and connects the native game code to Android and to the
 * third-party SDKs. A static block loads the native library, from a downloaded file or from the
 * bundled copy. Native code calls the static entry points here, and they post integer-coded
 * messages to a handler created in onCreate. That handler then dispatches on the main thread to
 * login, pay, resource download, web view, share, upload and push actions. The static fields
 * mContext, mXMDdz and jnihandlerListener are set in onCreate, so those entry points need onCreate
 * to have run first. Lifecycle callbacks start battery and signal monitoring on resume and stop it
 * on pause.
 */
package com.xm.ddz.xiaomi.mi;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.tendcloud.tenddata.TalkingDataGA;
import com.umeng.analytics.MobclickAgent;
import com.xm.ddz.load.LogoXMActivity;
import com.xm.ddz.load.UpgradeUtils;
import com.xm.ddz.push.PushService;
import com.xm.ddz.third.ThirdSdk;
import com.xm.ddz.third.ThirdSdkCode;
import com.xm.ddz.third.ThirdShareSdk;
import com.xm.ddz.third.picture.PhotoActivity;
import com.xm.ddz.third.picture.ThirdAliYunData;
import com.xm.ddz.third.picture.ThirdAliYunSdk;
import com.xm.ddz.utils.Constant;
import com.xm.ddz.utils.PackageNameChange;
import com.xm.ddz.utils.ResDownloader;
import com.xm.ddz.utils.Utils;
import com.xm.ddz.utils.VideoView;
import com.xm.web.XmWebView;

import java.io.File;
import java.io.IOException;
import java.util.StringTokenizer;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxMessages;
import org.cocos2dx.lib.Cocos2dxMusic;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import elsavio.ThirdXmPay;
import elsavio.ThirdXmSdk;

public class XMDdz extends Cocos2dxActivity implements VideoView.OnFinishListener{
	private static final String Tag = "XMDdzActivity";
	private static final String WEB_CLOSE_FILE_NAME = "image/web/close.png";
	private static String WEB_BG_FILE_NAME = "image/web/web_bg.png";
	
	static {
		// When the library is not to come from assets, a previously downloaded copy at the path
		// from UpgradeUtils is tried first. If System.load fails, the failure is recorded and the
		// bundled "ximiddz" library is loaded instead. When no file exists, this branch only
		// records the start status.
		if(!UpgradeUtils.isLoadLibInAssets()) {
			String filePath = UpgradeUtils.getDdzLibPath();
			File file = new File(filePath);
			if(file.exists()) {
				try {
					Log.i(Tag, "load lib in files");
					System.load(file.getAbsolutePath());
					UpgradeUtils.setDlLibFileLoadStatus_Succ();
				}catch(Throwable e) {
					Log.d(Tag, e.toString());
					UpgradeUtils.setDlLibFileLoadStatus_Fail();
					System.loadLibrary("ximiddz");
				}
			}else {
				Log.i(Tag, "error: no lib file");
				UpgradeUtils.setDlLibFileLoadStatus_Start();
			}		
		}else {
			try {
				Log.i(Tag, "load lib default");
			    System.loadLibrary("ximiddz");
			} catch (Exception e) {
				Log.d(Tag, e.toString());
			}			
		}
	}

	/**
	 * Static handles that let the static JNI entry points reach the running activity and its
	 * handler; they are assigned in onCreate.
	 */
	public static Context mContext = null;
	public static XMDdz mXMDdz = null;
	public static JniHandlerListener jnihandlerListener = null;
	public static int sParamInt1 = 0, sParamInt2 = 0, sParamInt3 = 0;
	public static String sParamString1, sParamString2;
	/**
	 * Holds up to six tokens split out of the payFee argument; a seventh token would overflow the
	 * array.
	 */
	public static String[] sUserInfo = new String[6];
	public static String sUserInfoJsonMsg = "";
	public static boolean bLoginSdk = false;
	public static boolean bIsPay = false;
	/**
	 * Message codes for JniHandlerListener, matched against Message.what; 0 is reserved for SDK
	 * initialisation.
	 */
	public static int SDK_MITALK_LOAD_GAME_INFO = 17;
	public static int SDK_MITALK_LOAD_GAME_ME = 18;
	public static int SDK_MITALK_SYNC_RESULTS = 19;
	public static int SDK_MITALK_LOAD_LEADER_BOARD = 20;
	public static int SDK_MITALK_INVITEFRIEND = 21;
	public static int SDK_MITALK_SHARE = 22;
	public static int START_MP4_LOGO = 23;
	public static int DESTROY_ACTIVITY = 24;
	private static int SDK_PAY_BY_YIDONG = 25;
	public static int SHOW_WEB_VIEW = 40;
	public static int CLOSE_WEB_VIEW = 41;
	public static int SET_WEB_BG_PATH = 42;
    private static int SDK_SHARE_IMG_SCREEN = 43;
	private static int SDK_SHARE_IMG_SCREEN_TWO = 44;
	private static int SHOW_MOREGAME_WEB_VIEW = 46;
	private static int OPEN_APP = 47;
	private static int OPEN_ACTIVITY = 48;
	private static int SDK_UPLOADFILE_ALIYUN = 49;
	public static int SDK_UPLOADFILE_ALIYUN_Url = 50;
	public static int SET_ALARM_PUSH = 51;
	public static int SET_ALARM_NO_PUSH = 52;
	public static int KeyJniMsgTypeShareData = 60;
	public static int WEB_VIEW_CLOSE = 1000;

	public static String RANKLIST_KEY_GOLD = "wealthlist";
	public static String RANKLIST_KEY_SCORE = "ladderchart";
	public static String RANKLIST_KEY_EXP = "classlist";
	/**
	 * Share parameters read by shareGame when the SDK_SHARE message is handled; isShared is
	 * overwritten with the share way of each JSON share request.
	 */
	public static int shareChannelId = 0;
	public static int isShared = 0;
	public static String shareContent = "";
	public static String shareUrlImg = "";
	public static String shareUrl = "";
	public static int loadNum = 0;

	private static int SDK_LOGIN = 1;
	private static int SDK_LOGIN_SUCCESS = 2;
	private static int SDK_LOGIN_FAIL = 3;
	private static int SDK_LOGIN_OUT = 4;
	private static int SDK_PAY = 5;
	private static int SDK_PAY_SUCCESS = 6;
	private static int SDK_PAY_FAIL = 7;
	private static int START_RES_DOWNLOAD = 8;
	private static int END_RES_DOWNLOAD = 9;
	private static int SET_DOWNLOAD_TYPE = 10;
	private static int SET_DOWNLOAD_VERSION = 11;
	private static int SDK_SHARE = 12;

	/**
	 * Instance state for the battery receiver and phone-state listener. bRegisterReceiver prevents
	 * unregistering a receiver that is not registered.
	 */
	private boolean bDestroyAll = false;
	private boolean bRegisterReceiver = false;
	private PhoneStateListener mMobileStateListener;
	private TelephonyManager mTel;
	private BroadcastReceiver mBatteryLevelRcvr;
	private IntentFilter mBatteryLevelFilter;
	boolean bRegBatteryLevelRcvr = false;

	FrameLayout m_webLayout;
	WebView m_webView;
	ImageView m_imageView;
	Button m_backButton;
	LinearLayout m_topLayout;
	/**
	 * Separate web view wrapper that gets first chance at key events and receives file-chooser
	 * results in onActivityResult.
	 */
	private XmWebView m_XmWebView = null;
	ViewGroup group;
	
	VideoView videoView;
	/**
	 * Last message passed to sendJniMessage.
	 */
	static String sTag= "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.i(Tag, "onCreate");
		super.onCreate(savedInstanceState);
		// The statics must be assigned before anything that can post to or read from the handler,
		// since the SDK init calls below receive mXMDdz and mContext.
		mContext = this;
		mXMDdz = this;
		ResDownloader.init(mContext);
		// The handler is created on the main thread here, so every message posted from native
		// threads is handled on the UI thread.
		jnihandlerListener = new JniHandlerListener();
		Cocos2dxMusic.InitCocos2dxMusic(this);
		getDeviceModel();
		monitorWifiStatus();
		// Set once here, and checked in onPause before listeners are torn down.
		bRegBatteryLevelRcvr = true;
		group = (ViewGroup)getWindow().getDecorView();
		ThirdXmPay.mThirdXmPay.initxmSdk(mXMDdz, mContext,
				PackageNameChange.getString("app_name"),PackageNameChange.getDrawable("xmddzicon"), DDZApplication.gDDZApplication
				.getString(PackageNameChange.getString("channel_id")), false);
		ThirdXmPay.mThirdXmPay.initxmMiSdk();
		ThirdSdk.initThirdSdk();
		m_XmWebView = new XmWebView(this);
		PushService.setAlive(this);
	}

	@Override
	public void onDestroy() {
		Log.i(Tag, "onDestroy");
		Log.i("", "destroyAll 7");
		// Logs out of the third-party SDK before the activity is torn down.
		ThirdSdkCode.thirdSdkLogout();
		super.onDestroy();
	}

	@Override
	protected void onStop() {
		Log.i(Tag, "onStop");
		super.onStop();
	}

	@Override
	protected void onRestart() {
		Log.i(Tag, "onRestart");
		super.onRestart();
		
	}

	@Override
	protected void onResume() {
		Log.i(Tag, "onResume");
		if(mXMDdz != null){
			TalkingDataGA.onResume(mXMDdz);
			MobclickAgent.onResume(mXMDdz);//友盟
		}
		// Battery and signal monitors are re-created on every resume and released in onPause, so
		// they run only while the activity is in the foreground.
		monitorBatteryState();
		monitorMobileState();
		super.onResume();
		
	}

	@Override
	protected void onPause() {
		Log.i(Tag, "onPause");
		if(mXMDdz != null){
			TalkingDataGA.onPause(mXMDdz);
			MobclickAgent.onPause(mXMDdz);//友盟
		}
		
		// Because onCreate sets this flag, the branch runs on every pause: the battery receiver is
		// unregistered once, and signal updates are stopped with LISTEN_NONE.
		if (bRegBatteryLevelRcvr) {
			if (mBatteryLevelRcvr != null && mXMDdz != null && bRegisterReceiver) {
				mXMDdz.unregisterReceiver(mBatteryLevelRcvr);
				bRegisterReceiver = false;
			}
			if (mTel != null) {
				mTel.listen(mMobileStateListener, PhoneStateListener.LISTEN_NONE);
			}
			super.onPause();
		}

	}

	@Override
	public Cocos2dxGLSurfaceView onCreateView() {
		Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
		// XMDdz should create stencil buffer
		glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);

		return glSurfaceView;
	}
	
	/**
	 * Only logs its arguments and keeps the message in sTag; nothing is dispatched.
	 */
	public static void sendJniMessage(String sCallInfo, String sMessage	) {
		Log.e("test", "sCallInfo = "+sCallInfo);
		Log.e("test", "sMessage = "+sMessage);
		sTag = sMessage;
		
	}
	
	 public static void initSdkMessage(){
	    jnihandlerListener.sendEmptyMessage(0);
	  }
	

	/**
	 * Entry point for native code. A null or empty msg posts a bare message code, and anything
	 * else travels as Message.obj for the handler to cast back to String. Calls made before
	 * onCreate has set the handler are silently dropped.
	 */
	public static void sendMessageFromJni(int what, String msg) {
		if(jnihandlerListener!=null){
			if(msg==null||msg.length()==0){
				jnihandlerListener.sendEmptyMessage(what);
			}else{
				jnihandlerListener.sendMessage(jnihandlerListener.obtainMessage(what, msg));
			}
		}
	}
	
	public void endResLoad(){
		ResDownloader.endDownload();
	}
	
	public void startResLoad(String url){
		ResDownloader.startDownload(url);
	}
	
	public void setDownloadType(int type){
		ResDownloader.setDownloadType(type);
	}
	
	public void setDownloadVersion(int ver){
		ResDownloader.setDownloadVersion(ver);
	}

	/**
	 * Runs each native request on the UI thread by comparing msg.what against the code constants.
	 * Branches that take a string read it from msg.obj, except the share-data branch, which reads
	 * the "Data" entry of the message Bundle.
	 */
	public class JniHandlerListener extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0) {
				initSDK();
			} 
			else if (msg.what == SDK_LOGIN) { // 登陆
				sdkLogin();
			} else if (msg.what == SDK_PAY) { // 计费
				// Payment is started on a new worker thread instead of in the handler.
				new Thread(runnable).start();
			}
			else if (msg.what == SDK_PAY_BY_YIDONG) { // 移动计费
				sdkYdPay();
			}
			else if(msg.what == START_RES_DOWNLOAD){
				String url = (String)msg.obj;
				startResLoad(url);
			}
			else if(msg.what == END_RES_DOWNLOAD){
				endResLoad();
			}
			else if(msg.what == SET_DOWNLOAD_TYPE){
				String typeStr = (String)msg.obj;
				// The version and type strings must be decimal integers; Integer.valueOf throws
				// NumberFormatException otherwise.
				setDownloadType(Integer.valueOf(typeStr));
			}
			else if(msg.what == SET_DOWNLOAD_VERSION){
				String verStr = (String)msg.obj;
				setDownloadVersion(Integer.valueOf(verStr));
			}
			else if (msg.what == SDK_MITALK_LOAD_GAME_INFO) {
				// nothing to do
			} else if (msg.what == SDK_MITALK_LOAD_GAME_ME) {
				// nothing to do
			} else if (msg.what == SDK_MITALK_SYNC_RESULTS) {
				String result = (String)msg.obj;
			} else if (msg.what == SDK_MITALK_LOAD_LEADER_BOARD) {
				// This code only counts leaderboard loads, and the result string is not used
				// further.
				loadNum ++;
				String result = (String)msg.obj;
			} else if (msg.what == SDK_MITALK_INVITEFRIEND) {
				// nothing to do
			} else if (msg.what == SDK_MITALK_SHARE) {
				String result = (String)msg.obj;
			}else if (msg.what == DESTROY_ACTIVITY) {
				// The MITALK branches above only read or ignore their payload.
				destroyAll();
			}else if(msg.what == SHOW_WEB_VIEW){
				String url = (String)msg.obj;
				mXMDdz.openWebview(url);
			}else if(msg.what == SHOW_MOREGAME_WEB_VIEW){
				String url = (String)msg.obj;
				mXMDdz.OpenUrlByBrowserView(url);
			}else if(msg.what == OPEN_APP){
				String pa = (String)msg.obj;
				mXMDdz.startApp(pa);
				
			}else if(msg.what == OPEN_ACTIVITY){
				String pa = (String)msg.obj;
				Utils.startActivityFromC(mContext, pa);
				
			}else if(msg.what == CLOSE_WEB_VIEW){
				// Closes the XmWebView wrapper; the activity's own web panel is closed through
				// removeWebView.
				mXMDdz.m_XmWebView.removeWebView();
			}else if(msg.what == SET_WEB_BG_PATH){
				String path = (String)msg.obj;
				setWebBgPath(path);
			}else if(msg.what == SDK_SHARE_IMG_SCREEN){
				String imgstr = (String)msg.obj;
				shareScreenImg(imgstr);
				
			}else if(msg.what == SDK_SHARE_IMG_SCREEN_TWO){
				String imgstr = (String)msg.obj;
				shareScreenImgTwo(imgstr);
				
			}else if(msg.what == SDK_SHARE){
				shareGame();
			}else if(msg.what == SDK_UPLOADFILE_ALIYUN){
				String imgstr = (String)msg.obj;
		        uploadeFileToAliyun(imgstr);
			}else if(msg.what == SDK_UPLOADFILE_ALIYUN_Url){
				String imgstr = (String)msg.obj;
				showDialogAliyuntest(imgstr);
			}
			else if(msg.what == SET_ALARM_PUSH){
				// The payload is a decimal long passed to PushService.setMatchPush; SET_ALARM_PUSH
				// passes true and SET_ALARM_NO_PUSH passes false.
				String timestr = (String)msg.obj;
				Log.d("ydPush", "time1=" + timestr);
				Log.d("ydPush", "time2=" + Long.parseLong(timestr));
				PushService.setMatchPush(mXMDdz, Long.parseLong(timestr), true);
			}
			else if(msg.what == SET_ALARM_NO_PUSH){
				String timestr = (String)msg.obj;
				Log.d("ydPush", "time1=" + timestr);
				Log.d("ydPush", "time2=" + Long.parseLong(timestr));
				PushService.setMatchPush(mXMDdz, Long.parseLong(timestr), false);
			}
			else if (msg.what == KeyJniMsgTypeShareData) {
                Bundle oData = msg.getData();
                String sShareData = oData.getString("Data");
                
                // The JSON must hold ChannelId, ShareWay, Content, IconUrl, Url and Title. A
                // missing key or wrong type throws JSONException, which is logged, and no share is
                // made.
                try {
                    JSONTokener jsonParser = new JSONTokener(sShareData);  
                    JSONObject oRootObject = (JSONObject) jsonParser.nextValue();

                    // 分享渠道 int
                    int iChannelId = oRootObject.getInt("ChannelId");
                    // 分享方式 int
                    int iShareway = oRootObject.getInt("ShareWay");
                    isShared = iShareway;
                    // 分享内容 String
                    String sContent = oRootObject.getString("Content");
                    // 分享缩略图地址 String
                    String sIconUrl = oRootObject.getString("IconUrl");
                    // 分享链接 String
                    String sUrl = oRootObject.getString("Url");
                    // 分享标题 String
                    String sTitle = oRootObject.getString("Title");
                    
                    ThirdShareSdk.Share(iChannelId, iShareway , sContent, sIconUrl, sUrl, sTitle);              
                    
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.d("Cocos2dxMessages", e.toString());
                }               
            }
		}
	}
	
	public void showDialogAliyuntest(String str){
		// Forwards the uploaded-file URL string to native code.
		Cocos2dxMessages.SendMessgesAliyunPUrl(str);
	}

	private void initSDK() {
		Log.i(Tag, "initSdk");
		// Reached through message code 0, posted by initSdkMessage.
		initAllThirdSdk();
	}

	public static void login() {
		// Like initSdkMessage and payFee, this assumes onCreate has already set jnihandlerListener.
		jnihandlerListener.sendEmptyMessage(SDK_LOGIN);
	}

	private void sdkLogin() {

		Log.i("SDK", "sdkLogin");
		ThirdSdk.thirdSdkLogin();
	}

	/**
	 * StringTokenizer splits on each of the characters '_' and '$', not on the three-character
	 * sequence, and skips empty tokens, so "a_$_b$c" yields "a", "b", "c" in slots 0 to 2. Slots
	 * beyond the token count keep their previous values.
	 */
	public static void payFee(String userInfo) {

		StringTokenizer tokens = new StringTokenizer(userInfo, "_$_");
		int i = 0;
		while (tokens.hasMoreTokens()) {
			sUserInfo[i] = tokens.nextToken();
			i++;
		}
		bLoginSdk = true;
		if(!bLoginSdk){		
			login();			
		}else{
			jnihandlerListener.sendEmptyMessage(SDK_PAY);

		}

	}
	
	
	
	/**
	 * Posted to a new Thread by the SDK_PAY branch so that thirdSdkPay runs off the UI thread.
	 */
	Runnable runnable = new Runnable() {
		public void run() { 
		sdkPay();
			}
		}; 
	

	private void sdkPay() {
		
		ThirdSdk.thirdSdkPay();
	}
	
	private void sdkYdPay() {			
	}
	
	private void sdkGoToCenter() {
		
	}
	
	public static void shareChannelId(){
		// shareGame reads the static shareChannelId, shareContent, shareUrlImg and shareUrl fields.
		jnihandlerListener.sendEmptyMessage(SDK_SHARE);
	}
	
	/**
	 * Wraps the JSON share string in a Bundle under "Data" for the KeyJniMsgTypeShareData branch.
	 * When the handler is not yet created the request is only logged.
	 */
	public static void Share( String sShareData ){
	    Log.i("XMDdz.Share()-->", "");
	    if (jnihandlerListener == null)
        {
            Log.i("", "jnihandlerListener is null!");
        }
	    else
	    {
	        Message oMsg = jnihandlerListener.obtainMessage();
	        oMsg.what = KeyJniMsgTypeShareData;
	        Bundle oData = new Bundle();
	        oData.putString("Data", sShareData);
	        oMsg.setData(oData);
	        jnihandlerListener.sendMessage(oMsg);
	    }
	} 
	
	private void shareGame(){
		ThirdShareSdk.shareSdk(shareChannelId, shareContent, shareUrlImg, shareUrl);
	}
	public static void shareScreenImg(String imgstr){
		ThirdShareSdk.shareScreenImgSdk(imgstr);
	}
	
	public static void shareScreenImgTwo(String imgstr){
		ThirdShareSdk.shareScreenImgSdkTwo(imgstr);
	}
	
	/**
	 * The request is ignored unless PhotoActivity reports it is finished. Otherwise the string is
	 * stored in ThirdAliYunData before the photo album is opened.
	 */
	public static void uploadeFileToAliyun(String str){
		if(PhotoActivity.bIsFinishPhotoActivity == true)
		{
		Log.i("","Aliyun str = "+ str);
		ThirdAliYunData.mThirdAliYunData.setAliYunData(str);
		ThirdAliYunSdk.startShowPhotoAlbum(mContext);
		}
	}
	
	// mibox相关
    //设备信息
    private void getDeviceModel()
    {
    	// Sends 1 to native code only when the first five characters of the device model, trimmed,
    	// equal the fixed prefix checked below. Models shorter than five characters, or with any
    	// other prefix, send 0.
    	String sDitModel = Utils.getDeviceInfo(Utils.DIT_MODEL);
    	
    	if (sDitModel.length() >= 5)
    	{
    		String sName = sDitModel.substring(0, 5);
        	
        	if (sName.trim().equals("MiBOX"))
        	{
        		Cocos2dxMessages.SendMessgesI(18, 1);
        	}
        	else
        	{
        		Cocos2dxMessages.SendMessgesI(18, 0);
        	}
    	}
    	else
    	{
    		Cocos2dxMessages.SendMessgesI(18, 0);
    	}
    	
    	
    }
    
    private void monitorBatteryState() {

		// Converts the raw battery reading to a percentage. For example level 37 on scale 50 gives
		// 3700 / 50 = 74. When either extra is missing or scale is 0, -1 is stored as the level.
		mBatteryLevelRcvr = new BroadcastReceiver() {
			public void onReceive(Context context, Intent intent) {
				StringBuilder sb = new StringBuilder();
				int rawlevel = intent.getIntExtra("level", -1);
				int scale = intent.getIntExtra("scale", -1);

				int status = intent.getIntExtra("status", -1);
				int health = intent.getIntExtra("health", -1);
				int level = -1; // percentage, or -1 for unknown
				if (rawlevel >= 0 && scale > 0) {
					level = (rawlevel * 100) / scale;
				}

				Utils.setBatteryLevel(level);
				Utils.setBatteryStatus(status);
			}
		};
		Log.i(Tag, "onResume registerReceiver");
		mBatteryLevelFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		// ACTION_BATTERY_CHANGED is a sticky broadcast, so the receiver gets the current state as
		// soon as it is registered.
		registerReceiver(mBatteryLevelRcvr, mBatteryLevelFilter);
		bRegisterReceiver = true;

	}
    
	private void monitorWifiStatus() {
	}
	
	private void monitorMobileState() {		
		mMobileStateListener = new MyPhoneStateListener();
		// getSystemService can return null on devices without telephony, in which case no signal
		// updates are requested and onPause skips the unregister.
		mTel = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		if (mTel != null)
			mTel.listen(mMobileStateListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);		
	}

	private class MyPhoneStateListener extends PhoneStateListener {
		/* Get the Signal strength from the provider, each time there is an update */
		@Override
		public void onSignalStrengthsChanged(SignalStrength signalStrength) {
			super.onSignalStrengthsChanged(signalStrength);

		    Utils.setMobileSignalLevel(signalStrength);
		}

	}

	/**
	 * FLAG_ACTIVITY_NEW_TASK allows this to be started from a non-Activity context such as a
	 * service.
	 */
	public static void startActivity(Context c) {
		Intent intent = new Intent();
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setClass(c, XMDdz.class);
		c.startActivity(intent);
	}
	
	/**
	 * Plays an asset video in a VideoView laid over the window's decor view. If the asset cannot
	 * be opened, the exception is only printed and the view is still added.
	 */
	private void startVideo(String name){
		Log.i("XMDdz", "name=" + name);
		videoView = new VideoView(this);
		videoView.setOnFinishListener(this);
		try {
			AssetFileDescriptor afd = getAssets().openFd(name);
			videoView.setVideo(afd);

		} catch (IOException e) {
			e.printStackTrace();
		}
		group.addView(videoView);
		videoView.setZOrderMediaOverlay(true);
	}
	
	/**
	 * Native threads call this, so the view work is posted to the UI thread. Nothing happens
	 * before onCreate has set mXMDdz.
	 */
	public static void playVideo(final String name){
		if(mXMDdz != null){
			mXMDdz.runOnUiThread(new Runnable(){
				@Override
				public void run() {
					mXMDdz.startVideo(name);
				}				
			});
		}
	}

	@Override
	public void onVideoFinish() {
		// Removes the finished video overlay and tells native code through SendMessgesI.
		group.removeView(videoView);
		videoView = null;
		Log.i("XMDdz", "onCompletion");
		Cocos2dxMessages.SendMessgesI(30, 1);
	}
	
	/**
	 * In RENDERMODE_WHEN_DIRTY the GL thread draws only on requestRender, which effectively
	 * freezes the game; resumeCocos2dx restores continuous drawing.
	 */
	public static void pauseCocos2dx(){
		Cocos2dxGLSurfaceView.getInstance().setRenderMode(
		        GLSurfaceView.RENDERMODE_WHEN_DIRTY);
	}
	
	public static void resumeCocos2dx(){
		Cocos2dxGLSurfaceView.getInstance().setRenderMode(
		        GLSurfaceView.RENDERMODE_CONTINUOUSLY);
	}
	
	public void OpenUrlByBrowserView(String httpUrl){
		Uri uri = Uri.parse(httpUrl);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		startActivity(intent);
	}

	/**
	 * Nothing is built while a web view is already open, or when either the background or close
	 * bitmap fails to load. The container is created once and later only made visible again.
	 */
	@SuppressLint("SetJavaScriptEnabled") public void openWebview(String url){
		if(m_webView == null){
			Display mDisplay = getWindowManager().getDefaultDisplay();
			// Sizes are relative to a 1280-pixel-wide design. On a 1920-wide display scale is 1.5,
			// so a 1000x600 background becomes a 1500x900 panel.
			float scale = mDisplay.getWidth() / 1280.0f;
			Bitmap mBmBg = UpgradeUtils.LoadRes(WEB_BG_FILE_NAME);
			Bitmap mBmBgClose = UpgradeUtils.LoadRes(WEB_CLOSE_FILE_NAME);
			if(mBmBg != null && mBmBgClose != null){
				if(m_webLayout == null){ 
					m_webLayout = new FrameLayout(this);
					FrameLayout.LayoutParams lytp = new FrameLayout.LayoutParams((int)(mBmBg.getWidth() * scale), (int)(mBmBg.getHeight() * scale));
					lytp.gravity = Gravity.CENTER;
					addContentView(m_webLayout, lytp);
				}else{
					m_webLayout.setVisibility(View.VISIBLE);
				}
				m_webView = new WebView(mContext);
				m_webView.getSettings().setJavaScriptEnabled(true);
				m_webView.getSettings().setSupportZoom(true);
				m_webView.loadUrl(url); // 访问网页链接
				m_webView.requestFocus();
				m_webView.setHorizontalScrollBarEnabled(false);
				m_webView.setVerticalScrollBarEnabled(false);
				m_webView.setWebViewClient(new WebViewClient(){
					// Links are loaded inside this web view, except URLs containing "tel:", which
					// are ignored. Returning true keeps every navigation away from other apps.
					public boolean shouldOverrideUrlLoading(WebView webview,String url){
						if(url.indexOf("tel:")<0)
						{
							webview.loadUrl(url);
						}
						return true;
					}
					public void onPageFinished(WebView view, String url){
						if(m_webView != null){
							m_webView.setVisibility(View.VISIBLE);
						}
					}
				});
				m_webView.setDownloadListener(new DownloadListener() {
		            @Override
		            public void onDownloadStart(String url, String userAgent,
		            		String contentDisposition, String mimetype,
		            		long contentLength) {
		                // Downloads are handed to an external ACTION_VIEW handler instead of being
		                // fetched in the web view; a missing one is only logged.
		                Uri uri = Uri.parse(url);
		                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		                try {
		                	startActivity(intent);
		                } catch (ActivityNotFoundException e) {
		                	e.printStackTrace();
		                }
		            }
		        });
				
				// The page stays hidden until onPageFinished makes it visible, which avoids
				// showing a blank view while it loads.
				m_webView.setVisibility(View.INVISIBLE);
				// The page area is inset inside the background by 43 pixels on the left and right,
				// 88 on top and 41 at the bottom, all scaled. With a 1000x600 background at scale
				// 1.5 it becomes (1000-86)*1.5 = 1371 by (600-129)*1.5 = 706.
				FrameLayout.LayoutParams lytpweb = new FrameLayout.LayoutParams((int)((mBmBg.getWidth() - 43 - 43)* scale), (int)((mBmBg.getHeight() - 88 - 41)* scale));
				lytpweb.bottomMargin = (int)(41 * scale);
				lytpweb.topMargin = (int)(88 * scale);
				lytpweb.leftMargin = (int)(43 * scale);
				lytpweb.rightMargin = (int)(43 * scale);
				m_webView.setLayoutParams(lytpweb);
				if(mBmBg != null){
					m_imageView = new ImageView(mContext);
					m_imageView.setImageBitmap(mBmBg);
					m_imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				}
				m_topLayout = new LinearLayout(mContext);
				m_topLayout.setOrientation(LinearLayout.VERTICAL);
				m_backButton = new Button(mContext);
				m_backButton.setBackgroundDrawable(new BitmapDrawable(getResources(),scaleBitmap(mBmBgClose, scale))); 
				LinearLayout.LayoutParams lypt = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				lypt.gravity = Gravity.RIGHT;
				m_backButton.setLayoutParams(lypt);
				m_backButton.setOnClickListener(new View.OnClickListener(){
					public void onClick(View v){
						removeWebView();
						
					}
				});
				// Children are added in drawing order: background, then page, then the top bar
				// with the close button, so the button is drawn above the page.
				if(m_imageView != null){m_webLayout.addView(m_imageView);}
				m_topLayout.addView(m_backButton);
				m_webLayout.addView(m_webView);
				m_webLayout.addView(m_topLayout);
			}
		}
	}
	
	/**
	 * Detaches and destroys the panel's children but keeps m_webLayout, hidden with GONE, for
	 * reuse by the next openWebview. Clearing m_webView lets the next openWebview run again, and
	 * native code is told through WEB_VIEW_CLOSE.
	 */
	public void removeWebView(){
		if(m_webLayout != null){
			if(m_imageView != null){
				m_webLayout.removeView(m_imageView);
				m_imageView.destroyDrawingCache();
			}
			if(m_topLayout != null){
				m_topLayout.removeView(m_backButton);
				m_backButton.destroyDrawingCache();
				if(m_webView != null){
					m_webLayout.removeView(m_webView);
					m_webView.destroy();
					m_webView = null;
				}
				m_webLayout.removeView(m_topLayout);
				m_topLayout.destroyDrawingCache();
			}
			m_webLayout.setVisibility(View.GONE);
			Cocos2dxMessages.SendMessgesI(WEB_VIEW_CLOSE, 0);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCoder,KeyEvent event){
		
		// Key handling order: a visible XmWebView that handles the key consumes it. The back key
		// then goes back in the panel's history, or closes the panel when there is no history.
		// Other keys fall through to the activity.
		boolean bIsRet = true;
		if(m_XmWebView != null)
		{
			if(m_XmWebView.IsVisible())
			{
				boolean bIsHandled = m_XmWebView.onKeyDown(keyCoder, event);
				if(bIsHandled)
				{
					return bIsRet;
				}
			}
		}
		if(m_webView != null && keyCoder == KeyEvent.KEYCODE_BACK){
			if(m_webView.canGoBack()){
				m_webView.goBack();
			}else{
				removeWebView();
			}
		}else{
			bIsRet = super.onKeyDown(keyCoder, event);
		}
	    return bIsRet;
	}
	
	public static Bitmap scaleBitmap(Bitmap bitmap, float scale){
		Matrix matrix = new Matrix();
		matrix.postScale(scale, scale);
		// The matrix scales both axes by the same factor, and filtering is on for smoother
		// results.
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}
	
	/**
	 * Changes only the background used by later openWebview calls, since the bitmap is loaded when
	 * the panel is built.
	 */
	private static void setWebBgPath(String path){
		WEB_BG_FILE_NAME = path;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// 继续游戏线程
		Cocos2dxMessages.resumeCocos2dx();
		
		// Request code 0 with RESULT_OK only logs the "back" and "Out_trade_no" extras.
		if (requestCode == 0 && resultCode == RESULT_OK) {
			
			Bundle bundle = data.getExtras();
			int iBack = bundle.getInt("back");
			String sOut_trade_no = bundle.getString("Out_trade_no");
			
			Log.i("", "back = " + iBack + " Out_trade_no = "+ sOut_trade_no);
		}
		
		// Request code 1 is the XmWebView file chooser. The pending callback receives the picked
		// Uri, or null when cancelled or empty, and is then cleared so it fires only once.
		if (m_XmWebView != null
				&& requestCode == 1
				&& m_XmWebView.mUploadMessage != null) {

			if (data != null && resultCode == RESULT_OK) {
				Uri result = data.getData();
				m_XmWebView.mUploadMessage.onReceiveValue(result);
				m_XmWebView.mUploadMessage = null;
			} else {
				m_XmWebView.mUploadMessage.onReceiveValue(null);
				m_XmWebView.mUploadMessage = null;
			}

		}
		

	}
	
	private void initAllThirdSdk() {
		// 是否可以显示第三方计费点
		if (ThirdXmSdk.mThirdXmSdk.getImsiCard() == 1) {
			// Constant.bInitMobile is set only when getImsiCard returns 1, and it is never reset
			// here.
			Constant.bInitMobile = true;
		}

		ThirdXmPay.mThirdXmPay.initxmThirdSdk();
		
		ThirdShareSdk.initWeiXin();

	}
	
	/**
	 * Releases the pay SDK when the activity exists, then asks LogoXMActivity to finish.
	 */
	public void destroyAll() {
		Log.i("", "destroyAll 1");
		if (mXMDdz != null) {
			Log.i("", "destroyAll 2");			
			Log.i("", "destroyAll 4");
			ThirdXmPay.mThirdXmPay.thirdDestroy();
			Log.i("", "destroyAll 5");
			Log.i("", "destroyAll 6");
		}
		Log.i("", "destroyAll1");
		LogoXMActivity.finishMe();
	}
	
	public boolean appIsInstalled(String packagenname){
		boolean installed =false;
		try{  
			   // getPackageInfo throws NameNotFoundException for a package that is not installed,
			   // which becomes false.
			   getPackageManager().getPackageInfo(packagenname, PackageManager.GET_ACTIVITIES);  
			   System.out.println("已安装"+packagenname);  
			   installed =true;  
		   }catch(PackageManager.NameNotFoundException e){  
		   System.out.println("没有安装"+packagenname);  
		   installed =false;  
		   }
		
		return installed;
	}
	
	public void startApp(String str){
	    // getLaunchIntentForPackage returns null when the package is absent or has no launcher
	    // activity, and then nothing is started.
	    final Intent intent = getPackageManager().getLaunchIntentForPackage(str);
        if (intent != null) {
            startActivity(intent);
        }
	}
}
