package com.vivo.contentcatcher.base.bean;

import android.content.ComponentName;
import android.content.pm.PackageInfo;
import android.graphics.Rect;

/**
 * The activity a grab targets: its component and package, and in split screen the bounds of its
 * half and of the other half.
 */
public class ActivityInfo {
    private final ComponentName mComponentName;
    private final PackageInfo mPackageInfo;
    private Rect mTargetBounds;
    private Rect mSecondBounds;

    public ActivityInfo(ComponentName componentName, PackageInfo packageInfo) {
        mComponentName = componentName;
        mPackageInfo = packageInfo;
    }

    public ComponentName getComponentName() {
        return mComponentName;
    }

    public PackageInfo getPackageInfo() {
        return mPackageInfo;
    }

    public Rect getTargetBounds() {
        return mTargetBounds;
    }

    public void setTargetBounds(Rect targetBounds) {
        mTargetBounds = targetBounds;
    }

    public Rect getSecondBounds() {
        return mSecondBounds;
    }

    public void setSecondBounds(Rect secondBounds) {
        mSecondBounds = secondBounds;
    }
}
