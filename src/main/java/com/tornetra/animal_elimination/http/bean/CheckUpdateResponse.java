/*
 * The parsed answer to an update check. fastjson creates it and the nested Config through their
 * no-argument constructors and fills them through the setters.
 */
package com.tornetra.animal_elimination.http.bean;

/** updateFlag: a newer version than the caller's exists; config describes it. */
public class CheckUpdateResponse {
    /**
     * False when the answer leaves it out.
     */
    private boolean updateFlag;
    /**
     * Null when the answer has no config, so check it before reading the fields below.
     */
    private Config config;

    public boolean isUpdateFlag() {
        return updateFlag;
    }

    public void setUpdateFlag(boolean updateFlag) {
        this.updateFlag = updateFlag;
    }

    public Config getConfig() {
        return config;
    }

    public void setConfig(Config config) {
        this.config = config;
    }

    /**
     * Static, so it can be created without an outer CheckUpdateResponse instance.
     */
    public static class Config {
        private String downUrl;
        private String versionName;
        private String size;
        /**
         * False when absent, like the other primitive flag; the String fields are then null.
         */
        private boolean forceUpdate;
        private String description;

        public String getDownUrl() {
            return downUrl;
        }

        public void setDownUrl(String downUrl) {
            this.downUrl = downUrl;
        }

        public String getVersionName() {
            return versionName;
        }

        public void setVersionName(String versionName) {
            this.versionName = versionName;
        }

        /** The APK's size for display, e.g. "12.5MB". */
        public String getSize() {
            return size;
        }

        public void setSize(String size) {
            this.size = size;
        }

        public boolean isForceUpdate() {
            return forceUpdate;
        }

        public void setForceUpdate(boolean forceUpdate) {
            this.forceUpdate = forceUpdate;
        }

        /** What the new version brings, for the update dialog. */
        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }
    }
}
