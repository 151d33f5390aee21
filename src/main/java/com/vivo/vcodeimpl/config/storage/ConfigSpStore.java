/*
 * Base class for a config store: each instance opens one preferences file named by its subclass.
 * The file is backed by MmkvPreferences when memory optimization is on and by private
 * SharedPreferences otherwise, and data is migrated right after opening. A module's config is
 * stored as a JSON string under the bare module id. Its timestamps go under keys with prefixes
 * such as "pTime_" or "update_cTime_". Missing timestamps read as 0.
 */
package com.vivo.vcodeimpl.config.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.vivo.vcode.tests.TestUtil;
import com.vivo.vcodecommon.SystemUtil;
import com.vivo.vcodecommon.io.SPUtils;
import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodeimpl.TrackerConfigImpl;
import com.vivo.vcodeimpl.config.ModuleConfig;
import com.vivo.vcodeimpl.config.ModuleConfigJson;
import com.vivo.vcodeimpl.core.CoreHelper;
import com.vivo.vcodeimpl.mmkv.MmkvPreferences;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ConfigSpStore {
	protected String configKey;
	protected Context context;
	protected SharedPreferences prefs;

	public ConfigSpStore(String configKey) {
		this.context = TrackerConfigImpl.getInstance().getContext();
		// configKey must be set before getSpName runs, because FnkConfigSp builds its file name
		// from it.
		this.configKey = configKey;
		prefs = SystemUtil.isMemoryOptimization(context) ?
				new MmkvPreferences(getSpName()) :
				context.getSharedPreferences(getSpName(), Context.MODE_PRIVATE);
		migrateSpData();
	}

	/**
	 * 处理数据迁移
	 */
	private void migrateSpData() {
		// Delegates to SPUtils with the file name and the marker key "is_move_sp".
		SPUtils.moveSPData(context, prefs, getSpName(), "is_move_sp");
	}

	protected abstract String getSpName();
	protected abstract String getLogTag();

	public void saveConfig(String moduleId, ModuleConfig config) {
		// Nothing is written for an empty id, a null config, a disabled module or a failed JSON
		// conversion.
		if (TextUtils.isEmpty(moduleId) || config == null) {
			return;
		}
		if (CoreHelper.isModuleDisabled(moduleId)) {
			return;
		}
		JSONObject configJson = ModuleConfigJson.toJson(config);
		if (configJson == null) {
			LogUtil.i(getLogTag(), "save config error!! convert json return null!");
			return;
		}
		if (TestUtil.isLogSensitiveTestMode()) {
			LogUtil.i(getLogTag(), "module " + moduleId + " save config = " + configJson.toString());
		}
		String moduleConfigStr = configJson.toString();
		// The key is the module id itself, which is the key loadConfig checks with contains.
		putValue(moduleId, moduleConfigStr);
	}

	public void saveUpdateTime(String moduleId) {
		long updateTime = System.currentTimeMillis();
		String key = updateTimeKey(moduleId);
		SPUtils.apply(prefs, key, updateTime);
	}

	public long getUpdateTime(String moduleId) {
		String key = updateTimeKey(moduleId);
		return getLongValue(key, 0L);
	}

	public long getCTime(String moduleId) {
		String key = cTimeKey(moduleId);
		return getLongValue(key, 0L);
	}

	public long getUpdatePTime(String moduleId) {
		String key = updatePTimeKey(moduleId);
		return getLongValue(key, 0L);
	}

	public long getUpdateCTime(String moduleId) {
		String key = updateCTimeKey(moduleId);
		return getLongValue(key, 0L);
	}

	// ======== get/set data key ========
	protected String updateTimeKey(String moduleId) {
		return "updateTime_" + moduleId;
	}

	protected String pTimeKey(String moduleId) {
		return "pTime_" + moduleId;
	}

	protected String cTimeKey(String moduleId) {
		return "cTime_" + moduleId;
	}

	protected String updatePTimeKey(String moduleId) {
		return "update_pTime_" + moduleId;
	}

	protected String updateCTimeKey(String moduleId) {
		return "update_cTime_" + moduleId;
	}

	protected void removeKey(String key) {
		SPUtils.removeKey(prefs, key);
	}

	public void saveUpdatePTime(String moduleId, long time) {
		String key = updatePTimeKey(moduleId);
		SPUtils.apply(prefs, key, time);
	}

	/**
	 * 取PTime
	 */
	public long getPTime(String moduleId) {
		String key = pTimeKey(moduleId);
		return getLongValue(key, 0L);
	}

	/**
	 * 保存CTime
	 */
	public void saveCTime(String moduleId, long time) {
		String key = cTimeKey(moduleId);
		SPUtils.apply(prefs, key, time);
	}

	public void saveUpdateCTime(String moduleId, long time) {
		String key = updateCTimeKey(moduleId);
		SPUtils.apply(prefs, key, time);
	}

	/**
	 * 获取模块配置
	 */
	public ModuleConfig loadConfig(String moduleId) {
		// Returns null for an empty id, a missing key, a disabled module, a null string, a null
		// parse result or an id mismatch.
		if (TextUtils.isEmpty(moduleId)) {
			return null;
		}
		if (!prefs.contains(moduleId)) {
			return null;
		}
		if (CoreHelper.isModuleDisabled(moduleId)) {
			return null;
		}
		String configStr = getStringValueChangeTask(moduleId, null);
		if (TestUtil.isLogSensitiveTestMode()) {
			LogUtil.i(getLogTag(), "module " + moduleId + " load config = " + configStr);
		}
		if (configStr == null) {
			return null;
		}
		try {
			ModuleConfig moduleConfig = ModuleConfigJson.fromJson(new JSONObject(configStr), true);
			// Example: JSON stored under "m1" that parses with module id "m2" gives null, and the
			// entry is kept.
			if (moduleConfig == null || !moduleId.equals(moduleConfig.getModuleId())) {
				return null;
			}
			return moduleConfig;
		} catch (JSONException e) {
			LogUtil.e("VCodeSp", "loadConfig fail " + e);
			// Malformed JSON is removed so later loads do not fail on it again.
			removeKey(moduleId);
			return null;
		}
	}

	/**
	 * Returns true whatever SPUtils does.
	 */
	public boolean clearAll() {
		SPUtils.clearAll(prefs);
		return true;
	}

	/**
	 * 修改PTime
	 */
	public void savePTime(String moduleId, long time) {
		String key = pTimeKey(moduleId);
		SPUtils.apply(prefs, key, time);
	}


	// ======== save/get/ data value ==========
	protected void putValue(String key, Object value) {
		SPUtils.apply(prefs, key, value);
	}

	protected String getStringValueChangeTask(String key, String defaultValue) {
		return SPUtils.getString(prefs, key, defaultValue);
	}

	protected long getLongValue(String key, long defaultValue) {
		return SPUtils.getLong(prefs, key, defaultValue);
	}
}
