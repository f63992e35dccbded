/*
 * Holds one video-address parse request: the caller's sourceId, a generated taskId, the URL,
 * callback, per-task ParseOptions, start time, state, retry count and index. VideoParserPipe
 * attaches the options before submitting, and VideoParser moves the state between Initial,
 * Started, Restart, Canceled and Finish. canRetry and isTimedOut both read the options, so
 * setParser must run before either is called.
 */
package com.dravilix.topvideo.core.videoparse;

import com.dravilix.topvideo.core.videoparse.parser.ParseOptions;

/**
 * 代表一个解析视频地址的任务。
 */

public class ParserTask  {

	private static final String SEPARATOR = "_";
	private String sourceId;    // 任务的标识，通过外面传递进来，通过回调返回
	private String taskId; 		// 任务的标识，由 sourceId 加时间戳生成
	private ParseOptions parser; // 每个任务独立拥有的解析参数
	private String videoUrl; // 视频地址
	private ParseCallback callback; // 回调接口
	private long startTime; //任务开始时间 

	private TaskState state;
	private int retryCount;
	private int index ;

	private Object payload;
	

	public ParserTask(String sourceId,String videoUrl, ParseCallback callback) {
		state = TaskState.Initial;
		retryCount = 0;
		this.index = 0;
		this.callback =null;
		this.sourceId = sourceId;
		// The id is sourceId, an underscore and the creation time in milliseconds, so sourceId
		// "abc" gives something like "abc_1234".
		this.taskId = createTaskId(sourceId);
		this.videoUrl = videoUrl;
		this.callback = callback;
		// Retries never reset this, so isTimedOut and the reported spent time count from
		// construction across every attempt.
		this.startTime = System.currentTimeMillis();
	}

	public String getSourceId(){
		return sourceId;
	}
	
	public String getTaskId() {
		return taskId;
	}


	public String getVideoUrl() {
		return videoUrl;
	}

	public ParseCallback getCallback() {
		return callback;
	}

	
	public void setCallback(ParseCallback callback) {
		this.callback = callback;
	}
	
    public long getStartTime() {
      return startTime;
    }

	public Object getPayload() {
		return payload;
	}

	public void setPayload(Object payload) {
		this.payload = payload;
	}

	public boolean isCanceled() {
		return this.state == TaskState.Canceled;
	}
     
	
	public boolean isFinished(){
		return state == TaskState.Finish;
	}

	
	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public ParseOptions getParser() {
		return parser;
	}

	/**
	 * Protected, so only same-package code such as VideoParserPipe or subclasses can attach
	 * options.
	 */
	protected void setParser(ParseOptions parser) {
		this.parser = parser;
	}
	
	
    /**
     * 更改任务状态,用于任务管理
     */
	public void setState(TaskState state){
		this.state = state;
	}
	
	/**
	 * 任务的状态
	 */
	public TaskState getState(){
		return this.state;
	}


	public int getRetryCount() {
		return retryCount;
	}

	public void setRetryCount(int retryCount) {
		this.retryCount = retryCount;
	}

	public boolean canRetry() {
		// Compares retries already made with the options' limit: with a limit of 2, retries are
		// allowed while the count is 0 or 1.
		return retryCount < parser.getRetryCount();
	}

	public boolean isTimedOut() {
		// Strictly greater, so a task whose elapsed time equals the timeout is not yet timed out.
		return (System.currentTimeMillis() -startTime) > parser.getTimeout() ;

	}

	public boolean matchesUrl(String url) {
		// A task with a null URL matches nothing, not even a null argument.
		return videoUrl != null && videoUrl.equals(url);
	}
	
	
	
	private static String createTaskId(String username) {
		// The StringBuffer constructor needs a non-null string, so sourceId must not be null.
		StringBuffer sb = new StringBuffer(username);
		sb.append(SEPARATOR);
		sb.append(Long.toString(System.currentTimeMillis()));
		return sb.toString();
	}



    /**
     * 代表任务的状态
     */
	public enum TaskState {
		/**
		 * Restart marks a task resubmitted after a failed attempt, which lets dispatchTaskStart
		 * report its start again.
		 */
		Initial, Restart, Started, Canceled, Finish
	}

}
