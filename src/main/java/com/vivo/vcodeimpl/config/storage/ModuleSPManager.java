/*
 * Singleton that reads and writes module-level values in the preferences file "modules". These
 * values are the module info strings for general and F, N and K modules, plus the soft version,
 * module group, last update time, app encrypt type and per-seat enc date. Every call reopens the
 * file through getSp, choosing MMKV or SharedPreferences by the current memory-optimization
 * setting. Reads fall back to "" for strings, 0 for the last update time and 1 for the encrypt
 * type.
 */
package com.vivo.vcodeimpl.config.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.SystemUtil;
import com.vivo.vcodecommon.io.SPUtils;
import com.vivo.vcodeimpl.mmkv.MmkvPreferences;

public class ModuleSPManager {
    private static final String TAG = RuleUtil.genTag("ModuleSPManager");

    /**
     * The holder class is initialized by the JVM on first getInstance call, which creates the
     * single instance lazily and once.
     */
    private static class SingletonHolder {
        private static final ModuleSPManager INSTANCE = new ModuleSPManager();
    }

    public static ModuleSPManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private ModuleSPManager(){}

    public void saveModuleInfo(Context context, String value){
        SharedPreferences sp = getSp(context);
        SPUtils.apply(sp, "module_info", value);
    }

    /**
     * Nothing is cached, so each call checks memory optimization again and builds a new
     * MmkvPreferences when it is on. Both backends use the same name "modules".
     */
    private SharedPreferences getSp(Context context) {
        return SystemUtil.isMemoryOptimization(context) ?
                new MmkvPreferences("modules") :
                context.getSharedPreferences("modules", Context.MODE_PRIVATE);
    }

    public void saveFModuleInfo(Context context, String value){
        SharedPreferences sp = getSp(context);
        SPUtils.apply(sp, "f_module_info", value);
    }

    public void saveNModuleInfo(Context context, String value){
        SharedPreferences sp = getSp(context);
        SPUtils.apply(sp, "n_module_info", value);
    }

    public void saveKModuleInfo(Context context, String value){
        SharedPreferences sp = getSp(context);
        SPUtils.apply(sp, "k_module_info", value);
    }

    public void saveSoftVersion(Context context, String value){
        SharedPreferences sp = getSp(context);
        SPUtils.apply(sp, "soft_version", value);
    }

    public long getLastUpdateTime(Context context){
        SharedPreferences sp = getSp(context);
        return getLongValue(sp, "last_update_time",0L);
    }

    public String getModuleGroup(Context context){
        SharedPreferences sp = getSp(context);
        return getStringValue(sp, "module_group","");
    }

    public int getAppEncryptType(Context context) {
        SharedPreferences sp = getSp(context);
        // The encrypt type reads as 1 until a value is saved.
        return getIntValue(sp, "app_encrypt_type",1);
    }

    private long getLongValue(SharedPreferences prefs, String key, long defautValue) {
        return SPUtils.getLong(prefs,key, defautValue);
    }

    private String getStringValue(SharedPreferences prefs, String key, String defaultValue) {
        return  SPUtils.getString(prefs, key, defaultValue);
    }

    private int getIntValue(SharedPreferences prefs, String key,int defaultValue) {
        return SPUtils.getInt(prefs, key, defaultValue);
    }

    public String getFModuleInfo(Context context){
        SharedPreferences sp = getSp(context);
        return  getStringValue(sp, "f_module_info","");
    }

    public String getNModuleInfo(Context context){
        SharedPreferences sp = getSp(context);
        return getStringValue(sp, "n_module_info","");
    }

    public String getKModuleInfo(Context context){
        SharedPreferences sp = getSp(context);
        return getStringValue(sp, "k_module_info","");
    }

    public String getSoftVersion(Context context) {
        SharedPreferences sp = getSp(context);
        return getStringValue(sp, "soft_version","");
    }

    public void saveModuleGroup(Context context, String value){
        SharedPreferences sp = getSp(context);
        SPUtils.apply(sp, "module_group", value);
    }

    public String getEncDate(Context context, String seat) {
        SharedPreferences sp = getSp(context);
        // The key is "enc_date" followed by the seat, so seat "1" reads "enc_date1". A null seat
        // is concatenated as "null".
        return getStringValue(sp, "enc_date"+ seat,"");
    }

    public String getModuleInfo(Context context){
        SharedPreferences sp = getSp(context);
        return getStringValue(sp, "module_info","");
    }

    public void saveLastUpdateTime(Context context, long value){
        SharedPreferences sp = getSp(context);
        SPUtils.apply(sp, "last_update_time", value);
    }

    public void saveAppEncryptType(Context context,int value) {
        SharedPreferences sp = getSp(context);
        SPUtils.apply(sp, "app_encrypt_type", value);
    }

    public void saveEncDate(Context context, String encStr, String seat){
        SharedPreferences sp = getSp(context);
        // Uses the same "enc_date" plus seat key as getEncDate, so a value saved for one seat is
        // read back only with that seat.
        SPUtils.apply(sp, "enc_date" + seat, encStr);
    }
}
