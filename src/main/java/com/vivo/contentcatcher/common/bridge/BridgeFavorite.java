/*
 * Mutable data holder for one page's favorite settings: texts for toasts and the view, an icon
 * name, an event type, and lists of content descriptions and activity names. The host fills it and
 * passes it inside a BridgePoster. It holds no logic beyond its accessors and toString.
 */
package com.vivo.contentcatcher.common.bridge;

import java.util.List;

/**
 * What the favorite activity monitor list says about a page; the host hands it back inside a
 * BridgePoster when that page is entered.
 */
public class BridgeFavorite {
    private int activityType;
    private String type;
    private String typeHint;
    private String toastConfirmText;
    private String toastCancelText;
    private String eventType;
    private String iconName;
    private String viewText;
    /**
     * There is no default value, so this stays null until setContentDescription is called.
     */
    private List<String> contentDescription;
    /**
     * Also null until set.
     */
    private List<String> activityNameList;

    public int getActivityType() {
        return activityType;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTypeHint() {
        return typeHint;
    }

    public void setTypeHint(String typeHint) {
        this.typeHint = typeHint;
    }

    public String getToastConfirmText() {
        return toastConfirmText;
    }

    public void setToastConfirmText(String toastConfirmText) {
        this.toastConfirmText = toastConfirmText;
    }

    public String getToastCancelText() {
        return toastCancelText;
    }

    public void setToastCancelText(String toastCancelText) {
        this.toastCancelText = toastCancelText;
    }

    public String getEventType() {
        return eventType;
    }

    public void setEventType(String eventType) {
        this.eventType = eventType;
    }

    public String getIconName() {
        return iconName;
    }

    public void setIconName(String iconName) {
        this.iconName = iconName;
    }

    public String getViewText() {
        return viewText;
    }

    public void setViewText(String viewText) {
        this.viewText = viewText;
    }

    public List<String> getContentDescription() {
        // Returns the stored list itself, not a copy, so changes made by the caller are visible
        // here.
        return contentDescription;
    }

    public void setContentDescription(List<String> contentDescription) {
        this.contentDescription = contentDescription;
    }

    public List<String> getActivityNameList() {
        // Returns the stored list itself, so callers share it with this object.
        return activityNameList;
    }

    public void setActivityNameList(List<String> activityNameList) {
        this.activityNameList = activityNameList;
    }

    @Override
    public String toString() {
        // Lists print through their own toString, and null fields print as null.
        return "BridgeFavorite{activityType=" + activityType + ", type=" + type + ", typeHint=" + typeHint
                + ", eventType=" + eventType + ", iconName=" + iconName + ", viewText=" + viewText
                + ", contentDescription=" + contentDescription + ", activityNameList=" + activityNameList + "}";
    }
}
