package org.cocos2dx.lib;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.stream.Collectors;

import org.robolectric.shadows.ShadowLog;

/**
 * Drives the engine side as the game does: each call runs on the activity's GL thread while the UI
 * thread's looper is run, and what the game's native side was told is read from its log lines.
 */
final class GameThread {

    private GameThread() {
    }

    /** Runs the call on the GL thread, then lets the UI thread and the GL thread finish what it set going. */
    static <T> T call(Cocos2dxActivity activity, Callable<T> call) throws Exception {
        FutureTask<T> task = new FutureTask<>(call);
        activity.runOnGLThread(task);
        while (!task.isDone()) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(1);
        }
        settle(activity);
        return task.get();
    }

    static void run(Cocos2dxActivity activity, Runnable call) throws Exception {
        call(activity, () -> {
            call.run();
            return null;
        });
    }

    /** Runs the UI thread's looper, then waits until the GL thread has run what was queued on it. */
    static void settle(Cocos2dxActivity activity) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        FutureTask<Void> drained = new FutureTask<>(() -> null);
        activity.runOnGLThread(drained);
        drained.get();
    }

    /** The lines the game's native side logged, in order. */
    static List<String> nativeCalls() {
        return ShadowLog.getLogsForTag("cocos2dcpp").stream().map(item -> item.msg).collect(Collectors.toList());
    }
}
