package com.vivo.contentcatcher.config.process.pull;

/**
 * Pull
 */
public interface IPull {

    // Pull Trigger
    void doTrigger();

    // Storage
    void doPreserve();
}
