/*
 * Drives the app inside Robolectric from a line-based console. main runs the single test, run,
 * under JUnitCore; run prepares a device (online network, accelerometer), launches the LAUNCHER
 * activity and then reads one command per line. After each command pump idles the main looper and
 * reports new logs, toasts, dialogs, notifications, permission requests and activity changes to
 * OUT. stack mirrors the app's activities and is kept in step with their lifecycles by launch,
 * reuse and finishActivities. seen, logs and toasts remember what was already printed, so each
 * item appears once.
 */
package com.xl.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Checkable;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.xl.lrbattle.StarSDK;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.security.Permission;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The start: runs the app under Robolectric as Android would launch it (Application, then the
 * manifest's LAUNCHER activity), follows the activities it starts, prints what the app shows and
 * says, and reads the game's and the person's commands from standard input (README.md).
 * It plays only Android's and the game's part.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    /** Lines for the person go here; the app's own System.out goes to standard error, as to logcat. */
    static final PrintStream OUT = new PrintStream(new FileOutputStream(FileDescriptor.out), true);

    /** Packages searched by `call <Class>.<method>`. */
    static final String[] CALL_PACKAGES = {"com.melvovo.starutil", "com.melvovo.starutil.func",
            "com.melvovo.services", "com.xl.activity", "com.xl.utils", "com.xl.lrbattle",
            "com.ixvinia", "com.ixvinia.advertising", "com.ixvinia.analytics", "com.tellevan"};

    /**
     * System.out is moved to standard error before JUnit starts, so only say() reaches standard
     * output; the exit status is 0 only when run passed, and failure traces go to standard error.
     */
    public static void main(String[] args) {
        System.setOut(System.err);
        Result result = new JUnitCore().run(Start.class);
        result.getFailures().forEach(f -> System.err.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** One activity the app has on its stack. */
    static class Shown {
        /**
         * Drives this activity's lifecycle; activity is the instance it built.
         */
        final ActivityController<? extends Activity> controller;
        final Activity activity;
        /**
         * The activity on top when this one was launched; it receives the result when this one
         * finishes, if requestCode is 0 or more.
         */
        final Activity requester;
        final Intent intent;
        /**
         * -1 for a plain start; otherwise the code from startActivityForResult, handed back with
         * the result.
         */
        final int requestCode;
        /**
         * True only after this code resumed the activity and before it paused it, so pause is
         * called only on a resumed activity.
         */
        boolean resumed;

        Shown(ActivityController<? extends Activity> controller, Activity requester, Intent intent, int requestCode) {
            this.controller = controller;
            this.activity = controller.get();
            this.requester = requester;
            this.intent = intent;
            this.requestCode = requestCode;
        }
    }

    /**
     * Bottom first; the last entry is the top activity. Entries are removed only in
     * finishActivities.
     */
    final List<Shown> stack = new ArrayList<>();
    /**
     * Identity-based, so dialogs, notifications and permission requests that compare equal are
     * still told apart; an item is printed only when it is added here the first time.
     */
    final Set<Object> seen = Collections.newSetFromMap(new IdentityHashMap<>());
    Application app;
    /**
     * Number of shown toasts already printed; reportToasts continues from this index.
     */
    int toasts;
    /**
     * Number of ShadowLog items already read; reportLogs continues from this index.
     */
    int logs;
    /**
     * The last reported permission request, still waiting for allow or deny; null when none is
     * open.
     */
    Object pendingPermissions;
    Activity pendingPermissionsActivity;
    /**
     * Set by pump once the app tried to exit; it ends the input loop.
     */
    boolean exited;

    /**
     * The only test; the whole session runs inside it so the app sees Robolectric's Android.
     */
    @Test
    public void run() throws Exception {
        System.setOut(System.err);
        // Every permission check passes, but System.exit throws a SecurityException whose message
        // starts with "exit", which isExit recognizes; the app's exit thus ends the session
        // instead of stopping the JVM.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkPermission(Permission perm, Object context) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            app = RuntimeEnvironment.getApplication();
            // The device is online, with a validated network.
            ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
            shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
            shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
            shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
            // A phone has an accelerometer.
            shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE))
                    .addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
            Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(app.getPackageName());
            List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(launcher, 0);
            // The first activity matching MAIN and LAUNCHER is started; if the manifest has none,
            // found.get(0) throws and the run fails.
            launcher.setComponent(new ComponentName(app, found.get(0).activityInfo.name));
            // Installed before the launch, so the package is present from the app's first start.
            if ("on".equals(System.getenv("CENTRAL_APP"))) {
                CentralApp.install(app); // the central SDK app (stand-in) is on the device
            }
            // A null requester and -1: the first activity returns its result to no one.
            launch(launcher, null, -1);
            pump();
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
            String line;
            // Ends at end of input, on quit, or once pump has seen the app exit.
            while (!exited && (line = in.readLine()) != null) {
                line = line.trim();
                // Blank lines and lines starting with # are skipped, so command scripts can carry
                // notes.
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                if (line.equals("quit")) {
                    break;
                }
                try {
                    command(line);
                } catch (Throwable e) {
                    // Reflection wraps the app's exceptions in InvocationTargetException;
                    // unwrapping prints the app's own error and lets isExit find an exit. Any
                    // other throwable prints as crash and the session goes on.
                    Throwable cause = e instanceof InvocationTargetException ? e.getCause() : e;
                    if (isExit(cause)) {
                        say("exit");
                        break;
                    }
                    say("crash " + cause);
                    cause.printStackTrace();
                }
                // Runs after every command, after a crash too, so what the command caused is
                // printed before the next line is read.
                pump();
            }
        } finally {
            System.setSecurityManager(null);
        }
    }

    /**
     * Walks the whole cause chain, so an exit wrapped by the looper or by reflection still counts;
     * e.g. a RuntimeException caused by SecurityException("exit 0") returns true.
     */
    static boolean isExit(Throwable e) {
        for (; e != null; e = e.getCause()) {
            if (e instanceof SecurityException && String.valueOf(e.getMessage()).startsWith("exit")) {
                return true;
            }
        }
        return false;
    }

    static void say(String line) {
        OUT.println(line);
        OUT.flush();
    }

    /**
     * Null when the stack is empty; a finishing activity still counts as top until
     * finishActivities removes it.
     */
    Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).activity;
    }

    // ---- commands ----------------------------------------------------------------------------

    void command(String line) throws Exception {
        // Splits off the first word only, so the rest keeps its inner spaces: "pay {"a": 1}" gives
        // w[0] "pay" and rest "{"a": 1}".
        String[] w = line.split("\\s+", 2);
        String rest = w.length > 1 ? w[1] : "";
        switch (w[0]) {
            case "init":
                game("Init");
                break;
            case "login":
                game("Login", rest);
                break;
            case "logout":
                game("Logout");
                break;
            case "pay":
                game("Pay", rest);
                break;
            case "submit":
                game("SubmitExtendData", rest);
                break;
            case "other": {
                // The first word of rest is the first argument and the remainder the second; with
                // a single word the second is the empty string.
                String[] p = rest.split("\\s+", 2);
                game("ExcuteOther", p[0], p.length > 1 ? p[1] : "");
                break;
            }
            case "data": {
                String[] p = rest.split("\\s+", 2);
                game("GetSDKData", p[0], p.length > 1 ? p[1] : "");
                break;
            }
            case "awake":
                game("Awake");
                break;
            case "call":
                call(rest);
                break;
            case "allow":
            case "deny":
                // Both answers share one path; the word itself chooses grant or deny.
                answerPermissions(w[0].equals("allow"));
                break;
            case "screen":
                screen();
                break;
            case "click":
                // find throws IllegalArgumentException for an unknown id, which run prints as a
                // crash.
                clickView(find(rest));
                break;
            case "type": {
                String[] p = rest.split("\\s+", 2);
                View v = find(p[0]);
                // For a SeekBar the text is a target progress and must be given, e.g. "type bar
                // 80" drags to 80; any other view must be a TextView, or the cast throws.
                if (v instanceof SeekBar) {
                    drag((SeekBar) v, Integer.parseInt(p[1].trim()));
                } else {
                    ((TextView) v).setText(p.length > 1 ? p[1] : "");
                }
                break;
            }
            case "back":
                back();
                break;
            case "drag": {
                // Needs an id and two numbers, the target point in screen coordinates.
                String[] p = rest.trim().split("\\s+");
                dragView(find(p[0]), Float.parseFloat(p[1]), Float.parseFloat(p[2]));
                break;
            }
            case "tap":
                tapNotification(rest.trim());
                break;
            case "shake":
                // Without a count the phone is shaken 7 times.
                shake(rest.trim().isEmpty() ? 7 : Integer.parseInt(rest.trim()));
                break;
            case "wait":
                // The argument is milliseconds and is required.
                waitFor(Long.parseLong(rest.trim()));
                break;
            case "page":
                // Prints the last URL loaded into the topmost WebView.
                say("page " + shadowOf(webView()).getLastLoadedUrl());
                break;
            case "js":
                js(rest);
                break;
            default:
                say("unknown command " + w[0]);
        }
    }

    /** A call the Unity game makes on StarSDK.getInstance(). */
    void game(String method, String... args) throws Exception {
        // StarSDK is looked up by name and getInstance is called on every command. The first
        // public method with that name and argument count is invoked with all arguments as
        // strings; a returned value prints as "-> value", void prints nothing.
        Class<?> sdk = Class.forName("com.xl.lrbattle.StarSDK");
        Object instance = sdk.getMethod("getInstance").invoke(null);
        for (Method m : sdk.getMethods()) {
            if (m.getName().equals(method) && m.getParameterCount() == args.length) {
                Object r = m.invoke(instance, (Object[]) args);
                if (m.getReturnType() != void.class) {
                    say("-> " + r);
                }
                return;
            }
        }
        say("no method StarSDK." + method);
    }

    /** `call Class.method args…`: a static entry point the game calls; Context parameters get the top activity. */
    void call(String rest) throws Exception {
        // "call Foo.bar 1 x" gives "Foo.bar" and the arguments 1 and x; the last dot separates
        // class from method, so the first word must contain a dot or substring throws.
        String[] w = rest.trim().split("\\s+");
        int dot = w[0].lastIndexOf('.');
        String className = w[0].substring(0, dot);
        String methodName = w[0].substring(dot + 1);
        Class<?> cls = null;
        // A short name is tried in each CALL_PACKAGES entry in order and the first class found
        // wins; a name with a dot is taken as it stands.
        for (String p : CALL_PACKAGES) {
            try {
                cls = Class.forName(className.contains(".") ? className : p + "." + className);
                break;
            } catch (ClassNotFoundException ignored) {
            }
        }
        if (cls == null) {
            say("no class " + className);
            return;
        }
        // All words after the method name, as strings; they are converted per overload below.
        List<String> args = new ArrayList<>(Arrays.asList(w).subList(1, w.length));
        for (Method m : cls.getMethods()) {
            if (!m.getName().equals(methodName)) {
                continue;
            }
            Class<?>[] types = m.getParameterTypes();
            // Context parameters are filled in rather than typed, so only the other parameters
            // must match the argument count; e.g. bar(Context, int) matches "call Foo.bar 5".
            int plain = 0;
            for (Class<?> t : types) {
                if (!Context.class.isAssignableFrom(t)) {
                    plain++;
                }
            }
            if (plain != args.size()) {
                continue;
            }
            Object[] values = new Object[types.length];
            int a = 0;
            try {
                for (int i = 0; i < types.length; i++) {
                    // Plain parameters take the arguments left to right; a Context parameter takes
                    // none.
                    values[i] = Context.class.isAssignableFrom(types[i]) ? context(types[i]) : convert(args.get(a++), types[i]);
                }
            } catch (NumberFormatException e) {
                continue; // another overload takes these arguments
            }
            Object target = null;
            if (!Modifier.isStatic(m.getModifiers())) {
                // An instance method: of the activity on top, or of the class's singleton (getInstance()).
                target = top();
                if (!cls.isInstance(target)) {
                    try {
                        // If the class has no getInstance, the command ends here without trying
                        // other overloads.
                        target = cls.getMethod("getInstance").invoke(null);
                    } catch (NoSuchMethodException e) {
                        say("no " + cls.getSimpleName() + " on top");
                        return;
                    }
                }
            }
            // For a static method target stays null.
            Object r = m.invoke(target, values);
            if (m.getReturnType() != void.class) {
                say("-> " + r);
            }
            return;
        }
        // Reached when no overload had the right count or every conversion failed.
        say("no method " + className + "." + methodName + " with " + args.size() + " arguments");
    }

    /**
     * The top activity when it fits the parameter type, e.g. Activity or Context; otherwise the
     * Application.
     */
    Object context(Class<?> type) {
        Activity top = top();
        if (top != null && type.isInstance(top)) {
            return top;
        }
        return app;
    }

    /**
     * Numbers parse strictly, and a NumberFormatException lets call try another overload.
     * Boolean.parseBoolean never throws: anything but "true" in any case is false. Other types get
     * the text itself, except that the word null gives null and two double quotes give the empty
     * string.
     */
    static Object convert(String s, Class<?> t) {
        if (t == int.class || t == Integer.class) return Integer.parseInt(s);
        if (t == long.class || t == Long.class) return Long.parseLong(s);
        if (t == boolean.class || t == Boolean.class) return Boolean.parseBoolean(s);
        if (t == float.class || t == Float.class) return Float.parseFloat(s);
        if (t == double.class || t == Double.class) return Double.parseDouble(s);
        return s.equals("null") ? null : s.equals("\"\"") ? "" : s;
    }

    /**
     * Answers the request kept by reportPermissions: every requested permission is granted or
     * denied on the shadow app, then the requesting activity's onRequestPermissionsResult gets one
     * result per permission.
     */
    void answerPermissions(boolean allow) {
        if (pendingPermissions == null) {
            say("no permission request");
            return;
        }
        ShadowActivity.PermissionsRequest req = (ShadowActivity.PermissionsRequest) pendingPermissions;
        // A new int array is all zeros, which equals PERMISSION_GRANTED, so allow needs no fill;
        // deny overwrites each entry with PERMISSION_DENIED.
        int[] results = new int[req.requestedPermissions.length];
        if (allow) {
            shadowOf(app).grantPermissions(req.requestedPermissions);
        } else {
            shadowOf(app).denyPermissions(req.requestedPermissions);
            Arrays.fill(results, PackageManager.PERMISSION_DENIED);
        }
        Activity a = pendingPermissionsActivity;
        // Cleared before the callback, so the same request can be answered only once even if the
        // callback throws.
        pendingPermissions = null;
        a.onRequestPermissionsResult(req.requestCode, req.requestedPermissions, results);
    }

    /** Back goes to the topmost window: a dialog's, or else the activity on top. */
    void back() {
        // Compares the topmost shown root with each dialog's decor view; a showing dialog that is
        // not topmost, e.g. under a popup, does not get back, and the activity on top gets it
        // instead.
        List<View> roots = roots();
        View topmost = roots.isEmpty() ? null : roots.get(roots.size() - 1);
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.getWindow() != null && d.getWindow().getDecorView() == topmost) {
                d.onBackPressed();
                return;
            }
        }
        Activity top = top();
        if (top != null) {
            top.onBackPressed();
        }
    }

    /**
     * Lets time pass, in real time as for a person, the main looper's clock going along: timers,
     * background work (some of it keeps the wall clock), due alarms and jobs.
     */
    void waitFor(long ms) throws Exception {
        // Moves time in 50 ms steps, e.g. 120 ms gives steps of 50, 50 and 20; each step moves the
        // looper clock and sleeps the same real time, so both clocks advance, then fires due
        // alarms, runs jobs and started services, and pumps. Zero or less does nothing.
        long step = 50;
        for (long done = 0; done < ms; done += step) {
            long d = Math.min(step, ms - done);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(d));
            Thread.sleep(d);
            fireAlarms();
            runJobs();
            runServices();
            pump();
        }
    }

    /** Runs the services the app started (e.g. from an alarm), as Android would. */
    void runServices() {
        // Drains every started-service intent: an explicit one names its class, an implicit one is
        // resolved through the package manager. Each gets a newly built service, created and given
        // startCommand with flags 0 and start id 1; a failure is printed and the loop goes on with
        // the next intent.
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            try {
                @SuppressWarnings("unchecked")
                String name = intent.getComponent() != null ? intent.getComponent().getClassName()
                        : app.getPackageManager().resolveService(intent, 0).serviceInfo.name;
                Class<? extends android.app.Service> cls = (Class<? extends android.app.Service>) Class.forName(name);
                Robolectric.buildService(cls, intent).create().startCommand(0, 1);
            } catch (Exception e) {
                say("crash " + e);
                e.printStackTrace();
            }
        }
    }

    void fireAlarms() {
        // RTC alarms are compared with wall-clock time, all others with elapsedRealtime; e.g. an
        // ELAPSED_REALTIME alarm set for 5000 fires once elapsedRealtime reaches 5000. The loop
        // runs over a copy, so the scheduled list may change while alarms fire.
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        long now = System.currentTimeMillis();
        long elapsed = android.os.SystemClock.elapsedRealtime();
        for (ShadowAlarmManager.ScheduledAlarm alarm : new ArrayList<>(alarms.getScheduledAlarms())) {
            boolean rtc = alarm.type == AlarmManager.RTC || alarm.type == AlarmManager.RTC_WAKEUP;
            if (alarm.triggerAtTime <= (rtc ? now : elapsed)) {
                alarms.fireAlarm(alarm);
            }
        }
    }

    /** When each pending job was first seen, by job id. */
    final Map<Integer, Long> jobsSeen = new java.util.HashMap<>();

    /** Runs the app's own scheduled jobs once their minimum latency has passed, as JobScheduler would. */
    void runJobs() throws Exception {
        // A job runs only on a later call than the one that first saw it, once its minimum latency
        // has passed since that first sighting: first seen at 10000 with latency 3000, it runs on
        // the first call at 13000 or later, and even latency 0 waits one call.
        JobScheduler scheduler = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        long now = android.os.SystemClock.elapsedRealtime();
        for (JobInfo job : scheduler.getAllPendingJobs()) {
            Long since = jobsSeen.putIfAbsent(job.getId(), now);
            String service = job.getService().getClassName();
            if (since == null || now - since < job.getMinLatencyMillis() || service.startsWith("androidx.work")) {
                continue; // WorkManager runs its work in the process itself
            }
            // Cancelled and forgotten before it runs, so one schedule runs once; a fresh
            // JobService is created, bound and given onStartJob with the job's id and extras.
            scheduler.cancel(job.getId());
            jobsSeen.remove(job.getId());
            @SuppressWarnings("unchecked")
            Class<? extends JobService> cls = (Class<? extends JobService>) Class.forName(service);
            JobService instance = Robolectric.buildService(cls).create().bind().get();
            instance.onStartJob(new JobParameters(null, null, job.getId(), job.getExtras(), null, null, 0,
                    false, false, false, null, null, null));
        }
    }

    void js(String rest) throws Exception {
        String[] w = rest.trim().split("\\s+", 2);
        // The regex splits on spaces followed by an even number of double quotes, so only spaces
        // outside quotes count: a "b c" gives a and "b c".
        String[] args = w.length > 1 ? w[1].split("\\s+(?=(?:[^\"]*\"[^\"]*\")*[^\"]*$)") : new String[0];
        // Reads the shadow WebView's registered interfaces by field name; every bridge is
        // searched, and the first method with that name and argument count is called.
        Map<String, Object> bridges = ReflectionHelpers.getField(Shadow.extract(webView()), "javascriptInterfaces");
        for (Object bridge : bridges.values()) {
            for (Method m : bridge.getClass().getMethods()) {
                if (m.getName().equals(w[0]) && m.getParameterCount() == args.length) {
                    Object[] values = new Object[args.length];
                    for (int i = 0; i < args.length; i++) {
                        // One leading and one trailing quote are stripped before conversion, so "b
                        // c" arrives as b c.
                        values[i] = convert(args[i].replaceAll("^\"|\"$", ""), m.getParameterTypes()[i]);
                    }
                    Object r = m.invoke(bridge, values);
                    if (m.getReturnType() != void.class) {
                        say("-> " + r);
                    }
                    return;
                }
            }
        }
        say("no js method " + w[0]);
    }

    // ---- the screen ----------------------------------------------------------------------------

    /** Root views on screen, bottom first: activity windows, dialogs, popups, overlays. */
    static List<View> roots() {
        // Reads WindowManagerGlobal's private view list, which holds windows in the order they
        // were added, and keeps the shown ones; callers treat the last as topmost.
        Object global = ReflectionHelpers.callStaticMethod(
                ReflectionHelpers.loadClass(Start.class.getClassLoader(), "android.view.WindowManagerGlobal"), "getInstance");
        List<View> views = ReflectionHelpers.getField(global, "mViews");
        List<View> shown = new ArrayList<>();
        for (View v : views) {
            if (v.isShown()) {
                shown.add(v);
            }
        }
        return shown;
    }

    void screen() {
        Activity top = top();
        say("screen " + (top == null ? "(no activity)" : top.getClass().getName()));
        List<View> roots = roots();
        // Only the top activity's window and the ones added after it are printed; if its decor
        // view is not among the shown roots, indexOf gives -1 and every root is printed.
        int from = 0;
        if (top != null) {
            int i = roots.indexOf(top.getWindow().getDecorView());
            from = Math.max(0, i);
        }
        for (View root : roots.subList(from, roots.size())) {
            int[] at = new int[2];
            // A window's position is its LayoutParams x and y; roots without WindowManager
            // parameters report 0,0.
            if (root.getLayoutParams() instanceof android.view.WindowManager.LayoutParams) {
                android.view.WindowManager.LayoutParams lp = (android.view.WindowManager.LayoutParams) root.getLayoutParams();
                at[0] = lp.x;
                at[1] = lp.y;
            }
            say("  window " + root.getClass().getSimpleName() + " " + root.getWidth() + "x" + root.getHeight()
                    + " at " + at[0] + "," + at[1]);
            describe(root);
        }
    }

    void describe(View v) {
        // The app's own views, and framework-id text views (e.g. android:id/button1); not window chrome.
        if (v.getId() != View.NO_ID && ((v.getId() >>> 24) == 0x7f || v instanceof TextView)) {
            String name;
            try {
                name = v.getResources().getResourceEntryName(v.getId());
            } catch (Exception e) {
                // An id without a resource name prints as its hex value.
                name = "#" + Integer.toHexString(v.getId());
            }
            StringBuilder b = new StringBuilder("    ").append(name).append(' ').append(v.getClass().getSimpleName());
            if (v instanceof TextView) {
                b.append(" \"").append(((TextView) v).getText()).append('"');
            }
            if (v instanceof Checkable) {
                b.append(((Checkable) v).isChecked() ? " checked" : " unchecked");
            }
            b.append(v.isShown() ? " shown" : " hidden").append(v.isEnabled() ? " enabled" : " disabled");
            say(b.toString());
        }
        // Children are visited even when the parent itself is not printed, hidden ones included
        // and marked hidden.
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                describe(g.getChildAt(i));
            }
        }
    }

    /** The view with this id name, looked for from the topmost window down. */
    View find(String idName) {
        List<View> roots = roots();
        // Reverses the copy so the topmost window is searched first; the first shown match wins.
        Collections.reverse(roots);
        for (View root : roots) {
            View v = findIn(root, idName.trim());
            if (v != null) {
                return v;
            }
        }
        throw new IllegalArgumentException("no view " + idName);
    }

    static View findIn(View v, String idName) {
        // Only shown views with an id above 0x00ffffff, which is the range of resource ids, are
        // named; ids from View.generateViewId stay at or below it and are skipped.
        if (v.getId() != View.NO_ID && v.getId() > 0x00ffffff && v.isShown()) {
            try {
                if (v.getResources().getResourceEntryName(v.getId()).equals(idName)) {
                    return v;
                }
            } catch (Exception ignored) {
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            // Children are searched last first, so among siblings with the same id the one drawn
            // on top is found.
            for (int i = g.getChildCount() - 1; i >= 0; i--) {
                View f = findIn(g.getChildAt(i), idName);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    /** A finger on the view's centre moved to the screen point (x, y), then lifted. */
    void dragView(View v, float x, float y) throws InterruptedException {
        int[] at = new int[2];
        v.getLocationOnScreen(at);
        // Starts at the view's centre in screen coordinates; event 0 is DOWN there, events 1 to 10
        // each move a further tenth of the way, and event 11 is UP at the target. From (100,200)
        // to (300,200) move 5 is at (200,200).
        float x0 = at[0] + v.getWidth() / 2f;
        float y0 = at[1] + v.getHeight() / 2f;
        long down = android.os.SystemClock.uptimeMillis();
        for (int i = 0; i <= 11; i++) {
            int action = i == 0 ? android.view.MotionEvent.ACTION_DOWN
                    : i == 11 ? android.view.MotionEvent.ACTION_UP : android.view.MotionEvent.ACTION_MOVE;
            float f = Math.min(i, 10) / 10f;
            android.view.MotionEvent e = android.view.MotionEvent.obtain(down, android.os.SystemClock.uptimeMillis(),
                    action, x0 + (x - x0) * f, y0 + (y - y0) * f, 0);
            v.dispatchTouchEvent(e);
            e.recycle();
            // Each event idles the looper 20 ms and sleeps 20 ms, about 240 ms for the whole
            // gesture.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }

    /** A tap on the posted notification with this title: its content intent is sent. */
    void tapNotification(String title) throws Exception {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Matches on the title text; the first match's contentIntent is sent, and only auto-cancel
        // notifications are then removed, as a tap would.
        for (android.service.notification.StatusBarNotification sbn : nm.getActiveNotifications()) {
            Notification n = sbn.getNotification();
            if (title.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)))) {
                n.contentIntent.send();
                if ((n.flags & Notification.FLAG_AUTO_CANCEL) != 0) {
                    nm.cancel(sbn.getTag(), sbn.getId());
                }
                return;
            }
        }
        say("no notification " + title);
    }

    /** The phone shaken n times: accelerometer readings swinging from side to side. */
    void shake(int n) throws InterruptedException {
        SensorManager sm = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor sensor = sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        for (int i = 0; i < n; i++) {
            // Alternates +20 and -20 on x with 9.8 on z, e.g. n=3 gives 20, -20, 20, each 60 ms
            // apart on the looper clock and in real time; this needs the accelerometer that run
            // adds.
            float side = i % 2 == 0 ? 20f : -20f;
            shadowOf(sm).sendSensorEventToListeners(org.robolectric.shadows.SensorEventBuilder
                    .newBuilder(sensor, new float[]{side, 0f, 9.8f})
                    .setTimestamp(System.nanoTime()).build());
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(60));
            Thread.sleep(60);
        }
    }

    /** A person's drag of a seek bar's thumb to progress: touch down, moves, lift. */
    static void drag(SeekBar bar, int progress) {
        // Reads the private listener field, since SeekBar offers no getter, so the start and stop
        // of a touch can be reported around the moves.
        SeekBar.OnSeekBarChangeListener l = ReflectionHelpers.getField(bar, "mOnSeekBarChangeListener");
        if (l != null) {
            l.onStartTrackingTouch(bar);
        }
        int from = bar.getProgress();
        // Ten steps with integer division, e.g. from 0 to 95: 9, 19, 28, and so on up to 95.
        for (int i = 1; i <= 10; i++) {
            // Calls ProgressBar's setProgressInternal with fromUser true and animate false, so
            // onProgressChanged reports a change made by the user.
            ReflectionHelpers.callInstanceMethod(android.widget.ProgressBar.class, bar, "setProgressInternal",
                    ReflectionHelpers.ClassParameter.from(int.class, from + (progress - from) * i / 10),
                    ReflectionHelpers.ClassParameter.from(boolean.class, true),
                    ReflectionHelpers.ClassParameter.from(boolean.class, false));
        }
        if (l != null) {
            l.onStopTrackingTouch(bar);
        }
    }

    static void clickView(View v) {
        // performClick returns false when no click listener ran; the view then gets a DOWN and an
        // UP at its local point (1,1), 50 ms apart.
        if (!v.performClick()) {
            // Views that act on touch alone get a tap.
            long t = android.os.SystemClock.uptimeMillis();
            v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0));
            v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, 1, 1, 0));
        }
    }

    WebView webView() {
        List<View> roots = roots();
        // Topmost window first, then children last first, so the WebView drawn on top is used;
        // whether it is shown is not checked.
        Collections.reverse(roots);
        for (View root : roots) {
            WebView w = findWebView(root);
            if (w != null) {
                return w;
            }
        }
        throw new IllegalStateException("no web page on screen");
    }

    static WebView findWebView(View v) {
        if (v instanceof WebView) {
            return (WebView) v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = g.getChildCount() - 1; i >= 0; i--) {
                WebView w = findWebView(g.getChildAt(i));
                if (w != null) {
                    return w;
                }
            }
        }
        return null;
    }

    // ---- following the app ---------------------------------------------------------------------

    /** Runs the main looper until the app is quiet, printing what it shows and following its activities. */
    void pump() {
        // Alternates idling the main looper with reporting until a round reports nothing, at most
        // 100 rounds, so an app that keeps producing output cannot hang the session.
        for (int round = 0; round < 100; round++) {
            try {
                shadowOf(Looper.getMainLooper()).idle();
            } catch (RuntimeException e) {
                // An exit stops pumping and ends the input loop through exited; any other crash is
                // printed and pumping goes on.
                if (isExit(e)) {
                    say("exit");
                    exited = true;
                    return;
                }
                say("crash " + e);
                e.printStackTrace();
            }
            // The non-short-circuit | runs every report each round; with || a log would hold back
            // toasts, dialogs and activity starts until the next round.
            boolean changed = reportLogs() | reportToasts() | reportDialogs() | reportNotifications()
                    | startActivities() | finishActivities() | reportPermissions();
            if (!changed) {
                return;
            }
        }
    }

    /** Log tags of the stand-ins for outside services: what they record is what a person would see there. */
    static final List<String> OUTSIDE = Arrays.asList("AppsFlyer", "AppEventsLogger", "FirebaseAnalytics",
            "IGAW", "KochavaTracker", "ReyunTracking", "Glink", "StatService", "CrashReport", "xsecurity", "MobAds", "CentralApp");

    boolean reportLogs() {
        List<ShadowLog.LogItem> items = ShadowLog.getLogs();
        boolean changed = false;
        // ShadowLog keeps every item logged; logs is the index of the first one not yet read.
        for (; logs < items.size(); logs++) {
            ShadowLog.LogItem item = items.get(logs);
            // Only UnitySendMessage lines count as a change that asks for another round.
            if (item.tag.equals("UnitySendMessage")) {
                say("game <- " + item.msg);
                changed = true;
            } else if (item.type == android.util.Log.INFO && OUTSIDE.contains(item.tag)) {
                // Only INFO-level lines from the OUTSIDE tags are printed, and they do not count
                // as a change.
                say(item.tag + " " + item.msg);
            }
        }
        return changed;
    }

    boolean reportToasts() {
        List<Toast> shown = shadowOf(app).getShownToasts();
        boolean changed = false;
        for (; toasts < shown.size(); toasts++) {
            // Reads the shadow's text field; a toast built from a custom view has none, so the
            // first shown text in its view is used, and null prints when there is none.
            Object text = ReflectionHelpers.getField(Shadow.extract(shown.get(toasts)), "text");
            if (text == null && shown.get(toasts).getView() != null) {
                text = firstText(shown.get(toasts).getView());
            }
            say("toast " + text);
            changed = true;
        }
        return changed;
    }

    boolean reportDialogs() {
        boolean changed = false;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // A dialog prints when first seen showing and is forgotten once hidden, so showing it
            // again prints it again.
            if (d.isShowing() && seen.add(d)) {
                CharSequence title = ((ShadowDialog) Shadow.extract(d)).getTitle();
                if (title == null || title.length() == 0) {
                    // Without a title, the first non-empty shown text in its window is used, e.g.
                    // a message-only alert prints its message.
                    title = d.getWindow() == null ? "" : firstText(d.getWindow().getDecorView());
                }
                say("dialog " + title);
                changed = true;
            } else if (!d.isShowing()) {
                seen.remove(d);
            }
        }
        return changed;
    }

    static String firstText(View v) {
        // Depth-first in child order; the first shown TextView with text wins, and null comes back
        // when there is none.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0 && v.isShown()) {
            return ((TextView) v).getText().toString();
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                String t = firstText(g.getChildAt(i));
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    boolean reportNotifications() {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        boolean changed = false;
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            // Each Notification object prints once; posting a new object prints again even under
            // the same id.
            if (seen.add(n)) {
                say("notification " + n.getChannelId() + " " + n.extras.getCharSequence(Notification.EXTRA_TITLE)
                        + " " + n.extras.getCharSequence(Notification.EXTRA_TEXT));
                changed = true;
            }
        }
        return changed;
    }

    boolean reportPermissions() {
        Activity top = top();
        if (top == null) {
            return false;
        }
        // Only the top activity's last request is read; one made by an activity lower in the stack
        // is not reported.
        ShadowActivity.PermissionsRequest req = shadowOf(top).getLastRequestedPermission();
        if (req != null && seen.add(req)) {
            say("permissions " + String.join(" ", req.requestedPermissions));
            // Kept for allow or deny; a newer request replaces one that was never answered.
            pendingPermissions = req;
            pendingPermissionsActivity = top;
            return true;
        }
        return false;
    }

    boolean startActivities() {
        boolean changed = false;
        Intent intent;
        // Drains, in order, every activity the app started since the last round; each launch goes
        // on top of the one before, so a burst of starts stacks in order.
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            ShadowActivity.IntentForResult forResult = shadowOf(app).getNextStartedActivityForResult();
            int requestCode = forResult == null ? -1 : forResult.requestCode;
            launch(intent, top(), requestCode);
            changed = true;
        }
        return changed;
    }

    /**
     * Builds and starts the activity an intent names, the way Android would: it resolves implicit
     * intents, hands reuse its chance first, pauses the old top, pushes the new entry, runs it to
     * resumed and then stops the old top.
     */
    @SuppressWarnings("unchecked")
    void launch(Intent intent, Activity requester, int requestCode) {
        ComponentName cn = intent.getComponent();
        // Android's permission dialog is not an app activity; the request reaches the person
        // through reportPermissions.
        if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) {
            return; // Android's own permission dialog: reported as `permissions`
        }
        if (cn == null) {
            // Implicit intents are resolved to an activity; with no match the intent is only
            // printed, e.g. "intent android.intent.action.VIEW" followed by its data.
            ResolveInfo ri = app.getPackageManager().resolveActivity(intent, 0);
            if (ri == null || ri.activityInfo == null) {
                say("intent " + intent.getAction() + (intent.getData() == null ? "" : " " + intent.getData()));
                return;
            }
            cn = new ComponentName(ri.activityInfo.packageName, ri.activityInfo.name);
            intent = new Intent(intent).setComponent(cn);
        }
        Class<? extends Activity> cls;
        try {
            // An activity whose class is not on the classpath is printed, not started.
            cls = (Class<? extends Activity>) Class.forName(cn.getClassName());
        } catch (ClassNotFoundException e) {
            say("intent " + cn.getClassName() + " (not in this build)");
            return;
        }
        // Checked before any lifecycle change, so an activity that is reused gets onNewIntent
        // instead of a second instance.
        if (reuse(cls, cn, intent)) {
            return;
        }
        Shown below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        // The old top is paused before the new one is created and stopped after it is resumed, the
        // order Android uses.
        if (below != null && below.resumed) {
            below.controller.pause();
            below.resumed = false;
        }
        if (com.unity3d.player.UnityPlayerActivity.class.isAssignableFrom(cls) && StarSDK.ObserverGameObject == null) {
            // The game's scripts start with the engine: they name the object that gets the SDK's messages.
            StarSDK.ObserverGameObject = "StarSDKObserver";
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent);
        Shown shown = new Shown(controller, requester, intent, requestCode);
        // Pushed before setup, so top() is this activity while it starts and anything it starts
        // from onCreate lands above it.
        stack.add(shown);
        say("activity " + cls.getName());
        try {
            // A crash during setup leaves the entry on the stack with resumed false.
            controller.setup();
            shown.resumed = true;
        } catch (RuntimeException e) {
            if (isExit(e)) {
                // An exit propagates to pump or run, which end the session.
                throw e;
            }
            say("crash " + e);
            e.printStackTrace();
        }
        // A finishing activity below is not stopped here; finishActivities removes it.
        if (below != null && !below.activity.isFinishing()) {
            below.controller.stop();
        }
    }

    /**
     * A singleTask / singleInstance activity already running, or a singleTop one on top, gets the
     * intent itself (onNewIntent), the activities above it finishing, as Android does.
     */
    boolean reuse(Class<?> cls, ComponentName cn, Intent intent) {
        int mode;
        try {
            // Launch mode comes from the manifest; a component the package manager does not know
            // counts as standard, so reuse gives false.
            mode = app.getPackageManager().getActivityInfo(cn, 0).launchMode;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        // Only the topmost live instance of the class decides: if its mode does not allow reuse,
        // e.g. singleTop below the top, false comes back at once and a new instance is launched.
        for (int i = stack.size() - 1; i >= 0; i--) {
            Shown s = stack.get(i);
            if (s.activity.getClass() != cls || s.activity.isFinishing()) {
                continue;
            }
            boolean onTop = i == stack.size() - 1;
            if (mode == ActivityInfo.LAUNCH_SINGLE_TASK || mode == ActivityInfo.LAUNCH_SINGLE_INSTANCE
                    || (mode == ActivityInfo.LAUNCH_SINGLE_TOP && onTop)) {
                for (int j = stack.size() - 1; j > i; j--) {
                    stack.get(j).activity.finish();
                }
                // Removes the finished activities above at once, which may already restart and
                // resume this one as the new top.
                finishActivities();
                // Paused first, so onNewIntent reaches a paused activity before onResume, as on
                // Android.
                if (s.resumed) {
                    s.controller.pause();
                    s.resumed = false;
                }
                s.controller.newIntent(intent);
                s.controller.resume();
                s.resumed = true;
                say("activity " + cls.getName());
                return true;
            }
            return false;
        }
        return false;
    }

    boolean finishActivities() {
        boolean changed = false;
        // Scans from the top down, so a removal never shifts an index still to be visited; an
        // activity counts as gone once it is finishing or destroyed.
        for (int i = stack.size() - 1; i >= 0; i--) {
            Shown s = stack.get(i);
            if (!s.activity.isFinishing() && !s.activity.isDestroyed()) {
                continue;
            }
            stack.remove(i);
            say("finished " + s.activity.getClass().getName());
            changed = true;
            try {
                if (s.resumed) {
                    s.controller.pause();
                }
                // Stop and destroy always run; pause only if it was still resumed. A failure here
                // is printed and does not stop the scan.
                s.controller.stop().destroy();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            // A result goes only to a requester that used startActivityForResult, with the result
            // code and data the finished activity set.
            if (s.requester != null && s.requestCode >= 0) {
                ShadowActivity shadow = shadowOf(s.activity);
                shadowOf(s.requester).receiveResult(s.intent, shadow.getResultCode(), shadow.getResultIntent());
            }
        }
        Shown top = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        // After any removal the new top is restarted and resumed, unless it is already resumed or
        // itself finishing, and printed again as the current activity.
        if (changed && top != null && !top.resumed && !top.activity.isFinishing()) {
            top.controller.restart().resume();
            top.resumed = true;
            say("activity " + top.activity.getClass().getName());
        }
        return changed;
    }
}
