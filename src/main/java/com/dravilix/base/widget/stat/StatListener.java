/*
 * Calls pair up, enter then exit, bracketing the time the list is on screen.
 */
package com.dravilix.base.widget.stat;

/**
 * A list adapter that counts the items the user sees: entering the page counts the visible items
 * and turns counting on, leaving turns it off.
 */
public interface StatListener {

    void onStatEnter();

    void onStatExit();
}
