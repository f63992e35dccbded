/*
 * Subscribes as a low-priority observer only while it holds views. The first add subscribes, clear
 * empties the list and unsubscribes, and each theme change refreshes every held view tree.
 */
package io.github.telbevel.theme;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Views that stand outside an activity's view tree (headers, pages not attached yet): they are
 * re-themed when the theme id changes, until {@link #clear()}.
 */
public class ThemeViewEntities implements ThemeObserver {

    private final List<View> views = new ArrayList<View>();

    public void add(View view) {
        // Only the first add subscribes. A view added twice is refreshed twice.
        if (views.isEmpty()) {
            ThemeManager.addThemeObserver(this);
        }
        views.add(view);
    }

    public void clear() {
        if (!views.isEmpty()) {
            views.clear();
            ThemeManager.removeThemeObserver(this);
        }
    }

    @Override
    public int getPriority() {
        return PRIORITY_LOW;
    }

    @Override
    public void onThemeChanged(int currentThemeId) {
        // Iterates over a copy, so changes to the list during a refresh do not break the loop.
        for (View view : new ArrayList<View>(views)) {
            ThemeManager.refreshViewTheme(view);
        }
    }

    @Override
    public int compareTo(ThemeObserver another) {
        return another.getPriority() - getPriority();
    }
}
