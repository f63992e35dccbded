/*
 * Base page for a download task list: a subclass supplies the TaskController, which onCreate
 * builds and registers this fragment with, and onCreateView backs a ListView with a
 * TopvTaskAdapter. The controller updates only between onResume and onPause, and onDestroy
 * detaches and destroys it. Task lists arrive through onTaskUpdate and are posted to the UI thread
 * to refill the adapter. Edit mode runs through the EditCallback handed to setCallback: a long
 * click enters it, clicks then toggle selection, and delete removes the selected tasks through the
 * controller. Outside edit mode a click plays the task, or offers a re-download when its local
 * file is gone.
 */
package com.dravilix.topvideo.ui.download.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.dravilix.base.utils.Log;
import com.dravilix.base.utils.StringUtils;
import com.dravilix.base.utils.ViewUtils;
import com.dravilix.base.utils.FileUtils;
import com.dravilix.download.core.task.TaskSchedulerStatus;
import com.dravilix.topvideo.R;
import com.dravilix.topvideo.base.listener.PageVisibilityListener;
import com.dravilix.topvideo.base.fragment.BaseFragment;
import com.dravilix.topvideo.core.download.client.TaskInfoModel;
import com.dravilix.topvideo.core.download.client.controller.TaskController;
import com.dravilix.topvideo.core.download.client.controller.TaskControllerListener;
import com.dravilix.topvideo.core.download.client.controller.TaskDataListener;
import com.dravilix.topvideo.core.player.PlayConditionController;
import com.dravilix.topvideo.core.player.VideoPlayBean;
import com.dravilix.topvideo.core.stat.VideoExtraStatInfo;
import com.dravilix.topvideo.ui.comment.VideoDetailPageConfig;
import com.dravilix.topvideo.ui.download.adapter.TopvTaskAdapter;
import com.dravilix.topvideo.ui.editframe.EditCallback;
import com.dravilix.topvideo.ui.editframe.EditPage;
import com.dravilix.topvideo.ui.editframe.widget.BottomEditView;
import com.dravilix.topvideo.ui.editframe.widget.BottomMenuItem;
import com.dravilix.topvideo.ui.widget.EmptyView;
import com.dravilix.topvideo.ui.widget.dialog.DialogHelper;
import com.dravilix.topvideo.utils.ToastUtil;

import java.util.List;

/**
 * 任务列表页面父类
 */
public abstract class TopvAbsTaskPagerFragment extends BaseFragment implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, PageVisibilityListener, TaskControllerListener, EditPage {

    private static final String TAG = "TopvAbsTaskPagerFragment";
    /**
     * Null until onCreate, so the public entry points that can run earlier check it first.
     */
    private TaskController controller;
    private TopvTaskAdapter taskAdapter;
    /**
     * Set only by setCallback; the row click and long-click handlers use it without a null check,
     * so it must be set before the list takes input.
     */
    private EditCallback editPage;
    /**
     * Kept so that a listener given before onCreate still reaches the controller once onCreate
     * creates it.
     */
    private TaskDataListener taskDataListener;

    /**
     * Called once per onCreate, with the application context rather than the activity.
     */
    protected abstract TaskController createController(Context context);
    /**
     * Subclasses return their own type constant: 1 for finished tasks, 2 for tasks in progress.
     */
    protected abstract int getTaskType();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "init begin " + controller + " this: " + this);
        controller = createController(getActivity().getApplicationContext());
        Log.d(TAG, "init finish " + controller);
        controller.setControllerListener(this);
        // Covers the case where setTaskDataListener ran before the controller existed.
        if (taskDataListener != null) {
            controller.setDataListener(taskDataListener);
        }
    }

    /**
     * Works in either order relative to onCreate: the listener is stored now and also pushed to
     * the controller if it already exists.
     */
    public void setTaskDataListener(TaskDataListener taskDataListener) {
        this.taskDataListener = taskDataListener;
        if (controller != null) {
            controller.setDataListener(taskDataListener);
        }
    }

    /**
     * Does nothing before onCreate, because there is no controller yet.
     */
    public void startUpdate() {
        Log.d(TAG, "startUpdate");
        if (controller != null) {
            controller.startUpdate();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView " + controller + " this: " + this);
        return buildContentView(inflater);
    }

    private void deleteTasks(List<String> refUrls) {
        Log.d(TAG, "deleteTasks refUrls : " + refUrls + " size: " + refUrls.size());
        controller.deleteTasks(refUrls);
    }

    private void pauseTasks(List<String> refUrls) {
        Log.d(TAG, "deleteTasks refUrls : " + refUrls + " size: " + refUrls.size());
        controller.pauseTasks(refUrls);
    }

    private void resumeTasks(List<String> refUrls) {
        Log.d(TAG, "resumeTasks refUrls : " + refUrls + " size: " + refUrls.size());
        controller.resumeTasks(refUrls);
    }

    private View buildContentView(LayoutInflater inflater) {
        // Inflated with a null parent, so no layout params from the container are applied to the
        // root view.
        View contentView = inflater.inflate(R.layout.yf_frag_task_pager, null);
        ListView listView = (ListView) contentView.findViewById(R.id.listview);
        taskAdapter = new TopvTaskAdapter(getActivity());
        // This listener handles the per-row control inside a row, separate from the whole-row
        // click wired just below.
        taskAdapter.setOnItemClickListener(itemControlListener);
        listView.setAdapter(taskAdapter);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
        EmptyView topvEmptyView = (EmptyView) contentView.findViewById(R.id.empty_view);
        // The ListView shows this view in place of the list while the adapter has no rows; the
        // view is also given the adapter.
        listView.setEmptyView(topvEmptyView);
        topvEmptyView.setAdapter(taskAdapter);
        return contentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Relies on onCreate having created the controller and on onCreateView having created the
        // adapter.
        boolean enable = controller.isNetworkEnabled();
        Log.d(TAG, "onViewCreated networkEnable: " + enable + " this: " + this);
        taskAdapter.setNetworkAvailable(enable);
        taskAdapter.notifyDataSetChanged();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume mController: " + controller + " this: " + this);
        if (controller != null) {
            // Paired with stopUpdate in onPause, so the controller pushes updates only while the
            // page is resumed.
            controller.startUpdate();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d(TAG, "onPause mController: " + controller);
        if (controller != null) {
            controller.stopUpdate();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy");
        if (controller != null) {
            // The listener is cleared before destroy so that the destroyed controller no longer
            // calls back into this fragment.
            controller.setControllerListener(null);
            controller.destroy();
        }
    }

    @Override
    public void onTaskUpdate(final List<TaskInfoModel> tasks) {
        final Activity activity = getActivity();
        // Updates are dropped when there is no activity or the fragment is hidden, so the adapter keeps its
        // previous tasks until the next update.
        final boolean hidden = isHidden();
        if (activity == null || hidden) {
            return;
        }
        // The adapter is changed only on the UI thread, whichever thread delivered the update.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                taskAdapter.setItems(tasks);
                // A null or empty list leaves nothing to edit, so edit mode is closed if a
                // callback is set; otherwise, including an empty list with no callback, the
                // options menu is rebuilt.
                if ((tasks == null || tasks.isEmpty()) && editPage != null) {
                    editPage.exitEditMode();
                } else {
                    getActivity().supportInvalidateOptionsMenu();
                }
            }
        });
    }

    public void pauseAllTasks() {
        // The adapter's keys are the task refUrls that the controller takes.
        pauseTasks(taskAdapter.getAllKeys());
    }

    public void resumeAllTasks() {
        resumeTasks(taskAdapter.getAllKeys());
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        boolean editable = taskAdapter.isEditMode();
        Log.d(TAG, "onItemClick edit: " + editable);
        if (editable) {
            // In edit mode a click only changes the selection and tells the callback whether every
            // row is now selected.
            taskAdapter.toggleSelect(position);
            editPage.onSelectChange(taskAdapter.isAllSelected());
        } else {
            TaskInfoModel item = taskAdapter.getItem(position);
            playTask(item, view);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        boolean editable = taskAdapter.isEditMode();
        Log.d(TAG, "onItemLongClick edit: " + editable);
        if (!editable) {
            // Returning true consumes the long press, so no ordinary click follows it; in edit
            // mode false is returned and the press is not handled here.
            editPage.enterEditMode();
            return true;
        }
        return false;
    }

    private TopvTaskAdapter.OnTaskItemClickListener itemControlListener = new TopvTaskAdapter.OnTaskItemClickListener() {
        @Override
        public void onItemClick(int position, TaskInfoModel item) {
            Log.d(TAG, "onTaskControlClick item: " + item + " pos: " + position);
            if (item != null) {
                // The controller picks the next state for the task from its refUrl; a null item is
                // ignored.
                controller.changeTaskStatus(item.refUrl);
            }
        }
    };

    private void showReDownloadDialog(final TaskInfoModel taskInfoModel) {
        new DialogHelper.DialogParams().setMessage(getString(R.string.yf_re_download_msg)).setNegativeText((CharSequence) getString(R.string.cancel)).setPositiveText((CharSequence) getString(R.string.yf_re_download)).setCancelable(true).setPositiveListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only a click identified as R.id.btn_positive starts the re-download; anything
                // else just lets the dialog close.
                switch (which) {
                    case R.id.btn_positive:
                        reDownloadTask(taskInfoModel);
                        break;
                    default:
                        break;
                }
            }
        }).show(getActivity());
    }

    private void reDownloadTask(TaskInfoModel taskInfoModel) {
        Log.d(TAG, "reDownloadTask taskInfoModel: " + taskInfoModel + " mController: " + controller);
        if (taskInfoModel != null) {
            controller.reDownloadTask(taskInfoModel.refUrl);
        }
    }

    /**
     * Returns quietly when there is no item or the fragment is detached. A task with a local path
     * is opened in the full-screen player, and one with a null path opens the video detail page.
     */
    private void playTask(TaskInfoModel item, View view) {
        FragmentActivity activity = getActivity();
        if (item == null || activity == null) {
            return;
        }

        Log.d(TAG, "playTask refUrl: " + item.refUrl + " localPath: " + item.localPath);
        // A set local path whose file is gone can only be downloaded again
        if (!StringUtils.isEmpty(item.localPath) && !FileUtils.exists(item.localPath)) {
            showReDownloadDialog(item);
        } else {
            VideoPlayBean playBean = new VideoPlayBean();
            playBean.refUrl = item.refUrl;
            playBean.md = item.md;
            playBean.picUrl = item.imageUrl;
            playBean.path = item.localPath;
            playBean.title = item.name;
            playBean.duration = item.duration;
            VideoExtraStatInfo extraStatInfo = new VideoExtraStatInfo();
            extraStatInfo.page = "mydownloads";
            playBean.statInfo = extraStatInfo;
            ImageView image = (ImageView) view.findViewById(R.id.image);
            // Builds a shared-element transition from this row's thumbnail, using the view's
            // transition name, so the next page can animate from it.
            Bundle options = com.transition.activity.options.SceneTransitions.createBundle(getActivity(), image, ViewUtils.getTransitionName(image));
            playBean.pageConfig = new VideoDetailPageConfig().setTransitionAnimEnable(true);
            playBean.putBundle(options);
            // For example, a finished task with an existing file has a non-null localPath and goes
            // full screen, while a task with a null localPath goes to the detail page.
            if (item.localPath != null) {
                PlayConditionController.getInstance(activity).gotoFullScreenPlayer(activity, playBean, 0, 0);
            } else {
                PlayConditionController.getInstance(activity).gotoVideoDetail(activity, playBean, 0, 0);
            }
        }
    }

    private int statusToCode(TaskSchedulerStatus status) {
        // Maps COMPLETE to 2 and RUN to 1; every other status, null included, becomes 3.
        return status == TaskSchedulerStatus.COMPLETE ? 2 : status == TaskSchedulerStatus.RUN ? 1 : 3;
    }

    @Override
    public void setCallback(EditCallback callback) {
        // Must run before the list takes clicks. It registers this page with the callback and
        // installs the delete action, which deletes the selected tasks and then leaves edit mode.
        editPage = callback;
        editPage.setEditPage(this);
        editPage.setDeleteListener(new BottomEditView.OnDeleteClickListener() {
            @Override
            public void onDelete() {
                deleteTasks(taskAdapter.getSelectedItems());
                editPage.exitEditMode();
            }
        });
    }

    @Override
    public boolean isEditable() {
        Log.i(TAG, "IBaseEditPage isEditable : " + (taskAdapter != null && taskAdapter.getCount() > 0));
        // Editing is offered only when the adapter exists and holds at least one row.
        return taskAdapter != null && taskAdapter.getCount() > 0;
    }

    @Override
    public List<BottomMenuItem> getBottomItems() {
        // The base page has no bottom menu; the in-progress subclass overrides this and
        // selectItem.
        return null;
    }

    @Override
    public void selectItem(int what) {
    }

    @Override
    public void onEditStart() {
        // The edit hooks check the adapter because the callback can call them before onCreateView
        // has built it.
        if (taskAdapter != null) {
            taskAdapter.setEditMode(true);
        }
    }

    @Override
    public void onEditEnd() {
        if (taskAdapter != null) {
            taskAdapter.setEditMode(false);
        }
    }

    @Override
    public void onSelectAll() {
        if (taskAdapter != null) {
            taskAdapter.selectAll();
        }
    }

    @Override
    public void onDeselectAll() {
        if (taskAdapter != null) {
            taskAdapter.deselectAll();
        }
    }

    @Override
    public int getSelectedCount() {
        // Returns 0 when there is no adapter or no selection list yet.
        return (taskAdapter != null && taskAdapter.getSelectedItems() != null)
                ? taskAdapter.getSelectedItems().size()
                : 0;
    }

    @Override
    public int getListCount() {
        return (taskAdapter != null) ? taskAdapter.getCount() : 0;
    }

    @Override
    public int getFlags() {
        // The in-progress subclass overrides this to return 1.
        return 0;
    }

    @Override
    public void onNetworkEnable(boolean enable) {
        if (taskAdapter != null) {
            FragmentActivity activity = getActivity();
            int count = taskAdapter.getCount();
            Log.d(TAG, "onNetworkEnable enable: " + enable + " mController: " + controller + " activity: " + activity + " count: " + count);
            taskAdapter.setNetworkAvailable(enable);
            if (count > 0 && !enable) {
                ToastUtil.createToast(activity, R.string.yf_download_network_error, Toast.LENGTH_SHORT);
                taskAdapter.notifyDataSetChanged();
            }
        }
    }
}
