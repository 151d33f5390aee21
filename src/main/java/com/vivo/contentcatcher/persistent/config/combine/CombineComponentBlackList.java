package com.vivo.contentcatcher.persistent.config.combine;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Pages, by package and activity and device type, on which the combined gesture is blocked.
 */
public class CombineComponentBlackList {
    public static final String DEFAULT_CONFIG_ASSETS_PATH = "combine/CombineComponentBlackList.json";

    public static CombineComponentBlackList instance = new CombineComponentBlackList();

    private int version;
    private String note;
    private CopyOnWriteArrayList<PackageConfigBean> packageConfig = new CopyOnWriteArrayList<>();

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public CopyOnWriteArrayList<PackageConfigBean> getPackageConfig() {
        return packageConfig;
    }

    public void setPackageConfig(CopyOnWriteArrayList<PackageConfigBean> packageConfig) {
        this.packageConfig = packageConfig;
    }

    public static class PackageConfigBean {
        private String packageName;
        private String label;
        private List<WidgetBean> widget;

        public String getPackageName() {
            return packageName;
        }

        public void setPackageName(String packageName) {
            this.packageName = packageName;
        }

        public String getLabel() {
            return label;
        }

        public void setLabel(String label) {
            this.label = label;
        }

        public List<WidgetBean> getWidget() {
            return widget;
        }

        public void setWidget(List<WidgetBean> widget) {
            this.widget = widget;
        }

        public static class WidgetBean {
            private String activityName;
            private String note;
            private List<String> deviceType;

            public String getActivityName() {
                return activityName;
            }

            public void setActivityName(String activityName) {
                this.activityName = activityName;
            }

            public String getNote() {
                return note;
            }

            public void setNote(String note) {
                this.note = note;
            }

            public List<String> getDeviceType() {
                return deviceType;
            }

            public void setDeviceType(List<String> deviceType) {
                this.deviceType = deviceType;
            }
        }
    }
}
