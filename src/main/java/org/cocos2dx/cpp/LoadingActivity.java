/*
 * Shows a full-screen splash image, then after SPLASH_TIME_OUT opens AppActivity with a fade and
 * finishes itself. While it is shown, the Back key is swallowed. On devices whose brand is not
 * Xiaomi, the first launch also asks the launcher to install a home-screen shortcut back to this
 * activity, and a preference records that the first run is over.
 */
package org.cocos2dx.cpp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.view.KeyEvent;
import android.widget.ImageView;

import com.pelveno.rp.Debug;
import com.jalralix.rp.R;

public class LoadingActivity extends Activity {
	/**
	 * Delay in milliseconds before the runnable posted in onCreate hands over to AppActivity.
	 */
	private static int SPLASH_TIME_OUT = 1000;
	/**
	 * Assigned in onCreate before CreateShortcut can run, because CreateShortcut takes both its
	 * target class and its context from this field.
	 */
	private static LoadingActivity activity_;
	/**
	 * This flag is static, so it lasts for the whole process. Only the first splash builds
	 * intent_, and later splashes in the same process reuse that intent.
	 */
	private static boolean b_launced_already_ = false;
	private static Intent intent_;
	private static final int MSG_TO_SEEX=0x001;
	
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int type = msg.what;
			switch (type) {
			case MSG_TO_SEEX:
				Intent intent = new Intent(LoadingActivity.this, AppActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
				mHandler.removeCallbacks(mRunnable);
				finish();
				break;

			default:
				break;
			}
		}
	};
	
	private Runnable mRunnable = new Runnable() {
		
		@Override
		public void run() {
			try {
				Thread.sleep(SPLASH_TIME_OUT);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			if(mHandler!=null){
				mHandler.obtainMessage(MSG_TO_SEEX).sendToTarget();
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes Back, so the user cannot leave the splash before the handover.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ImageView iv = new ImageView(this);
		iv.setBackgroundResource(R.drawable.loading_rp);

		setContentView(iv);

		activity_ = this;
		// Runs on the main thread after SPLASH_TIME_OUT. Calling finish() after startActivity
		// removes the splash from the back stack, so Back from AppActivity does not return to it.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (b_launced_already_ == false) {
					Debug.d("!!!!!!", "launched new activity");
					b_launced_already_ = true;
					intent_ = new Intent(LoadingActivity.this, AppActivity.class);
				}
				startActivity(intent_);
				overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
				
				finish();
			}
		}, SPLASH_TIME_OUT);

		Debug.d("android version", "android.os.Build.VERSION.RELEASE:"
				+ android.os.Build.VERSION.RELEASE);
		Debug.d("android BRAND", "android.os.Build.BRAND:"
				+ android.os.Build.BRAND);
		Debug.d("android MANUFACTURER", "android.os.Build.MANUFACTURER:"
				+ android.os.Build.MANUFACTURER);
		Debug.d("mobile model", "android.os.Build.MODEL:"
				+ android.os.Build.MODEL);

		// The whole shortcut step is skipped on devices whose brand string is exactly "Xiaomi";
		// the comparison is case-sensitive.
		if (!Build.BRAND.equals("Xiaomi")) {
			SharedPreferences preferences = getSharedPreferences("first",
					Context.MODE_PRIVATE);
			// A missing key reads as true, so a fresh install counts as the first run.
			boolean isFirst = preferences.getBoolean("isfrist", true);
			if (isFirst) {

				CreateShortcut();

			}
			// This is written on every non-Xiaomi launch, so later launches read false and never
			// call CreateShortcut again.
			SharedPreferences.Editor editor = preferences.edit();
			editor.putBoolean("isfrist", false);
			editor.commit();

		}
	}

	public void CreateShortcut() {
		Intent intent = new Intent();
		// The shortcut targets activity_'s class, which is this splash activity, so tapping it
		// goes through the splash again.
		intent.setClass(activity_, activity_.getClass());
		intent.setAction(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);

		Bundle bundle = new Bundle();
		// The "type" extra travels with the launch intent and is delivered to the activity when
		// the shortcut is tapped.
		bundle.putString("type", "default");
		intent.putExtras(bundle);

		Intent shortcutintent = new Intent(
				"com.android.launcher.action.INSTALL_SHORTCUT");
		// Asks the launcher not to add another icon if a matching shortcut already exists.
		shortcutintent.putExtra("duplicate", false);
		shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_NAME,
				getString(R.string.app_name));
		Parcelable icon = Intent.ShortcutIconResource.fromContext(
				activity_.getApplicationContext(), R.drawable.icon_rp);
		shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);
		shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
		// The request is sent as a broadcast and no result is read back, so the code cannot tell
		// whether a shortcut was actually created.
		activity_.sendBroadcast(shortcutintent);
	}
}
