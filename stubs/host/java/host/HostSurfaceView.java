/*
 * Host stand-in (stubs/host): the surface that Android's window manager gives a SurfaceView, which Robolectric
 * never creates (its SurfaceView shadow only keeps the holder's callbacks). A shadow of android.view.SurfaceView on
 * Robolectric's ShadowSurfaceView, registered for the test runs (robolectric.properties). As Android's SurfaceView
 * does at each pre-draw of its window: once it is attached, it and its window are visible and it has a size, the
 * holder's callbacks get surfaceCreated, then surfaceChanged(format, width, height), and surfaceChanged again when
 * its size changes; hidden (its own or its window's visibility) or detached, they get surfaceDestroyed. A callback
 * added while the surface exists hears nothing until the next change, as on Android. The holder's getSurface() is
 * never null and is valid while the surface exists (an ImageReader's surface of that size).
 * It shadows no method: a SurfaceView method shadowed here would also be looked up for VideoView and GLSurfaceView,
 * whose Robolectric shadows stay as they are (they get no surface: the host has no EGL for a GL thread).
 */
package host;

import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.media.ImageReader;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewTreeObserver;

import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

@Implements(SurfaceView.class)
public class HostSurfaceView extends ShadowSurfaceView {
    @RealObject
    private SurfaceView view;
    private final Holder holder = new Holder();
    private boolean attached;
    private boolean created;
    private int width;
    private int height;
    private ImageReader buffers;
    private final ViewTreeObserver.OnPreDrawListener preDraw = new ViewTreeObserver.OnPreDrawListener() {
        @Override
        public boolean onPreDraw() {
            update();
            return true;
        }
    };
    private final View.OnAttachStateChangeListener attach = new View.OnAttachStateChangeListener() {
        @Override
        public void onViewAttachedToWindow(View v) {
            attached = true;
            view.getViewTreeObserver().addOnPreDrawListener(preDraw);
        }

        @Override
        public void onViewDetachedFromWindow(View v) {
            view.getViewTreeObserver().removeOnPreDrawListener(preDraw);
            attached = false;
            update();
        }
    };

    public HostSurfaceView() {
        // the shadow's getHolder() and getFakeSurfaceHolder() hand out this holder
        ReflectionHelpers.setField(this, "fakeSurfaceHolder", holder);
    }

    private void update() {
        if (!(attached && view.getVisibility() == View.VISIBLE && view.getWindowVisibility() == View.VISIBLE
                && view.getWidth() > 0 && view.getHeight() > 0)) {
            if (created) {
                created = false;
                for (SurfaceHolder.Callback callback : callbacks()) {
                    callback.surfaceDestroyed(holder);
                }
                buffers.close();
            }
            return;
        }
        boolean creating = !created;
        if (!creating && width == view.getWidth() && height == view.getHeight()) {
            return;
        }
        // The size is always the view's, so a size set on the holder with setFixedSize is not used
        // here, whereas Android's surface takes that fixed size.
        width = view.getWidth();
        height = view.getHeight();
        if (creating) {
            created = true;
            // The buffers are always RGBA_8888 while surfaceChanged reports the holder's requested
            // format, whereas Android allocates the surface in the requested format.
            buffers = ImageReader.newInstance(width, height, PixelFormat.RGBA_8888, 2);
            holder.surface = buffers.getSurface();
            holder.creating = true;
            for (SurfaceHolder.Callback callback : callbacks()) {
                callback.surfaceCreated(holder);
            }
        }
        for (SurfaceHolder.Callback callback : callbacks()) {
            if (created) { // unless a callback hid it
                callback.surfaceChanged(holder, holder.getRequestedFormat(), width, height);
            }
        }
        holder.creating = false;
    }

    /** A copy, as Android's: a callback may remove itself. */
    private SurfaceHolder.Callback[] callbacks() {
        return holder.getCallbacks().toArray(new SurfaceHolder.Callback[0]);
    }

    private class Holder extends FakeSurfaceHolder {
        private Surface surface = new Surface();
        private boolean creating;
        private boolean watching;

        @Override
        public void addCallback(SurfaceHolder.Callback callback) {
            super.addCallback(callback);
            // the view is built by now: from here on the host follows its window
            if (!watching) {
                watching = true;
                view.addOnAttachStateChangeListener(attach);
                if (view.isAttachedToWindow()) {
                    attach.onViewAttachedToWindow(view);
                }
            }
        }

        @Override
        public Surface getSurface() {
            return surface;
        }

        @Override
        public Rect getSurfaceFrame() {
            return new Rect(0, 0, width, height);
        }

        @Override
        public boolean isCreating() {
            return creating;
        }
    }
}
