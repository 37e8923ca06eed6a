package com.pelveno.rp.push;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.pelveno.rp.Debug;

/**
 * The push service that BootBroadcastReceiver keeps running. It takes the phone number from the
 * PHONE_NUM extra and stays started until it is stopped.
 */
public class PushService extends Service {

	private String phoneNum = "";

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			phoneNum = intent.getStringExtra("PHONE_NUM");
		}
		Debug.d("tag", "PushService started, PHONE_NUM=" + phoneNum);
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
