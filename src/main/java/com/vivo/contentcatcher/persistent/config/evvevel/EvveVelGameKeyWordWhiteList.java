package com.vivo.contentcatcher.persistent.config.evvevel;

/**
 * Game pages, by package and activity, on which the gesture is allowed. It has the shape of
 * EvveVelComponentWhiteList.
 */
public class EvveVelGameKeyWordWhiteList extends EvveVelComponentWhiteList {
    public static final String DEFAULT_CONFIG_ASSETS_PATH = "evvevel/EvveVelGameKeyWordWhiteList.json";

    public static EvveVelGameKeyWordWhiteList instance = new EvveVelGameKeyWordWhiteList();
}
