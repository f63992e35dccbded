/*
 * Loads the saved theme id at construction and maps view classes to handlers, so each view finds
 * the handler of its nearest registered class. When setThemeId changes the id, it notifies a list
 * of observers without duplicates, in priority order. setActivityTheme and refreshViewTheme walk a
 * view tree from the top down, and each handler resolves again the theme references kept in the
 * view tags.
 */
package io.github.telbevel.theme;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import io.github.telbevel.theme.widget.ImageViewThemeHandler;
import io.github.telbevel.theme.widget.TextViewThemeHandler;
import io.github.telbevel.theme.widget.ViewThemeHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the current theme id (saved in the application's preferences), the view theme handlers
 * by view class and the observers told of a theme change.
 */
public class ThemeManager2 {

    private static final String TAG = "ThemeManager";

    private static final String PREFS_NAME = "multi_theme";

    private static final String KEY_THEME_ID = "theme_id";

    private final SharedPreferences preferences;

    /**
     * Keyed by exact class. Lookups climb superclasses, so a Button finds the TextView handler.
     */
    private final Map<Class<? extends View>, ViewThemeHandler> viewThemes = new HashMap<Class<? extends View>, ViewThemeHandler>();

    /**
     * Kept in registration order. setThemeId sorts a copy.
     */
    private final List<ThemeObserver> observers = new ArrayList<ThemeObserver>();

    private int themeId;

    /**
     * The largest number of styles that an activity declared; theme ids run from 0 below it.
     */
    private int themeCount = 0;

    public ThemeManager2(Application application) {
        preferences = application.getSharedPreferences(PREFS_NAME, Application.MODE_PRIVATE);
        // Falls back to 0, the first style, when nothing has been saved.
        themeId = preferences.getInt(KEY_THEME_ID, 0);
        registerViewTheme(View.class, new ViewThemeHandler());
        registerViewTheme(TextView.class, new TextViewThemeHandler());
        registerViewTheme(ImageView.class, new ImageViewThemeHandler());
    }

    public void registerViewTheme(Class<? extends View> view, ViewThemeHandler handler) {
        // Registering a class again replaces its handler.
        viewThemes.put(view, handler);
    }

    /**
     * @return the handler registered for the class, or else for its nearest registered superclass.
     */
    @SuppressWarnings("unchecked")
    public ViewThemeHandler getViewTheme(Class view) {
        Class clazz = view;
        while (clazz != null) {
            ViewThemeHandler handler = viewThemes.get(clazz);
            if (handler != null) {
                return handler;
            }
            // The loop ends when getSuperclass returns null above Object. View is registered in
            // the constructor, so any view reaches at least that handler.
            clazz = clazz.getSuperclass();
        }
        return null;
    }

    public ViewThemeHandler findViewTheme(View view) {
        return getViewTheme(view.getClass());
    }

    public void addObserver(ThemeObserver observer) {
        // Duplicates are ignored so that one observer is not notified twice.
        if (!observers.contains(observer)) {
            observers.add(observer);
        }
    }

    public void removeObserver(ThemeObserver observer) {
        observers.remove(observer);
    }

    void declareThemeCount(int count) {
        // Keeps the maximum: an activity declaring 2 styles after one declaring 3 leaves the count
        // at 3.
        themeCount = Math.max(themeCount, count);
    }

    public boolean hasThemeId(int id) {
        // Until an activity declares its styles, themeCount is 0 and every id is rejected.
        return id >= 0 && id < themeCount;
    }

    /**
     * Saves the id and tells the observers, in their order, when it changes.
     */
    public void setThemeId(int id) {
        // An unchanged id causes neither a save nor a notification.
        if (id == themeId) {
            return;
        }
        ThemeManager.logInfo(TAG, "setThemeId " + themeId + " -> " + id);
        themeId = id;
        // apply writes in the background. The id in memory is already updated before the observers
        // run.
        preferences.edit().putInt(KEY_THEME_ID, id).apply();

        // Sorting a copy keeps the registration order, and it lets observers add or remove
        // themselves during notification without disturbing the loop.
        List<ThemeObserver> sorted = new ArrayList<ThemeObserver>(observers);
        Collections.sort(sorted);
        for (ThemeObserver observer : sorted) {
            observer.onThemeChanged(id);
        }
    }

    public int getThemeId() {
        return themeId;
    }

    public void applyActivityTheme(AppCompatActivity activity) {
        for (ThemeObserver observer : new ArrayList<ThemeObserver>(observers)) {
            // Reference comparison picks only the observers created for this activity.
            if (observer instanceof ActivityTheme && ((ActivityTheme) observer).getActivity() == activity) {
                observer.onThemeChanged(themeId);
            }
        }
    }

    /**
     * Sets the style on the activity and, once its views exist, applies the new theme to them.
     */
    public void setActivityTheme(Activity activity, int id) {
        activity.setTheme(id);
        // peekDecorView returns null before the window's views exist, so only a theme set after
        // inflation refreshes views already shown.
        View decorView = activity.getWindow().peekDecorView();
        if (decorView != null) {
            refreshViewTheme(decorView);
        }
    }

    /**
     * Applies the current theme to the view and to all views below it.
     */
    public void refreshViewTheme(View view) {
        ViewThemeHandler handler = findViewTheme(view);
        if (handler != null) {
            // A view's own handler runs before its children are visited.
            handler.refresh(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                refreshViewTheme(group.getChildAt(i));
            }
        }
    }
}
