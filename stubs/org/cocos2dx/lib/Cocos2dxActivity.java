/*
 * Stand-in for the cocos2d-x engine's Cocos2dxActivity. It loads the game's native library, shows a
 * FrameLayout where the game view would be, runs the game's calls in order on one thread of its own
 * (the GL thread's stand-in), and creates the project's dialog handler and edit-box helper.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.widget.FrameLayout;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class Cocos2dxActivity extends Activity {

    static {
        System.loadLibrary("cocos2dcpp");
    }

    private static Context sContext = null;

    private final ExecutorService mGLThread = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "GLThread");
            thread.setDaemon(true);
            return thread;
        }
    });
    private Cocos2dxHandler mHandler;

    public static Context getContext() {
        return sContext;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sContext = this;
        FrameLayout frameLayout = new FrameLayout(this);
        setContentView(frameLayout);
        mHandler = new Cocos2dxHandler(this);
        new Cocos2dxMyEditTextHelper(frameLayout);
    }

    public Cocos2dxHandler getHandler() {
        return mHandler;
    }

    public void runOnGLThread(Runnable runnable) {
        mGLThread.execute(runnable);
    }

    public void showDialog(String title, String message) {
        Message msg = mHandler.obtainMessage(Cocos2dxHandler.HANDLER_SHOW_DIALOG,
                new Cocos2dxHandler.DialogMessage(title, message));
        msg.sendToTarget();
    }

    public void showEditTextDialog(String title, String content, int inputMode, int inputFlag,
            int returnType, int maxLength) {
        Message msg = mHandler.obtainMessage(Cocos2dxHandler.HANDLER_SHOW_EDITBOX_DIALOG,
                new Cocos2dxHandler.EditBoxMessage(title, content, inputMode, inputFlag, returnType, maxLength));
        msg.sendToTarget();
    }
}
