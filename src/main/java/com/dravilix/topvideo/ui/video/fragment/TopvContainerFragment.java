/*
 * Hosts the home screen's category tabs: a sliding tab strip bound to a pager whose pages are
 * built from category data, with a category-editing panel shown as a child fragment on top.
 * Categories come from the category controller through onHomeCategoriesLoaded. setCategoryData
 * turns them into page data on the first load, and updateCategoryPages merges later loads. Both
 * then request ads, which onAdsLoaded attaches to pages by category id. The panel moves between
 * Close, Open and Edit through the edit button, the Back key and the edit fragment's callbacks.
 * Lifecycle and gesture events are forwarded to whichever page the pager currently shows.
 * Presenters are built in onCreate, but the pager and adapter exist only after onViewCreated, so
 * the forwarding methods depend on that order.
 */
package com.dravilix.topvideo.ui.video.fragment;

import android.animation.ObjectAnimator;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.flyco.tablayout.SlidingTabLayout;
import com.dravilix.base.utils.IntentUtils;
import com.dravilix.base.utils.Log;
import com.dravilix.base.utils.network.NetworkMonitor;
import com.dravilix.base.utils.network.NetworkType;
import com.dravilix.base.utils.network.NetworkUtils;
import com.dravilix.base.widget.BadgeView;
import com.dravilix.base.widget.CustomViewPager;
import com.dravilix.stat.StatManager;
import com.dravilix.topvideo.R;
import com.dravilix.topvideo.base.fragment.BaseThemeFragment;
import com.dravilix.topvideo.core.category.CategoryAdPresenter;
import com.dravilix.topvideo.core.category.CategoryController;
import com.dravilix.topvideo.core.category.model.Category;
import com.dravilix.topvideo.core.category.model.CategoryAd;
import com.dravilix.topvideo.core.player.VideoPlayerPresenter;
import com.dravilix.topvideo.core.stat.CategoryAdStatManager;
import com.dravilix.topvideo.core.stat.StatEventFactory;
import com.dravilix.topvideo.ui.video.activity.TabChangeListener;
import com.dravilix.topvideo.ui.video.adapter.CategoryPagerAdapter;
import com.dravilix.topvideo.ui.video.page.TopvPageFactory;
import com.dravilix.topvideo.ui.video.page.base.BaseCategoryPage;
import com.dravilix.topvideo.ui.video.page.base.CategoryPageData;
import com.dravilix.topvideo.ui.video.page.base.PageSwitcher;
import com.dravilix.topvideo.ui.video.widget.TabPageListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class TopvContainerFragment extends BaseThemeFragment implements
        ViewPager.OnPageChangeListener,
        View.OnClickListener,
        CategoryAdPresenter.AdsLoadedCallback,
        CategoryController.CategoryChangeListener,
        CategoryController.CategoryLoadListener,
        TabChangeListener,
        TopvCategoryEditFragment.CategoryEditListener,
        BaseCategoryPage.RefreshStateListener,
        PageSwitcher, TabPageListener {

    private static final String TAG = "TopvContainerFragment";
    private static final int DEFAULT_TAB = 0;
    /**
     * Degrees the edit icon turns while the panel is open; hideEditCategory rotates it from this
     * angle back to 0.
     */
    private static final int ROTATION_ANGLE = 45;
    /**
     * Used by both the opening and closing icon rotations.
     */
    private static final int ANIMATION_DURATION = 200;// milliseconds
    /**
     * Panel state: Close when only tabs show, Open while the edit fragment is displayed, Edit once
     * that fragment reports that editing started. toggleCategoryPanel and onKeyDown branch on it.
     */
    private CategoryPanelMode panelMode = CategoryPanelMode.Close;
    /**
     * Set when onKeyDown handles Back, so that the next onKeyUp is swallowed too; onKeyUp clears
     * it again.
     */
    private boolean consumeBackKey = false;

    /**
     * Pager position from the last page selection. It is -1 until setupPager sets it to 0, and it
     * is never -1 after that. onPageSelected uses it to tell the previous page it was left, and
     * setCategoryData clamps it when the page list shrinks.
     */
    private int currentPosition = -1;
    /**
     * Last result of the new-category check. onPageSelected re-checks only while this is true, so
     * once it is false the dot stays hidden until setCategoryData runs again.
     */
    private boolean showRedDot = true;
    private BadgeView categoryNewDot;
    /**
     * Page data in tab order, handed to the adapter through setPages. It stays null until the
     * first non-empty category list arrives, and several methods test for that.
     */
    private List<CategoryPageData> categoryPages = null;
    /**
     * Home categories: the first loaded list, later rebuilt from the sorted pages after each
     * merge. It is passed to the edit fragment as its selected list.
     */
    private List<Category> categories = null;
    private View categoryLayout = null;
    private NetworkMonitor networkMonitor;
    private View networkErrorPrompt;
    /**
     * Loads per-category ads; its results come back through onAdsLoaded.
     */
    private CategoryAdPresenter categoryDataLoader;
    /**
     * Every use in this class checks for null, because this may never be set.
     */
    private VideoPlayerPresenter videoPlayerPresenter;
    /**
     * Source of home and optional categories. This fragment registers as its change and load
     * listener in initPresenters and unregisters in onDestroy.
     */
    private CategoryController categoryManager;
    private CategoryAdStatManager statCollector;
    private View categoryEditTitle;
    private View categoryEditFinish;
    private ImageView categoryEditIcon;
    private CustomViewPager viewPager;
    private CategoryPagerAdapter pagerAdapter;
    private SlidingTabLayout tabLayout;
    /**
     * Non-null only while the panel is showing: assigned in showEditCategory and cleared in
     * hideEditCategory.
     */
    private TopvCategoryEditFragment categoryEditFragment;

    public TopvContainerFragment() {
        super("1");
        setStatPageName("headline");
    }

    /**
     * Refresh callbacks from pages only log here. onPageSelected also calls onRefreshStop directly
     * when the panel is closed.
     */
    @Override
    public void onRefreshStart() {
        Log.d(TAG, "onRefreshStateStart");
    }

    @Override
    public void onRefreshStop() {
        Log.d(TAG, "onRefreshStateEnd");
    }

    /**
     * Forwards the appearance to the page currently in the pager. pagerAdapter is created in
     * onViewCreated, so this needs the view to exist already.
     */
    @Override
    public void onAppear() {
        Log.d(TAG, "onEnterTab");
        super.onAppear();
        BaseCategoryPage page = pagerAdapter.getPage(viewPager.getCurrentItem());
        if (page != null) {
            page.onAppear();
        } else {
            Log.e(TAG, "onEnterTab page is null! onIntoPage");
        }
    }

    @Override
    public void onDisappear() {
        Log.d(TAG, "onLeaveTab");
        super.onDisappear();

        BaseCategoryPage page = pagerAdapter.getPage(viewPager.getCurrentItem());
        if (page != null) {
            page.onDisappear();
        } else {
            Log.e(TAG, "onLeaveTab page is null! onIntoPage");
        }
    }

    /**
     * Double-click and reselect gestures go only to the visible page; a missing page is logged and
     * the gesture is dropped.
     */
    @Override
    public void onDoubleClickPage() {
        BaseCategoryPage page = pagerAdapter.getPage(viewPager.getCurrentItem());
        if (page != null) {
            page.onDoubleClickPage();
        } else {
            Log.e(TAG, "onDoubleClickTabMenu page is null! onIntoPage");
        }
    }

    @Override
    public void onReselectPage() {
        BaseCategoryPage page = pagerAdapter.getPage(viewPager.getCurrentItem());
        if (page != null) {
            page.onReselectPage();
        } else {
            Log.e(TAG, "onClickCurrentTabMenu page is null! onIntoPage");
        }
    }

    @Override
    public void onAdsLoaded(List<CategoryAd> advertisements) {
        // Gives each page the first ad whose cid equals its category id, and clears the ad on
        // pages with no match so that an earlier load's ad doesn't linger. Example: pages with ids
        // 3 and 7, and ads for cids 7 and 9, leave page 3 with null and page 7 with the cid-7 ad;
        // the cid-9 ad is unused.
        for (int i = 0; categoryPages != null && i < categoryPages.size(); i++) {
            boolean valid = false;
            CategoryPageData pageData = categoryPages.get(i);
            for (int j = 0; j < advertisements.size(); j++) {
                CategoryAd categoryAd = advertisements.get(j);
                if (pageData.getCategory().id == categoryAd.getCid()) {
                    pageData.setCategoryAd(categoryAd);
                    valid = true;
                    break;
                }
            }
            if (!valid) {
                pageData.setCategoryAd((CategoryAd) null);
            }
        }
        // Only the visible page is re-initialised, so it shows its new ad state right away.
        BaseCategoryPage currentPage = pagerAdapter.getPage(viewPager.getCurrentItem());
        if (currentPage != null) {
            currentPage.init();
        }

    }

    /**
     * An empty or null list leaves the pages untouched. The first non-empty list builds one page
     * per category in list order; later lists are merged by updateCategoryPages. In both cases the
     * tab strip and adapter are refreshed, the selection is clamped, and ads are requested for the
     * resulting category ids.
     */
    private void setCategoryData(final List<Category> categoryList) {
        Log.d(TAG, "setCategoryData");
        if (categoryList != null && !categoryList.isEmpty()) {
            updateNewDot();
            if (categoryPages != null && categoryPages.size() > 0) {
                Log.d(TAG, "setCategoryData updateCategoryPageDatas");
                updateCategoryPages(categoryList);
            } else {
                Log.d(TAG, "setCategoryData first in");
                categories = categoryList;
                categoryPages = new ArrayList<CategoryPageData>();
                for (int i = 0; i < categories.size(); i++) {
                    Category categoty = categories.get(i);
                    CategoryPageData pageData = TopvPageFactory
                            .createPageData(getContext(), categoty);
                    categoryPages.add(pageData);
                }
            }

            // The tab strip and the adapter are both notified, so their tab and page counts follow
            // the new list.
            pagerAdapter.setPages(categoryPages);
            tabLayout.notifyDataSetChanged();
            pagerAdapter.notifyDataSetChanged();

            // Clamp example: with currentPosition 5 and only 3 pages left, tab 2 is selected.
            if (currentPosition >= categoryPages.size()) {
                currentPosition = categoryPages.size() - 1;
            }
            tabLayout.setCurrentTab(currentPosition);

            int[] cids = collectCategoryIds();
            if (cids != null) {
                categoryDataLoader.loadAds(cids);
            }
        } else {
            Log.e(TAG, "setCategoryData categoryList is NULL!!!!");
        }
    }

    /**
     * Merges a fresh category list into the existing pages. Pages whose category is absent,
     * compared with equals, are dropped. Pages that match keep their page data, but their Category
     * is updated in place from the new entry. Categories left over become new pages, and the
     * result is sorted by index. Example: pages A, B, C with incoming B', D give A removed, B
     * updated from B', C removed, D added.
     */
    private void updateCategoryPages(List<Category> categories) {
        Log.d(TAG, "updateCategoryPageDatas start");
        // Guards against wiping every page on an empty result.
        if (categories == null || categories.size() < 1) {
            return;
        }

        Iterator<CategoryPageData> iterator = categoryPages.iterator();
        while (iterator.hasNext()) {
            CategoryPageData pageData = iterator.next();
            Category category = pageData.getCategory();
            if (!categories.contains(category)) {
                iterator.remove();
                Log.d(TAG, "updateCategoryPageDatas remove=" + category);
            } else {
                // indexOf uses equals, so the incoming entry equal to the old category is found.
                // Its data is copied into the existing object, so the page keeps its own Category
                // instance.
                Category temp = categories.get(categories.indexOf(category));
                category.update(temp);
                // Removing the matched entry leaves only new categories for the add loop below;
                // this also changes the caller's list.
                categories.remove(temp);
                Log.d(TAG, "updateCategoryPageDatas update=" + category);
            }
        }
        for (Category category : categories) {
            Log.d(TAG, "updateCategoryPageDatas  add=" + category);
            CategoryPageData pageData = TopvPageFactory.createPageData(getContext(),
                    category);
            categoryPages.add(pageData);
        }
        // categories is rebuilt from the sorted pages, so both lists end in the same order.
        this.categories.clear();
        Collections.sort(categoryPages, new CategoryIndexComparator());
        for (CategoryPageData pageData : categoryPages) {
            this.categories.add(pageData.getCategory());
        }
        // An open edit panel receives the merged list at once.
        if (categoryEditFragment != null) {
            categoryEditFragment.setCategorySelectedList(this.categories);
            Log.d(TAG, "updateCategoryPageDatas setCategorySelectedList");
        }
        Log.d(TAG, "updateCategoryPageDatas end");

    }

    @Override
    public void onCategoriesChanged() {
        Log.d(TAG, "onCategoryDataChanged");
        categoryManager.loadHomeCategories();
        categoryManager.loadOptionCategories();
    }

    @Override
    public void onCategoriesUnchanged() {

    }

    /**
     * The update is posted to the UI thread because it touches views and the adapter. It needs the
     * fragment to be attached, since getActivity() is dereferenced.
     */
    @Override
    public void onHomeCategoriesLoaded(final List<Category> categoryList) {
        Log.d(TAG, "onCategorySelectedLoaded");
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setCategoryData(categoryList);
            }
        });
    }

    @Override
    public void onOptionalCategoriesLoaded(List<Category> categoryList) {
    }

    @Override
    public void selectTab(int position) {
        if (position != tabLayout.getCurrentTab()) {
            tabLayout.setCurrentTab(position);
        }
    }

    @Override
    public boolean selectOrAddCategory(int cid) {
        Category category = categoryManager.getCategory(cid);
        if (category == null) {
            return false;
        }
        // A negative index is treated as not yet on the home tabs. Such a category is
        // appended at the end and then uploaded.
        if (category.index >= 0) {
            selectTab(category.index);
        } else {
            // Example: with 6 pages, the category gets index 6 and becomes the seventh tab, which
            // is then selected.
            int newIndex = categoryPages.size();
            categoryManager.addToHome(category, newIndex);
            categories.add(category);
            CategoryPageData pageData = TopvPageFactory.createPageData(getContext(),
                    category);
            categoryPages.add(pageData);
            tabLayout.notifyDataSetChanged();
            pagerAdapter.notifyDataSetChanged();
            selectTab(newIndex);

            // Uploads the full home list, collected in tab order from the pages.
            List<Category> statCategories = new ArrayList<Category>();
            for (CategoryPageData categoryPageData : categoryPages) {
                statCategories.add(categoryPageData.getCategory());
            }
            categoryManager.uploadCategories(statCategories);
        }
        return true;
    }

    @Override
    public void onTabSelected(String tag) {
        FragmentActivity activity = getActivity();
        if (activity != null && activity instanceof TabChangeListener) {
            ((TabChangeListener) activity).onTabSelected(tag);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");
        initPresenters();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");
        return inflateViews(inflater);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Log.d(TAG, "onViewCreated");
        super.onViewCreated(view, savedInstanceState);
        setupPager();
        loadData();
    }

    /**
     * Looks up every view the fragment keeps. The clickable edit area is category_edit_layout, not
     * the icon; it and the network prompt both route to onClick.
     */
    private View inflateViews(LayoutInflater inflater) {
        View inflate = inflater.inflate(R.layout.yf_frag_topv_container, null);
        categoryEditIcon = (ImageView) inflate.findViewById(R.id.category_edit);
        inflate.findViewById(R.id.category_edit_layout).setOnClickListener(this);
        categoryEditFinish = inflate.findViewById(R.id.category_edit_finish);
        categoryEditTitle = inflate.findViewById(R.id.yf_cate_edit_title);
        viewPager = (CustomViewPager) inflate.findViewById(R.id.topv_data_viewpager);
        tabLayout = (SlidingTabLayout) inflate.findViewById(R.id.category_indicator);
        categoryLayout = inflate.findViewById(R.id.category_layout);
        categoryNewDot = (BadgeView) inflate.findViewById(R.id.category_new_red_dot);

        networkErrorPrompt = inflate.findViewById(R.id.yf_network_error_prompt);
        networkErrorPrompt.setOnClickListener(this);

        return inflate;
    }

    /**
     * Uses getActivity(), so the fragment must be attached. The network monitor is created here
     * but only started in onResume.
     */
    private void initPresenters() {
        Log.d(TAG, "init");
        categoryDataLoader = new CategoryAdPresenter(getActivity().getApplicationContext());
        categoryDataLoader.resetClosedAds();
        categoryDataLoader.setListener(this);

        networkMonitor = new NetworkMonitor(getActivity(), false);
        networkMonitor.setListener(networkListener);

        categoryManager = new CategoryController(getActivity());
        categoryManager.addChangeListener(this);
        categoryManager.addLoadListener(this);

        statCollector = new CategoryAdStatManager(getActivity());
    }

    private void setupPager() {
        // The adapter receives this fragment, the refresh listener, the player presenter and the
        // stat collector before it is attached to the pager.
        pagerAdapter = new CategoryPagerAdapter(getContext());
        pagerAdapter.setFragment((Fragment) this);
        pagerAdapter.setRefreshStateListener((BaseCategoryPage.RefreshStateListener) this);
        pagerAdapter.setVideoPlayerPresenter(videoPlayerPresenter);
        pagerAdapter.setStatManager(statCollector);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(this);
        tabLayout.setViewPager(viewPager);
        // currentPosition starts at 0, so the next onPageSelected calls onLeavePage on page 0.
        tabLayout.setCurrentTab(0);
        currentPosition = 0;
    }

    private void loadData() {
        // Only home categories are requested here; they arrive through onHomeCategoriesLoaded.
        Log.d(TAG, "initData mVideoPlayerPresenter: " + videoPlayerPresenter);

        categoryManager.loadHomeCategories();
    }

    /**
     * Must be called before onViewCreated if the pages are to receive the presenter through the
     * adapter, because setupPager reads it only once.
     */
    public void setVideoPlayerPresenter(VideoPlayerPresenter videoPlayerPresenter) {
        this.videoPlayerPresenter = videoPlayerPresenter;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.yf_network_error_prompt:
                // Opens the system network settings. A missing settings activity is caught and
                // only printed.
                try {
                    startActivity(IntentUtils.getNetworkSettingIntent());
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.category_edit_layout:
                toggleCategoryPanel();
                break;
            default:
                break;
        }
    }

    private void toggleCategoryPanel() {

        // One button cycles the panel: Close opens it, Open closes it, and Edit only finishes
        // editing, leaving the panel Open. A second press is then needed to close it.
        if (panelMode == CategoryPanelMode.Open) {
            closeCategoryPanel();
        } else if (panelMode == CategoryPanelMode.Close) {
            showEditCategory();
        } else if (panelMode == CategoryPanelMode.Edit) {
            finishEditCategory();
        }

    }

    private void finishEditCategory() {
        // Returns from Edit to Open, reversing the view swap done in onEditStart, and tells the
        // edit fragment that editing is over.
        Log.d(TAG, "finishEditCategory");
        panelMode = CategoryPanelMode.Open;
        categoryEditFinish.setVisibility(View.INVISIBLE);
        categoryEditIcon.setVisibility(View.VISIBLE);
        if (categoryEditFragment != null) {
            categoryEditFragment.finishEdit();
        }
    }

    private void closeCategoryPanel() {
        hideEditCategory(null);

    }

    private enum CategoryPanelMode {
        Open, Close, Edit
    }

    /**
     * The listener is attached to the title's fade-out. onSelectCategory uses it to switch tabs
     * only once the panel has faded.
     */
    private void hideEditCategory(Animation.AnimationListener listener) {

        Log.d(TAG, "hideEditCategory");
        // The child fragment is removed with the same slide animations it was added with.
        // commitAllowingStateLoss lets this run even after the fragment's state was saved.
        if (categoryEditFragment != null) {
            categoryEditFragment.prepareClose();
            FragmentTransaction fragmentTransaction = getChildFragmentManager()
                    .beginTransaction();
            fragmentTransaction.setCustomAnimations(R.anim.slide_in_from_top,
                    R.anim.slide_out_to_top);
            fragmentTransaction.remove(categoryEditFragment).commitAllowingStateLoss();
            // Cleared so that updateCategoryPages and finishEditCategory no longer reach the
            // removed fragment.
            categoryEditFragment = null;
        }
        tabLayout.setVisibility(View.VISIBLE);

        // The tabs fade in while the title fades out, both over the platform's long animation
        // time.
        Animation inAnimation = AnimationUtils.loadAnimation(getActivity(),
                R.anim.abc_fade_in);
        inAnimation.setDuration(getActivity().getResources().getInteger(
                android.R.integer.config_longAnimTime));
        Animation outAnimation = AnimationUtils.loadAnimation(getActivity(),
                R.anim.abc_fade_out);
        outAnimation.setDuration(getActivity().getResources().getInteger(
                android.R.integer.config_longAnimTime));
        if (listener != null) {
            outAnimation.setAnimationListener(listener);
        }
        tabLayout.startAnimation(inAnimation);

        categoryEditTitle.startAnimation(outAnimation);
        categoryEditTitle.setVisibility(View.INVISIBLE);

        // Rotates the icon from 45 back to 0 degrees, undoing showEditCategory.
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(
                categoryEditIcon, View.ROTATION, ROTATION_ANGLE, 0f);
        objectAnimator.setDuration(ANIMATION_DURATION);
        objectAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        objectAnimator.start();
        // The mode becomes Close from either Open or Edit.
        panelMode = CategoryPanelMode.Close;

        BaseCategoryPage page = pagerAdapter.getPage(viewPager.getCurrentItem());
        if (page != null) {
            page.onPanelClose();
        }
    }

    private void showEditCategory() {
        Log.d(TAG, "showEditCategory");

        // The current page is told first, before the panel is added over it.
        BaseCategoryPage page = pagerAdapter.getPage(viewPager.getCurrentItem());
        if (page != null) {
            page.onPanelOpen();
        }
        TopvCategoryEditFragment fragment = new TopvCategoryEditFragment();
        fragment.setCategoryEditListener(this);
        fragment.setCategoryController(categoryManager);

        FragmentTransaction fragmentTransaction = getChildFragmentManager()
                .beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.slide_in_from_top,
                R.anim.slide_out_to_top);
        // commitAllowingStateLoss schedules the add for later on the main thread, so the setters
        // below reach the fragment before it runs its own lifecycle.
        fragmentTransaction.add(R.id.container_frame, fragment)
                .commitAllowingStateLoss();
        categoryEditFragment = fragment;
        categoryEditFragment.setCurrentIndex(viewPager.getCurrentItem());
        categoryEditFragment.setCategorySelectedList(categories);

        Animation inAnimation = AnimationUtils.loadAnimation(getActivity(),
                R.anim.abc_fade_in);
        Animation outAnimation = AnimationUtils.loadAnimation(getActivity(),
                R.anim.abc_fade_out);
        inAnimation.setDuration(getActivity().getResources().getInteger(
                android.R.integer.config_longAnimTime));
        outAnimation.setDuration(getActivity().getResources().getInteger(
                android.R.integer.config_longAnimTime));
        // The tab strip fades out while the edit title fades in, the reverse of hideEditCategory.
        tabLayout.startAnimation(outAnimation);
        categoryEditTitle.startAnimation(inAnimation);
        tabLayout.setVisibility(View.INVISIBLE);
        categoryEditTitle.setVisibility(View.VISIBLE);

        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(
                categoryEditIcon, View.ROTATION, 0f, ROTATION_ANGLE);
        objectAnimator.setDuration(ANIMATION_DURATION);
        objectAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        objectAnimator.start();
        panelMode = CategoryPanelMode.Open;
        // Playback is paused while the panel covers the list, and resumed in onEditEnd.
        if (videoPlayerPresenter != null) {
            videoPlayerPresenter.pauseLastItem();
        }
    }

    @Override
    public void onEditStart() {
        Log.d(TAG, "onCategoryEditStart");
        panelMode = CategoryPanelMode.Edit;
        categoryEditFinish.setVisibility(View.VISIBLE);
        categoryEditIcon.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onEditEnd() {
        Log.d(TAG, "onCategoryEditEnd ");
        if (videoPlayerPresenter != null) {
            videoPlayerPresenter.resumeLastItem();
        }
    }

    @Override
    public void onCategoryAdded(Category category) {
        CategoryPageData pageData = TopvPageFactory.createPageData(getContext(),
                category);
        categoryPages.add(pageData);
        tabLayout.notifyDataSetChanged();
        pagerAdapter.notifyDataSetChanged();

        StatManager.getInstance(getActivity()).reportEvent(
                StatEventFactory.createCategoryOperationEvent(category.id, 1));
    }

    @Override
    public void onCategoryRemoved(Category category) {
        // Matches with equals and stops at the first hit. The break right after remove keeps the
        // for-each iterator from advancing over the modified list.
        for (CategoryPageData pageData : categoryPages) {
            if (pageData.getCategory().equals(category)) {
                categoryPages.remove(pageData);
                break;
            }
        }
        tabLayout.notifyDataSetChanged();
        pagerAdapter.notifyDataSetChanged();

        StatManager.getInstance(getActivity()).reportEvent(
                StatEventFactory.createCategoryOperationEvent(category.id, 0));
    }

    @Override
    public void onOrderChanged() {
        Log.d(TAG, "onCategorySorted sort before" + viewPager.getCurrentItem());
        Collections.sort(categoryPages, new CategoryIndexComparator());
        pagerAdapter.setPages(categoryPages);

        tabLayout.notifyDataSetChanged();
        pagerAdapter.notifyDataSetChanged();
        Log.d(TAG, "onCategorySorted sort end" + viewPager.getCurrentItem());
    }

    @Override
    public void onIndexChanged(int currentCategoryIndex) {
        Log.d(TAG, "onCurrentCategoryIndexChanged index = " + currentCategoryIndex);
        tabLayout.setCurrentTab(currentCategoryIndex, false);
    }

    @Override
    public void onSelectCategory(final int position, boolean animated) {
        if (animated) {
            hideEditCategory(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    selectTab(position);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        } else {
            selectTab(position);
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        Log.d(TAG, "onPageScrollStateChanged state: " + state);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset,
                               int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        Log.d(TAG, "onPageSelected position: " + position);
        if (panelMode == CategoryPanelMode.Close) {//当前不是编辑列表的模式
            onRefreshStop();
        }
        // When openHomeCategory returns true, the red dot is re-checked, but only while the dot is
        // still shown.
        if (categoryPages != null && categoryPages.size() > position) {
            Category category = categoryPages.get(position).getCategory();
            if (categoryManager.openHomeCategory(category)) {
                if (showRedDot) {
                    updateNewDot();
                }
            }
        }

        // Playback left over from the previous page is shrunk or stopped, and its player-view
        // callback is cleared before the new page takes over.
        if (videoPlayerPresenter != null) {
            videoPlayerPresenter.toSmallScreenOrStop();
            videoPlayerPresenter
                    .setModeSwitchListener(null);
        }

        // -1 means no earlier page.
        if (currentPosition != -1) {
            BaseCategoryPage page = pagerAdapter.getPage(currentPosition);
            if (page != null) {
                page.onLeavePage();
            } else {
                Log.e(TAG, "page is null! onLeavePage");
            }
        }

        BaseCategoryPage page = pagerAdapter.getPage(position);
        if (page != null) {
            page.onIntoPage();
        } else {
            Log.e(TAG, "page is null! onintopage");
        }
        this.currentPosition = position;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.d(TAG, "onKeyDown mCategoryPanelMode " + panelMode);
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (panelMode == CategoryPanelMode.Edit) {
                finishEditCategory();
                consumeBackKey = true;
                return true;
            } else if (panelMode == CategoryPanelMode.Open) {
                closeCategoryPanel();
                consumeBackKey = true;
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (consumeBackKey) {
            consumeBackKey = false;
            return true;
        } else {
            return super.onKeyUp(keyCode, event);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");
        networkMonitor.start();
        int[] cids = collectCategoryIds();
        if (cids != null) {
            categoryDataLoader.loadAds(cids);
        }
        BaseCategoryPage currentPage = pagerAdapter.getPage(viewPager.getCurrentItem());
        if (currentPage != null) currentPage.onActivityResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d(TAG, "onStart");
        registerLoginReceiver();
    }

    @Override
    public void onPause() {
        Log.d(TAG, "onPause");
        super.onPause();
        networkMonitor.stop();

        BaseCategoryPage currentPage = pagerAdapter.getPage(viewPager.getCurrentItem());
        if (currentPage != null) currentPage.onActivityPause();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.d(TAG, "leon onConfigurationChanged");
        if (categoryLayout != null) {
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                categoryLayout.setVisibility(View.GONE);
                viewPager.setIsAllowScroll(false);
            } else {
                categoryLayout.setVisibility(View.VISIBLE);
                viewPager.setIsAllowScroll(true);
            }
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        BaseCategoryPage currentPage = pagerAdapter.getPage(viewPager.getCurrentItem());
        if (currentPage != null) {
            currentPage.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        Log.d(TAG, "onDestroy");
        pagerAdapter.release();
        if (categoryPages != null) {
            for (CategoryPageData pageData : categoryPages) {
                if (pageData != null) {
                    pageData.onDestroyPage();
                }
            }
        }

        if (categoryDataLoader != null) {
            categoryDataLoader.clearListener();
        }

        if (categoryManager != null) {
            categoryManager.removeLoadListener(this);
            categoryManager.removeChangeListener(this);
        }

        unregisterLoginReceiver();
    }

    /**
     * On every network change the error prompt is shown or hidden to match availability. A
     * NullPointerException inside is caught and printed.
     */
    private NetworkMonitor.NetworkChangeListener networkListener = new NetworkMonitor.NetworkChangeListener() {
        @Override
        public void onNetworkChanged(NetworkType currentNetwork) {
            try{
                boolean hasNetwork = NetworkUtils.isNetworkAvailable(getActivity());
                networkErrorPrompt.setVisibility(hasNetwork ? View.GONE : View.VISIBLE);
                // 若网络恢复，重新请求category
                if (hasNetwork) {
                    categoryManager.requestCategoriesBurst();
                }
            } catch (NullPointerException e){
                e.printStackTrace();
            }
        }
    };

    /**
     * Stores the controller's new-icon flag in showRedDot and shows or hides the badge to match.
     */
    private void updateNewDot() {
        showRedDot = hasNewCategories();
        if (showRedDot) {
            categoryNewDot.show();
        } else {
            categoryNewDot.hide();
        }
    }

    private boolean hasNewCategories() {
        return categoryManager.hasNewIcon();
    }

    /**
     * Returns null rather than an empty array when there are no pages; callers test for null
     * before loading ads. Example: pages with ids 4, 9, 2 give {4, 9, 2} in tab order.
     */
    private int[] collectCategoryIds() {
        int[] cids = null;
        for (int i = 0; categoryPages != null && i < categoryPages.size(); i++) {
            if (cids == null) {
                cids = new int[categoryPages.size()];
            }
            cids[i] = categoryPages.get(i).getCategory().id;
        }
        return cids;
    }

    /**
     * Sorts pages by ascending category index, so indexes 2, 0, 1 end up as 0, 1, 2. Equal indexes
     * compare as 0, and Collections.sort, being stable, keeps such pages in their current order.
     */
    public class CategoryIndexComparator implements Comparator<CategoryPageData> {

        @Override
        public int compare(CategoryPageData lhs, CategoryPageData rhs) {
            return lhs.getCategory().index > rhs.getCategory().index ? 1
                    : (lhs.getCategory().index == rhs.getCategory().index ? 0
                    : -1);
        }
    }

    private void registerLoginReceiver() {
        IntentFilter filter = new IntentFilter(
                "com.dravilix.topvideo.ACTION_LOGIN_STATUS_CHAGED");
        getActivity().registerReceiver(loginReceiver, filter);
    }

    private void unregisterLoginReceiver() {
        getActivity().unregisterReceiver(loginReceiver);
    }

    /**
     * Only a login_state extra of 1 triggers a new category request; a missing extra reads as 2
     * and does nothing.
     */
    private BroadcastReceiver loginReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(
                    "com.dravilix.topvideo.ACTION_LOGIN_STATUS_CHAGED")) {
                int loginStatus = intent.getIntExtra(
                        "login_state",
                        2);
                if (loginStatus == 1) {
                    categoryManager.requestCategories();
                }
            }

        }
    };
}
