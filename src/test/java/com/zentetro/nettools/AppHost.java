package com.zentetro.nettools;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Canvas;
import android.os.IBinder;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowVpnService;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * The part of Android that Robolectric leaves to the caller: it launches the activities the app
 * starts (delivering results to the activity that asked), finishes and resumes them, and runs the
 * services the app starts or binds (through HostContextShadow). Intents for other apps (share,
 * store, gallery) are kept in {@link #external}.
 */
public final class AppHost {
    private static final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private static final List<Screen> stack = new ArrayList<>();
    public static final List<Intent> external = new ArrayList<>();

    private static final class Screen {
        final ActivityController<? extends Activity> controller;
        final Activity caller;
        final Intent intent;
        final int requestCode;

        Screen(ActivityController<? extends Activity> controller, Activity caller, Intent intent, int requestCode) {
            this.controller = controller;
            this.caller = caller;
            this.intent = intent;
            this.requestCode = requestCode;
        }
    }

    private AppHost() {
    }

    /**
     * Starts the app anew: what an earlier start left (screens, services) ends, as when its
     * process is gone, then the given activity launches.
     */
    public static <T extends Activity> T launch(Class<T> activity) {
        for (Screen screen : new ArrayList<>(stack)) destroy(screen);
        for (ServiceController<? extends Service> controller : services.values()) controller.destroy();
        services.clear();
        external.clear();
        // Android gives every device an ANDROID_ID, and Settings.System answers it too (a setting
        // moved to Secure); Robolectric leaves it unset in both.
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        Settings.Secure.putString(resolver, Settings.Secure.ANDROID_ID, "3f2a9c41d07b5e68");
        Settings.System.putString(resolver, Settings.Secure.ANDROID_ID, "3f2a9c41d07b5e68");
        // The user granted the VPN consent before (Robolectric would otherwise ask every time).
        ShadowVpnService.setPrepareResult(null);
        // Frames come every 16 ms of the clock; by default Robolectric moves the clock on for
        // each frame asked for, so a running animation would make time fly.
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        // As on a device, unbinding does not call onServiceDisconnected.
        shadowOf(RuntimeEnvironment.getApplication()).setUnbindServiceCallsOnServiceDisconnected(false);
        Screen screen = new Screen(Robolectric.buildActivity(activity).setup(), null, null, -1);
        stack.add(screen);
        return activity.cast(screen.controller.get());
    }

    public static Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).controller.get();
    }

    /** Runs the main looper for this much of its clock, handling the host's work in between. */
    public static void run(long millis) {
        for (long done = 0; done < millis; done += 100) {
            step(100);
        }
    }

    /** Runs until the condition holds, giving background threads real time; false on timeout. */
    public static boolean until(BooleanSupplier condition, long realMillis) {
        long end = System.currentTimeMillis() + realMillis;
        while (System.currentTimeMillis() < end) {
            step(20);
            if (condition.getAsBoolean()) return true;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return condition.getAsBoolean();
    }

    private static void step(long millis) {
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        startActivities();
        finishActivities();
        // The display draws the screen on top each frame (Robolectric draws nothing), which also
        // moves scrolls and drawer slides along.
        Activity top = top();
        if (top != null) top.getWindow().getDecorView().draw(new Canvas());
    }

    private static void startActivities() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowActivity.IntentForResult started;
        // Robolectric keeps one queue of started activities, read through any activity's shadow.
        while (!stack.isEmpty() && (started = shadowOf(top()).getNextStartedActivityForResult()) != null) {
            Intent intent = started.intent;
            ComponentName component = intent.getComponent();
            if (component == null && intent.getAction() != null) {
                ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
                if (info != null && app.getPackageName().equals(info.activityInfo.packageName)) {
                    component = new ComponentName(app, info.activityInfo.name);
                }
            }
            if (component == null || !component.getPackageName().equals(app.getPackageName())) {
                external.add(intent);
                continue;
            }
            if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
                for (Screen screen : new ArrayList<>(stack)) destroy(screen);
            }
            Activity caller = top();
            if (caller != null && !caller.isFinishing()) {
                stack.get(stack.size() - 1).controller.pause().stop();
            }
            try {
                Class<? extends Activity> cls = Class.forName(component.getClassName()).asSubclass(Activity.class);
                stack.add(new Screen(Robolectric.buildActivity(cls, intent).setup(), caller, intent, started.requestCode));
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private static void finishActivities() {
        boolean topGone = false;
        for (Screen screen : new ArrayList<>(stack)) {
            if (!screen.controller.get().isFinishing()) continue;
            topGone |= screen == stack.get(stack.size() - 1);
            destroy(screen);
            Activity child = screen.controller.get();
            if (screen.requestCode >= 0 && screen.caller != null && !screen.caller.isDestroyed()) {
                shadowOf(screen.caller).receiveResult(screen.intent,
                        shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
            }
        }
        if (topGone && !stack.isEmpty()) {
            stack.get(stack.size() - 1).controller.restart().resume();
        }
    }

    private static void destroy(Screen screen) {
        stack.remove(screen);
        Activity activity = screen.controller.get();
        if (!activity.isDestroyed()) {
            if (activity.isFinishing()) {
                screen.controller.pause().stop().destroy();
            } else {
                activity.finish();
                screen.controller.pause().stop().destroy();
            }
        }
    }

    static ComponentName resolveService(Intent intent) {
        Application app = RuntimeEnvironment.getApplication();
        ComponentName component = intent.getComponent();
        if (component == null) {
            ResolveInfo info = app.getPackageManager().resolveService(intent, 0);
            if (info == null) return null;
            component = new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name);
        }
        return app.getPackageName().equals(component.getPackageName()) ? component : null;
    }

    private static ServiceController<? extends Service> service(ComponentName component, Intent intent) {
        ServiceController<? extends Service> controller = services.get(component.getClassName());
        if (controller == null) {
            try {
                Class<? extends Service> cls = Class.forName(component.getClassName()).asSubclass(Service.class);
                controller = Robolectric.buildService(cls, intent);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            services.put(component.getClassName(), controller);
            controller.create();
        }
        return controller;
    }

    static void startCommand(ComponentName component, Intent intent) {
        service(component, intent).withIntent(intent).startCommand(0, 1);
    }

    static IBinder bind(ComponentName component, Intent intent) {
        return service(component, intent).get().onBind(intent);
    }

    static boolean stopService(ComponentName component) {
        ServiceController<? extends Service> controller = services.remove(component.getClassName());
        if (controller == null) return false;
        controller.destroy();
        return true;
    }

    /** The running instance of a service class, or null. */
    public static <T extends Service> T runningService(Class<T> cls) {
        ServiceController<? extends Service> controller = services.get(cls.getName());
        return controller == null ? null : cls.cast(controller.get());
    }

    /** The texts of the visible TextViews (buttons included) on the top screen, in layout order. */
    public static List<String> visibleTexts() {
        List<String> texts = new ArrayList<>();
        Activity top = top();
        if (top != null) collect(top.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) texts.add(text.toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), texts);
        }
    }
}
