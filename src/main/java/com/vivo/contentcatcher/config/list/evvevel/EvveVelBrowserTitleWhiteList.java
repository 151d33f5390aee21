/*
 * Holds a whitelist configuration as nested mutable beans: a top level (version, note, list), then
 * a per-package ListBean, then a per-activity ConfigBean, then SearchViewsBean entries. Each
 * SearchViewsBean wraps a ContainViewBean that names a view by class and id and may carry one
 * ChildBean with its own class and id. Readers go list, config, searchViews, containView, child.
 * None of the list fields is initialized, so every list getter in the chain (getList, getConfig,
 * getSearchViews) supplies an empty list when its field is null. The object getters getContainView
 * and getChild return null when unset, and callers must check those themselves.
 */
package com.vivo.contentcatcher.config.list.evvevel;

import java.util.ArrayList;
import java.util.List;

/**
 * Classname：EvveVelBrowserTitleWhiteList
 * Description：
 * The OneTouch Title Catch White List Configurations
 * <p>
 * OneTouch识别抓取网页标题白名单配置
 */

public class EvveVelBrowserTitleWhiteList {

    /**
     * 与引擎兼容的版本号
     */
    public static final String CONFIG_COMMON_ENGINE_VERSION = "1.0";

    /**
     * 默认assets下的配置文件路径
     */
    public static final String DEFAULT_CONFIG_ASSETS_PATH = "evvevel/EvveVelBrowserTitleWhiteList.json";
    /**
     * 文件类型，配置格式
     * { "version":num, "note":"TTS tag", "list":[{}...]}
     */
    public static final String FILE_TYPE = "1";
    private int version;
    private String note;
    /**
     * No initializer, so this is null until setList is called; getList masks that.
     */
    private List<ListBean> list;
    /**
     * Created at class load and public but not final; it starts with version 0, a null note and a
     * null list.
     */
    public static EvveVelBrowserTitleWhiteList instance = new EvveVelBrowserTitleWhiteList();

    /**
     * 白名单外部访问，需检测空
     */
    public List<ListBean> getList() {
        // On null, builds a new empty list on each call without storing it, so items added to it
        // are discarded. Otherwise it returns the stored list, and edits to that list change this
        // configuration.
        return list == null ? new ArrayList<ListBean>() : list;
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
        private String label;
        private String packageName;
        private List<ConfigBean> config;

        /**
         * 白名单外部访问，需检测空
         */
        public List<ConfigBean> getConfig() {
            // Same null fallback as getList: a fresh, unstored empty list when config is null.
            return config == null ? new ArrayList<ConfigBean>() : config;
        }

        public String getLabel() {
            return label;
        }

        public String getPackageName() {
            return packageName;
        }

        public void setConfig(List<ConfigBean> config) {
            this.config = config;
        }

        public void setLabel(String label) {
            this.label = label;
        }

        public void setPackageName(String packageName) {
            this.packageName = packageName;
        }

        public static class ConfigBean {
            private String activityName;
            private String notes;
            private List<SearchViewsBean> searchViews;

            public String getActivityName() {
                return activityName;
            }

            public String getNotes() {
                return notes;
            }

            /**
             * 外部访问，需检测空
             */
            public List<SearchViewsBean> getSearchViews() {
                // Returns a fresh, unstored empty list when searchViews is null, otherwise the
                // stored list.
                return searchViews == null ? new ArrayList<SearchViewsBean>() : searchViews;
            }

            public void setActivityName(String activityName) {
                this.activityName = activityName;
            }

            public void setNotes(String notes) {
                this.notes = notes;
            }

            public void setSearchViews(List<SearchViewsBean> searchViews) {
                this.searchViews = searchViews;
            }

            public static class SearchViewsBean {
                private ContainViewBean containView;

                /**
                 * No fallback here: returns null when containView was never set.
                 */
                public ContainViewBean getContainView() {
                    return containView;
                }

                public void setContainView(ContainViewBean containView) {
                    this.containView = containView;
                }

                public static class ContainViewBean {
                    /**
                     * Holds a single nested child, not a list; getChild returns null when it is
                     * absent.
                     */
                    private ChildBean child;
                    private String viewClass;
                    private String viewId;

                    public ChildBean getChild() {
                        return child;
                    }

                    public String getViewClass() {
                        return viewClass;
                    }

                    public String getViewId() {
                        return viewId;
                    }

                    public void setChild(ChildBean child) {
                        this.child = child;
                    }

                    public void setViewClass(String viewClass) {
                        this.viewClass = viewClass;
                    }

                    public void setViewId(String viewId) {
                        this.viewId = viewId;
                    }

                    public static class ChildBean {
                        private String viewClass;
                        private String viewId;

                        public String getViewClass() {
                            return viewClass;
                        }

                        public String getViewId() {
                            return viewId;
                        }

                        public void setViewClass(String viewClass) {
                            this.viewClass = viewClass;
                        }

                        public void setViewId(String viewId) {
                            this.viewId = viewId;
                        }
                    }
                }
            }
        }
    }
}
