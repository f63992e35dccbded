/*
 * Presents interest tags in a flow layout, lets the user pick several, and on confirmation records
 * the chosen interest ids and passes them to InterestController. Interests come from the
 * "interest_list" argument, and tag positions picked in the layout are mapped to interest ids.
 * Category data that arrives through categoryListener, from the loader or, on failure, from a
 * bundled JSON asset, is handed to a CategoryController. Either of its change callbacks posts a
 * message to CategoryMessageHandler, which finishes the step with the fragment's arguments.
 */
package com.dravilix.topvideo.ui.launch.fragment;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.dravilix.base.utils.FileUtils;
import com.dravilix.base.utils.Log;
import com.dravilix.base.utils.json.JacksonUtils;
import com.dravilix.base.widget.adapter.TagAdapter;
import com.dravilix.base.widget.tabview.FlowLayout;
import com.dravilix.base.widget.tabview.TagFlowLayout;
import com.dravilix.topvideo.R;
import com.dravilix.topvideo.core.category.CategoryController;
import com.dravilix.topvideo.core.category.InterestController;
import com.dravilix.topvideo.core.category.model.Category;
import com.dravilix.topvideo.core.category.model.Interest;
import com.dravilix.topvideo.core.setting.SettingHelper;
import com.dravilix.topvideo.core.stat.StatEventFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class SelectInterestFragment extends BaseStepFragment implements View.OnClickListener {

    private static final String LOG_TAG = "SelectInterestFragment";

    private TagFlowLayout tagLayout;
    private Button experienceButton;
    private View rootView;
    private List<Interest> interests;
    /**
     * Interest ids, not positions, of the current selection, rebuilt from the tag layout on each
     * change; created in setupData.
     */
    private List<Integer> selectedIds;
    /**
     * Number of consecutive tags that share one background and text color.
     */
    private static final int ITEMS_PER_ROW = 4;
    private InterestTagAdapter tagAdapter;
    /**
     * Background and text color styles are indexed together, so both arrays need the same length;
     * the index wraps using itemTextColors.length.
     */
    private final int[] itemBackgrounds = new int[]{
            R.drawable.yf_interest_type1_bg,
            R.drawable.yf_interest_type2_bg,
            R.drawable.yf_interest_type3_bg,
            R.drawable.yf_interest_type4_bg,
            R.drawable.yf_interest_type5_bg,
            R.drawable.yf_interest_type6_bg
    };

    private final int[] itemTextColors = new int[]{
            R.color.yf_interest_type1_text_color,
            R.color.yf_interest_type2_text_color,
            R.color.yf_interest_type3_text_color,
            R.color.yf_interest_type4_text_color,
            R.color.yf_interest_type5_text_color,
            R.color.yf_interest_type6_text_color
    };

    private static final int[] linesPerRow = {3, 2, 3, 3, 4, 3, 2, 3, 3, 4};
    private LayoutInflater inflater;
    private InterestController categoryLoader;
    private CategoryMessageHandler messageHandler;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Log.d(LOG_TAG, "onCreateView()");
        this.inflater = inflater;
        rootView = inflater.inflate(R.layout.yf_frag_select_interest, container, false);
        bindViews();
        setupListeners();
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pending handler messages are dropped so that a queued MSG_CATEGORY_LOADED cannot call
        // stepFinish on a destroyed fragment.
        categoryListener = null;
        messageHandler.removeCallbacksAndMessages(null);
    }

    private void setupData() {
        // Created during onViewCreated on the main thread, so the no-argument Handler binds to
        // that thread's Looper, and messages posted from the category callbacks are handled there.
        messageHandler = new CategoryMessageHandler();
        categoryLoader = new InterestController(getActivity());
        categoryLoader.setCategoryListener(categoryListener);
        selectedIds = new ArrayList<>();
        // getArguments() must be non-null here; if the list is missing, no adapter is set and no
        // tags are shown.
        interests = getArguments().getParcelableArrayList("interest_list");
        if (interests != null) {
            Log.d(LOG_TAG, "set TagFloawLayout Adapter");
            tagAdapter = new InterestTagAdapter(interests);
            tagLayout.setAdapter(tagAdapter);
        }
    }


    private void bindViews() {
        tagLayout = (TagFlowLayout) rootView.findViewById(R.id.yf_interest_contain_layout);
        tagLayout.setLinesCount(linesPerRow);
        experienceButton = (Button) rootView.findViewById(R.id.yf_experience_btn);
    }

    private void setupListeners() {
        Log.d(LOG_TAG, "initView()");
        experienceButton.setOnClickListener(this);
        tagLayout.setOnSelectListener(new TagFlowLayout.OnSelectListener() {
            @Override
            public void onSelected(Set<Integer> selectSet) {
                // selectSet holds tag positions, so each one is looked up in interests to get its
                // id; the list is rebuilt from scratch in the set's iteration order.
                selectedIds.clear();
                for (Integer index : selectSet) {
                    selectedIds.add(interests.get(index).id);
                }
                Log.d(LOG_TAG, selectedIds.toString());
            }
        });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.yf_experience_btn:
                // The button is disabled and shows a progress text so the ids are not saved twice;
                // it is not re-enabled here, and the fragment leaves only when MSG_CATEGORY_LOADED
                // is handled.
                experienceButton.setClickable(false);
                experienceButton.setText(getString(R.string.yf_topv_init_progress));
                statInterestSelected(selectedIds);
                categoryLoader.saveInterestIds(selectedIds);
                categoryLoader.updateInterestOrder(selectedIds);
                break;
        }
    }

    private class InterestTagAdapter extends TagAdapter<Interest> {

        public InterestTagAdapter(List<Interest> datas) {
            super(datas);
        }

        @Override
        public View getView(FlowLayout parent, int position, Interest interest) {
            Log.d(LOG_TAG, "getView at" + position);
            TextView tv = (TextView) inflater.inflate(R.layout.yf_item_interest,
                    tagLayout, false);
            // Every ITEMS_PER_ROW tags share a style, cycling through the six styles: position 9
            // gives 9 / 4 = 2, the third style, and position 25 gives 6, which wraps to 6 % 6 = 0,
            // the first.
            int tabIndex = position / ITEMS_PER_ROW;
            if (tabIndex >= itemTextColors.length) {
                tabIndex = tabIndex % itemTextColors.length;
            }
            tv.setBackgroundResource(itemBackgrounds[tabIndex]);
            // The text color resource is an XML color state list that is parsed here; on failure
            // the error is only logged, and the text keeps the layout's color.
            XmlResourceParser xmlResourceParser = parent.getContext().getResources().getXml(itemTextColors[tabIndex]);
            try {
                ColorStateList csl = ColorStateList.createFromXml(getResources(), xmlResourceParser);
                tv.setTextColor(csl);
            } catch (Exception e) {
                Log.d(LOG_TAG, e.toString());
            }
            tv.setText(interest.name);
            return tv;
        }
    }

    private void statInterestSelected(List<Integer> selectedIds) {
        StatEventFactory.statInterestSelectedEvent(getActivity().getApplicationContext(), selectedIds.toArray());
    }


    /**
     * Path within the app's assets of the bundled category JSON, which onCategoriesFailed reads.
     */
    private static String CATEGORY_ASSET_FILE = "category/category.json";

    private InterestController.CategoryListener categoryListener = new InterestController.CategoryListener() {

        @Override
        public void onCategoriesLoaded(List<Category> list) {
            Log.d(LOG_TAG, "mCategoryOfInterestLoadListener onCategoryOfInterestListLoad");
            // getActivity() is null once the fragment is detached, so a late callback is ignored.
            FragmentActivity activity = SelectInterestFragment.this.getActivity();
            if (activity != null) {
                // The loaded path stores category data state 3, and the asset fallback below
                // stores 2.
                SettingHelper.setCategoryDataState(activity, 3);
                loadCategories(list, activity);
            }
        }

        @Override
        public void onCategoriesFailed() {
            Log.d(LOG_TAG, "mCategoryOfInterestLoadListener onRequestError");
            FragmentActivity activity = SelectInterestFragment.this.getActivity();
            if (activity != null) {
                // 读取assets中的文件
                String json = FileUtils.readAsset(activity, CATEGORY_ASSET_FILE);
                Log.d(LOG_TAG, json);
                // The asset JSON is parsed into Category objects and goes through the same
                // loadCategories path as loaded data.
                List<Category> categories = JacksonUtils.shareJacksonUtils().parseJson2List(json, Category.class);
                SettingHelper.setCategoryDataState(activity, 2);
                loadCategories(categories, activity);
            }
        }
    };

    private void loadCategories(List<Category> categories, Context context) {
        // A null list or context sends no message, so the step does not finish on that path.
        if (categories != null && context != null) {
            CategoryController controller = new CategoryController(context);
            // The change and no-change callbacks post the same message, so the step ends whichever
            // way updateCategories reports.
            controller.addChangeListener(new CategoryController.CategoryChangeListener() {

                @Override
                public void onCategoriesChanged() {
                    Log.d(LOG_TAG, "server category list onCategoryDataChanged ");
                    SelectInterestFragment.this.messageHandler.sendEmptyMessage(CategoryMessageHandler.MSG_CATEGORY_LOADED);
                }

                @Override
                public void onCategoriesUnchanged() {
                    Log.d(LOG_TAG, "server category list onCategoryDataNoChanged ");
                    SelectInterestFragment.this.messageHandler.sendEmptyMessage(CategoryMessageHandler.MSG_CATEGORY_LOADED);
                }
            });
            controller.updateCategories(categories);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }


    private class CategoryMessageHandler extends Handler {
        /**
         * Message code shared by both CategoryController callbacks.
         */
        public static final int MSG_CATEGORY_LOADED = 1001;

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_CATEGORY_LOADED:
                    Log.d(LOG_TAG, " LOAD_CATEGORY_FINISH");
                    // Clears duplicate finish messages so stepFinish runs only once per load.
                    messageHandler.removeCallbacksAndMessages(null);
                    stepFinish(getArguments());
                    break;
            }
        }
    }

}
