/*
 * Stand-in for the device-id SDK: this machine has no such id.
 */
package com.vivo.identifier;

import android.content.Context;

public class IdentifierManager {
    public static String getVAID(Context context) {
        return "";
    }
}
