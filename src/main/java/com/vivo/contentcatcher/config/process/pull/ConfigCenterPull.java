/*
 * Handles one configuration-change broadcast, passed in at construction. doTrigger posts work to
 * the heavy-work executor, which runs two steps in order. First it reads the intent's action, maps
 * each identifier to a config class, and queries the config center content provider for that
 * class's file. Then it queues the results into the inherited list and calls doPreserve on the
 * same thread. The two update actions carry a string array under "identifiers"; the inner action
 * carries "identify" and "new_content".
 */
package com.vivo.contentcatcher.config.process.pull;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.vivo.contentcatcher.config.process.ConfigHelper;
import com.vivo.contentcatcher.config.process.ConfigurationDecoration;

import app.util.IOUtils;
import app.util.ReflectUtils;

import app.util2.HeavyWorkExecutor;

import app.log.ContentCatcherLog;

/**
 * ConfigCenter Pull
 */
public class ConfigCenterPull extends AbstractPull {
    private final static String TAG = "ConfigCenterPull";

     public static final String ACTION_CONFIG_CHANGE = "com.vivo.daemonService.unifiedconfig.update_finish_broadcast_ContentCatcher";
    public static final String ACTION_CONFIG_CHANGE_SIMULATE = "com.vivo.contentcatcher.unifiedconfig.update_finish_broadcast_ContentCatcher_simulate";

    private static final String CONFIG_MODULE_NAME = "ContentCatcher";

    /**
     * Read only inside the background task; a new instance is needed for each broadcast.
     */
    private Intent mIntent;

    // Define vivotraffic's inner configuration change broadcast
    public static final String ACTION_CONFIG_INNER_CHANGE = "com.vivo.config.engine.inner.change";

    public ConfigCenterPull(Context appContext, Intent intent) {
        super(appContext);
        mIntent = intent;
    }

    /**
     * Use reflection to get the engine version number, falling back to "1.0"
     */
    private String getEngineVersion(Class<?> clazz) {
        try {
            // Reads a static field of the config class by reflection; any exception during the
            // lookup or the cast falls back to "1.0".
            return (String) ReflectUtils.getStaticFieldValue(clazz, "CONFIG_COMMON_ENGINE_VERSION");
        } catch (Exception e) {
            ContentCatcherLog.verbose(TAG, "[getCommonEngineVersion] Exception " + e);
            return "1.0";
        }
    }

    private String getIdentifier(Class<?> clazz) {
        // The provider is queried by the class simple name, not by the identifier from the intent.
        return clazz.getSimpleName();
    }

    private void handleConfigChange(Context context, Intent configChangeIntent) {
        Bundle bundle = configChangeIntent.getExtras();
        if(bundle == null) {
            return;
        }

        String[] targetIdentifier = (String[]) bundle.get("identifiers");
        // A missing or empty array queues nothing, so doPreserve only clears the list.
        if(targetIdentifier == null || targetIdentifier.length <= 0){
            return;
        }

        // Traverse the id array
        for(String id : targetIdentifier) {
            // Unknown identifiers are skipped; the remaining ones in the array are still
            // processed.
            Class clazz = ConfigurationDecoration.getInstance().getClazz(id);
            if (clazz == null) {
                continue;
            }

            String content = readContent(context,clazz, getIdentifier(clazz));
            // The intent identifier is stored as the config name and later serves as the
            // statistics key.
            PullConfigMode pullConfigMode = new PullConfigMode(clazz, id, content);

            mPullConfigList.add(pullConfigMode);
        }
    }

    /**
     * Handling the inner changes of the vivotraffic configurator
     */
    private void handleInnerConfigChange(Context context, Intent configChangeIntent) {
        String newContent = configChangeIntent.getStringExtra("new_content");
        String identify = configChangeIntent.getStringExtra("identify");

        // new_content only gates this path; the queued content is read again from the provider
        // below.
        if(TextUtils.isEmpty(newContent) || TextUtils.isEmpty(identify)){
            return;
        }

        Class clazz = ConfigurationDecoration.getInstance().getClazz(identify);
        if (clazz == null) {
            return;
        }

        String content = readContent(context,clazz, getIdentifier(clazz));
        PullConfigMode pullConfigMode = new PullConfigMode(clazz, identify, content);

        mPullConfigList.add(pullConfigMode);
    }

    /**
     * get config content from configcenter.
     */
    private void parseContentFromConfigCenter(Context context, Intent intent) {
        if(intent == null || intent.getAction() == null){
            return;
        }

        String action = intent.getAction();

        ContentCatcherLog.error(TAG, "[parseContentFromConfigCenter] action=" + action);

        // Any other action queues nothing, leaving doPreserve with an empty list.
        switch (action) {
            case ACTION_CONFIG_CHANGE:
            case ACTION_CONFIG_CHANGE_SIMULATE:
                handleConfigChange(context, intent);
                break;

            // vivotraffic configurator's changes arrive through the internal change broadcast
            case ACTION_CONFIG_INNER_CHANGE:
                handleInnerConfigChange(context, intent);
                break;
        }

    }

    /**
     * Queries the config center provider for the file content of the given identifier.
     * The condition of the query is lockCode (ContentCatcher), fileType, engineversion and identifier.
     */
    @SuppressLint("Range")
    private String readContent(Context context, Class<?> clazz, String targetIdentifier) {
        ContentResolver contentResolver = context.getContentResolver();
        String authoritiesUri = ConfigHelper.getConfigAuthorities(context);

        // The selection is null, so these four values are passed positionally to the provider:
        // module name, file type, engine version and identifier.
        String[] selectArgs = {CONFIG_MODULE_NAME,
                ConfigHelper.getFileType(clazz),
                getEngineVersion(clazz),
                targetIdentifier};

        Cursor cursor = null;
        StringBuilder filecontentBuilder = new StringBuilder();
        try {
            cursor = contentResolver.query(Uri.parse(authoritiesUri), null,
                    null, selectArgs, null);

            // A null or empty cursor leaves the builder empty, so an empty string is returned.
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    int id = cursor.getInt(cursor.getColumnIndex("id"));
                    String identifier = cursor.getString(cursor.getColumnIndex("identifier"));
                    String fileversion = cursor.getString(cursor.getColumnIndex("fileversion"));
                    byte[] fileContent = cursor.getBlob(cursor.getColumnIndex("filecontent"));

                    // Take the contents of the corresponding file, here you can read out multiple files if lockCode, fileType, engineVersion is the same
                    if (targetIdentifier.equals(identifier)) {
                        // Bytes are decoded with the platform default charset.
                        filecontentBuilder.append(new String(fileContent));
                    }

                    ContentCatcherLog.debug(TAG, "[readContent] id:" + id +
                            ",targetIdentifier:" + identifier + ",version=" + fileversion);
                }
            } else {
                ContentCatcherLog.info(TAG, "[readContent] cursor is null, lock failed, continue checking for update!");
            }

        } catch (Exception e) {
            // Failures are logged and swallowed; whatever content was appended before the
            // exception is still returned.
            ContentCatcherLog.error(TAG, "[readContent] open database error! Exception " + e);
        } finally {
            // Runs whether or not the query threw, including when the cursor is null.
            IOUtils.closeStream(cursor);
        }

        return filecontentBuilder.toString();
    }


    @Override
    public void doTrigger() {
        // Fetch and preserve run back to back on one worker thread, so the list is filled before
        // doPreserve reads it.
        HeavyWorkExecutor.getInstance().post(new Runnable() {
            @Override
            public void run() {
                // Add catch config
                parseContentFromConfigCenter(mContext, mIntent);

                // Save config changes
                doPreserve();
            }
        });

    }

}
