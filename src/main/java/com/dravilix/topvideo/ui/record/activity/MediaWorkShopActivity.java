/*
 * Runs the record-and-edit flow in one screen: a recorder fragment, an optional import selection
 * fragment and an edit fragment are shown in turn, and the edit step hands its result to a
 * separate description activity through an implicit intent. The activity tracks the visible page
 * itself in currentFragTag and formerFragTag, moves them forward in showFragment and back in
 * onBackStackChanged, keeps them across recreation through saved state, and styles the action bar
 * from them. A publish statistics event built from the launch intent is stored in a static field
 * and handed to each fragment that listens for it. A screen-bright wake lock is held between
 * onResume and onStop, and a completion broadcast closes the activity.
 */
package com.dravilix.topvideo.ui.record.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;

import com.dravilix.base.utils.FileUtils;
import com.dravilix.base.utils.Log;
import com.dravilix.player.core.edit.model.MediaEditElement;
import com.dravilix.topvideo.R;
import com.dravilix.topvideo.base.activity.BaseThemeActivity;
import com.dravilix.topvideo.base.fragment.BaseFragment;
import com.dravilix.topvideo.config.AppPaths;
import com.dravilix.topvideo.core.record.stat.PublishStatEvent;
import com.dravilix.topvideo.core.record.stat.PublishStatListener;
import com.dravilix.topvideo.core.topic.model.TopicModel;
import com.dravilix.topvideo.ui.record.fragment.MediaEditFragment;
import com.dravilix.topvideo.ui.record.fragment.MediaRecorderFragment;
import com.dravilix.topvideo.ui.record.fragment.MediaSelectFragment;

import io.github.telbevel.theme.ActivityTheme;

import java.io.File;
import java.util.ArrayList;

public class MediaWorkShopActivity extends BaseThemeActivity implements FragmentManager.OnBackStackChangedListener {
    public static final String TAG = "MediaWorkShopActivity";
    /**
     * These tags name the fragments in the container and also serve as back-stack entry names,
     * which onBackStackChanged reads back.
     */
    public static final String TAG_RECORDER = "media_recorder";
    public static final String TAG_SELECT = "media_select";
    public static final String TAG_EDIT = "media_edit";

    private FragmentManager fragmentManager;

    private BroadcastReceiver finishReceiver;

    private PowerManager.WakeLock wakeLock;

    /**
     * null means no page has been shown yet; applyTheme uses that to choose between a fresh start
     * and a restore.
     */
    private String currentFragTag = null;
    /**
     * Tag of the page below the current one, which becomes current again when the top page is
     * popped.
     */
    private String formerFragTag = null;

    private PublishStatEvent publishStatEvent;

    private TopicModel topicModel;
    private int recordCaller = 0;
    private String topvUrl;

    /**
     * Back-stack size seen at the last change, compared in onBackStackChanged to tell a pop from a
     * push.
     */
    private int backStackCount = 0;
    /**
     * Set by the recorder callback to its type or to 1 after an import; passed to the edit page
     * and the description intent and kept in saved state.
     */
    private int recordType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.yf_act_media_work_shop);
        // 初始化
        loadIntent();
        // Restoring the tags makes applyTheme rebind the fragments the manager already holds
        // instead of stacking a new recorder on them.
        if (savedInstanceState != null) {
            currentFragTag = savedInstanceState.getString("current_frag_tag");
            formerFragTag = savedInstanceState.getString("former_frag_tag");
            recordType = savedInstanceState.getInt("record_type");
        }
        applyTheme();
        registerCompleteReceiver();
        cleanWorkDir();
    }

    @Override
    protected void setDeleteListener(ActivityTheme themer) {
        themer.setThemes(new int[]{R.style.TopvBlackDayTheme, R.style.TopvBlackNightTheme});
    }

    private void applyTheme(){
        Toolbar toolbar = (Toolbar)findViewById(R.id.yf_media_work_shop_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        fragmentManager = getSupportFragmentManager();
        fragmentManager.addOnBackStackChangedListener(this);
        // On a restore the listeners and host are set again on whatever fragments the manager
        // holds, and backStackCount is synced so the next change is compared against the restored
        // stack.
        if (currentFragTag == null) {
            showRecorder();
        } else {
            backStackCount = fragmentManager.getBackStackEntryCount();
            rebindFragments();
        }
        notifyActionBar();

    }

    /**
     * Any of the three lookups may return null when that page is not in the manager; instanceof is
     * false for null, so missing pages are skipped.
     */
    private void rebindFragments() {
        Fragment recorder = fragmentManager.findFragmentByTag(TAG_RECORDER);
        if (recorder instanceof MediaRecorderFragment) {
            ((MediaRecorderFragment) recorder).setRecordListener(mRecorderGotoCallBack);
            ((MediaRecorderFragment) recorder).setHostActivity(this);
        }
        Fragment select = fragmentManager.findFragmentByTag(TAG_SELECT);
        if (select instanceof MediaSelectFragment) {
            ((MediaSelectFragment) select).setOnMediaSelectListener(mSelectGotoCallBack);
            ((MediaSelectFragment) select).setHostActivity(this);
        }
        Fragment edit = fragmentManager.findFragmentByTag(TAG_EDIT);
        if (edit instanceof MediaEditFragment) {
            ((MediaEditFragment) edit).setTranscodeListener(editGotoCallBack);
            ((MediaEditFragment) edit).setHostActivity(this);
        }
        // loadIntent builds a new event on every onCreate, so restored fragments are given the new
        // one.
        for (Fragment frag : new Fragment[]{recorder, select, edit}) {
            if (frag instanceof PublishStatListener) {
                ((PublishStatListener) frag).onEvent(publishStatEvent);
            }
        }
    }


    /**
     * Makes sure the work directory exists, then deletes every subdirectory in it while leaving
     * plain files at its top level; when listFiles returns null, nothing is deleted.
     */
    private void cleanWorkDir() {
        File workDir = new File(AppPaths.BAOLIAO_DIR);
        if(!FileUtils.exists(workDir)) {
            workDir.mkdirs();
        }
        Log.i(TAG, "init ");
        File[] files = workDir.listFiles();
        if (null != files) {
            for (File file : files) {
                if (file.isDirectory()) {
                    Log.i(TAG, "delete file : " + file);
                    FileUtils.deleteFile(file);
                }
            }
        }
    }

    private void loadIntent() {
        String publishStatSrc;
        // A launch by URI reads only the stat_src query parameter and converts it through
        // generateSrcWebValue; topicModel, recordCaller and topvUrl then keep their defaults
        // (null, 0, null).
        if(getIntent().getScheme() != null){
            Uri uri = getIntent().getData();
            String src = uri.getQueryParameter("stat_src");
            publishStatSrc = PublishStatEvent.generateSrcWebValue(src);
        }else {
            topicModel = getIntent().getParcelableExtra("topic_model");
            recordCaller = getIntent().getIntExtra("record_caller", 0);
            topvUrl = getIntent().getStringExtra("topv_url");
            publishStatSrc = getIntent().getStringExtra("publish_stat_src");
        }
        Log.d(TAG, "loadIntent publishStatSrc=" + publishStatSrc);
        publishStatEvent = new PublishStatEvent();
        publishStatEvent.setSrc(publishStatSrc);
        // Also published through the static field so code outside this activity reaches the same
        // event.
        PublishStatEvent.event = publishStatEvent;
    }

    private void showRecorder(){
        MediaRecorderFragment mediaRecorderFragment = new MediaRecorderFragment();
        mediaRecorderFragment.setRecordListener(mRecorderGotoCallBack);
        mediaRecorderFragment.setHostActivity(this);
        Bundle args = new Bundle();
        args.putInt("record_caller", recordCaller);
        showFragment(mediaRecorderFragment, TAG_RECORDER, args);
    }

    private void showSelect(){
        MediaSelectFragment mediaSelectFragment = new MediaSelectFragment();
        mediaSelectFragment.setOnMediaSelectListener(mSelectGotoCallBack);
        mediaSelectFragment.setHostActivity(this);
        showFragment(mediaSelectFragment, TAG_SELECT, null);
    }

    /**
     * An empty or null path only logs an error, so no page is added and the tags stay unchanged.
     */
    private void showMediaEdit(String videoPath, Bundle args){
        if(TextUtils.isEmpty(videoPath)){
            Log.e(TAG, "showMediaEdit videoPath = " + videoPath);
            return;
        }
        MediaEditFragment mediaEditFragment = new MediaEditFragment();
        mediaEditFragment.setTranscodeListener(editGotoCallBack);
        mediaEditFragment.setHostActivity(this);
        Bundle startArgs = new Bundle();
        startArgs.putString("edit_video_path", videoPath);
        startArgs.putInt("record_type", recordType);
        // The caller's args are merged last, so a key they share with these two overrides it; for
        // example a record_type of 2 in args replaces the stored recordType.
        if(args != null) startArgs.putAll(args);
        showFragment(mediaEditFragment, TAG_EDIT, startArgs);
    }

    /**
     * The intent is resolved by its action string; bundle extras are added last and overwrite
     * record_caller, topic_model, topv_url or record_type when they carry the same keys, and an
     * exception from starting the activity is caught and ignored.
     */
    private void go2Description(Bundle bundle){
        Log.d(TAG, "go2Description data=" + bundle.toString());
        Intent intent = new Intent("com.dravilix.topvideo.VIDEO_DESCRIPTION");
        intent.putExtra("record_caller", recordCaller);
        if(topicModel != null) intent.putExtra("topic_model", topicModel);
        intent.putExtra("topv_url", topvUrl);
        intent.putExtra("record_type", recordType);
        intent.putExtras(bundle);
        try {
            startActivity(intent);
        } catch (Exception e){}
    }


    private void showFragment(Fragment fragment, String tag, Bundle args){
        if(args != null) fragment.setArguments(args);
        if(fragment instanceof PublishStatListener) {
            ((PublishStatListener)fragment).onEvent(publishStatEvent);
        }
        FragmentTransaction trans = fragmentManager.beginTransaction();
        Fragment oldFrag = null;
        // Each page after the first is pushed on the back stack under the tag of the page being
        // left; onBackStackChanged later reads that name as the former tag.
        if(!TextUtils.isEmpty(currentFragTag)) {
            trans.addToBackStack(currentFragTag);
            oldFrag = fragmentManager.findFragmentByTag(currentFragTag);
        }
        // Edit slides in from the side and select from the bottom; the recorder gets no custom
        // animation.
        if(TAG_EDIT.equals(tag)){
            trans.setCustomAnimations(R.anim.push_left_in_no_alpha, R.anim.abc_fade_out, R.anim.abc_fade_in, R.anim.push_right_out_no_alpha);
        } else if(TAG_SELECT.equals(tag)){
            trans.setCustomAnimations(R.anim.slide_in_from_bottom, R.anim.abc_fade_out, R.anim.abc_fade_in, R.anim.slide_out_to_bottom);
        }
        //当前为录制页面时直接替换
        if(!TAG_RECORDER.equals(currentFragTag)) {
            // Pages other than the recorder are hidden and kept, so their state survives and
            // popping shows them again; leaving the recorder replaces it, and popping brings it
            // back.
            if(oldFrag != null) trans.hide(oldFrag);
            trans.add(R.id.yf_media_work_shop_container, fragment, tag);
        } else {
            trans.replace(R.id.yf_media_work_shop_container, fragment, tag);
        }
        trans.commit();
        // The tags change at once although commit runs later, so getCurrentFragment may return
        // null until the transaction has run.
        formerFragTag = currentFragTag;
        currentFragTag = tag;
        Log.d(TAG, "showFragment mFormerFragTag=" + formerFragTag + " mCurrentFragTag=" + currentFragTag);
    }

    private void notifyActionBar(){
        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null) {
            Log.d(TAG, "notifyActionBar mCurrentFragTag = " + currentFragTag);
            // A tag outside the three cases leaves the bar as it is; the single-space title blanks
            // it on the recorder page.
            switch (currentFragTag){
                case TAG_RECORDER:
                    actionBar.setTitle(" ");
                    actionBar.setHomeAsUpIndicator(R.drawable.yf_btn_media_recorder_back);
                    break;
                case TAG_SELECT:
                    actionBar.setTitle(R.string.yf_rc_select_video);
                    actionBar.setHomeAsUpIndicator(R.drawable.yf_selector_comment_back);
                    break;
                case TAG_EDIT:
                    actionBar.setTitle(R.string.yf_rc_edit_video);
                    actionBar.setHomeAsUpIndicator(R.drawable.yf_selector_comment_back);
                    break;
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * The current page handles back first; only when it returns false, or no page is found, does
     * the default pop the back stack or close the activity.
     */
    @Override
    public void onBackPressed() {
        BaseFragment currFrag = getCurrentFragment();
        if(currFrag == null || !currFrag.onBackPressed()) {
            super.onBackPressed();
        }
    }

    private BaseFragment getCurrentFragment(){
        Log.d(TAG, "getCurrentFragment mCurrentFragTag=" + currentFragTag);
        return (BaseFragment)fragmentManager.findFragmentByTag(currentFragTag);
    }

    /**
     * Called for both pushes and pops; showFragment has already moved the tags on a push, so only
     * a shrinking stack whose current page is no longer added steps them back. For recorder,
     * select, edit the stack holds media_recorder and media_select; popping edit leaves size 1,
     * current becomes media_select and former becomes entry 0's name, media_recorder.
     */
    @Override
    public void onBackStackChanged() {
        BaseFragment currFrag = getCurrentFragment();
        int size = fragmentManager.getBackStackEntryCount();
        if(size < backStackCount) {
            if(currFrag == null || !currFrag.isAdded()){
                currentFragTag = formerFragTag;
                if(size > 0) {
                    FragmentManager.BackStackEntry entry = fragmentManager.getBackStackEntryAt(size - 1);
                    formerFragTag = entry.getName();
                } else {
                    formerFragTag = null;
                }
            }
        }
        backStackCount = size;
        // notify changed again
        notifyActionBar();
        Log.d(TAG, "onBackStackChanged mFormerFragTag=" + formerFragTag + " mCurrentFragTag=" + currentFragTag);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The lock lives from onResume to onStop, so the screen stays bright while the flow is in
        // the foreground.
        acquireWakeLock();
    }

    @Override
    protected void onStop() {
        super.onStop();
        releaseWakeLock();
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so onCreate can restore the page state after the activity is recreated.
        outState.putString("current_frag_tag", currentFragTag);
        outState.putString("former_frag_tag", formerFragTag);
        outState.putInt("record_type", recordType);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterCompleteReceiver();
    }

    private MediaRecorderFragment.RecordListener mRecorderGotoCallBack = new MediaRecorderFragment.RecordListener(){

        @Override
        public void onRecordComplete(String videoPath, int type, Bundle data) {
            Log.d(TAG, " mRecorderGotoCallBack gotoNext");
            // The type is stored before the edit page is created so showMediaEdit puts it in the
            // edit arguments and go2Description later sends it on.
            recordType = type;
            Bundle extra = new Bundle();
            extra.putInt("record_type", type);
            if(data != null) extra.putAll(data);
            showMediaEdit(videoPath, data);
        }

        @Override
        public void onImport() {
            Log.d(TAG, "mRecorderGotoCallBack gotoSelect");
            showSelect();
        }

    };

    private MediaSelectFragment.OnMediaSelectListener mSelectGotoCallBack = new MediaSelectFragment.OnMediaSelectListener() {
        @Override
        public void onMediaSelected(String path, Bundle data) {
            Log.d(TAG, " mSelectGotoCallBack gotoNext");
            // Imported media always uses type 1, replacing any type from an earlier recording.
            recordType = 1;
            showMediaEdit(path, data);

        }

        @Override
        public void onGoToRecord() {
            Log.d(TAG, "mSelectGotoCallBack goBack");
            // Goes through onBackPressed so the selection page's own back handling runs before the
            // stack returns to the recorder.
            onBackPressed();
        }
    };

    private MediaEditFragment.TranscodeListener editGotoCallBack = new MediaEditFragment.TranscodeListener() {
        @Override
        public void onTranscodeRequested(Bundle data) {
            Log.d(TAG, "EditGotoCallBack gotoNext data=" + data.toString());
            // The edit result bundle becomes the extras of the description intent.
            go2Description(data);
        }
    };


    /**
     * Registered in onCreate and removed in onDestroy, so either completion action closes the
     * activity even while it is stopped.
     */
    private void registerCompleteReceiver() {
        finishReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = null;
                if (intent != null) {
                    action = intent.getAction();
                }
                Log.d(TAG, "onReceive intent: " + intent + " action: " + action);
                if("com.dravilix.topvideo.DESCRIBE_COMPLETE".equals(action)) {
                    Log.e(TAG, "ACTION_DESCRIBE_COMPLETE");
                    finish();
                } else if("com.dravilix.topvideo.NEWS_COMPLETE".equals(action)){
                    Log.e(TAG, "ACTION_NEWS_COMPLETE");
                    finish();
                }
            }
        };
        IntentFilter filter = new IntentFilter("com.dravilix.topvideo.DESCRIBE_COMPLETE");
        filter.addAction("com.dravilix.topvideo.NEWS_COMPLETE");
        registerReceiver(finishReceiver, filter);
    }

    private void unregisterCompleteReceiver() {
        if (finishReceiver != null) {
            unregisterReceiver(finishReceiver);
            finishReceiver = null;
        }
    }

    private void acquireWakeLock() {
        // 先释放旧的锁，避免重复获取
        releaseWakeLock();
        PowerManager pm = (PowerManager)getSystemService(Context.POWER_SERVICE);
        // ON_AFTER_RELEASE keeps the screen lit a little longer after release; the lock has no
        // timeout and is held until releaseWakeLock.
        wakeLock = pm.newWakeLock(
                PowerManager.SCREEN_BRIGHT_WAKE_LOCK
                 | PowerManager.ON_AFTER_RELEASE, TAG);
        wakeLock.acquire();
    }

    private void releaseWakeLock() {
        // Clearing the field makes repeated calls, including the one at the start of
        // acquireWakeLock, do nothing.
        if (wakeLock != null) {
            wakeLock.release();
            wakeLock = null;
        }
    }

    /**
     * Gets the element list of a dub, mosaic or sticker edit when its done item is pressed.
     */
    public interface DubEditResultListener {
        void onEditDone(ArrayList<MediaEditElement> elements);
    }
}
