/*
 * Host stand-in (stubs/host): sticky broadcasts as Android's activity manager hands them to a receiver that
 * registers. Robolectric calls the receiver's onReceive with each matching sticky intent inside registerReceiver,
 * before the call returns, so a caller that sets up its receiver's listener right after registering misses it.
 * Android returns the first matching sticky intent at once and delivers each matching one afterwards as a
 * broadcast: on the receiver's handler (the main looper unless one was given), marked as the initial sticky
 * broadcast, and only while the receiver is still registered. A shadow of ContextImpl on HostServices (one shadow
 * per class), registered for the test runs in src/test/resources/robolectric.properties.
 */
package host;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.UserHandle;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowBroadcastPendingResult;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

@Implements(className = ShadowContextImpl.CLASS_NAME, isInAndroidSdk = false)
public class HostBroadcasts extends HostServices {

    @Implementation
    @Override
    protected Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        return register(receiver, filter, null, () -> super.registerReceiver(receiver, filter));
    }

    @Implementation
    @Override
    protected Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter, int flags) {
        return register(receiver, filter, null, () -> super.registerReceiver(receiver, filter, flags));
    }

    @Implementation
    @Override
    protected Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter, String permission, Handler scheduler) {
        return register(receiver, filter, scheduler, () -> super.registerReceiver(receiver, filter, permission, scheduler));
    }

    @Implementation
    @Override
    protected Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter, String permission, Handler scheduler,
            int flags) {
        return register(receiver, filter, scheduler,
                () -> super.registerReceiver(receiver, filter, permission, scheduler, flags));
    }

    @Implementation
    @Override
    protected Intent registerReceiverAsUser(BroadcastReceiver receiver, UserHandle user, IntentFilter filter,
            String permission, Handler scheduler) {
        return register(receiver, filter, scheduler,
                () -> super.registerReceiverAsUser(receiver, user, filter, permission, scheduler));
    }

    /** Registers through Robolectric with the sticky intents held back, then hands them on as Android does. */
    private Intent register(BroadcastReceiver receiver, IntentFilter filter, Handler scheduler, Supplier<Intent> registration) {
        Map<String, Intent> sticky = ReflectionHelpers.getField(
                Shadow.extract(ShadowInstrumentation.getInstrumentation()), "stickyIntents");
        List<Intent> matching = new ArrayList<Intent>();
        synchronized (sticky) {
            Map<String, Intent> held = new LinkedHashMap<String, Intent>(sticky);
            sticky.clear();
            try {
                registration.get();
            } finally {
                sticky.putAll(held);
            }
            Context context = ReflectionHelpers.getField(this, "realContextImpl");
            for (Intent intent : held.values()) {
                if (filter.match(context.getContentResolver(), intent, true, "HostBroadcasts") >= 0) {
                    matching.add(intent);
                }
            }
        }
        if (receiver != null) {
            Handler handler = scheduler != null ? scheduler : new Handler(Looper.getMainLooper());
            for (Intent intent : matching) {
                handler.post(() -> deliver(receiver, new Intent(intent)));
            }
        }
        return matching.isEmpty() ? null : matching.get(0);
    }

    private static void deliver(BroadcastReceiver receiver, Intent intent) {
        ShadowApplication application = Shadow.extract(RuntimeEnvironment.getApplication());
        for (ShadowApplication.Wrapper registered : application.getRegisteredReceivers()) {
            if (registered.getBroadcastReceiver() == receiver) {
                receiver.setPendingResult(ReflectionHelpers.callStaticMethod(ShadowBroadcastPendingResult.class,
                        "createSticky", ClassParameter.from(Intent.class, intent)));
                receiver.onReceive(registered.getContext(), intent);
                receiver.setPendingResult(null);
                return;
            }
        }
    }
}
