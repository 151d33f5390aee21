/*
 * Stand-in for the analytics SDK's set-up call; the stand-in tracker needs no set-up.
 */
package com.vivo.vcode;

import android.app.Application;

import vaid.VaidProvider;

public class TrackerConfig {
    public static void init(Application application, boolean debug, VaidProvider vaidProvider) {
    }
}
