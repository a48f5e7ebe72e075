/*
 * Reads small JSON config files and looks up integer values in them. ReadConfigFile asks
 * LoadingManager where a file lives and reads its text from the APK assets or from the download
 * root given by UpgradeUtils. getOperFormImsi and getChannelId parse that text as one JSON object
 * and read a single integer key. They return 4 or 8000 instead when the text is empty or the key
 * is missing, because the JSONException is caught.
 */
package elsavio;

import android.content.res.AssetManager;
import android.util.Log;

import com.xm.ddz.load.LoadingManager;
import com.xm.ddz.load.UpgradeUtils;
import com.xm.ddz.xiaomi.mi.DDZApplication;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class ThirdXmUtils {
    private static final String TAG = "XMDdz";
    private static final String XIGUA_CHANNEL_FILE = "data/xiguachannel.json";
    private static final String PLMN_LIST_FILE = "data/operator.json";
    
    /**
     * The lookup key is the first five characters of plmn, so "46001..." becomes key "46001". A
     * plmn shorter than five characters returns 4 without reading the file.
     */
    public static int getOperFormImsi(String plmn)
    {
    	int type = 4;
    	try
    	{
    		String strConfig = ReadConfigFile(PLMN_LIST_FILE);
    		if (strConfig != "" && plmn.length() >= 5)
    		{
            	JSONTokener jsonParser = new JSONTokener(strConfig);
            	// Convert to json
            	JSONObject item = (JSONObject)jsonParser.nextValue();
            	
            	String sKey = plmn.substring(0, 5);
            	Log.d(TAG, "plmn=" + sKey);
            	// getInt throws JSONException for an absent or non-numeric key, and the catch then
            	// leaves type at 4.
            	type = item.getInt(sKey);
            	Log.d(TAG, "type=" + type);
    		}
    	}
    	catch (JSONException ex)
    	{
    		 Log.d(TAG, ex.toString());
    	}
    	return type;
    }
    
    public static int getChannelId(String channel)
    {
    	Log.d(TAG, "getChannelId channel=" + channel);
    	// Default returned when the file is missing or has no entry for the channel.
    	int channelid = 8000;
    	try
    	{
    		String strConfig = ReadConfigFile(XIGUA_CHANNEL_FILE);
    		if (strConfig != "")
    		{
    			JSONTokener jsonParser = new JSONTokener(strConfig);
    			JSONObject item = (JSONObject)jsonParser.nextValue();
        	
    			Log.d(TAG, "channel=" + channel);
    			// The whole channel string is the key; unlike the operator lookup, it is not
    			// trimmed.
    			channelid = item.getInt(channel);
    			Log.d(TAG, "channelid=" + channelid);
    		}
    	}
    	catch (JSONException ex)
    	{
    		Log.d(TAG, ex.toString());
    	}
    	
    	return channelid;
    }
    
    /**
     * Returns "" when the place is 0 or anything other than 1 or 2. Read failures in the helpers
     * give "" or whatever text was read before the error.
     */
    public static String ReadConfigFile(String file_name)
    {
    	String strConfig = "";
    	int nPlace = LoadingManager.getFilePlace(file_name);
		Log.d(TAG, "need " + file_name);
		Log.d(TAG, "m_Place=" + nPlace);
		// 0: not found, 2: download directory, 1: assets
		if (nPlace != 0)
		{
			if (nPlace == 2)
			{
				// A downloaded copy keeps the same relative path under the download resource root.
				strConfig = readStringFromFile(UpgradeUtils.getDownloadResRoot() + File.separator + file_name);
			}
			else if (nPlace != 0)
			{
				if (nPlace == 1)
				{
					
					strConfig = readStringFromAssets(file_name);
				}
			}
		}
    	return strConfig;
    }
    
    /**
     * Joins the lines with no separator, so line breaks are dropped. JSON still parses, since a
     * newline there is only whitespace.
     */
    private static String readStringFromFile(String file_name) {
        String encoding = "UTF-8";
        StringBuilder strText = new StringBuilder();
        try {
            File file = new File(file_name);
            // A missing path or a directory yields "".
            if (file.isFile() && file.exists()) { // judge file exist
                InputStreamReader read = new InputStreamReader(
                        new FileInputStream(file), encoding);
                BufferedReader bufferedReader = new BufferedReader(read);
                String lineTxt = null;
                while ((lineTxt = bufferedReader.readLine()) != null) {
                	strText.append(lineTxt);
                }
                read.close();
            }
        } catch (Exception e) {
                e.printStackTrace();
        }
        return strText.toString();
    }
    
    private static String readStringFromAssets(String file_name) {
        String ret = "";
        try {
            AssetManager am = DDZApplication.getInstance().getResources().getAssets();
           
            InputStream is = am.open(file_name);
            int size;
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
           
            // Copies one byte at a time. baos.toString() then decodes with the platform default
            // charset, whereas readStringFromFile names UTF-8.
            while ((size = is.read()) != -1) {
                baos.write(size);
            }
           
            is.close();
            ret = baos.toString();
           
        } catch (IOException e) {
            e.printStackTrace();
        }
        return ret;
    }
}
