/*
 * Holds a JavaScript-side whitelist configuration as mutable beans. The top level has version,
 * note, a list of excluded characters, a list of supported package names and a list of per-package
 * PackageConfigBean entries. Each PackageConfigBean holds lists of bad-case attributes,
 * ContentFlag and BottomFlag tag/attr pairs, and publish title, author, source and time strings.
 * The two flag classes have the same fields and differ only in type and toString prefix. Most list
 * getters fall back to an empty list on null, but getPackageConfig and getSupportPackageName
 * return their fields as stored, and no list field is initialized.
 */
package com.vivo.contentcatcher.config.list.tts;

import java.util.ArrayList;
import java.util.List;

/**
 * Classname：TTSJavaScriptWhiteList
 * Description：TTS的JavaScript抓取白名单
 */

public class TTSJavaScriptWhiteList {

    /**
     * 与引擎兼容的版本号
     */
    public static final String CONFIG_COMMON_ENGINE_VERSION = "1.0";

    /**
     * 默认assets下的配置文件路径
     */
    public static final String DEFAULT_CONFIG_ASSETS_PATH = "tts/TTSJavaScriptWhiteList.json";
    /**
     * 文件类型，配置格式 { "version":num, "note":"", "supportPackageName": ["",...],"excludeChar":[""],"packageConfig":[{}...]}
     */
    public static final String FILE_TYPE = "1";
    private List<String> excludeChar;
    private String note;
    /**
     * No initializer, so packageConfig and supportPackageName stay null until set, and their
     * getters do not mask that.
     */
    private List<PackageConfigBean> packageConfig;
    private List<String> supportPackageName;
    private int version;
    private static final String TAG = "TTSJavaScriptWhiteList";

    /**
     * Created at class load and public but not final; it starts with version 0 and every list
     * null.
     */
    public static TTSJavaScriptWhiteList instance = new TTSJavaScriptWhiteList();

    /**
     * 白名单外部访问，需检测空
     */
    public List<String> getExcludeChar() {
        // Null yields a new empty list on each call that is not stored, so additions to it are
        // lost; a list that has been set is returned itself.
        return excludeChar == null ? new ArrayList<String>() : excludeChar;
    }

    public String getNote() {
        return note;
    }

    public List<PackageConfigBean> getPackageConfig() {
        // Returns null when never set, so callers iterating it must check first;
        // getSupportPackageName below behaves the same.
        return packageConfig;
    }

    public List<String> getSupportPackageName() {
        return supportPackageName;
    }

    public int getVersion() {
        return version;
    }

    public void setExcludeChar(List<String> excludeChar) {
        this.excludeChar = excludeChar;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setPackageConfig(List<PackageConfigBean> packageConfig) {
        this.packageConfig = packageConfig;
    }

    public void setSupportPackageName(List<String> supportPackageName) {
        this.supportPackageName = supportPackageName;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    @Override
    public String toString() {
        // Includes version, note, supportPackageName and packageConfig but not excludeChar. A null
        // list prints as "null" through string concatenation, and each PackageConfigBean element
        // prints through its own toString.
        return "TTSJavaScriptWhiteList{" +
                "version=" + version +
                ", note='" + note + '\'' +
                ", supportPackageName=" + supportPackageName +
                ", packageConfig=" + packageConfig +
                '}';
    }

    public static class PackageConfigBean {
        private String packageName;
        private List<String> badCaseAttr;
        private List<ContentFlag> contentFlag;
        private List<BottomFlag> bottomFlag;
        private List<String> publishTitle;
        private List<String> publishAuthor;
        private List<String> publishSource;
        private List<String> publishTime;
        private String note;

        /**
         * 外部访问，需检测空
         */
        public List<String> getBadCaseAttr() {
            // Returns a fresh, unstored empty list when badCaseAttr is null; the other list
            // getters of this class work the same way.
            return badCaseAttr == null ? new ArrayList<String>() : badCaseAttr;
        }

        /**
         * 外部访问，需检测空
         */
        public List<BottomFlag> getBottomFlag() {
            return bottomFlag == null ? new ArrayList<BottomFlag>() : bottomFlag;
        }

        /**
         * 外部访问，需检测空
         */
        public List<ContentFlag> getContentFlag() {
            return contentFlag == null ? new ArrayList<ContentFlag>() : contentFlag;
        }

        /**
         * getNote and getPackageName have no fallback and return null when unset.
         */
        public String getNote() {
            return note;
        }

        public String getPackageName() {
            return packageName;
        }

        /**
         * 外部访问，需检测空
         */
        public List<String> getPublishAuthor() {
            return publishAuthor == null ? new ArrayList<String>() : publishAuthor;
        }

        /**
         * 外部访问，需检测空
         */
        public List<String> getPublishSource() {
            return publishSource == null ? new ArrayList<String>() : publishSource;
        }

        /**
         * 外部访问，需检测空
         */
        public List<String> getPublishTime() {
            return publishTime == null ? new ArrayList<String>() : publishTime;
        }

        /**
         * 外部访问，需检测空
         */
        public List<String> getPublishTitle() {
            return publishTitle == null ? new ArrayList<String>() : publishTitle;
        }

        public void setBadCaseAttr(List<String> badCaseAttr) {
            this.badCaseAttr = badCaseAttr;
        }

        public void setBottomFlag(List<BottomFlag> bottomFlag) {
            this.bottomFlag = bottomFlag;
        }

        public void setContentFlag(List<ContentFlag> contentFlag) {
            this.contentFlag = contentFlag;
        }

        public void setNote(String note) {
            this.note = note;
        }

        public void setPackageName(String packageName) {
            this.packageName = packageName;
        }

        public void setPublishAuthor(List<String> publishAuthor) {
            this.publishAuthor = publishAuthor;
        }

        public void setPublishSource(List<String> publishSource) {
            this.publishSource = publishSource;
        }

        public void setPublishTime(List<String> publishTime) {
            this.publishTime = publishTime;
        }

        public void setPublishTitle(List<String> publishTitle) {
            this.publishTitle = publishTitle;
        }

        @Override
        public String toString() {
            // Prints packageName, badCaseAttr and the two flag lists, and leaves out the publish
            // lists and note. Standard lists print each element through its toString, giving for
            // example contentFlag=[ContentFlag{tag=a, attr=b}].
            return "PackageConfigBean{" +
                    "packageName=" + packageName +
                    ", badCaseAttr=" + badCaseAttr +
                    ", contentFlag=" + contentFlag +
                    ", bottomFlag=" + bottomFlag +
                    '}';
        }

        /**
         * A plain tag/attr pair with no fallback: both getters return null when unset.
         */
        public static class BottomFlag {
            private String attr;
            private String tag;

            public String getAttr() {
                return attr;
            }

            public String getTag() {
                return tag;
            }

            public void setAttr(String attr) {
                this.attr = attr;
            }

            public void setTag(String tag) {
                this.tag = tag;
            }

            @Override
            public String toString() {
                // Prints the tag before attr, for example BottomFlag{tag=x, attr=y}, with null
                // fields shown as "null".
                return "BottomFlag{" +
                        "tag=" + tag +
                        ", attr=" + attr +
                        '}';
            }
        }

        /**
         * Same shape as BottomFlag but kept as a separate type; its toString prints
         * ContentFlag{tag=..., attr=...}.
         */
        public static class ContentFlag {
            private String attr;
            private String tag;

            public String getAttr() {
                return attr;
            }

            public String getTag() {
                return tag;
            }

            public void setAttr(String attr) {
                this.attr = attr;
            }

            public void setTag(String tag) {
                this.tag = tag;
            }

            @Override
            public String toString() {
                return "ContentFlag{" +
                        "tag=" + tag +
                        ", attr=" + attr +
                        '}';
            }
        }
    }

}
