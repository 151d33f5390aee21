package com.vivo.contentcatcher.config;

public final class R {

    private R() {
        // 此处为私有构造防止使用new实例化该类
    }
}
