/*
 * Finds, reads, writes and parses configuration JSON for config classes, and adds helpers that
 * match text against the loaded content blacklist, fetch config over HTTP and check whitelist
 * entries. Each config class has a cache file named after its simple name plus ".json".
 * getConfigContent and getConfigFile read that file and, when it is empty, ask ConfigRead to
 * create it. Asset defaults come from the class's static DEFAULT_CONFIG_ASSETS_PATH and are
 * decrypted when their first line does not open a JSON object. Parsed content is stored
 * reflectively in the class's static "instance" field, which the matching helpers later read.
 */
package com.vivo.contentcatcher.config.process;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.Build;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.vivo.contentcatcher.config.list.evvevel.EvveVelContentBlackListV2;
import com.vivo.contentcatcher.config.list.evvevel.EvveVelMallWhiteList;
import com.vivo.contentcatcher.config.process.read.ConfigRead;

import app.crypto.AesGcmDecryptor;
import app.log.ContentCatcherLog;
import app.util.IOUtils;
import app.util.ReflectUtils;
import app.util3.FileUtils;
import app.util3.PackageUtils;
import app.util3.StringUtils;
import common.OkHttpHelper;
import report.monitor.ConfigurationMonitor;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 规则引擎，读取各个业务配置，包括本地asset里面的，和保存到disk里面后的，并更新disk里面的规则文件。
 */

public class ConfigHelper {
    private static final String TAG = "ConfigHelper";
    private static final String SUFFIX_CONFIG_NAME = ".json";

    /**
     * Reads the static FILE_TYPE field by reflection; a missing field or a non-String value is
     * caught and gives "1".
     */
    public static String getFileType(Class<?> externalClass) {
        try {
            Object value = ReflectUtils
                    .getStaticFieldValue(externalClass, "FILE_TYPE");
            return (String) value;
        } catch (Exception e) {
            ContentCatcherLog.verbose(TAG, "[getFileType] Exception " + e);
        }
        return "1";
    }

    /**
     * 获取配置内容
     */
    public static String getConfigContent(Context context, String tempClazz) {
        String content = "";
        Class tClass = ConfigurationDecoration.getInstance().getClazz(tempClazz);
        // An unmapped name returns "". Otherwise, when the cached file is empty, ConfigRead is
        // asked to create it and the file is read a second time; that result is returned even if
        // still empty.
        if (tClass != null) {
            content = getContentFromLocal(context, tClass);
            if (TextUtils.isEmpty(content)) {
                ConfigRead configRead = ConfigurationDecoration.getInstance().getConfigRead();
                if (configRead != null) {
                    configRead.initConfigFile(tClass);
                    content = getContentFromLocal(context, tClass);
                }
            }
        }
        return content;
    }

    /**
     * The path is the cache dir plus the simple class name plus ".json", e.g.
     * "EvveVelMallWhiteList.json". Returns null when the name maps to no class, or when the cache
     * is empty and there is no ConfigRead.
     */
    public static File getConfigFile(Context context, String tempClazz) {
        File file = null;
        Class tClass = ConfigurationDecoration.getInstance().getClazz(tempClazz);
        if (tClass != null) {
            // The content only tests whether the cache is non-empty; it is discarded and just the
            // path is returned.
            String content = getContentFromLocal(context, tClass);
            if (!TextUtils.isEmpty(content)) {
                String name = FileUtils.getCacheDirPath(context)
                        .concat(tClass.getSimpleName()).concat(SUFFIX_CONFIG_NAME);
                file = new File(name);
            } else {
                ConfigRead configRead = ConfigurationDecoration.getInstance().getConfigRead();
                if (configRead != null) {
                    configRead.initConfigFile(tClass);
                    String name = FileUtils.getCacheDirPath(context)
                            .concat(tClass.getSimpleName()).concat(SUFFIX_CONFIG_NAME);
                    file = new File(name);
                }
            }
        }
        return file;
    }

    /**
     * An empty asset path returns null, but any failure while reading or decrypting returns "", so
     * callers must handle both.
     */
    public static String getContentFromAssets(Context context, Class<?> externalClass) {
        String content = "";
        try {
            Object value = ReflectUtils
                    .getStaticFieldValue(externalClass, "DEFAULT_CONFIG_ASSETS_PATH");
            String assetsName = (String) value;
            if (TextUtils.isEmpty(assetsName)) {
                ContentCatcherLog.warn(TAG, "[getContentFromAssets] path is null or empty");
                return null;
            }
            // isEncrypted opens the asset once to inspect its first line, and getFileBytes opens
            // it again to read every byte.
            if (isEncrypted(context, assetsName)) {
                byte key[] = "_contentcatcher_".getBytes();
                byte[] data = getFileBytes(context, assetsName);
                // The raw asset bytes go to AES-GCM with the fixed key bytes and a null third
                // argument; the plaintext is decoded with the platform default charset.
                content = new String(AesGcmDecryptor.decrypt(key, data, null));
            } else {
                content = getContentFromAssets(context, assetsName);
            }
        } catch (Exception e) {
            ContentCatcherLog.error(TAG, "[getContentFromAssets] Exception " + e);
            content = "";
        }
        return content;
    }

    /**
     * 从asset中读取配置
     */
    private static String getContentFromAssets(Context context, String configName) {
        // readLine drops line terminators, so lines are joined with nothing between them:
        // "{\n\"a\": 1\n}" becomes "{\"a\": 1}". On an IOException the text read so far, possibly
        // empty, is returned.
        StringBuilder tempResult = new StringBuilder();
        BufferedReader dataReader = null;
        try {
            AssetManager assets = context.getAssets();
            dataReader = new BufferedReader(new InputStreamReader(assets.open(configName)));
            String temp;
            while ((temp = dataReader.readLine()) != null) {
                tempResult.append(temp);
            }
        } catch (IOException e) {
            ContentCatcherLog.errorWithThrowable(TAG, "[getContentFromAssets] IOException", e);
        } finally {
            IOUtils.closeStream(dataReader);
        }
        return tempResult.toString();
    }

    /**
     * 读取本地缓存的配置文件
     */
    public static String getContentFromLocal(Context context, Class tempClazz) {
        // Same path that getConfigFile and saveContentFromLocal build; any exception leaves the
        // result as "".
        String content = "";
        try {
            content = FileUtils.readLargeDiskFile(FileUtils.getCacheDirPath(context)
                    .concat(tempClazz.getSimpleName()).concat(SUFFIX_CONFIG_NAME));
        } catch (Exception e) {
            ContentCatcherLog.error(TAG, "[readLocalContent] Exception=" + e);
        }
        return content;
    }

    /**
     * 保存文件到本地
     */
    public static boolean saveContentFromLocal(Context context, Class tempClazz, String data) {
        try {
            // Any Throwable, including Errors, is reported to ConfigurationMonitor with its stack
            // trace and turned into false.
            return FileUtils.writeLargeDiskFile(FileUtils.getCacheDirPath(context)
                    .concat(tempClazz.getSimpleName()).concat(SUFFIX_CONFIG_NAME), data);
        } catch (Throwable e) {
            ConfigurationMonitor.reportSaveConfigurationLocal(app.util3.StringUtils.getStackTraceString(e));
            ContentCatcherLog.error(TAG, "[saveContentFromLocal] Throwable=" + e);
        }
        return false;
    }

    /**
     * 把拿到的配置加载进实体对象
     */
    public static void instanceObject(Class<?> externalClass, String content) {
        // getInstance gives null for empty or unparsable content, so such input overwrites any
        // earlier static instance with null.
        try {
            ReflectUtils
                    .setStaticFieldValue(externalClass, "instance", getInstance(content, externalClass));
        } catch (Exception e) {
            ContentCatcherLog.error(TAG, "[private] Exception=" + e);
        }
    }

    /**
     * Assigns a ready object to the same static "instance" field without parsing; failures are
     * only logged.
     */
    public static void instanceObject(Class<?> externalClass, Object object) {
        try {
            ReflectUtils
                    .setStaticFieldValue(externalClass, "instance", object);
        } catch (Exception e) {
            ContentCatcherLog.error(TAG, "[private] Exception=" + e);
        }
    }

    /**
     * Empty content gives null silently; a Gson failure is reported as the exception text followed
     * by the class name, then null is returned.
     */
    public static Object getInstance(String content, Class tClass) {
        if (TextUtils.isEmpty(content)) {
            return null;
        }
        try {
            return new Gson().fromJson(content, tClass);
        } catch (Exception e) {
            ContentCatcherLog.verbose(TAG, "[getInstance] Exception=" + e);
            ConfigurationMonitor.reportGetClassInstance(e + tClass.getName());
        }
        return null;
    }

    /**
     * Reads the asset in 1024-byte chunks; an IOException yields null, not an empty array.
     */
    public static byte[] getFileBytes(Context context, String configName) {
        InputStream mInputStream = null;
        ByteArrayOutputStream mByteOutputStream = null;
        byte[] result = null;
        try {
            mInputStream = context.getAssets().open(configName);
            mByteOutputStream = new ByteArrayOutputStream();
            int len;
            byte[] b = new byte[1024];
            while ((len = mInputStream.read(b, 0, b.length)) != -1) {
                mByteOutputStream.write(b, 0, len);
            }
            mByteOutputStream.flush();
            result = mByteOutputStream.toByteArray();
        } catch (IOException e) {
            ContentCatcherLog.errorWithThrowable(TAG, "[getFileBytes] IOException", e);
        } finally {
            IOUtils.closeStream(mByteOutputStream);
            IOUtils.closeStream(mInputStream);
        }
        return result;
    }

    /**
     * The reflective result is cast to Integer and unboxed, so a null object, a missing method or
     * a non-Integer return such as a Long all give -1.
     */
    public static int getVersion(Object object) {
        try {
            if (object == null) {
                return -1;
            }
            return (int) ReflectUtils.invokeNoArgMethod(object, "getVersion");
        } catch (Throwable e) {
            ContentCatcherLog.error(TAG, "[getVersion] throwable =" + e);
        }
        return -1;
    }

    /**
     * Fields are picked by "type" and each is followed by one space. A missing "type" reads as 0,
     * so {"layout-title":"A","layout-desc":"B"} yields "A B ". Types outside -2, 0, 1, 2 and 3
     * give "", as does text that is not a JSON object.
     */
    public static String getEditNoteTemplateContent(String editNoteString) {
        try {
            JSONObject jsonObject = new JSONObject(editNoteString);
            StringBuilder sb = new StringBuilder();
            switch (jsonObject.optInt("type")) {
                case -2:
                    sb.append(jsonObject.optString("layout-date", "") + " ");
                    sb.append(jsonObject.optString("layout-paragraph1", "") + " ");
                    break;
                case 0:
                    sb.append(jsonObject.optString("layout-title", "") + " ");
                    sb.append(jsonObject.optString("layout-desc", "") + " ");
                    break;
                case 1:
                    sb.append(jsonObject.optString("layout-title", "") + " ");
                    sb.append(jsonObject.optString("layout-date", "") + " ");
                    sb.append(jsonObject.optString("layout-paragraph1", "") + " ");
                    sb.append(jsonObject.optString("layout-subtitle", "") + " ");
                    sb.append(jsonObject.optString("layout-paragraph2", "") + " ");
                    break;
                case 2:
                    sb.append(jsonObject.optString("layout-title", "") + " ");
                    sb.append(StringUtils.joinObjects(
                            StringUtils.toStringList(jsonObject.optJSONArray("layout-paragraph")).toArray(), " "));
                    break;
                case 3:
                    sb.append(jsonObject.optString("layout-date", "") + " ");
                    sb.append(jsonObject.optString("layout-title", "") + " ");
                    sb.append(StringUtils.joinObjects(
                            StringUtils.toStringList(jsonObject.optJSONArray("layout-paragraph")).toArray(), " "));
                    break;
            }
            return sb.toString();
        } catch (JSONException e) {
            ContentCatcherLog.error(TAG, "[getEditNoteContent] JSONException=" + e);
        }
        return "";
    }

    /**
     * Pattern.matches needs the whole text to match, so regex "ab" does not match "xab"; every
     * pattern is recompiled per call. Precondition: EvveVelContentBlackListV2.instance and its
     * video regex list must be non-null.
     */
    public static boolean isMatchVideoContentRegex(String text) {
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        List<String> regexList = EvveVelContentBlackListV2.instance.getVideoRegex();
        if (regexList.isEmpty()) {
            return false;
        }
        for (String s : regexList) {
            if (Pattern.matches(s, text)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Exact, case-sensitive equality; a null list gives false, with the same non-null instance
     * precondition.
     */
    public static boolean isMatchViewContent(String content) {
        List<String> contentList = EvveVelContentBlackListV2.instance.getViewContent();
        return contentList != null && contentList.contains(content);
    }

    /**
     * Null or empty text is tested as "", so ".*" matches it while "\\d+" does not; the loop stops
     * at the first match.
     */
    public static boolean isMatchViewRegex(String text) {
        boolean isMatch = false;
        List<String> blackViewRegex = EvveVelContentBlackListV2.instance.getViewRegex();
        if (blackViewRegex == null) {
            return false;
        }
        if (blackViewRegex.isEmpty()) {
            return false;
        }
        for (String s : blackViewRegex) {
            if (TextUtils.isEmpty(text)) {
                text = "";
            }
            if (Pattern.matches(s, text)) {
                isMatch = true;
                break;
            }
        }
        return isMatch;
    }

    /**
     * Null or empty jsonBody is sent as "{}". A 2xx reply returns its body, and an empty body
     * there throws IOException; any other status closes the response and returns "". Network
     * failures propagate as IOException.
     */
    public static String postJsonSync(String urlSrc, String jsonBody) throws IOException {
        if (TextUtils.isEmpty(jsonBody)) {
            jsonBody = "{}";
        }
        RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=utf-8"), jsonBody);
        Request request = new Request.Builder().url(urlSrc).post(body).build();
        OkHttpClient mOkHttpClient = OkHttpHelper.getClient(urlSrc);
        Call call = mOkHttpClient.newCall(request);
        Response response = call.execute();

        if (response.isSuccessful()) {
            String responseBodyString = "";
            ResponseBody responseBody = response.body();
            if (responseBody != null) {
                responseBodyString = responseBody.string();
            }
            if (TextUtils.isEmpty(responseBodyString)) {
                throw new IOException("response is successful, responseBodyString is empty");
            }
            return responseBodyString;
        } else {
            response.close();
            return "";
        }
    }

    /**
     * Synchronous GET whose status code is not examined, so any body read is returned; every
     * Throwable gives "" and the body is closed in finally.
     */
    public static String downloadFileSync(String urlSrc) {
        String mConfigJson = "";
        ResponseBody responseBody = null;
        try {
            OkHttpClient mOkHttpClient = OkHttpHelper.getClient(urlSrc);
            Request request = new Request.Builder().url(urlSrc).build();
            Call call = mOkHttpClient.newCall(request);
            Response response = call.execute();
            responseBody = response.body();
            if (responseBody != null) {
                mConfigJson = responseBody.string();
            }
        } catch (Throwable e) {
            ContentCatcherLog.error(TAG, "[downLoadFile] throwable is " + e);
        } finally {
            IOUtils.closeStream(responseBody);
        }
        return mConfigJson;
    }

    /**
     * 校验白名单内容，版本号和Activity
     */
    public static boolean checkDetail(Context context, EvveVelMallWhiteList.ListBean.DetailBean detail,
                               String packageName, String activity) {
        // localCode must lie within [minVersion, maxVersion], with -1 turning a bound off;
        // versionMin actually tests the upper bound and versionMax the lower one. With min 100 and
        // max -1, code 150 passes and 90 fails. detail.getActivity() must be non-null and equal
        // activity.
        long localCode = PackageUtils.getVersionCodeByPackage(context, packageName);
        long maxVersion = detail.getMaxVersion();
        long minVersion = detail.getMinVersion();
        boolean versionMin = (maxVersion == -1) || (maxVersion >= localCode);
        boolean versionMax = (minVersion == -1) || (minVersion <= localCode);
        boolean viewName = detail.getActivity().equals(activity);
        return versionMin && versionMax && viewName;
    }

    /**
     * 根据ABE是否可用，返回统一配置的Authorities
     */
    public static String getConfigAuthorities(Context context) {
        // Picks one of two fixed provider URIs, the first when isAbeDone is true.
        String authorities;
        if (isAbeDone(context)) {
            authorities = "content://com.vivo.abe.unifiedconfig.provider/configs";
        } else {
            authorities = "content://com.vivo.daemonservice.unifiedconfigprovider/configs";
        }
        return authorities;
    }

    /**
     * True only when packageCode is at least 40700 and the device runs API level 28 or higher.
     */
    private static boolean isAbeDone(Context context) {
        int sdkVersion = Build.VERSION.SDK_INT;
        int abeCode = packageCode(context);
        ContentCatcherLog.debug(TAG, "[isAbeDone] sdkVersion = " + sdkVersion + " abeCode = " + abeCode);
        return abeCode >= 40700 && sdkVersion > 27;
    }

    /**
     * Gives 0 when the package is not installed, which makes isAbeDone false.
     */
    private static int packageCode(Context context) {
        PackageManager manager = context.getPackageManager();
        int code = 0;
        try {
            PackageInfo info = manager.getPackageInfo("com.vivo.abe", 0);
            code = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return code;
    }

    /**
     * An asset counts as encrypted when its first line does not start with "{", so JSON with
     * leading whitespace or a top-level "[" array counts too. An empty asset or a read failure
     * gives false, sending the caller down the plain-text path.
     */
    private static boolean isEncrypted(Context context, String configPath) {
        BufferedReader dataReader = null;
        try {
            AssetManager assets = context.getAssets();
            dataReader = new BufferedReader(new InputStreamReader(assets.open(configPath)));
            String firstLine = dataReader.readLine();
            if (firstLine == null) {
                return false;
            }
            return !firstLine.startsWith("{");
        } catch (IOException e) {
            ContentCatcherLog.errorWithThrowable(TAG, "[isEncrypted] IOException", e);
            return false;
        } finally {
            IOUtils.closeStream(dataReader);
        }
    }
}
