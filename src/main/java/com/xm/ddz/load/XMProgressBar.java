/*
 * A two-layer progress bar made of a background image and a foreground image that is cropped from
 * the left to show the current percentage. Both image views come from a layout inflated in the
 * attribute constructor, and callers set the bitmaps before calling setProgress.
 */
package com.xm.ddz.load;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.xm.ddz.utils.PackageNameChange;

import java.io.InputStream;

public class XMProgressBar extends FrameLayout {
	private ImageView mBackground;
	private ImageView mForeground;
	private Bitmap foregroundBitmap;
	private float mPercent;

	/**
	 * Inflates no layout, so both image views stay null; setProgress checks mForeground for that
	 * case.
	 */
	public XMProgressBar(Context context) {
		super(context);
	}

	public XMProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(PackageNameChange.getLayout("view_xmprogressbar"), this);

		mBackground = (ImageView) findViewById(PackageNameChange.getId("xmprogressbar_background"));
		mForeground = (ImageView) findViewById(PackageNameChange.getId("xmprogressbar_foreground"));
		mPercent = 0f;
	}

	public void setBackground(final Bitmap resBg) {
		mBackground.setImageBitmap(resBg);
	}

	public void setForeground(final Bitmap resFg) {
		foregroundBitmap = resFg;
		mForeground.setImageBitmap(foregroundBitmap);
	}

	/**
	 * Crops foregroundBitmap to percent of its width and keeps its full height. For a 200 px wide
	 * image and percent 35, mPercent is 0.35 and the visible strip is 70 px. Widths above the
	 * original are capped at full width, and 0 becomes 1 because createBitmap needs a positive
	 * width. Nothing changes, not even mPercent, until a foreground bitmap is set.
	 */
	public void setProgress(final int percent) {
		if (foregroundBitmap != null && mForeground != null) {
			mPercent = percent / 100f;
			Log.d("ddz", "mPercent " + mPercent);
			Bitmap newBm;
			int oriWidth = foregroundBitmap.getWidth();
			int oriHeight = foregroundBitmap.getHeight();
			int newWidth = (int) (oriWidth * mPercent);
			if (newWidth > oriWidth) {
				newWidth = oriWidth;
			} else if (newWidth == 0) {
				newWidth = 1;
			}
			newBm = Bitmap.createBitmap(foregroundBitmap, 0, 0, newWidth, oriHeight);
			mForeground.setImageBitmap(newBm);
		}
	}

	public float getPercent() {
		return mPercent * 100;
	}

	/**
	 * Returns null when the asset cannot be opened or decoded, with the exception only printed.
	 */
	public Bitmap getBitmapFromAssets(final Context ctx, final String fileName) {
		AssetManager am = ctx.getResources().getAssets();
		Bitmap img = null;
		try {
			InputStream is = am.open(fileName);
			img = BitmapFactory.decodeStream(is);
			is.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return img;
	}
}
