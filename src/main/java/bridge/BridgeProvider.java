/*
 * Serves data to other processes through a content provider's openFile. Each known path under
 * AUTHORITY does one of three things: it streams generated script text to the caller, copies bytes
 * from the caller into a fixed file on external storage, or opens a stored config file read-only.
 * Pipes are paired with a TransferThread that copies on its own thread, so openFile can hand back
 * a descriptor at once. onCreate starts the config, process and monitor managers, then sets up two
 * update paths: a broadcast receiver that triggers config pulls, and an observer on the
 * updateConfig URI that records the names of updated persistent lists.
 */
package bridge;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.UriMatcher;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.os.ParcelFileDescriptor.AutoCloseInputStream;
import android.os.ParcelFileDescriptor.AutoCloseOutputStream;

import com.vivo.contentcatcher.common.proxy.ProviderProxy;
import com.vivo.contentcatcher.config.process.ConfigHelper;
import com.vivo.contentcatcher.config.process.ConfigurationDecoration;
import com.vivo.contentcatcher.config.process.pull.ConfigCenterPull;
import com.vivo.contentcatcher.monitor.monitor.MonitorManager;
import com.vivo.contentcatcher.persistent.base.UpdateConfigManager;
import com.vivo.contentcatcher.process.process.ProcessManager;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import app.grab.JsScriptBuilder;
import app.log.ContentCatcherLog;
import app.stats.VCodeReporter;

public class BridgeProvider extends ProviderProxy {

    /**
     * Maps each path registered in registerUris to its task code. An unregistered path gives
     * NO_MATCH (-1), and openFile returns null for it.
     */
    private UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    private static final String AUTHORITY = "vivo.content.catcher.traffic.bus";

    /**
     * These task codes only need to be distinct within uriMatcher and have no other meaning here.
     * 0x4, 0x7 and 0x8 are unused.
     */
    private static final int POINT_JS_TASK = 0x0;
    private static final int TITLE_JS_TASK = 0x1;
    private static final int WHOLE_JS_TASK = 0x2;
    private static final int POINT_DOUBLE_JS_TASK = 0x5;
    private static final int JV_INPUT_JS_TASK = 0x6;
    private static final int PUSH_BITMAP_TASK = 0x9;
    private static final int PUSH_SCREENSHOT_TASK = 0xa;
    private static final int PUSH_TEST_TASK = 0xb;
    private static final int PERSISTENT_CONFIG_TASK = 0xc;
    private static final int TTS_JS_TASK = 0x3;

    private static final String TAG = "BridgeProvider";

    private Context context;

    /**
     * The URI table is filled in the constructor, so path matching is ready before onCreate runs.
     */
    public BridgeProvider(Context context) {
        this.context = context;
        registerUris();
    }

    /**
     * The plug-in's start-up: the host calls it once, after setContext.
     */
    @Override
    public boolean onCreate() {
        // The order matters: the tracker, configuration, process context and monitors are set up
        // before doTriggerMagicCubePull starts a pull, and before the receiver and observer below
        // can deliver work.
        VCodeReporter.initTracker((Application) context.getApplicationContext());
        ConfigurationDecoration.getInstance().init(context);
        ProcessManager.getInstance().setContext(context);
        MonitorManager.getInstance().startMonitors(context);
        ConfigurationDecoration.getInstance().doTriggerMagicCubePull(context);
        IntentFilter configCenter = new IntentFilter(ConfigCenterPull.ACTION_CONFIG_CHANGE);
        configCenter.addAction(ConfigCenterPull.ACTION_CONFIG_CHANGE_SIMULATE);
        configCenter.addAction(ConfigCenterPull.ACTION_CONFIG_INNER_CHANGE);
        // Each of the three config-change actions starts a fresh ConfigCenterPull with the
        // receiving context and the intent.
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context receiverContext, Intent intent) {
                new ConfigCenterPull(receiverContext, intent).doTrigger();
            }
        }, configCenter, Context.RECEIVER_EXPORTED);
        // A pull that stores newer persistent lists names them in ".../updateConfig?A=B".
        UpdateConfigManager.getInstance().setContext(context);
        // notifyForDescendants is true, so changes on paths below updateConfig also reach this
        // observer. With a null Handler, onChange is called on the thread that delivers the
        // notification.
        context.getContentResolver().registerContentObserver(Uri.parse("content://" + AUTHORITY + "/updateConfig"),
                true, new ContentObserver(null) {
                    @Override
                    public void onChange(boolean selfChange, Uri uri) {
                        // Every piece of the query split on '=' is passed on, so a change on
                        // updateConfig?A=B marks both A and B as updated.
                        for (String name : uri.getQuery().split("=")) {
                            UpdateConfigManager.getInstance().addUpdated(name);
                        }
                    }
                });
        return true;
    }

    @Override
    public String getType(Uri uri) {
        // Only openFile serves data; getType, query, insert, delete, update and call return null
        // or 0.
        return null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues contentValues) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        return null;
    }

    /**
     * 将字符串内容通过管道提供给读取方
     */
    private ParcelFileDescriptor createPipeFromString(String content) {
        // The caller gets the read end fds[0]. The write end is wrapped so that closing the stream
        // also closes its descriptor, which gives the reader end-of-file once TransferThread
        // finishes.
        ParcelFileDescriptor fds[] = null;
        try {
            fds = ParcelFileDescriptor.createPipe();
            InputStream in = new ByteArrayInputStream(content.getBytes(StandardCharsets.UTF_8));
            OutputStream out = new AutoCloseOutputStream(fds[1]);
            // Writing runs on another thread because a pipe holds only a bounded buffer. A long
            // script written here would block before the caller ever had a descriptor to read
            // from.
            new TransferThread(in, out).start();
        } catch (Throwable e) {
            ContentCatcherLog.errorWithThrowable(TAG, "[handlePullJsTask] Throwable = ", e);
        }
        // Null when createPipe itself failed; the caller then gets no file.
        return fds != null ? fds[0] : null;
    }

    /**
     * 配置名只能是单个文件名，不能包含目录
     */
    private static boolean isSingleFileName(String name) {
        // A null name, which is what getFragment gives for a URI without a fragment, passes the
        // check and is handed to ConfigHelper as is.
        if (name == null) {
            return true;
        }
        // Rejects ".", ".." and any name containing a slash, backslash or NUL. For example, "../x"
        // and "a/b" give false, while "list.json" gives true.
        return !".".equals(name) && !"..".equals(name)
                && name.indexOf('/') < 0 && name.indexOf('\\') < 0
                && name.indexOf('\0') < 0;
    }

    /**
     * Opens the file read-only. A missing or unopenable file is logged under the persistent-config
     * tag and yields null.
     */
    private ParcelFileDescriptor openFileDescriptor(File file) {
        ParcelFileDescriptor parcelFileDescriptor = null;
        if (file == null) {
            // A name that is no config has no file.
            return null;
        }
        try {
            parcelFileDescriptor = ParcelFileDescriptor.open(file,  ParcelFileDescriptor.MODE_READ_ONLY);
        } catch (FileNotFoundException e) {
            ContentCatcherLog.error(TAG, "[handlePullPersistentConfigTask] error:" + e.getMessage());
        }
        return parcelFileDescriptor;
    }


    /**
     * Works in the reverse direction from createPipeFromString. The caller gets the write end
     * fds[1], and TransferThread copies everything written there into GRAB_ROOT plus
     * "grabbed.image", closing the file when the caller closes its end.
     */
    private ParcelFileDescriptor createBitmapPipe() {
        ParcelFileDescriptor fds[] = null;
        try {
            String fileName = "grabbed.image";
            final String outFilePath = GRAB_ROOT + fileName;
            File fileParent = new File(GRAB_ROOT);
            if (!fileParent.exists()) {
                fileParent.mkdirs();
            }
            File outFile = new File(fileParent, fileName);
            // Any earlier image is removed and a failed delete is ignored; FileOutputStream below
            // creates the file anew.
            outFile.delete();
            // Opened before the pipe, so an output file that cannot be opened gives no write end.
            final FileOutputStream out = new FileOutputStream(outFilePath);
            fds = ParcelFileDescriptor.createPipe();
            ContentCatcherLog.debug(TAG, "[handlePushBitmapTask] outFilePath=======>" + outFilePath);
            new TransferThread(new AutoCloseInputStream(fds[0]), out).start();
        } catch (Throwable e) {
            ContentCatcherLog.errorWithThrowable(TAG, "[handlePushBitmapTask] Throwable = ", e);
        }
        // Null on any failure, including a directory mkdirs could not create, because the
        // FileOutputStream then throws before a pipe exists.
        return fds != null ? fds[1] : null;
    }

    /**
     * Same flow as createBitmapPipe, but the copy lands in SCREEN_SHOT_ROOT plus
     * "screenshot.image".
     */
    private ParcelFileDescriptor createScreenShotPipe() {
        ParcelFileDescriptor fds[] = null;
        try {
            String fileName = "screenshot.image";
            final String outFilePath = SCREEN_SHOT_ROOT + fileName;
            File fileParent = new File(SCREEN_SHOT_ROOT);
            if (!fileParent.exists()) {
                fileParent.mkdirs();
            }
            File outFile = new File(fileParent, fileName);
            outFile.delete();
            // Opened before the pipe, so an output file that cannot be opened gives no write end.
            final FileOutputStream out = new FileOutputStream(outFilePath);
            fds = ParcelFileDescriptor.createPipe();
            ContentCatcherLog.debug(TAG, "[handlePushScreenShotTask] outFilePath=======>" + outFilePath);
            new TransferThread(new AutoCloseInputStream(fds[0]), out).start();
        } catch (Throwable e) {
            ContentCatcherLog.errorWithThrowable(TAG, "[handlePushScreenShotTask] Throwable = ", e);
        }
        return fds != null ? fds[1] : null;
    }

    /**
     * Same flow again for TMP_TEST plus "test.png"; its log lines reuse the screenshot task's tag.
     */
    private ParcelFileDescriptor createTestPipe() {
        ParcelFileDescriptor fds[] = null;
        try {
            String fileName = "test.png";
            final String outFilePath = TMP_TEST + fileName;
            File fileParent = new File(TMP_TEST);
            if (!fileParent.exists()) {
                fileParent.mkdirs();
            }
            File outFile = new File(fileParent, fileName);
            outFile.delete();
            // Opened before the pipe, so an output file that cannot be opened gives no write end.
            final FileOutputStream out = new FileOutputStream(outFilePath);
            fds = ParcelFileDescriptor.createPipe();
            ContentCatcherLog.debug(TAG, "[handlePushScreenShotTask] outFilePath=======>" + outFilePath);
            new TransferThread(new AutoCloseInputStream(fds[0]), out).start();
        } catch (Throwable e) {
            ContentCatcherLog.errorWithThrowable(TAG, "[handlePushScreenShotTask] Throwable = ", e);
        }
        return fds != null ? fds[1] : null;
    }


    private void registerUris() {
        uriMatcher.addURI(AUTHORITY, "pointJs", POINT_JS_TASK);
        uriMatcher.addURI(AUTHORITY, "titleJs", TITLE_JS_TASK);
        uriMatcher.addURI(AUTHORITY, "wholeJs", WHOLE_JS_TASK);
        uriMatcher.addURI(AUTHORITY, "ttsJs", TTS_JS_TASK);
        uriMatcher.addURI(AUTHORITY, "jvInputJs", JV_INPUT_JS_TASK);
        uriMatcher.addURI(AUTHORITY, "pushBitmap", PUSH_BITMAP_TASK);
        uriMatcher.addURI(AUTHORITY, "pushScreenShot", PUSH_SCREENSHOT_TASK);
        uriMatcher.addURI(AUTHORITY, "pushTest", PUSH_TEST_TASK);
        uriMatcher.addURI(AUTHORITY, "pointJsDouble", POINT_DOUBLE_JS_TASK);
        uriMatcher.addURI(AUTHORITY, "persistentConfig", PERSISTENT_CONFIG_TASK);
    }

    /**
     * The mode argument is not checked. Script paths return a read end, push paths return a write
     * end, and the config path returns a read-only file, or null on failure.
     */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) {
        if (uri == null) {
            return null;
        }
        int match = uriMatcher.match(uri);
        switch (match) {
            case POINT_JS_TASK:
                return createPipeFromString(JsScriptBuilder.getPointScript(context));
            case TITLE_JS_TASK:
                return createPipeFromString(JsScriptBuilder.getObbScript(context));
            case WHOLE_JS_TASK:
                return createPipeFromString(JsScriptBuilder.getWholeScript(context));
            case TTS_JS_TASK:
                return createPipeFromString(JsScriptBuilder.getTtsProcessScript(context));
            case JV_INPUT_JS_TASK:
                return createPipeFromString(JsScriptBuilder.getJvInputScript(context));
            case PUSH_BITMAP_TASK:
                return createBitmapPipe();
            case PUSH_SCREENSHOT_TASK:
                return createScreenShotPipe();
            case PUSH_TEST_TASK:
                return createTestPipe();
            case PERSISTENT_CONFIG_TASK:
                // The config name travels in the URI fragment, as in persistentConfig#name, which
                // the matcher ignores. It is checked before being turned into a file.
                String configName = uri.getFragment();
                ContentCatcherLog.debug(TAG, "[openFile] get persistent config,fragment:" + configName);
                if (!isSingleFileName(configName)) {
                    ContentCatcherLog.error(TAG, "[openFile] invalid config name:" + configName);
                    return null;
                }
                return openFileDescriptor(ConfigHelper.getConfigFile(context, configName));
            case POINT_DOUBLE_JS_TASK:
                return createPipeFromString(JsScriptBuilder.getPointDoubleScript(context));
            default:
                break;
        }
        return null;
    }

    /**
     * 抓图存储的文件夹地址
     */
    private static final String GRAB_ROOT = "/sdcard/Android/data/" +
            "com.vivo.evvevel/grabimage/";
    /**
     * 截屏存储的文件夹地址
     */
    private static final String SCREEN_SHOT_ROOT = "/sdcard/Android/data/" +
            "com.vivo.contentcatcher/grabimage/";
    /**
     * test存储的文件夹地址
     */
    private static final String TMP_TEST = "/sdcard/Android/data/" +
            "com.vivo.contentcatcher/grabimagetest/";
}
