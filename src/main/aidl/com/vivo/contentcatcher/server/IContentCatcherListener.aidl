package com.vivo.contentcatcher.server;

import android.os.Bundle;

interface IContentCatcherListener {
    void onCallback(in Bundle bundle);
}
