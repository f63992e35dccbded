/*
 * Contract for the pool of automatic downloads. Screens query, delete, retain or mark tasks
 * played. Condition, app-lifecycle and task-creation events arrive through its own methods, while
 * download events come through the inherited TaskListener and RefUrlListener callbacks.
 */
package com.dravilix.topvideo.core.download.service.auto;

import com.dravilix.download.core.RefUrlListener;
import com.dravilix.download.core.TaskListener;
import com.dravilix.topvideo.core.download.service.IAutoTaskCallback;

public interface AutoTaskController extends TaskListener, RefUrlListener {

    /**
     * 查询自动任务
     */
    void queryAutoTasks();

    void setCallback(IAutoTaskCallback callback);

    /**
     * 当自动任务条件变化的时候，比如网络变化更改了
     */
    void onConditionChange(AutoTaskCondition condition);

    void onTaskCreate(String refUrl, String md);

    void release();

    void startPlayAutoTask(String refUrl);

    void onAppLaunched();

    void deleteAutoTask(String refUrl);

    void onAppExit();

    boolean isTaskQuotaFull();

    void retainAutoTask(String refUrl);

}
