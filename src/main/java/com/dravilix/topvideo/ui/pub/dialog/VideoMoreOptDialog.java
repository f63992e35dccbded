/*
 * A bottom-anchored, full-width option sheet for one video, described by the VideoMoreOptData
 * given at construction, offering download, collect, report and cancel. onCreate sets the layout
 * and window and then decides which options appear. Download is shown only when the data allows it
 * and no download task already has the video URL, and collect is hidden once the video is in the
 * collection. Any tap runs its action and then dismisses the sheet. Each action first sends a stat
 * event with its option name.
 */
package com.dravilix.topvideo.ui.pub.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Toast;

import com.dravilix.base.utils.DisplayUtils;
import com.dravilix.base.utils.Log;
import com.dravilix.base.utils.StringUtils;
import com.dravilix.topvideo.R;
import com.dravilix.topvideo.core.download.client.TaskCreator;
import com.dravilix.topvideo.core.download.client.TaskServiceProxy;
import com.dravilix.topvideo.core.stat.StatEventFactory;
import com.dravilix.topvideo.core.user.model.CollectionModel;
import com.dravilix.topvideo.core.user.notice.CollectionManager;
import com.dravilix.topvideo.ui.complaint.ComplaintLauncher;
import com.dravilix.topvideo.ui.pub.model.VideoMoreOptData;
import com.dravilix.topvideo.utils.ToastUtil;

import java.util.ArrayList;

public class VideoMoreOptDialog extends Dialog implements View.OnClickListener {
    private static final String TAG = "VideoMoreOptDialog";
    /**
     * Read by every action; it is assigned only by the public constructor.
     */
    private VideoMoreOptData data;

    public VideoMoreOptDialog(Context context, VideoMoreOptData data) {
        super(context, R.style.TopvDialogTheme);
        this.data = data;
    }

    private VideoMoreOptDialog(Context context){
        super(context, R.style.TopvDialogTheme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews looks up the option views.
        setContentView(R.layout.yf_dialog_burst_more_opt);
        setCanceledOnTouchOutside(true);
        getWindow().setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = DisplayUtils.getScreenWidth(getContext()); // 设置宽度
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(lp);
        initViews();
    }

    /**
     * False for null data, when the data does not allow downloads, or when the task service
     * already holds a task for the video URL.
     */
    private boolean isDownloadable(){
        return data != null && data.download &&
                !TaskServiceProxy.getInstance(getContext()).containsRefUrl(data.videoUrl);
    }

    private void initViews() {
        View downloadOpt = findViewById(R.id.yf_burst_download_opt);
        downloadOpt.setOnClickListener(this);
        // The listener is attached in all cases, but the option is clickable only while it is
        // visible.
        downloadOpt.setVisibility(isDownloadable() ? View.VISIBLE : View.GONE);
        View collectOpt = findViewById(R.id.yf_burst_collect_opt);
        // An already-collected video gets no collect option and no listener.
        if(CollectionManager.getInstance(getContext()).isCollected(data.md)) {
            collectOpt.setVisibility(View.GONE);
        } else{
            collectOpt.setOnClickListener(this);
        }
        findViewById(R.id.yf_burst_complaint_opt).setOnClickListener(this);
        findViewById(R.id.yf_burst_cancel_opt).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.yf_burst_download_opt:
                download();
                break;
            case R.id.yf_burst_collect_opt:
                collect();
                break;
            case R.id.yf_burst_complaint_opt:
                report();
                break;
        }
        // Cancel has no case of its own; like every other option it ends here. isShowing guards
        // the dismiss call.
        if(isShowing()) {
            dismiss();
        }
    }

    /**
     * Copies the video's fields into a new CollectionModel stamped with the current time, and
     * shows a long toast reporting whether the add succeeded.
     */
    private void collect() {
        StatEventFactory.triggerInteractionEvent(getContext(),data.md,data.page,data.pageId,"collect");
        CollectionModel cm = new CollectionModel();
        cm.md = data.md;
        cm.url = data.videoUrl;
        cm.title = data.title;
        cm.duration = data.duration;
        cm.pic = data.picUrl;
        cm.time = System.currentTimeMillis();
        CollectionManager.getInstance(getContext()).addCollection(cm, new CollectionManager.CollectionOpListener(){
            @Override
            public void onResult(ArrayList<String> mds, boolean success) {
                ToastUtil.createToast(VideoMoreOptDialog.this.getContext(), success ? R.string.yf_collect_success : R.string.yf_collect_failed, Toast.LENGTH_LONG);
            }
        });
    }

    private void report() {
        StatEventFactory.triggerInteractionEvent(getContext(),data.md,data.page,data.pageId,"report");
        // An empty user name files a video report; otherwise the report is filed against the user.
        if(StringUtils.isEmpty(data.userName)) {
            ComplaintLauncher.reportVideo(getContext(), data.md, data.title, data.picUrl);
        } else {
            ComplaintLauncher.reportUser(getContext(), data.md, data.title, data.picUrl, data.userName);
        }
    }

    private void download() {
        StatEventFactory.triggerInteractionEvent(getContext(),data.md,data.page,data.pageId,"download");
        if(data == null){
            Log.w(TAG,"onItemDownloadClick>>>item==null,return");
            return;
        }
        // destroyTime is compared with the clock as it stands. A positive value at or before now
        // blocks the download with a toast, and 0 or a negative value means no limit.
        if(data.destroyTime > 0 && data.destroyTime <= System.currentTimeMillis()){
            ToastUtil.createToast(getContext(),R.string.yf_burst_destroyed_download,Toast.LENGTH_SHORT);
            return;
        }
        // Task creation takes an Activity, which getActivity recovers from the dialog's context.
        TaskCreator.createTask(getActivity(),data.videoUrl,data.md,data.title,data.duration,data.picUrl);
    }

    /**
     * Follows getBaseContext down the wrapper chain until it reaches an Activity; for example, a
     * theme wrapper around an Activity takes one step. A chain that ends in a context that is
     * neither an Activity nor a wrapper makes the cast throw, and a null base context is returned
     * as null.
     */
    private Activity getActivity() {
        Context c = getContext();
        while (c instanceof ContextWrapper && !(c instanceof Activity)) {
            c = ((ContextWrapper) c).getBaseContext();
        }
        return (Activity) c;
    }
}
