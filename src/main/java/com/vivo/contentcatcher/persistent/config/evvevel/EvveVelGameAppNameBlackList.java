/*
 * Config bean holding a flat list of app-name words, plus version and note. ConfigRead compares
 * version when choosing between the cached and bundled copies, and the static instance holds the
 * copy in use.
 */
package com.vivo.contentcatcher.persistent.config.evvevel;

import java.util.List;

/**
 * Words in app names that mark a game.
 */
public class EvveVelGameAppNameBlackList {
    public static final String DEFAULT_CONFIG_ASSETS_PATH = "evvevel/EvveVelGameAppNameBlackList.json";

    public static EvveVelGameAppNameBlackList instance = new EvveVelGameAppNameBlackList();

    private int version;
    private String note;
    /**
     * There is no default, so this stays null until set.
     */
    private List<String> appName;

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public List<String> getAppName() {
        return appName;
    }

    public void setAppName(List<String> appName) {
        this.appName = appName;
    }
}
