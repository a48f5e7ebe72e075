/*
 * Runs the launch loading screen. It shows a background image and a progress bar, then waits for
 * resource initialisation and checks the server configuration and maintenance state. Next it asks
 * the native CheckVersion library, over an XmSocketClient, whether the APK, the native so and the
 * resources need upgrading. Each needed item is downloaded in turn before control passes to
 * LoadingManager.startNext. Worker-thread callbacks and the codes about the current download are
 * all posted to mMessageHandler, whose switch drives the sequence on the UI thread. Shared state
 * is the mDownLoadAction queue with mDownloadCount and the 1-based mCurrentDownload cursor, plus
 * the static me instance used for analytics and exit.
 */
package com.xm.ddz.load;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.xm.ddz.UmengCount;
import com.xm.ddz.log.XMLog;
import com.xm.ddz.third.talkdata.TalkDataSdk;
import com.xm.ddz.utils.PackageNameChange;
import com.xm.ddz.utils.Utils;
import com.xm.version.CheckVersion;
import com.xm.version.CheckVersionCallBack;
import com.xm.version.Nets;
import com.xm.version.XmSocketClient;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.Vector;

/**
 * Implements CheckVersionCallBack, which receives the socket reply and error callbacks, and
 * ResourceInitCallBack, which lets UpgradeUtils call initFinish once resources are ready.
 */
public class LogoXMActivity extends Activity implements CheckVersionCallBack, ResourceInitCallBack {

	
	/**
	 * Created fresh in sendCheckVersion, and ReceivDataFinishCallBack feeds the server reply into
	 * it. checkUpgrade then reads the results through CheckVersion's static fields.
	 */
	CheckVersion chv;
	/**
	 * Socket client for the version check. ReceivDataFinishCallBack stops and closes it as soon as
	 * the reply is read.
	 */
	XmSocketClient pXmSocket;
	Handler handler = new Handler();
	/**
	 * Wraps exit so it can be posted to handler. Exceptions are printed, not rethrown.
	 */
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			try {
				LogoXMActivity.this.exit();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	/**
	 * Set first thing in exit. The maintenance, network and download-failure dialogs check it, so
	 * none of them opens while the process is shutting down.
	 */
	private boolean mbExiting;

	
	protected static final String TAG = "LogoXMActivity";
	
	/**
	 * True once an APK download has been queued. checkUpgrade then asks about mobile data before
	 * starting.
	 */
	private boolean bIsApkNeedUpgrade = false;
	/**
	 * True only for an optional APK upgrade. It decides whether refusing a mobile-data download
	 * skips the APK or exits the app.
	 */
	private boolean bIsRecommendApk = false;
	/**
	 * Built in onCreate on the UI thread, so every handleMessage runs there. getMessageHandler
	 * waits for it when called early from another thread.
	 */
	private Handler mMessageHandler;

	/**
	 * Loading background path, resolved against one of three locations chosen by m_Place.
	 */
	public static String FILE_NAME = "image/public/loading_bg.png";
	public static String PROGRESS_FG_FILE_NAME = "image/banbengengxin_jindutiao2.png";
	public static String PROGRESS_BG_FILE_NAME = "image/banbengengxin_jindutiao1.png";

	/**
	 * Current instance, set in onCreate. It is the context for analytics calls and exit, and
	 * finishMe clears it.
	 */
	public static Activity me;
	/**
	 * Cached location code of FILE_NAME from LoadingManager.getFilePlace. The value -1 means it
	 * has not been looked up yet.
	 */
	public static int m_Place = -1;

	/**
	 * Progress bar images from UpgradeUtils.LoadRes. Either may be null.
	 */
	Bitmap mBmProgFg;
	Bitmap mBmProgBg;


	/**
	 * Download queue with DOWNLOAD_MAX slots, all created in onCreate. checkUpgrade fills slots in
	 * the order APK, so, resources, so a queued APK is always slot 0.
	 */
	private DownloadAction[] mDownLoadAction;
 

	XMProgressBar mProgressBarLoading;
	TextView mTextViewLoading;
	TextView mTextViewLeft;
  
	/**
	 * Count of queued slots, and also the index of the next slot checkUpgrade fills. It is never
	 * reset.
	 */
	private int mDownloadCount;
	/**
	 * 1-based index of the active download, 0 until one starts. Handler codes 1, 3 and 4 read slot
	 * mCurrentDownload-1.
	 */
	private int mCurrentDownload;
	
	/**
	 * Version-check result codes 89 (recommended upgrade) and 90 (mandatory upgrade). They are
	 * compared against m_shVersionCheckRes of the APK, so and resource entries.
	 */
	private static int Err_RecommendToUpgrade = (59+30);
	private static int Err_HaveToUpgrade = (60+30);

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UmengCount.SC_Count(LogoXMActivity.this, "SC_Launch_XMDDZ", "0010LogoXMActivity");
        UmengCount.SC_CountData(LogoXMActivity.this, "0010LogoXMActivity");
        TalkDataSdk.sendTalkdataMessgae(0, "0010LogoXMActivity");

		// Created before any callback is registered, so initFinish finds the handler whether it is
		// called below or later by UpgradeUtils.
		initMessageHandler();
		
		LoadingManager.setSequence(4);
        me = this;

        setContentView(PackageNameChange.getLayout("xm_loading"));
		mProgressBarLoading = (XMProgressBar)findViewById(PackageNameChange.getId("progressBar"));
		mTextViewLoading = (TextView)findViewById(PackageNameChange.getId("text_percent")); 
		mTextViewLeft = (TextView)findViewById(PackageNameChange.getId("textView_left")); 
		// The progress views stay hidden until a download is over 200 KiB or a later queued
		// download starts.
		mTextViewLoading.setVisibility(View.INVISIBLE);
		mProgressBarLoading.setVisibility(View.INVISIBLE);
		
		LoadRes();
		// Both images are applied only when both loaded; otherwise the bar keeps its layout
		// defaults.
		if (mBmProgFg != null && mBmProgBg != null) {
			mProgressBarLoading.setBackground(mBmProgBg);
			mProgressBarLoading.setForeground(mBmProgFg);
		}

		// Looked up only once per process, unless isNeedShow has already filled it.
		if (m_Place == -1) {
			m_Place = LoadingManager.getFilePlace(FILE_NAME);
		}

		// Place 2 decodes the downloaded copy under getDownloadResRoot, place 0 decodes FILE_NAME
		// as a plain file path, and place 1 opens it from the APK assets. Any other value leaves
		// the ImageView unchanged.
		if (m_Place == 2) {
			ImageView image = (ImageView) this.findViewById(PackageNameChange.getId("image_view"));
			Bitmap bm = BitmapFactory.decodeFile(UpgradeUtils.getDownloadResRoot() + File.separator + FILE_NAME);
			image.setImageBitmap(bm);
		} else if (m_Place == 0) {
			ImageView image = (ImageView) this.findViewById(PackageNameChange.getId("image_view"));
			Bitmap bm = BitmapFactory.decodeFile(FILE_NAME);
			image.setImageBitmap(bm);
		} else if (m_Place == 1) {
			ImageView image = (ImageView) this.findViewById(PackageNameChange.getId("image_view"));
			AssetManager am = this.getResources().getAssets();
			Bitmap bm = null;
			try {
				InputStream is = am.open(FILE_NAME);
				bm = BitmapFactory.decodeStream(is);
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			image.setImageBitmap(bm);
		}
		
		// Every slot gets an object now, so exit can call endDownload on all of them even if
		// checkUpgrade never ran.
		mDownLoadAction = new DownloadAction[DownloadAction.DOWNLOAD_MAX];
		for(int i=0;i<mDownLoadAction.length;i++){
			mDownLoadAction[i] = new DownloadAction();
		}

		// If resources are already ready, the check starts now; otherwise UpgradeUtils calls
		// initFinish later. Either way the work continues as DO_INITFINISH on the handler.
		if(UpgradeUtils.isResInitFinish()){
			Log.d(TAG, "res init finish");
			initFinish();
		}else{
			Log.d(TAG, "res init not finish, set cb");
			UpgradeUtils.setResInitFinishCb(this);
		}
		
		// 防止等待时屏幕变黑
		getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	/**
	 * Always returns true. The caller checks the bitmaps for null instead.
	 */
	public boolean LoadRes() {
		mBmProgFg = UpgradeUtils.LoadRes(PROGRESS_FG_FILE_NAME);
		mBmProgBg = UpgradeUtils.LoadRes(PROGRESS_BG_FILE_NAME);
		return true;
	}

	/**
	 * Re-reads where the background image is, updates the static m_Place that onCreate uses, and
	 * returns true unless the image is at place 0.
	 */
	public static boolean isNeedShow(){
		m_Place = LoadingManager.getFilePlace(FILE_NAME);
		return m_Place != 0;
	}
	
	
	/**
	 * Hands control to LoadingManager once there is nothing more to download.
	 */
	private void startNext(){
		LoadingManager.startNext(this);
	}
	
	static {
		// Loads the native CheckVersion library when the class loads, before any JNI call on
		// CheckVersion.
		System.loadLibrary("CheckVersion");
	}

	/**
	 * Polls every 200 ms until mMessageHandler is set, so callers on worker threads block instead
	 * of getting null. After onCreate it returns at once.
	 */
	private Handler getMessageHandler(){
		while(mMessageHandler == null){
			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		return mMessageHandler;
	}
	
	private Handler initMessageHandler(){
		
		if(mMessageHandler == null){
			// The no-argument Handler binds to the creating thread's looper, which is the UI
			// thread here, so view updates in handleMessage are allowed.
			mMessageHandler = new Handler(){
				@Override
				public void handleMessage(Message msg) {
					Log.d(TAG, "handleMessageView "+msg.what);
					switch(msg.what){
					// Codes 0 to 4 concern the current download and share this switch with the
					// 99–104 control codes.
					case 0:
						mProgressBarLoading.setProgress(0);
						break;
					case 1:

						// A total of 204800 bytes or less keeps the bar hidden, so a small first
						// download finishes without showing progress.
						if (mDownLoadAction[mCurrentDownload - 1].getTotalBytes() > (200 * 1024)) {
							mTextViewLoading.setVisibility(View.VISIBLE);
							mProgressBarLoading.setVisibility(View.VISIBLE);
						}
						
						if(mDownLoadAction[mCurrentDownload-1].getTotalBytes()>0){
							// 100L forces long arithmetic, so large byte counts do not overflow.
							// For example, 51200 of 204800 bytes gives 25, shown as " 25% (1/3)"
							// when this is the first of three queued downloads.
							int progress = (int) (mDownLoadAction[mCurrentDownload-1].getLoadedBytes() * 100L / mDownLoadAction[mCurrentDownload-1].getTotalBytes());
							mProgressBarLoading.setProgress(progress);
							if (mDownloadCount > 1) {
								mTextViewLoading.setText(" " + progress + "% (" + mCurrentDownload + "/" + mDownloadCount + ")");
							} else {
								mTextViewLoading.setText(" " + progress + "%");
							}
						}else{
							mProgressBarLoading.setProgress(0);
							if (mDownloadCount > 1) {
								mTextViewLoading.setText(" 0% (" + mCurrentDownload + "/" + mDownloadCount + ")");
							} else {
								mTextViewLoading.setText(" 0%");
							}
						}
						// textView_left repeats the same text.
						mTextViewLeft.setText(mTextViewLoading.getText());
						
						break;
					case 3:
						// A finished APK closes the activity after a 2 s pause that blocks the UI
						// thread, so queued so or resource downloads are not started. Other types
						// move on to the next slot.
						if(mDownLoadAction[mCurrentDownload-1].getCurrentDownloadType() == DownloadAction.DOWNLOAD_APK){
							try {
								Thread.sleep(2000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							LogoXMActivity.this.finish();
						}else{
							startDownloadNext();
						}
						break;
					case 4:
						// The analytics label tells a failure after some bytes apart from one with
						// nothing received. The URL is then logged and the failure dialog shown.
						if(mDownLoadAction[mCurrentDownload-1].getLoadedBytes()>0){
							UmengCount.SC_Count(LogoXMActivity.me, "SC_Launch_XMDDZ",
									"1040AlertDownloadFailedCancel");
	                        UmengCount.SC_CountData(LogoXMActivity.me, "1040AlertDownloadFailedCancel");
	                        TalkDataSdk.sendTalkdataMessgae(0,
	                        		"1040AlertDownloadFailedCancel");
						} else {
							UmengCount.SC_Count(LogoXMActivity.me, "SC_Launch_XMDDZ",
	                                "1040AlertDownloadFailedError0");
	                        UmengCount.SC_CountData(LogoXMActivity.me, "1040AlertDownloadFailedError0");
	                        TalkDataSdk.sendTalkdataMessgae(0,
	                        		"1040AlertDownloadFailedError0");
						}
						XMLog.Add("error:[" + mDownLoadAction[mCurrentDownload-1].getDownloadUrl() + "]");
						AlertDownloadFailed();
						break;
					// The version reply was decoded without a maintenance flag, so decide what to
					// download.
					case SOCKET_DECODEFINISH:
						UmengCount.SC_Count(LogoXMActivity.me, "SC_Launch_XMDDZ", "0040checkUpgrade100");
						UmengCount.SC_CountData(LogoXMActivity.me, "0040checkUpgrade100");
						TalkDataSdk.sendTalkdataMessgae(0,
								"0040checkUpgrade100");
						checkUpgrade();
						break;
					case SOCKET_ERROR:
						// arg1 marks the source in the label: 0 from SocketErro and 1 from a
						// failed ConnectCfg in DoInitFinish. This gives "...1010" or "...1011".
						UmengCount.SC_Count(LogoXMActivity.me, "SC_Launch_XMDDZ", "1000AlertNetwrokFailed101"+
                        		msg.arg1);
                        UmengCount.SC_CountData(LogoXMActivity.me, "1000AlertNetwrokFailed101" + msg.arg1);
                        TalkDataSdk.sendTalkdataMessgae(0, 
                        		"1000AlertNetwrokFailed101" + msg.arg1);
						AlertNetworkFailed();
						break;
					case MAINTAINLAYERNOTIFY:
						UmengCount.SC_Count(LogoXMActivity.me, "SC_Launch_XMDDZ", "1010AlertMaintainLayer102");
                        UmengCount.SC_CountData(LogoXMActivity.me, "1010AlertMaintainLayer102");
                        TalkDataSdk.sendTalkdataMessgae(0, 
                        		"1010AlertMaintainLayer102");
						AlertMaintainLayer();
						break;
					case DO_INITFINISH:
						UmengCount.SC_Count(LogoXMActivity.me, "SC_Launch_XMDDZ", "0020DoInitFinish99");
						UmengCount.SC_CountData(LogoXMActivity.me, "0020DoInitFinish99");
						TalkDataSdk.sendTalkdataMessgae(0,
								"0020DoInitFinish99");
						DoInitFinish();
						break;
					case SHOW_MAINTAIN:
						UmengCount.SC_Count(LogoXMActivity.me, "SC_Launch_XMDDZ", "1020showMaintain104");
						UmengCount.SC_CountData(LogoXMActivity.me, "1020showMaintain104");
						TalkDataSdk.sendTalkdataMessgae(0,
								"1020showMaintain104");
						// LoadingManager shows the maintenance page, and this screen closes.
						LoadingManager.showMaintain(me);
						LogoXMActivity.this.finish();
						break;
					default:
							break;
					}
				}
			}; 
		}
		
		return mMessageHandler;
	}
	
	/**
	 * Always starts at slot 0. With an empty queue it goes straight to the next stage.
	 */
	private void startDownload(){
		if(mDownloadCount>0){
			UmengCount.SC_Count(LogoXMActivity.me, "SC_Launch_XMDDZ", "0050startDownload");
			UmengCount.SC_CountData(LogoXMActivity.me, "0050startDownload");
			TalkDataSdk.sendTalkdataMessgae(0,
					"0050startDownload");
			mCurrentDownload = 1;
			mDownLoadAction[mCurrentDownload-1].startDownload();
		}else{
			UmengCount.SC_Count(LogoXMActivity.me, "SC_Launch_XMDDZ", "0060startNext");
			UmengCount.SC_CountData(LogoXMActivity.me, "0060startNext");
			TalkDataSdk.sendTalkdataMessgae(0,
					"0060startNext");
			startNext();
		}
	}
	
	/**
	 * Advances the cursor, skipping slots with a null URL, and starts the first real one with the
	 * progress views visible. For example, with count 3 and cursor 1, slot 1 is tried first, then
	 * slot 2. Callers that set the cursor to 1 first therefore skip the APK in slot 0. When the
	 * cursor reaches mDownloadCount, control passes to startNext.
	 */
	private void startDownloadNext(){
		while(mDownloadCount>mCurrentDownload){
			mCurrentDownload++;
			if(mDownLoadAction[mCurrentDownload-1].getDownloadUrl() != null){
				mDownLoadAction[mCurrentDownload-1].startDownload();
				mTextViewLoading.setVisibility(View.VISIBLE);
				mProgressBarLoading.setVisibility(View.VISIBLE);
				return;
			}
		}
		UmengCount.SC_Count(LogoXMActivity.me, "SC_Launch_XMDDZ", "0070DownloadFinish");
		UmengCount.SC_CountData(LogoXMActivity.me, "0070DownloadFinish");
		TalkDataSdk.sendTalkdataMessgae(0,
				"0070DownloadFinish");
		startNext();
	}
	
	/**
	 * Prepares the request natively. On success the socket thread sends CheckVersion.nets and the
	 * reply returns through ReceivDataFinishCallBack or SocketErro. If preparing fails, socket
	 * error -1 is reported directly.
	 */
	private void sendCheckVersion(){
		UmengCount.SC_Count(LogoXMActivity.me, "SC_Launch_XMDDZ", "0030sendCheckVersion");
		UmengCount.SC_CountData(LogoXMActivity.me, "0030sendCheckVersion");
		TalkDataSdk.sendTalkdataMessgae(0,
				"0030sendCheckVersion");
		chv = new CheckVersion();
		boolean isCode = chv.DecodeCheckVersionJNI();
		if(isCode){
			pXmSocket = new XmSocketClient(this);
			pXmSocket.StartThread();
			pXmSocket.SendMsg(CheckVersion.nets.data, CheckVersion.nets.length);
		}else{
			SocketErro(-1);
		}
	}
	
	//数据接收线程回调(不可在UI线程中处理)
	@Override
	public void ReceivDataFinishCallBack() {
		
		// Runs on the receive thread, so results are posted to the handler instead of touching
		// views. The socket is shut after this one reply, only the first Nets is decoded, and an
		// empty vector posts no message.
		Vector<Nets> recVec = pXmSocket.GetRecVec();
		pXmSocket.StopThread();
		pXmSocket.CloseSocket();
		if(!recVec.isEmpty())
		{
			Nets tempNets = recVec.firstElement();
			Log.d("XMDdz","receiv data length = "+tempNets.length);
			chv.SetDecodeNotifyCheckVerJNI(tempNets.data, tempNets.length);
			
			//是否公告层消息
			if(chv.GetIsUpGrade() ==  -1) {
				// After decoding, GetIsUpGrade of -1 routes to the maintenance dialog; any other
				// value goes on to checkUpgrade.
				getMessageHandler().sendMessage(getMessageHandler().obtainMessage(MAINTAINLAYERNOTIFY, 0, 0));
			} else {
				getMessageHandler().sendMessage(getMessageHandler().obtainMessage(SOCKET_DECODEFINISH, 0, 0));
			}
		}
	}
	
	
	/**
	 * Reads the decoded results from CheckVersion's static APK, so and resource entries and queues
	 * downloads in that order. For example, a mandatory APK with a URL plus a resource update
	 * gives a count of 2, with the APK in slot 0 and resources in slot 1. A mandatory APK without
	 * a URL sends the user to the store, and nothing is started.
	 */
	public void checkUpgrade(){
		boolean startDownload = true;
		if ( CheckVersion.m_ApkUpGrade.m_shVersionCheckRes == Err_HaveToUpgrade ) {
			Log.d(TAG, "update app must");
			Log.d(TAG, "apk url:" + CheckVersion.m_ApkUpGrade.m_szDownloadURL);
			Log.d(TAG, "apk version:" + CheckVersion.m_ApkUpGrade.m_uiTargetVersion);
			if (CheckVersion.m_ApkUpGrade.m_szDownloadURL.length() == 0) {
				startDownload = false;
				AlertDownloadInStore();
			} else {
				bIsApkNeedUpgrade = true;
				mDownLoadAction[mDownloadCount].init(me,getMessageHandler(),DownloadAction.DOWNLOAD_APK);
				mDownLoadAction[mDownloadCount].setDownloadVersion(CheckVersion.m_ApkUpGrade.m_uiTargetVersion );
				mDownLoadAction[mDownloadCount].setDownloadUrl(CheckVersion.m_ApkUpGrade.m_szDownloadURL);
				mDownloadCount++;
			}
		} else if (CheckVersion.m_ApkUpGrade.m_shVersionCheckRes == Err_RecommendToUpgrade ) {
			Log.d(TAG, "update app recommend");
			Log.d(TAG, "1apk url:" + CheckVersion.m_ApkUpGrade.m_szDownloadURL);
			Log.d(TAG, "1apk version:" + CheckVersion.m_ApkUpGrade.m_uiTargetVersion);
			// A recommended upgrade never starts automatically. The dialog shown below is opened
			// before the APK is queued, but its buttons run only after this method returns on the
			// UI thread, so the queue is complete by then.
			startDownload = false;
			if (CheckVersion.m_ApkUpGrade.m_szDownloadURL.length() == 0) {
				AlertDownloadInStoreForChose();
			} else {
				AlertDownloadChose();
				bIsRecommendApk = true;
				bIsApkNeedUpgrade = true;
				mDownLoadAction[mDownloadCount].init(me, getMessageHandler(),
						DownloadAction.DOWNLOAD_APK);
				mDownLoadAction[mDownloadCount].setDownloadVersion(CheckVersion.m_ApkUpGrade.m_uiTargetVersion);
				mDownLoadAction[mDownloadCount].setDownloadUrl(CheckVersion.m_ApkUpGrade.m_szDownloadURL);
				mDownloadCount++;
			}
		}
		
		if (CheckVersion.m_SoUpGrade.m_shVersionCheckRes == Err_RecommendToUpgrade
			|| CheckVersion.m_SoUpGrade.m_shVersionCheckRes == Err_HaveToUpgrade) {
			Log.d(TAG, "Update so ...");
			Log.d(TAG, "so url:" + CheckVersion.m_SoUpGrade.m_szDownloadURL);
			Log.d(TAG, "so version:" + CheckVersion.m_SoUpGrade.m_uiTargetVersion);
			mDownLoadAction[mDownloadCount].init(me, getMessageHandler(),
					DownloadAction.DOWNLOAD_COCOS2DX_SO);
			mDownLoadAction[mDownloadCount].setDownloadVersion(CheckVersion.m_SoUpGrade.m_uiTargetVersion);
			mDownLoadAction[mDownloadCount].setDownloadUrl(CheckVersion.m_SoUpGrade.m_szDownloadURL);
			mDownloadCount++;
		}

		if (CheckVersion.m_ResUpGrade.m_shVersionCheckRes == Err_RecommendToUpgrade
				|| CheckVersion.m_ResUpGrade.m_shVersionCheckRes == Err_HaveToUpgrade) {
			Log.d(TAG, "Update resource ...");
			Log.d(TAG, "res url:" + CheckVersion.m_ResUpGrade.m_szDownloadURL);
			Log.d(TAG, "res version:" + CheckVersion.m_ResUpGrade.m_uiTargetVersion);
			mDownLoadAction[mDownloadCount].init(me,getMessageHandler(),DownloadAction.DOWNLOAD_RES);
			mDownLoadAction[mDownloadCount].setDownloadVersion(CheckVersion.m_ResUpGrade.m_uiTargetVersion);
			mDownLoadAction[mDownloadCount].setDownloadUrl(CheckVersion.m_ResUpGrade.m_szDownloadURL);
			mDownloadCount++;
		}
		if (startDownload) {

			// Only a mandatory APK reaches here with bIsApkNeedUpgrade set, so only that case asks
			// before using mobile data.
			if (bIsApkNeedUpgrade && !Utils.isWifiConnect()) {
				AlertDownloadWifiChose();
			} else {
				startDownload();
			}
		}
	}

	
	//socket错误回调
	@Override
	public void SocketErro(int socketErr) {
		
		// Only negative codes are reported; zero or positive codes are ignored. Calls come from
		// the socket thread or from sendCheckVersion with -1.
		if(socketErr < 0)
		{
			XMLog.Add("SocketError code="+socketErr);
			getMessageHandler().sendMessage(getMessageHandler().obtainMessage(SOCKET_ERROR,0, 0));
		}
	}
	
	/**
	 * Control codes 99–104 are kept apart from the 0–4 download codes handled in the same switch.
	 */
	private static final int SOCKET_ERROR = 101;
	private static final int SOCKET_DECODEFINISH = 100;
	private static final int DO_INITFINISH = 99;
	private static final int MAINTAINLAYERNOTIFY = 102;
	private static final int SHOW_MAINTAIN = 104;
	
	/**
	 * Order matters: the server config must be valid first, then an open maintenance with a
	 * non-empty URL takes priority over the version check.
	 */
	private void DoInitFinish(){
		if(!ConnectCfg.isSuccess()){
			XMLog.Add("ConnectCfg Fail!");
			getMessageHandler().sendMessage(getMessageHandler().obtainMessage(SOCKET_ERROR,1, 0));
			return;
		}
			if(ConnectCfg.getIsMaintainOpen() && ConnectCfg.getMaintain_url().length() > 0){
				getMessageHandler().sendMessage(getMessageHandler().obtainMessage(SHOW_MAINTAIN,0, 0));
			}else{
				Log.d(TAG, "initFinish, start check version");
				sendCheckVersion();
			}
	}
	
	/**
	 * Only posts DO_INITFINISH, so the work runs on the UI thread whichever thread calls this.
	 */
	@Override
	public void initFinish() {
		getMessageHandler().sendMessage(getMessageHandler().obtainMessage(DO_INITFINISH,0, 0));
	}
	
	/**
	 * The single OK button exits the process.
	 */
	private void AlertMaintainLayer(){
		if (!mbExiting && !isFinishing()) {
			AlertDialog.Builder ab = new AlertDialog.Builder(this)
					.setTitle(PackageNameChange.getString("str_tip"))
					.setMessage(PackageNameChange.getString("str_maintain1"))
					.setPositiveButton(android.R.string.ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.dismiss();
									LogoXMActivity.this.exit();
								}
							});
			ab.show();
		}
	}
	
	private void AlertNetworkFailed(){
		if (!mbExiting && !isFinishing()) {
			AlertDialog.Builder ab = new AlertDialog.Builder(this)
					.setTitle(PackageNameChange.getString("str_error"))
					.setMessage(PackageNameChange.getString("str_net_error"))
					.setPositiveButton(
							PackageNameChange.getString("str_detail"),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									try {
										// Clearing Dialog's private mShowing makes the automatic
										// dismiss after this click treat the dialog as already
										// hidden. The dialog therefore stays on screen while
										// XMLog.Show presents the log.
										Field field = dialog.getClass()
												.getSuperclass()
												.getDeclaredField("mShowing");
										field.setAccessible(true);
										field.set(dialog, false);
									} catch (NoSuchFieldException e) {
										e.printStackTrace();
									} catch (IllegalArgumentException e) {
										e.printStackTrace();
									} catch (IllegalAccessException e) {
										e.printStackTrace();
									}
									XMLog.Show();
								}
							})
					.setNegativeButton(
							PackageNameChange.getString("str_exit"),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.dismiss();

									LogoXMActivity.this.exit();
								}
							});
			ab.show();
		}
	}

	private void AlertDownloadFailed() {
		if (!mbExiting && !isFinishing()) {
			AlertDialog.Builder ab = new AlertDialog.Builder(this)
					.setTitle(
							PackageNameChange.getString("str_new_version_title"))
					.setMessage(
							PackageNameChange.getString("str_download_fail"))
					.setPositiveButton(
							PackageNameChange.getString("str_detail"),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									try {
										// The same mShowing step keeps this dialog open behind the
										// log view.
										Field field = dialog.getClass()
												.getSuperclass()
												.getDeclaredField("mShowing");
										field.setAccessible(true);
										field.set(dialog, false);
									} catch (NoSuchFieldException e) {
										e.printStackTrace();
									} catch (IllegalArgumentException e) {
										e.printStackTrace();
									} catch (IllegalAccessException e) {
										e.printStackTrace();
									}

									XMLog.Show();
								}
							})
					.setNegativeButton(
							PackageNameChange.getString("str_exit"),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.dismiss();

									LogoXMActivity.this.exit();
								}
							});
			ab.show();
		}
	}

	/**
	 * Used for a mandatory upgrade with no download URL. The only button exits and leaves the
	 * update to the app store.
	 */
	private void AlertDownloadInStore(){
		if (!isFinishing()) {
			AlertDialog.Builder ab = new AlertDialog.Builder(this)
					.setTitle(
							PackageNameChange.getString("str_new_version_title"))
					.setMessage(
							PackageNameChange
									.getString("str_new_apk_in_store"))
					.setPositiveButton(
							PackageNameChange
									.getString("str_download_in_app_store"),

							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.dismiss();
									LogoXMActivity.this.exit();
								}
							});
			ab.show();
		}
	}

	/**
	 * Used for a recommended upgrade with no URL. The user can exit to the store or continue, and
	 * continuing runs any queued so or resource downloads from slot 0.
	 */
	private void AlertDownloadInStoreForChose(){
		if (!isFinishing()) {
			AlertDialog.Builder b = new AlertDialog.Builder(this)
					.setTitle(
							PackageNameChange.getString("str_new_version_title"))
					.setMessage(
							PackageNameChange
									.getString("str_new_apk_in_store_for_chose"))
					.setPositiveButton(
							PackageNameChange
									.getString("str_download_in_app_store"),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.dismiss();
									LogoXMActivity.this.exit();
								}
							})
					.setNegativeButton(
							PackageNameChange.getString("str_continue"),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									if (!Utils.isWifiConnect()) {
										AlertDownloadWifiChose();
									} else {
										startDownload();
									}
								}
							});
			b.show();
		}
	}
	
	/**
	 * Download starts at slot 0, the APK, after the Wi-Fi check. Continue sets the cursor to 1, so
	 * startDownloadNext begins at slot 1 and skips the APK.
	 */
	private void AlertDownloadChose(){
		if (!isFinishing()) {
			AlertDialog.Builder b = new AlertDialog.Builder(this)
					.setTitle(
							PackageNameChange.getString("str_new_version_title"))
					.setMessage(
							PackageNameChange
									.getString("str_new_apk_for_chose"))
					.setPositiveButton(
							PackageNameChange.getString("str_download"),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.dismiss();
									if (!Utils.isWifiConnect()) {
										AlertDownloadWifiChose();
									} else {
										startDownload();
									}
								}
							})
					.setNegativeButton(
							PackageNameChange.getString("str_continue"),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.dismiss();
									mCurrentDownload = 1;
									startDownloadNext();
								}
							});
			b.show();
		}
	}

	/**
	 * Yes downloads over mobile data from slot 0. No skips the APK only for a recommended upgrade;
	 * for any other case it records the refusal and exits.
	 */
	private void AlertDownloadWifiChose(){
		if (!isFinishing()) {
			AlertDialog.Builder b = new AlertDialog.Builder(this)
					.setTitle(
							PackageNameChange.getString("str_new_version_title"))
					.setMessage(
							PackageNameChange.getString("str_wifi_download"))
					.setPositiveButton(android.R.string.yes,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.dismiss();
									startDownload();
								}
							})
					.setNegativeButton(android.R.string.no,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.dismiss();

									if (bIsRecommendApk) {
										mCurrentDownload = 1;
										startDownloadNext();
									} else {
										UmengCount.SC_Count(LogoXMActivity.me, "SC_Launch_XMDDZ",
												"1030AlertDownloadWifiChose");
										UmengCount.SC_CountData(LogoXMActivity.me, "1030AlertDownloadWifiChose");
										TalkDataSdk.sendTalkdataMessgae(0, 
												"1030AlertDownloadWifiChose");
										LogoXMActivity.this.exit();
									}
								}
							});
			b.show();
		}
	}
	
	/**
	 * Confirm records the exit and ends the process; cancel only closes the dialog.
	 */
	private void showExitGameAlert() {
		if (!isFinishing()) {
			AlertDialog.Builder ab = new AlertDialog.Builder(this)
					.setTitle(PackageNameChange.getString("str_tip"))
					.setMessage(
							PackageNameChange.getString("str_exit_tip"))
					.setPositiveButton(android.R.string.ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.dismiss();
									UmengCount.SC_Count(LogoXMActivity.me, "SC_Launch_XMDDZ",
											"1050showExitGameAlert");
									UmengCount.SC_CountData(LogoXMActivity.me, "1050showExitGameAlert");
									TalkDataSdk.sendTalkdataMessgae(0,
											"1050showExitGameAlert");
									LogoXMActivity.this.exit();
								}
							})
					.setNegativeButton(android.R.string.cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.dismiss();
								}
							});
			ab.show();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back and Home both lead to the exit confirmation.
		if (keyCode == KeyEvent.KEYCODE_BACK
				|| keyCode == KeyEvent.KEYCODE_HOME) {
			showExitGameAlert();
			// the dialog decides; the key itself closes nothing
			return true;
		}
		return super.onKeyDown(keyCode, event);

	}

	/**
	 * Marks exiting first and asks every slot to end. It then waits one second on the calling
	 * thread, flushes analytics while me is set, and ends the process with System.exit.
	 */
	public void exit() {
		mbExiting = true;
			for(int i=0;i<mDownLoadAction.length;i++){
				mDownLoadAction[i].endDownload();
			}
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			if (LogoXMActivity.me != null) {
				MobclickAgent.flush(LogoXMActivity.me);
				MobclickAgent.onKillProcess(LogoXMActivity.me);
			}
			System.exit(0);

	}

	/**
	 * Static shutdown that needs no instance. It finishes and clears me if still running, then
	 * kills the process and calls System.exit, so code after a call does not run.
	 */
	public static void finishMe() {
		if (me != null && !me.isFinishing()) {
			Log.i("", "destroyAll 10");
			me.finish();
			me = null;
		}
		android.os.Process.killProcess(android.os.Process.myPid());
		System.exit(0);

	}
	
}
