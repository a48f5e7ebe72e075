/*
 * Static helpers that gather device, app, network and channel details and launch activities or APK
 * installs. Most reads go through getDeviceInfo, which maps a DIT_* key to a private reader. The
 * readers use Build fields, system services, sysfs MAC files, /proc/meminfo, string resources
 * resolved through PackageNameChange, or ConnectCfg getters. Almost every reader gets its Context
 * from DDZApplication.getInstance(), so the application instance must exist before those calls.
 * Mobile signal, battery level and battery status are held in static fields that outside code
 * pushes in through the setters and reads back through the getters.
 */
package com.xm.ddz.utils;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.xm.ddz.load.ConnectCfg;
import com.xm.ddz.xiaomi.mi.DDZApplication;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.List;
import java.util.UUID;

import org.apache.http.util.EncodingUtils;

/**
 * Declared abstract and holding only static members, so it is used through the class name rather
 * than instantiated.
 */
public abstract class Utils 
{
	private final static String WIFI_MAC_FILE = "/sys/class/net/wlan0/address";
	private final static String ETH0_MAC_FILE = "/sys/class/net/eth0/address";
	public static final String TAG = "XIMI";
	
	/**
	 * Keys for getDeviceInfo, matched by its switch labels. Values 0 through 45 are contiguous and
	 * the SD card root sits apart at 60. A key with no case in the switch, such as
	 * DIT_CHANNEL_PAYTYPE or DIT_CHANNEL_RESVERSION, makes getDeviceInfo return an empty string.
	 */
	public static final int DIT_DEVICEID = 0 , DIT_CHANNELID=1, DIT_MAC_ADDRESS=2, DIT_DEVICE_NAME=3 , DIT_APP_NAME=4
						,DIT_APP_VERSION=5, DIT_IMEI=6 , DIT_RESOLUTION=7, DIT_OS=8, DIT_OS_VERSION=9, DIT_ACCESS=10
						,DIT_NETWORK_OPERATOR=11, DIT_SIM_OPERATOR=12, DIT_SIM_SERIAL=13, DIT_MEM_TOTAL=14, DIT_MEM_LEFT=15
						,DIT_IS_PHONE=16, DIT_BRAND=17, DIT_MODEL=18, DIT_CHANNEL_HAVE_ACCOUNT=19,DIT_CHANNEL_NAME=20
						,DIT_CHANNEL_ACCOUNT_TYPE=21, DIT_CHANNEL_DNSIP=22, DIT_CHANNEL_DNSPORT=23, DIT_CHANNEL_AUTHIP=24
						,DIT_CHANNEL_AUTHPORT=25,DIT_CHANNEL_VERSION=26, DIT_CHANNEL_MINVERSION=27, DIT_CHANNEL_RESVERSION=28
						,DIT_CHANNEL_MATCHURL=29,DIT_CHANNEL_APKVERSION=30
						,DIT_CHANNEL_HAVE_PAY=31
						,DIT_CHANNEL_CFG_BASE_URL=32,DIT_CHANNEL_CFG_ZIP_URL=33,DIT_APP_PATH=34,DIT_CHANNEL_CFG_TASK_URL=35
						,DIT_CHANNEL_DNSPORT1=36,DIT_CHANNEL_DNSPORT2=37,DIT_CHANNEL_AUTHPORT1=38,DIT_CHANNEL_AUTHPORT2=39
						,DIT_CHANNEL_PAYTYPE=40,DIT_CHANNEL_LIANTONG_PARAM=41
						,DIT_CHANNEL_AUTO_UPDATE=42,DIT_CHANNEL_IS_PAY_BY_ZFB=43
						,DIT_ANDROID_ID = 44
						,DIT_RANDOM_UUID=45
						,DIT_SDCARD_ROOT = 60
						;
	/**
	 * Process-wide values written by the setters below. Each stays 0 until its setter first runs.
	 */
	private static int mMobileSignalLevel=0;
	private static int mBatteryLevel=0;
	private static int mWifiSignalLevel=0;
	private static int mBatteryStatus=0;

	public static boolean isApkUpgradeable(PackageInfo dstPkg,String pkgName, int versioncode, String versionName)
	{
		// A strict greater-than, so an equal versionCode counts as not upgradeable. A package-name
		// mismatch returns false whatever the codes are.
		return dstPkg.packageName.equals(pkgName) && versioncode > dstPkg.versionCode;
	}
	
	public static boolean installApk(String fileName,Context c)
	{
		try {
			// Makes the file readable by every user so the package installer can open it. A
			// failure is only logged, and the install is still attempted.
			chmod(fileName);
		} catch (IOException e) {
			e.printStackTrace();
		} 
		File apk = new File(fileName);
		boolean exist = apk.exists();
		// A missing file returns false without starting any activity. Otherwise true means the
		// installer intent was sent, not that installation finished.
		if(exist)
		{
			Uri uri = Uri.fromFile(apk);
			Intent intent = new Intent(Intent.ACTION_VIEW);
			// NEW_TASK is set because the caller may pass a non-Activity context, such as the
			// application.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setDataAndType(uri, "application/vnd.android.package-archive");
			c.startActivity(intent);
		}
		return exist;
	}
	
	public static boolean startActivityFromC(Context c , String strClassName, int flag)
    {
		if(strClassName == null || strClassName.length()==0)
			return false;
		try
        {
            // Loads the activity class by its fully qualified name. Only ClassNotFoundException is
            // turned into false; any error from startActivity, such as no matching activity,
            // propagates to the caller.
            Class<?> startClass = Class.forName( strClassName ) ;
            Intent intent = new Intent( c , startClass ) ;
            // setFlags replaces every flag on the intent with the caller's value rather than
            // adding to them.
            intent.setFlags(flag);
            intent.putExtra("StartType", true);
            c.startActivity( intent );
        } 
        catch ( ClassNotFoundException e ) 
        {
            return false;
        }
        
        return true ;
    }
    
	// param is "className,flags"
	public static boolean startActivityFromC(Context c, String param)
    {
    	boolean ret = false;
		// The limit of 2 splits only at the first comma, so "com.a.Main,268435456" gives the class
		// name and the flag text. Input without a comma yields one element and the method returns
		// false.
		final String[] sourceStrArray = param.split( "," , 2) ;
		if( sourceStrArray.length >= 2 )
        {
			// A flag part that is not a decimal int makes parseInt throw NumberFormatException out
			// of this method.
			ret = startActivityFromC(c , sourceStrArray[0] , Integer.parseInt( sourceStrArray[1] ) );
		}
		return ret;
    }
	
	static void chmod(String filename) throws IOException {
        File file = new File(filename);
        file.setReadable(true, false);
	}
	
	public static void printDeviceInfo(){
		System.out.println("===BOARD=" + android.os.Build.BOARD);
		System.out.println("===BRAND=" + android.os.Build.BRAND);
		System.out.println("===DEVICE=" + android.os.Build.DEVICE);
		System.out.println("===DISPLAY=" + android.os.Build.DISPLAY);
		System.out.println("===HARDWARE=" + android.os.Build.HARDWARE);
		System.out.println("===ID=" + android.os.Build.ID);
		System.out.println("===MANUFACTURER=" + android.os.Build.MANUFACTURER);
		System.out.println("===MODEL=" + android.os.Build.MODEL);
		System.out.println("===PRODUCT=" + android.os.Build.PRODUCT);
		System.out.println("===MAC=" + getMac());
	}
	
	/**
	 * Returns the first 17 characters of a sysfs address file, or "" when the file is missing,
	 * empty or unreadable.
	 */
	private static String readMacFile(String file_name)
    {
        String MacValue="";
	    FileInputStream fin_wlan;
	    // 17 is the length of six two-digit hex groups joined by five colons. Cutting there drops
	    // the trailing newline the file carries.
	    int MAC_LENGTH=17; //MAC address string length
	    Log.i("", "file_name = " + file_name);
	    try
	    {
		    File file = new File(file_name);
		    if (file.exists())
		    {
			    fin_wlan = new FileInputStream(file_name);
			    // available() sizes the buffer to the whole file, which is then read in a single
			    // call.
			    int length = fin_wlan.available();
			    byte [] buffer = new byte[length];
			    fin_wlan.read(buffer);
			    fin_wlan.close();
			    if (length != 0)
			    {
			        MacValue = EncodingUtils.getString(buffer, 0, MAC_LENGTH, "UTF-8");
			    }
		    }
	    }
	    catch(Exception e)
	    {
	        e.printStackTrace();
	    }
	    return MacValue;
    }
	/**
	 * Builds a "prefix|value" identifier by trying sources in order: the IMEI, then the eth0 MAC,
	 * then the wlan0 MAC, then the Android ID. The first three prefixes come from string
	 * resources, and the Android ID uses the literal "A". If every source is empty, the result is
	 * "".
	 */
	private static String getDeviceId(Context context){
		String ret = "";
		String device_id;
		
		String model = Utils.getDeviceInfo(Utils.DIT_MODEL);
		
		boolean bForbiddenImei = false;
		// IMEI use is blocked when the channel id resource equals "0", unless the device model is
		// one of the two names listed.
		if(Utils.getDeviceInfo(Utils.DIT_CHANNELID).equals("0")){
			if(!model.equals("MiBOX_iCNTV") && !model.equals("MiBOX2")) {
				bForbiddenImei = true;
			}
		}
		
		String get_mac = context.getString(PackageNameChange.getString("is_get_mac"));
		// The IMEI is tried only when the "is_get_mac" resource is "0". Otherwise control goes
		// straight to the MAC files.
		if(get_mac.equals("0")&& !bForbiddenImei){
			device_id = getIMEI();
			// Null, empty and the listed placeholder IMEI values fall through to the MAC lookup
			// instead of being returned.
			if(device_id == null || device_id.length() == 0 || device_id.contains("dummy") || device_id.contains("123456789") || device_id.equals("1152") || device_id.equals("1151")){
				//read mac address
			}else{
				ret = context.getString(PackageNameChange.getString("device_imei")) + "|"+device_id;
				return ret;
			}
		}
		device_id = readMacFile(ETH0_MAC_FILE);
		if(device_id == null || device_id.length()==0){
			device_id = readMacFile(WIFI_MAC_FILE);
			if(device_id == null || device_id.length()==0){
				device_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
				if(device_id != null && device_id.length()!=0){
					ret = "A|"+device_id;// android_id
				}
			}else{
				ret = context.getString(PackageNameChange.getString("device_mac_w")) + "|"+device_id;
			}
		}else{
			ret = context.getString(PackageNameChange.getString("device_mac_e")) + "|"+device_id;
		}
		
		return ret;
	}
	/**
	 * Dispatches one DIT_* key to its source. A null result from the readers that break out of the
	 * switch is turned into "" at the end. The Android ID, random UUID, MAC and SD card cases
	 * return directly and skip that step. Their readers never return null, though the SD card
	 * reader can return the literal text "null".
	 */
	public static String getDeviceInfo(int infoType)
	{
		Context context = DDZApplication.getInstance();
		String ret = null;
		switch(infoType)
		{
			case DIT_ACCESS: ret = getAccess(); break;
			case DIT_APP_NAME: ret = getAppName(); break;
			case DIT_APP_VERSION: ret = getAppVersion(); break;
			case DIT_APP_PATH: ret = getAppPath(); break;
			case DIT_DEVICE_NAME:	ret=""+android.os.Build.BRAND;ret+="-"+android.os.Build.PRODUCT;ret+="-"+android.os.Build.ID; break;
			case DIT_IMEI: 	ret = getIMEI(); break;
			case DIT_OS: ret = getOS(); break;
			case DIT_OS_VERSION: ret =getOSVersion(); break;
			case DIT_RESOLUTION: ret = getResolution(); break;
			case DIT_NETWORK_OPERATOR: ret = getNetworkOperator(); break;
			case DIT_SIM_OPERATOR: ret = getSimOperator(); break;
			case DIT_SIM_SERIAL: ret = getSimSerial(); break;
			case DIT_MEM_LEFT: ret = getMemLeft(); break;
			case DIT_MEM_TOTAL: ret = getMemTotal(); break;
			// isPhone gives 0 for a "phone" platform, so this key yields "0" for phones and "1"
			// otherwise.
			case DIT_IS_PHONE: ret = String.valueOf(isPhone()); break;
			case DIT_BRAND: ret =android.os.Build.BRAND; break;
			case DIT_MODEL: ret =android.os.Build.MODEL; break;
			case DIT_CHANNEL_HAVE_ACCOUNT: ret = context.getString(PackageNameChange.getString("channel_have_account")); break;
			case DIT_CHANNEL_ACCOUNT_TYPE: ret = context.getString(PackageNameChange.getString("channel_type")); break;
			case DIT_CHANNEL_NAME: ret = context.getString(PackageNameChange.getString("channel_name")); break;
			case DIT_CHANNEL_VERSION: ret = context.getString(PackageNameChange.getString("version")); break;
			case DIT_CHANNEL_MINVERSION: ret = context.getString(PackageNameChange.getString("minversion")); break;
			case DIT_CHANNEL_HAVE_PAY: ret = context.getString(PackageNameChange.getString("channel_have_pay")); break;
			case DIT_CHANNEL_APKVERSION: ret = getVersionName(); break;
			case DIT_CHANNEL_CFG_BASE_URL: ret = ConnectCfg.getCfgBaseUrlPath(); break;
			case DIT_CHANNEL_CFG_ZIP_URL:ret = ConnectCfg.getCfgZipUrl(); break;
			case DIT_CHANNEL_CFG_TASK_URL:ret = ConnectCfg.getTaskUrl(); break;
			case DIT_CHANNEL_MATCHURL: ret = ConnectCfg.getMatchurl(); break;
			case DIT_CHANNELID:
				ret = context.getString(PackageNameChange.getString("channel_id"));
	    		Log.i("", "channelid = " + ret);
	    		break;
			case DIT_DEVICEID://"A" means android_id
				ret = getDeviceId(context);
				break;
			
		    case DIT_ANDROID_ID:
		    	// A fresh random UUID is produced on every call to DIT_RANDOM_UUID, so repeated
		    	// calls differ.
		    	return getAndroidId(context);
		    case DIT_RANDOM_UUID:
		    	return getUUID();
			case DIT_MAC_ADDRESS:
				ret = getMac();
		    	return ret;
			case DIT_CHANNEL_DNSIP: ret = ConnectCfg.getDnsip();break;
			case DIT_CHANNEL_DNSPORT: ret = ConnectCfg.getDnsport();break;
			case DIT_CHANNEL_DNSPORT1: ret = ConnectCfg.getDnsport1();break;
			case DIT_CHANNEL_DNSPORT2: ret = ConnectCfg.getDnsport2();break;
			case DIT_CHANNEL_AUTHIP: ret = ConnectCfg.getAuthip();break;
			case DIT_CHANNEL_AUTHPORT: ret =ConnectCfg.getAuthport();break;
			case DIT_CHANNEL_AUTHPORT1: ret =ConnectCfg.getAuthport1();break;
			case DIT_CHANNEL_AUTHPORT2: ret =ConnectCfg.getAuthport2();break;
			case DIT_SDCARD_ROOT:
				ret = getSdcardRoot();
		    	return ret;
		}
		if(ret == null) ret = "";
		return ret;
	}

	/**
	 * Returns the ConnectivityManager type constant of the active network, or -1 when there is
	 * none or it is not connected.
	 */
	public static int getConnectivityType() {
		Context context = DDZApplication.getInstance();
		ConnectivityManager connManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connManager.getActiveNetworkInfo();

		if (networkInfo != null && networkInfo.isConnected())
			return networkInfo.getType();

		return -1;
	}
	
	public static boolean isWifiConnect(){
		return true;
	}
	
	/**
	 * Prefers the eth0 address over wlan0, in the same order getDeviceId uses, and returns the
	 * bare address without a prefix.
	 */
	private static String getMac() {
		String mac_id = readMacFile(ETH0_MAC_FILE);
		if(mac_id == null || mac_id.length()==0) {
			mac_id = readMacFile(WIFI_MAC_FILE);
			if(mac_id == null || mac_id.length()==0)
				mac_id = "";
		}
		return mac_id;
	}
	
	/**
	 * Same "A|" prefix as the last fallback in getDeviceId, so both paths give identical text for
	 * the same device. Returns "" when the setting is null or empty.
	 */
	private static String getAndroidId(Context context){
		String ret = "";
		String device_id;
		device_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		if(device_id != null && device_id.length()!=0){
			ret = "A|"+device_id;// android_id
		}
		return ret;
	}
	
	/**
	 * Returns the first non-loopback address in interface enumeration order, which may be an IPv6
	 * address. Returns null when no such address exists or the interfaces cannot be listed.
	 */
	private static String getLocalIpAddress() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
                    en.hasMoreElements();) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses();
                        enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        return inetAddress.getHostAddress();
                    }
                }
            }
        } catch (SocketException ex) {
            Log.e("WifiPreference IpAddress", ex.toString());
        }
        return null;
    }

	
	/**
	 * Finds the interface that owns the local IP and hex-encodes its hardware address without
	 * separators. Any failure along the way is logged, and "" is returned.
	 */
	public static String getLocalMacAddressFromIp(Context context) { 
	    String mac_s= ""; 
	    try { 
	        String ip = getLocalIpAddress();
	    	NetworkInterface ne=NetworkInterface.getByInetAddress(InetAddress.getByName(ip)); 
	        byte[] mac; 
	        mac = ne.getHardwareAddress(); 
	        mac_s = byte2hex(mac); 
	    } 
	    catch (Exception e) { 
	        e.printStackTrace(); 
	    } 
	    return mac_s; 
	} 
	
	/**
	 * Each byte is masked to 0..255 and left-padded to two lowercase hex digits. For example,
	 * bytes 0x0A and 0xFF (-1 as a signed byte) give "0aff".
	 */
	public static String byte2hex(byte[] b) {
	    StringBuffer hs = new StringBuffer(b.length);
	    String stmp = "";
	    int len = b.length;
	    for (int n = 0; n < len; n++) {
	        stmp = Integer.toHexString(b[n] & 0xFF);
	        if (stmp.length() == 1)
	            hs = hs.append("0").append(stmp);
	        else {
	            hs = hs.append(stmp);
	        }
	    }
	    return String.valueOf(hs);
	}


	/**
	 * Returns an int rather than a boolean: 0 when the "platform" resource equals "phone", and 1
	 * for any other value.
	 */
	public static int isPhone(){
		Context context = DDZApplication.getInstance();
		String platform = context.getString(PackageNameChange.getString("platform"));
		
		if("phone".equals(platform)){
			return 0;
		}else{
			return 1;
		}
	}
	
	/**
	 * Returns "" when the telephony service is absent or the call throws SecurityException.
	 * Otherwise it returns whatever getDeviceId gives, which may be null; getDeviceId and
	 * getDeviceInfo both check for that.
	 */
	private static String getIMEI(){
		TelephonyManager tm = (TelephonyManager) DDZApplication.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
		try {
			return tm!=null?tm.getDeviceId():"";
		} catch (SecurityException e) {
			return ""; // no phone-state permission
		}
	}
	private static String getUUID(){
		return UUID.randomUUID().toString();
	}
	/**
	 * When storage is unmounted or not writable, this returns the four-character text "null", not
	 * a Java null, so getDeviceInfo passes it through unchanged.
	 */
	private static String getSdcardRoot(){
		String str="null";
		File sdDir = null;
		boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
		if (sdCardExist){
			sdDir = Environment.getExternalStorageDirectory();// 获取存储卡根目录
		}
		if(sdDir != null && sdDir.canWrite()){
			str = sdDir.getAbsolutePath();
		}
		return str;
	}
	private static String getMemLeft(){
	    final Context context = DDZApplication.getInstance();
	    
	    ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);   
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();   
        am.getMemoryInfo(mi);   
        // availMem is in bytes. Dividing by 1024 gives kilobytes, the unit size2DisplayStr
        // expects.
        long MEM_UNUSED = mi.availMem / 1024; 
        return size2DisplayStr(MEM_UNUSED);
	}
	
	/**
	 * Reads only the first line of /proc/meminfo and parses the number between ':' and the first
	 * 'k'. For example, "MemTotal:  2048000 kB" trims to 2048000 KB, which size2DisplayStr shows
	 * as "1G".
	 */
	private static String getMemTotal(){
	    String dir = "/proc/meminfo";   
	    String memoryLine = null;
	    BufferedReader br = null;
        try 
        {   
            br = new BufferedReader(new FileReader(dir), 8);   
            String line = br.readLine();   
            if(line!=null)
            {
                memoryLine = line;
            }
        } 
        catch (FileNotFoundException e) 
        {   
            e.printStackTrace();   
        } 
        catch (IOException e) 
        {   
            e.printStackTrace();   
        } 
        finally
        {
            if(br!=null)
            {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // first line looks like "MemTotal:  123456 kB"
        String subMemoryLine = memoryLine.substring(memoryLine.indexOf(':') + 1, memoryLine.indexOf('k'));   
        return size2DisplayStr(Long.parseLong(subMemoryLine.trim()));   
	}
	
	/**
	 * Null is returned both when the telephony service is absent and when permission is denied.
	 * getDeviceInfo turns either into "".
	 */
	private static String getSimSerial(){
		TelephonyManager telephonyManager = (TelephonyManager) DDZApplication.getInstance().getSystemService(Context.TELEPHONY_SERVICE);    
        if(telephonyManager!=null)
    	{ 
	       try {
	           return telephonyManager.getSimSerialNumber();
	       } catch (SecurityException e) {
	           return null; // no phone-state permission
	       }
    	}
        return null;
	}
	
	private static String getSimOperator(){
		TelephonyManager telephonyManager = (TelephonyManager) DDZApplication.getInstance().getSystemService(Context.TELEPHONY_SERVICE);    
        if(telephonyManager!=null)
    	{ 
	       return telephonyManager.getSimOperator();
    	}
        return null;
	}
		
	private static String getNetworkOperator(){
		TelephonyManager telephonyManager = (TelephonyManager) DDZApplication.getInstance().getSystemService(Context.TELEPHONY_SERVICE);    
        if(telephonyManager!=null)
    	{ 
	       return telephonyManager.getNetworkOperator();
    	}
        return null;
	}
	
	/**
	 * Formats as "typeName:extraInfo" for a connected active network. A null extra info is
	 * concatenated as the text "null". Returns "" when offline.
	 */
	private static String getAccess(){
		Context context = DDZApplication.getInstance();
		ConnectivityManager connectionManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);  
        NetworkInfo networkInfo = connectionManager.getActiveNetworkInfo();  
        if (networkInfo != null && networkInfo.isConnected())  
        {
        	return networkInfo.getTypeName()+":"+networkInfo.getExtraInfo();
    	}
        return "";
	}
	private static String getOSVersion(){
		
		return String.valueOf(android.os.Build.VERSION.SDK_INT);
	}
	
	private static String getOS(){
		return "Android "+android.os.Build.VERSION.RELEASE;
	}
	
	/**
	 * Pixel size of the default display as "widthxheight" in its current orientation, such as
	 * "1080x1920".
	 */
	private static String getResolution(){
		WindowManager wm = (WindowManager) DDZApplication.getInstance().getSystemService(Context.WINDOW_SERVICE);  
		Display display = wm.getDefaultDisplay();
		DisplayMetrics dm = new DisplayMetrics();  
		display.getMetrics(dm);  
 
		return dm.widthPixels+"x"+dm.heightPixels;
	}
	
	/**
	 * Returns the integer versionCode as text, or null if the package lookup fails.
	 */
	private static String getAppVersion(){
		String version = null;
		Context c = DDZApplication.getInstance();
		PackageManager packageManager = c.getPackageManager();
		try {    
		       PackageInfo packInfo = packageManager.getPackageInfo(c.getPackageName(),0);
		       version = String.valueOf(packInfo.versionCode);
		}catch (PackageManager.NameNotFoundException e) {     	
		       e.printStackTrace();
		}
		return version;
	}
	
	/**
	 * Returns the versionName string from the manifest, or null if the package lookup fails.
	 */
	private static String getVersionName(){
		String version = null;
		Context c = DDZApplication.getInstance();
		PackageManager packageManager = c.getPackageManager();
		try {    
		       PackageInfo packInfo = packageManager.getPackageInfo(c.getPackageName(),0);
		       version = packInfo.versionName;
		}catch (PackageManager.NameNotFoundException e) {     	
		       e.printStackTrace();
		}
		return version;
	}
	
	private static String getAppName(){
		return DDZApplication.getInstance().getPackageName();
	}
	
	public static String getAppPath(){
		return DDZApplication.getInstance().getPackageCodePath();
	}
	
    /**
     * Takes kilobytes and reports only the largest non-zero unit, truncating the rest. For
     * example, 3000000 KB gives k=704, then 2929 with m=881, then g=2, so the result is "2G".
     * Input of 524288 KB gives "512M". An input of 0 gives "0K".
     */
    private static String size2DisplayStr(long knumber){
    	
    	long k = knumber % 1024;
        knumber = knumber >> 10;
        long m = knumber % 1024;
        knumber = knumber >> 10;
        long g = knumber % 1024; 
        if(g > 0){
       	    return g+"G";
        }
        else if(m > 0){
       	    return m+"M";
        }else{
        	return k+"K";
        }
	}
    
    public static long getFileModifyTime(String filePath) {
		// File.lastModified gives 0 when the file does not exist.
		return new File(filePath).lastModified();
	}
    
    /**
     * True when the asset named "FullResource" can be opened. The stream is closed at once, since
     * only its presence matters.
     */
    public static boolean isFullAssets(){
        Resources rs = DDZApplication.getInstance().getResources();
        try {
			rs.getAssets().open("FullResource").close();
			return true;
		} catch (Exception e) {
			return false;
		}
    }


    public static int getMobileSignalLevel() {
        return mMobileSignalLevel;
    }
    /**
     * Converts the telephony SignalStrength through XMSignalStrenth and caches its level for
     * getMobileSignalLevel.
     */
    public static void setMobileSignalLevel(SignalStrength signalStrength) {
        XMSignalStrenth xmSignalStrenth = new XMSignalStrenth(signalStrength);
        mMobileSignalLevel = xmSignalStrenth.getLevel();
        Log.d(TAG, "mMobileSignalLevel:" + mMobileSignalLevel);
    }

    public static int getBatteryLevel() {
        return mBatteryLevel;
    }
    public static void setBatteryLevel(int m_BatteryLevel) {
        mBatteryLevel = m_BatteryLevel;
    }

    /**
     * Converts the current RSSI into a level from 0 to 4; 0 when Wi-Fi is not enabled.
     */
    public static int getmWifiSignalLevel() {
        int wifiSignal = 0;
        WifiManager wifiManager = (WifiManager) DDZApplication.getInstance().getSystemService(Context.WIFI_SERVICE);
        // The RSSI is read live from WifiManager on each call only when Wi-Fi is enabled. This
        // getter does not read mWifiSignalLevel, which only setmWifiSignalLevel writes.
        if(wifiManager!=null&&wifiManager.getWifiState()== WifiManager.WIFI_STATE_ENABLED)
            wifiSignal = wifiManager.getConnectionInfo().getRssi();
        else
            return 0;
        return WifiManager.calculateSignalLevel(wifiSignal, 5);
    }
    public static void setmWifiSignalLevel(int mWifiSignalLevel) {
        Utils.mWifiSignalLevel = mWifiSignalLevel;
        Log.d(TAG, "mWifiSignalLevel:" + mWifiSignalLevel);
    }

    public static int getBatteryStatus() {
        return mBatteryStatus;
    }
    public static void setBatteryStatus(int mBatteryStatus) {
        Utils.mBatteryStatus = mBatteryStatus;
    }

    /**
     * Unlike getVersionName, this uses the context passed in and catches any exception, returning
     * null on failure.
     */
    public static String getAppVersionName(Context context) {
        String sVersionName = null;
        PackageManager pm = context.getPackageManager();
        try {
            sVersionName = pm.getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return sVersionName;    
    }

    /**   
     * 用来判断服务是否运行.   
     * @param service_Name  
     *            包名+ 服务的类名  
     * @return true代表正在运行，false代表服务没有正在运行   
     */  
    public static boolean isServiceRunning(String service_Name) {   
        boolean isRunning = false;   
        ActivityManager activityManager = (ActivityManager) DDZApplication.getInstance().getSystemService(Context.ACTIVITY_SERVICE);   
        // Integer.MAX_VALUE asks for every running service so none is cut off by the list limit.
        List<RunningServiceInfo> serviceList = activityManager.getRunningServices(Integer.MAX_VALUE);   
        for (int i = 0; i < serviceList.size(); i++) {   
            RunningServiceInfo service = serviceList.get(i);  
            ComponentName serviceName = service.service;  
            String name = serviceName.getClassName();  
            // Compares against the component's fully qualified class name only, and stops at the
            // first match.
            if (service_Name.equals(name)) {   
                isRunning = true;
                Log.d(TAG,"Service Find!");
                break;   
            }   
        }   
        return isRunning;   
    }  
}
