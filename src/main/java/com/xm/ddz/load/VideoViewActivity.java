/*
 * Plays one intro clip full-screen on a SurfaceView and then hands over to the next loading step.
 * onCreate wires the surface callback, and surfaceCreated builds a MediaPlayer, points it at the
 * clip in downloaded resources or in the APK assets, and prepares it synchronously, after which
 * onPrepared starts playback. Completion, an error, a failed prepare or any touch all run dispose,
 * which releases the player and the asset descriptor and then calls startNext. startNext asks
 * LoadingManager for the next screen and finishes this activity one second later. The static me
 * points at the live instance until onDestroy or that delayed finish.
 */
package com.xm.ddz.load;

import android.app.Activity;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.xm.ddz.UmengCount;
import com.xm.ddz.utils.PackageNameChange;

import java.io.File;
import java.io.IOException;

public class VideoViewActivity extends Activity  implements SurfaceHolder.Callback, View.OnTouchListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener, MediaPlayer.OnCompletionListener{

	/**
	 * Static handle to the running instance; set in onCreate and cleared both in onDestroy and in
	 * the delayed finish runnable.
	 */
	public static VideoViewActivity me = null;

	protected String FILE_NAME = "image/mp4/mi.mp4";
	/**
	 * Where FILE_NAME lives, kept across instances because it is static: -1 means not yet looked
	 * up, and surfaceCreated asks LoadingManager.getFilePlace only in that case.
	 */
	protected static int m_Place = -1;
	
	private static final String TAG = "VideoViewActivity";
	private SurfaceView surfaceView = null;
	private SurfaceHolder surfaceHolder = null;
	
	private MediaPlayer m_MediaPlayer = null;
	private AssetFileDescriptor mFd;
	
	/**
	 * Set only after prepare() returns in surfaceCreated, and never cleared; onPrepared starts
	 * playback only once it is true.
	 */
	private boolean bisPrepared = false;

	@Override
	public void onCreate (Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(PackageNameChange.getLayout("mediaplayer"));
		me = this;
		
		
		UmengCount.SC_Count(this, "SC_Launch_XMDDZ", "0000VideoViewActivity");
    	UmengCount.SC_CountData(me, "0000VideoViewActivity");
    	
		LoadingManager.setSequence(1);
		
		if(m_MediaPlayer != null){
			m_MediaPlayer.release();
			m_MediaPlayer = null;
		}
		
		surfaceView = (SurfaceView) findViewById(PackageNameChange.getId("surface"));
		// Any touch on the video skips it through onTouch.
		surfaceView.setOnTouchListener(this);
		surfaceHolder = surfaceView.getHolder();
		surfaceHolder.addCallback(this);// 调用的回调函数 ,可用于监听surface创建，修改，销毁事件
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS); 
		
		//禁止掉activity动画
		this.getWindow().setWindowAnimations(0);
	}
	
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	me = null;
    	// Left before the clip ended: the player and its descriptor go too.
    	if (m_MediaPlayer != null) {
    		m_MediaPlayer.release();
    		m_MediaPlayer = null;
    	}
    	try {
    		if (mFd != null) mFd.close();
    	} catch (IOException e) {
    		e.printStackTrace();
    	}
    }

    
	 /***
     * MediaPlayer有一个setDisplay() 的函数 ,指定接受显示的SurfaceView
     * SurfaceHolder的使用Callback()函数
     */
	 
	@Override
	public void onCompletion(MediaPlayer mediaPlayer) {
		Log.i(TAG, "onCompletion");
		dispose();
	}
	
	@Override
	public boolean onInfo(MediaPlayer mediaPlayer, int what, int extra) {
		return false;
	}

	@Override
	public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
		Log.i(TAG, "onError");
		// Returning false means this listener does not report the error as handled; the player has
		// already been released by dispose.
		dispose();
		return false;
	}

	@Override
	public void onPrepared(MediaPlayer mediaPlayer) {
		Log.i(TAG, "onPrepared");
		if(bisPrepared){
			m_MediaPlayer.start();
		}
	}
	
	@Override
	public boolean onTouch(View view, MotionEvent event){
		Log.i(TAG, "onTouch");
		dispose();
		// Returning false leaves the touch unconsumed; the skip has already happened inside
		// dispose.
		return false;
	}
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		
	}
	
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		
        // surfaceCreated can run again after surfaceDestroyed, which only stops and resets the
        // player, so the old instance is released and a fresh one is built each time.
        if (m_MediaPlayer != null) {
        	m_MediaPlayer.release();
        	m_MediaPlayer = null;
        } 
		
        m_MediaPlayer = new MediaPlayer();
        m_MediaPlayer.setScreenOnWhilePlaying(true);
        m_MediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        m_MediaPlayer.setOnPreparedListener(this);
        m_MediaPlayer.setOnCompletionListener(this);
        m_MediaPlayer.setOnErrorListener(this);
        m_MediaPlayer.setOnInfoListener(this);
        
        // The lookup happens once per process; later instances reuse the cached place.
        if(m_Place == -1){
        	m_Place = LoadingManager.getFilePlace(FILE_NAME);
    	}

        // 2: downloaded resources, 1: assets
        if(m_Place == 2){
        	try {
        		String path = UpgradeUtils.getDownloadResRoot() + File.separator + FILE_NAME;
        		m_MediaPlayer.setDataSource(path);
        	} catch (IOException e) {
        		e.printStackTrace();
        	}
    	}else if(m_Place == 1){
    		try {
    			// mFd stays open in a field because the player reads through its descriptor;
    			// dispose() closes it, and a new surface closes the one before.
    			if (mFd != null) mFd.close();
    			mFd = this.getAssets().openFd(FILE_NAME);
    			m_MediaPlayer.setDataSource(mFd.getFileDescriptor(), mFd.getStartOffset(), mFd.getLength());
    		} catch (IOException e) {
    			e.printStackTrace();
    		}
    	}
        
        m_MediaPlayer.setDisplay(holder);
        // 同步的方式装载流媒体文件
        try {
        	m_MediaPlayer.prepare();
        } catch (IllegalStateException e) {
        	e.printStackTrace();
        	// If preparing fails, including when no data source was set because the place was
        	// neither 1 nor 2 or setDataSource threw, the clip is skipped and dispose moves on to
        	// the next step.
        	dispose();
        	return;
        } catch (IOException e) {
        	e.printStackTrace();
        	dispose();
        	return;
        }   
        
        bisPrepared = true;
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		Log.i(TAG, "surfaceDestroyed");
		
		if(m_MediaPlayer!=null){
			// Stop and reset keep the player object alive; if the surface comes back,
			// surfaceCreated releases it and builds a new one.
			m_MediaPlayer.stop();
			m_MediaPlayer.reset();
		}
        
    }
	
	/**
	 * Shared exit path for completion, error, failed prepare and touch: the player and descriptor
	 * are released and nulled, so a later onDestroy finds nothing left to free, and startNext is
	 * then always called.
	 */
	private void dispose(){

    	 if (m_MediaPlayer != null) {
    		 m_MediaPlayer.release();
    		 m_MediaPlayer = null;
         }
    	
    	 if(mFd != null){
    		try {
				mFd.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
    		mFd = null;
    	}
    	 
    	startNext();
    }
	private void startNext(){
		LoadingManager.startNext(this);
		// LoadingManager is asked to open the next screen first, and this activity finishes 1000
		// ms afterwards on the main-thread handler.
		handler.postDelayed(runnable, 1000);
	}
	Handler handler = new Handler();
	Runnable runnable = new Runnable() {
		public void run() {
			try {
				// me is cleared here as well as in onDestroy, so it is already null once the
				// finish has been requested.
				finish();
				me = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
}
