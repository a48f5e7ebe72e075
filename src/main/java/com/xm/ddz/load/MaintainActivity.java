/*
 * Shows the server maintenance page in a WebView and lets the user leave the app from it. onCreate
 * reads whether the screen was opened from native code, loads the configured maintenance URL with
 * JavaScript enabled, and routes navigation: links with the same scheme and host stay in the
 * WebView, while other links and downloads open in external apps. A loading label stays visible
 * until the page reports full progress. The back key leads to exit, whose path depends on the
 * native-start flag.
 */
package com.xm.ddz.load;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.xm.ddz.utils.PackageNameChange;
import com.xm.ddz.xiaomi.mi.XMDdz;

public class MaintainActivity extends Activity
{
	WebView webView;
	TextView textView;
	
	/**
	 * Set from the StartType extra, and false when the intent carries no extras; it decides how
	 * exit leaves the app.
	 */
	boolean  mIsStartFromC;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Setup loading view and start load data
		this.setContentView(PackageNameChange.getLayout("maintain_layer"));

		// Records this screen as step 5 of the loading sequence.
		LoadingManager.setSequence(5);
			
		Bundle bundle = getIntent().getExtras();
		if (bundle != null)
			mIsStartFromC = bundle.getBoolean("StartType");
		else
			mIsStartFromC = false;

		
		textView = (TextView)findViewById(PackageNameChange.getId("textView_loading"));
		webView = (WebView)findViewById(PackageNameChange.getId("webView"));
		webView.loadUrl(ConnectCfg.getMaintain_url());
		
		WebSettings settings = webView.getSettings();	
		// Turns off the HTML5 application cache for this page.
		settings.setAppCacheEnabled(false);
		settings.setJavaScriptEnabled(true);
		// Before 4.2 a page's script reaches every public method of the object it is given.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
			webView.addJavascriptInterface(this,"MaintainActivity");
		
		// Downloads are handed to whatever app handles ACTION_VIEW for the URL; a missing one is
		// only logged.
		webView.setDownloadListener(new DownloadListener()
		{
			@Override
			public void onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimetype,
					long contentLength)
			{
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				try {
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				}
			}

		});
		webView.setWebViewClient(new WebViewClient()
		{
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				if (isMaintainOrigin(url))
				{
					view.loadUrl(url);
				}
				else
				{
					try {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					} catch (ActivityNotFoundException e) {
						e.printStackTrace();
					}
				}
				// Returning true in every case means the WebView never navigates by itself;
				// same-origin pages are loaded explicitly above.
				return true;
			}
		});		
		
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// The label shows while a load is in progress and hides once progress reaches 100.
				if(newProgress==100)
					textView.setVisibility(View.INVISIBLE);
				else
					textView.setVisibility(View.VISIBLE);
			}
		});			
	}
	
	private boolean isMaintainOrigin(String url)
	{
		if (url == null)
			return false;
		Uri base = Uri.parse(ConnectCfg.getMaintain_url());
		Uri target = Uri.parse(url);
		// Ports and paths are not compared, and a null target host or scheme fails the
		// equalsIgnoreCase check.
		return base.getHost() != null && base.getHost().equalsIgnoreCase(target.getHost())
				&& base.getScheme() != null && base.getScheme().equalsIgnoreCase(target.getScheme());
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Log.d("ddz", "exit");
			try {
				// Waits one second on the UI thread before exiting; the key event is still passed
				// to the default handler afterwards.
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			exit();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	public void exit()
	{
		// The activity finishes first, and after 500 ms the native side is told DESTROY_ACTIVITY.
		// Otherwise the whole process ends.
		if (mIsStartFromC)
		{
			finish();
			
			Handler handler = new Handler();
			Runnable runnable = new Runnable() {
				public void run() {
				try {
					XMDdz.sendMessageFromJni(XMDdz.DESTROY_ACTIVITY, null);
				} catch (Exception e) {
					e.printStackTrace();
				}
				}
				};
			handler.postDelayed(runnable, 500);
		}
		else{
			System.exit(0);
		}
	}		
}
