/*
 * Scrolls a ListView or RecyclerView by a pixel amount, and reports whether a view still has
 * content beyond its bottom edge. scrollViewBy picks the scroller by view type. Each type-specific
 * scroller first asks canViewScrollUp and does nothing when that returns false. Before KitKat a
 * ListView has no public scrollListBy, so a non-public AbsListView method is looked up through the
 * class hierarchy and invoked reflectively. The class keeps no state beyond its log tag.
 */
package com.dravilix.topvideo.ui.widget.refresh;

import android.os.Build;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.dravilix.base.utils.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class RefreshUtil {
    private static final String TAG = "RefreshUtil";

    /**
     * A null view, or any view that is neither a ListView nor a RecyclerView, is left untouched
     * and yields false.
     */
    public static boolean scrollViewBy(View vg, int moveY) {
        Log.d(TAG, "scrollViewByY" + moveY);
        boolean moved = false;
        if (vg != null) {
            if (vg instanceof ListView) {
                moved = scrollListViewBy((ListView) vg, moveY);
            } else if (vg instanceof RecyclerView) {
                moved = scrollRecyclerViewBy((RecyclerView) vg, moveY);
            }
        }
        return moved;
    }

    public static boolean scrollListViewBy(ListView listView, int moveY) {
        boolean moved = false;
        if (listView != null) {
            // canViewScrollUp passes direction 1 to canScrollVertically, so it checks for content
            // further toward the end of the list; when none remains the scroll is skipped.
            if (!canViewScrollUp(listView)) {
                Log.d(TAG, "can not scroll up listView" + moveY);
                return false;
            } else {
                // scrollListBy is public only from API 19, so older releases reach the same
                // movement through reflection.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    if(listView.canScrollList(1)){
                        Log.d(TAG, "can  scroll up listView" + moveY);
                        listView.scrollListBy(moveY);
                    }
                } else {
                    invokeMethod(listView, "trackMotionScroll", new Object[]{-moveY, -moveY},
                     new Class[]{int.class,int.class});
                }
                // Reported as moved once the canViewScrollUp guard passes, whether or not the
                // inner canScrollList check let the scroll run.
                moved = true;
            }
        }
        return moved;
    }

    public static boolean scrollRecyclerViewBy(RecyclerView recyclerView, int moveY) {
        boolean moved = false;
        if (recyclerView != null) {
            if (!canViewScrollUp(recyclerView)) {
                Log.d(TAG, "can not scroll up listView" + moveY);
                return false;
            } else {
                // x is fixed at 0; a positive moveY scrolls the content toward its end.
                recyclerView.scrollBy(0, moveY);
                moved = true;
            }
        }
        return moved;
    }


    /**
     * True when the view can still scroll toward its end (positive vertical direction); a null
     * view gives false. From API 14 on this is only canScrollVertically; below that, lists and
     * other views each take their own check.
     */
    public static boolean canViewScrollUp(View v) {
        Log.d(TAG, "isViewCanScrollUp()");
        boolean isViewCanSrollUp = false;

        if (v == null) {
            Log.d(TAG, "can not ViewCanScrollUp()");
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            if (v instanceof AbsListView) {
                // 对于小于14版本的ListView，通过getChildCount来判断
                final AbsListView absListView = (AbsListView) v;

                // With no children laid out, the result stays false.
                if (absListView.getChildCount() > 0) {
                    // 大于0说明有item
                    int lastChildBottom = absListView.getChildAt(absListView.getChildCount() - 1).getBottom();
                    // 最后一个item可见，并且它的bottom不超过ListView的高度
                    isViewCanSrollUp = absListView.getLastVisiblePosition() == (absListView.getAdapter().getCount() - 1)
                            && lastChildBottom <= absListView.getMeasuredHeight();
                }

            } else {
                //其他的View，比如RecyclerView,ScrollView，直接判断能否继续滑动
                isViewCanSrollUp = ViewCompat.canScrollVertically(v, 1) || v.getScrollY() > 0;
            }
        } else {
            isViewCanSrollUp = ViewCompat.canScrollVertically(v, 1);
        }
        return isViewCanSrollUp;
    }

    // finds the method in the class hierarchy and invokes it reflectively
    private static Object invokeMethod(Object object, String methodName, Object[]args,Class[] paramsTypes){
        // Walks from the runtime class up to Object, stopping before Object itself, and uses
        // getDeclaredMethod so non-public methods are found too. The first match wins, so a
        // subclass declaration hides a superclass one. Lookup and invocation failures are logged
        // and give null instead of an exception.
        Object result = null;
        Method method = null;
        if (object != null) {
            Class superClass = object.getClass();
            while (superClass != Object.class) {
                try {
                    method = superClass.getDeclaredMethod(methodName, paramsTypes);
                    break;
                } catch (NoSuchMethodException e) {
                    Log.i(TAG, e.toString());
                } catch (SecurityException e) {
                    Log.i(TAG, e.toString());
                }
                superClass = superClass.getSuperclass();
            }
            if (method != null) {
                // The target method is not public; without this, invoke throws
                // IllegalAccessException.
                method.setAccessible(true);
                try {
                    // args must hold at least one element, since this log reads args[0] before the
                    // call.
                    Log.d(TAG, "can  scroll up listView+ params" + args[0]);
                    result = method.invoke(object, args);
                } catch (IllegalAccessException e) {
                    Log.i(TAG, e.toString());
                } catch (IllegalArgumentException e) {
                    Log.i(TAG, e.toString());
                } catch (InvocationTargetException e) {
                    Log.i(TAG, e.toString());
                }
            }
            return result;
        }
        return result;
    }


}
