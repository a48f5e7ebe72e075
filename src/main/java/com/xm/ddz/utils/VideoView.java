/*
 * Shows one asset clip on its own surface. setVideo hands it the descriptor, and surfaceCreated
 * builds a MediaPlayer bound to the holder and starts it. Completion, an error or a missing clip
 * all go through finish, which releases the player and descriptor and then calls the listener at
 * most once. surfaceDestroyed only releases, so a view torn down mid-clip tells no one.
 */
package com.xm.ddz.utils;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/**
 * Plays one clip over the game once its surface is there, then tells the listener; a clip that
 * can't play ends at once.
 */
public class VideoView extends SurfaceView implements SurfaceHolder.Callback,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

	public interface OnFinishListener {
		void onVideoFinish();
	}

	private static final String TAG = "VideoView";

	private OnFinishListener mOnFinishListener;
	private AssetFileDescriptor mFd;
	private MediaPlayer mMediaPlayer;

	public VideoView(Context context) {
		super(context);
		getHolder().addCallback(this);
	}

	public void setOnFinishListener(OnFinishListener listener) {
		mOnFinishListener = listener;
	}

	public void setVideo(AssetFileDescriptor fd) {
		mFd = fd;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (mFd == null) {
			finish();
			return;
		}
		mMediaPlayer = new MediaPlayer();
		mMediaPlayer.setOnCompletionListener(this);
		mMediaPlayer.setOnErrorListener(this);
		try {
			mMediaPlayer.setDisplay(holder);
			// An asset descriptor can span the whole package file, so the offset and length select
			// just the clip.
			mMediaPlayer.setDataSource(mFd.getFileDescriptor(), mFd.getStartOffset(), mFd.getLength());
			mMediaPlayer.prepare();
			mMediaPlayer.start();
		} catch (IOException e) {
			Log.d(TAG, e.toString());
			finish();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		release();
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		finish();
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		finish();
		// Returning true marks the error as handled, so the player does not also call
		// onCompletion.
		return true;
	}

	private void release() {
		if (mMediaPlayer != null) {
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
		if (mFd != null) {
			try {
				mFd.close();
			} catch (IOException e) {
				Log.d(TAG, e.toString());
			}
			mFd = null;
		}
	}

	private void finish() {
		release();
		OnFinishListener listener = mOnFinishListener;
		// Cleared before the call, so a later finish, such as an error after completion, never
		// notifies twice.
		mOnFinishListener = null;
		if (listener != null) {
			listener.onVideoFinish();
		}
	}
}
