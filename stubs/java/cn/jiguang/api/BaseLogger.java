// Stand-in for JCore's cn.jiguang.api.BaseLogger (JPush core SDK, not served): the log levels the bundled
// cn.jpush.android.storage.Logger calls, written to android.util.Log under the subclass's common tag.
package cn.jiguang.api;

import android.util.Log;

public abstract class BaseLogger {

    public abstract String getCommonTag();

    private String tag(String tag) {
        return getCommonTag() + tag;
    }

    public void d(String tag, String msg) {
        Log.d(tag(tag), msg);
    }

    public void d(String tag, String msg, Throwable t) {
        Log.d(tag(tag), msg, t);
    }

    public void dd(String tag, String msg) {
        Log.d(tag(tag), msg);
    }

    public void e(String tag, String msg) {
        Log.e(tag(tag), msg);
    }

    public void e(String tag, String msg, Throwable t) {
        Log.e(tag(tag), msg, t);
    }

    public void ee(String tag, String msg) {
        Log.e(tag(tag), msg);
    }

    public void ee(String tag, String msg, Throwable t) {
        Log.e(tag(tag), msg, t);
    }

    public void i(String tag, String msg) {
        Log.i(tag(tag), msg);
    }

    public void ii(String tag, String msg) {
        Log.i(tag(tag), msg);
    }

    public void v(String tag, String msg) {
        Log.v(tag(tag), msg);
    }

    public void vv(String tag, String msg) {
        Log.v(tag(tag), msg);
    }

    public void w(String tag, String msg) {
        Log.w(tag(tag), msg);
    }

    public void w(String tag, String msg, Throwable t) {
        Log.w(tag(tag), msg, t);
    }

    public void ww(String tag, String msg) {
        Log.w(tag(tag), msg);
    }

    public void ww(String tag, String msg, Throwable t) {
        Log.w(tag(tag), msg, t);
    }
}
