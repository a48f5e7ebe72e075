/*
 * Downloads two files one after the other from the download_server address, installs them and then
 * opens the game screen. onCreate starts the library download. PkgDownloader reports progress
 * through the handler from getMessageHandler. When the library finishes it is copied into the
 * app's private files directory and set to mode 700, and only then does the resource zip download
 * begin. When the zip finishes it is unpacked under the storage path and XMDdz is started.
 * mCurrentDownLoad indexes the file names, progress bars and labels at once, so every handler
 * message updates the widgets of the current step. A failed step only shows a message and is not
 * retried.
 */
package com.xm.ddz.load;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.xm.ddz.utils.PackageNameChange;
import com.xm.ddz.utils.PkgDownloader;
import com.xm.ddz.utils.XZip;
import com.xm.ddz.xiaomi.mi.XMDdz;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class DownloadActivity extends Activity {

	/**
	 * Slot 0 belongs to the library and slot 1 to the resource zip, matching DOWNLOAD_LIB and
	 * DOWNLOAD_RES.
	 */
	ProgressBar[] mProgressBarLoading;
	TextView[] mTextViewLoading;
	TextView mTextViewURL;

	PkgDownloader mPkgDownloader;

	Handler mMessageHandler;
	
	protected static final String TAG = "DownloadActivity";
	
	/**
	 * These are the indexes into mDownLoadUrls and the view arrays. DOWNLOAD_MAX sizes those
	 * arrays.
	 */
	static int DOWNLOAD_LIB = 0;
	static int DOWNLOAD_RES = 1;
	static int DOWNLOAD_MAX = 2;
	
	static int[] mProgressRes = new int[DOWNLOAD_MAX];
	static int[] mTextRes = new int[DOWNLOAD_MAX];
	
	/**
	 * Moves from DOWNLOAD_LIB to DOWNLOAD_RES only after the library has been written and
	 * chmodded.
	 */
	private int mCurrentDownLoad = 0;

	// file names on the download server (the download_server setting)
	private static String []mDownLoadUrls = new String[]
	{
		"libcocos2dcpp.so",
		"ximi_res.zip",
	}; 
	
	//资源包解压目录名
	private static String RES_ROOT = "ximi_res8";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(PackageNameChange.getLayout("activity_download"));
		
		mProgressBarLoading = new ProgressBar[DOWNLOAD_MAX];
		mTextViewLoading = new TextView[DOWNLOAD_MAX];

		mTextViewURL = (TextView) findViewById(PackageNameChange.getId("textViewURL"));
		mTextViewURL.setVisibility(View.INVISIBLE);
		
		mProgressRes[0] = PackageNameChange.getId("progressBarLoading1");
		mProgressRes[1] = PackageNameChange.getId("progressBarLoading2");
		
		int i = 0;
		for(i = 0;i < mProgressRes.length;i++)
		{
			mProgressBarLoading[i] = (ProgressBar) findViewById(mProgressRes[i]);
			Drawable drawable = this.getResources().getDrawable(PackageNameChange.getDrawable("xmddzicon"));
			drawable.setBounds(0, 5, 806, 30);//手动缩小progressBar 
			mProgressBarLoading[i].setProgressDrawable(drawable);
			mProgressBarLoading[i].setProgress(0);		
		}
		
		mTextRes[0] = PackageNameChange.getId("textViewLoading1");
		mTextRes[1] = PackageNameChange.getId("textViewLoading2");
		for(i = 0;i < mTextRes.length;i++)
		{
			mTextViewLoading[i] = (TextView) findViewById(mTextRes[i]);		
		}
		
		// Starts with index 0, the library. The resource download starts later, from the handler.
		download(mDownLoadUrls[mCurrentDownLoad]);
	}

	/**
	 * FLAG_ACTIVITY_NEW_TASK lets a non-Activity context such as an Application start this screen.
	 */
	public static void startActivity(Context c, String apkUrl) {
		Intent i = new Intent();
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.setClass(c, DownloadActivity.class);
		i.putExtra("APK_URL", apkUrl);
		c.startActivity(i);
	}
	
	/**
	 * Uses the external storage root when media is mounted, otherwise the app's internal files
	 * directory.
	 */
	public String getStoragePath() 
	{
		File sdDir = null;  
        boolean sdCardExist = Environment.getExternalStorageState() .equals(android.os.Environment.MEDIA_MOUNTED);   //判断sd卡是否存在  
        if   (sdCardExist)   
        {                                 
          sdDir = Environment.getExternalStorageDirectory();//获取跟目录  
       }  
        String ret;
        if(sdDir != null)
        	ret = sdDir.getAbsolutePath();
        else
        	ret = getFilesDir().getAbsolutePath();
        Log.d(TAG, ret);
		return ret;
	}

	

	private void download(String url) {

		// Drops any earlier downloader before making a new one, so only one transfer sends
		// messages at a time.
		if (mPkgDownloader != null) {
			mPkgDownloader.trash();
			mPkgDownloader = null;
		}
		// The name is appended to the server string, for example the server value followed by
		// "ximi_res.zip".
		url = getString(PackageNameChange.getString("download_server")) + url;
		// staged in the app's own cache, where other apps can't change it
		mPkgDownloader = new PkgDownloader(getCacheDir()+"/"+System.currentTimeMillis() + ".tmp",url);
		mPkgDownloader.setMessageHandler(getMessageHandler());
		mPkgDownloader.tryToLoad();
	}
	
	private void startCocos()
	{
		Intent intent = new Intent(this, XMDdz.class);
		// The activity finishes after starting XMDdz, so Back does not return to the download
		// screen.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		this.startActivity(intent);
		this.finish();
	}

	/**
	 * Created once and reused. Handler() binds to the looper of the thread that builds it, here
	 * the main thread through onCreate, so handleMessage can change views.
	 */
	private Handler getMessageHandler() {
		if (mMessageHandler == null) {
			mMessageHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					boolean fileok;
					switch (msg.what) {
					// The codes are 0 for start, 1 for progress and 2 for finished, with arg1 == 1
					// meaning the file arrived intact.
					case 0:
						// 开始加载
						mProgressBarLoading[mCurrentDownLoad].setProgress(0);
						mTextViewLoading[mCurrentDownLoad].setText("");
						mTextViewURL.setText(mPkgDownloader.getRemoteAddress());
						break;
					case 1:
						// 加载过程
						
						if (mPkgDownloader.getTotalBytes() > 0) {
							// For example, 512000 of 2048000 bytes gives 512000 * 100 / 2048000 =
							// 25, shown as "25%".
							int nPercent = (int) (mPkgDownloader.getLoadedBytes() * 100 / mPkgDownloader.getTotalBytes());
							mProgressBarLoading[mCurrentDownLoad].setProgress(nPercent); // 进度
							mTextViewLoading[mCurrentDownLoad].setText(nPercent +"%");
						} else {
							// With no known total, only a size is shown, for example 307200 bytes
							// gives "300KB".
							mProgressBarLoading[mCurrentDownLoad].setProgress(0);
							mTextViewLoading[mCurrentDownLoad].setText(String.valueOf(mPkgDownloader
									.getLoadedBytes()/1024) + "KB");
						}
						
						
						
						break;
					case 2:
						// 加载完成
						fileok = msg.arg1 == 1;
						System.out.println("==finish:" + fileok + ":"+ mPkgDownloader.getLocalFile());
						if (fileok) 
						{
							if(mCurrentDownLoad == DOWNLOAD_RES)
							{
								try 
								{								
									// Unpacks into <storage path>/ximi_res8. The game starts only
									// if unpacking did not throw.
									XZip.UnZipFolder(mPkgDownloader.getLocalFile(), getStoragePath()+"/"+ RES_ROOT);
									startCocos();
								} catch (Exception e) 
								{
									Log.d(TAG, e.toString());
									fileok = false;
								}
							}
							else 
							{
								if(mCurrentDownLoad == DOWNLOAD_LIB)
								{
									if(makeLibFile(mPkgDownloader.getLocalFile()))
									{								
										// The index advances before download() so that the new
										// transfer's messages update the second bar, which is then
										// made visible.
										mCurrentDownLoad ++;								
										download(mDownLoadUrls[mCurrentDownLoad]);
										mProgressBarLoading[mCurrentDownLoad].setVisibility(View.VISIBLE);
										mTextViewLoading[mCurrentDownLoad].setVisibility(View.VISIBLE);
									}
									else
										fileok = false;
								}
																
							}
						}
						// The message goes on the label of whichever step failed, and the screen
						// stays open with no retry.
						if (!fileok) {
							mTextViewLoading[mCurrentDownLoad].setText("下载文件失败");
							Toast.makeText(DownloadActivity.this, "下载文件失败",Toast.LENGTH_SHORT).show();
						}
						break;
					}
				}
			};
		}
		return mMessageHandler;
	}

	/**
	 * exec only launches the chmod process. Its exit status is not awaited, so only failure to
	 * launch it raises IOException.
	 */
	void chmod(String filename) throws IOException 
	{
		String cmd = "chmod 700 " + filename;
		Runtime runtime = Runtime.getRuntime();
		runtime.exec(cmd);
	}

	// 向data目录里边写入相应文件
	void copyFile(Context context, String sourceFileName, String destFileName)
			throws IOException 
	{
		// The whole file is read in one buffer sized by available(), then written to the private
		// file named destFileName.
		FileInputStream fis = new FileInputStream(sourceFileName);
		try {
			FileOutputStream fos = context.openFileOutput(destFileName,
					Context.MODE_PRIVATE);
			try {
				int size = fis.available();
				byte buffer[] = new byte[size];
				fis.read(buffer);
				fos.write(buffer);
			} finally {
				fos.close();
			}
		} finally {
			fis.close();
		}
	}

	/**
	 * dir is the path of the downloaded temporary file. fullName points where openFileOutput
	 * writes, getFilesDir()/libcocos2dcpp.so, so chmod acts on the copy. Any IOException gives
	 * false.
	 */
	boolean makeLibFile(String dir) 
	{
		boolean bRet = false;
	
		File filePath = getFilesDir();
		String fileName = "libcocos2dcpp.so";
		String fullName = filePath + "/" + fileName;
		try 
		{
			copyFile(this, dir, fileName);
			chmod(fullName);
			bRet = true;
		} catch (IOException e) 
		{
			Log.d("dev", e.toString());
		}		
		return bRet;
	}
}
