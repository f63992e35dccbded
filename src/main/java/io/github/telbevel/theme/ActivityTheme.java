/*
 * Links one activity to the shared theme manager. applyTheme adds the activity as an observer,
 * installs an inflater factory and sets the style of the saved theme id. From then on each
 * inflated view passes through ThemeViewFactory, which records theme references in view tags for
 * the handlers to resolve again later. A theme change reaches onThemeChanged, which sets the
 * matching style. release unsubscribes, so the manager stops holding the activity.
 */
package io.github.telbevel.theme;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.LayoutInflaterCompat;
import android.support.v4.view.LayoutInflaterFactory;
import android.support.v7.app.AppCompatActivity;
import android.util.AttributeSet;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;

import io.github.telbevel.theme.attr.CustomAttr;
import io.github.telbevel.theme.widget.ViewThemeHandler;

/**
 * Theme delegate of one activity: holds its styles by theme id (day first, night second), sets the
 * style of the current theme before the activity creates its views, notes the theme attributes
 * that inflated views use, and re-themes the activity when the theme id changes.
 * Call {@link #setThemes(int...)}, then {@link #applyTheme()} before super.onCreate, and
 * {@link #release()} in onDestroy.
 */
public class ActivityTheme implements ThemeObserver {

    private static final String TAG = "ActivityTheme";

    /**
     * Packages tried in order for tag names that have no package, such as TextView.
     */
    private static final String[] VIEW_PREFIXES = {"android.widget.", "android.view.", "android.webkit."};

    /**
     * Set to null by release, after which onThemeChanged does nothing.
     */
    private Activity activity;

    /**
     * Indexed by theme id. Index 0 also serves as the fallback for ids that are out of range.
     */
    private int[] themeStyles;

    public ActivityTheme(Activity activity) {
        this.activity = activity;
    }

    public void setThemes(int... themeStyleIds) {
        themeStyles = themeStyleIds;
    }

    /**
     * @throws IllegalStateException if the theme manager is not initialized or no styles are set.
     */
    public void applyTheme() {
        ThemeManager2 manager = ThemeManager.getManager();
        if (themeStyles == null || themeStyles.length == 0) {
            throw new IllegalStateException("No theme styles set for " + activity);
        }
        // Raises the manager's count to this activity's number of styles. A larger count from
        // another activity stays in place.
        manager.declareThemeCount(themeStyles.length);
        manager.addObserver(this);
        // Must come before the layout is inflated. Only views inflated after it get their theme
        // references recorded.
        installViewFactory();
        manager.setActivityTheme(activity, getThemeStyle(manager.getThemeId()));
    }

    public void release() {
        // The guard makes a second release a no-op.
        if (activity != null) {
            ThemeManager.getManager().removeObserver(this);
            activity = null;
        }
    }

    Activity getActivity() {
        return activity;
    }

    private int getThemeStyle(int themeId) {
        // An id out of range, such as 2 when only two styles are set, uses the first style.
        return themeId >= 0 && themeId < themeStyles.length ? themeStyles[themeId] : themeStyles[0];
    }

    @Override
    public int getPriority() {
        return PRIORITY_HIGH;
    }

    @Override
    public void onThemeChanged(int currentThemeId) {
        if (activity != null) {
            ThemeManager.setActivityTheme(activity, getThemeStyle(currentThemeId));
        }
    }

    @Override
    public int compareTo(ThemeObserver another) {
        // higher priority first
        return another.getPriority() - getPriority();
    }

    private void installViewFactory() {
        LayoutInflater inflater = LayoutInflater.from(activity);
        // An inflater accepts a factory only once, so an existing factory is left in place, and
        // views then skip ThemeViewFactory.
        if (inflater.getFactory() == null) {
            LayoutInflaterCompat.setFactory(inflater, new ThemeViewFactory());
        }
    }

    /**
     * Creates the views as AppCompat would and keeps, in their tags, the theme attributes
     * ("?attr/...") that their handler knows.
     */
    private class ThemeViewFactory implements LayoutInflaterFactory {

        @Override
        public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
            View view = null;
            if (activity instanceof AppCompatActivity) {
                // AppCompat's delegate maps framework tags to their AppCompat widgets and returns
                // null for tags it does not handle.
                view = ((AppCompatActivity) activity).getDelegate().createView(parent, name, context, attrs);
            }
            if (view == null) {
                // Plain creation by class name is used when the activity is not AppCompat or the
                // tag was not handled.
                view = createView(name, context, attrs);
            }
            if (view != null) {
                collectThemeAttrs(view, attrs);
            }
            return view;
        }

        private View createView(String name, Context context, AttributeSet attrs) {
            LayoutInflater inflater = LayoutInflater.from(context);
            try {
                // A dotted name is already a full class name and needs no prefix.
                if (name.indexOf('.') >= 0) {
                    return inflater.createView(name, null, attrs);
                }
                for (String prefix : VIEW_PREFIXES) {
                    try {
                        return inflater.createView(name, prefix, attrs);
                    } catch (ClassNotFoundException e) {
                        // try the next package
                    }
                }
            } catch (ClassNotFoundException e) {
                ThemeManager.logError(TAG, "createView " + name + ": " + e);
            } catch (InflateException e) {
                ThemeManager.logError(TAG, "createView " + name + ": " + e);
            }
            // Returning null lets the inflater create the view itself.
            return null;
        }

        private void collectThemeAttrs(View view, AttributeSet attrs) {
            // Views with no handler for their class or any superclass get no tags.
            ViewThemeHandler handler = ThemeManager.findViewTheme(view);
            if (handler == null) {
                return;
            }
            for (int i = 0; i < attrs.getAttributeCount(); i++) {
                String value = attrs.getAttributeValue(i);
                // Only theme references start with '?'. Literal values and resource references are
                // skipped.
                if (value == null || !value.startsWith("?")) {
                    continue;
                }
                CustomAttr customAttr = handler.findCustomAttr(attrs.getAttributeName(i));
                if (customAttr != null) {
                    try {
                        // The digits after '?' form the attribute id, so "?123" stores 123 under
                        // the attribute's tag id, where refresh reads it back.
                        view.setTag(customAttr.getTagId(), Integer.parseInt(value.substring(1)));
                    } catch (NumberFormatException e) {
                        ThemeManager.logError(TAG, "theme attribute " + value + ": " + e);
                    }
                }
            }
        }
    }
}
