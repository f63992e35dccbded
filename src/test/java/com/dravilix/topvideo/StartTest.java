/*
 * Launches the app through its manifest against the stub server and walks it to the main screen,
 * checking what the server's data files say each screen should show. The test method drives the
 * flow and hands each step to helpers. start() resolves and sets up an activity, and
 * runUntilNextActivity() advances the looper, answering the interest picker, until a new activity
 * is requested. tab() switches main tabs, waitFor() polls a condition, and data-file readers give
 * the expected titles. Every helper advances only the main looper plus a short real sleep, so all
 * calls belong on the test thread. screenshot() numbers its PNGs through the shots counter in call
 * order.
 */
package com.dravilix.topvideo;

import static org.junit.Assert.assertEquals;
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
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dravilix.base.widget.SwipeCardsView;
import com.dravilix.topvideo.config.ApiConfig;
import com.dravilix.topvideo.config.CryptConfig;
import com.dravilix.topvideo.core.strategy.StrategyStorage;
import com.dravilix.topvideo.ui.burst.fragment.BurstMainFragment;
import com.dravilix.topvideo.ui.user.fragment.UserFragment;
import com.dravilix.topvideo.ui.video.activity.TopVideoActivity;
import com.dravilix.topvideo.ui.video.fragment.TopvAutoTaskFragment;
import com.dravilix.topvideo.ui.video.fragment.TopvContainerFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stubserver.Json;
import stubserver.StubServer;

/**
 * Starts the stand-in server (stubs/server, unless one already answers on its port), then the app as
 * Android does (manifest Application, then the MAIN/LAUNCHER activity) against it: the interest picker
 * shows the stand-in's interests, two are picked and sent, and the main screen shows each of its tabs
 * (tapped in its tab bar) with the server's rows. Each shown screen is written to
 * target/start/&lt;n&gt;-&lt;Activity&gt;.png; the feed must show the rows of the data files.
 * This is also the start command of the README: mvn -q test -Dtest=StartTest (the keys TOOLS_1001..1005 set).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h760dp")
public class StartTest {
    /**
     * Created by the test; shots numbers the files from 1 in the order taken, so they sort as the
     * run went.
     */
    private static final File SHOTS = new File("target/start");
    private int shots;

    @Test
    public void launcherLeadsToTheMainScreenWithItsFourTabs() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof TopVideoApplication);
        // Without the keys the app cannot encrypt its requests, so the test stops here with a
        // message on how to set them.
        assertNotNull("the run sets the app's keys: TOOLS_1001..TOOLS_1005 (16 characters each)",
                CryptConfig.secretKey1002);
        // Granted up front so the app's permission checks pass without a dialog.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        device(app);
        SHOTS.mkdirs();
        StubServer.startIfAbsent();
        // The built api_base_url may already name the stub server; only if not are the API base
        // and the stat upload address moved to it, before any activity starts.
        if (!StubServer.baseUrl().equals(app.getString(R.string.api_base_url))) {
            ApiConfig.init(StubServer.baseUrl());
            com.dravilix.stat.StatManager.getInstance(app).getRecordStorage().setStatUrl(StubServer.baseUrl() + "stat");
        }

        // An implicit MAIN/LAUNCHER intent limited to this package, so the test starts whatever
        // activity the manifest marks for the launcher.
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        Activity activity = start(app, intent);
        // Follows at most five intermediate screens, each given up to 60 s of looper time to start
        // the next one.
        for (int screen = 0; screen < 5 && !(activity instanceof TopVideoActivity); screen++) {
            Intent next = runUntilNextActivity(activity, 60);
            assertNotNull("no screen follows " + activity.getClass().getSimpleName(), next);
            activity = start(app, next);
        }
        assertTrue("main screen not reached: " + activity, activity instanceof TopVideoActivity);
        // the network reported at the start fetches the strategy, whose record type the recorder then runs
        int recordType = ((Number) ((Map<?, ?>) data("launch.json").get("strategy")).get("record_type")).intValue();
        waitFor("the strategy's record type", () -> StrategyStorage.getRecordType(app) == recordType);
        // A null running() means the server was started elsewhere and its requests cannot be seen;
        // the trailing space keeps longer paths such as "/strategyX" from matching.
        assertTrue(StubServer.running() == null || StubServer.running().requests.toString().contains("/strategy "));

        ViewGroup tabBar = (ViewGroup) activity.findViewById(R.id.yf_main_tab_group);
        tab(activity, tabBar, 0, TopvContainerFragment.class);
        // the first two categories of the feed, each with the first rows of its data file
        ViewGroup categories = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.category_indicator)).getChildAt(0);
        for (int c = 0; c < 2; c++) {
            categories.getChildAt(c).performClick();
            // Category 0 is checked against feed "1" and category 1 against feed "14" of
            // videos.json, two rows each.
            List<String> expected = feedTitles(c == 0 ? "1" : "14");
            // A final copy for the lambda, since activity itself is reassigned in the loop above.
            final Activity main = activity;
            waitFor("the feed rows of category " + c, () -> expected.equals(shownTitles(main, expected.size())));
            screenshot(activity);
        }

        tab(activity, tabBar, 1, BurstMainFragment.class);
        ListView burst = (ListView) activity.findViewById(R.id.yf_burst_list_view);
        // Rows count only past the header views, so a list holding just its headers keeps the wait
        // going.
        waitFor("the burst rows", () -> burst.getAdapter() != null && burst.getAdapter().getCount() > burst.getHeaderViewsCount());
        // Builds the first row below the headers through the adapter, which works whether or not
        // the list has laid that row out.
        TextView title = (TextView) burst.getAdapter().getView(burst.getHeaderViewsCount(), null, burst).findViewById(R.id.video_title);
        // endsWith allows the row to put text in front of the title; the message shows the actual
        // text.
        assertTrue(title.getText().toString(), title.getText().toString().endsWith(newestBurstTitle()));
        screenshot(activity);
        // the burst tab's one-time tip over the screen, which a user sends away
        View know = activity.findViewById(R.id.yf_btn_know);
        // The tip may be absent or already hidden, so it is tapped only while shown.
        if (know != null && know.isShown()) {
            know.performClick();
        }
        activity.findViewById(R.id.title_burst_topic).performClick();
        final Activity main = activity;
        waitFor("the burst topics", () -> topics(main) != null && topics(main).getAdapter().getCount() > topics(main).getHeaderViewsCount());
        idle(Duration.ofSeconds(1));
        screenshot(activity);

        // Button 3 opens the preload tab and 4 the user tab; button 2 is not tapped.
        tab(activity, tabBar, 3, TopvAutoTaskFragment.class);
        waitFor("the preloaded videos", () -> preloaded(main) != null);
        // The shown title must be one of the autotask titles in videos.json.
        assertTrue(preloaded(main), autoTaskTitles().contains(preloaded(main)));
        screenshot(activity);
        tab(activity, tabBar, 4, UserFragment.class);
        screenshot(activity);
    }

    /**
     * The state a device reports and Robolectric leaves unset: on Wi-Fi (the active network, and its sticky
     * connectivity broadcast, which the app's network monitor gets as it registers), the battery charged, the
     * external storage as free as this machine's disk.
     */
    private static void device(Application app) {
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI,
                0, true, NetworkInfo.State.CONNECTED);
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(wifi);
        // Sticky, so a receiver registered later still gets this last broadcast as it registers.
        app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, wifi).putExtra(ConnectivityManager.EXTRA_NETWORK_TYPE, wifi.getType()));
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 80)
                .putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING));
        File storage = Environment.getExternalStorageDirectory();
        storage.mkdirs();
        // StatFs counts 4096-byte blocks, e.g. 512 GiB free gives 134217728 free blocks.
        ShadowStatFs.registerStats(storage, (int) (storage.getTotalSpace() / 4096), (int) (storage.getFreeSpace() / 4096),
                (int) (storage.getUsableSpace() / 4096));
    }

    /** Taps a button of the main tab bar; its tab's fragment must show. */
    private void tab(Activity activity, ViewGroup tabBar, int button, Class<?> fragment) throws Exception {
        tabBar.getChildAt(button).performClick();
        // A second of looper time lets the fragment transaction run before the check.
        idle(Duration.ofSeconds(1));
        Fragment shown = null;
        for (Fragment f : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
            // Keeps the last fragment that is of the wanted class and visible; getFragments can
            // hold null slots, which are passed over.
            shown = f != null && fragment.isInstance(f) && f.isVisible() ? f : shown;
        }
        assertNotNull("tab " + button + " does not show " + fragment.getSimpleName(), shown);
        screenshot(activity);
    }

    /** Lets the app run until the condition holds (20 s at most). */
    private static void waitFor(String what, java.util.function.BooleanSupplier condition) throws Exception {
        // 200 rounds of 100 ms give 20 s of looper time, with a 10 ms real sleep in each round.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            idle(Duration.ofMillis(100));
        }
        // Checked once more, so a condition met in the last round still passes.
        assertTrue(what + " do not show", condition.getAsBoolean());
    }

    private static ListView topics(Activity activity) {
        // Searches the burst pager's whole view tree, so the topic list is found on whichever page
        // holds it.
        for (ListView list : lists(activity.findViewById(R.id.burst_viewpager), new ArrayList<ListView>())) {
            if (list.getId() == R.id.data_list && list.getAdapter() != null) {
                return list;
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> data(String file) throws Exception {
        // Paths are relative, so the working directory must contain stubs/server/data.
        return Json.parseObject(new String(Files.readAllBytes(new File("stubs/server/data/" + file).toPath()), "UTF-8"));
    }

    /** The title of the newest burst post of the data files. */
    @SuppressWarnings("unchecked")
    private static String newestBurstTitle() throws Exception {
        Map<String, Object> newest = null;
        for (Object row : (List<Object>) data("burst.json").get("rows")) {
            Map<String, Object> post = (Map<String, Object>) row;
            // Strictly greater keeps the first of equal posttime values.
            newest = newest == null || ((Number) post.get("posttime")).longValue() > ((Number) newest.get("posttime")).longValue() ? post : newest;
        }
        return (String) newest.get("title");
    }

    /** The title on the preload tab's top card once it shows a saved video, else null. */
    private static String preloaded(Activity activity) {
        SwipeCardsView cards = (SwipeCardsView) activity.findViewById(R.id.card_view);
        // Each step yields null when the card view, its top card or its data part is absent.
        View top = cards == null ? null : cards.getTopView();
        View data = top == null ? null : top.findViewById(R.id.auto_task_data);
        // A top card whose data part is not shown counts as not loaded, so null keeps waitFor
        // polling.
        return data != null && data.isShown() ? ((TextView) top.findViewById(R.id.title)).getText().toString() : null;
    }

    /** The titles of the preload tasks in the stand-in's data files. */
    @SuppressWarnings("unchecked")
    private static List<String> autoTaskTitles() {
        try {
            Map<String, Object> data = data("videos.json");
            List<String> titles = new ArrayList<String>();
            for (Object md : (List<Object>) data.get("autotask")) {
                // autotask lists keys into the videos map; each key's entry supplies the title.
                titles.add((String) ((Map<String, Object>) ((Map<String, Object>) data.get("videos")).get(md)).get("title"));
            }
            return titles;
        } catch (Exception e) {
            // Rethrown unchecked so the helper can sit inside an assertion argument.
            throw new IllegalStateException(e);
        }
    }

    /** The titles of the first two rows of a category's feed in the stand-in's data files. */
    @SuppressWarnings("unchecked")
    private static List<String> feedTitles(String category) throws Exception {
        Map<String, Object> data = data("videos.json");
        List<String> titles = new ArrayList<String>();
        // subList(0, 2) requires the category to hold at least two rows.
        for (Object row : ((List<Object>) ((Map<String, Object>) data.get("feed")).get(category)).subList(0, 2)) {
            Object md = ((Map<String, Object>) row).get("md");
            titles.add((String) ((Map<String, Object>) ((Map<String, Object>) data.get("videos")).get(md)).get("title"));
        }
        return titles;
    }

    /** The titles of the first rows of the feed page the pager shows, as its list shows them. */
    private static List<String> shownTitles(Activity activity, int count) {
        ViewPager pager = (ViewPager) activity.findViewById(R.id.topv_data_viewpager);
        ListView list = null;
        for (int i = 0; i < pager.getChildCount(); i++) {
            // the pager lays its pages out side by side, the current one at its item's place
            if (pager.getChildAt(i).getLeft() == pager.getCurrentItem() * pager.getWidth()) {
                for (ListView candidate : lists(pager.getChildAt(i), new ArrayList<ListView>())) {
                    // If a page holds several such lists, the last one found wins.
                    list = candidate.getId() == R.id.yf_category_list_view ? candidate : list;
                }
            }
        }
        assertNotNull("no feed list shows", list);
        List<String> titles = new ArrayList<String>();
        // Starts past the headers and stops once count titles are collected; rows without a title
        // view are skipped.
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount() && titles.size() < count; i++) {
            TextView title = (TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.title);
            if (title != null) {
                titles.add(title.getText().toString());
            }
        }
        return titles;
    }

    /**
     * Depth-first; a ListView is collected without searching inside it.
     */
    private static List<ListView> lists(View view, List<ListView> found) {
        if (view instanceof ListView) {
            found.add((ListView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                lists(((ViewGroup) view).getChildAt(i), found);
            }
        }
        return found;
    }

    /** Resolves the intent through the PackageManager (the manifest) and sets the activity going. */
    @SuppressWarnings("unchecked")
    private Activity start(Application app, Intent intent) throws Exception {
        ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
        assertNotNull("no activity in the manifest for " + intent, info);
        // The explicit class makes the intent the one the built activity gets from getIntent().
        intent.setClassName(app, info.activityInfo.name);
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(info.activityInfo.name);
        // setup() takes the activity through create, start, resume and visible, so it can be drawn
        // at once.
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        screenshot(activity);
        return activity;
    }

    /** Lets the clock run (a tenth of a second at a time, for the app's own threads) until an activity is started. */
    private Intent runUntilNextActivity(Activity activity, int seconds) throws Exception {
        // The last fragment marks the current step; a different one triggers a screenshot.
        Object shownFragment = currentStep(activity);
        for (int i = 0; i < seconds * 10; i++) {
            idle(Duration.ofMillis(100));
            // getNextStartedActivity removes the intent it returns, so it is handed back at once.
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Object step = currentStep(activity);
            // Compared by identity, so a replacing fragment of the same class still counts as a
            // new step.
            if (step != shownFragment) {
                shownFragment = step;
                screenshot(activity);
            }
            // the interest picker waits for the user: two interests are tapped, then its button
            View button = activity.findViewById(R.id.yf_experience_btn);
            ViewGroup tags = (ViewGroup) activity.findViewById(R.id.yf_interest_contain_layout);
            // Acts only when the picker is ready: the button visible and clickable and at least
            // two interest tags present; if the picker stays, the next round taps again.
            if (button != null && button.isShown() && button.isClickable() && tags != null && tags.getChildCount() >= 2) {
                tags.getChildAt(0).performClick();
                tags.getChildAt(1).performClick();
                screenshot(activity);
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
        // Null or empty before any fragment is added, which counts as no step.
        return fragments == null || fragments.isEmpty() ? null : fragments.get(fragments.size() - 1);
    }

    private static void idle(Duration duration) throws InterruptedException {
        // The real sleep gives the app's own threads time to post to the main looper before its
        // clock moves.
        Thread.sleep(10);
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    private void screenshot(Activity activity) throws Exception {
        View decor = activity.getWindow().getDecorView();
        // Before layout the decor has no size; 480x800 still gives a bitmap to draw into.
        int w = decor.getWidth() > 0 ? decor.getWidth() : 480;
        int h = decor.getHeight() > 0 ? decor.getHeight() : 800;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        // the first draw lets running scrolls (the pagers') reach where their time has brought them
        decor.draw(new Canvas(bitmap));
        decor.draw(new Canvas(bitmap));
        File file = new File(SHOTS, (++shots) + "-" + activity.getClass().getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A failed compress fails the test rather than leaving an empty file.
            assertTrue(bitmap.compress(Bitmap.CompressFormat.PNG, 100, out));
        }
    }
}
