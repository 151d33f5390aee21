package com.vivo.contentcatcher.persistent.config.favorite;

import com.vivo.contentcatcher.persistent.config.tips.TipsActivityChangeWhiteList;

/**
 * Pages, by package and activity, whose opening the favorite app is told of. It has the shape of
 * TipsActivityChangeWhiteList.
 */
public class FavoriteActivityChangeWhiteList extends TipsActivityChangeWhiteList {
    public static final String DEFAULT_CONFIG_ASSETS_PATH = "favorite/FavoriteActivityChangeWhiteList.json";

    public static FavoriteActivityChangeWhiteList instance = new FavoriteActivityChangeWhiteList();
}
