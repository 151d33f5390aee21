/*
 * Config bean for system apps on which long touch stays allowed while it is shielded, bound from
 * the JSON at DEFAULT_CONFIG_ASSETS_PATH. Each package entry carries two lists, includes and
 * excludes, and each list entry names an activity. ConfigRead compares version to choose between
 * the cached and bundled copies, and the static instance holds the copy in use.
 */
package com.vivo.contentcatcher.persistent.config.evvevel;

import java.util.ArrayList;
import java.util.List;

/**
 * System apps on which long touch stays allowed while it is shielded.
 */
public class EvveVelSystemAppWhiteList {
    public static final String DEFAULT_CONFIG_ASSETS_PATH = "evvevel/EvveVelSystemAppWhiteList.json";

    public static EvveVelSystemAppWhiteList instance = new EvveVelSystemAppWhiteList();

    private int version;
    private String note;
    /**
     * A new object starts with an empty list, but setPackageConfig can store null.
     */
    private List<PackageConfigBean> packageConfig = new ArrayList<>();

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public String getNote() {
        return note;
    }

    public List<PackageConfigBean> getPackageConfig() {
        return packageConfig;
    }

    public void setPackageConfig(List<PackageConfigBean> packageConfig) {
        this.packageConfig = packageConfig;
    }

    public static class PackageConfigBean {
        private String label;
        private String packageName;
        /**
         * Null until set, since no default is given.
         */
        private List<IncludesBean> includes;
        /**
         * Kept apart from includes; nothing in this class orders the two lists or settles an
         * activity that appears in both.
         */
        private List<ExcludesBean> excludes;

        public void setLabel(String label) {
            this.label = label;
        }

        public String getPackageName() {
            return packageName;
        }

        public void setPackageName(String packageName) {
            this.packageName = packageName;
        }

        public List<IncludesBean> getIncludes() {
            return includes;
        }

        public void setIncludes(List<IncludesBean> includes) {
            this.includes = includes;
        }

        public List<ExcludesBean> getExcludes() {
            return excludes;
        }

        public void setExcludes(List<ExcludesBean> excludes) {
            this.excludes = excludes;
        }

        public static class IncludesBean {
            private String activityName;
            private String notes;

            public String getActivityName() {
                return activityName;
            }

            public void setActivityName(String activityName) {
                this.activityName = activityName;
            }

            public void setNotes(String notes) {
                this.notes = notes;
            }
        }

        /**
         * A separate type with the same fields as IncludesBean, so the two lists cannot be mixed
         * up at compile time.
         */
        public static class ExcludesBean {
            private String activityName;
            private String notes;

            public String getActivityName() {
                return activityName;
            }

            public void setActivityName(String activityName) {
                this.activityName = activityName;
            }

            public void setNotes(String notes) {
                this.notes = notes;
            }
        }
    }
}
