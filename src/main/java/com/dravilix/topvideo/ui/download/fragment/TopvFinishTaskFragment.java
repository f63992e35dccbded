/*
 * Page for finished downloads: it plugs a FinishTaskController into the shared task-list fragment
 * and reports type 1. All list, edit and playback behaviour comes from the base class.
 */
package com.dravilix.topvideo.ui.download.fragment;

import android.content.Context;

import com.dravilix.topvideo.core.download.client.controller.FinishTaskController;
import com.dravilix.topvideo.core.download.client.controller.TaskController;

/**
 * 任务列表页面实现类 下载完成
 */
public class TopvFinishTaskFragment extends TopvAbsTaskPagerFragment {

    public static final int TYPE_FINISHED = 1;

    @Override
    protected TaskController createController(Context context) {
        return new FinishTaskController(context);
    }

    @Override
    protected int getTaskType() {
        return TYPE_FINISHED;
    }
}
