/*
 * Fetches the game's connection settings as JSON over HTTP and keeps them in static fields for the
 * rest of the app. initCfg drives it: it calls getHttpStringOnce up to ten times until a non-empty
 * body comes back, then hands that body to parseConnectCfg, which copies known keys into the
 * fields and reports success only when the DNS and auth address and port are all present. The
 * getters only read those fields. getJsonExt and the maintenance helpers read the parsed object
 * directly, so initCfg must have run before them.
 */
package com.xm.ddz.load;

import android.util.Log;

import com.xm.ddz.log.XMLog;
import com.xm.ddz.utils.PackageNameChange;
import com.xm.ddz.utils.Utils;
import com.xm.ddz.xiaomi.mi.DDZApplication;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class ConnectCfg {
	private static final String TAG="ConnectCfg";
	
	/**
	 * Set by parseConnectCfg. mJsonItem keeps the last parsed object so that getJsonExt can look
	 * up extension keys later.
	 */
	static JSONTokener mJsonParser;//解析json
	static JSONObject mJsonItem;
	
	//从http的json连接字符串中解析的数据
	private static String dnsip;
	private static String dnsport;
	private static String dnsport1;
	private static String dnsport2;
	
	private static String authip;
	private static String authport;
	private static String authport1;
	private static String authport2;
	
	public static String m_ConnectString;	//服务器返回的原始Json字符串
	
	private static String cfgBaseUrlPath;
	private static String cfgZipUrl;
	private static String taskUrl;
	private static String matchurl;
	
	//Json扩展字段 extkeyN 的编号
	static int IS_MAINTAIN_OPEN = 0;
	/**
	 * Each number is appended to "extkey", so MAINTAIN_URL reads the field "extkey1".
	 */
	static int MAINTAIN_URL = 1;
	
	
	/**
	 * True only after the last initCfg call both got a response and found dnsip, dnsport, authip
	 * and authport non-empty in it.
	 */
	private static boolean bGetSuccess;
	
	public static boolean isSuccess(){return bGetSuccess;}
	
	public static String get_ConnectString(){return  m_ConnectString;}	//获取服务器返回的Json字符串
	private static String getHttpStringOnce()
	{
		// Builds connecturl + "ddz/<channel id>/<channel version>/<lib version>/<res version>", so
		// the server can answer each channel and version differently.
		StringBuilder serverAddress = new StringBuilder(DDZApplication.getInstance().getString(PackageNameChange.getString("connecturl")))
			.append("ddz").append('/')
			.append(Utils.getDeviceInfo(Utils.DIT_CHANNELID)).append('/')
			.append(Utils.getDeviceInfo(Utils.DIT_CHANNEL_VERSION)).append('/')
			.append(UpgradeUtils.getLibVersion()).append('/')
			.append(UpgradeUtils.getResVer());
		HttpGet httpRequest = new HttpGet(serverAddress.toString());
		HttpClient httpclient = null;
		try
		{
			Log.d(TAG, "start");
			HttpParams httpParameters = new BasicHttpParams();
			// With both timeouts, one attempt can block about 5 s while connecting and up to 5 s
			// for each stalled read.
			int timeoutConnection = 5000;	//连接超时5s
			HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
			int timeoutSocket = 5000;	//数据传输超时5s
			HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
			httpclient = new DefaultHttpClient(httpParameters);
			HttpResponse httpResponse = httpclient.execute(httpRequest);
			// Any other status falls through to return null, the same as a failure, so initCfg
			// tries again.
			if (httpResponse.getStatusLine().getStatusCode() == 200)
			{
				// 取出回应字串
				String strResult = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
				Log.d(TAG, strResult);
				return strResult;
			}
		}
		catch (Exception e)
		{
			Log.d(TAG, "error");
			// The caller only ever sees null, so the cause is kept in XMLog as well as logcat.
			XMLog.Add(e.toString());
		}
		finally
		{
			// each attempt closes its connection
			if (httpclient != null) httpclient.getConnectionManager().shutdown();
		}
		return null;
	}
	
	/**
	 * Blocks on network calls and sleeps, so it has to run off the Android main thread. It returns
	 * the raw body, or null when every attempt failed.
	 */
	public static String initCfg()
	{
		bGetSuccess = false;
		String retStr = null;
		// At most 10 attempts. The 1 s pause also follows the tenth failure, so the worst case is
		// roughly 10 × (timeouts + 1 s).
		for(int i = 0;i<10;i++)
		{
			retStr = getHttpStringOnce();
			if(retStr != null && retStr.length() > 0)
			{
				break;
			}
			try
			{
				Thread.sleep(1000);
			}catch(InterruptedException e)
			{
				Log.d(TAG,e.toString());
			}
		}
		// m_ConnectString is stored even when parsing fails, so callers can read the raw text
		// while isSuccess() is false.
		if(retStr != null && parseConnectCfg(retStr)) bGetSuccess = true;
		m_ConnectString = retStr;
		return retStr;
	}
	
	/**
	 * The fields are not cleared first, so a key missing from this response keeps the value from
	 * an earlier parse. Any JSONException makes the whole parse return false.
	 */
	private static boolean parseConnectCfg(String jsonStr)
	{
		try
		{
			mJsonParser = new JSONTokener(jsonStr);
			mJsonItem = (JSONObject) mJsonParser.nextValue();		
			if(mJsonItem.has("dnsip"))
			{
				dnsip = mJsonItem.getString("dnsip");
			}
			
			if(mJsonItem.has("dnsport"))
			{
				dnsport = mJsonItem.getString("dnsport");
			}
			
			if(mJsonItem.has("dnsport1"))
			{
				dnsport1 = mJsonItem.getString("dnsport1");
			}
			
			if(mJsonItem.has("dnsport2"))
			{
				dnsport2 = mJsonItem.getString("dnsport2");
			}
			
			
			if(mJsonItem.has("authip"))
			{
				authip = mJsonItem.getString("authip");
			}
			
			if(mJsonItem.has("authport"))
			{
				authport = mJsonItem.getString("authport");
			}
			
			if(mJsonItem.has("authport1"))
			{
				authport1 = mJsonItem.getString("authport1");
			}
			
			if(mJsonItem.has("authport2"))
			{
				authport2 = mJsonItem.getString("authport2");
			}
			
			if(mJsonItem.has("matchurl"))
			{
				matchurl = mJsonItem.getString("matchurl");
			}
			
			if(mJsonItem.has("cfgBaseUrlPath"))
			{
				cfgBaseUrlPath = mJsonItem.getString("cfgBaseUrlPath");
			}
			
			if(mJsonItem.has("cfgZipUrl"))
			{
				cfgZipUrl = mJsonItem.getString("cfgZipUrl");
			}
			
			if(mJsonItem.has("taskUrl"))
			{
				taskUrl = mJsonItem.getString("taskUrl");
			}
		}
		catch (JSONException e) 
		{  		
			Log.d(TAG,e.toString());
			return false;  	
		}
		
		// Only these four values are required; the backup ports, URLs and task address may stay
		// null.
		if(dnsip == null || dnsport == null || dnsip.length() <= 0 
				|| dnsport.length() <= 0 || authip == null 
				|| authport == null || authip.length() <= 0 
				|| authport.length() <= 0)
		{
			return false;
		}
		return true;
	}
	
	/**
	 * Builds "extkey" plus the number (for example 0 gives "extkey0"). It returns "" when the key
	 * is absent or reading it throws, so callers never get null.
	 */
	public static String getJsonExt(int NumKey)
	{
		String val = "";
		String key = "extkey";
		key += String.valueOf(NumKey);
		Log.d(TAG, "key="+key);
		if(mJsonItem.has(key))
		{
			try 
			{
				val = mJsonItem.getString(key);
			}
			catch (JSONException e) 
			{
				Log.d(TAG, e.toString());
			}
		}
		Log.d(TAG, "val="+val);
		return val;
	}
	
	public static boolean getIsMaintainOpen()
	{
		boolean retBool = false;
		String ret = getJsonExt(IS_MAINTAIN_OPEN);
		// Only the exact string "1" turns maintenance on; a missing key gives "" and so false.
		if(ret.equals("1"))
			retBool = true;
		return retBool;
	}
	
	public static String getMaintain_url()
	{
		return getJsonExt(MAINTAIN_URL);
	}
	
	public static String getDnsip()
	{
		return dnsip;
	}
	
	public static String getDnsport()
	{
		return dnsport;
	}
	
	public static String getDnsport1()
	{
		return dnsport1;
	}
	
	public static String getDnsport2()
	{
		return dnsport2;
	}
	
	public static String getAuthip()
	{
		return authip;
	}
	
	public static String getAuthport()
	{
		return authport;
	}
	
	public static String getAuthport1()
	{
		return authport1;
	}
	
	public static String getAuthport2()
	{
		return authport2;
	}
	
	public static String getMatchurl()
	{
		return matchurl;
	}
	
	public static String getCfgBaseUrlPath()
	{
		return cfgBaseUrlPath;
	}
	
	public static String getCfgZipUrl()
	{
		return cfgZipUrl;
	}
	
	public static  String getTaskUrl()
	{
		return taskUrl;
	}
}
