/*
 * Shows a third-party logo splash, then hands off to the next loading step. onCreate makes sure
 * the push service is running, logs launch analytics, finds where the logo image is stored, loads
 * it into the layout's image view and plays a logo animation on it. The shared runnable moves the
 * flow on either when that animation ends or after a five-second timeout, whichever comes first,
 * and onDestroy cancels both pending posts. m_Place is static, so a value set by isNeedShow before
 * this screen opens is reused instead of being looked up again.
 */
package com.xm.ddz.load;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.tendcloud.tenddata.TalkingDataGA;
import com.umeng.analytics.MobclickAgent;
import com.xm.ddz.UmengCount;
import com.xm.ddz.push.PushService;
import com.xm.ddz.third.talkdata.TalkDataSdk;
import com.xm.ddz.utils.PackageNameChange;
import com.xm.ddz.utils.Utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class Logo3rdActivity extends Activity{

	/**
	 * Relative path that is used as an asset name, a plain file path, or a path under the download
	 * resource root, depending on m_Place.
	 */
	public static String FILE_NAME = "image/public/thirdLogo.png";
	// Where the logo was found: 0 = file path, 1 = apk assets, 2 = downloaded upgrade resources
	public static int m_Place = -1;

	Handler timeoutHandler = new Handler();
	Handler startHandler = new Handler();
	/**
	 * Shared by both handlers so that either post can be cancelled by reference; it tells
	 * LoadingManager to start the next screen and then finishes this one.
	 */
	Runnable runnable = new Runnable(){  
		public void run(){
				try {
					startNext();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
    };
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		
		Log.i("","PackageNameChange.getLayout image_view = "+PackageNameChange.getLayout("image_view"));
		this.setContentView(PackageNameChange.getLayout("image_view"));

		Log.d("ydPush_act", "oncreate");
		// The push service is started only when it is not already running; the START_APP extra
		// marks this start as coming from app launch.
		if (!Utils.isServiceRunning(PushService.class.getName())) {
			Intent serviceIntent = new Intent(this, PushService.class);
			serviceIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			serviceIntent.putExtra("start", "START_APP");
			startService(serviceIntent);
		}

		/********** 启动数据统计**********/
		UmengCount.SC_Count(this, "SC_Launch_XMDDZ", "0000Logo3rdActivity");
		UmengCount.SC_CountData(this, "0000Logo3rdActivity");
		TalkDataSdk.sendTalkdataMessgae(0, "0000Logo3rdActivity");
		
		// Records this screen as step 2 of the loading sequence.
		LoadingManager.setSequence(2);

		// Skips the lookup when isNeedShow or an earlier creation has already set the place.
		if(m_Place == -1)
			m_Place = LoadingManager.getFilePlace(FILE_NAME);
		
		ImageView image = null;
		if (m_Place == 2)
		{
			image = (ImageView) findViewById(PackageNameChange.getId("image_view"));
			// decodeFile yields null for a missing or unreadable file, which leaves the image
			// empty while the animation still runs.
			Bitmap bm = BitmapFactory.decodeFile(UpgradeUtils.getDownloadResRoot()+File.separator+FILE_NAME);
			image.setImageBitmap(bm);						
		}
		else if (m_Place == 0)
		{
			image = (ImageView) findViewById(PackageNameChange.getId("image_view"));
		
			Bitmap bm = BitmapFactory.decodeFile(FILE_NAME);
			image.setImageBitmap(bm);			
		}
		else if (m_Place == 1)
		{
			image = (ImageView) findViewById(PackageNameChange.getId("image_view"));
			
			AssetManager am = getResources().getAssets();	
			Bitmap bm = null;
			try {
				// If open fails, bm stays null and the image view is cleared.
				InputStream is = am.open(FILE_NAME);
				bm = BitmapFactory.decodeStream(is);
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}			
			image.setImageBitmap(bm);
		}

		// Any place other than 0, 1 or 2 leaves image null, so no animation plays and only the
		// five-second timeout moves on.
		if (image != null)
		{
			Animation anim = AnimationUtils.loadAnimation(this, PackageNameChange.getAnim("xm_logo_ani"));
			anim.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
					
				}

				@TargetApi(Build.VERSION_CODES.HONEYCOMB)
				@Override
				public void onAnimationEnd(Animation animation) {
					ImageView image = (ImageView) findViewById(PackageNameChange.getId("image_view"));
					if (image != null)
					{
						// Hides the logo once its animation completes; the float setAlpha overload
						// needs API 11, hence the target annotation.
						image.setAlpha(0f);
					}
					// Cancels the timeout so startNext does not run a second time, then moves on
					// at once on the main thread.
					timeoutHandler.removeCallbacks(runnable);
					startHandler.postDelayed(runnable, 0);
				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}
			});
			image.setAnimation(anim);
			anim.start();
		}
		// Fallback: move on after 5 seconds if the animation never finishes
		timeoutHandler.postDelayed(runnable, 5000);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// a screen that is gone starts no next one
		timeoutHandler.removeCallbacks(runnable);
		startHandler.removeCallbacks(runnable);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		TalkingDataGA.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		TalkingDataGA.onResume( this);
	}
	
	/**
	 * Looks the place up again and stores it for onCreate to reuse; returns true for every place
	 * except 0.
	 */
	public static boolean isNeedShow()
	{
		m_Place = LoadingManager.getFilePlace(FILE_NAME);
		if( m_Place != 0)
		{
			return true;
		}
		return false;
	}
	
	private void startNext()
	{
		LoadingManager.startNext(this);	
		finish();		
	}
	
}
