/*
 * The example host: plays the host app that loads the plug-in. It reads host calls from a text
 * file, one per line, performs them on the real plug-in classes and prints what came back.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.os.ParcelFileDescriptor;

import com.google.gson.Gson;
import com.vivo.contentcatcher.common.bridge.BridgeFavorite;
import com.vivo.contentcatcher.common.bridge.BridgePoster;
import com.vivo.contentcatcher.common.plugin.IPersistentCatcherMonitor;
import com.vivo.contentcatcher.common.plugin.IExecutor;
import com.vivo.contentcatcher.config.process.ConfigurationDecoration;
import com.vivo.contentcatcher.process.process.ProcessManager;
import com.vivo.contentcatcher.server.IContentCatcherListener;
import com.vivo.vcode.Tracker;
import com.vivo.vcode.bean.SingleEvent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowSystemProperties;

import app.monitor.ActivityListener;
import app.monitor.ActivityMonitorManager;
import app.util3.FileUtils;
import app.util3.SharedPrefs;
import bridge.BridgeProvider;
import common.FFPMEventPublisher;
import host.AppProvider;
import host.ConfigServer;
import host.FavoriteCatcherService;
import host.NodeJson;
import host.ShadowActivityManagerDelegate;
import host.ShadowActivityObserverRegistry;
import host.UnifiedConfigProvider;
import reporter.ConfigReporter;
import reporter.VCodeReporter;
import vivo.app.epm.ExceptionPolicyManager;
import vivo.contentcatcher.Node;
import vivo.contentcatcher.TtsParameter;
import vivo.contentcatcher.TtsParameterV2;

/**
 * Drives the plug-in as its host app would, from a text file of one command per line. The
 * constructor points the config address at a closed port, registers the other apps and the
 * favorite service binding, gives both reporters the host monitor and starts the bridge provider.
 * runFile passes each line to run, which dispatches on the first word: installing packages,
 * staging answers in the activity-manager shadow, sending grabs, posters and broadcasts, opening
 * provider files or calling configuration methods by reflection. After every line, settle drains
 * the worker loopers while advancing the clock, and printRecorded prints stored list files that
 * are new or changed and the failure and analytics events taken since the last print. Executors,
 * the listener's death recipients and the map of stored files all keep their state from one line
 * to the next.
 */
public class Host {
    /** Packages searched for the executor of a "poster" line. */
    private static final String[] EXECUTOR_PACKAGES = {
            "com.vivo.contentcatcher.feature.evvevel.gesture.",
            "com.vivo.contentcatcher.feature.evvevel.mall.",
            "com.vivo.contentcatcher.feature.favorite.",
            "com.vivo.contentcatcher.feature.tips.",
            "com.vivo.contentcatcher.feature.persistent.executor.",
            "com.vivo.contentcatcher.monitor.ffpm.",
    };

    /** Packages searched for the class of a "query Class.method" line. */
    private static final String[] QUERY_PACKAGES = {
            "com.vivo.contentcatcher.persistent.config.evvevel.",
            "com.vivo.contentcatcher.persistent.config.combine.",
            "com.vivo.contentcatcher.persistent.config.favorite.",
            "com.vivo.contentcatcher.persistent.config.tips.",
    };

    /**
     * System property holding the config pull address; the constructor sets it to a closed local
     * port and each serve line replaces it with the running server's URL.
     */
    static final String CONFIG_URL = "vivo.contentcatcher.config.url";

    /**
     * The Robolectric application of the current test; the plug-in gets it wrapped in HostContext,
     * so its service starts and binds are printed.
     */
    public final Application app = RuntimeEnvironment.getApplication();
    public final HostContext context = new HostContext(app);
    /**
     * Built on the wrapping context, then handed that context again through setContext and started
     * by onCreate in the constructor.
     */
    final BridgeProvider provider = new BridgeProvider(context);
    /**
     * Directory of the input file; resolve makes relative paths given on lines relative to it.
     */
    final File baseDir;

    /**
     * Null until the first serve line; runFile stops whichever server is left after the last line.
     */
    public ConfigServer server;
    /**
     * Keyed by the executor's simple class name, so onCreate runs once per executor however many
     * poster lines or monitor reports name it.
     */
    private final Map<String, IExecutor> executors = new HashMap<>();
    /** The requester's listener: prints each result of a grab. */
    public final List<Bundle> results = new ArrayList<>();
    /** Who watches the requester's process; a "die" line tells them it died. */
    final List<IBinder.DeathRecipient> deathRecipients = new ArrayList<>();
    /**
     * Sent under ProcessManager.KEY_LISTENER in every grab request; linkToDeath and unlinkToDeath
     * are overridden so the host keeps the recipients itself and a die line can call them.
     */
    final IContentCatcherListener.Stub listener = new IContentCatcherListener.Stub() {
        @Override
        public void onCallback(Bundle bundle) {
            results.add(bundle);
            System.out.println("  listener: " + describe(bundle));
        }

        @Override
        public void linkToDeath(IBinder.DeathRecipient recipient, int flags) {
            // Kept instead of linked, since no remote process exists here to die.
            deathRecipients.add(recipient);
        }

        @Override
        public boolean unlinkToDeath(IBinder.DeathRecipient recipient, int flags) {
            // Reports whether the recipient was held, as unlinkToDeath's boolean result does.
            return deathRecipients.remove(recipient);
        }
    };
    /**
     * Last content printed for each stored JSON file, by file name; printRecorded compares against
     * it so a file is printed only when it is new or its content changed.
     */
    private final Map<String, String> stored = new TreeMap<>();

    /**
     * The property override, the app registrations and the monitors are all set before
     * provider.onCreate starts the plug-in, so the start-up work it queues already sees them;
     * settle then lets that work finish before the first print.
     */
    public Host(File baseDir) {
        this.baseDir = baseDir;
        // Until a "serve" line starts the config server, the pull goes to a closed local port.
        ShadowSystemProperties.override(CONFIG_URL, "http://127.0.0.1:9/query");
        // The other apps the plug-in talks to.
        AppProvider.register("vivo.content.catcher.touch");
        AppProvider.register("com.vivo.Tips.contentCatcher");
        // Binding to this component hands the favorite service's binder straight back through the
        // shadow application.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName("com.vivo.favorite", "com.vivo.favorite.CatcherService"), FavoriteCatcherService.binder());
        // The host's start-up of the plug-in, and the monitor it hands to the plug-in's reporters.
        ConfigReporter.getInstance().setMonitor(hostMonitor);
        VCodeReporter.getInstance().setMonitor(hostMonitor);
        provider.setContext(context);
        provider.onCreate();
        settle();
        try {
            // Checked failures are wrapped as unchecked because the constructor declares none; a
            // start-up print failure stops the run, unlike failures on later lines.
            printRecorded();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Lines are trimmed; blank ones and those starting with # are skipped, the rest echoed with a
     * > prefix before they run.
     */
    public void runFile(String path) throws Exception {
        for (String line : Files.readAllLines(Paths.get(path), StandardCharsets.UTF_8)) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            // Any Throwable from a line is printed and the next line still runs, so one bad line
            // does not end the file.
            try {
                run(line);
            } catch (Throwable e) {
                System.out.println("  error: " + e);
            }
            // Settling and printing follow even a failed line, so work it queued before failing is
            // still reported.
            settle();
            try {
                printRecorded();
            } catch (Exception e) {
                System.out.println("  error: " + e);
            }
        }
        if (server != null) {
            server.stop();
        }
    }

    /**
     * The first whitespace-separated word picks the command and the rest are its arguments; a
     * missing argument surfaces as ArrayIndexOutOfBoundsException, which runFile prints. For
     * example "poster X 3 a=1" gives the command poster and the arguments X, 3 and a=1.
     */
    public void run(String line) throws Exception {
        String[] words = line.split("\\s+");
        String[] args = Arrays.copyOfRange(words, 1, words.length);
        switch (words[0]) {
            case "app":
                app(ComponentName.unflattenFromString(args[0]));
                break;
            case "list":
                list(args[0]);
                break;
            case "open":
                // The text is everything after the first occurrence of the URI in the line,
                // trimmed, so spaces inside it survive the split; an empty text means the file is
                // read instead of written.
                open(args[0], line.substring(line.indexOf(args[0]) + args[0].length()).trim());
                break;
            case "query":
                // Gson serializes whatever the method returned; a void or null result prints as
                // null.
                System.out.println("  answer: " + new Gson().toJson(query(args[0], Arrays.copyOfRange(args, 1, args.length))));
                break;
            case "answer":
                // "-" clears the staged node tree, otherwise a node JSON file is read. The
                // remaining key=value words become string extras that replace any earlier ones,
                // even when the tree is cleared.
                ShadowActivityManagerDelegate.tree = "-".equals(args[0]) ? null : NodeJson.read(resolve(args[0]).getPath());
                ShadowActivityManagerDelegate.treeExtras = new Bundle();
                for (String pair : Arrays.copyOfRange(args, 1, args.length)) {
                    ShadowActivityManagerDelegate.treeExtras.putString(pair.substring(0, pair.indexOf('=')),
                            pair.substring(pair.indexOf('=') + 1));
                }
                break;
            case "answer-js":
                ShadowActivityManagerDelegate.jsResult = bundle(args);
                break;
            case "answer-also":
                // Each entry pairs the int parsed from the first argument with a bundle from the
                // rest; entries pile up in the shadow's list across lines.
                ShadowActivityManagerDelegate.before.add(new Object[]{Integer.parseInt(args[0]),
                        bundle(Arrays.copyOfRange(args, 1, args.length))});
                break;
            case "answer-image":
                ShadowActivityManagerDelegate.imageResult = bundle(args);
                break;
            case "grab":
                // The words after the process type become the request, and grabProcessType and the
                // listener are put last, so they override same-named words.
                Bundle request = bundle(Arrays.copyOfRange(args, 1, args.length));
                request.putInt("grabProcessType", Integer.parseInt(args[0]));
                request.putBinder(ProcessManager.KEY_LISTENER, listener);
                ProcessManager.getInstance().doGrab(request);
                break;
            case "launcher":
                // Makes the component the foreground app, then registers it as what the MAIN/HOME
                // intent resolves to, so it is found as the home launcher.
                app(ComponentName.unflattenFromString(args[0]));
                ResolveInfo home = new ResolveInfo();
                home.activityInfo = new ActivityInfo();
                home.activityInfo.packageName = ComponentName.unflattenFromString(args[0]).getPackageName();
                home.activityInfo.name = ComponentName.unflattenFromString(args[0]).getClassName();
                shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                        new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), home);
                break;
            case "die":
                // Iterates over a copy because a recipient may call unlinkToDeath inside
                // binderDied, which removes from the list being walked.
                for (IBinder.DeathRecipient recipient : new ArrayList<>(deathRecipients)) {
                    recipient.binderDied();
                }
                break;
            case "poster":
                // Arguments are the executor's simple name, the event type, then key=value words.
                poster(args[0], Integer.parseInt(args[1]), Arrays.copyOfRange(args, 2, args.length));
                break;
            case "install":
                // Arguments are the package, the version code, then meta-data words with an
                // optional label=.
                install(args[0], Integer.parseInt(args[1]), bundle(Arrays.copyOfRange(args, 2, args.length)));
                break;
            case "hold":
                ShadowActivityManagerDelegate.held = true;
                break;
            case "release":
                ShadowActivityManagerDelegate.release();
                break;
            case "observe":
                // Adds a listener that only prints, then starts the monitor with the host context.
                ActivityMonitorManager.getInstance().addListener(new ActivityListener() {
                    @Override
                    public void activityResumed(int userId, int pid, ComponentName component) {
                        System.out.println("  listener: resumed " + component.flattenToShortString());
                    }

                    @Override
                    public void activityPaused(int userId, int pid, ComponentName component) {
                        System.out.println("  listener: paused " + component.flattenToShortString());
                    }
                });
                ActivityMonitorManager.getInstance().start(context);
                // On this device (factory version 0) a timer thread registers the observer; wait
                // for its first run.
                for (int wait = 0; wait < 500 && ShadowActivityObserverRegistry.observers.isEmpty(); wait++) {
                    Thread.sleep(10);
                }
                break;
            case "resume":
            case "pause":
                // The command word picks the direction: true for resume, false for pause.
                ShadowActivityObserverRegistry.report(ComponentName.unflattenFromString(args[0]), words[0].equals("resume"));
                break;
            case "ffpm":
                // The text after the first argument, spaces kept, is published with the integer
                // parsed from that argument.
                FFPMEventPublisher.publish(Integer.parseInt(args[0]), line.substring(line.indexOf(args[0]) + args[0].length()).trim());
                break;
            case "receivers":
                // Prints each registered receiver whose filter lists the action, with the
                // permission it was registered with.
                for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
                    if (wrapper.intentFilter.hasAction(args[0])) {
                        System.out.println("  receiver " + wrapper.broadcastReceiver.getClass().getSimpleName()
                                + " registered, permission " + wrapper.broadcastPermission);
                    }
                }
                break;
            case "serve":
                serve(args[0]);
                break;
            case "pull":
                pull();
                break;
            case "center":
                UnifiedConfigProvider.register(resolve(args[0]));
                break;
            case "broadcast":
                // Extras come from extras, so every value is a string or a string array, unlike
                // the typed values bundle makes.
                context.sendBroadcast(extras(new Intent(args[0]), Arrays.copyOfRange(args, 1, args.length)));
                break;
            default:
                // Thrown for an unknown first word; runFile prints it and goes on.
                throw new IllegalArgumentException("unknown line");
        }
    }

    /**
     * An event the host forwards: the executor is created and given onCreate once, then
     * handleBridgePoster. component= and activityType= go to the poster, other values into its
     * intent's extras.
     */
    public void poster(String executorName, int eventType, String[] pairs) throws Exception {
        // Passes no prepared intent, so one is built from the words.
        poster(executorName, eventType, pairs, null);
    }

    /**
     * When given is set, as it is for host-monitor reports, that intent goes to the executor
     * unchanged and the words only supply component, activityType and favorite.
     */
    private void poster(String executorName, int eventType, String[] pairs, Intent given) throws Exception {
        IExecutor executor = executors.get(executorName);
        if (executor == null) {
            // Uses the first class found across the executor packages in order; it needs an
            // accessible no-argument constructor, and onCreate runs before it is cached.
            executor = (IExecutor) findClass(EXECUTOR_PACKAGES, executorName).getDeclaredConstructor().newInstance();
            executor.onCreate(context);
            executors.put(executorName, executor);
        }
        Bundle values = bundle(pairs);
        // Without component= the text is empty, and unflattenFromString returns null for text with
        // no slash, so the poster then has no component.
        ComponentName component = ComponentName.unflattenFromString(values.getString("component", ""));
        // getInt gives 0 when activityType= is missing, and also when its value was not a plain
        // integer and bundle stored it as a string.
        int activityType = values.getInt("activityType");
        BridgeFavorite favorite = null;
        if (values.containsKey("favorite")) {
            favorite = new BridgeFavorite();
            favorite.setType(values.getString("favorite"));
        }
        // The three poster fields are removed so only the remaining words reach the intent's
        // extras.
        values.remove("component");
        values.remove("activityType");
        values.remove("favorite");
        Intent intent = given != null ? given : new Intent().setComponent(component).putExtras(values);
        executor.handleBridgePoster(new BridgePoster(eventType, intent, component, activityType, favorite));
    }

    /** Another app on the phone: its package, version, label (label=) and meta-data. */
    public void install(String packageName, int versionCode, Bundle metaData) {
        // versionName is the code as text: "install p 12" gives versionCode 12 and versionName
        // "12".
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionCode = versionCode;
        info.versionName = String.valueOf(versionCode);
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        // label= becomes the non-localized label and is taken out of the meta-data; a missing
        // label, or a numeric one that bundle stored as an int, gives null here.
        info.applicationInfo.nonLocalizedLabel = metaData.getString("label");
        metaData.remove("label");
        info.applicationInfo.metaData = metaData;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /** The host's persistent monitor: prints each report and forwards it as a poster, as the host does. */
    final IPersistentCatcherMonitor hostMonitor = new IPersistentCatcherMonitor() {
        @Override
        public void reportFFPM(int objectId, Intent intent) {
            forward("FFPMExecutor", objectId, intent);
        }

        @Override
        public void reportVCode(int objectId, Intent intent) {
            forward("VCodeExecutor", objectId, intent);
        }

        // Runs the executor on the reporter's own thread before the report call returns; checked
        // failures are wrapped because forward declares none.
        private void forward(String executor, int objectId, Intent intent) {
            System.out.println("  host monitor got " + objectId + " " + describe(intent) + ", forwards it to " + executor);
            try {
                // No words are passed, so component is null, activityType 0, and the given intent
                // goes through unchanged.
                poster(executor, objectId, new String[0], intent);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    };

    /** The config server stand-in on this machine, serving the folder ("error": answering 500). */
    public void serve(String folder) throws Exception {
        // The previous server is stopped first, so one serves at a time.
        if (server != null) {
            server.stop();
        }
        // The folder "error" is passed as null, which the javadoc says makes the server answer
        // 500.
        server = new ConfigServer("error".equals(folder) ? null : resolve(folder));
        // Later pulls go to the new server's address through this property.
        ShadowSystemProperties.override(CONFIG_URL, server.url());
        System.out.println("  serving on " + server.url());
    }

    /** The pull the start-up triggers, a day after the last one. */
    public void pull() {
        // Stores a last-pull time 25 hours back, 90,000,000 ms, in the core_data store, so the
        // day-since-last-pull condition holds when the trigger runs next.
        SharedPrefs.putLongSync("key_magic_cube_pull", System.currentTimeMillis() - 25 * 3600 * 1000L, "core_data");
        ConfigurationDecoration.getInstance().doTriggerMagicCubePull(context);
    }

    /**
     * A bundle from key=value words: [a,b] is a string list, a number an int (a long with an L
     * after it), true/false a boolean, tts=N a read-aloud parameter of read type N, anything else a string.
     */
    static Bundle bundle(String[] pairs) {
        // Forms are tested in order: brackets, plain integer, integer with L, boolean, then
        // string. So n=7 is an int, n=7L a long, n=[7] a one-element string list and n=7.5 a
        // string. A word without "=" throws StringIndexOutOfBoundsException from substring(0, -1).
        Bundle bundle = new Bundle();
        for (String pair : pairs) {
            String key = pair.substring(0, pair.indexOf('='));
            String value = pair.substring(pair.indexOf('=') + 1);
            if (value.startsWith("[") && value.endsWith("]")) {
                // "[]" gives a list holding one empty string, since splitting an empty string
                // yields one element.
                bundle.putStringArrayList(key, new ArrayList<>(Arrays.asList(value.substring(1, value.length() - 1).split(","))));
            } else if (value.matches("-?\\d+")) {
                // Digits beyond int range still match the pattern, so parseInt throws
                // NumberFormatException for them.
                bundle.putInt(key, Integer.parseInt(value));
            } else if (value.matches("-?\\d+L")) {
                bundle.putLong(key, Long.parseLong(value.substring(0, value.length() - 1)));
            } else if (value.equals("true") || value.equals("false")) {
                bundle.putBoolean(key, Boolean.parseBoolean(value));
            } else {
                bundle.putString(key, value);
            }
        }
        // tts is read with getInt, so a non-numeric tts value gives read type 0; the key is
        // replaced by a ttsParameter parcelable.
        if (bundle.containsKey("tts")) {
            TtsParameterV2 parameter = new TtsParameterV2();
            parameter.setTtsAction(TtsParameter.ACTION_PROCESS_CONTENT);
            parameter.setTtsReadType(bundle.getInt("tts"));
            bundle.remove("tts");
            bundle.putParcelable("ttsParameter", parameter);
        }
        return bundle;
    }

    /** Extras given as key=value, a value [a,b] being a string array. */
    static Intent extras(Intent intent, String[] pairs) {
        // Unlike bundle, values stay text: k=[a,b] puts the String array {a, b} and k=5 the string
        // "5".
        for (String pair : pairs) {
            String key = pair.substring(0, pair.indexOf('='));
            String value = pair.substring(pair.indexOf('=') + 1);
            if (value.startsWith("[") && value.endsWith("]")) {
                intent.putExtra(key, value.substring(1, value.length() - 1).split(","));
            } else {
                intent.putExtra(key, value);
            }
        }
        return intent;
    }

    /** The foreground app: installed, and the top activity of the top task. */
    public void app(ComponentName component) {
        // Installs a minimal package with versionName 1.0 and makes the component the top activity
        // of the one running task, replacing the task list an earlier app line set.
        PackageInfo info = new PackageInfo();
        info.packageName = component.getPackageName();
        info.versionName = "1.0";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = component.getPackageName();
        shadowOf(app.getPackageManager()).installPackage(info);
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = component;
        ActivityManager activityManager = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(activityManager).setTasks(Collections.singletonList(task));
    }

    /** A list file given to the plug-in: stored where it keeps its downloaded lists. */
    void list(String path) throws Exception {
        // Copied into the plug-in's cache directory under the same name, overwriting an earlier
        // copy; printRecorded then reports it if the name ends in .json and the content changed.
        File source = resolve(path);
        File target = new File(FileUtils.getCacheDirPath(context), source.getName());
        Files.copy(source.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    /** ProviderProxy.openFile: a read end is read to its end, a write end gets the text given. */
    void open(String uri, String text) throws Exception {
        // Opened as rw; the provider decides whether this is a read end or a write end, and null
        // means it gave no file for the URI.
        ParcelFileDescriptor fd = provider.openFile(Uri.parse(uri), "rw");
        if (fd == null) {
            System.out.println("  nothing");
            return;
        }
        // With no text the descriptor is read to its end, and only its length and first line are
        // printed.
        if (text.isEmpty()) {
            String read = readAll(new ParcelFileDescriptor.AutoCloseInputStream(fd));
            System.out.println("  read " + read.length() + " characters: " + read.split("\n")[0]);
            return;
        }
        // Closing the stream closes the pipe so the plug-in's copying thread sees the end;
        // awaitTransfers waits for that thread before the result file is read.
        try (OutputStream out = new ParcelFileDescriptor.AutoCloseOutputStream(fd)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
        awaitTransfers();
        File written = pushedFile(uri);
        System.out.println("  wrote " + written + ": " + new String(Files.readAllBytes(written.toPath()), StandardCharsets.UTF_8));
    }

    public static File pushedFile(String uri) {
        // Maps the URI's ending to the file the written data is expected in; any other URI maps to
        // the test image path.
        if (uri.endsWith("pushBitmap")) {
            return new File("/sdcard/Android/data/com.vivo.evvevel/grabimage/grabbed.image");
        } else if (uri.endsWith("pushScreenShot")) {
            return new File("/sdcard/Android/data/com.vivo.contentcatcher/grabimage/screenshot.image");
        }
        return new File("/sdcard/Android/data/com.vivo.contentcatcher/grabimagetest/test.png");
    }

    /**
     * A configuration call: "method args" on ConfigurationDecoration, or "Class.method args" on a
     * persistent list parser. Arguments follow the parameter types: a ComponentName as pkg/cls, a
     * Node as the path of a node JSON file, "-" for null; a Context parameter takes the host's.
     */
    public Object query(String name, String[] args) throws Exception {
        // Without a dot the name is an instance method of the ConfigurationDecoration singleton;
        // with one, the part before the last dot is a class found in the query packages, and its
        // method must be static.
        Object target = ConfigurationDecoration.getInstance();
        Class<?> clazz = target.getClass();
        String methodName = name;
        int dot = name.lastIndexOf('.');
        if (dot > 0) {
            clazz = findClass(QUERY_PACKAGES, name.substring(0, dot));
            methodName = name.substring(dot + 1);
            target = null;
        }
        for (Method method : clazz.getMethods()) {
            // Methods whose name differs or whose static-ness does not fit the target are skipped,
            // so overloads are tried in getMethods order.
            if (!method.getName().equals(methodName) || (target == null) != Modifier.isStatic(method.getModifiers())) {
                continue;
            }
            List<Object> values = new ArrayList<>();
            int used = 0;
            // A Context parameter takes the host context without using an argument; every other
            // parameter takes the next argument.
            for (Class<?> type : method.getParameterTypes()) {
                if (type == Context.class) {
                    values.add(context);
                } else if (used < args.length) {
                    values.add(convert(type, args[used++]));
                }
            }
            // Called only when every parameter got a value and every argument was used. Arguments
            // a/b and 3 fit m(Context, ComponentName, int), three values from two arguments, but
            // not m(ComponentName), which leaves one over.
            if (values.size() == method.getParameterCount() && used == args.length) {
                return method.invoke(target, values.toArray());
            }
        }
        throw new IllegalArgumentException("no " + name + " with " + args.length + " arguments");
    }

    /**
     * Tries each package in array order and returns the first class that loads, so an earlier
     * package wins for a name found in several.
     */
    private static Class<?> findClass(String[] packages, String simpleName) throws ClassNotFoundException {
        for (String pkg : packages) {
            try {
                return Class.forName(pkg + simpleName);
            } catch (ClassNotFoundException ignored) {
                // try the next package
            }
        }
        throw new ClassNotFoundException(simpleName);
    }

    private Object convert(Class<?> type, String value) throws Exception {
        // "-" gives null whatever the type; types not listed below receive the text itself.
        if ("-".equals(value)) {
            return null;
        } else if (type == ComponentName.class) {
            return ComponentName.unflattenFromString(value);
        } else if (type == Node.class) {
            // Node arguments are file paths resolved against the input file's directory.
            return NodeJson.read(resolve(value).getPath());
        } else if (type == int.class) {
            return Integer.parseInt(value);
        } else if (type == long.class) {
            return Long.parseLong(value);
        } else if (type == boolean.class) {
            // parseBoolean gives false for anything but "true" in any case.
            return Boolean.parseBoolean(value);
        }
        return value;
    }

    /**
     * Absolute paths are kept; a relative one is taken from the input file's directory, so
     * lists/a.json beside /x/run.txt becomes /x/lists/a.json.
     */
    File resolve(String path) {
        File file = new File(path);
        return file.isAbsolute() ? file : new File(baseDir, path);
    }

    /** The plug-in copies from a pipe on its own thread, which ends with the copy. */
    public static void awaitTransfers() throws InterruptedException {
        // Joins each thread carrying the transfer thread name for at most five seconds each, so a
        // stalled copy delays the line instead of hanging it.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if ("ParcelFileDescriptor Transfer Thread".equals(thread.getName())) {
                thread.join(5000);
            }
        }
    }

    public static String readAll(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        in.close();
        // The bytes are decoded only after all are read, so a UTF-8 character split across two
        // reads stays whole.
        return out.toString("UTF-8");
    }

    /**
     * Lets the plug-in's threads finish what they were given, and the delayed analytics reports
     * (one minute) fall due. Meanwhile the worker threads' loopers are paused, so that their
     * messages run only here, one looper at a time: a round that finds every looper idle has then
     * seen all there is, even what one looper hands to another after the other was looked at. A
     * looper first seen in a round, such as one created meanwhile, ran by itself until it was
     * paused, so that round does not count. The loopers run by themselves again afterwards.
     */
    public static void settle() {
        List<Looper> paused = new ArrayList<>();
        try {
            pauseWorkers(paused);
            boolean busy = true;
            // At most 20 rounds; each moves the clock 61 seconds, past the one-minute delay, so
            // work that never stops still ends after 1220 simulated seconds.
            for (int round = 0; round < 20 && busy; round++) {
                ShadowSystemClock.advanceBy(Duration.ofSeconds(61));
                // A looper paused for the first time makes this round busy, per the rule in the
                // javadoc.
                busy = pauseWorkers(paused);
                for (Looper looper : ShadowLooper.getAllLoopers()) {
                    // Idleness is checked before idling, so a round is quiet only if no looper,
                    // the main one included, had a message due.
                    busy |= !shadowOf(looper).isIdle();
                    shadowOf(looper).idle();
                }
            }
        } finally {
            // Unpausing in finally keeps the loopers running by themselves even when a message
            // threw.
            for (Looper looper : paused) {
                shadowOf(looper).unPause();
            }
        }
    }

    /** Pauses the worker loopers not paused yet; true if there was one. */
    private static boolean pauseWorkers(List<Looper> paused) {
        boolean found = false;
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            // The main looper is never paused; settle idles it each round like the others.
            if (looper != Looper.getMainLooper() && !paused.contains(looper)) {
                shadowOf(looper).pause();
                paused.add(looper);
                found = true;
            }
        }
        return found;
    }

    /** Prints the lists the plug-in stored, and what the failure-event service and the SDK received. */
    void printRecorded() throws Exception {
        // listFiles returns null when the directory is missing or unreadable, handled below as no
        // files.
        File[] files = new File(FileUtils.getCacheDirPath(context)).listFiles((dir, name) -> name.endsWith(".json"));
        for (File file : files == null ? new File[0] : files) {
            String content = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
            // put returns the previous content, so the check fails for a new file (null) or a
            // changed one; a file rewritten with the same text is not printed again.
            if (!content.equals(stored.put(file.getName(), content))) {
                String version;
                try {
                    // optInt gives 0 when the object has no numeric version; text that is not a
                    // JSON object prints "no JSON".
                    version = "version " + new JSONObject(content).optInt("version");
                } catch (JSONException e) {
                    version = "no JSON";
                }
                System.out.println("  stored " + file.getName() + " (" + version + ")");
            }
        }
        for (ExceptionPolicyManager.Event event : ExceptionPolicyManager.getInstance().takeEvents()) {
            List<String> values = new ArrayList<>();
            // Keys are printed sorted, each value cut to its first line.
            for (String key : new TreeSet<>(event.values.keySet())) {
                values.add(key + "=" + firstLine(event.values.get(key)));
            }
            System.out.println("  failure event " + event.eventId + ": " + values);
        }
        for (SingleEvent event : Tracker.takeEvents()) {
            // Params are copied into a TreeMap so they print in key order.
            System.out.println("  analytics event " + event.eventId + ": " + new TreeMap<>(event.params));
        }
    }

    /** A value as text, only its first line: stack traces are cut short. */
    static String firstLine(Object value) {
        // null becomes "null", and an empty string stays empty, since splitting it yields one
        // empty element.
        return String.valueOf(value).split("\n")[0];
    }

    static String describe(Intent intent) {
        // Action if set, then the component's short form, else the package, else the word intent,
        // then the sorted extras; action A, component p/.C and extra k=1 print "A p/.C [k=1]".
        return (intent.getAction() == null ? "" : intent.getAction() + " ")
                + (intent.getComponent() != null ? intent.getComponent().flattenToShortString()
                : intent.getPackage() == null ? "intent" : intent.getPackage())
                + (intent.getExtras() == null ? "" : " " + describe(intent.getExtras()));
    }

    static String describe(Bundle bundle) {
        List<String> entries = new ArrayList<>();
        // Keys are sorted so the text does not depend on the bundle's hash order.
        for (String key : new TreeSet<>(bundle.keySet())) {
            entries.add(key + "=" + firstLine(bundle.get(key)));
        }
        return entries.toString();
    }
}
