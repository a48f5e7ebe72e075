/*
 * Runs as an Android service that schedules local push reminders as AlarmManager broadcasts, doing
 * its work on low-priority threads picked by the intent's "start" extra. The push config is a
 * protobuf text-format message. It is read from an app-private file or, when that does not parse,
 * fetched over HTTP once a version JSON reports something newer, and then saved back to that file.
 * The config, together with timestamps in the "xm_push_cfg1" preferences, decides when each
 * reminder fires and what text it shows. Match reminders come from a set of booked times kept in
 * the same preferences.
 */
package com.xm.ddz.push;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import com.google.protobuf.TextFormat;
import com.xm.ddz.push.PushServerCfg.PushCfgData;
import com.xm.ddz.utils.PackageNameChange;
import com.xm.ddz.utils.Utils;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EncodingUtils;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;
import org.json.JSONTokener;

public class PushService extends Service {

   private static final String TAG = "ydPushService_server";
   /**
    * Set from a string resource in onCreate. Both URLs in getCfgFromHttp are built by appending a
    * file name to it, so it must be set before any fetch runs.
    */
   private static String ServerUrlPrefix;

   /**
    * Keys into the "xm_push_cfg1" preferences: the last completed config check, the last time the
    * player was marked alive, and the set of booked match times.
    */
   static final public String LAST_INIT_TIMESTAMP  =  "LAST_INIT_TIME";
   static final public String LAST_ALIVE_TIMESTAMP  =  "LAST_ALIVE_TIME";
   static final public String LAST_SET_PUSH_MATCH_TIME  =  "LAST_SET_PUSH_MATCH_TIME";  

   public static final String PushXmlFile = "xm_push_cfg";

   /**
    * Fetched first. Its per-channel or global version is compared with the loaded config's version
    * to decide whether the config file itself is downloaded.
    */
   private static final String ServerVerName =  "pushserver_ver.json";

   /**
    * Names both the remote config file (with the channel id appended to the URL for per-channel
    * configs) and the local cache file the downloaded text is written to.
    */
   private static final String ServerCfgName =  "pushserver_cfg.cfg";
   
   /**
    * Last SET_MATCH_PUSH request: the match time in epoch milliseconds, and whether to add it
    * (true) or remove it (false).
    */
   long m_matchTime;
   boolean m_matchBeSet;

   /**
    * Parsed push config shared by every call and worker thread; null when the cached file failed
    * to parse and no download replaced it.
    */
   static PushCfgData m_pushCfg;

   @Override
   public void onCreate() {
      Log.i(TAG, "onCreate");
      ServerUrlPrefix = getResources().getString(PackageNameChange.getString("pushurl"));
      super.onCreate();
   }
   
   @Override
   public int onStartCommand(Intent intent, int flags, int startId) {
      Log.i(TAG, "onStartCommand");
      // Every starting intent must carry a "start" extra, because startType is compared without a
      // null check. Values outside the four handled here start no work.
      String startType = intent.getStringExtra("start");
      Log.i(TAG, "startType="+startType);
      if (startType.equals("BOOT_COMPLETED") ||
          startType.equals("START_APP")) {
         // Network and file work runs off the main thread at low priority. Each branch calls
         // stopSelf() once its work ends or fails.
         Thread newThread = new Thread(new Runnable() {  
             public void run() {  
                 try {
                     Log.d(TAG, "start init");
                     // AlarmManager alarms are cleared on reboot, so the match reminder is rebuilt
                     // from the stored times before the push config is reloaded and its reminders
                     // rescheduled.
                     resetMatchAlarm();
                     init();  
                     stopSelf();
                 } catch (Exception e) {  
                     e.printStackTrace();  
                     stopSelf();
                 } 
           }
         });
         newThread.setPriority(Thread.MIN_PRIORITY);
         newThread.start();
     }else
     if (startType.equals("SET_ALIVE")) {
        Thread newThread = new Thread(new Runnable() {  
            public void run() {  
                try {
                    Log.d(TAG, "start init");
                    // Stamping the alive time before init makes every reminder that init schedules
                    // count its day offset from this moment.
                    setLastLoginDay();
                    init();  
                    stopSelf();
                } catch (Exception e) {  
                    e.printStackTrace();  
                    stopSelf();
                } 
          }
        });
        newThread.setPriority(Thread.MIN_PRIORITY);
        newThread.start();
     }else     
     if (startType.equals("CONNECTIVITY_CHANGE")) {
        // A connectivity type of -1 is treated as no network, and this branch then starts no
        // thread.
        if (Utils.getConnectivityType() != -1) {
            Thread newThread = new Thread(new Runnable() {  
                public void run() {  
                    try {
                        Log.d(TAG, "start init");
                        Calendar cToday = Calendar.getInstance();
                        Log.d(TAG,cToday.toString());
                        Log.d(TAG,"m_lastUpdate="+getStoreLong(LAST_INIT_TIMESTAMP));
                        // True when more than a day (86,400,000 ms) has passed since the last
                        // completed check. A missing timestamp reads as 0, so on a first run this
                        // is always true.
                        boolean b = (cToday.getTimeInMillis() - getStoreLong(LAST_INIT_TIMESTAMP)) > 24 * 60 * 60 * 1000;
                        // On Wi-Fi the reload runs on every connectivity change, whatever the age
                        // of the last check.
                        if (b || Utils.isWifiConnect())
                           init();  
                        stopSelf();
                    } catch (Exception e) {  
                        e.printStackTrace();  
                        stopSelf();
                    } 
               }
             });
             newThread.setPriority(Thread.MIN_PRIORITY);
             newThread.start();
        }
     }else
     if (startType.equals("SET_MATCH_PUSH")) {
         // Missing extras give time 0 and type false. A time of 0 fails the future check below, so
         // such a request only stops the service.
         m_matchTime = intent.getLongExtra("time",0);
         m_matchBeSet = intent.getBooleanExtra("type",false);
         // the worker keeps its own request: another may change the fields before it runs
         final long matchTime = m_matchTime;
         final boolean matchBeSet = m_matchBeSet;
         Log.d(TAG,"m_matchTime="+m_matchTime);
         Log.d(TAG,"NOW="+Calendar.getInstance().getTimeInMillis());
         
         // Match times that are not in the future are ignored, so neither add nor cancel runs for
         // them, and the service stops.
         if (m_matchTime > Calendar.getInstance().getTimeInMillis()) {
             Thread newThread = new Thread(new Runnable() {  
                 public void run() {  
                     try {
                         Log.d(TAG, "start init");
                         if (matchBeSet)
                            setMatchPushSub(matchTime);  
                         else
                        	 cancelMatchPushSub(matchTime);
                         stopSelf();
                     } catch (Exception e) {  
                         e.printStackTrace();  
                         stopSelf();
                     } 
                }
              });
              newThread.setPriority(Thread.MIN_PRIORITY);
              newThread.start();
         }
         else
             stopSelf();
     }

      super.onStartCommand(intent, flags, startId);
      // Restarted after a kill with the intent it had, never with none.
      return START_REDELIVER_INTENT;
   }

   @Override
   public IBinder onBind(Intent intent) {
    Log.i(TAG, "onBind");
    // Not bindable; callers reach it only through startService with a "start" extra.
    return null;
   }

   @Override
   public void onDestroy() {
    Log.i(TAG, "onDestroy");
    super.onDestroy();
   }

   /**
    * Makes one GET with 5-second timeouts. It returns the UTF-8 body only on HTTP 200; any other
    * status or exception returns null.
    */
   private static String getHttpStringOnce(String strURL)
   {   
       HttpGet httpRequest = new HttpGet(strURL);   
       HttpClient httpclient = null;
        
       try   
       {   
           Log.d(TAG, "start");
           HttpParams httpParameters = new BasicHttpParams();
          // Connection and socket (SO_TIMEOUT) timeouts in milliseconds.
          int timeoutConnection = 5000;
          HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
          int timeoutSocket = 5000;
          HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
  
          httpclient = new DefaultHttpClient(httpParameters);  
          HttpResponse httpResponse = httpclient.execute(httpRequest);   
        
          if(httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK){      
              String result  = EntityUtils.toString(httpResponse.getEntity(), "UTF-8"); 
              Log.d(TAG, result);
              return result;
          }      
       }   
       catch (Exception e)   
       {   
           e.printStackTrace();   
       }   
       finally
       {
           // each attempt closes its connection
           if (httpclient != null) httpclient.getConnectionManager().shutdown();
       }
        
       return null;
       
   } 

   /**
    * Tries up to 10 times and sleeps 10 seconds after each null or empty result, including the
    * last one. A dead server therefore holds the worker for at least 100 seconds, and the caller
    * gets the last result back, null or empty.
    */
   public static String getHttpString(String strURL) {
      String retStr = null;
      for (int i=0;i<10;i++) {
          retStr = getHttpStringOnce(strURL);
          if ((retStr != null) &&
              (retStr.length() > 0))
              break;
          try {   
              Thread.sleep(10000); //=10秒   
          } catch (InterruptedException e) {   
              Log.d(TAG, e.toString());   
          }   
      }

      return  retStr;
   }
   
   /**
    * Returns true only when a newer config was downloaded, parsed, cached and stamped. Example:
    * with version 3 loaded, a "ch_ver_<channel>" of 4 selects the channel-specific URL. The global
    * "ver" is read only when the per-channel key is absent, so a per-channel 3 stops the download
    * even if "ver" is higher.
    */
   public boolean getCfgFromHttp() {
      String url =  ServerUrlPrefix+ServerVerName;  
      String cfgUrl = null;

      // With no config loaded the current version counts as 0, so any positive server version
      // triggers a download.
      int curVer = 0;
      if (m_pushCfg != null)
         curVer = m_pushCfg.getVersion();
      
      try {
       String jsonStr =getHttpString(url);
       if ((jsonStr != null) && (jsonStr.length() > 1)) {
           JSONTokener  m_jsonParser = new JSONTokener(jsonStr);
           JSONObject jsonItem;
           jsonItem = (JSONObject) m_jsonParser.nextValue();
           // The channel id picks both the per-channel version key and the suffix of the config
           // URL, so each channel can be served its own file.
           String chVerName = "ch_ver_"+Utils.getDeviceInfo(Utils.DIT_CHANNELID);  
           if(jsonItem.has(chVerName)){
               if (jsonItem.getInt(chVerName) > curVer)
                  cfgUrl = ServerUrlPrefix+ServerCfgName+Utils.getDeviceInfo(Utils.DIT_CHANNELID);  
           }else
           if(jsonItem.has("ver")) {
               if (jsonItem.getInt("ver") > curVer)
                  cfgUrl = ServerUrlPrefix+ServerCfgName;
           }

           if (cfgUrl != null) {
              String cfgStr =  getHttpString(cfgUrl);
               try {
                   // The cache file and the check timestamp are updated only after the text
                   // parses. A parse failure is caught and leaves them as they were.
                   PushCfgData.Builder pushCfg = PushCfgData.newBuilder();
                   TextFormat.merge(cfgStr, pushCfg);
                   m_pushCfg = pushCfg.build();
                   writeFileData(ServerCfgName, cfgStr);
                   setStoreLong(this, LAST_INIT_TIMESTAMP,Calendar.getInstance().getTimeInMillis());
                   return true;
                   
               }catch (Exception exception) {
                   exception.printStackTrace();
               }
           }else {
              // When the server has nothing newer, the check still counts as done, but only if a
              // config is already loaded.
              if (m_pushCfg != null) 
                  setStoreLong(this, LAST_INIT_TIMESTAMP,Calendar.getInstance().getTimeInMillis());
           }
       }
       
           
      }catch (Exception e) {
           e.printStackTrace();
      }
       
     return false;
   }

   /**
    * Replaces m_pushCfg with the parsed contents of the cache file, or sets it to null and returns
    * false when parsing throws. readFileData hands over an empty string when the file cannot be
    * read.
    */
   private boolean initCfgFromFile()
   {
      boolean bRet = true;
      String strCfg = readFileData(ServerCfgName);

      PushCfgData.Builder pushCfg = PushCfgData.newBuilder();
      try {
       Log.d(TAG, "111 ");
          TextFormat.merge(strCfg, pushCfg);
          Log.d(TAG, "22 ");
          m_pushCfg = pushCfg.build();
       Log.d(TAG, "33 ");
      }catch (Exception exception) {
       Log.d(TAG, "444 ");
          exception.printStackTrace();
          m_pushCfg = null;
          bRet = false;
      }

    return bRet;
   }

   /**
    * Reads the logic count of the cached config before any download, so the cancel loop below
    * removes the alarms scheduled from that config. A download is tried only when the cache did
    * not parse, and a failed download returns true without scheduling anything.
    */
   public boolean init() {
      initCfgFromFile();
      
      int nOldLogicCount = 0;
      if (m_pushCfg != null)
         nOldLogicCount = m_pushCfg.getPushLogicCount();

       Log.d(TAG, "555 ");
      if (m_pushCfg == null) {  
         Log.d(TAG, "666 ");
         if (getCfgFromHttp() == false)
            return true;
      }

      
       Log.d(TAG, "777");
      if (m_pushCfg != null) {
         // Cancelling needs only the index. The request code is rebuilt from it, and PendingIntent
         // matching ignores extras, so the old text does not have to be known.
         for (int i=0;i<nOldLogicCount;i++) {
            cancelPushTask(this,i);
         }

         Log.d(TAG, "888 ");
         if (m_pushCfg.getPushLogicCount() > 0) {
             // All reminders are offset from the last alive time. getStoreLong stores now as that
             // time on first use, so a fresh install counts from the first init.
             long liveDayTime = getStoreLong(LAST_ALIVE_TIMESTAMP);
             
             for (int i=0;i<m_pushCfg.getPushLogicCount();i++){
                 setPushTask(i,liveDayTime);
             }
         }
      }else {
         Log.d(TAG, "m_pushCfg=null");
      }
      Log.d(TAG, "init finish");
      return true;
   }

   @TargetApi(Build.VERSION_CODES.HONEYCOMB)
   void setPushTask(int logicIdx,long liveDayTime) {
      if (m_pushCfg == null || m_pushCfg.getPushTimeCount() == 0 || m_pushCfg.getPushTextCount() == 0)
         return;
      
      Calendar now    = Calendar.getInstance();
      Calendar cNext = Calendar.getInstance();
      cNext.setTimeInMillis(liveDayTime);
      Log.d(TAG, "liveDay="+cNext.toString());
      cNext.add(Calendar.DATE, m_pushCfg.getPushLogic(logicIdx).getDay());
      int mWay = cNext.get(Calendar.DAY_OF_WEEK);
      Log.d(TAG, "mWay="+mWay);
      // Map DAY_OF_WEEK (Sunday = 1) to an index where Monday = 0 and Sunday = 6
      mWay = mWay <= 1 ? 8:mWay;
      // Example: Wednesday has DAY_OF_WEEK 4, giving index 2. Sunday's 1 is raised to 8, giving
      // index 6. Any index past the configured times falls back to 0, so with a single time every
      // day uses it.
      mWay = mWay-2 >= m_pushCfg.getPushTimeCount() ? 0:mWay-2;
      

      
      // Only hour and minute are set; seconds and milliseconds keep the values taken from
      // liveDayTime.
      cNext.set(Calendar.HOUR_OF_DAY,  m_pushCfg.getPushTime(mWay).getHour());
      cNext.set(Calendar.MINUTE,m_pushCfg.getPushTime(mWay).getMinute());
      Log.d(TAG,"day="+cNext.get(Calendar.DATE));
      Log.d(TAG,"next="+cNext.toString());

      long timeout = cNext.getTimeInMillis();
      if (now.getTimeInMillis() <= timeout) {
          // The same weekday index picks the text, falling back to text 0 when there are fewer
          // texts than that index needs.
          mWay = mWay >= m_pushCfg.getPushTextCount()?0:mWay;
          String strText = m_pushCfg.getPushText(mWay);

          String strValue = m_pushCfg.getPushLogic(logicIdx).getValue();
          // The entry's value is put in place of every %value% in the text.
          strText = strText.replace("%value%", strValue);
          
          // The request code must equal the one rebuilt in cancelPushTask, or the cancel will not
          // match this PendingIntent. Codes below XM_PUSH_CMD_START_PUSH_UNLIVE are taken by the
          // daily check-in and the match reminder.
          setPushAlarm( logicIdx + AutoReceiver.XM_PUSH_CMD_START_PUSH_UNLIVE, strText, timeout);  
      }
   }
   
   /**
    * The request code is cmd, which keeps each reminder kind in its own slot. RTC alarms use
    * wall-clock time and do not wake the device; they are delivered when it is next awake.
    */
   private void setPushAlarm(int cmd, String strText, long timeout) {
       Intent intent = new Intent("com.xm.ddz.push.XM_PUSH_CMD");
       intent.putExtra("cmd",cmd);
       intent.putExtra("text", strText);
       PendingIntent sender = PendingIntent.getBroadcast(this, cmd, intent, Intent.FLAG_ACTIVITY_NEW_TASK);
       
       AlarmManager am = (AlarmManager)getSystemService(ALARM_SERVICE);
       am.set(AlarmManager.RTC,timeout, sender);
   }
   
   /**
    * Rebuilds the action and request code that setPushTask used for this index, which is what lets
    * AlarmManager.cancel find that alarm.
    */
   static void cancelPushTask(Context context, int index) {
       Intent intent = new Intent("com.xm.ddz.push.XM_PUSH_CMD");
       intent.putExtra("cmd",index+AutoReceiver.XM_PUSH_CMD_START_PUSH_UNLIVE);
       PendingIntent sender = PendingIntent.getBroadcast(context, index+AutoReceiver.XM_PUSH_CMD_START_PUSH_UNLIVE, intent, Intent.FLAG_ACTIVITY_NEW_TASK);
       
       AlarmManager am = (AlarmManager)context.getSystemService(ALARM_SERVICE);
       am.cancel(sender);
   }
   
   @TargetApi(Build.VERSION_CODES.HONEYCOMB)
   void setNextCheckInPeriod() {
      Calendar cNext = Calendar.getInstance();

      long timeout = 1000*60*60*24;

      
       Intent intent = new Intent("com.xm.ddz.push.XM_PUSH_CMD");
       intent.putExtra("cmd",AutoReceiver.XM_PUSH_CMD_TIMER_CHECK);
     PendingIntent sender = PendingIntent.getBroadcast(this, AutoReceiver.XM_PUSH_CMD_TIMER_CHECK, intent, Intent.FLAG_ACTIVITY_NEW_TASK);
       
       AlarmManager am = (AlarmManager)this.getSystemService(ALARM_SERVICE);
       am.setRepeating(AlarmManager.RTC, cNext.getTimeInMillis()+timeout, timeout, sender);
   
   }
   
   /**
    * Overwrites the app-private file with the string's bytes in the platform default charset.
    * Failures are only logged, so callers cannot tell whether the write happened.
    */
   public static void writeFileData(Context context,String fileName,String message){  
        try{  
            FileOutputStream fout =context.openFileOutput(fileName, Context.MODE_PRIVATE);  
            byte [] bytes = message.getBytes();  
            fout.write(bytes);  
            fout.close();  
        }  
        catch(Exception e){  
            e.printStackTrace();  
        }  
   }  
   
   public void writeFileData(String fileName,String message){  
       writeFileData(this,fileName, message);
   }  

   /**
    * Reads the whole file in one call sized by available() and decodes it as UTF-8. On any
    * failure, including a missing file, it returns the empty string.
    */
   public String readFileData(String fileName) {  
        String res="";   
        try{   
            FileInputStream fin = openFileInput(fileName);   
            int length = fin.available();   
            byte [] buffer = new byte[length];   
            fin.read(buffer);       
            res = EncodingUtils.getString(buffer, "UTF-8");   
            fin.close();       
        } 
        catch(Exception e){   
            e.printStackTrace();   
        }   
        return res;   
    }
   
   public void setLastLoginDay() {
       setStoreLong(this,LAST_ALIVE_TIMESTAMP,Calendar.getInstance().getTimeInMillis());
   }
   
   /**
    * Missing keys read as 0, except LAST_ALIVE_TIMESTAMP. That key is set to now and stored on its
    * first read, so later reads return the same value.
    */
   private long getStoreLong(String key) {
       SharedPreferences gameStoreData = getSharedPreferences("xm_push_cfg1",Context.MODE_PRIVATE);
       long time = gameStoreData.getLong(key, 0);
       if (0 == time && key.equals(LAST_ALIVE_TIMESTAMP)) {
           time = Calendar.getInstance().getTimeInMillis();
           setStoreLong(this,key,time);
       }
       return time;
   }
   
   public static void setStoreLong(Context context,String key,long time) {
       SharedPreferences gameStoreData = context.getSharedPreferences("xm_push_cfg1",Context.MODE_PRIVATE);
       SharedPreferences.Editor editor=gameStoreData.edit();//获取编辑器  
       editor.putLong(key, time);
       editor.commit();
   }

   private String getStoreString(String key) {
      SharedPreferences gameStoreData = getSharedPreferences("xm_push_cfg1",Context.MODE_PRIVATE);
      return gameStoreData.getString(key,"");
   }
   
   public static void setStoreString(Context context,String key,String value) {
      SharedPreferences gameStoreData = context.getSharedPreferences("xm_push_cfg1",Context.MODE_PRIVATE);
      SharedPreferences.Editor editor=gameStoreData.edit();//获取编辑器  
      editor.putString(key, value);
      editor.commit();
   }

   @TargetApi(Build.VERSION_CODES.HONEYCOMB)
   private Set<Long>  getStoreSet(String key)  {
       SharedPreferences gameStoreData = getSharedPreferences("xm_push_cfg1",Context.MODE_PRIVATE);
       Set<String> ssValue = gameStoreData.getStringSet(key,null);
       
       Set<Long> lsValue = new TreeSet<Long>();
       
       if (ssValue != null) {
           Iterator<String> iterator = ssValue.iterator();
           while (iterator.hasNext()) {
               String item = iterator.next();
               Long iValue = Long.parseLong(item);
               if (iValue != 0)
                   lsValue.add(iValue);
           }
           
           return lsValue;
       }
       
       return lsValue;
   }
   
   @TargetApi(Build.VERSION_CODES.HONEYCOMB)
   public static void  setStoreSet(Context context,String key,Set<Long> lsValue) {
       Log.d(TAG,"STR="+key);
       Log.d(TAG,"lsValue="+lsValue.toString());
       SharedPreferences gameStoreData =  context.getSharedPreferences("xm_push_cfg1",Context.MODE_PRIVATE);
       SharedPreferences.Editor editor=gameStoreData.edit();//获取编辑器  
       
       Set<String> ssValue = new TreeSet<String>();
       
       Iterator<Long> iterator = lsValue.iterator();
       while (iterator.hasNext()) {
           Long item = iterator.next();
           if (item != 0)
               ssValue.add(Long.toString(item));
       }
       
       Log.d(TAG,"ssValue="+ssValue.toString());
       editor.putStringSet(key, ssValue);
       editor.commit();
   }
   
   /**
    * Records a push click by writing "1" to the app-private file "push_click".
    */
   public static void setStorePushClick(Context context) {
       writeFileData(context,"push_click", "1");
   }
   
   /**
    * Schedules one reminder, for the earliest stored match more than 10 minutes away. The TreeSet
    * iterates in ascending order, and any earlier entries are removed from storage as they are
    * passed. The pending reminder is cancelled first, so none is left when no such match is.
    */
   void resetMatchAlarm() {
       ((AlarmManager)getSystemService(ALARM_SERVICE)).cancel(PendingIntent.getBroadcast(this,
               AutoReceiver.XM_PUSH_CMD_START_PUSH_MATCH, new Intent("com.xm.ddz.push.XM_PUSH_CMD"),
               Intent.FLAG_ACTIVITY_NEW_TASK));
       long now = Calendar.getInstance().getTimeInMillis();
       Set<Long> sMatchPushAm = getStoreSet(LAST_SET_PUSH_MATCH_TIME);
       if ((sMatchPushAm == null) ||
            (sMatchPushAm.size() == 0))
           return;

       Iterator<Long> i = sMatchPushAm.iterator();
       while (i.hasNext()) {
           Long time = i.next();
           // Example: with now at 12:00, a match at 12:15 gets a reminder at 12:05 and the loop
           // ends there. A match at 12:08 falls inside the 10-minute margin and is removed from
           // storage.
           if (time > now + 10*60*1000) {
               // The config is reloaded from file here because this can run before init does, as
               // in the boot branch.
               initCfgFromFile();

                if (m_pushCfg != null) {
                    String strText = m_pushCfg.getMatchPushText();
                    Date date=new Date(time.longValue());  
                    // %time% becomes the match's hour and minute in the device's local time zone,
                    // zero-padded, for example 09:05.
                    String strTime =  String.format("%02d:%02d", date.getHours(),date.getMinutes()); 
                    strText = strText.replace("%time%", strTime);
                    // Every match reminder uses the same request code, so at most one match alarm
                    // is pending at a time.
                    setPushAlarm( AutoReceiver.XM_PUSH_CMD_START_PUSH_MATCH, strText, time - 10*60*1000);

                    Log.d(TAG,"send in "+(time - 10*60*1000));
                }

                return;
            }

             // Drop match times that are too close or already past
             Set<Long> lsValue = getStoreSet(LAST_SET_PUSH_MATCH_TIME);
             lsValue.remove(time);

             setStoreSet(this,LAST_SET_PUSH_MATCH_TIME, lsValue);
       }
   }

   /**
    * Adds the time (a duplicate changes nothing) and then rebuilds the single pending reminder
    * from the updated set.
    */
   void setMatchPushSub(long time) {
       Set<Long> lsValue = getStoreSet(LAST_SET_PUSH_MATCH_TIME);
       lsValue.add(time);
       setStoreSet(this,LAST_SET_PUSH_MATCH_TIME, lsValue);
       resetMatchAlarm();
   }
   
   /**
    * Removing a time that is not in the set leaves it unchanged; the reminder is rebuilt either
    * way.
    */
   void cancelMatchPushSub(long time) {
       Set<Long> lsValue = getStoreSet(LAST_SET_PUSH_MATCH_TIME);
       lsValue.remove(time);
       setStoreSet(this,LAST_SET_PUSH_MATCH_TIME, lsValue);
       resetMatchAlarm();
   }
   
   /**
    * Sends the request to the service's SET_MATCH_PUSH branch, which drops times that are not in
    * the future before adding or removing one.
    */
   public static void setMatchPush(Context context,long time,boolean bSet) {
       Intent serviceIntent = new Intent(context, PushService.class);
       serviceIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
       serviceIntent.putExtra("start", "SET_MATCH_PUSH");
       serviceIntent.putExtra("type", bSet);
       serviceIntent.putExtra("time", time);
       
       context.startService(serviceIntent);
   }
      
   /**
    * Starts the SET_ALIVE branch, which stamps the alive time and reschedules every config
    * reminder from it.
    */
   public static void setAlive(Context context) {
       Intent serviceIntent = new Intent(context, PushService.class);
       serviceIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
       serviceIntent.putExtra("start", "SET_ALIVE");
       
       context.startService(serviceIntent);   
   }
}
