/*
 * Lets the user pick one or more user types on a grid during a launch step, then builds and syncs
 * the category list those choices imply before ending the step. Local user types fill the grid at
 * once while a server category request runs in the background; a successful reply is cached, held
 * in serverCategories and marked ready by a handler message. Pressing the experience button posts
 * a message that sends a preference stat and submits categories, using the server list if its
 * message was handled first and the repository list otherwise. When the category sync reports
 * finished, the selected types are saved and a final message calls finishStep.
 */
package com.dravilix.topvideo.ui.video.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.dravilix.base.utils.Log;
import com.dravilix.base.utils.http.OnRequestListener;
import com.dravilix.stat.StatManager;
import com.dravilix.topvideo.R;
import com.dravilix.topvideo.core.setting.SettingHelper;
import com.dravilix.topvideo.core.stat.PreferenceStatEvent;
import com.dravilix.topvideo.core.video.CategoryDebugUtils;
import com.dravilix.topvideo.core.video.CategoryManager;
import com.dravilix.topvideo.core.video.CategoryRepository;
import com.dravilix.topvideo.core.video.cache.CategoryCache;
import com.dravilix.topvideo.core.video.model.Category;
import com.dravilix.topvideo.core.video.model.UserType;
import com.dravilix.topvideo.ui.launch.fragment.BaseStepFragment;
import com.dravilix.topvideo.ui.video.adapter.UserTypeAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户选择类型Fragment
 */
public class SelectUserTypeFragment extends BaseStepFragment implements
        View.OnClickListener, AdapterView.OnItemClickListener {

    private static final String TAG = "SelectUserTypeFragment";

    private List<UserType> userTypes;
    private UserTypeAdapter adapter;
    private TextView experienceButton;
    /**
     * Created in a field initializer, so it binds to the Looper of the thread that constructs the
     * fragment, and every UiHandler case runs there.
     */
    private Handler uiHandler = new UiHandler();
    private CategoryManager categoryManager;
    /**
     * Set only by MSG_SERVER_DATA; submitCategories uses the server list only when this is true
     * and serverCategories is still non-null.
     */
    private boolean serverDataReady = false;
    /**
     * Written from the response listener, then copied and cleared by submitCategories, so a second
     * submit would fall back to the repository list.
     */
    private List<Category> serverCategories = null;

    public Context getHostContext() {
        return q();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return createContentView(inflater);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after onCreateView, so adapter already exists when initUserTypes fills it.
        initUserTypes();
    }

    private View createContentView(LayoutInflater inflater) {
        View root = inflater.inflate(R.layout.yf_frag_topv_user_type, null);
        experienceButton = (TextView) root.findViewById(R.id.experience);
        experienceButton.setOnClickListener(this);
        GridView userTypeView = (GridView) root.findViewById(R.id.user_type);
        adapter = new UserTypeAdapter(q());
        userTypeView.setAdapter(adapter);
        userTypeView.setOnItemClickListener(this);
        return root;
    }

    private void initUserTypes() {
        // Local types fill the grid before the server request is made, so the user can choose
        // without waiting for the network.
        userTypes = CategoryRepository.loadUserTypes(q());
        adapter.setUserTypes(userTypes);
        adapter.notifyDataSetChanged();
        categoryManager = new CategoryManager(q());
        categoryManager.requestServerCategories(new ServerResponseListener());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.experience: {
                // Routed through the handler so the submit sequence runs on the same thread that
                // sets serverDataReady.
                uiHandler.sendEmptyMessage(UiHandler.MSG_START_INIT);
                break;
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        UserType userType = adapter.getUserType(position);
        // A null from the adapter means there is no type at that position and the tap is ignored;
        // otherwise each tap flips the selection on or off.
        if (userType != null) {
            userType.selected = !userType.selected;
            adapter.notifyDataSetChanged();
        }
    }

    private void submitCategories() {
        List<Category> categories = new ArrayList<Category>();
        // Falls back to the repository list when the server reply has not arrived or its message
        // has not been handled yet.
        if (!serverDataReady || serverCategories == null) {
            categories = CategoryRepository.loadCategories(q());
        } else {
            Log.d(TAG, "handleSelectedCategoryList server");
            categories.addAll(serverCategories);
            serverCategories = null;
            // Clears the server-category-update setting once the server list has been used.
            SettingHelper.setServerCategoryUpdate(q(), false);
            Log.d(TAG, "first start ! wo got server list,so next time start wo don't sync db!");
        }
        List<Category> selectedCategories = new ArrayList<Category>();
        // Each category's attr is rewritten in place; those left nonzero form the list posted to
        // the server, while the full list is synced.
        for (Category category : categories) {
            category.attr = computeAttr(category);
            if (category.attr != 0) {
                selectedCategories.add(category);
            }
        }
        CategoryDebugUtils.printCategories(categories, TAG, "handleSelectedCategoryList");
        categoryManager.syncCategories(categories, new CategoryManager.SyncCallback() {
            @Override
            public void onSyncFinished() {
                for (UserType userType : userTypes) {
                    // Types are saved only while q() is non-null; the finish message is sent
                    // either way.
                    if (userType.selected && q() != null) {
                        CategoryDebugUtils.saveUserType(q(), userType.typeId.ordinal());
                    }
                }
                uiHandler.sendEmptyMessage(UiHandler.MSG_FINISH);
            }
        });
        CategoryDebugUtils.printCategories(selectedCategories, TAG, "categoryListForStat");
        // Posting starts right after syncCategories is called, without waiting for onSyncFinished.
        postCategories(selectedCategories);
    }

    private void postCategories(List<Category> selectedCategories) {
        CategoryDebugUtils.printCategories(selectedCategories, TAG, "postSelectCategorys");
        categoryManager.postSelectedCategories(selectedCategories);
    }

    private int computeAttr(Category category) {
        // A category is wanted when its group is the DEFAULT ordinal or matches the ordinal of any
        // selected user type.
        boolean attr = (category.group == UserType.UserTypeId.DEFAULT.ordinal());
        if (!attr) {
            for (UserType type : userTypes) {
                if (type.selected && type.typeId.ordinal() == category.group) {
                    attr = true;
                    break;
                }
            }
        }
        // Example: group 3 with a selected type of ordinal 3 and attr 0 returns 99; a category
        // matching no selected type with attr 5 keeps 5 and still counts as selected; one matching
        // nothing with attr 0 returns 0.
        if (attr && category.attr == 0) {
            return 99;
        }
        return category.attr != 0 ? category.attr : 0;
    }

    private void handleServerCategories(List<Category> categories) {
        CategoryDebugUtils.printCategories(categories, TAG, "serverData");
        this.serverCategories = categories;
        // serverCategories is set on the listener's thread, but the ready flag is only raised once
        // the handler processes this message.
        uiHandler.sendEmptyMessage(UiHandler.MSG_SERVER_DATA);
    }

    private void sendPreferenceStat() {
        // Collects the typeIds of selected types in list order; an empty list is still sent when
        // nothing is selected.
        List<UserType> dataProvider = this.userTypes;
        List<UserType.UserTypeId> selectedValues = new ArrayList<UserType.UserTypeId>();
        for (UserType type : dataProvider) {
            if (type.selected) {
                selectedValues.add(type.typeId);
            }
        }

        Log.i(TAG, "sendStat>>>PreferenceStatEvent");
        PreferenceStatEvent statEvent = new PreferenceStatEvent();
        statEvent.setSelectedValues(selectedValues);
        StatManager.getInstance(getHostContext()).sendEvent(getHostContext(), statEvent);
    }

    private class UiHandler extends Handler {

        public static final int MSG_SERVER_DATA = 0;
        public static final int MSG_START_INIT = 1;
        public static final int MSG_FINISH = 2;

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case MSG_SERVER_DATA: {
                    serverDataReady = true;
                    break;
                }
                case MSG_START_INIT: {
                    // Disabling the button stops further clicks from posting MSG_START_INIT again
                    // while the sync runs.
                    experienceButton.setEnabled(false);
                    if (q() != null) {
                        experienceButton.setText(q().getString(R.string.yf_topv_init_progress));
                    }
                    // The stat and the submit both read the current selections, and the
                    // user-type-selected setting is stored only after both have started.
                    sendPreferenceStat();
                    submitCategories();
                    SettingHelper.setUserTypeSelected(q(), true);
                    break;
                }
                case MSG_FINISH: {
                    finishStep();
                    break;
                }
            }
        }
    }

    private class ServerResponseListener implements OnRequestListener {
        @Override
        public void onResponse(String url, int state, Object response, int type) {
            Log.d(TAG, "onResponse url: " + url + " state: " + state + " result: " + response + " type: " + type);
            // Only a reply with type 1, state 1 and a List body is used; any other response leaves
            // the fragment on the repository list.
            if (type == 1 && state == 1 && response != null && response instanceof List) {
                List<Category> categories = CategoryDebugUtils.toCategoryList((List) response);
                // The cache write is skipped when q() is null, but the categories are still handed
                // on.
                if (q() != null) {
                    CategoryCache.saveCategories(q(), categories);
                }
                handleServerCategories(categories);
            }
        }
    }
}
