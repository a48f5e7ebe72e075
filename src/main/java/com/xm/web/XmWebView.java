package com.xm.web;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.xm.ddz.xiaomi.mi.XMDdz;

/**
 * The game's own web page over the game. A file that the page asks for is chosen with request
 * code 1, whose answer the activity hands to mUploadMessage.
 */
public class XmWebView {

	public ValueCallback<Uri> mUploadMessage;

	private final Activity mActivity;
	private final WebView mWebView;

	public XmWebView(Activity activity) {
		mActivity = activity;
		mWebView = new WebView(activity);
		mWebView.setVisibility(View.GONE);
		mWebView.setWebChromeClient(new WebChromeClient() {
			// the page's file input
			public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
				mUploadMessage = uploadMsg;
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.addCategory(Intent.CATEGORY_OPENABLE);
				intent.setType(acceptType == null || acceptType.length() == 0 ? "*/*" : acceptType);
				mActivity.startActivityForResult(Intent.createChooser(intent, null), 1);
			}
		});
	}

	public boolean IsVisible() {
		return mWebView.getParent() != null && mWebView.getVisibility() == View.VISIBLE;
	}

	/** Back walks the page's history, then closes it. */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode != KeyEvent.KEYCODE_BACK) {
			return false;
		}
		if (mWebView.canGoBack()) {
			mWebView.goBack();
		} else {
			removeWebView();
		}
		return true;
	}

	public void removeWebView() {
		mWebView.setVisibility(View.GONE);
		if (mWebView.getParent() != null) {
			((ViewGroup) mWebView.getParent()).removeView(mWebView);
		}
		// and the page that the game shows over itself, which tells the engine 1000, 0
		((XMDdz) mActivity).removeWebView();
	}
}
