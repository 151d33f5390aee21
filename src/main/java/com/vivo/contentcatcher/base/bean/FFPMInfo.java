/*
 * Holds a failure code and message, both fixed in the constructor; toString renders both fields,
 * and a null message prints as the word null.
 */
package com.vivo.contentcatcher.base.bean;

/**
 * A framework failure published on RxBus: its code and message.
 */
public class FFPMInfo {
    private final int mCode;
    private final String mMessage;

    public FFPMInfo(int code, String message) {
        mCode = code;
        mMessage = message;
    }

    public int getCode() {
        return mCode;
    }

    public String getMessage() {
        return mMessage;
    }

    @Override
    public String toString() {
        return "FFPMInfo{code=" + mCode + ", message=" + mMessage + "}";
    }
}
