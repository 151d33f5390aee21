/*
 * Config store backed by the fixed preferences file "AppConfigs", created for type 1 modules and
 * for old-config cleanup.
 */
package com.vivo.vcodeimpl.config.storage;

import com.vivo.vcodecommon.RuleUtil;

public class AppConfigSp extends ConfigSpStore{
    private final static String TAG = RuleUtil.genTag(AppConfigSp.class);

    public AppConfigSp(String configKey){
        super(configKey);
    }

    @Override
    protected String getLogTag() {
        return TAG;
    }

    @Override
    protected String getSpName() {
        return "AppConfigs";
    }
}
