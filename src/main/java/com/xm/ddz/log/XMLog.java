/*
 * Collects error text in one shared static buffer, which can be cleared, saved to log.txt in the
 * app files directory, or shown in a dialog. Add also echoes each line to logcat.
 */
package com.xm.ddz.log;

import android.app.Activity;
import android.app.AlertDialog;
import android.util.Log;

import com.xm.ddz.load.LogoXMActivity;
import com.xm.ddz.utils.PackageNameChange;
import com.xm.ddz.xiaomi.mi.DDZApplication;
import com.xm.ddz.xiaomi.mi.XMDdz;

import java.io.FileWriter;
import java.io.IOException;

public class XMLog
{
	static StringBuffer m_Log;
	
	public static void Add(String log)
	{
		
		// The first Add after startup or after Clear starts the buffer with the localized tip
		// header.
		if (m_Log == null)
		{
			m_Log = new StringBuffer();
			m_Log.append(DDZApplication.getInstance().getResources().getString(PackageNameChange.getString("str_error_code_tip")));
			m_Log.append("\n");
		}
		m_Log.append(log);
		m_Log.append("\n");

		Log.d("XMDdz", log);
	}
	
	public static void Clear()
	{
		m_Log = null;
	}

	public static void Save()
	{
		FileWriter fw;
		try
		{
			// Overwrites log.txt on each call with the whole buffer.
			fw = new FileWriter(DDZApplication.getInstance().getFilesDir().getAbsolutePath() + "/log.txt");
			if (fw != null)
			{
				fw.write(m_Log.toString());
			}
			fw.flush();
			fw.close();
		}
		catch (IOException e)
		{
			Log.d("XMDDz", e.toString());
		}
	}
	static Activity m_Activity;
	/**
	 * Shows the buffer on XMDdz.mXMDdz if present, otherwise on LogoXMActivity.me, and does
	 * nothing if neither exists or the chosen activity is finishing.
	 */
	public static void Show()
	{
		if(XMDdz.mXMDdz != null){
			m_Activity = XMDdz.mXMDdz;
		}else if(LogoXMActivity.me != null)
		{
			m_Activity = LogoXMActivity.me;
		}else{
			return;
		}
		
		if(m_Activity.isFinishing()){
			return;
		}
		m_Activity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				new AlertDialog.Builder(m_Activity)
						.setTitle(PackageNameChange.getString("str_detail"))
						.setMessage(m_Log == null ? "" : m_Log.toString())
						.setPositiveButton(android.R.string.ok, null)
						.show();
			}
		});

	}
}
