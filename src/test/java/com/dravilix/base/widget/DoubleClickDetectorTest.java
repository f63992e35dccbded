/*
 * Attaches a DoubleClickDetector to a plain View and clicks it three times, the third time after
 * sleeping past the double tap timeout. The listener's calls are recorded in order and must read
 * single, double, single. So the first click is reported at once rather than held back while a
 * second one might follow.
 */
package com.dravilix.base.widget;

import android.app.Application;
import android.view.View;
import android.view.ViewConfiguration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

/**
 * Clicks of the toolbar: a first click is a single click, a second one within the double tap
 * timeout a double click, and a click after the timeout a single click again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DoubleClickDetectorTest {

    @Test
    public void singleAndDoubleClicksReachTheListener() throws Exception {
        View toolbar = new View(RuntimeEnvironment.getApplication());
        final List<String> heard = new ArrayList<String>();
        new DoubleClickDetector(toolbar).setOnDoubleClickListener(new DoubleClickDetector.OnDoubleClickListener() {
            @Override
            public void onDoubleClick(View v) {
                heard.add("double");
            }

            @Override
            public void onClick(View v) {
                heard.add("single");
            }
        });

        toolbar.performClick();
        toolbar.performClick();
        // The wait is real time, 50 ms beyond the double tap timeout, so the third click falls
        // outside the window and counts as single again.
        Thread.sleep(ViewConfiguration.getDoubleTapTimeout() + 50);
        toolbar.performClick();

        assertEquals("[single, double, single]", heard.toString());
    }
}
