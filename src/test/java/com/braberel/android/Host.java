package com.braberel.android;

import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.IntentServiceController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import stub.server.ServerStandIn;

import static org.robolectric.Shadows.shadowOf;

/**
 * The phone's part, which Robolectric does not do by itself: grants the manifest's permissions as an
 * install of a target-22 app does, starts the activities the app asks for, runs the services it starts
 * and lets the main looper run. Used by the start example and the tests.
 */
public class Host {

    private static ServerStandIn server;

    public final Application app;
    public final List<ActivityController<? extends Activity>> activities = new ArrayList<>();
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    /** Intents the app started that no class of its own handles (the SMS app, a browser, mail). */
    public final List<Intent> outside = new ArrayList<>();
    /** Called with each activity as it comes on screen. */
    public Consumer<Activity> onShown = activity -> { };
    private int startId;

    /** Starts the server stand-in once for this JVM and points the SDK at it. */
    public static ServerStandIn server() {
        if (server == null) {
            try {
                server = ServerStandIn.start();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        System.setProperty("pool.server", server.baseUrl());
        return server;
    }

    /** Installs the app: its server, and the permissions its manifest asks for. */
    public Host() {
        server();
        app = (Application) org.robolectric.RuntimeEnvironment.getApplication();
        // Robolectric keeps one class loader for all tests: the app's singletons of an earlier test's
        // phone go, as on a fresh install.
        forget(PoolApplication.class, "sMediaFireClient", "sMediaFireUploader", "sUploadsExecutor");
        forget(com.braberel.android.database.logging.LoggingDatabase.class, "instance");
        forget(com.braberel.android.database.analytics.AnalyticsDatabase.class, "instance");
        // AsyncTasks and loaders run when they are started, as a free phone's would.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        try {
            PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(),
                    PackageManager.GET_PERMISSIONS);
            ShadowApplication shadow = shadowOf(app);
            if (info.requestedPermissions != null) {
                shadow.grantPermissions(info.requestedPermissions);
            }
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void forget(Class<?> cls, String... fields) {
        try {
            for (String name : fields) {
                java.lang.reflect.Field field = cls.getDeclaredField(name);
                field.setAccessible(true);
                field.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Launches an activity as the launcher or the system would, then runs until nothing is left. */
    public <T extends Activity> T launch(Class<T> cls, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        activities.add(controller);
        onShown.accept(controller.get());
        run();
        return controller.get();
    }

    /** Lets the main looper run, starting activities and running services, until nothing is left to do. */
    public void run() {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent service = shadowOf(app).getNextStartedService();
            if (service != null) {
                runService(service);
                continue;
            }
            Intent activity = shadowOf(app).getNextStartedActivity();
            if (activity != null) {
                startActivity(activity);
                continue;
            }
            if (!closeFinished()) {
                return;
            }
        }
    }

    /** The activity on top, or null. */
    public Activity top() {
        return activities.isEmpty() ? null : activities.get(activities.size() - 1).get();
    }

    @SuppressWarnings("unchecked")
    private void startActivity(Intent intent) {
        Class<? extends Activity> cls = (Class<? extends Activity>) appClass(intent);
        if (cls == null) {
            outside.add(intent);
            return;
        }
        if (!activities.isEmpty()) {
            activities.get(activities.size() - 1).pause().stop();
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
        activities.add(controller);
        onShown.accept(controller.get());
    }

    private boolean closeFinished() {
        boolean closed = false;
        for (int i = activities.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> c = activities.get(i);
            if (c.get().isFinishing() || c.get().isDestroyed()) {
                activities.remove(i);
                if (!c.get().isDestroyed()) {
                    c.pause().stop().destroy();
                }
                if (i == activities.size() && i > 0) {
                    activities.get(i - 1).start().resume();
                }
                closed = true;
            }
        }
        return closed;
    }

    /** Runs a service the app started: an IntentService handles the intent at once, on this thread. */
    @SuppressWarnings("unchecked")
    public void runService(Intent intent) {
        Class<?> cls = appClass(intent);
        if (cls == null) {
            outside.add(intent);
            return;
        }
        if (IntentService.class.isAssignableFrom(cls)) {
            IntentServiceController<? extends IntentService> c =
                    Robolectric.buildIntentService((Class<? extends IntentService>) cls, intent).create();
            try {
                Method handle = IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
                handle.setAccessible(true);
                handle.invoke(c.get(), intent);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            } finally {
                c.destroy();
            }
            return;
        }
        ServiceController<? extends Service> c = services.get(cls.getName());
        if (c == null) {
            c = Robolectric.buildService((Class<? extends Service>) cls, intent).create();
            services.put(cls.getName(), c);
        }
        c.withIntent(intent).startCommand(0, ++startId);
    }

    private Class<?> appClass(Intent intent) {
        if (intent.getComponent() == null) {
            return null;
        }
        try {
            return Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    /** The text a person sees on the activity, one line a view. */
    public static String visibleText(Activity activity) {
        StringBuilder sb = new StringBuilder();
        collect(activity.getWindow().getDecorView(), sb);
        return sb.toString();
    }

    private static void collect(View view, StringBuilder sb) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            sb.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), sb);
            }
        }
    }

    /** Draws the activity into a PNG (needs native graphics). */
    public static File screenshot(Activity activity, File file) throws Exception {
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(decor.getWidth(), 1), Math.max(decor.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
