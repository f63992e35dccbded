/*
 * Holds the per-category state behind the subscribe page: the presenter that fetches subscription
 * data and the last SubscribeDataModel that was loaded. TopvSubscribePage reads the presenter and
 * the cached model, and writes the model back after a load. bindPage registers this object as the
 * page's activity state listener. Every lifecycle callback here does nothing, and both key
 * callbacks return false, so key events are never consumed.
 */
package com.dravilix.topvideo.ui.video.page;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.KeyEvent;

import com.dravilix.topvideo.core.category.model.Category;
import com.dravilix.topvideo.core.topic.SpecialChannelPresenter;
import com.dravilix.topvideo.core.topic.model.SubscribeDataModel;
import com.dravilix.topvideo.ui.video.page.base.ActivityStateListener;
import com.dravilix.topvideo.ui.video.page.base.BaseCategoryPage;
import com.dravilix.topvideo.ui.video.page.base.CategoryPageData;

public class SubscribePageData extends CategoryPageData implements ActivityStateListener{
    private BaseCategoryPage page;
    /**
     * Field initializers run after the superclass constructor returns, so this presenter gets
     * whatever context that constructor stored.
     */
    private SpecialChannelPresenter dataProvider = new SpecialChannelPresenter(context);
    /**
     * Stays null until TopvSubscribePage.onLoaded adds at least one child page. While it is null,
     * loadData asks the presenter for fresh data.
     */
    private SubscribeDataModel subscribeData;

    public SubscribePageData(Context context, Category category) {
        super(context, category);
    }

    @Override
    public void bindPage(BaseCategoryPage page) {
        this.page = page;
        this.page.setActivityStateListener(this);
    }

    @Override
    public void onLoadPage() {

    }

    @Override
    public void onLeavePage() {

    }

    @Override
    public void onRemovePage() {

    }

    @Override
    public void onDestroyPage() {

    }

    @Override
    public void onActivityPause() {

    }

    @Override
    public void onActivityResume() {

    }

    @Override
    public void onActivityStop() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onActivityDestroy() {

    }

    @Override
    public boolean onActivityKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public boolean onActivityKeyUp(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public void onActivityConfigurationChanged(Configuration configuration) {

    }

    public SpecialChannelPresenter getDataProvider() {
        return dataProvider;
    }

    /**
     * Caches the result. After this, TopvSubscribePage.loadData passes the model straight to
     * onLoaded and makes no new request.
     */
    public void setSubscribeData(SubscribeDataModel subscribeData) {
        this.subscribeData = subscribeData;
    }

    public SubscribeDataModel getSubscribeData() {
        return subscribeData;
    }

}
