/*
 * Immutable carrier of one host event for IExecutor.handleBridgePoster. It holds an event type
 * code, an Intent, a component, an activity type and an optional BridgeFavorite, all fixed in the
 * constructor.
 */
package com.vivo.contentcatcher.common.bridge;

import android.content.ComponentName;
import android.content.Intent;

/**
 * One event the host forwards to an executor.
 */
public class BridgePoster {
    private final int eventType;
    private final Intent intent;
    private final ComponentName componentName;
    /**
     * Kept apart from the activityType inside BridgeFavorite; nothing here ties the two values
     * together.
     */
    private final int activityType;
    private final BridgeFavorite bridgeFavorite;

    public BridgePoster(int eventType, Intent intent, ComponentName componentName, int activityType,
                        BridgeFavorite bridgeFavorite) {
        // No argument is checked, so any field, including bridgeFavorite, may be null.
        this.eventType = eventType;
        this.intent = intent;
        this.componentName = componentName;
        this.activityType = activityType;
        this.bridgeFavorite = bridgeFavorite;
    }

    public int getEventType() {
        return eventType;
    }

    public Intent getIntent() {
        return intent;
    }

    public ComponentName getComponentName() {
        return componentName;
    }

    public int getActivityType() {
        return activityType;
    }

    public BridgeFavorite getBridgeFavorite() {
        return bridgeFavorite;
    }
}
