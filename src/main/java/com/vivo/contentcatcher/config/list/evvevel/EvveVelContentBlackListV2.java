/*
 * Holds one content block-list configuration: a note, an integer version, and four string lists
 * that split plain content entries from regular-expression entries, each for video and for view.
 * The class only stores and hands back what its setters receive; nothing here reads the asset path
 * or compiles the pattern strings. One shared object sits in the public static instance field,
 * created empty at class load, so every list getter returns null until the matching setter runs.
 */
package com.vivo.contentcatcher.config.list.evvevel;

import java.util.List;

public class EvveVelContentBlackListV2 {
    private static final String TAG = "VTouchContentBlackListV2";
    public static final String CONFIG_COMMON_ENGINE_VERSION = "1.0";
    public static final String FILE_TYPE = "1";

    public static final String DEFAULT_CONFIG_ASSETS_PATH = "evvevel/EvveVelContentBlackListV2.json";
    public static EvveVelContentBlackListV2 instance = new EvveVelContentBlackListV2();
    private String note;
    private int version;
    private List<String> videoContent;
    private List<String> videoRegex;
    private List<String> viewContent;
    private List<String> viewRegex;

    public String getNote() {
        return note;
    }

    public int getVersion() {
        return version;
    }

    public List<String> getVideoContent() {
        return videoContent;
    }

    public List<String> getVideoRegex() {
        return videoRegex;
    }

    public List<String> getViewContent() {
        return viewContent;
    }

    public List<String> getViewRegex() {
        return viewRegex;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public void setVideoContent(List<String> videoContent) {
        this.videoContent = videoContent;
    }

    public void setVideoRegex(List<String> videoRegex) {
        this.videoRegex = videoRegex;
    }

    public void setViewContent(List<String> viewContent) {
        this.viewContent = viewContent;
    }

    public void setViewRegex(List<String> viewRegex) {
        this.viewRegex = viewRegex;
    }


}
