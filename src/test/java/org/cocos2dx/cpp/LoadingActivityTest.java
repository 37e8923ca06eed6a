/*
 * Robolectric tests start the app the way the home screen does and check the splash screen. They
 * cover its image, how it ignores back during the wait, and its hand-off after exactly one second
 * to AppActivity with fade animations. They also check the home-screen shortcut broadcast, which
 * depends on the device brand. Each launch resolves the activity from the package manager's launch
 * intent, so the manifest decides which class runs.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jalralix.rp.R;

import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBuild;

/** The splash screen, started as the home screen starts it: through the manifest's launcher entry. */
@RunWith(RobolectricTestRunner.class)
public class LoadingActivityTest {

    /**
     * Shortcut checks read broadcasts recorded on this application, so broadcasts from every
     * launch in the same test add up here.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @SuppressWarnings("unchecked")
    private ActivityController<Activity> launch() throws Exception {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The launcher entry must name an activity class, which is what makes this unchecked cast
        // hold.
        Class<Activity> type = (Class<Activity>) Class.forName(launcher.getComponent().getClassName());
        // setup() runs create, start and resume, so anything the splash does in those callbacks
        // has already happened on return.
        return Robolectric.buildActivity(type, launcher).setup();
    }

    private List<Intent> shortcuts() {
        return shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> "com.android.launcher.action.INSTALL_SHORTCUT".equals(i.getAction()))
                .collect(Collectors.toList());
    }

    @Test
    public void splashOpensAppActivityAfterOneSecond() throws Exception {
        Activity splash = launch().get();
        assertEquals(LoadingActivity.class, splash.getClass());
        ImageView view = (ImageView) ((ViewGroup) splash.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(R.drawable.loading_rp, shadowOf(view.getBackground()).getCreatedFromResId());
        ShadowActivity shadow = shadowOf(splash);

        // Returning true means the splash handled the back key itself, and the checks below show
        // it stays open.
        assertTrue(splash.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        // The two idles total 1000 ms: after 900 ms nothing has started, and only after the last
        // 100 ms does the hand-off fire.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
        assertFalse(splash.isFinishing());
        assertNull(shadow.peekNextStartedActivity());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Intent next = shadow.getNextStartedActivity();
        assertEquals(AppActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(R.anim.alpha_in, shadow.getPendingTransitionEnterAnimationResourceId());
        assertEquals(R.anim.alpha_out, shadow.getPendingTransitionExitAnimationResourceId());
        assertTrue(splash.isFinishing());
        // The intent the splash sent must itself be able to bring up a visible AppActivity.
        assertTrue(Robolectric.buildActivity(AppActivity.class, next).setup().get().getWindow().getDecorView().isShown());
    }

    @Test
    public void firstLaunchAddsOneShortcut() throws Exception {
        // The brand is set before launch because the shortcut decision is made during startup.
        ShadowBuild.setBrand("Huawei");
        Activity splash = launch().get();
        List<Intent> sent = shortcuts();
        assertEquals(1, sent.size());
        Intent shortcut = sent.get(0);
        assertEquals("RP", shortcut.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        Intent.ShortcutIconResource icon = shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE);
        assertEquals(app.getResources().getResourceName(R.drawable.icon_rp), icon.resourceName);
        Intent target = shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals(splash.getClass().getName(), target.getComponent().getClassName());

        // A second launch in the same application must not broadcast again, so the count stays at
        // one.
        launch();
        assertEquals(1, shortcuts().size());
    }

    @Test
    public void xiaomiGetsNoShortcut() throws Exception {
        ShadowBuild.setBrand("Xiaomi");
        launch();
        assertTrue(shortcuts().isEmpty());
    }
}
