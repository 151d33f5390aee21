/*
 * Turns the server's config reply into a list of ModuleConfig objects, one per usable entry of the
 * "data" array. If neither pstatus nor cstatus is "1", the entry becomes a bare config marked
 * unchanged. If either flag is "1", the entry is parsed fully. When only one half was sent, the
 * other half is copied from the config already held in ModuleConfigRepository. A missing or empty
 * array is reported to QualityEventTracker and yields null.
 */
package com.vivo.vcodeimpl.config.request;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.vivo.vcode.tests.TestUtil;
import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodeimpl.config.ModuleConfig;
import com.vivo.vcodeimpl.config.ModuleConfigJson;
import com.vivo.vcodeimpl.config.ModuleConfigRepository;
import com.vivo.vcodeimpl.event.quality.QualityEventTracker;
import com.vivo.vcodeimpl.http.ResponseParser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConfigResponseParser implements ResponseParser {
	private static final String TAG = RuleUtil.genTag(ConfigResponseParser.class);
	/**
	 * Passed to the quality tracker when the reply has no data. ConfigRequest supplies its
	 * moduleId here.
	 */
	private final String sourceType;

	public ConfigResponseParser(String type) {
		sourceType = type;
	}

	public List<ModuleConfig> parseModuleConfigs(@NonNull JSONObject jsonObject) {
		if (TestUtil.isLogSensitiveTestMode()) {
			LogUtil.i(TAG, "config response = " + jsonObject.toString());
		}
		JSONArray modules = jsonObject.optJSONArray("data");
		// Null here differs from an empty list, which is what is returned when every entry is
		// skipped.
		if (modules == null || modules.length() == 0) {
			QualityEventTracker.getInstance().report(sourceType, 3);
			return null;
		}
		final List<ModuleConfig> moduleConfigs = new ArrayList<>();
		for (int i = 0; i < modules.length(); i++) {
			JSONObject moduleJson = modules.optJSONObject(i);
			if (null == moduleJson) {
				continue;
			}
			String pstatus = moduleJson.optString("pstatus");
			String cstatus = moduleJson.optString("cstatus");
			boolean isUpdatePConfig = "1".equals(pstatus);
			boolean isUpdateCConfig = "1".equals(cstatus);
			// An entry with an empty mid is dropped in both unchanged paths.
			if (!isUpdatePConfig && !isUpdateCConfig) {
				String mid = moduleJson.optString("mid");
				if (TextUtils.isEmpty(mid)) {
					continue;
				}
				ModuleConfig moduleConfig = new ModuleConfig(mid);
				moduleConfig.setUnchanged(true);
				moduleConfigs.add(moduleConfig);
			} else {
				ModuleConfig moduleConfig = ModuleConfigJson.fromJson(moduleJson, false);
				// If full parsing returns null, the entry falls back to an unchanged marker for
				// its mid.
				if (moduleConfig == null) {
					String mid = moduleJson.optString("mid");
					if (TextUtils.isEmpty(mid)) {
						continue;
					}
					ModuleConfig newModuleConfig = new ModuleConfig(mid);
					newModuleConfig.setUnchanged(true);
					moduleConfigs.add(newModuleConfig);
				} else {
					if(isUpdatePConfig && isUpdateCConfig){
						//全部更新成功的不处理
						moduleConfigs.add(moduleConfig);
						continue;
					}
					ModuleConfig oldModuleConfig = ModuleConfigRepository.getInstance().getConfig(moduleConfig.getModuleId());
					if (null == oldModuleConfig) {
						moduleConfigs.add(moduleConfig);
						continue;
					}
					// Example: pstatus "1" with cstatus "0" keeps the new P part and takes the C
					// part from the stored config, setting CConfigEmpty when the stored one had
					// none. The reverse case copies only the P part.
					if (isUpdatePConfig) {
						LogUtil.d(TAG, "update module config " + oldModuleConfig.getModuleId());
						moduleConfig.setCConfig(oldModuleConfig.getCConfig());
						if (oldModuleConfig.getCConfig() != null) {
							moduleConfig.setCConfigEmpty(false);
						} else {
							moduleConfig.setCConfigEmpty(true);
						}
					} else if (isUpdateCConfig) {
						LogUtil.d(TAG, "update events config " + oldModuleConfig.getModuleId());
						moduleConfig.setPConfig(oldModuleConfig.getPConfig());
					}
					moduleConfigs.add(moduleConfig);
				}
			}
		}
		return moduleConfigs;
	}

	@Override
	public Object parse(@NonNull JSONObject jsonObject) {
		return parseModuleConfigs(jsonObject);
	}
}
