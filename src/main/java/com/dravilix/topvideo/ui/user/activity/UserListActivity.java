/*
 * Hosts a UserListFragment built from the list type and user id in the intent, and sets the title
 * from that type.
 */
package com.dravilix.topvideo.ui.user.activity;

import android.os.Bundle;

import com.dravilix.topvideo.R;
import com.dravilix.topvideo.base.activity.BaseToolBarActivity;
import com.dravilix.topvideo.ui.user.fragment.UserListFragment;

/**
 * 用户列表：关注(1)、粉丝(2)或推荐(3)，类型与用户 id 来自 extras。
 */
public class UserListActivity extends BaseToolBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.yf_act_user_list);
        // A missing type falls back to 3 and the recommend title. Any value other than 1 or 2 also
        // gets that title.
        int type = getIntent().getIntExtra("extra_user_follow_page_type", 3);
        String userId = getIntent().getStringExtra("extra_user_id");
        setTitle(type == 1 ? R.string.yf_user_follow_title : type == 2 ? R.string.yf_user_fans_title
                : R.string.yf_user_recommend_title);
        // On recreation the fragment manager restores the fragment itself, so it is added only on
        // a first start; otherwise a second copy would be stacked.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.user_list_container, UserListFragment.newInstance(type, userId)).commit();
        }
    }
}
