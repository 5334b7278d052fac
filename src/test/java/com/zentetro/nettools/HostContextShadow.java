package com.zentetro.nettools;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of starting and binding services: Robolectric only records these calls, while
 * Android creates the service. This runs the app's own services (and the engines' stand-ins) the
 * way the system would, through AppHost.
 */
@Implements(className = "android.app.ContextImpl")
public class HostContextShadow extends ShadowContextImpl {

    @Implementation
    protected ComponentName startService(Intent intent) {
        ComponentName recorded = super.startService(intent);
        ComponentName target = AppHost.resolveService(intent);
        if (target == null) return recorded;
        new Handler(Looper.getMainLooper()).post(() -> AppHost.startCommand(target, intent));
        return target;
    }

    @Implementation
    protected ComponentName startForegroundService(Intent intent) {
        return startService(intent);
    }

    @Implementation
    protected boolean stopService(Intent intent) {
        ComponentName target = AppHost.resolveService(intent);
        return target != null && AppHost.stopService(target);
    }

    @Implementation
    protected boolean bindService(Intent intent, ServiceConnection connection, int flags) {
        ComponentName target = AppHost.resolveService(intent);
        // As on a device, a service no installed app offers (the store's billing) is not bound.
        if (target == null && RuntimeEnvironment.getApplication().getPackageManager().resolveService(intent, 0) == null) {
            return false;
        }
        if (target != null) {
            IBinder binder = AppHost.bind(target, intent);
            shadowOf(RuntimeEnvironment.getApplication())
                    .setComponentNameAndServiceForBindServiceForIntent(intent, target, binder);
        }
        return super.bindService(intent, connection, flags);
    }
}
