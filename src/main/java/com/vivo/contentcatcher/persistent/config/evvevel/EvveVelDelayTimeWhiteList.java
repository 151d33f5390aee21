/*
 * Holds a delay-time whitelist as plain data: a version, a note and a list of package entries,
 * each with a label, a total delay, a trigger delay and per-activity delay entries. Readers go
 * through the shared static instance, and the list getters return an empty list when a field is
 * null so callers can iterate without null checks.
 */
package com.vivo.contentcatcher.persistent.config.evvevel;

import java.util.ArrayList;
import java.util.List;

public class EvveVelDelayTimeWhiteList {

    //默认配置和当前匹配的配置版本
    public static final String CONFIG_COMMON_ENGINE_VERSION = "1.0";

    public final static String FILE_TYPE = "1";

    /**
     * Relative path of the bundled default configuration, paired with the engine version above.
     */
    public final static String DEFAULT_CONFIG_ASSETS_PATH = "evvevel/EvveVelDelayTimeWhiteList.json";

    /**
     * Created eagerly and not final, so it can be replaced; until it is, the list is empty, the
     * version is 0 and the note is null.
     */
    public static EvveVelDelayTimeWhiteList instance = new EvveVelDelayTimeWhiteList();

    /**
     * version : 1
     * note : 延长显示行为组件的白名单列表
     * list : [{"packageName":"com.vivo.browser","label":"vivo浏览器账户","totalDelayTime":1200,"delayTriggerTime":50,"config":[{"activity":"com.vivo.tws2jump.UpgradeService","delayTime":50}]}]
     */

    private List<ListBean> list;
    private String note;
    private int version;

    public List<ListBean> getList() {
        // A null list yields a new empty list on each call, so anything added to it is not stored;
        // use setList to change contents.
        return list==null?new ArrayList<>():list;
    }

    public String getNote() {
        return note;
    }

    public int getVersion() {
        return version;
    }

    public void setList(List<ListBean> list) {
        this.list = list;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public static class ListBean {
        /**
         * packageName : com.vivo.browser
         * label : vivo浏览器账户
         * totalDelayTime : 1200
         * delayTriggerTime : 50
         * config : [{"activity":"com.vivo.tws2jump.UpgradeService","delayTime":50}]
         */

        private String packageName;
        private String label;
        /**
         * Both delay fields default to 0 when never set.
         */
        private long totalDelayTime;
        private long delayTriggerTime;

        /**
         * Starts empty, but setConfig(null) can still make it null, which is why the getter guards
         * it.
         */
        private List<ConfigBean> config = new ArrayList<>();

        public List<ConfigBean> getConfig() {
            // Same null guard as getList: the fallback list is detached from this entry.
            return config==null?new ArrayList<>():config;
        }

        public long getDelayTriggerTime() {
            return delayTriggerTime;
        }

        public String getLabel() {
            return label;
        }

        public String getPackageName() {
            return packageName;
        }

        public long getTotalDelayTime() {
            return totalDelayTime;
        }

        public void setConfig(List<ConfigBean> config) {
            this.config = config;
        }

        public void setDelayTriggerTime(long delayTriggerTime) {
            this.delayTriggerTime = delayTriggerTime;
        }

        public void setLabel(String label) {
            this.label = label;
        }

        public void setPackageName(String packageName) {
            this.packageName = packageName;
        }

        public void setTotalDelayTime(long totalDelayTime) {
            this.totalDelayTime = totalDelayTime;
        }

        public static class ConfigBean {
            /**
             * activity : com.vivo.tws2jump.UpgradeService
             * delayTime : 50
             */

            private String activity;
            /**
             * Defaults to 0 when never set.
             */
            private long delayTime;

            public String getActivity() {
                return activity;
            }

            public long getDelayTime() {
                return delayTime;
            }

            public void setActivity(String activity) {
                this.activity = activity;
            }

            public void setDelayTime(long delayTime) {
                this.delayTime = delayTime;
            }
        }
    }
}
