/*
 * Each handle* method forwards unchanged to its on* counterpart, so subclasses override only the
 * on* side and callers get the subclass's boolean as is.
 */
package com.dravilix.base.fragment;

import android.support.v4.app.Fragment;
import android.view.KeyEvent;

/**
 * Fragment that takes key and back events forwarded by its activity. The on* methods return false
 * (not consumed) unless a subclass handles the event; the activity calls the handle* methods.
 */
public class BaseKeyEventFragment extends Fragment {

    public boolean handleKeyDown(int keyCode, KeyEvent event) {
        return onKeyDown(keyCode, event);
    }

    public boolean handleKeyUp(int keyCode, KeyEvent event) {
        return onKeyUp(keyCode, event);
    }

    public boolean handleBackPressed() {
        return onBackPressed();
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return false;
    }

    public boolean onBackPressed() {
        return false;
    }
}
