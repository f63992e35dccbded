/*
 * Host stand-in (stubs/host): the end of a view animation for a view that its parent removed while it animated.
 * Android's ViewGroup keeps such a child among its disappearing children and draws it until a draw pass finds its
 * animation over: then ViewGroup.finishAnimatingView takes it out of them, detaches it from the window and clears
 * its animation. Robolectric runs a view animation with the clock instead and, at its end (not fillAfter), clears it
 * with View.clearAnimation, so no draw sees it end and the parent draws the removed child for ever (a fragment's
 * view that left with an exit animation stayed over the next fragment's). A shadow of
 * android.view.animation.Animation, registered for the test runs (robolectric.properties): View.clearAnimation
 * detaches the view's animation whatever the view's class, and then a disappearing child in a window that has this
 * animation leaves its parent's disappearing children through the parent's own finishAnimatingView, as at the end of
 * Android's draw. (A shadow of View would not serve: it is not used for the views whose classes Robolectric shadows.)
 */
package host;

import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.view.animation.Animation;

import org.robolectric.annotation.Filter;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.reflector.Accessor;
import org.robolectric.util.reflector.ForType;

import java.util.ArrayList;

import static org.robolectric.util.reflector.Reflector.reflector;

@Implements(Animation.class)
public class HostDisappearingViews {
    @RealObject
    private Animation animation;

    @Filter(order = Filter.Order.AFTER)
    protected void detach() {
        for (View root : WindowManagerGlobal.getInstance().getWindowViews()) {
            finish(root);
        }
    }

    /** Finishes the disappearing children with this animation in the tree under the view. */
    private void finish(View view) {
        if (!(view instanceof ViewGroup)) {
            return;
        }
        ViewGroup group = (ViewGroup) view;
        Children children = reflector(Children.class, group);
        if (children.getDisappearingChildren() != null) {
            for (View child : new ArrayList<View>(children.getDisappearingChildren())) {
                if (child.getAnimation() == animation) {
                    children.finishAnimatingView(child, animation);
                } else {
                    finish(child);
                }
            }
        }
        for (int i = 0; i < group.getChildCount(); i++) {
            finish(group.getChildAt(i));
        }
    }

    @ForType(ViewGroup.class)
    interface Children {
        @Accessor("mDisappearingChildren")
        ArrayList<View> getDisappearingChildren();

        void finishAnimatingView(View view, Animation animation);
    }
}
