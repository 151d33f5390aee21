/*
 * Pulls configuration files from a remote server at most once a day. doTrigger waits
 * mDelayCheckConfigTime on the heavy-work executor, checks a 24-hour throttle kept in shared
 * preferences, and records the new pull time. It then posts to the server URL, which a system
 * property can override. For each entry in the response's "data" array, it derives a config name
 * from the file path and compares the cloud version with the assets and local versions. Only newer
 * files are downloaded into the inherited list; doPreserve then stores them and the pull
 * statistics are reported.
 */
package com.vivo.contentcatcher.config.process.pull;

import android.content.Context;
import android.text.TextUtils;

import app.stats.CatcherConfigReporter;

import com.vivo.contentcatcher.config.process.ConfigHelper;
import com.vivo.contentcatcher.config.process.ConfigurationDecoration;

import app.util2.HeavyWorkExecutor;

import app.log.ContentCatcherLog;

import app.util3.SharedPrefs;
import app.util3.SystemPropertiesUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class MagicCubePull extends AbstractPull {
    private final static String TAG = "MagicCubePull";

    /**
     * Used only when the system property is unset.
     */
    private static final String DOMAIN_MAGIC_CUBE = "https://config.example/res/ContentCatcher/config/query";
    private static final String SP_ACTIVE_PULL_TIME_KEY = "key_magic_cube_pull";

    /**
     * Delay in milliseconds before the throttle check runs.
     */
    private Long mDelayCheckConfigTime = 5000L;

    public MagicCubePull(Context appContext) {
        super(appContext);
    }


    private void getConfigContentFromMagicCube(String target, String remotePath, int versionCloud) {
        Class clazz = ConfigurationDecoration.getInstance().getClazz(target);
        if (clazz == null) {
            return;
        }

        Object assetObject = ConfigHelper.getInstance(ConfigHelper.getContentFromAssets(mContext, clazz), clazz);
        Object localObject = ConfigHelper.getInstance(ConfigHelper.getContentFromLocal(mContext, clazz), clazz);

        ContentCatcherLog.debug(TAG, "[getConfigContentFromMagicCube] assetsInstance is " + assetObject +
                ", localInstance is " + localObject);

        int versionAssets = ConfigHelper.getVersion(assetObject);
        int versionLocalLocal = ConfigHelper.getVersion(localObject);
    
        ContentCatcherLog.debug(TAG, "[getConfigContentFromMagicCube] version is " + versionCloud +
                ", assetsVersion is " + versionAssets + ", localVersion is " + versionLocalLocal);

        // Strict on both sides: cloud 7 with assets 5 and local 7 is not downloaded.
        if (versionCloud > versionAssets && versionCloud > versionLocalLocal) {
            // The version is recorded before the download, so it is kept even if the download
            // yields nothing.
            CatcherConfigReporter.recordFileVersion(target, versionCloud);

            String content = ConfigHelper.downloadFileSync(remotePath);
            // An empty download is discarded; accepted content is parsed and version-checked again
            // in doPreserve.
            if (!TextUtils.isEmpty(content)) {
                CatcherConfigReporter.increaseCount(target, "pull_success_times");

                PullConfigMode pullConfigMode = new PullConfigMode(clazz, target, content);
                mPullConfigList.add(pullConfigMode);
            }
        }
    }

    private void getConfigFromServer() {
        ContentCatcherLog.warn(TAG, "[getConfigFromMagicCube] start");

        try {
            String result = ConfigHelper.postJsonSync(
                    SystemPropertiesUtils.getSystemProperty("vivo.contentcatcher.config.url", DOMAIN_MAGIC_CUBE), null);
            JSONObject jsonObject = new JSONObject(result);
            JSONArray datas =  (JSONArray) jsonObject.opt("data");

            // A response without a usable "data" array ends the pull; doPreserve still runs, with
            // an empty list.
            if (datas == null || datas.length() <= 0) {
                ContentCatcherLog.warn(TAG, "[getConfigFromMagicCube] datas is null");
                return;
            }

            int size = datas.length();
            for (int i = 0; i < size; i++) {
                JSONObject subConfig = (JSONObject) datas.opt(i);
                int versionCloud = subConfig.optInt("version");
                String remoteFilePath = subConfig.optString("file");
                int lastIndex = remoteFilePath.lastIndexOf(".");
                int startIndex = remoteFilePath.lastIndexOf("/");

                // get config name
                String configName = remoteFilePath.substring(startIndex + 1, lastIndex);
                
                ContentCatcherLog.debug(TAG, "[getConfigFromMagicCube] online fileName="+configName
                        +",version="+versionCloud);

                getConfigContentFromMagicCube(configName, remoteFilePath, versionCloud);
            }

        } catch (Exception e) {
            // Entries queued before the failure remain in the list and are still preserved by the
            // caller.
            ContentCatcherLog.error(TAG, "[getConfigFromMagicCube] Exception = " + e);
        }
    }


    /**
     * Check if an active pull is needed
     */
    private boolean isNeedActivePull() {
        boolean isNeed = true;
        long time = System.currentTimeMillis();
        // The default is the current time, so a missing key makes the two values equal and forces
        // a pull. A value stored 10 hours ago skips the pull; one stored 25 hours ago allows it.
        long lastPullTime = SharedPrefs.getLongPref(SP_ACTIVE_PULL_TIME_KEY, time,
                "core_data");
        if (time == lastPullTime) { // No pull time stored yet
            isNeed = true;
        } else if ((time - lastPullTime) < 24 * 60 * 60 * 1000) {
            isNeed = false;
        }
        return isNeed;
    }

    /**
     * Save the time of the last active pull
     */
    private void saveActivePullTime() {
        long time = System.currentTimeMillis();
        SharedPrefs.putLongAsync(SP_ACTIVE_PULL_TIME_KEY, time, "core_data");
    }

    @Override
    public void doTrigger() {
        // Get config from server
        // check duplicate, only check once in 24 hours
        // The check runs after an initial delay of mDelayCheckConfigTime
        HeavyWorkExecutor.getInstance().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Here is the judgment to update active pull
                if (!isNeedActivePull()) {
                    return;
                }
        
                // Saved before the fetch, so a failed fetch still blocks another pull for 24
                // hours.
                saveActivePullTime();
        
                getConfigFromServer();

                // doPreserve
                doPreserve();
        
                // Report magic cube statistics results
                CatcherConfigReporter.reportPullStats();
                
            }
        }, mDelayCheckConfigTime);

    }

}
