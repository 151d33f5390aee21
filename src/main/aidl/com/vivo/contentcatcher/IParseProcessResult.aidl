package com.vivo.contentcatcher;

import android.os.Bundle;
import com.vivo.contentcatcher.IDeathListener;

interface IParseProcessResult {
    void onProcessResultCallback(int type, int resultCode, in Bundle bundle, int extra);

    void registerDeathListener(IDeathListener listener);

    void unRegisterDeathListener(IDeathListener listener);
}
