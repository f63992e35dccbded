/*
 * Record of one upload task. It holds the task's identity (a task id plus a set of extra keys),
 * its file, progress, state, error details and uploaded block list, plus a map of typed
 * BaseUploadData entries by key. The put methods create the map on first use and ignore null
 * input, and getUploadData returns null until something is stored. equals treats two tasks as the
 * same when their ids match or their keys overlap. compareTo sorts unfinished tasks before
 * finished ones, newest first.
 */
package com.dravilix.topvideo.core.upload.data;

import android.text.TextUtils;

import com.dravilix.base.utils.json.BaseJsonData;
import com.dravilix.topvideo.core.upload.data.State.UploadState;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class UploadBean implements BaseJsonData,Comparable<UploadBean> {
	public String taskId;
	public String filePath;
	public String netMode;
	/**
	 * Extra identifiers for this task, besides taskId, that equals matches against; it stays null
	 * until addKey or addKeys runs.
	 */
	private Set<String> keyset;
	public long createTime;
	
	public int progress;
	public UploadState state;
	public long fileSize;
	public String faileMessage;
	public int errorCode;
	public int retryTimes;
	
	public long fileId;
	public long[] uploadedBlocks;
	
	/**
	 * Typed upload entries by key. It stays null until a put method stores something, so
	 * getAllUploadData can return null.
	 */
	protected Map<String, BaseUploadData> uploadDatas;

	/**
	 * A null data value is ignored and leaves the map untouched; an existing key is replaced.
	 */
	public void putUploadData(String key, BaseUploadData data) {
		if (data != null) {
			if (uploadDatas == null) {
				uploadDatas = new HashMap<String, BaseUploadData>();
			}
			uploadDatas.put(key, data);
		}
	}

	public void putAllUploadData(Map<String, BaseUploadData> datas) {
		if (datas != null) {
			if (uploadDatas == null) {
				uploadDatas = new HashMap<String, BaseUploadData>();
			}
			uploadDatas.putAll(datas);
		}
	}

	public void removeUploadData(String key) {
		if (uploadDatas != null) {
			uploadDatas.remove(key);
		}
	}
	
	/**
	 * The cast is unchecked: asking for the wrong subtype compiles, but fails with a
	 * ClassCastException where the result is assigned to the wrong type.
	 */
	@SuppressWarnings("unchecked")
	public <T extends BaseUploadData> T getUploadData(String key) {
		if (uploadDatas == null) {
			return null;
		}
		return (T) uploadDatas.get(key);
	}
	
	/**
	 * Returns the field itself, so changes made through the returned map change this bean.
	 */
	public Map<String, BaseUploadData> getAllUploadData() {
		return uploadDatas;
	}
	
	public void addKey(String key) {
		if (keyset == null) {
			keyset = new HashSet<String>();
		}
		keyset.add(key);
	}

	/**
	 * The keys are added to the set held in keyset; a null argument makes addAll throw a
	 * NullPointerException.
	 */
	public void addKeys(Set<String> keys) {
		if (keyset == null) {
			keyset = new HashSet<String>();
		}
		keyset.addAll(keys);
	}

	public Set<String> getKeyset() {
		return keyset;
	}
	
	/**
	 * Checks run in order. First comes a matching taskId that is not empty. Otherwise, and only
	 * when both keysets exist, the beans are equal if the other keyset holds this taskId, this
	 * keyset holds the other taskId, or the two keysets share any key. For example, a task with id
	 * A equals a task with id B whose keys are {A}. Objects that are not UploadBeans fall back to
	 * Object.equals.
	 */
	@Override
	public boolean equals(Object object){
		boolean isEqual= false;
		if(null == object){
			isEqual = false;
		}else if(object instanceof UploadBean){
			UploadBean bean = (UploadBean) object;
			// A null or empty taskId never matches by id, so such tasks can only match through
			// their keysets.
			if (! TextUtils.isEmpty(taskId) && taskId.equals(bean.taskId)) {
				isEqual = true;
			} else if (keyset != null && bean.keyset != null) {
				if (bean.keyset.contains(this.taskId)) {
					isEqual = true;
				} else if (this.keyset.contains(bean.taskId)) {
					isEqual = true;
				} else {
					for (String key : this.keyset) {
						if (bean.keyset.contains(key)) {
							isEqual = true;
							break;
						}
					}
				}
			}
		}else{
			isEqual = super.equals(object);
		}
		return isEqual;
	}

	/**
	 * Unfinished tasks come before FINISH tasks, and within the same group the newer createTime
	 * comes first. For example, an unfinished task at time 100 against a FINISH task at time 200
	 * gets -1 from the finish rule, and the time does not override it. Equal groups with equal
	 * times, or a null argument, give 0.
	 */
	@Override
	public int compareTo(UploadBean another) {
		int result;
		if(null == another){
			result = 0;
		}else{
			//完成的任务始终排在后面
			if(UploadState.FINISH == another.state && UploadState.FINISH != state){
				result =  -1;
			}else if(UploadState.FINISH != another.state &&UploadState.FINISH == state){
				result = 1;
			}else{
				result = 0;
			}
			
			// createTime only decides the order when the finish rule left the result at 0; a
			// larger createTime on the other task puts this one after it.
			if(another.createTime > createTime){
				result = result == 0 ? 1 : result;
			}else if(another.createTime < createTime){
				result = result == 0 ? -1 : result;
			}
		}
		
		return result;
	}

	@Override
	public String toString() {
		return "[taskId=" + taskId + ", filePath=" + filePath + 
				", netMode=" + netMode + ", keyset=" + keyset + ", createTime="
				+ createTime + ", progress=" + progress + ", state=" + state
				+ ", fileSize=" + fileSize + ", faileMessage=" + faileMessage
				+ ", errorCode=" + errorCode + ", retryTimes=" + retryTimes 
				+ ", fileId="	+ fileId
				+ ", uploadedBlocks= { " + Arrays.toString(uploadedBlocks) + " }"
				+ ", uploadDatas=" + uploadDatas + "]";
	}
}
