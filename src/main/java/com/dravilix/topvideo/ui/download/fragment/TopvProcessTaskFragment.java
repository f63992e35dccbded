/*
 * Page for downloads in progress. It supplies a ProcessTaskController, reports type 2 and flag 1,
 * and adds a two-item bottom menu whose positions selectItem maps to resuming or pausing every
 * listed task through the base class.
 */
package com.dravilix.topvideo.ui.download.fragment;

import android.content.Context;

import com.dravilix.topvideo.R;
import com.dravilix.topvideo.core.download.client.controller.ProcessTaskController;
import com.dravilix.topvideo.core.download.client.controller.TaskController;
import com.dravilix.topvideo.ui.editframe.widget.BottomMenuItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 任务列表页面实现类 下载中
 */
public class TopvProcessTaskFragment extends TopvAbsTaskPagerFragment {

    public static final int TYPE_PROCESS = 2;

    @Override
    protected TaskController createController(Context context) {
        return new ProcessTaskController(context);
    }

    @Override
    public int getFlags() {
        // Overrides the base value of 0.
        return 1;
    }

    @Override
    protected int getTaskType() {
        return TYPE_PROCESS;
    }

    @Override
    public List<BottomMenuItem> getBottomItems() {
        // The order of the items fixes the indexes that selectItem takes: run at 0 and pause at 1.
        List<BottomMenuItem> items = new ArrayList<>();
        BottomMenuItem menuItem = new BottomMenuItem();
        menuItem.enabled = true;
        menuItem.visible = true;
        menuItem.text = getString(R.string.yf_download_menu_run);
        items.add(menuItem);
        menuItem = new BottomMenuItem();
        menuItem.enabled = true;
        menuItem.visible = true;
        menuItem.text = getString(R.string.yf_download_menu_pause);
        items.add(menuItem);
        return items;
    }

    @Override
    public void selectItem(int what) {
        // Index values other than 0 and 1 are ignored.
        switch (what) {
            case 0:
                // 0 is the run item, which resumes all tasks.
                resumeAllTasks();
                break;
            case 1:
                // 1 is the pause item, which pauses all tasks.
                pauseAllTasks();
                break;
            default:
                break;
        }
    }

}
