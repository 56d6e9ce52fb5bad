package com.braberel.android;

import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.braberel.android.api_custom.UserRegisterResponse;
import com.bumptech.glide.Glide;
import com.mediafire.sdk.MFApiRequest;
import com.mediafire.sdk.MediaFireClient;
import com.mediafire.sdk.MediaFireCredentialsStore.EkeyCredentials;
import com.mediafire.sdk.MediaFireException;
import com.mediafire.sdk.response_models.ApiResponse;
import com.mediafire.sdk.response_models.MediaFireApiResponse;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.IntentServiceController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.internal.DoNotInstrument;
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.Consumer;
import java.util.function.Predicate;

import stub.server.ServerStandIn;

import static org.robolectric.Shadows.shadowOf;

/**
 * The phone's part, which Robolectric does not do by itself: grants the manifest's permissions as an
 * install of a target-22 app does, starts the activities the app asks for, runs the services it starts
 * and lets the main looper run. Used by the start example and the tests.
 */
public class Host {

    private static ServerStandIn server;
    private static int numbers = (int) Math.floorMod(System.nanoTime(), 100_000L);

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

    /** A valid North American number (exchange 2xx-9xx, never x11) that no other test of this JVM has used. */
    public static String newNumber() {
        int n = numbers++;
        return String.format("+1415%03d%04d", 322 + n / 10_000 % 60 * 10, n % 10_000);
    }

    /**
     * Signs the phone up on the server as the onboarding does, through the app's client (pre_validate,
     * the texted code, register), and returns the account's credentials; stores nothing on the phone.
     */
    public static EkeyCredentials register(String phone) {
        MediaFireClient client = PoolApplication.getMediaFireClient();
        LinkedHashMap<String, Object> q = new LinkedHashMap<>();
        q.put("application_id", "23");
        q.put("phone", phone);
        try {
            succeeded(client.noAuthRequest(new MFApiRequest("/user/pre_validate.php", q, null, null), ApiResponse.class));
            q.remove("phone");
            q.put("validation_code", server().lastSms(phone).body().replaceAll("\\D", ""));
            UserRegisterResponse r = succeeded(client.noAuthRequest(
                    new MFApiRequest("/user/register.php", q, null, null), UserRegisterResponse.class));
            return new EkeyCredentials(r.getEkey(), r.getPermanentToken());
        } catch (MediaFireException e) {
            throw new IllegalStateException(e);
        }
    }

    private static <T extends MediaFireApiResponse> T succeeded(T response) {
        if (response.hasError()) {
            throw new IllegalStateException(response.getError() + ": " + response.getMessage());
        }
        return response;
    }

    /** Signs the app in with the account as sign-up leaves it; an earlier account's session goes. */
    public static void signIn(EkeyCredentials account) {
        PoolApplication.getMediaFireClient().getSessionStore().clear();
        PoolApplication.getMediaFireClient().getCredentialStore().setEkey(account);
    }

    /** Installs the app: its server, and the permissions its manifest asks for. */
    public Host() {
        server();
        app = (Application) org.robolectric.RuntimeEnvironment.getApplication();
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

    /**
     * Glide is one for the JVM and its threads outlive a test: lets the photo loads an earlier test
     * started finish (at most 10 s), so that none signs this test's phone in with that test's session,
     * and none reaches a content provider while Robolectric has no app: a provider it creates then
     * has no context.
     */
    private static void awaitImageLoads() {
        if (!Glide.isSetup()) {
            return;
        }
        try {
            // Once set up, Glide.get does not use its context.
            Object jobs = field(field(Glide.get(null), "engine"), "engineJobFactory");
            ThreadPoolExecutor disk = (ThreadPoolExecutor) field(jobs, "diskCacheService");
            ThreadPoolExecutor source = (ThreadPoolExecutor) field(jobs, "sourceService");
            for (int i = 0; i < 200 && disk.getActiveCount() + source.getActiveCount()
                    + disk.getQueue().size() + source.getQueue().size() > 0; i++) {
                Thread.sleep(50);
            }
        } catch (ReflectiveOperationException | InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Object field(Object o, String name) throws ReflectiveOperationException {
        java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /**
     * Robolectric keeps one class loader for the tests of one configuration. Before each test's app is
     * created (META-INF/services names this plugin), an earlier test's photo loads end and the app's
     * singletons of that test's phone go, as on a fresh install. Else the new app's start would write
     * to the earlier phone's databases. Not instrumented: it runs before the sandbox is ready.
     */
    @DoNotInstrument
    public static final class FreshInstall implements TestEnvironmentLifecyclePlugin {
        @Override
        public void onSetupApplicationState() {
            awaitImageLoads();
            forget(PoolApplication.class, "sMediaFireClient", "sMediaFireUploader", "sUploadsExecutor");
            forget(com.braberel.android.database.logging.LoggingDatabase.class, "instance");
            forget(com.braberel.android.database.analytics.AnalyticsDatabase.class, "instance");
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

    /** Puts a mail app on the phone, one that takes mailto: intents. */
    public void installMailApp() {
        ResolveInfo mailApp = new ResolveInfo();
        mailApp.activityInfo = new ActivityInfo();
        mailApp.activityInfo.packageName = "com.example.mail";
        mailApp.activityInfo.name = "com.example.mail.Compose";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")), mailApp);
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
                    activities.get(i - 1).restart().resume();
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
        return visibleText(activity.getWindow().getDecorView());
    }

    /** The text a person sees in the view (a dialog's decor view, a card), one line a text view. */
    public static String visibleText(View view) {
        StringBuilder sb = new StringBuilder();
        collect(view, sb);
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

    /** The first view in the tree that a person can see and that matches, or null. */
    public static View shown(View root, Predicate<View> match) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (match.test(root)) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = shown(((ViewGroup) root).getChildAt(i), match);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The shown view with this id, or null. */
    public static View shown(View root, int id) {
        return shown(root, v -> v.getId() == id);
    }

    /** The first shown view of this class, or null. */
    public static <T extends View> T shown(View root, Class<T> cls) {
        return cls.cast(shown(root, (Predicate<View>) cls::isInstance));
    }

    /** The shown text view whose text is exactly this, or null. */
    public static TextView shown(View root, String text) {
        return (TextView) shown(root, v -> v instanceof TextView && text.contentEquals(((TextView) v).getText()));
    }

    /** Taps the shown text: the first clickable view from it up (itself, a row, a tab). */
    public static void tap(View root, String text) {
        View view = shown(root, text);
        if (view == null) {
            throw new AssertionError("not on screen: " + text);
        }
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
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
