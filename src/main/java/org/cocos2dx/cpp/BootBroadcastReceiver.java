/*
 * Keeps PushService running in the background. After the device finishes booting, it schedules a
 * repeating wake-up alarm that broadcasts a custom action. Each time that action arrives here, it
 * scans the running services and starts PushService only if it is not among them. The two branches
 * are linked only by the shared action string carried in the alarm's PendingIntent.
 */
package org.cocos2dx.cpp;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;

import com.pelveno.rp.Debug;
import com.pelveno.rp.push.PushService;

public class BootBroadcastReceiver extends BroadcastReceiver {
	
	

    @Override
    public void onReceive(Context context, Intent intent) {

    	 if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
             
             // An implicit intent carrying only the custom action; the else-branch below is the
             // code that reacts to it.
             Intent intentTime = new Intent();
             intentTime.setAction("arui.alarm.action");
             PendingIntent sender = PendingIntent.getBroadcast(context,
                     0, intentTime, 0);
             // Using the current elapsed time as the first trigger makes the first alarm fire at
             // once. ELAPSED_REALTIME_WAKEUP counts time since boot, including sleep, and wakes
             // the device.
             long firstime = SystemClock.elapsedRealtime();
             AlarmManager am = (AlarmManager) context
                     .getSystemService(Context.ALARM_SERVICE);

             // 60秒一个周期，不停的发送广播
             am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, firstime,
            		 60000, sender);
    	 }else if(intent.getAction().equals("arui.alarm.action")){
    		 Debug.d("tag", "ServiceBroadCastReceiver");
             boolean isServiceRunning = false;
             ActivityManager manager = (ActivityManager) context
                     .getSystemService(Context.ACTIVITY_SERVICE);
             // Passing Integer.MAX_VALUE as the limit asks for all running services. Each one's
             // class name is compared with PushService's full name.
             for (ActivityManager.RunningServiceInfo service : manager
                     .getRunningServices(Integer.MAX_VALUE)) {
                 if (PushService.class.getName().equals(service.service.getClassName())) {
                     Debug.d("tag", "推送正在运行中");
                     isServiceRunning = true;
                 }
             }
             if (!isServiceRunning) {
                 Debug.d("tag", "推送已关闭，正在开启中");
                 SharedPreferences share = context
                         .getSharedPreferences("phone", Context.MODE_PRIVATE);
                 Intent intentService = new Intent(context, PushService.class);
                 // The phone number stored under key "phone" in the private "phone" preferences is
                 // handed to the service as PHONE_NUM.
                 intentService.putExtra("PHONE_NUM", share.getString("phone", ""));
                 context.startService(intentService);
             }
    		 
    	 }

    }

}
