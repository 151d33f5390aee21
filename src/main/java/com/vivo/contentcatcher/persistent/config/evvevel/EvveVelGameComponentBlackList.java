/*
 * Config bean holding two flat word lists, one for page names and one for package names, plus
 * version and note. ConfigRead compares version to choose between the cached and bundled copies,
 * and the static instance holds the copy in use.
 */
package com.vivo.contentcatcher.persistent.config.evvevel;

import java.util.List;

/**
 * Words in package and page names that mark a game.
 */
public class EvveVelGameComponentBlackList {
    public static final String DEFAULT_CONFIG_ASSETS_PATH = "evvevel/EvveVelGameComponentBlackList.json";

    public static EvveVelGameComponentBlackList instance = new EvveVelGameComponentBlackList();

    private int version;
    private String note;
    /**
     * Null until set, since no default is given.
     */
    private List<String> pageName;
    /**
     * Also null until set, independently of pageName.
     */
    private List<String> packageName;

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

    public List<String> getPageName() {
        return pageName;
    }

    public void setPageName(List<String> pageName) {
        this.pageName = pageName;
    }

    public List<String> getPackageName() {
        return packageName;
    }

    public void setPackageName(List<String> packageName) {
        this.packageName = packageName;
    }
}
