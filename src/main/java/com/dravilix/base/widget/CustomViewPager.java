/*
 * ViewPager whose paging can be switched off, and whose touch interception an external
 * TouchInterceptor can veto. When allowScroll is false, both onTouchEvent and
 * onInterceptTouchEvent return false, so swipes no longer change pages. A registered interceptor
 * is asked first on every intercept call.
 */
package com.dravilix.base.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.dravilix.base.utils.Log;

/**
 * viewpager 类,支持精确控制viewpager是否可以滚动
 */
public class CustomViewPager extends ViewPager {

    private static final String TAG = "SimpleViewPager";

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attr) {
        super(context, attr);
    }

    /**
     * Defaults to true, so the pager behaves like a plain ViewPager until setIsAllowScroll(false)
     * is called.
     */
    private boolean allowScroll = true;

    /**
     * 设置是否允许viewpager滚动
     */
    public void setIsAllowScroll(boolean b) {
        // Checked on each event, so the change applies to the very next touch.
        allowScroll = b;
    }

    /**
     * 是否允许viewpager滚动
     */
    public boolean isAllowScroll() {
        return allowScroll;
    }


    /**
     * 触摸拦截器
     */
    private TouchInterceptor touchInterceptor;

    /**
     * 设置触摸拦截器
     */
    public void setViewGroupTouchInterceptor(TouchInterceptor interceptor){
        // Passing null removes the interceptor, and interception then depends only on allowScroll.
        touchInterceptor=interceptor;
    }
    /**
     * 处理触摸消息
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (allowScroll) {
            return super.onTouchEvent(ev);
        }
        // Not consuming the event lets it go back up to the parent views.
        return false;
    }

    /**
     * 事件拦截
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Debug logging runs on every intercept call.
        Log.d(TAG,"onInterceptTouchEvent mIsAllowScroll:"+allowScroll+" mTouchInterceptor: "+touchInterceptor);
        // 外部拦截器已截获时，当前viewpager不再拦截
        if(touchInterceptor!=null&&touchInterceptor.intercept(this,ev)){
            Log.d(TAG,"onInterceptTouchEvent 已经被外部拦截器截获不再处理");
            return false;
        }

        if (allowScroll) {
            Log.d(TAG,"onInterceptTouchEvent 正常处理");
            return super.onInterceptTouchEvent(ev);
        }

        // When scrolling is off the pager never intercepts, so children get every touch.
        return false;
    }
}
