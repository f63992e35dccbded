/*
 * Turns a recorded video into a templated news clip: the user picks a template, previews it,
 * transcodes it with a captured title image, then uploads and shares the result. onCreate binds
 * the views, reads the intent and starts the template load, then builds the player. Clicking next
 * runs transformNews, and the transform callbacks report progress, then success or failure.
 * refreshState switches the screen between the template editor and the result view. It decides by
 * whether outputPath names a non-empty file, so outputPath, uploadData and isTransforming are the
 * state these methods share.
 */
package com.dravilix.topvideo.ui.record.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.dravilix.base.utils.Log;
import com.dravilix.base.utils.StringUtils;
import com.dravilix.base.utils.DisplayUtils;
import com.dravilix.base.utils.FileUtils;
import com.dravilix.base.utils.Md5Util;
import com.dravilix.player.widget.MediaPlayerView;
import com.dravilix.topvideo.R;
import com.dravilix.topvideo.base.activity.BaseThemeActivity;
import com.dravilix.topvideo.config.AppPaths;
import com.dravilix.topvideo.core.social.ShareHelper;
import com.dravilix.topvideo.core.videoeditor.news.NewsUploadPresenter;
import com.dravilix.topvideo.core.videoeditor.news.NewsUploadListener;
import com.dravilix.topvideo.core.videoeditor.news.NewsMakerPreviewController;
import com.dravilix.topvideo.core.videoeditor.news.NewsTemplateDisplayPresenter;
import com.dravilix.topvideo.core.videoeditor.news.NewsTemplateLoadListener;
import com.dravilix.topvideo.core.videoeditor.news.NewsTransformListener;
import com.dravilix.topvideo.core.videoeditor.news.NewsTransformPresenter;
import com.dravilix.topvideo.core.videoeditor.news.model.NewsTemplateItem;
import com.dravilix.topvideo.core.videoeditor.news.model.NewsUploadData;
import com.dravilix.topvideo.ui.record.adapter.NewsTemplateDisplayAdapter;
import com.dravilix.topvideo.ui.widget.dialog.DialogHelper;
import com.dravilix.topvideo.ui.widget.dialog.ProgressDialog;
import com.dravilix.topvideo.utils.ToastUtil;

import java.util.List;

public class NewsMakerActivity extends BaseThemeActivity implements View.OnClickListener, NewsTemplateLoadListener,
        NewsTransformListener, NewsUploadListener {
    public static final String TAG = "NewsMakerActivity";

    public static final int ACTION_CANCEL_UPLOAD = 0x11;
    public static final int ACTION_CONFIRM_CLOSE = 0x12;
    public static final int ACTION_NEXT_STEP = 0x13;

    private NewsTransformPresenter newsTransformer;
    private NewsMakerPreviewController videoEditor;
    private Dialog loadingDialog, uploadDialog;
    private RecyclerView recyclerView;
    private View backView, closeView, nextView, transformedLayout;
    private Button shareButton, againButton;
    private NewsTemplateDisplayPresenter newsTemplatePresenter;
    private NewsTemplateDisplayAdapter templateAdapter;
    private int editMode, recordType;
    private TextView labelView;
    /**
     * Set by tapping a template in the adapter and read when transcoding and uploading; it stays
     * null until such a tap.
     */
    private NewsTemplateItem selectedTemplate = null;
    /**
     * Path of the transcoded clip; a non-empty file here means the result view is active.
     */
    private String outputPath;
    private String videoPath;
    private String newsTitle = "";
    /**
     * Cached upload response, so a second share reuses it instead of uploading again; cleared when
     * the output is discarded.
     */
    private NewsUploadData uploadData;
    private NewsUploadPresenter uploadPresenter;

    /**
     * Set while a transform runs, to block repeated next clicks and to cancel the transform on
     * destroy.
     */
    private boolean isTransforming = false;

    private NewsTemplateDisplayAdapter.OnTemplateSelectedListener templateClickListener =
            new NewsTemplateDisplayAdapter.OnTemplateSelectedListener() {

        @Override
        public void onTemplateSelected(int position, NewsTemplateItem item) {
            selectedTemplate = item;
            videoEditor.applyTemplate(item);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.yf_act_news_maker);
        initViews();
        initData();
        initPlayer();
    }

    private void initViews() {
        backView = findViewById(R.id.yf_news_maker_back);
        backView.setOnClickListener(this);
        closeView = findViewById(R.id.yf_news_maker_close);
        closeView.setOnClickListener(this);
        nextView = findViewById(R.id.yf_news_maker_next);
        nextView.setOnClickListener(this);
        transformedLayout = findViewById(R.id.yf_news_maker_transformed_ly);
        shareButton = (Button) findViewById(R.id.yf_news_maker_share);
        shareButton.setOnClickListener(this);
        againButton = (Button) findViewById(R.id.yf_news_maker_again);
        againButton.setOnClickListener(this);
        recyclerView = (RecyclerView) findViewById(R.id.yf_news_maker_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        labelView = (TextView) findViewById(R.id.yf_news_maker_label);
    }

    private void initData() {
        videoPath = getIntent().getStringExtra("video_path");
        recordType = getIntent().getIntExtra("record_type", 0);
        // Record type 2 selects edit mode 1 and everything else mode 0; the same check picks the
        // pip flag passed to the transformer.
        editMode = (recordType == 2) ? 1 : 0;
        newsTransformer = new NewsTransformPresenter(this);
        newsTransformer.setListener(this);
        newsTemplatePresenter = new NewsTemplateDisplayPresenter(this);
        newsTemplatePresenter.setListener(this);
        newsTemplatePresenter.loadTemplates();
        uploadPresenter = new NewsUploadPresenter(this);
        uploadPresenter.setListener(this);
    }

    private void initPlayer() {
        MediaPlayerView playerView = (MediaPlayerView) findViewById(R.id.yf_preview_video_view);
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) playerView.getLayoutParams();
        // Setting the height to the screen width gives a square preview area, assuming the view
        // spans the full width.
        layoutParams.height = DisplayUtils.getScreenWidth(this);
        playerView.setLayoutParams(layoutParams);
        videoEditor = new NewsMakerPreviewController(this);
        videoEditor.attachPlayer(playerView);
        videoEditor.applyVideoPath(videoPath, true, editMode);
    }

    private void handleBack() {
        // With no transcoded file, back leaves the screen. Otherwise the result is deleted and the
        // upload cache cleared, so the user returns to the editor with the source video.
        if (!isValidVideo(outputPath)) {
            finish();
        } else {
            FileUtils.deleteFile(outputPath);
            outputPath = null;
            uploadData = null;
            refreshState();
        }
    }

    private void refreshState() {
        // Result mode hides the template list and next button and plays the transcoded file; edit
        // mode restores them and reloads the source with the current edit mode.
        if (isValidVideo(outputPath)) {
            recyclerView.setVisibility(View.INVISIBLE);
            transformedLayout.setVisibility(View.VISIBLE);
            closeView.setVisibility(View.VISIBLE);
            nextView.setVisibility(View.GONE);
            nextView.setEnabled(false);
            labelView.setText(R.string.app_name);
            videoEditor.applyVideoPath(outputPath, false, 0);
            videoEditor.resume();
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            transformedLayout.setVisibility(View.INVISIBLE);
            closeView.setVisibility(View.GONE);
            nextView.setVisibility(View.VISIBLE);
            nextView.setEnabled(true);
            labelView.setText(R.string.yf_label_video_editor);
            videoEditor.applyVideoPath(videoPath, true, editMode);
        }
    }

    private boolean isValidVideo(String videoPath) {
        // A file that exists but has zero bytes counts as invalid, so an empty output never
        // reaches the result view or an upload.
        return FileUtils.exists(videoPath) && FileUtils.getFileSize(videoPath) > 0;
    }

    private String buildOutputPath(String srcPath) {
        // Hashing the source path together with the current time in milliseconds gives each
        // transform run its own file name, even for the same source.
        String md5 = Md5Util.hashString(srcPath + System.currentTimeMillis());
        return AppPaths.BAOLIAO_DIR + "baoliao_" + md5 + ".mp4";
    }

    @Override
    public void onLoaded(List<NewsTemplateItem> list) {
        Log.d(TAG, "showNewsTemplates size=" + (list != null ? list.size() : 0));
        // A null or empty list leaves the list without an adapter, but the loading dialog is still
        // dismissed. Otherwise the first template is highlighted and applied to the preview.
        if (list != null && list.size() > 0) {
            templateAdapter = new NewsTemplateDisplayAdapter(this);
            templateAdapter.setTemplates(list);
            templateAdapter.setOnTemplateSelectedListener(templateClickListener);
            templateAdapter.selectTemplate(0);
            recyclerView.setAdapter(templateAdapter);
            videoEditor.applyTemplate(templateAdapter.getTemplate(0));
        }
        dismissDialog(loadingDialog);
    }

    private void transformNews() {
        Log.d(TAG, "transformNews isTransforming: " + isTransforming);
        // The flag guards against double clicks that would start a second transcode into a new
        // output path.
        if (!isTransforming) {
            String title = videoEditor.getTitle();
            Log.d(TAG, "transformNews title: " + title);
            // An empty title falls back to a default share text, which is also sent as the upload
            // title.
            newsTitle = StringUtils.isEmpty(title) ? getString(R.string.yf_news_maker_share_default_content) : title;
            nextView.setEnabled(false);
            isTransforming = true;

            // The loadingDialog field is reused here for transform progress and starts at 0
            // percent.
            loadingDialog = createLoadingDialog(getString(R.string.yf_news_maker_transforming, 0));
            outputPath = buildOutputPath(videoPath);
            boolean isPip = recordType == 2;
            Bitmap titleBitmap = videoEditor.captureTitle();
            newsTransformer.startTransform(videoPath, outputPath, titleBitmap, selectedTemplate, isPip ? 1 : 0);
            // The preview is paused while transcoding runs; it resumes on failure, or through
            // refreshState on success.
            videoEditor.pause();
        }
    }

    @Override
    public void onLoadStart() {
        Log.d(TAG, "showLoading");
        loadingDialog = createLoadingDialog(getString(R.string.pull_loading));
    }

    /**
     * Progress callback that takes an int: it updates the transform dialog with the reported
     * value.
     */
    @Override
    public void onProgress(int progress) {
        Log.d(TAG, "showNewsTransformProgress progress:" + progress);
        if (loadingDialog != null) {
            ProgressDialog.updateProgress(loadingDialog, 0, getString(R.string.yf_news_maker_transforming,
                    progress));
        }
    }

    @Override
    public void onComplete() {
        isTransforming = false;
        Log.d(TAG, "showNewsTransformFinish");
        dismissDialog(loadingDialog);
        // Because outputPath now names a non-empty file, refreshState shows the result view; if
        // the file is empty it falls back to the editor.
        refreshState();
    }

    @Override
    public void onTransformFail(int ret) {
        isTransforming = false;
        dismissDialog(loadingDialog);
        // A partial non-empty output is deleted and the path cleared. A missing or empty file
        // already counts as invalid, so the editor state holds either way.
        if (isValidVideo(outputPath)) {
            FileUtils.deleteFile(outputPath);
            outputPath = null;
        }
        // Re-enables next so the user can retry, since transformNews disabled it.
        nextView.setEnabled(true);
        videoEditor.resume();
        ToastUtil.createToast(this, R.string.yf_news_maker_transcode_fail, Toast.LENGTH_SHORT);
    }

    @Override
    public void onSuccess(NewsUploadData data) {
        Log.d(TAG, "showNewsUploadSuc");
        // Caching the response lets later share clicks skip the upload.
        uploadData = data;
        dismissDialog(uploadDialog);
        videoEditor.resume();
        shareNews(data);
    }

    @Override
    public void onError(int ret) {
        dismissDialog(uploadDialog);
        ToastUtil.createToast(this, R.string.yf_news_maker_upload_fail, Toast.LENGTH_SHORT);
        videoEditor.resume();
    }

    /**
     * Progress callback that takes a long: it updates the upload dialog. For example, 5,000,000
     * bytes sent of a 10,000,000-byte file gives 5,000,000×100/10,000,000 = 50; multiplying before
     * dividing keeps the long math from truncating to 0.
     */
    @Override
    public void onProgress(long len) {
        if (uploadDialog != null) {
            int progress = (int) (len * 100 / FileUtils.getFileSize(outputPath));
            DialogHelper.setMessage(uploadDialog,
                    getString(R.string.yf_news_maker_uploading, FileUtils.getFileSizeString(outputPath), progress));
        }
    }

    private void dismissDialog(Dialog dialog) {
        // Only a dialog that is showing is dismissed; its cancel listener is detached first so no
        // cancel callback runs from it afterwards.
        if (dialog != null && dialog.isShowing()) {
            dialog.setOnCancelListener(null);
            dialog.dismiss();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        videoEditor.onActivityResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        videoEditor.onActivityPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (newsTransformer != null) {
            // An in-flight transform is cancelled before the transformer is released.
            if (isTransforming) {
                newsTransformer.cancelTransform();
            }
            newsTransformer.release();
        }
        if (videoEditor != null) {
            videoEditor.release();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.yf_news_maker_back:
                handleBack();
                break;
            case R.id.yf_news_maker_close:
                showCloseConfirm();
                break;
            case R.id.yf_news_maker_next:
                transformNews();
                break;
            case R.id.yf_news_maker_share:
                share();
                break;
            case R.id.yf_news_maker_again:
                // The again button deletes the transcoded file and closes the screen, keeping the
                // source video.
                discardAndExit();
                break;
        }
    }

    private void completeAndExit() {
        // Deletes both the source recording and the transcoded clip, then broadcasts a completion
        // action for any registered receiver.
        FileUtils.deleteFile(videoPath);
        FileUtils.deleteFile(outputPath);
        Intent intent = new Intent("com.dravilix.topvideo.NEWS_COMPLETE");
        sendBroadcast(intent);
        finish();
    }

    private void discardAndExit() {
        FileUtils.deleteFile(outputPath);
        finish();
    }

    private void startUpload() {
        // Uploads only a non-empty output. It reads selectedTemplate.id, so a template must have
        // been selected before this runs.
        if (FileUtils.exists(outputPath) && FileUtils.getFileSize(outputPath) > 0) {
            uploadDialog = createCancelableDialog(getString(R.string.yf_news_maker_uploading, FileUtils.getFileSizeString
                    (outputPath), 0));
            uploadPresenter.uploadNews(outputPath, selectedTemplate.id, newsTitle);
            videoEditor.pause();
        }
    }

    private void share() {
        Log.d(TAG, "clickShare mUploadData: " + uploadData);
        // Needs both a presenter and a valid output. The first click uploads, and the share sheet
        // then opens from onSuccess; later clicks share the cached result directly.
        if (uploadPresenter != null && isValidVideo(outputPath)) {
            if (uploadData == null) {
                startUpload();
            } else {
                shareNews(uploadData);
            }
        }
    }

    private void shareNews(NewsUploadData data) {
        Log.d(TAG, "showNewsShare mNewsTitle: " + newsTitle + " url: " + data.share + " img: " +
                data.img);
        ShareHelper.share(this, ShareHelper.createNewsMakerShareInfo(this, newsTitle, data.share,
                data.img));
    }

    /**
     * The positive button is labelled cancel and routed to dialogCancelListener. Back and outside
     * touches are disabled, so that button is the only way to stop an upload from the dialog.
     */
    private Dialog createCancelableDialog(String msg) {
        DialogHelper.DialogParams params = new DialogHelper.DialogParams();
        params.setMessage(msg);
        params.setPositiveText(getString(R.string.cancel));
        params.setPositiveListener(dialogCancelListener);
        params.setCanceledOnTouchOutside(false);
        params.setCancelable(false);
        return DialogHelper.create(this, params);
    }

    /**
     * The dialog cannot be cancelled by back or outside touch; it closes only through
     * dismissDialog.
     */
    private Dialog createLoadingDialog(String msg) {
        Dialog dialog = ProgressDialog.show(this, null, msg);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    public void onBackPressed() {
        // Back follows the same path as the on-screen back button: leave the screen, or discard
        // the result and return to the editor.
        handleBack();
    }

    private DialogInterface.OnClickListener dialogCancelListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                // Cancels the upload and detaches uploadDialog's cancel listener before
                // dismissing, mirroring dismissDialog.
                case DialogHelper.positiveButtonId:
                    uploadPresenter.cancelUpload();
                    uploadDialog.setOnCancelListener(null);
                    dialog.dismiss();
                    break;
            }
        }
    };

    private Dialog showCloseConfirm() {
        DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The click exits through completeAndExit only when the clicked id is the negative
                // button, which is labelled confirm; any click dismisses the dialog.
                switch (which) {
                    case R.id.btn_negative:
                        completeAndExit();
                        break;
                }
                dialog.dismiss();
            }
        };
        DialogHelper.DialogParams params = new DialogHelper.DialogParams();
        params.setMessage(getString(R.string.yf_news_maker_close_title));
        params.setNegativeText(getString(R.string.yf_news_maker_close_confirm));
        params.setPositiveListener(onClickListener);
        params.setPositiveText(getString(R.string.yf_news_maker_close_no));
        params.setPositiveListener(onClickListener);
        params.setCanceledOnTouchOutside(false);
        params.setCancelable(false);
        return DialogHelper.create(this, params);
    }
}
