package com.dravilix.topvideo.res;

import android.app.Activity;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.dravilix.topvideo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;

// throwaway probe (RES): inflates every layout and prints the failures
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AllLayoutsProbeTest {
    @Test
    public void probe() throws Exception {
        Activity a = Robolectric.buildActivity(android.support.v7.app.AppCompatActivity.class).create().get();
        a.setTheme(R.style.TopvAppDayTheme);
        LayoutInflater inf = a.getLayoutInflater();
        int ok = 0, bad = 0;
        StringBuilder sb = new StringBuilder();
        for (Field f : R.layout.class.getFields()) {
            if (f.getName().startsWith("abc_") || f.getName().startsWith("design_") || f.getName().startsWith("notification_")) continue;
            try {
                inf.inflate(f.getInt(null), new FrameLayout(a), false);
                ok++;
            } catch (Throwable t) {
                bad++;
                Throwable c = t;
                while (c.getCause() != null) c = c.getCause();
                sb.append("PROBE-FAIL ").append(f.getName()).append(": ").append(c).append('\n');
            }
        }
        System.out.println(sb);
        System.out.println("PROBE ok=" + ok + " bad=" + bad);
    }
}
