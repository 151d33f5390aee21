package com.vivo.contentcatcher.persistent.config.combine;

import com.vivo.contentcatcher.persistent.config.evvevel.EvveVelComponentBlackList;

/**
 * Pages, by package and activity and device type, on which the combined gesture is blocked. It has
 * the shape of EvveVelComponentBlackList.
 */
public class CombineComponentBlackList extends EvveVelComponentBlackList {
    public static final String DEFAULT_CONFIG_ASSETS_PATH = "combine/CombineComponentBlackList.json";

    public static CombineComponentBlackList instance = new CombineComponentBlackList();
}
