// Stand-in for the ad SDK's init parameters (com.obraren.sceneadsdk.core.SceneAdParams), built the
// way AppContext builds them. Values the stand-in SDK never reads are only kept.
package com.obraren.sceneadsdk.core;

public class SceneAdParams {
    private boolean debug;
    private int adaptation;
    private String appId;
    private String secret;
    private String userId;
    private String prdid;
    private String channel;
    private String version;
    private int type;
    private String name;
    private SceneAdEventListener eventListener;
    private String wxAppId;
    private String currency;
    private boolean showLogo;
    private boolean showTitle;
    private SceneAdAdListener adListener;
    private Class<?> beforeLogoutHint;
    private Class<?> startActivity;
    private Class<?> statistics;

    public static Builder builder() {
        return new Builder();
    }

    public boolean isDebug() {
        return debug;
    }

    public String getAppId() {
        return appId;
    }

    public String getSecret() {
        return secret;
    }

    public String getUserId() {
        return userId;
    }

    public String getPrdid() {
        return prdid;
    }

    public String getChannel() {
        return channel;
    }

    public String getVersion() {
        return version;
    }

    /**
     * The class run before the logout page opens (LogoutHintActivity instantiates it).
     */
    public Class<?> getBeforeLogoutHint() {
        return beforeLogoutHint;
    }

    public static class Builder {
        private final SceneAdParams p = new SceneAdParams();

        public Builder setDebug(boolean debug) {
            p.debug = debug;
            return this;
        }

        public Builder setAdaptation(int adaptation) {
            p.adaptation = adaptation;
            return this;
        }

        public Builder setAppId(String appId) {
            p.appId = appId;
            return this;
        }

        public Builder setSecret(String secret) {
            p.secret = secret;
            return this;
        }

        public Builder setUserId(String userId) {
            p.userId = userId;
            return this;
        }

        public Builder setPrdid(String prdid) {
            p.prdid = prdid;
            return this;
        }

        public Builder setChannel(String channel) {
            p.channel = channel;
            return this;
        }

        public Builder setVersion(String version) {
            p.version = version;
            return this;
        }

        public Builder setType(int type) {
            p.type = type;
            return this;
        }

        public Builder setName(String name) {
            p.name = name;
            return this;
        }

        public Builder setEventListener(SceneAdEventListener eventListener) {
            p.eventListener = eventListener;
            return this;
        }

        public Builder setWxAppId(String wxAppId) {
            p.wxAppId = wxAppId;
            return this;
        }

        public Builder setCurrency(String currency) {
            p.currency = currency;
            return this;
        }

        public Builder setShowLogo(boolean showLogo) {
            p.showLogo = showLogo;
            return this;
        }

        public Builder setShowTitle(boolean showTitle) {
            p.showTitle = showTitle;
            return this;
        }

        public Builder setAdListener(SceneAdAdListener adListener) {
            p.adListener = adListener;
            return this;
        }

        public Builder setLogoutHint(Class<?> beforeLogoutHint) {
            p.beforeLogoutHint = beforeLogoutHint;
            return this;
        }

        public Builder setStartActivity(Class<?> startActivity) {
            p.startActivity = startActivity;
            return this;
        }

        public Builder setStatistics(Class<?> statistics) {
            p.statistics = statistics;
            return this;
        }

        public SceneAdParams build() {
            return p;
        }
    }
}
