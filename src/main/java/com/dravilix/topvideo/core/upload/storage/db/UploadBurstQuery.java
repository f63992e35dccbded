/*
 * Loads every upload task row whose state is not FINISH and rebuilds each one as an
 * UploadBurstInfo. Column indexes are looked up once by name before the row loop. Each field is
 * copied only when its column exists (index zero or more), so a table lacking some columns still
 * loads. Each row's values are split between the burst info itself and attachment objects stored
 * under string keys with putUploadData: media info, transform param, transcode info and
 * after-finish executer. ensureTransformParam lets several columns write into one TransformParam
 * that is created on first use.
 */
package com.dravilix.topvideo.core.upload.storage.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.dravilix.base.utils.json.JacksonUtils;
import com.dravilix.topvideo.core.upload.data.AfterFinishExecuter;
import com.dravilix.topvideo.core.upload.data.State;
import com.dravilix.topvideo.core.upload.data.TranscodeInfo;
import com.dravilix.topvideo.core.upload.data.TransformParam;
import com.dravilix.topvideo.core.upload.data.UploadBurstInfo;
import com.dravilix.topvideo.core.upload.data.UploadMediaInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class UploadBurstQuery {
	/**
	 * 查询上传中的数据
	 */
	public static List<UploadBurstInfo> queryUnfinishedBursts(SQLiteDatabase db, String tableName) {
		Cursor cursor = null;
		List<UploadBurstInfo> infoList = new ArrayList<UploadBurstInfo>();
		try {
			cursor = db.query(tableName, null, "state != ?", new String[] { String.valueOf(State.UploadState.FINISH.getValue()) }, null, null, null,
					null);
			if (cursor != null && cursor.moveToFirst()) {
				// getColumnIndex gives -1 for a missing column, and every guard below relies on
				// that, so a missing column leaves the matching field at its default.
				int $task_id = cursor.getColumnIndex("task_id");
				int $upload_title = cursor.getColumnIndex("upload_title");
				int $upload_msg = cursor.getColumnIndex("upload_msg");
				int $upload_lnglat = cursor.getColumnIndex("upload_lnglat");
				int $upload_provience = cursor.getColumnIndex("upload_provience");
				int $upload_city = cursor.getColumnIndex("upload_city");
				int $upload_prefectures = cursor.getColumnIndex("upload_prefectures");
				int $upload_address = cursor.getColumnIndex("upload_address");
				int $rotation_Angle = cursor.getColumnIndex("rotation_Angle");
				int $cover_time = cursor.getColumnIndex("cover_time");
				int $frame_rate = cursor.getColumnIndex("frame_rate");
				int $file_path = cursor.getColumnIndex("file_path");
				int $net_mode = cursor.getColumnIndex("net_mode");
				int $subject_id = cursor.getColumnIndex("subject_id");
				int $auto_destroy = cursor.getColumnIndex("auto_destroy");
				int $anonymity = cursor.getColumnIndex("anonymity");
				int $status = cursor.getColumnIndex("STATUS");
				int $img = cursor.getColumnIndex("img_path");
				int $vd = cursor.getColumnIndex("video_id");
				int $md = cursor.getColumnIndex("media_id");
				int $url = cursor.getColumnIndex("url");
				int $time = cursor.getColumnIndex("time");
				int $read_count = cursor.getColumnIndex("read_count");
				int $summary_img = cursor.getColumnIndex("summary_img");
				int $destroy_time = cursor.getColumnIndex("destroy_time");
				int $topic_title = cursor.getColumnIndex("subject_title");
				int $state = cursor.getColumnIndex("state");
				int $lengthTime = cursor.getColumnIndex("length_time");
				int $afterExcuteClass = cursor.getColumnIndex("after_excute_class");
				int $afterExcuteParams = cursor.getColumnIndex("after_excute_params");
				int $shoot = cursor.getColumnIndex("shoot");
				int $street = cursor.getColumnIndex("street");
				int $server_transcode = cursor.getColumnIndex("server_encode");
				int $is_transcode = cursor.getColumnIndex("is_transcode");
				int $transcode_info = cursor.getColumnIndex("transcode_info");
				int $source_md = cursor.getColumnIndex("source_md");
				do {
					UploadBurstInfo info = new UploadBurstInfo();
					if ($task_id >= 0) {
						info.taskId = cursor.getString($task_id);
					}

					UploadMediaInfo uploadMediaInfo = new UploadMediaInfo();
					if ($upload_title >= 0) {
						uploadMediaInfo.title = cursor.getString($upload_title);
					}

					if ($upload_msg >= 0) {
						uploadMediaInfo.msg = cursor.getString($upload_msg);
					}

					if ($upload_lnglat >= 0) {
						uploadMediaInfo.lnglat = cursor.getString($upload_lnglat);
					}
					if ($upload_provience >= 0) {
						uploadMediaInfo.provience = cursor.getString($upload_provience);
					}
					if ($upload_city >= 0) {
						uploadMediaInfo.city = cursor.getString($upload_city);
					}
					if ($upload_prefectures >= 0) {
						uploadMediaInfo.prefecture = cursor.getString($upload_prefectures);
					}
					if ($upload_address >= 0) {
						uploadMediaInfo.address = cursor.getString($upload_address);
					}
					
					// Stays null unless at least one of rotation_Angle, cover_time, frame_rate or
					// server_encode exists. Each of those branches passes the current object
					// through ensureTransformParam, so all of them write into the same instance.
					TransformParam transformParam = null;
					if ($rotation_Angle >= 0) {
						transformParam = ensureTransformParam(transformParam);
						transformParam.rotationAngle = cursor.getInt($rotation_Angle);
					}
					if ($cover_time >= 0) {
						transformParam = ensureTransformParam(transformParam);
						transformParam.coverTime = cursor.getString($cover_time);
					}
					if ($frame_rate >= 0) {
						transformParam = ensureTransformParam(transformParam);
						transformParam.frameRate = cursor.getInt($frame_rate);
					}

					if ($file_path >= 0) {
						info.filePath = cursor.getString($file_path);
					}
					if ($net_mode >= 0) {
						info.netMode = cursor.getString($net_mode);
					}
					if ($subject_id >= 0) {
						uploadMediaInfo.subject_id = cursor.getInt($subject_id);
					}
					if ($auto_destroy >= 0) {
						uploadMediaInfo.autoDestroy = cursor.getInt($auto_destroy);
					}
					if ($anonymity >= 0) {
						uploadMediaInfo.anonymity = cursor.getInt($anonymity);
					}
					if ($status >= 0) {
						// Status and state are stored as ints and turned back into enum values
						// through formatValue.
						uploadMediaInfo.status = State.ServerStatus.formatValue(cursor.getInt($status));
					}
					if ($vd >= 0) {
						uploadMediaInfo.vd = cursor.getString($vd);
						// The video id is also registered as a key on the burst info; source_md is
						// added the same way further down, so one task can carry two keys.
						info.addKey(uploadMediaInfo.vd);
					}
					if ($md >= 0) {
						uploadMediaInfo.md = cursor.getString($md);
					}
					if ($url >= 0) {
						uploadMediaInfo.url = cursor.getString($url);
					}

					// time is stored as text. "1500" gives createTime 1500, while an unparsable
					// value such as "abc" is caught and printed, which leaves createTime at its
					// default and still keeps the row. Null or empty text skips parsing.
					if ($time >= 0) {
						String timeStr = cursor.getString($time);
						if (!TextUtils.isEmpty(timeStr)) {
							try {
								info.createTime = Long.parseLong(timeStr);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}

					if ($read_count >= 0) {
						uploadMediaInfo.read_count = cursor.getInt($read_count);
					}

					if ($summary_img >= 0) {
						uploadMediaInfo.summary_img = cursor.getString($summary_img);
					}

					// Same text-to-long handling as time, applied to the media info's
					// destroy_time.
					if ($destroy_time >= 0) {
						String timeStr = cursor.getString($destroy_time);
						if (!TextUtils.isEmpty(timeStr)) {
							try {
								uploadMediaInfo.destroy_time = Long.parseLong(timeStr);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}

					if ($topic_title >= 0) {
						uploadMediaInfo.subject_title = cursor.getString($topic_title);
					}

					if ($state >= 0) {
						info.state = State.UploadState.formatValue((cursor.getInt($state)));
					}

					if ($img >= 0) {
						uploadMediaInfo.img = cursor.getString($img);
					}

					if ($lengthTime >= 0) {
						uploadMediaInfo.length = cursor.getInt($lengthTime);
					}

					// The executer is created only when the class column exists; the params column
					// is parsed from JSON into a HashMap and attached only to an executer that was
					// already created.
					AfterFinishExecuter executer = null;
					if ($afterExcuteClass >= 0) {
						executer = new AfterFinishExecuter();
						executer.uploadedExcuteClass = cursor.getString($afterExcuteClass);
					}
					if ($afterExcuteParams >= 0) {
						if (executer != null) {
							String excuteParamsStr = cursor.getString($afterExcuteParams);
							executer.excuteParams = JacksonUtils.shareJacksonUtils().parseJson2Obj(excuteParamsStr, HashMap.class);
						}
					}
					
					if($shoot >= 0) {
						uploadMediaInfo.operationSource = cursor.getInt($shoot);
					}
					if($street >= 0) {
	                    uploadMediaInfo.street = cursor.getString($street);
                    }
					//------------transoformParam--------
					if ($server_transcode >= 0) {
                        transformParam = ensureTransformParam(transformParam);
                        transformParam.serverTranscode = cursor.getInt($server_transcode);
                    }
					//----------转码--------------
		            boolean isTranscode = $is_transcode >= 0 && cursor.getInt($is_transcode) == 1;
                    TranscodeInfo transcodeInfo = null;
                    if ($transcode_info >= 0 && isTranscode) {
                        transcodeInfo = JacksonUtils.shareJacksonUtils().parseJson2Obj(cursor.getString($transcode_info), TranscodeInfo.class,
                                JacksonUtils.FeatureType.IGNORE_ANNOTATIONS);
                    }
                    if ($source_md >= 0) {
                        info.addKey(cursor.getString($source_md));
                    }
                    //----------------放入上传数据----------
					info.putUploadData("UPLOAD_MEDIA_INFO", uploadMediaInfo);
					if (transcodeInfo != null) {
						info.putUploadData("TRANSCODE_INFO", transcodeInfo);
					}
					if (transformParam != null) {
					    info.putUploadData("UPLOAD_TRANSFORM_PARAM", transformParam);
                    }
					if (executer != null) {
						info.putUploadData("UPLOAD_AFTER_FINISH_EXECUTER", executer);
					}
					
					infoList.add(info);
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Closing in finally releases the cursor on both the normal path and the exception
			// path.
			if (cursor != null) {
				cursor.close();
			}
		}
		return infoList;
	}
	
	/**
	 * Returns the given instance unchanged, or a new TransformParam when it is null; callers must
	 * reassign the result to keep the new object.
	 */
	public static TransformParam ensureTransformParam(TransformParam transformParam) {
        return transformParam == null ? new TransformParam() : transformParam;
    }
}
