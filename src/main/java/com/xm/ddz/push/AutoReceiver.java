/*
 * Handles three kinds of broadcast. Boot completion and a network becoming available both start
 * PushService, with the cause recorded in the "start" extra. The app's own XM_PUSH_CMD broadcast
 * carries an int "cmd": 4, and any value of 10 or above, post a notification whose tap sends
 * XM_PUSH_CMD again with cmd 2, and cmd 2 records the click and opens the game's launcher screen.
 * A push therefore travels notification, then this receiver, then the game.
 */
package com.xm.ddz.push;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.xm.ddz.utils.PackageNameChange;

public class AutoReceiver extends BroadcastReceiver {

	private static final String TAG = "ydPushService_bc";	
	/**
	 * Used both by the sender of push commands and by the notification's tap intent, so taps come
	 * back to this receiver.
	 */
	static final String XM_PUSH_CMD = "com.xm.ddz.push.XM_PUSH_CMD";

	static final  String CMD = "cmd"; 
	
	static final int XM_PUSH_CMD_TIMER_CHECK = 1; 

	static final int XM_PUSH_CMD_CLICK_ACT = 2; 

	static final int XM_PUSH_CMD_START_PUSH_MATCH = 4;//启动比赛开始推送
	
	static final int XM_PUSH_CMD_START_PUSH_UNLIVE = 10;

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d(TAG, "onReceive " + intent.getAction());

		

		if (intent.getAction().equals("android.intent.action.BOOT_COMPLETED"))
		{
			Intent serviceIntent = new Intent(context, PushService.class);
			serviceIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			serviceIntent.putExtra("start", "BOOT_COMPLETED");
			context.startService(serviceIntent);
		}
		else if (intent.getAction().equals("android.net.conn.CONNECTIVITY_CHANGE"))
		{

			// An absent extra reads as false, so only a broadcast that explicitly reports no
			// connectivity is ignored.
			boolean isNoConnect = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);

			if (!isNoConnect)
			{
				Intent serviceIntent = new Intent(context, PushService.class);
				serviceIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				serviceIntent.putExtra("start", "CONNECTIVITY_CHANGE");
				context.startService(serviceIntent);
			}
			
		}
		else if (intent.getAction().equals(XM_PUSH_CMD))
		{
			try
			{
				// A missing cmd reads as 0; that value, like 1, 3 and 5 to 9, matches no branch
				// and does nothing.
				int cmd  = intent.getIntExtra(CMD, 0);
				Log.d(TAG, "cmd is " + cmd);
				if(cmd == XM_PUSH_CMD_CLICK_ACT){
					// The click is stored before the launch, and the started activity gets the
					// extra parm set to from_push.
					PushService.setStorePushClick(context);
					Intent appIntent = new Intent(Intent.ACTION_MAIN);
					appIntent.addCategory(Intent.CATEGORY_LAUNCHER);
					appIntent.setComponent(new ComponentName(context.getPackageName(), "com.xm.ddz.load.Logo3rdActivity"));
					// FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from a
					// receiver context rather than from an activity.
					appIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
					appIntent.putExtra("parm", "from_push");
					context.startActivity(appIntent);
				}else if(cmd == XM_PUSH_CMD_START_PUSH_MATCH){
					Intent contentIntent = new Intent(XM_PUSH_CMD);
					contentIntent.putExtra(CMD, XM_PUSH_CMD_CLICK_ACT);
					// Request code 2 with FLAG_CANCEL_CURRENT cancels the tap intent of any
					// earlier notification, so only the newest one stays live.
					PendingIntent sender = PendingIntent.getBroadcast(context, XM_PUSH_CMD_CLICK_ACT, contentIntent, PendingIntent.FLAG_CANCEL_CURRENT);
					NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
					Notification notify=new NotificationCompat.Builder(context)
					.setContentTitle(context.getResources().getString(PackageNameChange.getString("app_name"))).setContentText(intent.getStringExtra("text"))
					.setTicker(intent.getStringExtra("text"))
					.setSmallIcon(PackageNameChange.getDrawable("xmddzicon")).setAutoCancel(true).setContentIntent(sender)
					.setDefaults(Notification.DEFAULT_ALL)
					.build();
			
					// Fixed id 1, shared with the branch below, so each new push replaces the
					// previous notification instead of adding another.
					nm.notify(1,notify);
				}else if(cmd >= XM_PUSH_CMD_START_PUSH_UNLIVE){  //大于等于10都显示图标
					Intent contentIntent = new Intent(XM_PUSH_CMD);
					contentIntent.putExtra(CMD, XM_PUSH_CMD_CLICK_ACT);
					PendingIntent sender = PendingIntent.getBroadcast(context, XM_PUSH_CMD_CLICK_ACT, contentIntent, PendingIntent.FLAG_CANCEL_CURRENT);
					NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
					Notification notify=new NotificationCompat.Builder(context)
					.setContentTitle(context.getResources().getString(PackageNameChange.getString("app_name"))).setContentText(intent.getStringExtra("text"))
					.setTicker(intent.getStringExtra("text"))
					.setSmallIcon(PackageNameChange.getDrawable("xmddzicon")).setAutoCancel(true).setContentIntent(sender)
					.setDefaults(Notification.DEFAULT_ALL)
					.build();
			
					nm.notify(1,notify);
				}
			} catch (Exception e) {
				Log.d(TAG, e.toString());
				e.printStackTrace();
			}

		}
	}
}
