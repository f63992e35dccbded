package com.dravilix.topvideo;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.dravilix.topvideo.config.CryptConfig;
import com.dravilix.topvideo.ui.burst.fragment.BurstMainFragment;
import com.dravilix.topvideo.ui.user.fragment.UserFragment;
import com.dravilix.topvideo.ui.video.activity.TabChangeListener;
import com.dravilix.topvideo.ui.video.activity.TopVideoActivity;
import com.dravilix.topvideo.ui.video.fragment.TopvAutoTaskFragment;
import com.dravilix.topvideo.ui.video.fragment.TopvContainerFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Starts the app as Android does (manifest Application, then the MAIN/LAUNCHER activity) with no server:
 * the app's own timeouts and error paths lead from screen to screen, each shown screen is written to
 * target/start/&lt;n&gt;-&lt;Activity&gt;.png, and the main screen must show its four tabs.
 * This is also the start command of the README: mvn -q test -Dtest=StartTest (the keys TOOLS_1001..1005 set).
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private static final File SHOTS = new File("target/start");
    private int shots;

    @Test
    public void launcherLeadsToTheMainScreenWithItsFourTabs() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof TopVideoApplication);
        assertNotNull("the run sets the app's keys: TOOLS_1001..TOOLS_1005 (16 characters each)",
                CryptConfig.secretKey1002);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        SHOTS.mkdirs();

        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        Activity activity = start(app, intent);
        for (int screen = 0; screen < 5 && !(activity instanceof TopVideoActivity); screen++) {
            Intent next = runUntilNextActivity(activity, 60);
            assertNotNull("no screen follows " + activity.getClass().getSimpleName(), next);
            activity = start(app, next);
        }
        assertTrue("main screen not reached: " + activity, activity instanceof TopVideoActivity);

        Class<?>[] tabs = {TopvContainerFragment.class, BurstMainFragment.class, TopvAutoTaskFragment.class,
                UserFragment.class};
        String[] names = {"top", "burst", "preload", "user"};
        for (int i = 0; i < tabs.length; i++) {
            ((TabChangeListener) activity).onTabSelected(names[i]);
            idle(Duration.ofSeconds(2));
            Fragment shown = null;
            for (Fragment f : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
                if (f != null && tabs[i].isInstance(f) && f.isVisible()) {
                    shown = f;
                }
            }
            assertNotNull("tab " + names[i] + " does not show " + tabs[i].getSimpleName(), shown);
            screenshot(activity);
        }
    }

    /** Resolves the intent through the PackageManager (the manifest) and sets the activity going. */
    @SuppressWarnings("unchecked")
    private Activity start(Application app, Intent intent) throws Exception {
        ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
        assertNotNull("no activity in the manifest for " + intent, info);
        intent.setClassName(app, info.activityInfo.name);
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(info.activityInfo.name);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        screenshot(activity);
        return activity;
    }

    /** Lets the clock run (a tenth of a second at a time, for the app's own threads) until an activity is started. */
    private Intent runUntilNextActivity(Activity activity, int seconds) throws Exception {
        Object shownFragment = currentStep(activity);
        for (int i = 0; i < seconds * 10; i++) {
            idle(Duration.ofMillis(100));
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Object step = currentStep(activity);
            if (step != shownFragment) {
                shownFragment = step;
                screenshot(activity);
            }
            // the interest picker waits for its button, as a user would tap it
            View button = activity.findViewById(R.id.yf_experience_btn);
            if (button != null && button.isShown() && button.isClickable()) {
                button.performClick();
            }
        }
        return null;
    }

    private static Object currentStep(Activity activity) {
        if (!(activity instanceof FragmentActivity)) {
            return null;
        }
        java.util.List<Fragment> fragments = ((FragmentActivity) activity).getSupportFragmentManager().getFragments();
        return fragments == null || fragments.isEmpty() ? null : fragments.get(fragments.size() - 1);
    }

    private static void idle(Duration duration) throws InterruptedException {
        Thread.sleep(10);
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    private void screenshot(Activity activity) throws Exception {
        View decor = activity.getWindow().getDecorView();
        int w = decor.getWidth() > 0 ? decor.getWidth() : 480;
        int h = decor.getHeight() > 0 ? decor.getHeight() : 800;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File file = new File(SHOTS, (++shots) + "-" + activity.getClass().getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            assertTrue(bitmap.compress(Bitmap.CompressFormat.PNG, 100, out));
        }
    }
}
