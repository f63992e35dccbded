/*
 * Keeps the topic message table in step with video uploads through the ContentResolver on the
 * stored Context. addVideoMsg inserts a row for a task once, skipping task ids that already have a
 * row. updateVideoMsgStatus rewrites rows whose task_id, vd or md matches any key in the upload's
 * key set. The delete methods remove rows by task id, by such a key set, or by subject id.
 * buildWhereClause supplies the shared IN-list condition used by the key-set update and delete.
 */
package com.dravilix.topvideo.core.topic;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.dravilix.base.utils.Log;
import com.dravilix.base.utils.TimeUtils;
import com.dravilix.topvideo.core.topic.db.TopicDbContract;
import com.dravilix.topvideo.core.topic.model.TopicMessage;
import com.dravilix.topvideo.core.upload.data.State;
import com.dravilix.topvideo.core.upload.data.UploadBurstInfo;
import com.dravilix.topvideo.core.upload.data.UploadMediaInfo;

import java.util.Iterator;
import java.util.Set;

public class UserTopicMsgController {

    private static final String USER_TOPIC_MSG_TAG = "UserTopicMsgController";

    /**
     * Used only to obtain a ContentResolver on each call.
     */
    private Context context;

    public UserTopicMsgController(Context context) {
        this.context = context;
    }

    public void addVideoMsg(UploadBurstInfo uploadBurstInfo) {
        if (uploadBurstInfo != null) {
            Log.d(USER_TOPIC_MSG_TAG, "addVideoMsg info=" + uploadBurstInfo);
            ContentResolver contentResolver = context.getContentResolver();
            String where = "task_id=?";
            String[] whereArgs = new String[]{String.valueOf(uploadBurstInfo.taskId)};
            Cursor cursor = null;
            try {
                // The existence check makes repeated calls for the same task id harmless. If the
                // query throws, the exception is printed and the method goes on to insert.
                cursor = contentResolver.query(TopicDbContract.MsgColumns.CONTENT_URI, null, where, whereArgs, null);
                if (cursor != null && cursor.getCount() > 0) {
                    Log.e(USER_TOPIC_MSG_TAG, "already have data with taskId = " + uploadBurstInfo.taskId);
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            // No row is written when the upload carries no media info.
            UploadMediaInfo uploadMediaInfo = (UploadMediaInfo) uploadBurstInfo.getUploadData("UPLOAD_MEDIA_INFO");
            if (uploadMediaInfo != null) {
                ContentValues contentValues = new ContentValues();
                contentValues.put("task_id", uploadBurstInfo.taskId);
                contentValues.put("msg", uploadMediaInfo.title);
                contentValues.put("img", uploadMediaInfo.img);
                contentValues.put("path", uploadBurstInfo.filePath);
                contentValues.put("subject_id", uploadMediaInfo.subject_id);
                contentValues.put("anonymity", uploadMediaInfo.anonymity);
                // New rows start in the NONE upload state, with create_time set to the current
                // time.
                contentValues.put("status", State.UploadState.NONE.getValue());
                contentValues.put("length", uploadMediaInfo.length);
                contentValues.put("create_time", TimeUtils.currentTime());
                contentValues.put("md", uploadMediaInfo.md);
                contentValues.put("vd", uploadMediaInfo.vd);
                Uri uri = contentResolver.insert(TopicDbContract.MsgColumns.CONTENT_URI, contentValues);
                Log.d(USER_TOPIC_MSG_TAG, "addVideoMsg->uri=" + uri);
            }
        }
    }

    public void updateVideoMsgStatus(UploadBurstInfo uploadBurstInfo) {
        if (uploadBurstInfo != null) {
            Log.d(USER_TOPIC_MSG_TAG, "updateVideoMsgStatus->info=" + uploadBurstInfo);
            ContentResolver contentResolver = context.getContentResolver();
            try {
                // The where clause comes from the upload's key set, so one call can match several
                // rows by task_id, vd or md. The ids are inlined into the SQL, which is why no
                // selection arguments are passed to update.
                String where = buildWhereClause(uploadBurstInfo.getKeyset());
                UploadMediaInfo uploadMediaInfo = (UploadMediaInfo) uploadBurstInfo.getUploadData("UPLOAD_MEDIA_INFO");
                if (uploadMediaInfo == null) {
                    return;
                }
                ContentValues contentValues = new ContentValues();
                contentValues.put("msg", uploadMediaInfo.title);
                contentValues.put("img", uploadMediaInfo.img);
                contentValues.put("path", uploadBurstInfo.filePath);
                contentValues.put("subject_id", uploadMediaInfo.subject_id);
                contentValues.put("anonymity", uploadMediaInfo.anonymity);
                // The status column is set back to NONE and create_time to the current time on
                // every update. msg_id is filled in here from topicMsgId, which the insert does
                // not set.
                contentValues.put("status", State.UploadState.NONE.getValue());
                contentValues.put("length", uploadMediaInfo.length);
                contentValues.put("create_time", TimeUtils.currentTime());
                contentValues.put("md", uploadMediaInfo.md);
                contentValues.put("vd", uploadMediaInfo.vd);
                contentValues.put("msg_id", uploadMediaInfo.topicMsgId);
                int count = contentResolver.update(TopicDbContract.MsgColumns.CONTENT_URI, contentValues, where, null);
                Log.d(USER_TOPIC_MSG_TAG, "updateVideoMsgStatus->count=" + count + " md=" + uploadMediaInfo.md + " vd=" + uploadMediaInfo.vd);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void deleteVideoMsgByTaskId(String taskID) {
        Log.d(USER_TOPIC_MSG_TAG, "deleteVideoMsgByTaskId->taskID=" + taskID);
        ContentResolver contentResolver = context.getContentResolver();
        String where = "task_id=?";
        String[] whereArgs = new String[]{String.valueOf(taskID)};
        // Only the first matching row is deleted, through a per-row URI built from its dbId;
        // further rows with the same task id are left in place.
        Cursor cursor = contentResolver.query(TopicDbContract.MsgColumns.CONTENT_URI, null, where, whereArgs, null);
        if (cursor != null && cursor.moveToNext()) {
            TopicMessage message = TopicMessage.cursor2TopicMessage(cursor);
            Uri u = Uri.parse("content://com.dravilix.topvideo.core.topic.db.TopicMsgProvider/topic_msgs/" + message.dbId);
            int count = contentResolver.delete(u, null, null);
            Log.d(USER_TOPIC_MSG_TAG, "deleteVideoMsgByTaskId->count=" + count);
        } else {
            Log.d(USER_TOPIC_MSG_TAG, "deleteVideoMsgByTaskId->not found =" + taskID);
        }
        if (cursor != null) {
            cursor.close();
        }
    }

    public void deleteVideoMsgByVd(Set<String> taskIds) {
        ContentResolver contentResolver = context.getContentResolver();
        // Matches rows whose task_id, vd or md is in the given set, and as with the task-id delete
        // only the first row found is removed.
        String where = buildWhereClause(taskIds);
        Cursor cursor = contentResolver.query(TopicDbContract.MsgColumns.CONTENT_URI, null, where, null, null);
        if (cursor != null && cursor.moveToNext()) {
            TopicMessage message = TopicMessage.cursor2TopicMessage(cursor);
            Uri u = Uri.parse("content://com.dravilix.topvideo.core.topic.db.TopicMsgProvider/topic_msgs/" + message.dbId);
            int count = contentResolver.delete(u, null, null);
            Log.d(USER_TOPIC_MSG_TAG, "deleteVideoMsgByVd->count=" + count);
        } else {
            Log.d(USER_TOPIC_MSG_TAG, "deleteVideoMsgByVd->not found =" + taskIds);
        }
        if (cursor != null) {
            cursor.close();
        }
    }

    public void deleteVideoMsgBySubjectId(String subjectId) {
        ContentResolver contentResolver = context.getContentResolver();
        String query = "subject_id=?";
        String[] queryArgs = new String[]{String.valueOf(subjectId)};
        // Deletes every row with this subject id in one call and logs how many were removed.
        int count = contentResolver.delete(TopicDbContract.MsgColumns.CONTENT_URI, query, queryArgs);
        Log.d(USER_TOPIC_MSG_TAG, "deleteVideoMsgBySubjectId->count=" + count);
    }

    /**
     * 构造sql where表达式
     *
     * @param taskIds taskIds
     * @return sql where
     */
    private String buildWhereClause(Set<String> taskIds) {
        // Builds a quoted, comma-separated list once and reuses it for all three columns. For
        // example {"a","b"} gives "task_id in ('a','b') or vd in ('a','b') or md in ('a','b')". An
        // empty set gives "()" in each test.
        StringBuilder builder = new StringBuilder();
        builder.append("(");
        Iterator<String> iterator = taskIds.iterator();
        while (iterator.hasNext()) {
            String taskId = iterator.next();
            // single quotes are doubled so the id stays inside the SQL literal
            builder.append("'").append(String.valueOf(taskId).replace("'", "''")).append("'");
            if (iterator.hasNext()) {
                builder.append(",");
            }
        }
        builder.append(")");
        String inCluase = builder.toString();
        String where = "task_id in " + inCluase + " or vd in " + inCluase + " or md in " + inCluase;
        Log.d(USER_TOPIC_MSG_TAG, "querySql=" + where);
        return where;
    }

}
