/*
 * Stand-in for the cocos2d-x engine's Cocos2dxHelper: only the call the project makes. The text goes
 * to the game's native side on the GL thread.
 */
package org.cocos2dx.lib;

public class Cocos2dxHelper {

    public static void setEditTextDialogResult(final String result) {
        ((Cocos2dxActivity) Cocos2dxActivity.getContext()).runOnGLThread(new Runnable() {
            @Override
            public void run() {
                nativeSetEditTextDialogResult(result);
            }
        });
    }

    private static native void nativeSetEditTextDialogResult(String result);
}
