/*
 * Config store for F, N and K modules, with one preferences file per type key (for example
 * "FNKConfigs-F").
 */
package com.vivo.vcodeimpl.config.storage;

import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodeimpl.core.CoreHelper;

public class FnkConfigSp extends ConfigSpStore{
    private final static String TAG = RuleUtil.genTag("FNKConfigSP");

    public FnkConfigSp(String configKey){
        super(configKey);
    }

    @Override
    protected String getSpName() {
        return "FNKConfigs-"+configKey;
    }

    @Override
    protected String getLogTag() {
        return TAG+"-"+configKey;
    }

    @Override
    protected String updateTimeKey(String moduleId) {
        String prefix;
        String label = CoreHelper.getLabel(moduleId, 0);
        if ("unknown".equals(label) || CoreHelper.isLabelDisabled()) {
            prefix = configKey;
        } else {
            prefix = label;
        }
        return "updateTime" + "_" + prefix;
    }
}
