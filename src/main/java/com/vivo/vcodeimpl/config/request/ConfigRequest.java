/*
 * Builds the HTTP request that asks the config server for one module's configuration. The body is
 * JSON from a RequestConfigDto. RequestParamsFiller fills the shared request fields, then the code
 * adds the module's type letter, its version and one entry per locally held config with that
 * config's stored cTime and pTime. The URL depends on whether the module has type 3, 4 or 5. The
 * reply goes to a ConfigResponseParser built with the same moduleId. Both the body and the URL
 * look the module up through CoreHelper using the inherited moduleId.
 */
package com.vivo.vcodeimpl.config.request;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.vivo.vcode.bean.ModuleInfo;
import com.vivo.vcode.tests.TestUtil;
import com.vivo.vcodecommon.JsonUtil;
import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodeimpl.config.ModuleConfig;
import com.vivo.vcodeimpl.config.ModuleConfigRepository;
import com.vivo.vcodeimpl.core.CoreHelper;
import com.vivo.vcodeimpl.http.HttpCallback;
import com.vivo.vcodeimpl.http.HttpRequest;
import com.vivo.vcodeimpl.http.HttpRequestConfig;
import com.vivo.vcodeimpl.http.ResponseParser;
import com.vivo.vcodeimpl.params.RequestParamsFiller;
import com.vivo.vcodeimpl.net.RequestConfigDto;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class ConfigRequest extends HttpRequest<List<ModuleConfig>> {
	private static final String TAG = RuleUtil.genTag(ConfigRequest.class);

	public ConfigRequest(String classicKey, @NonNull HttpCallback<List<ModuleConfig>> callback) {
		super(classicKey, null, callback);
	}

	/**
	 * Returns false when CoreHelper has no module for moduleId, so an unknown module is sent to
	 * the general config URL.
	 */
	private boolean isSdkModule() {
		ModuleInfo moduleInfo = CoreHelper.getModuleInfo(moduleId);
		if (moduleInfo == null) {
			return false;
		}
		int type = moduleInfo.getType();
		// types 3, 4 and 5 are the F, N and K modules
		return 3 == type || 4 == type || 5 == type;
	}

	/**
	 * Returns null when the module is unknown, and getBody then turns that into a null body.
	 */
	private String buildRequestBody() {
		ModuleInfo moduleInfo = CoreHelper.getModuleInfo(this.moduleId);
		LogUtil.i(TAG, "request config " + moduleInfo);
		if (moduleInfo == null) {
			LogUtil.e(TAG, "get sendEmptyMessageDelayed string error");
			return null;
		}
		String moduleId = moduleInfo.getModuleId();
		int type = moduleInfo.getType();
		List<ModuleConfig> moduleConfigs = null;
		// Types 1 and 2, and any type not listed below, keep the letter "A". Only types 3 to 5
		// change it.
		String typeStr = "A";
		// Types 3 to 5 read a list of configs for the id. Types 1 and 2 wrap their single stored
		// config in a one-item list, or leave the list null when none is stored.
		switch (type) {
			case 3:
				moduleConfigs = ModuleConfigRepository.getInstance().getConfigs(moduleId);
				typeStr = "F";
				break;
			case 4:
				moduleConfigs = ModuleConfigRepository.getInstance().getConfigs(moduleId);
				typeStr = "N";
				break;
			case 5:
				moduleConfigs = ModuleConfigRepository.getInstance().getConfigs(moduleId);
				typeStr = "K";
				break;
			case 1:
			case 2:
				ModuleConfig moduleConfig = ModuleConfigRepository.getInstance().getConfig(moduleId);
				if (moduleConfig != null) {
					moduleConfigs = new ArrayList<>(1);
					moduleConfigs.add(moduleConfig);
				}
				break;
		}
		RequestConfigDto requestConfigDto = new RequestConfigDto();
		RequestParamsFiller.fill(requestConfigDto);
		requestConfigDto.setType(typeStr);
		requestConfigDto.setVs(moduleInfo.getVersionCode());
		LogUtil.d(TAG, " local moduleConfigs = " + moduleConfigs);
		// With no local config, types 1 and 2 still send one entry with zero times and the
		// module's current version. Types 3 to 5 and other types set no module list at all.
		if (moduleConfigs == null || moduleConfigs.size() == 0) {
			switch (type) {
				case 1:
				case 2:
					List<RequestConfigDto.RequestModuleDto> requestModules = new ArrayList<>(1);
					RequestConfigDto.RequestModuleDto requestModuleDto = new RequestConfigDto.RequestModuleDto();
					requestModuleDto.setCtime(0);
					requestModuleDto.setPtime(0);
					requestModuleDto.setMid(moduleInfo.getModuleId());
					requestModuleDto.setMvs(moduleInfo.getVersionCode());
					requestModules.add(requestModuleDto);
					requestConfigDto.setMdls(requestModules);
					break;
			}
		} else {
			List<RequestConfigDto.RequestModuleDto> requestModules = new ArrayList<>();
			for (int i = 0; i < moduleConfigs.size(); i++) {
				ModuleConfig moduleConfig = moduleConfigs.get(i);
				RequestConfigDto.RequestModuleDto requestModuleDto = new RequestConfigDto.RequestModuleDto();
				// A stored config is reported with its own times only when its version equals the
				// module's current versionCode and it is complete. Otherwise the entry matches the
				// no-config case. Example: current version "12" with stored version "11" gives
				// ctime 0, ptime 0 and mvs "12".
				if (TextUtils.equals(moduleInfo.getVersionCode(), moduleConfig.getModuleVersion()) && moduleConfig.isComplete()) {
					requestModuleDto.setCtime(moduleConfig.getCTime());
					requestModuleDto.setPtime(moduleConfig.getPTime());
					requestModuleDto.setMvs(moduleConfig.getModuleVersion());
				} else {
					requestModuleDto.setCtime(0);
					requestModuleDto.setPtime(0);
					requestModuleDto.setMvs(moduleInfo.getVersionCode());
				}
				// The id comes from each stored config rather than from moduleInfo, so every
				// listed config is reported under its own id.
				requestModuleDto.setMid(moduleConfig.getModuleId());
				requestModules.add(requestModuleDto);
			}
			requestConfigDto.setMdls(requestModules);
		}
		String requestParams = JsonUtil.requestConfigDto2json(requestConfigDto);
		// The full body, including the filled request fields, is logged only in the sensitive-log
		// test mode.
		if (TestUtil.isLogSensitiveTestMode()) {
			LogUtil.i(TAG, "moduleId = " + moduleId + " requestParams = " + requestParams);
		}
		return requestParams;
	}

	@Override
	protected int getRequestType() {
		return 1;
	}

	@NonNull
	@Override
	protected HttpRequestConfig getRequestConfig() {
		// Types 3 to 5 go to the FNK config URL and all others go to the general one. The body is
		// plain UTF-8 JSON with no encryption or gzip.
		return new HttpRequestConfig.Builder()
				.setContentType("application/json;charset=utf-8")
				.setUrl(isSdkModule() ? ModuleConfigRepository.getFnkConfigUrl() : ModuleConfigRepository.getConfigUrl())
				.setEncrypt(false)
				.setGzip(false)
				.build();
	}

	@Override
	protected byte[] getBody() throws UnsupportedEncodingException {
		// A null or empty body gives null. Otherwise the bytes are UTF-8, matching the declared
		// charset.
		String body = buildRequestBody();
		if (!TextUtils.isEmpty(body)) {
			return body.getBytes("UTF-8");
		}
		return null;
	}

	@NonNull
	@Override
	protected ResponseParser<List<ModuleConfig>> getResponseParser() {
		return new ConfigResponseParser(moduleId);
	}
}
