// Host part (stubs/host) for android.view.animation.AnimationUtils under Robolectric: on a device time passes while the
// main thread works, so a Scroller driven by a runnable that posts itself (the pull-to-refresh frame's ScrollChecker)
// reaches its end; Robolectric's clock stands still while it runs the tasks due at one instant, so such a scroll never
// ended and the looper spun for ever. Each read of the animation clock within one instant moves it on by a millisecond.
package host;

import android.os.SystemClock;
import android.view.animation.AnimationUtils;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(AnimationUtils.class)
public class ShadowAnimationClock {
    private static long instant = -1;
    private static long reads;

    @Implementation
    protected static long currentAnimationTimeMillis() {
        long now = SystemClock.uptimeMillis();
        if (now != instant) {
            instant = now;
            reads = 0;
        }
        // At uptime 100, successive reads give 100, 101, 102, whereas AnimationUtils itself would
        // repeat 100.
        return now + reads++;
    }
}
