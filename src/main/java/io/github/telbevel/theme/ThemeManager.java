/*
 * Static entry point to the theming library, forwarding each call to one ThemeManager2 instance
 * created by init. Every operation that touches that instance first calls checkInitialized, so
 * using it before init throws IllegalStateException. The debug flag is held here and gates
 * logDebug, logError and logInfo. These return Log's result when the flag is on and -1 otherwise.
 */
package io.github.telbevel.theme;

import android.app.Activity;
import android.app.Application;
import android.support.annotation.StyleRes;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;

import io.github.telbevel.theme.widget.ViewThemeHandler;

public class ThemeManager {

    /**
     * Single delegate set by init; null until then, which checkInitialized treats as not
     * initialized.
     */
    private static ThemeManager2 sManager = null;
    /**
     * Independent of init, so it can be set before or after initialization; off by default.
     */
    private static boolean sDebug = false;

    /**
     * Should be called first.
     */
    public static void init(Application application) {
        // Calling init again replaces the delegate with a fresh instance.
        sManager = new ThemeManager2(application);
    }

    /**
     * Set Debug flag.
     */
    public static void setDebugEnabled(boolean debuggable) {
        ThemeManager.sDebug = debuggable;
    }

    protected static boolean isDebugEnabled() {
        return ThemeManager.sDebug;
    }

    /**
     * Register custom view theme handler.
     */
    public static void registerViewTheme(Class<? extends View> view, ViewThemeHandler handler) {
        checkInitialized();
        sManager.registerViewTheme(view, handler);
    }

    public static ViewThemeHandler getViewTheme(View view) {
        checkInitialized();
        // Looks up by the view's runtime class, so a subclass instance is queried under its own
        // class rather than its declared type.
        final Class viewClass = view.getClass();
        return sManager.getViewTheme(viewClass);
    }

    /**
     * Used to get the view theme handler registered for a view class.
     */
    public static ViewThemeHandler getViewThemeByClass(Class<? extends View> view) {
        checkInitialized();
        return sManager.getViewTheme(view);
    }

    public static void addThemeObserver(ThemeObserver observer) {
        checkInitialized();
        sManager.addObserver(observer);
    }

    /**
     * @param observer should as same as the one calling {@link #addThemeObserver(ThemeObserver)}.
     */
    public static void removeThemeObserver(ThemeObserver observer) {
        checkInitialized();
        sManager.removeObserver(observer);
    }

    public static void applyActivityTheme(AppCompatActivity activity) {
        checkInitialized();
        sManager.applyActivityTheme(activity);
    }

    public static ViewThemeHandler findViewTheme(View view) {
        checkInitialized();
        // Unlike getViewTheme, this passes the view itself rather than its class.
        return sManager.findViewTheme(view);
    }

    public static boolean hasThemeId(int themeId) {
        checkInitialized();
        return sManager.hasThemeId(themeId);
    }

    public static void setThemeId(int themeId) {
        checkInitialized();
        sManager.setThemeId(themeId);
    }

    public static int getThemeId() {
        checkInitialized();
        return sManager.getThemeId();
    }

    protected static void setActivityTheme(Activity activity, @StyleRes int id) {
        checkInitialized();
        // Protected, so only this package and subclasses can force a given style resource onto an
        // activity.
        sManager.setActivityTheme(activity, id);
    }

    /**
     * Call this method to refresh a view, if something goes wrong.
     */
    public static void refreshViewTheme(View view) {
        checkInitialized();
        sManager.refreshViewTheme(view);
    }

    /**
     * Package-private access to the delegate for other library classes; it still throws if init
     * has not run.
     */
    static ThemeManager2 getManager() {
        checkInitialized();
        return sManager;
    }

    private static void checkInitialized() throws IllegalStateException {
        if (sManager == null) {
            throw new IllegalStateException("Do you initialize MultiTheme in creation of your app's application.");
        }
    }

    public static int logDebug(String tag, String msg) {
        if (isDebugEnabled()) {
            // Returns what Log.d returns; -1 means the message was dropped because debugging is
            // off.
            return Log.d(tag, msg);
        } else return -1;
    }

    public static int logError(String tag, String msg) {
        if (isDebugEnabled()) {
            return Log.e(tag, msg);
        } else return -1;
    }

    public static int logInfo(String tag, String msg) {
        if (isDebugEnabled()) {
            return Log.i(tag, msg);
        } else return -1;
    }

}
