/*
 * Connects a URL parser to the native download library. createTask stores a task as PARSING and
 * asks the parser for its name. onComplete then creates the native task, and native callbacks
 * refresh the stored task and forward to the listener. init must run first: it starts the native
 * library, and createTaskByJni reads config.key for merge tasks. release detaches both callbacks
 * before freeing the parser and native side. Pausing or resuming a parsing or merging task only
 * changes the stored status, while downloading tasks are paused and resumed by the native library.
 */
package com.dravilix.download.core;

import com.dravilix.base.utils.Log;
import com.dravilix.download.core.network.KeyValue;
import com.dravilix.download.core.callback.CompletionListener;
import com.dravilix.download.core.callback.DownloadCallback;
import com.dravilix.download.core.jni.DownloadJniWrapper;
import com.dravilix.download.core.jni.DownloadTaskInfo;
import com.dravilix.download.core.task.TaskCoreInfo;
import com.dravilix.download.core.task.TaskCoreInfo.TaskCreateType;
import com.dravilix.download.core.task.TaskHelper;
import com.dravilix.download.core.task.TaskStatus;

import java.util.HashMap;

/**
 * Keeps each task in two maps, one keyed by refUrl and one by md, so parser callbacks (by md)
 * and native callbacks (by refUrl) reach the same TaskCoreInfo.
 */
public class DownloadCore implements DownloadListener2, CompletionListener, CoreApi {
    private static final String TAG = "DownloadCore";
    private static final String FORMAT_PAIR = "%s:%s";
    private static final String FORMAT_VERSION = "%d.%d.%d";
   	private static final String FORMAT_VERSION_HTTP = "%d.%d.%d.%d";
    
    /**
     * Sent to the listener when the parser reports failure or returns a null result.
     */
    private static final int ERROR_PARSE_URL = 99999;
    private static final String MSG_PARSE_URL_ERROR = "praser url error";
    
    /**
     * Sent to the listener when the native library refuses to create a task after a successful
     * parse.
     */
    private static final int ERROR_CREATE_TASK= 99998;
    private static final String MSG_CREATE_TASK_ERROR= "create task error";
    
    /**
     * Entries here and in tasksByMd are added together in putTask and removed together in
     * removeTask.
     */
    private HashMap<String, TaskCoreInfo> tasksByRefUrl = new HashMap<String, TaskCoreInfo>();
    private HashMap<String, TaskCoreInfo> tasksByMd = new HashMap<String, TaskCoreInfo>();
    private String version;
    private DownloadListener2 listener;
    /**
     * Kept after init because merge tasks pass config.key to the native library.
     */
    private KeyValue config;
    private DownloadCallback parser;
    
    /**
     * Registers itself as the parser's listener so onComplete reaches this core.
     */
    public DownloadCore(DownloadCallback parser) {
    	this.parser = parser;
    	this.parser.setListener(this);
    }
    
    @Override
    public void init(KeyValue config) {
    	this.config = config;
		DownloadJniWrapper.init(config.key);
		// Only a positive value sets a maximum rate; zero or a negative value skips the call.
		if(config.value>0) {
			DownloadJniWrapper.setMaxRate(config.value);
		}
		// Routes native completion and error callbacks to this object's DownloadListener2 methods.
		DownloadJniWrapper.setCallback(this);
		this.version = createVersion(DownloadJniWrapper.getDownloadVer(), DownloadJniWrapper.getHttpVer());
		Log.d(TAG, "DownloadCore init mVersion: " + version);
    }

    private String createVersion(String downloadVer, int httpVer) {
    	// httpVer packs four version bytes, highest byte first
    	String hVer = String.format(FORMAT_VERSION_HTTP, (httpVer >> 24)&0xFF, (httpVer >> 16)&0xFF, (httpVer >> 8)&0xFF, httpVer&0xFF);
    	Log.d(TAG, "createVersion downVer: "+downloadVer + " downloadVer: " + downloadVer + " httpVer: " + httpVer + " hVer: " + hVer );
    	return String.format(FORMAT_PAIR, downloadVer, hVer);
	}
    
    @Override
    public void release() {
    	// The parser listener is detached before native release so late results are not handled
    	// by a released core.
    	this.parser.setListener(null);
    	this.parser.release();
    	DownloadJniWrapper.setCallback(null);
    	DownloadJniWrapper.release();
    }

    @Override
	public void setListener(DownloadListener2 listener) {
		this.listener=listener;
	}
    
    private TaskCoreInfo getTaskByRefUrl(String refUrl) {
    	return tasksByRefUrl.get(refUrl);
    }
    
    private TaskCoreInfo getTaskByMd(String md) {
    	return tasksByMd.get(md);
    }
    
    /**
     * A null task is ignored, and an existing entry under the same md or refUrl is replaced.
     */
    private void putTask(TaskCoreInfo task) {
    	if(task!=null) {
	    	tasksByMd.put(task.md, task);
	    	tasksByRefUrl.put(task.refUrl, task);
    	}
    }
    
    private void removeTask(String refUrl) {
    	// The md key is only known from the stored task, so the lookup goes through refUrl first;
    	// an unknown refUrl removes nothing.
    	TaskCoreInfo task = tasksByRefUrl.remove(refUrl);
    	if(task!=null) {
    		tasksByMd.remove(task.md);
    	}
    }
    
    @Override
	public boolean createTask(String refUrl, String md, TaskCreateType type) {
		Log.d(TAG, "createTask refUrl: " + refUrl + " md: " + md + " type: " + type);
		// A null refUrl or md returns false, and a refUrl already stored returns true without
		// reparsing or changing its md or type.
		if (refUrl != null && md != null) {
			TaskCoreInfo task = getTaskByRefUrl(refUrl);
			if(task==null) {
				task = new TaskCoreInfo();
				task.refUrl=refUrl;
				task.md=md;
				task.status = TaskStatus.PARSING;
				task.createType=type;
				// Stored before parse is called, so an onComplete that arrives during that call
				// can find the task by md.
				putTask(task);
				parser.parse(refUrl,md);
			}
			return true;
		}
		return false;
	}
    
    @Override
	public boolean hasTask(String refUrl) {
		return tasksByRefUrl.containsKey(refUrl);
	}

    
	@Override
	public TaskCoreInfo queryTask(String refUrl) {
		TaskCoreInfo taskInfo = getTaskByRefUrl(refUrl);
		Log.d(TAG, "queryTask taskInfo: " + taskInfo);
		// Only a DOWNLOADING task is refreshed from native info; other tasks return their stored
		// fields.
		if (taskInfo != null && taskInfo.status == TaskStatus.DOWNLOADING) {
			updateTaskInfo(taskInfo);
		}
		return taskInfo;
	}
	
	private void updateTaskInfo(TaskCoreInfo taskInfo) {
		if (taskInfo != null ) {
			DownloadTaskInfo info = DownloadJniWrapper.queryTaskInforByRef(taskInfo.refUrl);
			Log.d(TAG, "updateTaskInfo DownloadTaskInfo: " + info);
			TaskHelper.copyFromDownloadInfo(taskInfo, info);
		}
	}
    
    @Override
	public boolean deleteTask(String refUrl) {
    	// The local entry is removed first, so the task is gone here even when the native delete
    	// returns false.
    	removeTask(refUrl);
		boolean check = DownloadJniWrapper.deleteTask(refUrl, true);
		Log.d(TAG, "deleteTask refUrl: " + refUrl + " removeByJni: " + check);
		return check;
	}
    
    @Override
	public boolean resumeTask(String refUrl) {
    	boolean result = false;
		TaskCoreInfo taskInfo = getTaskByRefUrl(refUrl);
		Log.d(TAG, "resumeTask refUrl: " + refUrl + " taskInfo: " + taskInfo);
		if (taskInfo != null ) {
			// A task that is already running counts as resumed, and nothing is changed.
			if(taskInfo.status == TaskStatus.PARSING || taskInfo.status == TaskStatus.DOWNLOADING || taskInfo.status == TaskStatus.MERGING) {
				result = true;
			} else if ( taskInfo.status == TaskStatus.PARSING_PAUSE) {
				taskInfo.status = TaskStatus.PARSING;
				// name is still null if the parse has not returned; onComplete will then create
				// the native task, because the status is back to PARSING.
				if(taskInfo.name!=null) {
					if(createTaskByJni(taskInfo)) {
						updateTaskInfo(taskInfo);
					}
				}
				// Returns true even if native creation fails; that failure is reported to the
				// listener through setTaskError.
				result = true;
			} else if (taskInfo.status == TaskStatus.MERGING_PAUSE) {
				taskInfo.status = TaskStatus.MERGING;
				result = true;
			}else if (taskInfo.status == TaskStatus.DOWNLOADING_PAUSE) {
				// The result comes from the native library, and the status is then refreshed from
				// native task info.
				result = DownloadJniWrapper.resumeTask(refUrl);
				updateTaskInfo(taskInfo);
				Log.d(TAG, "resumeTask resumeByJni: " + result + " after resume status: " + taskInfo.status);
			}
		}
		return result;
	}
    
    private boolean createTaskByJni(TaskCoreInfo taskInfo) {
    	boolean result; 
    	final TaskCreateType type = taskInfo.createType; 
    	// Only merge tasks need config.key, so this branch depends on init having run.
    	if (type==TaskCreateType.MERGE) {
    		result = DownloadJniWrapper.createMergeTask(taskInfo.refUrl, taskInfo.name, config.key);
    	} else {
    		result = DownloadJniWrapper.createTask(taskInfo.refUrl, taskInfo.name);
    	}
    	Log.d(TAG, "createTaskByJni result: " + result + " type: " + type);
    	if(result) {
    		updateTaskInfo(taskInfo);
    	} else {
    		// The task is marked ERROR and the listener is told; the entry stays in both maps.
    		setTaskError(taskInfo, ERROR_CREATE_TASK, MSG_CREATE_TASK_ERROR);
    	}
    	return result;
    }
    
   
    @Override
	public boolean pauseTask(String refUrl) {
    	boolean pause = false;
		TaskCoreInfo taskInfo = getTaskByRefUrl(refUrl);
		Log.d(TAG, "pauseTask refUrl: " + refUrl + " taskInfo: " + taskInfo);
		if ( taskInfo != null ) {
			// A task that is already paused returns true without any change.
			if ( taskInfo.status == TaskStatus.PARSING_PAUSE || taskInfo.status == TaskStatus.MERGING_PAUSE || taskInfo.status == TaskStatus.DOWNLOADING_PAUSE) {
				pause = true;
			} else if (taskInfo.status == TaskStatus.PARSING) {
				taskInfo.status = TaskStatus.PARSING_PAUSE;
				pause = true;
			}  else if (taskInfo.status == TaskStatus.MERGING) {
				taskInfo.status = TaskStatus.MERGING_PAUSE;
				pause = true;
			}else if (taskInfo.status == TaskStatus.DOWNLOADING) {
				// The pause result and the new status both come from the native library.
				pause = DownloadJniWrapper.pauseTask(refUrl);
				updateTaskInfo(taskInfo);
				Log.d(TAG, "pauseTask pauseByJni: " + pause + " after pause status: " + taskInfo.status);
			}
		}
		return pause;
	}
    
	@Override
	public void onDownloadComplete(String refUrl) {
		TaskCoreInfo task = getTaskByRefUrl(refUrl);
		Log.i(TAG, "onDownloadComplete refUrl: " + refUrl + " task: " + task);
    	if (task!=null)  {
    		updateTaskInfo(task);
    	}
		// The listener is notified even when no task is stored for this refUrl.
		if (listener != null) {
			listener.onDownloadComplete(refUrl);
		}
	}

	@Override
	public void onMergeComplete(String refUrl, String localPath) {
		TaskCoreInfo task = getTaskByRefUrl(refUrl);
		Log.i(TAG, "onMergeComplete refUrl: " + refUrl + " task: " + task);
		if(task!=null) {
			updateTaskInfo(task);
		}
		if (listener != null) {
			listener.onMergeComplete(refUrl, localPath);
		}
	}
	
	@Override
	public void onDownloadError(String refUrl, int errorCode, String errorDescribe) {
		TaskCoreInfo task = getTaskByRefUrl(refUrl);
		Log.e(TAG, "onDownloadError refUrl: " + refUrl + " errorCode: " + errorCode + " errorDescribe: " + errorDescribe + " task: " + task);
		// Errors for a refUrl with no stored task are logged but not forwarded to the listener.
		if (task!=null) {
			setTaskError(task, errorCode, errorDescribe);
		}
	}
	
	private void setTaskError(TaskCoreInfo task, int errorCode, String errorDescribe) {
		// The status is set before the listener runs, so a listener that queries the task sees
		// ERROR; a later createTask for the same refUrl returns true without parsing again.
		task.status = TaskStatus.ERROR;
		if (listener != null ) {
			listener.onDownloadError(task.refUrl, errorCode, errorDescribe);
		}
	}

	@Override
	public void onComplete(String md, String result, boolean success) {
		TaskCoreInfo task = getTaskByMd(md);
		Log.i(TAG, "onParseFinish md: " + md + " result: " + result + " success: " + success + " task: " + task);
		if (task != null) {
			// A null result counts as a failure even when success is true.
			if (success && result!=null) {
				task.name = result;
				// If the task was paused while parsing, only the name is stored here; resumeTask
				// creates the native task from it later.
				if (task.status == TaskStatus.PARSING) {
					createTaskByJni(task);
				}
			} else {
				setTaskError(task, ERROR_PARSE_URL, MSG_PARSE_URL_ERROR);
			}
		}
	}

	@Override
	public String getVersion() {
		return this.version;
	}

}
