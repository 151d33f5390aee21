/*
 * Models a mall allow-list configuration as a tree: a version and a list of per-package entries,
 * each with a label and a list of detail records. Each detail holds an activity, a URL, a minimum
 * and maximum version, a web-view flag and a list of parameter records. The objects only store and
 * return what setters give them. The shared instance starts empty, so getList returns null until
 * setList runs; DetailBean.getParams is the only getter that substitutes an empty list for null.
 */
package com.vivo.contentcatcher.config.list.evvevel;

import java.util.ArrayList;
import java.util.List;

public class EvveVelMallWhiteList {
    public static final String CONFIG_COMMON_ENGINE_VERSION = "1.0";
    public static final String FILE_TYPE = "1";

    public static final String DEFAULT_CONFIG_ASSETS_PATH = "evvevel/EvveVelMallWhiteList.json";
    /**
     * The field is public, static and not final, so any code can replace the shared object; at
     * class load it holds no list and version 0.
     */
    public static EvveVelMallWhiteList instance = new EvveVelMallWhiteList();
    private int version;
    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    public int getVersion() {
        return version;
    }

    public void setList(List<ListBean> list) {
        this.list = list;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public static class ListBean {
        private String label;
        private String packageName;
        private List<DetailBean> detail;

        public List<DetailBean> getDetail() {
            return detail;
        }

        public String getLabel() {
            return label;
        }

        public String getPackageName() {
            return packageName;
        }

        public void setDetail(List<DetailBean> detail) {
            this.detail = detail;
        }

        public void setLabel(String label) {
            this.label = label;
        }

        public void setPackageName(String packageName) {
            this.packageName = packageName;
        }

        public static class DetailBean {
            private String activity;
            private String url;
            private List<ParamsBean> params;
            /**
             * Both bounds are 0 when never set; no range check is done in this class, so the
             * meaning of a 0 bound depends on whoever compares versions against it.
             */
            private long minVersion;
            private long maxVersion;
            private boolean isWebView;

            public String getActivity() {
                return activity;
            }

            public long getMaxVersion() {
                return maxVersion;
            }

            public long getMinVersion() {
                return minVersion;
            }

            public List<ParamsBean> getParams() {
                // Returns a fresh empty ArrayList when params was never set, so callers can
                // iterate without a null check; elements added to that fresh list are lost because
                // it is not stored back into the field.
                return params == null ? new ArrayList<>() : params;
            }

            public String getUrl() {
                return url;
            }

            /**
             * Reads false when never set; the accessor pair is isIsWebView/setIsWebView while the
             * field is isWebView, so keep all three in step when renaming.
             */
            public boolean isIsWebView() {
                return isWebView;
            }

            public void setActivity(String activity) {
                this.activity = activity;
            }

            public void setIsWebView(boolean webView) {
                isWebView = webView;
            }

            public void setMaxVersion(long maxVersion) {
                this.maxVersion = maxVersion;
            }

            public void setMinVersion(long minVersion) {
                this.minVersion = minVersion;
            }

            public void setParams(List<ParamsBean> params) {
                this.params = params;
            }

            public void setUrl(String url) {
                this.url = url;
            }

            public static class ParamsBean {
                /**
                 * from is an int and reads 0 when unset, while the String fields of this bean read
                 * null when unset.
                 */
                private int from;
                private String mapKey;
                private String id;
                private String id_key;
                private String supperId;

                public int getFrom() {
                    return from;
                }

                public String getId() {
                    return id;
                }

                public String getId_key() {
                    return id_key;
                }

                public String getMapKey() {
                    return mapKey;
                }

                public String getSupperId() {
                    return supperId;
                }

                public void setFrom(int from) {
                    this.from = from;
                }

                public void setId(String id) {
                    this.id = id;
                }

                public void setId_key(String id_key) {
                    this.id_key = id_key;
                }

                public void setMapKey(String mapKey) {
                    this.mapKey = mapKey;
                }

                public void setSupperId(String supperId) {
                    this.supperId = supperId;
                }
            }
        }
    }
}
