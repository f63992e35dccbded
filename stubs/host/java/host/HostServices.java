/*
 * Host stand-in (stubs/host): what Android's activity manager does for the app's own services and
 * Robolectric does not (Robolectric only notes startService/bindService intents: it creates no
 * service and hands bindService no binder). A shadow of ContextImpl, registered for every run in
 * src/test/resources/robolectric.properties through its subclass HostBroadcasts. For a service of the app's manifest, as Android does and
 * on the main looper as Android delivers it: startService creates the service (onCreate) and runs
 * onStartCommand; bindService with BIND_AUTO_CREATE creates it, calls onBind once per intent and hands
 * that binder to ServiceConnection.onServiceConnected; stopService and the last unbindService destroy
 * it once it is neither started nor bound. A service whose binder a test set by hand
 * (setComponentNameAndServiceForBindService) keeps Robolectric's own handling. At each test's end the
 * application terminates (Terminate below) and the services still running end with it, as with the
 * app's process.
 */
package host;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

@Implements(className = ShadowContextImpl.CLASS_NAME, isInAndroidSdk = false)
public class HostServices extends ShadowContextImpl {
    /** The app's services that run, by component; touched on the main thread only. */
    private static final Map<ComponentName, Running> RUNNING = new LinkedHashMap<ComponentName, Running>();
    /** The connections bound to them, by the caller's thread. */
    private static final Map<ServiceConnection, ComponentName> BOUND = new ConcurrentHashMap<ServiceConnection, ComponentName>();
    private static volatile boolean terminating;

    private static final class Running {
        final Service service;
        final Map<Intent.FilterComparison, IBinder> binders = new HashMap<Intent.FilterComparison, IBinder>();
        final Set<ServiceConnection> connections = new LinkedHashSet<ServiceConnection>();
        boolean started;
        int lastStartId;

        Running(ComponentName component) {
            service = (Service) Shadow.newInstanceOf(component.getClassName());
            ServiceController.of(service, new Intent().setComponent(component));
            service.onCreate();
        }
    }

    @Implementation
    @Override
    protected ComponentName startService(final Intent intent) {
        ComponentName result = super.startService(intent);
        if (!terminating) {
            post(() -> {
                ComponentName component = ownService(intent);
                if (component != null) {
                    Running running = running(component);
                    running.started = true;
                    running.service.onStartCommand(intent, 0, ++running.lastStartId);
                }
            });
        }
        return result;
    }

    @Implementation
    @Override
    protected boolean stopService(Intent intent) {
        boolean result = super.stopService(intent);
        final ComponentName component = ownService(intent);
        if (component != null) {
            post(() -> {
                Running running = RUNNING.get(component);
                if (running != null) {
                    running.started = false;
                    destroyIfUnused(component, running);
                }
            });
        }
        return result;
    }

    @Implementation
    @Override
    protected boolean bindService(final Intent intent, final ServiceConnection connection, int flags) {
        final ComponentName component = ownService(intent);
        if (component == null) {
            return super.bindService(intent, connection, flags);
        }
        if ((flags & Context.BIND_AUTO_CREATE) != 0) {
            // Only with BIND_AUTO_CREATE is the connection recorded and served. Without it nothing
            // is bound, even to a service that already runs, and no connection comes later,
            // whereas Android connects such a binding once the service runs.
            BOUND.put(connection, component);
            post(() -> {
                if (BOUND.get(connection) != component) {
                    return;
                }
                Running running = running(component);
                Intent.FilterComparison key = new Intent.FilterComparison(new Intent(intent));
                if (!running.binders.containsKey(key)) {
                    running.binders.put(key, running.service.onBind(intent));
                }
                running.connections.add(connection);
                IBinder binder = running.binders.get(key);
                if (binder != null) {
                    connection.onServiceConnected(component, binder);
                } else {
                    connection.onNullBinding(component);
                }
            });
        }
        return true;
    }

    @Implementation
    @Override
    protected void unbindService(final ServiceConnection connection) {
        final ComponentName component = BOUND.remove(connection);
        if (component == null) {
            super.unbindService(connection);
            return;
        }
        post(() -> {
            Running running = RUNNING.get(component);
            if (running != null && running.connections.remove(connection) && running.connections.isEmpty()) {
                for (Intent.FilterComparison key : running.binders.keySet()) {
                    // The value onUnbind returns is ignored and the binders are dropped, so a
                    // later bind calls onBind again. Android would call onRebind instead when
                    // onUnbind returned true.
                    running.service.onUnbind(key.getIntent());
                }
                running.binders.clear();
                destroyIfUnused(component, running);
            }
        });
    }

    /** The manifest component of one of the app's own services, unless a test stands in for it. */
    private static ComponentName ownService(Intent intent) {
        Application app = RuntimeEnvironment.getApplication();
        ResolveInfo info = app.getPackageManager().resolveService(intent, 0);
        if (info == null || info.serviceInfo == null || !app.getPackageName().equals(info.serviceInfo.packageName)) {
            return null;
        }
        ComponentName component = new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name);
        ShadowInstrumentation instrumentation = Shadow.extract(ShadowInstrumentation.getInstrumentation());
        Object byHand = ReflectionHelpers.callInstanceMethod(instrumentation,
                "getServiceConnectionDataWrapper", ReflectionHelpers.ClassParameter.from(Intent.class, intent));
        return component.equals(ReflectionHelpers.getField(byHand, "componentNameForBindService")) ? null : component;
    }

    private static Running running(ComponentName component) {
        Running running = RUNNING.get(component);
        if (running == null) {
            running = new Running(component);
            RUNNING.put(component, running);
        }
        return running;
    }

    private static void destroyIfUnused(ComponentName component, Running running) {
        if (!running.started && running.connections.isEmpty() && RUNNING.get(component) == running) {
            RUNNING.remove(component);
            running.service.onDestroy();
        }
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /** The application's end: the services still running end with it. */
    @Implements(Application.class)
    public static class Terminate extends ShadowApplication {
        @Implementation
        protected void onTerminate() {
            terminating = true;
            try {
                for (Running running : new ArrayList<Running>(RUNNING.values())) {
                    // Each service still running gets onDestroy here, whereas Android never calls
                    // onDestroy when an app's process ends.
                    running.service.onDestroy();
                }
            } finally {
                RUNNING.clear();
                BOUND.clear();
                terminating = false;
            }
        }
    }
}
