/*
 * Lists, in a vertical RecyclerView, the upload tasks that UploadTaskDaoStorage returns as drafts,
 * and reloads them each time the screen comes back to the front.
 */
package com.dravilix.topvideo.ui.user.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.dravilix.topvideo.R;
import com.dravilix.topvideo.base.activity.BaseToolBarActivity;
import com.dravilix.topvideo.core.upload.storage.UploadTaskDaoStorage;
import com.dravilix.topvideo.ui.user.adapter.UserDraftAdapter;

/**
 * 草稿箱：本地保存、尚未上传的视频。
 */
public class UserDraftActivity extends BaseToolBarActivity {

    private UserDraftAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.yf_act_user_draft);
        setTitle(R.string.yf_user_draft_title);
        RecyclerView listView = (RecyclerView) findViewById(R.id.draft_list);
        listView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new UserDraftAdapter(this);
        listView.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Querying in onResume rather than onCreate picks up drafts added or removed while another
        // screen was open. The query runs on the main thread before the adapter receives the list.
        adapter.setData(new UploadTaskDaoStorage(this).queryDrafts());
    }
}
