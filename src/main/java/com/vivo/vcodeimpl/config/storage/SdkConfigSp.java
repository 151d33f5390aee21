/*
 * Config store backed by the fixed preferences file "SdkConfigs", created for type 2 modules and
 * for old-config cleanup.
 */
package com.vivo.vcodeimpl.config.storage;

import com.vivo.vcodecommon.RuleUtil;

public class SdkConfigSp extends ConfigSpStore{
    private final static String TAG = RuleUtil.genTag(SdkConfigSp.class);

    public SdkConfigSp(String configKey){
        super(configKey);
    }

    @Override
    protected String getLogTag() {
        return TAG;
    }

    @Override
    protected String getSpName() {
        return "SdkConfigs";
    }
}
