/*
 * Static helpers for categories: picking badge and type icon drawables, debug logging of lists,
 * ordered list equality, and comparators that order Category objects by index or sort value.
 */
package com.dravilix.topvideo.core.category;

import com.dravilix.base.utils.Log;
import com.dravilix.base.utils.StringUtils;
import com.dravilix.topvideo.R;
import com.dravilix.topvideo.config.CryptConfig;
import com.dravilix.topvideo.core.category.model.Category;

import java.util.Comparator;
import java.util.List;

public class CategoryUtil {
    private static final String TAG = "CategoryUtil";

    /**
     * Only TYPE_ONE and TYPE_TWO map to icons in getTypeIconResId.
     */
    public static class CategoryType {
        public static final int TYPE_ONE = 1;
        public static final int TYPE_TWO = 2;
        public static final int TYPE_THREE = 3;
    }

    /**
     * Returns -1 unless the category has not been opened and its icon string is exactly "hot" or
     * "new". Example: icon "new" with hasOpened false gives the new drawable; once hasOpened is
     * true, the same category gives -1.
     */
    public static int getIconResId(Category category) {
        int resId = -1;
        if (!category.hasOpened && !StringUtils.isEmpty(category.icon)) {
            if ("hot".equals(category.icon)) {
                resId = R.drawable.yf_ic_syn_hot;
            } else if ("new".equals(category.icon)) {
                resId = R.drawable.yf_ic_syn_new;
            }
        }

        return resId;
    }

    /**
     * TYPE_ONE gives the recommend drawable and TYPE_TWO the hot one; TYPE_THREE and any other
     * value give -1.
     */
    public static int getTypeIconResId(int type) {
        int resId = -1;
        switch (type) {
            case CategoryType.TYPE_ONE:
                resId = R.drawable.yf_ic_video_recommend;
                break;
            case CategoryType.TYPE_TWO:
                resId = R.drawable.yf_ic_video_hot;
                break;
            default:
                break;
        }

        return resId;
    }

    /**
     * Logs nothing unless CryptConfig.DEBUG_ENABLED is set. A null or empty list is logged as such
     * instead of being iterated.
     */
    public static void debugCategoryList(List<Category> list, String tag, String msg) {
        if (CryptConfig.DEBUG_ENABLED) {
            Log.d(tag, "debugList start");
            Log.d(tag, "=============" + msg + "================");
            if (list == null || list.size() == 0) {
                Log.d(tag, "debugList list is null or size = 0!");
                Log.d(tag, "=============================");
                Log.d(tag, "debugList end");
                return;
            }

            Log.d(tag, "debugList " + msg + " size = " + list.size());
            Log.d(tag, "=============================");
            for (Category c : list) {
                Log.d(tag, c.toString());
            }
            Log.d(tag, "=============================");
            Log.d(tag, "debugList end");
        }
    }

    /**
     * Order-sensitive equality using each element's equals, so listA must hold no null elements.
     * Two null lists give false, two empty lists give true, and [A, B] against [B, A] gives false.
     */
    public static <T> boolean isSameList(List<T> listA, List<T> listB) {
        if (listA != null && listB != null && listA.size() == listB.size()) {
            final int size = listA.size();
            for (int i = 0; i < size; i++) {
                if (!listA.get(i).equals(listB.get(i))) {
                    return false;
                }
            }

            return true;
        }

        return false;
    }

    /**
     * A raw Comparator that casts both arguments to Category, so other types throw
     * ClassCastException. It orders by ascending index.
     */
    public static class IndexComparator implements Comparator {
        @Override
        public int compare(Object lhs, Object rhs) {
            return compareByIndex((Category) lhs, (Category) rhs);
        }

        public int compareByIndex(Category lhs, Category rhs) {
            // Compares instead of subtracting, so extreme index values cannot overflow the result.
            if (lhs.index > rhs.index) {
                return 1;
            }
            if (lhs.index < rhs.index) {
                return -1;
            }
            return 0;
        }
    }

    public static class DescendingSortComparator implements Comparator {
        @Override
        public int compare(Object lhs, Object rhs) {
            return compareDescending((Category) lhs, (Category) rhs);
        }

        /**
         * A larger sort value comes first: sort 5 against 2 returns -1, placing 5 before 2.
         */
        public int compareDescending(Category lhs, Category rhs) {
            if (lhs.sort > rhs.sort) {
                // Left is first
                return -1;
            }
            if (lhs.sort < rhs.sort) {
                // Right is first
                return 1;
            }
            // items are equal
            return 0;
        }
    }

    public static class AscendingSortComparator implements Comparator {
        @Override
        public int compare(Object lhs, Object rhs) {
            return compareAscending((Category) lhs, (Category) rhs);
        }

        /**
         * A smaller sort value comes first: sort 2 against 5 returns -1, placing 2 before 5.
         */
        public int compareAscending(Category lhs, Category rhs) {
            if (lhs.sort > rhs.sort) {
                // Right is first
                return 1;
            }
            if (lhs.sort < rhs.sort) {
                // Left is first
                return -1;
            }
            // items are equal
            return 0;
        }
    }
}
