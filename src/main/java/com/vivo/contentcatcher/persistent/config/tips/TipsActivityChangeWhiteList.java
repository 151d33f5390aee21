/*
 * Holds the tips activity-change whitelist as plain data: a version, a note, a label and a list of
 * application entries. Each entry names a child package and its activities, with a label, an
 * integer call type and a mapping code. The public static instance is the one shared copy. Among
 * all getters, only getApplicationList replaces null with a value.
 */
package com.vivo.contentcatcher.persistent.config.tips;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地配置数据，可以支持转换为Json文本或者是从Json文本转换而来
 *
 */
public class TipsActivityChangeWhiteList {
    public static final String DEFAULT_CONFIG_ASSETS_PATH = "tips/TipsActivityChangeWhiteList.json";

    public static final String CONFIG_COMMON_ENGINE_VERSION = "1.0";
    public static final String FILE_TYPE = "1";
    /**
     * Public and non-final; readers that go through the class each time see a replacement, while
     * references taken earlier keep the old object.
     */
    public static TipsActivityChangeWhiteList instance = new TipsActivityChangeWhiteList();

    private int version;
    private String note;
    private String label;
    private List<applicationBean> applicationList;

    public List<applicationBean> getApplicationList() {
        // A null list gives a new empty list on each call, and it is not stored; to change the
        // entries, call setApplicationList.
        return applicationList == null ? new ArrayList<>() : applicationList;
    }

    public String getLabel() {
        return label;
    }

    public String getNote() {
        return note;
    }

    public int getVersion() {
        return version;
    }

    public void setApplicationList(List<applicationBean> applicationList) {
        this.applicationList = applicationList;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public static class applicationBean {
        private String label;
        /**
         * An int, so it reads 0 until setCallType stores another value.
         */
        private int callType;
        private String mappingCode;
        private String childPackageName;
        private List<String> childActivityList;


        public String getMappingCode() {
            return mappingCode;
        }

        public void setMappingCode(String mappingCode) {
            this.mappingCode = mappingCode;
        }

        public int getCallType() {
            return callType;
        }

        public List<String> getChildActivityList() {
            // Returned as stored, so it is null until setChildActivityList is called, unlike
            // getApplicationList above.
            return childActivityList;
        }

        public String getChildPackageName() {
            return childPackageName;
        }

        public String getLabel() {
            return label;
        }

        public void setCallType(int callType) {
            this.callType = callType;
        }

        public void setChildActivityList(List<String> childActivityList) {
            this.childActivityList = childActivityList;
        }

        public void setChildPackageName(String childPackageName) {
            this.childPackageName = childPackageName;
        }

        public void setLabel(String label) {
            this.label = label;
        }

        @Override
        public String toString() {
            // The text shows label, callType, childPackageName and childActivityList; mappingCode
            // is left out.
            return "applicationBean{" +
                    "label='" + label + '\'' +
                    ", callType=" + callType +
                    ", childPackageName='" + childPackageName + '\'' +
                    ", childActivityList=" + childActivityList +
                    '}';
        }
    }
}
