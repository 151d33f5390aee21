/*
 * Holds a config class, the name used as its statistics key and the raw content; pullers create
 * these and doPreserve reads them, with no setters.
 */
package com.vivo.contentcatcher.config.process.pull;

public class PullConfigMode {
    private Class mClazz;
    private String mConfigName;

    private String mContent;

    public PullConfigMode(Class clazz, String mConfigName, String content) {
        this.mClazz = clazz;
        this.mConfigName = mConfigName;
        this.mContent = content;
    }

    public Class getClazz() {
        return mClazz;
    }

    public String getConfigName() {
        return mConfigName;
    }

    public String getContent() {
        return mContent;
    }
}
