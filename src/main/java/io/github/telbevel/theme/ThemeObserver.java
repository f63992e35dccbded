/*
 * Theme-change listener carrying a priority, comparable so that observers can be ordered.
 */
package io.github.telbevel.theme;

public interface ThemeObserver extends Comparable<ThemeObserver> {

    int PRIORITY_LOW = 1;
    int PRIORITY_HIGH = 2;

    int getPriority();

    void onThemeChanged(int currentThemeId);

}
